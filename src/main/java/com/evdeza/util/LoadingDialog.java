/*
 * Builds and shows a loading dialog with a rotating image and one text line. showDialog creates
 * the dialog on first use, without a message, and then reuses it. Calling createLoadingDialog
 * first sets a message, and each call replaces the stored dialog.
 */
package com.evdeza.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalreza.R;

/**
 * 描述:加载中对话框(旋转的图片和一行提示)
 */
public class LoadingDialog {

	private Context context;
	private Dialog dialog;

	public LoadingDialog(Context context) {
		this.context = context;
	}

	/** 创建(不显示)带提示文字的加载对话框 */
	public Dialog createLoadingDialog(Context context, String msg) {
		// Uses the context passed in here, not the one given to the constructor.
		View view = LayoutInflater.from(context).inflate(R.layout.loading_dialog, null);
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.dialog_view);
		view.findViewById(R.id.loading_img).startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
		((TextView) layout.getChildAt(1)).setText(msg);
		dialog = new Dialog(context, R.style.loading_dialog);
		// The back key cannot close it; only dismiss does.
		dialog.setCancelable(false);
		dialog.setContentView(layout);
		// Also stored in the field, so showDialog and dismiss act on the dialog created last.
		return dialog;
	}

	public void showDialog() {
		if (dialog == null) {
			createLoadingDialog(context, null);
		}
		dialog.show();
	}

	public void dismiss() {
		// Does nothing if no dialog has been created yet.
		if (dialog != null) {
			dialog.dismiss();
		}
	}
}
