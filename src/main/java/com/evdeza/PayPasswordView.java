/*
 * A six-digit password keypad. Each digit key appends its button label to mList and delete removes
 * the last entry. After every key press the six boxes are redrawn with one dot per digit, and the
 * sixth digit sends the joined string to onSurePay. The back and forget-password controls go
 * straight to the listener, and callers place the inflated view from getView wherever they need
 * it.
 */
package com.evdeza;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zalreza.R;

/**
 * 六位支付密码键盘：输满六位交给 onSurePay
 */
public class PayPasswordView implements View.OnClickListener {

	/**
	 * One box per digit; the length of this array (6) is the password length that onClick checks
	 * against.
	 */
	private static final int[] BOXES = { R.id.pay_box1, R.id.pay_box2, R.id.pay_box3, R.id.pay_box4,
			R.id.pay_box5, R.id.pay_box6 };
	/**
	 * The digit entered is read from the button's text, not from its place in this array.
	 */
	private static final int[] KEYS = { R.id.pay_keyboard_zero, R.id.pay_keyboard_one, R.id.pay_keyboard_two,
			R.id.pay_keyboard_three, R.id.pay_keyboard_four, R.id.pay_keyboard_five, R.id.pay_keyboard_sex,
			R.id.pay_keyboard_seven, R.id.pay_keyboard_eight, R.id.pay_keyboard_nine };

	private final View mView;
	private final OnPayListener listener;
	/**
	 * Digits typed so far, in order; never more than BOXES.length.
	 */
	private final List<String> mList = new ArrayList<String>();

	public interface OnPayListener {
		void onSurePay(String psw);

		void onCancelPay();

		/**
		 * Called when the forget-password text is tapped.
		 */
		void Jump();
	}

	private PayPasswordView(Context context, OnPayListener listener) {
		this.listener = listener;
		// Inflated without a parent; the caller attaches the view returned by getView.
		mView = LayoutInflater.from(context).inflate(R.layout.item_paypassword, null);
		for (int key : KEYS) {
			mView.findViewById(key).setOnClickListener(this);
		}
		mView.findViewById(R.id.pay_keyboard_del).setOnClickListener(this);
		mView.findViewById(R.id.payback_ibtn).setOnClickListener(this);
		mView.findViewById(R.id.forgetpwd_tv).setOnClickListener(this);
	}

	/**
	 * Each call builds a new keypad with no digits entered.
	 */
	public static PayPasswordView getInstance(String money, Context context, OnPayListener listener) {
		return new PayPasswordView(context, listener);
	}

	public View getView() {
		return mView;
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.payback_ibtn) {
			listener.onCancelPay();
			return;
		}
		if (id == R.id.forgetpwd_tv) {
			listener.Jump();
			return;
		}
		if (id == R.id.pay_keyboard_del) {
			// Delete on an empty entry does nothing.
			if (!mList.isEmpty()) {
				mList.remove(mList.size() - 1);
			}
		} else if (mList.size() < BOXES.length) {
			// Only the digit keys reach this branch, so the cast to Button holds.
			mList.add(((Button) v).getText().toString());
			if (mList.size() == BOXES.length) {
				// Example: pressing 1, 2, 3, 4, 5, 6 sends "123456".
				StringBuilder psw = new StringBuilder();
				for (String s : mList) {
					psw.append(s);
				}
				listener.onSurePay(psw.toString());
			}
		}
		// Runs after delete and after digits, but not after back or forget. With 4 digits entered,
		// boxes 0-3 show a dot and boxes 4-5 are blank.
		for (int i = 0; i < BOXES.length; i++) {
			((TextView) mView.findViewById(BOXES[i])).setText(i < mList.size() ? "●" : "");
		}
	}
}
