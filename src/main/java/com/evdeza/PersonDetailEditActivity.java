/*
 * Lets the user edit profile fields kept in the per-user SharedPreferences, then saves them
 * locally and posts them to the server. On create it loads the stored values into the views and
 * starts a background thread that asks the firstOrderDiscount endpoint for the customer's discount
 * flag; the handler stores that flag under "discountSymbol". Pressing done checks that every field
 * is filled, commits them and starts a second thread that posts them to saveCustomerInfo. Both
 * threads report back only through handler messages, and after a successful save the handler picks
 * the next screen from whatever "discountSymbol" value is stored at that moment.
 */
package com.evdeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.Constant;
import com.zalreza.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonDetailEditActivity extends BaseActivity {
	
	/**
	 * Message "what" codes for the handler; CHANGE_COUNT is sent just before the save thread
	 * starts, and the handler takes no action for it.
	 */
	private static final int CHANGE_COUNT = 0;
	private static final int CHANGE_send = 1;
	private static final int CHANGE_return = 2;
	private static final int CHANGE_noNETWORK = 3;
	public SharedPreferences share;

	private TextView etnickName; // 昵称
	private TextView etSchoolName; // 学校名称
	private TextView etGrade; // 年级
	private TextView etDormitory; // 宿舍名称
	private TextView etNativePlace; // 籍贯
	private TextView etStudntCardID; // 学生卡号
	private RadioGroup rgSex;// 性别
	private RadioButton rbFemale;// 女
	private RadioButton rbMale;// 男
	/**
	 * Current gender choice; initViews and the radio listener overwrite this default from string
	 * resources, and it is both committed locally and sent to the server.
	 */
	private String strrbSex="男";

	public SharedPreferences.Editor editor;
	/**
	 * Built once when the activity is constructed, so a base URL changed later is not picked up by
	 * this instance.
	 */
	private String url_saveCustomerInfo = Constant.getBaseUrl() + "/api/app/saveCustomerInfo";
	//获取首单优惠变量	
	private static final int GET_DISCOUNT_SYMBOL = 4;
	private static final int GET_DISCOUNT_SYMBOL_FAILED = 5;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_detail_edit);
		// Must be loaded before initViews, which fills the views from it, and before any save,
		// which writes to it.
		share = LoginUserUtils.getUserSharedPreferences(getApplicationContext());
		// Runs in parallel with the rest of setup; its result reaches the UI only through the
		// handler.
		new Thread(runnable_firstOrderDiscount).start();
		initViews();// 初始化控件
	}


	private void initViews() {

		// 昵称
		etnickName = (TextView) findViewById(R.id.etnickName);
		etnickName.setText(share.getString("nickName", ""));
		// 学校名称
		etSchoolName = (TextView) findViewById(R.id.etSchoolName);
		etSchoolName.setText(share.getString("schoolName", ""));
		// 年级
		etGrade = (TextView) findViewById(R.id.etGrade);
		etGrade.setText(share.getString("grade", ""));
		// 宿舍名称
		etDormitory = (TextView) findViewById(R.id.etDormitory);
		etDormitory.setText(share.getString("dormitory", ""));
		// 学生卡号
		etStudntCardID = (TextView) findViewById(R.id.etStudntCardID);
		etStudntCardID.setText(share.getString("studentId", ""));
		// 籍贯
		etNativePlace = (TextView) findViewById(R.id.etNativePlace);
		etNativePlace.setText(share.getString("nativePlace", ""));

		// 性别
		rgSex = (RadioGroup) findViewById(R.id.rgSex);
		rbFemale = (RadioButton) findViewById(R.id.rbFemale);
		rbMale = (RadioButton) findViewById(R.id.rbMale);

		// 选中用户的性别
		if (share.getString("gender", "").equals(getResources().getString(R.string.male))) {
			rbMale.setChecked(true);
			strrbSex=getResources().getString(R.string.male);
		}else {
			rbFemale.setChecked(true);
			strrbSex=getResources().getString(R.string.feMale);
		}
		
		// Keeps strrbSex in step with the radio group; an id matching neither button leaves it
		// unchanged.
		rgSex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbMale:
					strrbSex = getResources().getString(R.string.male);
					break;
				case R.id.rbFemale:
					strrbSex = getResources().getString(R.string.feMale);
					break;
				}
			}
		});
	}

	/**
	 * Checks the six text fields in a fixed order and returns false at the first one that is blank
	 * after trimming, so nothing is committed unless all six pass; for example a nickname of "  "
	 * trims to "" and the method returns before the school name is read. Gender is never checked,
	 * since one button is always checked by initViews.
	 */
	private boolean setMsgsInShare() {
		editor = share.edit();
		boolean isSuccess = false;
		String strnickName = etnickName.getText().toString();
		if (strnickName != null && !strnickName.trim().equals("")) {
			editor.putString("nickName", strnickName);
		} else
			return isSuccess;

		String stretSchoolName = etSchoolName.getText().toString();
		if (stretSchoolName != null && !stretSchoolName.trim().equals("")) {
			editor.putString("schoolName", stretSchoolName);
		} else
			return isSuccess;

		String stretGrade = etGrade.getText().toString();
		if (stretGrade != null && !stretGrade.trim().equals("")) {
			editor.putString("grade", stretGrade);
		} else
			return isSuccess;

		String stretDormitory = etDormitory.getText().toString();
		if (stretDormitory != null && !stretDormitory.trim().equals("")) {
			editor.putString("dormitory", stretDormitory);
		} else
			return isSuccess;
		
		String stretStudntCardID = etStudntCardID.getText().toString();
		if (stretStudntCardID != null && !stretStudntCardID.trim().equals("")) {
			editor.putString("studentId", stretStudntCardID);
		} else
			return isSuccess;

		String stretNativePlace = etNativePlace.getText().toString();
		if (stretNativePlace != null && !stretNativePlace.trim().equals("")) {
			editor.putString("nativePlace", stretNativePlace);
		} else
			return isSuccess;
		
		editor.putString("gender", strrbSex);
		editor.commit();
		isSuccess=true;
		return isSuccess;

	}

	/**
	 * Done button: on incomplete data it shows a dialog that stays on this screen; otherwise it
	 * disables the button so a second tap cannot start another upload, and only the failure
	 * messages in the handler enable it again.
	 */
	@Override
	protected void onRightViewClick() {
		super.onRightViewClick();
		boolean isAllInfoEdited = setMsgsInShare();
		if (!isAllInfoEdited) {
			matchingAlertDialog(PersonDetailEditActivity.this, "个人信息资料不完整！", true);
		} else {
			Message msg = handler.obtainMessage();
			msg.what = CHANGE_COUNT;
			handler.sendMessage(msg);
			mRightView.setEnabled(false);
			new Thread(runnable_sendCustomerInfo).start();
		}

	}

	/**
	 * Shows a dialog that back and outside touches cannot dismiss, so only its two buttons close
	 * it. With fromBackOrDone false the OK button also finishes the activity, which is how the
	 * back confirmation discards edits; the context must be an Activity for that cast to work.
	 */
	private static void matchingAlertDialog(Context context, String massage, boolean fromBackOrDone) {// fromBackOrDone为false时点击确定销毁当前activity，为true时不销毁

		final AlertDialog builder = new AlertDialog.Builder(context).create();
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		// The custom layout is set after show() so it replaces the content the dialog installs
		// when it is shown.
		builder.show();

		Window window = builder.getWindow();

		window.setContentView(R.layout.alertdialog);
		Button okBtn = (Button) window.findViewById(R.id.alertDialog_ok_btn);
		Button cancleBtn = (Button) window.findViewById(R.id.alertDialog_cancel_btn);
		TextView message = (TextView) window.findViewById(R.id.alertDialog_subTitle);
		message.setText(massage);
		
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.alertDialog_ok_btn:
					builder.cancel();
					if (!fromBackOrDone) {
						((Activity) context).finish();
					}
					break;

				case R.id.alertDialog_cancel_btn:
					builder.cancel();
					break;
				}
			}
		};
		okBtn.setOnClickListener(clickListener);
		cancleBtn.setOnClickListener(clickListener);

	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		mRightView.setText("完成");
		mRightView.setTextColor(getResources().getColor(R.color.cursor_color));
		setTitle("个人信息");

	}

	/**
	 * Asks for confirmation instead of leaving at once; OK finishes without saving anything.
	 */
	@Override
	protected void onBackClick() {
		super.onBackClick();
		matchingAlertDialog(PersonDetailEditActivity.this, "您确定放弃编辑个人信息么？", false);
	}

	@Override
	protected void setBackButtonClickListener(ImageButton backButton) {
		super.setBackButtonClickListener(backButton);
		if (backButton != null) {
			// Set after the superclass call so this listener replaces any set there, routing the
			// back button through the confirmation dialog.
			backButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onBackClick();
				}
			});
		}
	}

	/**
	 * Created without an explicit looper during activity construction, so messages from both
	 * worker threads are handled on the main thread, where touching views and starting activities
	 * is allowed.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == CHANGE_COUNT) {
			} else if (msg.what == CHANGE_send) {
				 
				//首先判断优惠策略接口得到是否是首单优惠
				String discountNum=LoginUserUtils.getUserSharedPreferences(getApplicationContext()).getString("discountSymbol", "0");
				// Only a stored "1" leads to the gift package screen, with result code 100.
				// Anything else, including the default "0", returns to the detail screen with RESULT_OK.
				if("1".equals(discountNum)){
					Intent intent = new Intent(PersonDetailEditActivity.this, GiftPackageActivity.class);
					startActivity(intent);
					PersonDetailEditActivity.this.setResult(100);
					finish();
				}else{
					Intent intent = new Intent(PersonDetailEditActivity.this, PersonDetailActivity.class);
					startActivity(intent);
					PersonDetailEditActivity.this.setResult(RESULT_OK);
					finish();
				}
	
			} else if (msg.what == CHANGE_return) {
				// msg.obj carries the server's returnContent text; re-enabling the button lets the
				// user retry.
				Toast.makeText(PersonDetailEditActivity.this, (String) msg.obj + "保存失败！", Toast.LENGTH_SHORT).show();
				mRightView.setEnabled(true);
			} else if (msg.what == CHANGE_noNETWORK) {
				Toast.makeText(PersonDetailEditActivity.this, "没网了,保存失败！", Toast.LENGTH_SHORT).show();
				mRightView.setEnabled(true);
			}else if(msg.what==GET_DISCOUNT_SYMBOL){
				//到首单优惠比率接口
					String getDiscountSymbol=(String) (((Map<String, Object>)msg.obj).get("discountSymbol"));
					SharedPreferences preferences =  LoginUserUtils.getUserSharedPreferences(getApplicationContext());
					SharedPreferences.Editor meditor = preferences.edit();
					meditor.putString("discountSymbol", getDiscountSymbol);
					meditor.commit();
			}
			else if(msg.what==GET_DISCOUNT_SYMBOL_FAILED){
			}

		}
	};

	/**
	 * Worker for the save: an HTTP failure returns "", which parseJsonResultData cannot parse and
	 * turns into null, so it is reported as no network; a parsed reply always yields a one-element
	 * list, hence data.get(0).
	 */
	Runnable runnable_sendCustomerInfo = new Runnable() {

		@Override
		public void run() {

			String result = sendCustomerInfo(url_saveCustomerInfo);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			data = parseJsonResultData(result);
			Log.e("tag", result + "取得了后台的json值,里面有返回码");
			if (data != null) {
				Map<String, Object> map = data.get(0);
				if (((String) map.get("returnCode")).equals("1")) {
					handler.sendEmptyMessage(CHANGE_send);
				} else {
					String returnContent = (String) map.get("returnContent");
					Message msg = new Message();
					msg.what = CHANGE_return;
					msg.obj = returnContent;
					handler.sendMessage(msg);
				}
			}else {
				handler.sendEmptyMessage(CHANGE_noNETWORK);
			}
		}
	};

	/**
	 * Builds the JSON body from the current views; every user-entered value is URL-encoded as
	 * UTF-8 (a space becomes "+"), which keeps the body ASCII regardless of the entity's default
	 * charset. customerId and mobileNum are sent as stored, the latter falling back to "defValue".
	 * If building the body throws, whatever was already put is still posted. Returns the body on
	 * HTTP 200, otherwise "".
	 */
	private String sendCustomerInfo(String URL) {
		String resultString = "";
		HttpPost httpPost = new HttpPost(URL);
		JSONObject postData = new JSONObject();
		try {

			String customerId = share.getString("customerId", "");
			postData.put("customerId", customerId);
			postData.put("nickName", URLEncoder.encode(etnickName.getText().toString(), "UTF-8"));
			String phoneNum = share.getString("userPhoneNumber", "defValue");
			postData.put("mobileNum", phoneNum);
			postData.put("sex", URLEncoder.encode(strrbSex, "UTF-8"));
			postData.put("place", URLEncoder.encode(etNativePlace.getText().toString(), "UTF-8"));
			postData.put("universityName", URLEncoder.encode(etSchoolName.getText().toString(), "UTF-8"));
			postData.put("grade", URLEncoder.encode(etGrade.getText().toString(), "UTF-8"));
			postData.put("dormitory", URLEncoder.encode(etDormitory.getText().toString(), "UTF-8"));
			postData.put("studentCard", URLEncoder.encode(etStudntCardID.getText().toString(), "UTF-8"));

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {

			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				return resultString;
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultString;
	}

	/**
	 * Reduces a reply to a one-element list: returnCode "1" yields a map with only returnCode, any
	 * other code also carries returnContent. Returns null when the text is not JSON or a needed
	 * key is missing, which callers treat as a network failure.
	 */
	private List<Map<String, Object>> parseJsonResultData(String jsonStr) {
		JSONObject myJsonStr;
		try {
			List<Map<String, Object>> list;
			list = new ArrayList<Map<String, Object>>();
			myJsonStr = new JSONObject(jsonStr);

			String returnCode;
			returnCode = myJsonStr.getString("returnCode");
			Log.e("tag", "returnCode" + returnCode);
			if (returnCode.equals("1")) {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				list.add(map);
			} else {
				String returnContent = myJsonStr.getString("returnContent");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("returnContent", returnContent);
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;

	}
	
	
	/**
	 * Worker for the discount flag; both failure paths post GET_DISCOUNT_SYMBOL_FAILED, which the
	 * handler ignores, so the stored discountSymbol keeps its previous value.
	 */
	Runnable runnable_firstOrderDiscount = new Runnable() {

		@Override
		public void run() {

			String result = sendCustomerID(Constant.getBaseUrl() + "/api/app/firstOrderDiscount");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			data = parseSymbolJsonData(result);
			if (data != null) {
				Map<String, Object> map = data.get(0);
				if (((String) map.get("returnCode")).equals("1")) {
					Message msg =new Message();
					msg.what=GET_DISCOUNT_SYMBOL;
					msg.obj=map;
					handler.sendMessage(msg);
				} else {
					String returnContent = (String) map.get("returnContent");
					Message msg = new Message();
					msg.what = GET_DISCOUNT_SYMBOL_FAILED;
					msg.obj = returnContent;
					handler.sendMessage(msg);
				}
			}else {
				handler.sendEmptyMessage(GET_DISCOUNT_SYMBOL_FAILED);
			}
		}
	};
	
	
	/**
	 * Posts only the customerId, read from the "application_user" preferences file rather than
	 * through LoginUserUtils; returns the body on HTTP 200, otherwise "".
	 */
	private String sendCustomerID(String url) {//发customer id，取优惠金额

		String resultString = "";
		SharedPreferences preferences =  this.getSharedPreferences("application_user", MODE_PRIVATE);
		HttpPost httpPost = new HttpPost(url);
		JSONObject postData = new JSONObject();
		try {
			
			postData.put("customerId", preferences.getString("customerId", ""));
			Log.e("tag",preferences.getString("customerId", "")+"上传customer id成功,即将得到优惠金额");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				return resultString;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {		
			e.printStackTrace();
		}
		return resultString;
	}
	
	/**
	 * On returnCode "1", returnContent is a nested object holding discountSymbol and
	 * deductibleAmount; on other codes it is read as a plain string. Same null-on-parse-failure
	 * rule as parseJsonResultData.
	 */
	private List<Map<String, Object>> parseSymbolJsonData(String jsonStr) {
		JSONObject myJsonStr;
		try {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			myJsonStr = new JSONObject(jsonStr);
			String returnCode = myJsonStr.getString("returnCode");
			Log.e("tag", "returnCode" + returnCode);
			if (returnCode.equals("1")) {
				JSONObject myJsonStrChild = myJsonStr.getJSONObject("returnContent");
				String discountSymbol = myJsonStrChild.getString("discountSymbol");
				String discountedPrice = myJsonStrChild.getString("deductibleAmount");
				
				// Zeroes the amount unless the symbol is "2": a reply with symbol "1" and amount
				// "5" yields deductibleAmount "0", while symbol "2" keeps "5".
				if(!discountSymbol.equals("2")){//不能使用首单优惠
					discountedPrice = "0";
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("discountSymbol", discountSymbol);
				map.put("deductibleAmount", discountedPrice);
				list.add(map);
			} else {
				String returnContent = myJsonStr.getString("returnContent");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("returnContent", returnContent);
				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();

		}

		return null;

	}
}
