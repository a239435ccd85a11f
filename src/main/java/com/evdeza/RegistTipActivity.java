/*
 * Shows a translucent registration prompt whose handlers can close it, turn it off for good
 * through the regist_tip preferences, or open LoginRegisterActivity and then close with result
 * 1000.
 */
package com.evdeza;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import com.zalreza.R;

public class RegistTipActivity extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_1);
		View ll = findViewById(R.id.registTip);
		// An alpha of 120 out of 255 makes the background about 47% opaque.
		ll.getBackground().setAlpha(120);
	}

	public void onCancel(View view) {
		finish();
	}
	
	public void neverTip(View view) {
		// Callers read showRegistTip from "regist_tip" to decide whether to
		// show this prompt.
		SharedPreferences preferences = getSharedPreferences("regist_tip", MODE_PRIVATE);
		// commit writes synchronously, so the flag is stored before finish runs.
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean("showRegistTip", false);
		editor.commit();
		finish();
	}
	
	public void regist(View view) {
		Intent intent = new Intent(this, LoginRegisterActivity.class);
		startActivityForResult(intent, 0);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Whatever the request or result code, returning from registration ends this prompt with
		// result 1000.
		super.onActivityResult(requestCode, resultCode, data);
		setResult(1000);
		finish();
	}
	
}
