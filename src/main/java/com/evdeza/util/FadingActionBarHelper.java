/*
 * Keeps the drawable it installs as the action bar background, so later alpha changes fade that
 * background.
 */
package com.evdeza.util;

import android.app.ActionBar;
import android.graphics.drawable.Drawable;

/**
 * 描述:把图片设为ActionBar背景,并随滚动改变它的透明度(0透明~255不透明)
 */
public class FadingActionBarHelper {

	private Drawable mDrawable;

	public FadingActionBarHelper(ActionBar actionBar, Drawable drawable) {
		mDrawable = drawable;
		actionBar.setBackgroundDrawable(drawable);
	}

	public void setActionBarAlpha(int alpha) {
		// Acts on the same drawable object the action bar holds, so no new background needs to be
		// set.
		mDrawable.setAlpha(alpha);
	}
}
