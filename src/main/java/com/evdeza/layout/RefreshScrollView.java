/*
 * ScrollView that passes each scroll change to one optional listener, together with itself and the
 * new and old offsets.
 */
package com.evdeza.layout;

import android.content.Context;
import android.widget.ScrollView;

/**
 * 描述:能通知滚动位置变化的ScrollView
 */
public class RefreshScrollView extends ScrollView {

	public interface OnScrollChangedListener {
		/**
		 * l and t are the new horizontal and vertical scroll offsets; oldl and oldt are the
		 * previous ones.
		 */
		void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt);
	}

	/**
	 * Only one listener is kept; setting another replaces it, and null stops forwarding.
	 */
	private OnScrollChangedListener mOnScrollChangedListener;

	public RefreshScrollView(Context context) {
		super(context);
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		mOnScrollChangedListener = listener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The superclass handles the change first, and the listener is told afterwards.
		super.onScrollChanged(l, t, oldl, oldt);
		if (mOnScrollChangedListener != null) {
			mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
