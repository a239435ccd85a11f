/*
 * Verifies the phone number before a password reset by sending an SMS code and then checking the
 * code the user enters. Customer id and phone are read from the login preferences, and the phone
 * is shown masked. The code button posts a send request and starts a countdown that keeps the
 * button disabled. The confirm button posts customerId and the entered code, Gson-parses the reply
 * into a ForgetVerifyCode and passes it to the handler. A return code of "1" opens SetUserPassword
 * and finishes this screen; anything else shows an error toast.
 */
package com.evdeza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.evdeza.entity.ForgetVerifyCode;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
import com.zalreza.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

/**用户修改忘记密码的手机验证*/
public class ForgetSetPassword extends BaseActivity implements View.OnClickListener{
		private TextView tv_code;
		private EditText et_message_code;
		private Button bt_time;
		private Button bt_confirm;
		int time = 60;
		private String userPhone;
		private String userID;
		protected static final int FORGET_PASSWORD_MODL = 0x001;
		/** 忘记密码验证码事件*/
		protected static final int FORGET_VERIFY_CODE = 0x002;
		
		
	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		// Reassigned from getActionBar before its custom view is styled.
		mActionBar=getActionBar();
		mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		mTitle.setText("手机验证");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forget_set_password);
		
		findView();
		// getUserConfig must run first. The masking needs at least 11 characters: 13812345678
		// shows as 138****5678. A missing number (the "0" default) leaves the line empty.
		getUserConfig();
		if (userPhone.length() >= 11) {
			String phone1 = userPhone.substring(0, 3);
			String phone2 = userPhone.substring(7, 11);
			tv_code.setText("发送验证码至:"+phone1+"****"+phone2);
		}
		setEtListener();
		bt_time.setOnClickListener(this);
		bt_confirm.setOnClickListener(this);
	}

	private void getUserConfig() {
		SharedPreferences spf = LoginUserUtils.getUserSharedPreferences(this);
		// An empty id is sent as-is in both requests.
		userID = spf.getString("customerId", "");
		userPhone = spf.getString("userPhoneNumber", "0");
		
	}

	/**设置编辑框监听事件*/
	private void setEtListener() {
		et_message_code.addTextChangedListener(new EditChenge());
		
	}

	/**
	 * Counts down Constant.COUNT_STOPWATCH_TIME seconds with a tick each second, showing truncated
	 * whole seconds, so 59.9 s left reads 59; onFinish restores the label and re-enables the
	 * button.
	 */
	private void TiemStart() {
		//把变量转成毫秒
		long time = Constant.COUNT_STOPWATCH_TIME * 1000L;
		//开始倒计时
		CountDownTimer myCountDownTimer = new CountDownTimer(time, 1000)
		{
	        @Override
	        public void onTick(long millisUntilFinished)
	        {
	        	bt_time.setText("重新获取(" + millisUntilFinished / 1000 + ")");
	        	bt_time.setEnabled(false);
	        }

	        @Override
	        public void onFinish()
	        {
	        	bt_time.setText("获取验证码");
	        	bt_time.setEnabled(true);
	        }
	    }.start();
		
	}

	private void findView() {
		tv_code = (TextView) findViewById(R.id.tv_send_state_code);
		et_message_code = (EditText) findViewById(R.id.et_message_code);
		bt_time = (Button) findViewById(R.id.bt_time);
		bt_confirm = (Button) findViewById(R.id.bt_confirm);
		
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.bt_time:
			// The countdown starts whether or not the send request later succeeds.
			getStateCode();
			TiemStart();
			break;
		case R.id.bt_confirm:
			sendStateCode();
			break;
		}
		
	}
	/**输入框输入监听事件*/
	class EditChenge implements TextWatcher{


		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if(et_message_code.length() > 0){
				bt_confirm.setEnabled(true);
			}else{
				bt_confirm.setEnabled(true);
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
			
		}
		
	}
	
	/**获取验证码*/
	private void getStateCode(){
		// 3000 ms timeout; the reply is only logged, and success or failure of the send is not
		// checked.
		HttpUtils httpUtils = new HttpUtils(3000);
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			json.put("mobileNum", userPhone);
			json.put("customerId", userID);
			Log.e("tag", json.toString());
			params.setBodyEntity(new StringEntity(json.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		String url = Constant.getBaseUrl()+"/api/app/forgetPasswordSendMessage";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException error, String msg) {
				Utility.toastShow(ForgetSetPassword.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String s = info.result;
				Log.e("tag", s);
			}
		});
	}
	/**发送验证码*/
	private void sendStateCode(){
		HttpUtils httpUtils = new HttpUtils(3000);
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		String s = et_message_code.getText().toString().trim();
		// A blank or spaces-only code stops here without any request.
		if(TextUtils.isEmpty(s)){
			Toast.makeText(getApplication(), "请输入验证码", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			json.put("customerId", userID);
			json.put("code", s);
			Log.e("tag", json.toString());
			params.setBodyEntity(new StringEntity(json.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String url = Constant.getBaseUrl()+"/api/app/verifyForgetPasswordSendCode";
		httpUtils.send(HttpRequest.HttpMethod.POST, url, params, new RequestCallBack<String>() {
			
			@Override
			public void onSuccess(ResponseInfo<String> info) {
				String s = info.result;
				Log.e("tag", s);
				Gson gson = new Gson();
				ForgetVerifyCode fvc = gson.fromJson(s, ForgetVerifyCode.class);
				// Passes the parsed result to the handler, which decides what to do next.
				handler.obtainMessage(FORGET_VERIFY_CODE, fvc).sendToTarget();
			}
			
			@Override
			public void onFailure(HttpException arg0, String arg1) {
				
			}
		});
	}
	
	Handler handler = new Handler(){
		@Override
		public void dispatchMessage(Message msg) {
			// The default dispatch runs first, then the switch handles the verification result.
			super.dispatchMessage(msg);
			switch(msg.what){
			case FORGET_VERIFY_CODE:
				ForgetVerifyCode f = (ForgetVerifyCode) msg.obj;
				// Comparing from the literal means a null return code falls through to the error
				// toast instead of throwing.
				if("1".equals(f.getReturnCode())){
					Intent intent = new Intent(ForgetSetPassword.this, SetUserPassword.class);
					intent.putExtra("index", "index");
					startActivity(intent);
					finish();
				}else{
					Utility.toastShow(ForgetSetPassword.this, "验证码错误");
				}
				break;
			}
		}
	};
}
