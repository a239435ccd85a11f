/*
 * Endless banner adapter over a list of image URLs. The position modulo the list size picks the
 * URL, and a map of soft references holds bitmaps by URL. On a cache miss a default banner is
 * shown and an AsyncTaskImageLoad is started with the map and the view. With a null or empty URL
 * list, the three built-in drawables cycle instead.
 */
package com.evdeza.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.evdeza.util.AsyncTaskImageLoad;
import com.zalreza.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 首页轮播图的适配器:循环显示图片地址列表;列表为空时显示默认图片
 */
public class ImageAdapter extends BaseAdapter {
	/**
	 * Chosen by position % 3, both when there are no URLs and as the placeholder while a URL
	 * loads.
	 */
	private static final int[] DEFAULT_IMAGES = { R.drawable.banner1, R.drawable.banner2, R.drawable.banner3 };
	private Activity activity;
	private ArrayList<String> urls;
	/**
	 * Keyed by URL; soft references let the garbage collector free bitmaps under memory pressure,
	 * so an entry can turn empty.
	 */
	private Map<String, SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();

	public ImageAdapter(Activity activity, ArrayList<String> urls) {
		this.activity = activity;
		this.urls = urls;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE; // 无限循环
	}

	@Override
	public Object getItem(int position) {
		// Example: with 4 URLs, position 9 maps to index 1. Null tells getView to use a built-in
		// picture.
		return urls == null || urls.isEmpty() ? null : urls.get(position % urls.size());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a newly created view needs the scale type and size; a recycled one already has them
		// from an earlier call.
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(activity);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		String url = (String) getItem(position);
		if (url == null) {
			imageView.setImageResource(DEFAULT_IMAGES[position % DEFAULT_IMAGES.length]);
			return imageView;
		}
		SoftReference<Bitmap> cached = imageCacheMap.get(url);
		// Both checks are needed: the map may lack the URL, or may hold a reference the collector
		// has already cleared.
		if (cached != null && cached.get() != null) {
			imageView.setImageBitmap(cached.get());
		} else {
			// The placeholder replaces whatever picture a recycled view still shows from its
			// earlier position.
			imageView.setImageResource(DEFAULT_IMAGES[position % DEFAULT_IMAGES.length]);
			// A new task starts on every miss, so the same URL shown again before it is cached
			// starts another load.
			new AsyncTaskImageLoad(activity, imageCacheMap, imageView).execute(url);
		}
		return imageView;
	}
}
