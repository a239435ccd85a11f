package com.zalreza.util;

import android.app.Activity;

/**
 * Activity transitions of the older flow.
 */
public class AnimationUtil {

	/** Finishes the activity with a fade. */
	public static void finishActivityAnimation(Activity activity) {
		activity.finish();
		activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}
}
