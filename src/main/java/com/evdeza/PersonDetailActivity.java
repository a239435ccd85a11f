/*
 * Shows the signed-in user's profile from locally stored preferences and refreshes it from the
 * server. setViewsTextFromShare fills the views from the user SharedPreferences and opens the
 * editor that the background fetch writes to, so onCreate runs it before starting the first fetch
 * thread. runnable_getCustomerDetail posts the customer id on a worker thread, parses the reply
 * with parseJsonData and saves the returned fields back to preferences. It then signals the
 * handler, which either redraws the views on the main thread or shows the server's message in a
 * toast. A fetch starts in onCreate and again in every onResume.
 */
package com.evdeza;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.Constant;
import com.zalreza.R;

import java.io.IOException;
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

/**
 * 个人信息详细界面
 */
public class PersonDetailActivity extends BaseActivity {

	/**
	 * User preferences, assigned in setViewsTextFromShare; the views, the background fetch and
	 * setPassword all read from it.
	 */
	private SharedPreferences share;
	// shareBean获取各个textview value
	private TextView mineDetailUsername;
	private TextView tvCreditValue;
	private TextView loginPhoneNum;
	private TextView editDetail;
	private View view;
	private Button btnExitCurrentID;
	private TextView getSex;
	private TextView getNativePlace;
	private TextView getSchool;
	private TextView getGrade;
	private TextView getDormitory;
	private TextView getStudentCardID;
	// 设置密码提示信息框
	private TextView pswdMsgLbl;
	private String url_getCustomerDetail = Constant.getBaseUrl()
			+ "/api/app/getCustomerDetail";
	/**
	 * Message codes for the handler: CHANGE_COMPLETE_SCUESS redraws from preferences, and
	 * CHANGE_COMPLETE_FAILE carries the server's text in obj for a toast.
	 */
	private static final int CHANGE_COUNT = 0;
	private static final int CHANGE_COMPLETE_SCUESS = 1;
	private static final int CHANGE_COMPLETE_FAILE = 2;
	/**
	 * Hold the nickname and integral from the latest successful fetch before they are written to
	 * preferences.
	 */
	private String mnickName;
	private String mintegral;
	/**
	 * Editor of share, used both by the exit button, which clears it, and by the worker thread,
	 * which writes fetched fields through it.
	 */
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_detail_msg);
		initView();
		// The handler ignores CHANGE_COUNT, so this message has no visible
		// effect.
		Message msg = handler.obtainMessage();
		msg.what = CHANGE_COUNT;
		handler.sendMessage(msg);
		// 初始化view控件用户信息
		setViewsTextFromShare();
		// Because onResume follows onCreate, the first display starts this fetch twice.
		new Thread(runnable_getCustomerDetail).start();

	}

	@Override
	protected void onResume() {
		super.onResume();
		new Thread(runnable_getCustomerDetail).start();
	}

	private void initView() {
		pswdMsgLbl = (TextView) findViewById(R.id.pswdMsgLbl);
		tvCreditValue = (TextView) findViewById(R.id.tvCreditValue);

		mineDetailUsername = (TextView) findViewById(R.id.mineDetailUsername);
		loginPhoneNum = (TextView) findViewById(R.id.loginPhoneNum);
		editDetail = (TextView) findViewById(R.id.editDetail);

		tvCreditValue = (TextView) findViewById(R.id.tvCreditValue);
		getSex = (TextView) findViewById(R.id.getSex);
		getNativePlace = (TextView) findViewById(R.id.getNativePlace);
		getSchool = (TextView) findViewById(R.id.getSchool);
		getGrade = (TextView) findViewById(R.id.getGrade);
		getDormitory = (TextView) findViewById(R.id.getDormitory);
		getStudentCardID = (TextView) findViewById(R.id.getStudentCardID);
		// Opening the editor finishes this screen, removing it from the back stack.
		editDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentEditDetail = new Intent(getApplication(),
						PersonDetailEditActivity.class);
				startActivity(intentEditDetail);
				finish();
			}
		});
	}

	// 当要显示各项信息时，进行重新获取
	private void setViewsTextFromShare() {
		// Reloading share on each call lets a redraw after a fetch pick up the values just
		// committed.
		share = LoginUserUtils.getUserSharedPreferences(getApplicationContext());
		editor = share.edit();
		String CustomerId = share.getString("customerId", "");
		String loginUserName = share.getString("userPhoneNumber", "defValue");
		// Masks the middle four digits, so "13812345678" becomes "138****5678"; the stored value
		// needs at least seven characters for the second substring.
		String loginUserNameShow = loginUserName.substring(0, 3) + "****"
				+ loginUserName.substring(7, loginUserName.length());
		String creditValue = share.getString("integral", "0");
		String isNewUser = share.getString("isNewUser", "1");
		// An isNewUser of "1" labels the password row "修改密码", and any other value labels it "未设置".
		if ("1".equals(isNewUser)) {
			pswdMsgLbl.setText("修改密码");
		} else {
			pswdMsgLbl.setText("未设置");
		}
		// This id-based label is a fallback that a non-empty stored nickName replaces just below.
		mineDetailUsername.setText("customerId" + CustomerId);
		tvCreditValue.setText(creditValue);
		loginPhoneNum.setText(loginUserNameShow);

		String sex = share.getString("gender", "");
		getSex.setText(sex);

		String nativeplace = share.getString("nativePlace", "");
		getNativePlace.setText(nativeplace);

		String schoolName = share.getString("schoolName", "");
		getSchool.setText(schoolName);

		String grade = share.getString("grade", "");
		getGrade.setText(grade);

		String dormitory = share.getString("dormitory", "");
		getDormitory.setText(dormitory);

		String studentCardID = share.getString("studentId", "");
		getStudentCardID.setText(studentCardID);
		String etnickName = share.getString("nickName", "");
		if (etnickName.length() != 0) {
			mineDetailUsername.setText(etnickName);
		}
		btnExitCurrentID = (Button) findViewById(R.id.exitCurrentID);
		// The listener is attached again on each redraw, replacing the previous one.
		btnExitCurrentID.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share = LoginUserUtils.getUserSharedPreferences(getApplicationContext());
				// Logging out clears every key in the user preferences and in the "regist_tip"
				// preferences, then returns to HomeActivity.
				editor.clear();
				editor.commit();
				SharedPreferences spf = getSharedPreferences("regist_tip",
						MODE_PRIVATE);
				SharedPreferences.Editor spfEditor = spf.edit();
				spfEditor.clear();
				spfEditor.commit();
				Intent intent = new Intent(getApplication(), HomeActivity.class);
				startActivity(intent);
				finish();

			}
		});
	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackgroundColor(
				this.getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		this.setTitle("我的信息");
	}

	// 上传customerId，获取用户详细信息
	private String sendCustomerID(String url) {
		// Blocking request, so it must run off the main thread; only runnable_getCustomerDetail
		// calls it.
		String s = "";
		HttpPost httppost = new HttpPost(url);

		JSONObject jsonPostParamInfo = new JSONObject();
		try {
			// Without a stored customer id the body is the empty object "{}".
			if (share.getString("customerId", "").length() != 0) {
				jsonPostParamInfo.put("customerId",
						share.getString("customerId", ""));
				Log.e("tag", share.getString("customerId", "") + "上传customer id成功");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			StringEntity se;
			se = new StringEntity(jsonPostParamInfo.toString());
			httppost.setEntity(se);

			HttpClient client = new DefaultHttpClient();

			HttpResponse response = client.execute(httppost);

			// Only a 200 response yields a body; any other status or an I/O error returns the
			// empty string, which parseJsonData then rejects.
			if (response.getStatusLine().getStatusCode() == 200) {

				s = EntityUtils.toString(response.getEntity(),
						"utf-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return s;

	}

	// 处理返回的json数据
	private List<Map<String, Object>> parseJsonData(String str) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		JSONObject myJsonStr;
		try {
			myJsonStr = new JSONObject(str);
			String returnCode = myJsonStr.getString("returnCode");

			Log.e("tag", "returnCode" + returnCode);
			// A returnCode of "1" copies all eleven profile fields plus the code into one map; any
			// other code yields a map holding just the code and the server's returnContent text.
			if (returnCode.equals("1")) {

				JSONObject myJsonStrChild = myJsonStr
						.getJSONObject("returnContent");
				String customerId = myJsonStrChild.getString("customerId");
				String nickName = myJsonStrChild.getString("nickName");
				String mobileNum = myJsonStrChild.getString("mobileNum");
				String integral = myJsonStrChild.getString("integral");

				String sex = myJsonStrChild.getString("sex");
				String place = myJsonStrChild.getString("place");
				String universityName = myJsonStrChild.getString("universityName");
				String grade = myJsonStrChild.getString("grade");
				String dormitory = myJsonStrChild.getString("dormitory");
				String studentCard = myJsonStrChild.getString("studentCard");
				String isNewUser = myJsonStrChild.getString("isNewUser");
				Map<String, Object> map = new HashMap<String, Object>(); //创建一个map对象；
				map.put("returnCode", returnCode);
				map.put("customerId", customerId);
				map.put("nickName", nickName);
				map.put("mobileNum", mobileNum);
				map.put("integral", integral);
				map.put("sex", sex);
				map.put("place", place);
				map.put("universityName", universityName);
				map.put("grade", grade);
				map.put("dormitory", dormitory);
				map.put("studentCard", studentCard);
				map.put("isNewUser", isNewUser);
				list.add(map);
			} else {
				String returnContent = myJsonStr.getString("returnContent");
				Map<String, Object> map = new HashMap<String, Object>(); //创建一个map对象；
				map.put("returnCode", returnCode);
				map.put("returnContent", returnContent);
				list.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Unparseable text, including the empty string from a failed request, or any missing
			// field gives null instead of a list.
			list = null;
		}
		return list;
	}

	Runnable runnable_getCustomerDetail = new Runnable() {
		@Override
		public void run() {

			String result = sendCustomerID(url_getCustomerDetail);

			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			list = parseJsonData(result);

			// A non-null list holds exactly one map, because each branch of parseJsonData adds
			// one; a null result ends the run with no message and no update.
			if (list != null) {
				Map<String, Object> map = list.get(0);
				String returnCode = (String) map.get("returnCode");
				if (returnCode.equals("1")) {
					mnickName = (String) map.get("nickName");
					mintegral = (String) map.get("integral");

					String nickName = (String) map.get("nickName");
					String integral = (String) map.get("integral");
					String sex = (String) map.get("sex");
					String place = (String) map.get("place");
					String universityName = (String) map.get("universityName");
					String grade = (String) map.get("grade");
					String dormitory = (String) map.get("dormitory");
					String studentCard = (String) map.get("studentCard");
					String isNewUser = (String) map.get("isNewUser");
					// 将上面的信息保存到sharedPreferences
					editor.putString("nickName", mnickName);
					editor.putString("integral", mintegral);
					editor.putString("gender", sex);
					editor.putString("nativePlace", place);
					editor.putString("schoolName", universityName);
					editor.putString("grade", grade);
					editor.putString("dormitory", dormitory);
					editor.putString("studentId", studentCard);
					editor.putString("isNewUser", isNewUser);
					editor.commit();
					Log.e("tag", "personDetailActivity" + "returnCode ="
							+ returnCode + ";nickName=" + nickName
							+ ";integral=" + integral + ";sex=" + sex
							+ ";place=" + place + ";universityName="
							+ universityName + ";grade=" + grade
							+ ";dormitory=" + dormitory + ";studentCard="
							+ studentCard+"isNewUser"+isNewUser);

					// Sent from the worker thread; the handler redraws on the main thread, where
					// view updates must happen.
					handler.sendEmptyMessage(CHANGE_COMPLETE_SCUESS);
				} else {
					String returnContent = (String) map.get("returnContent");
					Message msg = new Message();
					msg.what = CHANGE_COMPLETE_FAILE;
					msg.obj = returnContent;
					handler.sendMessage(msg);
				}

			}

		}
	};
	/**
	 * Built during the activity's construction on the main thread, so its messages are handled
	 * there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what != CHANGE_COUNT) {
				if ((msg.what == CHANGE_COMPLETE_SCUESS)) {
					// 初始化view控件用户信息
					setViewsTextFromShare();

				} else if (msg.what == CHANGE_COMPLETE_FAILE) {
					Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	};

	/**
	 * 响应修改密码点击的事件
	 * @param view
	 */
	public void setPassword(View view) {
		Intent intent = new Intent();
		// share is assigned by setViewsTextFromShare in onCreate, before any click can reach this
		// method.
		String isNewUser = share.getString("isNewUser", "");
		// An empty or missing isNewUser opens nothing; "0" leads to ForgetSetPassword, and any
		// other value, including "1", leads to SetUserPassword.
		if(!TextUtils.isEmpty(isNewUser)){
			Class clazz;
			if(isNewUser.equals("0")){
				clazz = ForgetSetPassword.class;
			}else{
				clazz = SetUserPassword.class;
			}
			Log.e("tag", "isNewUser--->"+isNewUser);
			intent.setClass(PersonDetailActivity.this, clazz);
			startActivity(intent);

		}
	}
}
