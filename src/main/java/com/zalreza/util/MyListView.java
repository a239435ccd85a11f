/*
 * The refresh header is a TextView kept out of sight by a negative top padding equal to its own
 * measured height. Touch events drive three states: PULL, RELEASE and REFRESHING. The header
 * slides down by half the finger's travel. A lift in RELEASE fires the listener once, and
 * REFRESHING blocks further pulls until onRefreshComplete resets the state.
 */
package com.zalreza.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zalreza.R;

/**
 * A ListView with a pull-down refresh header: pulled down far enough from the top and let go, it
 * shows the header and calls the OnRefreshListener; onRefreshComplete hides the header again.
 */
public class MyListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final int PULL = 0;
	private static final int RELEASE = 1;
	private static final int REFRESHING = 2;

	private final TextView header;
	private final int headHeight;
	private OnRefreshListener refreshListener;
	private int state = PULL;
	private float startY = -1;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText(R.string.header_pull);
		header.setMinHeight((int) (48 * getResources().getDisplayMetrics().density));
		// Measuring with zero (unspecified) specs gives the natural height before any layout.
		// headHeight is both the hiding offset and the pull threshold.
		header.measure(0, 0);
		headHeight = header.getMeasuredHeight();
		header.setPadding(0, -headHeight, 0, 0);
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		state = PULL;
		header.setText(R.string.header_pull);
		header.setPadding(0, -headHeight, 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull is tracked only when the first position, the header, is visible. A value of
			// -1 disables tracking for this gesture.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && state != REFRESHING) {
				// For example, a down at y=100 and a move to y=300 gives pulled=100. With
				// headHeight 96 that is RELEASE, and the top padding becomes 4.
				int pulled = (int) (event.getY() - startY) / 2;
				state = pulled > headHeight ? RELEASE : PULL;
				header.setText(state == RELEASE ? R.string.header_pull_release : R.string.header_pull);
				header.setPadding(0, Math.max(pulled, 0) - headHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE && refreshListener != null) {
				state = REFRESHING;
				header.setText(R.string.header_refreshing);
				header.setPadding(0, 0, 0, 0);
				refreshListener.onRefresh();
			} else if (state != REFRESHING) {
				onRefreshComplete();
			}
			break;
		}
		// The event still reaches ListView, so ordinary scrolling goes on during a pull.
		return super.onTouchEvent(event);
	}
}
