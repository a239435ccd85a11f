/*
 * Dialog styled MyDialog that uses a layout, finds a subtitle view and two buttons by fixed ids,
 * and shows itself from the constructor. Callers then set the text and attach click listeners to
 * the returned buttons.
 */
package com.evdeza.util;

import android.app.Dialog;
import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.zalreza.R;

/**
 * 描述:自定义提示对话框,创建后即显示。确定键id为alertDialog_ok_btn,取消键为alertDialog_cancel_btn
 */
public class CustomAlertDialog extends Dialog {

	private TextView subTitle;
	private Button positivityButton;
	private Button negativityButton;

	public CustomAlertDialog(Context context) {
		// Default layout; this constructor ends in the one below.
		this(context, R.layout.alertdialog);
	}

	/**
	 * A custom layoutRes must contain all three ids. Otherwise findViewById returns null, and
	 * setSubTitle, or a listener set on a returned button, fails with NullPointerException.
	 */
	public CustomAlertDialog(Context context, int layoutRes) {
		super(context, R.style.MyDialog);
		setContentView(layoutRes);
		subTitle = (TextView) findViewById(R.id.alertDialog_subTitle);
		positivityButton = (Button) findViewById(R.id.alertDialog_ok_btn);
		negativityButton = (Button) findViewById(R.id.alertDialog_cancel_btn);
		// The dialog is already on screen before the caller can set the subtitle, so the text
		// changes while it is visible.
		show();
	}

	public void setSubTitle(String text) {
		subTitle.setText(text);
	}

	public void setSubTitle(int resId) {
		subTitle.setText(resId);
	}

	public Button getPositivityButton() {
		return positivityButton;
	}

	public Button getNegativityButton() {
		return negativityButton;
	}
}
