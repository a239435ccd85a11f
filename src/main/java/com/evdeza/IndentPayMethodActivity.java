/*
 * Shows the amount due for an order, a countdown, and a choice between Alipay and WeChat Pay, then
 * hands the order bundle from the intent to the chosen payment path. The amount is totalAmount
 * minus discountMoney, clamped at zero. Before paying, payClick compares takenEndTime with the
 * phone clock corrected by difference, which onResume refreshes on a worker thread, and refuses
 * payment once that time has passed. The countdown chains 59-second timers through handler while
 * minute counts down from 4.
 */
package com.evdeza;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.pay.AliPay;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class IndentPayMethodActivity extends BaseActivity {

	private final String TAG = getClass().getName();

	public static long difference;// 手机时间与服务器时间差
	private TextView tvTime, indentAmount_tv, oweMoney_tv;
	private LinearLayout tvTime_ll;
	private RadioGroup radGroupChoice;
	private Bundle bundle;
	private SimpleDateFormat format = new SimpleDateFormat("mm:ss",
			Locale.CHINA);
	private String currentTime = format.format(System.currentTimeMillis());
	private Button pay_btn;
	/**
	 * Stays false until an option is checked, so an unchosen method pays through Alipay.
	 */
	private boolean payByWeChat = false;

	public Bundle getBundle() {
		return bundle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// bundle holds the order extras used for the amount, the pick-up deadline and both payment
		// paths.
		bundle = intent.getExtras();
		setContentView(R.layout.pay_indent);

		// 计算订单有效时间！
		new payCountDownTimer(59000, 1000).start();
	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackground(
				getResources().getDrawable(R.drawable.actionbar_bg));
		mBackButton.setImageResource(R.drawable.backarrow);
		setTitle(R.string.payMethod_title);
	}

	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvTime_ll = (LinearLayout) findViewById(R.id.tvTime_ll);
		tvTime_ll.setVisibility(View.VISIBLE);

		pay_btn = (Button) findViewById(R.id.pay_btn);
		pay_btn.setEnabled(true);

		// Missing amounts default to "0"; for example, 10.5 minus 12 gives -1.5, which is clamped
		// and shown as zero. A non-numeric string makes Double.valueOf throw.
		String amount = bundle.getString("totalAmount", "0");
		String discount = bundle.getString("discountMoney", "0");
		double payAmount = Double.valueOf(amount) - Double.valueOf(discount);
		if (payAmount < 0)
			payAmount = 0.00;
		indentAmount_tv = (TextView) findViewById(R.id.indentAmount_tv);
		indentAmount_tv.setText(Utility.round(payAmount, 2) + "");
		oweMoney_tv = (TextView) findViewById(R.id.oweMoney_tv);
		oweMoney_tv.setText(Utility.round(payAmount, 2) + "");
		radGroupChoice = (RadioGroup) findViewById(R.id.radGroupChoice);
		radGroupChoice.setOnCheckedChangeListener(onCheckedChangeListener);

	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread(new Runnable() {
			public void run() {
				// Written from a worker thread and read on the UI thread in payClick; until it
				// finishes, the previous value is used.
				difference = Utility.getDifference();
			}
		}).start();
	}

	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			switch (checkedId) {
			case R.id.wxPay_rb:
				payByWeChat = true;
				pay_btn.setEnabled(true);
				break;
			case R.id.aliPay_rb:
				payByWeChat = false;
				pay_btn.setEnabled(true);
				break;
			}
		}
	};

	public void payClick(View view) {
		switch (view.getId()) {
		case R.id.pay_btn:
			// 支付的时候判断一下商品是否超过取货时间----Pay之前需要对时间进行判断
			String currentTimeStr = Utility.DATE_FORMAT
					.format(System.currentTimeMillis() - difference);
			String pickTimeStr = bundle.getString("takenEndTime");

			try {
				// Both times pass through the same DATE_FORMAT, so they compare at its precision;
				// a deadline at or before now disables the button, and break leaves the switch
				// without paying.
				Date currentTime_Date = Utility.DATE_FORMAT.parse(currentTimeStr);
				Date pickTime_Date = Utility.DATE_FORMAT.parse(pickTimeStr);
				if (pickTime_Date.getTime() <= currentTime_Date.getTime()) {
					Utility.toastShow(IndentPayMethodActivity.this,
							R.string.pay_indentCancel);
					pay_btn.setEnabled(false);
					break;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}

			if (false == payByWeChat) {
				Intent intent = new Intent();
				intent.putExtras(bundle);
				AliPay pay = new AliPay(IndentPayMethodActivity.this);
				pay.pay(intent);
				// Hiding the countdown and disabling the button stop a second payment from this
				// screen.
				tvTime_ll.setVisibility(View.GONE);
				pay_btn.setEnabled(false);
			} else if (true == payByWeChat) {
				Intent intent = new Intent(getApplicationContext(),
						PayActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
				tvTime_ll.setVisibility(View.GONE);
				pay_btn.setEnabled(false);
			}

			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 100 closes this screen as well; the request code is not checked.
		if (resultCode == 100) {
			finish();
		}
	}

	/**
	 * Minutes shown in the countdown; one 59-second timer runs per value, from 4 down to 0.
	 */
	private int minute = 4;
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				// Message 1 starts the next minute's timer, sent from onFinish.
				payCountDownTimer timerOne = new payCountDownTimer(59000, 1000);
				timerOne.start();
				break;
			}

		}
	};

	class payCountDownTimer extends CountDownTimer {

		public payCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {

			String minStr = String.valueOf(minute);
			// Seconds are zero-padded: 5 seconds left with minute 3 shows "03:05", and 58 seconds
			// with minute 4 shows "04:58".
			String secStr = String.valueOf(millisUntilFinished / 1000);
			if (secStr.length() < 2)
				secStr = "0" + secStr;
			String timeStr = "0" + minStr + ":" + secStr;
			tvTime.setText(timeStr);
		}

		@Override
		public void onFinish() {
			// Trace: timers show minute 4, 3, 2, 1, 0; after the one for 0 ends, minute becomes
			// -1, is set to 2, and no further timer starts, so about five minutes are shown in
			// all.
			minute -= 1;
			if (minute >= 0) {
				handler.sendEmptyMessage(1);
			} else {
				minute = 2;
			}

		}
	}

}
