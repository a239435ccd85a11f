/*
 * Accepts a number only when the trimmed text is exactly eleven digits starting with 1, stores it
 * with a synchronous commit, then reopens IndentConfirm with the number as an extra and closes
 * itself.
 */
package com.zalreza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

/**
 * Takes the user's phone number, keeps it where IndentConfirm and IndentList read it
 * ("Zalreza_share" / "mobileNum") and hands it back to IndentConfirm.
 */
public class VerifyPhoneNum extends Activity {

	private EditText phoneNumEt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.verifyphonenum);
		phoneNumEt = (EditText) findViewById(R.id.logPhoneNumEt);
		findViewById(R.id.btnCompleteVerify).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String mobileNum = phoneNumEt.getText().toString().trim();
				// The whole string must match. Ten digits, twelve digits, or eleven digits
				// starting with 2 only show the tip toast, and nothing is saved or started.
				if (!mobileNum.matches("1\\d{10}")) {
					Toast.makeText(getApplication(), getString(R.string.verify_tip), Toast.LENGTH_SHORT).show();
					return;
				}
				getSharedPreferences("Zalreza_share", Context.MODE_PRIVATE).edit()
						.putString("mobileNum", mobileNum).commit();
				Intent intent = new Intent(getApplicationContext(), IndentConfirm.class);
				intent.putExtra("mobileNum", mobileNum);
				// If IndentConfirm is already in the task, the activities above it are removed, so
				// this screen does not stack a second confirmation on top.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
	}
}
