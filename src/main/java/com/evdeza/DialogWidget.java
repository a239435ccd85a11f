/*
 * Puts a caller-built view into a dialog styled MyDialog.
 */
package com.evdeza;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.zalreza.R;

/**
 * 显示支付密码键盘的对话框
 */
public class DialogWidget extends Dialog {

	public DialogWidget(Activity activity, View view) {
		super(activity, R.style.MyDialog);
		setContentView(view);
		// The window spans the full screen width and is only as tall as the content.
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
}
