/*
 * Drives a six-digit payment-password screen in two modes, chosen by the "index" intent extra:
 * when present it sets a first password from two matching fields, and when absent it changes the
 * password using old, new and confirm fields. Entries are hashed with MD5Util.getMD5String and
 * posted as JSON to /api/app/updatePayPassword. Each network callback only parses the reply with
 * Gson and posts it to the handler, whose switch applies the result. The static
 * Constant.inputpasswords_time and Constant.COUNT_TIME hold the lockout state: wrong old passwords
 * use up attempts, reaching zero calls /api/app/lockPassword, and change clicks are refused unless
 * the lock time is "0".
 */
package com.evdeza;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.evdeza.entity.SetPsswordModel;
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

public class SetUserPassword extends BaseActivity {
	
	/**
	 * Preference key written as true once a first password has been stored successfully.
	 */
	protected static final String ISPASSWORDSET = "ispasswordset";
	private Button bt_send;
	private ImageButton ib_Clear2,ib_Clear3,buttonClear;
	/**
	 * Handler code for a lockPassword reply; it must differ from SET_PASSWORD_MODEL (1) and
	 * UP_PASSWORD_MODIFY (2) so the handler switch can tell the three replies apart.
	 */
	protected static final int LOAK_PASSWORD_FROST = 3;
	private EditText tv_pas1,tv_pas2,tv_pas3;
	private TextView tv_message;
	private TextView err_text,err_text2,err_text3;
	/**
	 * Copied from the "index" intent extra in onCreate; non-null selects set mode and null selects
	 * change mode, and EditChenge checks it again to decide how many fields must be filled.
	 */
	private String index; 
	private android.app.AlertDialog dialog;
	/**
	 * Editor on the per-user preferences from LoginUserUtils; the handler writes ISPASSWORDSET and
	 * KEYBOARDFLAG through it.
	 */
	private  SharedPreferences.Editor editor;
	private String KEYBOARDFLAG="keyboardflag";
	/**
	 * Read from "customerId" in the user preferences, defaulting to empty, and sent as customerId
	 * in every request body.
	 */
	private String  userID;
	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();

		mActionBar = getActionBar();

