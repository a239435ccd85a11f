/*
 * Feeds an endless banner strip from three built-in drawables. getCount reports Integer.MAX_VALUE,
 * and both getItem and getView fold any position back onto the three pictures by position modulo
 * 3.
 */
package com.banner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.zalreza.R;

/**
 * The banner pictures of the machines tab, repeated without end for the auto-flowing ViewFlow.
 */
public class ImageAdapter extends BaseAdapter {
	private static final int[] ids = { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };
	private final Context context;

	public ImageAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// Integer.MAX_VALUE makes the strip look endless; every position is later folded back into
		// the three pictures.
		return Integer.MAX_VALUE;
	}

	@Override
	public Object getItem(int position) {
		return ids[position % ids.length];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view comes from an earlier call of this method, so it is already an
		// ImageView.
		ImageView imageView = convertView == null ? new ImageView(context) : (ImageView) convertView;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		// Example: position 4 gives 4 % 3 = 1, the second banner; position 5 gives 2, the third.
		imageView.setImageResource(ids[position % ids.length]);
		return imageView;
	}
}
