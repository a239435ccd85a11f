/*
 * Shows the dialog_2 layout as an activity, makes the allKnown view's background partly
 * transparent, and closes when onOk is invoked.
 */
package com.evdeza;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.zalreza.R;

public class GiftPackageActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_2);
		View viewCustomDialog = findViewById(R.id.allKnown);
	    // Alpha 120 of 255, so the background is about 47% opaque.
	    viewCustomDialog.getBackground().setAlpha(120);
	}
	/**
	 * Its public View parameter fits binding as an android:onClick handler.
	 */
	public void onOk(View view){
		finish();
	}
	
}