		// 设置背景和返回按钮
		mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);

		// 设置标题
		mTitle.setText("设置密码");
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_password_activity);
		
		findView();
		
		// Preferences are opened before the click listeners are attached, because requests read
		// userID and results write through editor.
		SharedPreferences spf = LoginUserUtils.getUserSharedPreferences(SetUserPassword.this);
		editor = spf.edit();
		userID = spf.getString("customerId", "");
		index = getIntent().getStringExtra("index");
		// The first field's clear button starts hidden; the focus listener shows it later.
		buttonClear.setVisibility(View.GONE);
				
		// Only two fields are used in set mode, so the third is hidden and the send button needs
		// two six-character entries.
		if(index!=null){//为空 已设置支付密码
			tv_pas1.setHint("请输入6位数密码");
			watchPasswordFields();
			tv_pas3.setVisibility(View.GONE);
			
			bt_send.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					String pas2 = tv_pas2.getText().toString().trim();
					String pas1 = tv_pas1.getText().toString().trim();
					/**
					 *密码相同 发送给服务器 
					 */
					if(pas2.equals(pas1)){

						// The fields are already equal here, so both length checks amount to one;
						// e.g. "12345" in both fails, while "123456" in both is hashed and saved.
						if(pas2.length()==6&&pas1.length()==6){
							String  md5pas = MD5Util.getMD5String(pas2);
							savedPasword(md5pas);

						}else{
							tv_message.setText("密码长度应为6个字符!");
							dialog.show();
						}

					}else{
						matchingAlertDialog(SetUserPassword.this,"输入密码不匹配,请重新输入!");
					}
					
				}
			});
			

		}else{//修改密码
			mTitle.setText("修改密码");
			
			watchPasswordFields();
			
			bt_send.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String pas1 = tv_pas1.getText().toString().trim();
					String pas2 = tv_pas2.getText().toString().trim();
					String pas3 = tv_pas3.getText().toString().trim();
					//剩余输入次数不少于1次 并 锁定时间为0时
					if(Constant.COUNT_TIME.equals("0")&&Constant.inputpasswords_time>=1){
						if(pas2.equals(pas3)){
							// Only new and confirm are compared locally; the old password is
							// hashed the same way and judged by the server, whose reply
							// onUpdatePasswordResult reads.
							if(pas2.length()==6&&pas3.length()==6){
								/*
								 * 新密码对比成功
								 */
								String oldPassword = MD5Util.getMD5String(pas1);
								String newPassword = MD5Util.getMD5String(pas2);
								updatePassword(oldPassword,newPassword);
								
							}else{
								matchingAlertDialog(SetUserPassword.this,"密码长度应为6个字符!");
							}

						}else{
							matchingAlertDialog(SetUserPassword.this,"输入密码不匹配,请重新输入!");
						}
					}else
						invokeAlertDialog(R.layout.alertdialogtime, SetUserPassword.this,R.string.alertDialog_title, "请"+Constant.COUNT_TIME+"后输入!",
								"取消", "忘记密码");
				}
			});
		}
	
	}
	/**
	 * Each field gets its own EditChenge; the watcher also installs the focus and clear-button
	 * listeners, so those exist only after some field's text has first changed.
	 */
	private void watchPasswordFields() {


		tv_pas1.addTextChangedListener(new EditChenge());
		tv_pas2.addTextChangedListener(new EditChenge());
		tv_pas3.addTextChangedListener(new EditChenge());


	}
	/**
	 * 修改密码
	 * @param oldPassword 旧密码
	 * @param newPassword 新密码
	 */
	private void updatePassword(String oldPassword,String newPassword){
		
		// 3000 is the connection timeout in milliseconds. If building the JSON body throws, the
		// stack trace is printed and the request is still sent with whatever body was set.
		HttpUtils httpUtils=new HttpUtils(3000);
		RequestParams params=new RequestParams();
		JSONObject  json=new JSONObject();
		try {
			json.put("customerId",userID+"");
			json.put("oldPassword", oldPassword);
			json.put("newPassword", newPassword);
			params.setBodyEntity(new StringEntity(json.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Both callbacks only toast or hand the parsed reply to handler under UP_PASSWORD_MODIFY;
		// all state changes happen in onUpdatePasswordResult.
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getBaseUrl()+"/api/app/updatePayPassword", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				//网络异常
				Utility.toastShow(SetUserPassword.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.e("tag", result);
				// 使用gson解析json
				Gson gson = new Gson();
				SetPsswordModel  setPassword = gson.fromJson(result, SetPsswordModel.class);
				handler.obtainMessage(UP_PASSWORD_MODIFY, setPassword).sendToTarget();
			}
		});
	}
	
	/**
	 * 修改密码的结果信息
	 */
	private void onUpdatePasswordResult(SetPsswordModel modifi){
		// A wrong old password is recognised only by returnContent equalling "原密码错误"; any other
		// content with returnCode "1" counts as success, and anything else does nothing.
		String returnCode = modifi.getReturnCode();
		String returnContent = modifi.getReturnContent();
		if("原密码错误".equals(returnContent)){
			// Worked count: starting at 3, a wrong entry leaves 2 and shows "还剩下2次"; starting at 1
			// it drops to 0, skips the dialog and calls frostPassword to request a lock.
			Constant.inputpasswords_time= Constant.inputpasswords_time-1;
			if(Constant.inputpasswords_time<4&&Constant.inputpasswords_time>0){
				invokeAlertDialog(R.layout.alertdialog, SetUserPassword.this,R.string.alertDialog_title, "输入密码错误,还剩下"+Constant.inputpasswords_time+"次!",
						 "忘记密码", "知道了");
			}else if(Constant.inputpasswords_time<=0)
				frostPassword();
			
		}else if("1".equals(returnCode)){
			Utility.toastImageTipShow(SetUserPassword.this, R.drawable.setsuccess);
			finish();
		}
	}
	/**
	 * 查找控件
	 */
	private void findView() {
		// Runs first in onCreate because every later step reads these views.
		tv_pas1 = (EditText) findViewById(R.id.pswd1);
		tv_pas2 = (EditText) findViewById(R.id.pswd2);
		tv_pas3 = (EditText) findViewById(R.id.pswd3);
		
		err_text = (TextView) findViewById(R.id.tv_err_text);
		err_text2 = (TextView) findViewById(R.id.tv_err_text2);
		err_text3 = (TextView) findViewById(R.id.tv_err_text3);
		
		bt_send = (Button) findViewById(R.id.submitPasswordBtn);
		
		
		buttonClear = (ImageButton) findViewById(R.id.buttonClear);
		ib_Clear2 = (ImageButton) findViewById(R.id.ib_Clear2);
		ib_Clear3 = (ImageButton) findViewById(R.id.ib_Clear3);
	}

	protected static final int SET_PASSWORD_MODEL=1;
	protected static final int UP_PASSWORD_MODIFY=2;
	/*
	 * 存储密码 
	 */
	private void savedPasword(String md5pas) {
		// Set mode reuses the change endpoint: the hashed new password goes in oldPassword and
		// newPassword is sent empty, and the reply comes back under SET_PASSWORD_MODEL.
		HttpUtils httpUtils=new HttpUtils(3000);
		RequestParams params=new RequestParams();
		JSONObject  json=new JSONObject();
		try {
			json.put("customerId",userID+"");
			json.put("oldPassword", md5pas);
			json.put("newPassword", "");
			params.setBodyEntity(new StringEntity(json.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getBaseUrl()+"/api/app/updatePayPassword", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				//网络异常
				Utility.toastShow(SetUserPassword.this, "网络异常");
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				Log.e("tag", result);
				// 使用gson解析json
				Gson gson = new Gson();
				SetPsswordModel  setPassword = gson.fromJson(result, SetPsswordModel.class);
				handler.obtainMessage(SET_PASSWORD_MODEL, setPassword).sendToTarget();
			}
		});

	}

	/**
	 * Applies parsed replies by message code, so the result of every request is handled in this
	 * one place.
	 */
	Handler handler = new Handler(){

		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			switch(msg.what){
			case SET_PASSWORD_MODEL://设置密码的结果信息
				
				SetPsswordModel setPwd= (SetPsswordModel) msg.obj;
				String returnCode = setPwd.getReturnCode();
				// Code "0" shows the server's message and keeps the screen open for another try.
				if("0".equals(returnCode)){
					Utility.toastShow(SetUserPassword.this, setPwd.getReturnContent());
				}else if("1".equals(returnCode)){
					Utility.toastImageTipShow(getApplication(), R.drawable.setsuccess);
					// Success resets the shared lockout state (three attempts, lock time "0") and
					// marks the password as set before closing the screen.
					Constant.inputpasswords_time=3;
					editor.putBoolean(KEYBOARDFLAG, true);
					editor.putBoolean(ISPASSWORDSET, true);
					editor.commit();
					Constant.COUNT_TIME="0";
					Constant.inputpasswords_time=3;
					finish();
				}
				
				break;
			case UP_PASSWORD_MODIFY:
				SetPsswordModel setPwd1= (SetPsswordModel) msg.obj;
				onUpdatePasswordResult(setPwd1);
				break;
			case LOAK_PASSWORD_FROST:///锁住的密码的结果信息
				//密码应该锁住的时间的显示！
				SetPsswordModel setPwd2= (SetPsswordModel) msg.obj;
				// The lock reply's returnContent becomes the remaining lock time text; a value
				// other than "0" is shown as 请<time>后输入! and blocks change clicks, while "0"
				// restores three attempts.
				Constant.COUNT_TIME = setPwd2.getReturnContent();
				if(!"0".equals(Constant.COUNT_TIME)){
					invokeAlertDialog(R.layout.alertdialogtime, SetUserPassword.this,R.string.alertDialog_title, "请"+Constant.COUNT_TIME+"后输入!",
							 "取消", "忘记密码");
					// KEYBOARDFLAG is turned off while a lock is in force; only a successful set
					// turns it back on.
					editor.putBoolean(KEYBOARDFLAG, false).commit();
					
				}else
					Constant.inputpasswords_time=3;
				break;
			}
		}
	};
	/**
	 * 锁密码
	 */
	private void frostPassword(){
		
		// The body carries only customerId. A failed request does nothing and leaves
		// inputpasswords_time at 0, so later change clicks take the lock-dialog branch.
		HttpUtils httpUtils=new HttpUtils(3000);
		RequestParams params=new RequestParams();
		JSONObject  json=new JSONObject();
		try {
			json.put("customerId",userID+"");
			params.setBodyEntity(new StringEntity(json.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getBaseUrl()+"/api/app/lockPassword", params,new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException arg0, String arg1) {
				//网络异常
			}

			@Override
			public void onSuccess(ResponseInfo<String> arg0) {
				String result = arg0.result;
				// 使用gson解析json
				Gson gson = new Gson();
				SetPsswordModel  setPassword = gson.fromJson(result, SetPsswordModel.class);
				handler.obtainMessage(LOAK_PASSWORD_FROST, setPassword).sendToTarget();
			}
		});
	
	}
	/**
	 *密码提示对话框
	 */
		private void invokeAlertDialog(final int alertdialog, final Context context,int titleId, String message, String btn1,String btn2) {
			// The custom layout replaces the dialog's content after show(), hiding the title and
			// message set above, so the message is also written into alertDialog_subTitle.
			final AlertDialog builder = new AlertDialog.Builder(context).create();
			builder.setTitle(titleId);
			builder.setMessage(message);
			builder.setCancelable(false);
			builder.setCanceledOnTouchOutside(false);
			builder.show();

			Window window = builder.getWindow();

			window.setContentView(alertdialog);

			Button bt1 = (Button) window.findViewById(R.id.alertDialog_ok_btn);
			Button bt2 = (Button) window.findViewById(R.id.alertDialog_cancel_btn);
			TextView subTitle = (TextView) window.findViewById(R.id.alertDialog_subTitle);
			bt1.setText(btn1);
			bt2.setText(btn2);
			subTitle.setText(message);

			// Actions follow a button's label, not which button was pressed: "取消" and "知道了"
			// dismiss, "忘记密码" opens ForgetSetPassword and closes this screen, and any other label
			// does nothing.
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.alertDialog_ok_btn:
						switch (bt1.getText().toString().trim()) {
						case "取消":
							builder.dismiss();
							break;
						case "忘记密码":
								Intent intent = new Intent(context,ForgetSetPassword.class);
								context.startActivity(intent);
								finish();
							break;
						case "知道了":
							builder.dismiss();
							break;
						}
						break;
					case R.id.alertDialog_cancel_btn:
						switch (bt2.getText().toString().trim()) {
						case "取消":
							builder.dismiss();
							break;
						case "忘记密码":
							Intent intent = new Intent(context,ForgetSetPassword.class);
							context.startActivity(intent);
							finish();
							break;
						case "知道了":
							builder.dismiss();
							break;
						}
						break;

					}
				}
            };

			bt1.setOnClickListener(clickListener);
			bt2.setOnClickListener(clickListener);
		}
		/**
		 *密码不匹配
		 */
		private static void matchingAlertDialog(final Context context, String massage) {
			// Single-button dialog for input errors; it is static, so it uses only the given
			// context, and its one button just cancels it.
			final AlertDialog builder = new AlertDialog.Builder(context).create();
			builder.setCancelable(false);
			builder.setCanceledOnTouchOutside(false);
			builder.show();
			
			Window window = builder.getWindow();
			
			window.setContentView(R.layout.alertdialog_password_notmatch);// 设置弹出框加载的布局
			Button okBtn = (Button) window.findViewById(R.id.pswd_alertDialog_notmatch_btn);
			TextView message = (TextView) window.findViewById(R.id.alertDialog_subTitle_single);
			message.setText(massage);
			View.OnClickListener clickListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.pswd_alertDialog_notmatch_btn:
						builder.cancel();
						break;
					}
				}
			};

			okBtn.setOnClickListener(clickListener);
			
		}
		
		
		/**
		 * One instance watches each field, but each keeps its own copy of all three texts; the
		 * focus listener attached last belongs to the watcher that saw the latest change, so its
		 * length checks use that watcher's snapshot.
		 */
		class EditChenge implements TextWatcher,View.OnClickListener{

			private String pas1;
			private String pas2;
			private String pas3;
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// All three fields are re-read on any change, and the listeners are re-attached
				// each time, replacing the earlier ones.
				pas1 = tv_pas1.getText().toString().trim();
				pas2 = tv_pas2.getText().toString().trim();
				pas3 = tv_pas3.getText().toString().trim();
				
				tv_pas1.setOnFocusChangeListener(onFocusChangeListener);
				tv_pas2.setOnFocusChangeListener(onFocusChangeListener);
				tv_pas3.setOnFocusChangeListener(onFocusChangeListener);
				
				buttonClear.setOnClickListener(this);
				ib_Clear2.setOnClickListener(this);
				ib_Clear3.setOnClickListener(this);
				
				if(index!=null){
					updateSendButton(pas1,pas2);
					
				}else{
					updateSendButton(pas1,pas2,pas3);
				}
					
				
			}
			/**
			 * Change mode enables the button only if all three fields hold exactly six characters
			 * after trimming; e.g. lengths 6, 6, 5 keep it off. The non-short-circuit & gives the
			 * same result as && here.
			 */
			private void updateSendButton(String pas1,String pas2,String pas3){
				
				Boolean isenabled = pas1.length()==6 & pas2.length()==6 & pas3.length()==6;
				
				if(isenabled){
					bt_send.setEnabled(true);
				}else{
					bt_send.setEnabled(false);
				}
				
			}

			/**
			 * Set-mode counterpart that ignores the hidden third field.
			 */
			private void updateSendButton(String pas1,String pas2) {
				Boolean isenabled = pas1.length()==6&  pas2.length()==6 ;
				if(isenabled){
					bt_send.setEnabled(true);
				}
				else{
					bt_send.setEnabled(false);
				}
			}


			@Override
			public void afterTextChanged(Editable s) {
				
			}
			/**
			 * On gaining focus a field shows its clear button and hides its error. On losing focus
			 * it hides the clear button and shows the error if the snapshot length is under six,
			 * but an empty field hides the error again; e.g. "123" shows the error and "" does
			 * not.
			 */
			View.OnFocusChangeListener onFocusChangeListener = new View.OnFocusChangeListener() {
				
				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					switch(v.getId()){
					case R.id.pswd1:
						if(hasFocus){
							buttonClear.setVisibility(View.VISIBLE);
							err_text.setVisibility(View.GONE);
						}
						
						if(!hasFocus&&pas1.length()<6){
							err_text.setVisibility(View.VISIBLE);
							buttonClear.setVisibility(View.GONE);
						}
						if(!hasFocus){
							buttonClear.setVisibility(View.GONE);
							if (TextUtils.isEmpty(tv_pas1.getText().toString().trim())) {
								err_text.setVisibility(View.GONE);
								buttonClear.setVisibility(View.GONE);
								break;
							} 
						}
						break;
					case R.id.pswd2:
						if(hasFocus){
							ib_Clear2.setVisibility(View.VISIBLE);
							err_text2.setVisibility(View.GONE);
						}
						
						if(!hasFocus&&pas2.length()<6){
							err_text2.setVisibility(View.VISIBLE);
							ib_Clear2.setVisibility(View.GONE);
						}
						if(!hasFocus){
							ib_Clear2.setVisibility(View.GONE);
							if (TextUtils.isEmpty(tv_pas2.getText().toString().trim())) {
								err_text2.setVisibility(View.GONE);
								ib_Clear2.setVisibility(View.GONE);
								break;
							} 
						}
						break;
					case R.id.pswd3:
						if(hasFocus){
							ib_Clear3.setVisibility(View.VISIBLE);
							err_text3.setVisibility(View.GONE);
						}
						
						if(!hasFocus&&pas3.length()<6){
							err_text3.setVisibility(View.VISIBLE);
							ib_Clear3.setVisibility(View.GONE);

						}
						if(!hasFocus){
							ib_Clear3.setVisibility(View.GONE);
							if (TextUtils.isEmpty(tv_pas3.getText().toString().trim())) {
								err_text3.setVisibility(View.GONE);
								ib_Clear3.setVisibility(View.GONE);
								break;
							} 
						}
						break;
					}
				}
			};
			
			private void Textclear(EditText editText) {
				editText.setText("");
			}

			/**
			 * Clearing a field fires its watcher, which disables the send button because that
			 * field's length becomes 0.
			 */
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				case R.id.buttonClear:
					Textclear(tv_pas1);
					break;
				case R.id.ib_Clear2:
					Textclear(tv_pas2);
					break;
				case R.id.ib_Clear3:
					Textclear(tv_pas3);
					break;
				}
			}
			
		}
	}
