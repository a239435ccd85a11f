/*
 * Shows the customer's account balance and offers a recharge button. Every resume starts a worker
 * thread that asks ShowService for the customer's base info. The main-thread handler then caches
 * balance and payPwdCheck in the user preferences, shows the balance, and may prompt once for a
 * payment password. Tapping the action bar's right view opens the balance instructions.
 */
package com.evdeza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Constant;
import com.evdeza.util.CustomAlertDialog;
import com.zalreza.R;

import java.util.Map;

public class MyBalance extends BaseActivity {
	private TextView currentBalanceNumber;// 当前余额数值
	private Button btn_recharge;// 充值按钮

	private String customerId;
	/**
	 * Last balance string from the server; isPayPwdChck parses it as a double, so it is set before
	 * that call.
	 */
	private String balance;

	private static final int HANDLER_SCUESS = 1;

	private ShowService showService;

	private SharedPreferences preferences;

	private String url_getCustomerBaseInfo = Constant.getBaseUrl() + "/api/app/getCustomerBaseInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_balance);

		preferences = LoginUserUtils.getUserSharedPreferences(MyBalance.this);
		// The id defaults to the text "null", and the worker thread reads it again on every run.
		customerId = preferences.getString("customerId", "null");

		// 获得当前余额
		currentBalanceNumber = (TextView) findViewById(R.id.currentBalanceNumber);
		btn_recharge = (Button) findViewById(R.id.btn_recharge);

		rechargeMoneyBtnListener();
	}

	/**
	 * 点击充值
	 */
	private void rechargeMoneyBtnListener() {
		// 注册充值按钮监听事件
		btn_recharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(MyBalance.this, RechargeMoneyActivity.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取用户余额资金
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// A new request is made on every resume, so the balance refreshes when the user comes back
		// from the recharge screen.
		new Thread(runnable_getCustomerBaseInfo).start();
	}

	Runnable runnable_getCustomerBaseInfo = new Runnable() {
		@Override
		public void run() {
			showService = new ShowService();
			customerId = preferences.getString("customerId", "null");
			// The request data is built twice, and the first copy only feeds the log.
			Log.e("tag", "myBalance" + UploadData.uploadIndentCountData(customerId).toString());
			Map<String, Object> result = showService.showCustomerBaseInfoService(UploadData.uploadIndentCountData(customerId));
			Message msg = Message.obtain();
			msg.what = HANDLER_SCUESS;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 根据标志位，判断当前的消息来源
			if (msg.what == HANDLER_SCUESS) {
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				// An empty map is ignored, so the view keeps whatever it showed before.
				if (!result.isEmpty()) {
					if (result.get("returnCode").equals("1")) {
						// 获取用户余额信息
						balance = (String) result.get("balance");
						String payPwdCheck = (String) result.get("payPwdCheck");// 是否开启支付密码

						// 保存用户余额信息
						SharedPreferences share = LoginUserUtils.getUserSharedPreferences(getApplicationContext());
						SharedPreferences.Editor editor = share.edit();// 创建编辑器对象
						editor.putString("customer_balance", balance);
						editor.putString("payPwdCheck", payPwdCheck);
						editor.commit();// 提交保存
						// 存入手机
						
						SharedPreferences.Editor newUserEditor = preferences.edit();// 创建编辑器对象
						newUserEditor.putString("isNewUser", payPwdCheck);
						newUserEditor.commit();// 提交保存
						
						
						Log.e("tag", "balance----**payPwdCheck**" + balance + payPwdCheck);
						currentBalanceNumber.setText(balance);
						isPayPwdChck();
					} else {// 未获取到余额信息
						currentBalanceNumber.setText("0");
						Toast.makeText(getApplicationContext(), "获取失败，返回码为" + result.get("returnCode"), Toast.LENGTH_LONG).show();
						System.out.println("没有获取到数据");
					}
				}
			}
		};
		
		

		private void isPayPwdChck() {
			String pwdflag = preferences.getString("isNewUser", "");
			// showalertDialogflag表示是否需要弹出设置支付密码提示
			boolean showalertDialogflag = preferences.getBoolean("mybalance_rechage", false);
			// The prompt needs isNewUser "0", mybalance_rechage true and a positive balance; for
			// example, balance "12.50" with both flags set shows it, while "0.00" skips it and
			// leaves the flag true for a later visit.
			if ("0".equals(pwdflag) && showalertDialogflag) {
				if(Double.valueOf(balance)>0){
					final CustomAlertDialog alertDialog = new CustomAlertDialog(MyBalance.this);
					alertDialog.setSubTitle(getString(R.string.pleasesetpwd));
					// The positive button is labelled cancel and only dismisses; the negative
					// button is labelled OK and leads to password setup.
					alertDialog.getPositivityButton().setText(getString(R.string.cancelbutton));
					alertDialog.getNegativityButton().setText(getString(R.string.button_ok));
					
					alertDialog.getPositivityButton().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							
						}
					});
					alertDialog.getNegativityButton().setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							alertDialog.dismiss();
							Intent intent = new Intent();
							intent.setClass(MyBalance.this, ForgetSetPassword.class);
							// The balance screen is finished before ForgetSetPassword starts, so
							// pressing back there does not return here.
							finish();//结束当前页面
							startActivity(intent);
							
							
						}
					});
					alertDialog.show();
					//弹出后跟新mybalance_rechage为false
				    SharedPreferences.Editor editor = preferences.edit();// 创建编辑器对象
				    editor.putBoolean("mybalance_rechage", false);
					editor.commit();// 提交保存
				}
				
				
				
			}
		}
	};

	/**
	 * 我的余额界面ActionBar设置
	 */
	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
		
		mBackButton.setImageResource(R.drawable.backarrow);
		mRightView.setVisibility(View.GONE);
		
		setTitle("我的余额");

		// Placed on the right of the action bar with a transparent background.
		ImageButton imagebutton = new ImageButton(getApplicationContext());
		imagebutton.setImageResource(R.drawable.balance_question);
		imagebutton.setBackgroundResource(R.color.transparent);
		setViewRightOfActionBar(imagebutton);
	}

	/**
	 * 点击右上角事件
	 */
	@Override
	protected void onRightViewClick() {
		super.onRightViewClick();
		Intent intent = new Intent();
		intent.setClass(MyBalance.this, BalanceInstruction.class);
		startActivity(intent);
	}
}
