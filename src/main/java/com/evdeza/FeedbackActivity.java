/*
 * Collects a feedback text and a phone number, prefilling the number from the "application_user"
 * preferences, and posts them to a server endpoint. submitOpinionClick checks that both fields are
 * filled and that the number matches a mobile pattern, then starts a worker thread running
 * runnable_commit. That thread sends JSON with mobileNum and the URL-encoded feedBackContent, and
 * parses the reply into a single-map list with returnCode and, on failure, returnContent. It
 * reports back to the UI thread through the handler, which toasts success or the server's message;
 * on success the activity also finishes.
 */
package com.evdeza;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.evdeza.util.Constant;
import com.zalreza.R;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity {
	private EditText etOpinionTxt, etOpinionTel;// 意见文本,意见电话
	private Button btnSubmitOpinion;// 提交意见
	/**
	 * Sent before each submission; handleMessage does nothing for it.
	 */
	private static final int CHANGE_COUNT = 0;
	private static final int CHANGE_TIP = 1;// 意见提交成功
	private static final int CHANGE_FAIL = 2;// 意见提交失败

	/**
	 * Built at field initialization from Constant.getBaseUrl().
	 */
	private String commitFeedBack = Constant.getBaseUrl() + "/api/app/commitFeedBack";// 意见提交后台接口


	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_opinion);
		initView();
	}

	// 初始化
	private void initView() {
		this.etOpinionTxt = (EditText) findViewById(R.id.etOpinionTxt);
		this.etOpinionTel = (EditText) findViewById(R.id.etOpinionTel);
		this.btnSubmitOpinion = (Button) findViewById(R.id.btnSubmitOpinion);
		
		// The default "" means the length check below skips prefilling when no number is stored.
		String user_phone_number = FeedbackActivity.this.getSharedPreferences("application_user", Context.MODE_PRIVATE).getString("userPhoneNumber", "");
		try {
			if(user_phone_number.length() != 0) {
				etOpinionTel.setText(user_phone_number);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// If anything here throws, initView returns before the text watcher is added.
			return;
		}

		etOpinionTxt.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Only enables the button; clearing the text never disables it again, so
			// submitOpinionClick repeats the emptiness check.
			public void afterTextChanged(Editable s) {
				if (!TextUtils.isEmpty(etOpinionTxt.getText().toString())) {
					btnSubmitOpinion.setEnabled(true);
				}

			}
		});

	}

	// 点击提交意见
	public void submitOpinionClick(View v) {
		// Its public View parameter fits binding as an android:onClick handler; the phone is
		// checked before the text, so with both empty only the phone message appears.
		final String opinionTxt = etOpinionTxt.getText().toString();
		final String opinionTel = etOpinionTel.getText().toString();
		if (TextUtils.isEmpty(opinionTel)) {
			Toast.makeText(FeedbackActivity.this, "电话号码不能为空", 4000).show();
		} else if (TextUtils.isEmpty(opinionTxt)) {
			Toast.makeText(FeedbackActivity.this, "意见内容不能为空", 4000).show();
		} else {
			if (isMobileNO(opinionTel)) {
				// Always true after a pattern match, since the pattern fixes exactly eleven
				// characters.
				if (opinionTel.length() == 11) {
					Message msg = handler.obtainMessage();
					msg.what = CHANGE_COUNT;
					handler.sendMessage(msg);
					// The network request runs off the main thread; results come back through the
					// handler.
					new Thread(runnable_commit).start(); // 发送意见到后台接口

				}
			} else {
				Toast.makeText(FeedbackActivity.this, "请输入正确的电话号码", 4000).show();
			}
		}
	}

	// 更改handler
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Created at field initialization on the thread that builds the activity, so these
			// toasts run on that thread's looper.
			switch (msg.what) {
			case CHANGE_COUNT:
				break;
			case CHANGE_TIP:
				Toast.makeText(FeedbackActivity.this, "意见提交成功！",
						Toast.LENGTH_SHORT).show();
				break;
			case CHANGE_FAIL:
				// obj carries returnContent from the server's failure reply.
				Toast.makeText(FeedbackActivity.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		}
	};

	/** 提交 意见的 runnable */
	Runnable runnable_commit = new Runnable() {

		@Override
		public void run() {
			// An empty result (non-200 status or an I/O error) makes parseJsonData throw
			// internally and return null, so nothing is shown to the user.
			String result = sendOpinionsTxt(commitFeedBack);
			List<Map<String, Object>> list_json = new ArrayList<Map<String, Object>>();
			list_json = parseJsonData(result);
			Log.e("tag", result + "取得了后台的json值,里面有返回码");
			if (list_json != null) {
				// A non-null list always holds exactly one map.
				Map<String, Object> map = list_json.get(0);
				String code = (String) map.get("returnCode");
				// code is non-null here, because getString in parseJsonData throws when returnCode
				// is absent.
				if (code.equals("1")) {// 成功返回码
					handler.sendEmptyMessage(CHANGE_TIP);
					// Called from the worker thread right after the success message is queued.
					FeedbackActivity.this.finish();
				} else {// 失败返回码
					String content = (String) map.get("returnContent");
					Message msg = new Message();
					msg.what = CHANGE_FAIL;
					msg.obj = content;
					handler.sendMessage(msg);
				}
			}
		};
		
		
	    private void sleep(int i) {
	    }

	};

	/**
	 * 发送意见到后台的方法
	 * 
	 * @param URL
	 * @return
	 */

	private String sendOpinionsTxt(String URL) {
		// Stays empty unless the server answers with status 200.
		String str_result = "";

		HttpPost postMethod_temp = new HttpPost(URL);
		JSONObject object = new JSONObject();
		try {
			object.put("mobileNum", etOpinionTel.getText().toString());
			// URL-encoding in UTF-8 turns non-ASCII text into percent escapes and spaces into "+",
			// so the JSON body stays ASCII.
			object.put("feedBackContent", URLEncoder.encode(etOpinionTxt
					.getText().toString(), "utf-8"));
			Log.e("tag", "mobileNum--feedBackContent" + object.toString());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		try {
			StringEntity se = new StringEntity(object.toString());
			postMethod_temp.setEntity(se);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(postMethod_temp);
			// Any other status code leaves the result empty.
			if (response.getStatusLine().getStatusCode() == 200) {
				str_result = EntityUtils.toString(response.getEntity(), "utf-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str_result;
	}

	/**
	 * jsonStr解析成list<Map>返回
	 * 
	 * @return List<Map<String, Object>>：记录List， Map<String,Object>记录；解析失败返回null
	 **/
	private List<Map<String, Object>> parseJsonData(String ParseStr) {
		// A returnCode of "1" yields a map with only returnCode; any other code also copies
		// returnContent; malformed JSON or a missing key gives null.
		List<Map<String, Object>> list_json = new ArrayList<Map<String, Object>>();
		try {
			JSONObject myJsonStr = new JSONObject(ParseStr);
			String returnCode = myJsonStr.getString("returnCode");
			Log.e("tag", "returnCode" + returnCode);
			if (returnCode.equals("1")) {
				Map<String, Object> list_json_map_temp = null;
				list_json_map_temp = new HashMap<String, Object>();
				list_json_map_temp.put("returnCode", returnCode);
				list_json.add(list_json_map_temp);
			} else {
				// Required for non-success codes; if it is absent, the whole result becomes null
				// and no failure toast is shown.
				String returnContent = myJsonStr.getString("returnContent");
				Map<String, Object> list_json_map_temp = null;
				list_json_map_temp = new HashMap<String, Object>();
				Log.e("tag", "返回码0-这是在json转string的方法中");
				list_json_map_temp.put("returnCode", returnCode);
				list_json_map_temp.put("returnContent", returnContent);
				list_json.add(list_json_map_temp);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			list_json = null;
		}
		return list_json;
	}

	/**
	 * 验证手机格式
	 */
	private boolean isMobileNO(String mobiles) {
		// Eleven characters: a 13/14/15/17/18 prefix and eight digits, with 15 not followed by 4;
		// e.g. 13812345678 matches, but 15412345678 does not.
		String telRegex = "^((13[0-9])|(14[0-9])|(15[^4,\\D])|(17[0-9])|(18[0,0-9]))\\d{8}$";
		Pattern p = Pattern.compile(telRegex);
		Matcher m = p.matcher(mobiles);
		return m.matches();
	}

	@Override
	protected void setCustomActionBar() {
		// Runs first, because the action bar, back button and title used below come from
		// BaseActivity.
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackgroundColor(
				getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		setTitle(R.string.feedback_title);
	}

}
