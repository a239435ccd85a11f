/*
 * Shows the merchant's name, business hours, address and phone for the machine id saved at login,
 * and offers to call the merchant. onActivityCreated reads the id and the cached merchant fields
 * from the user SharedPreferences, posts CHANGE_COUNT so the handler fills the TextViews and
 * builds the call dialog, and starts a thread that POSTs the id as JSON. On a returnCode of "1",
 * the thread stores the four fields in preferences and in shared fields, then posts
 * CHANGE_UPDATEUI. Any other code posts CHANGE_COMPLETE with the server text for a toast. The four
 * String fields are written by the worker thread and read by the main-thread handler.
 */
package com.evdeza;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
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

public class Goods_merchant_fragment extends Fragment {
	private View merchantView;
	private SharedPreferences share;
	private String companyName,businessHours,address,companyPhone;
	private String machine_ID;//从登录获取到的机器码，即machineId
	private TextView tvcompanyName,tvbusinessHours,tvaddress,tvCompanyPhone;//商家名称，营业时间，地址，电话
	private SharedPreferences.Editor editor;
	/**
	 * The URL is built once, when the fragment object is constructed.
	 */
	private String url_getCompanyDetailByMachineId = Constant.getBaseUrl()+"/api/app/getCompanyDetailByMachineId";
	private Dialog dialog;
	//定义消息
	private static final int CHANGE_COUNT =0;
	private static final int CHANGE_COMPLETE =1;
	private static final int CHANGE_UPDATEUI =2;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	/**获取fragment视图*/
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {	
		merchantView = inflater.inflate(R.layout.selectfood_merchant_frag, null);
		
		return merchantView;
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		initViews();
		//获取存储
		share = LoginUserUtils.getUserSharedPreferences(getActivity());
		editor = share.edit();
		// An empty default means sendMachineID sends a body with no machineId.
		machine_ID = share.getString("machineId", "");
		Log.e("tag","machine_ID"+machine_ID);

		// The message is queued now but handled only after onActivityCreated returns on this main
		// thread, when the fields already hold the cached values read below. Being first in the
		// queue, it creates the dialog before any CHANGE_UPDATEUI message calls setMessage on it.
		Message msg = handler.obtainMessage();
		msg.what=CHANGE_COUNT;
		handler.sendMessage(msg);
		
		//点击电话时显示拨号对话框
		TextView merchant_phone_tv=(TextView) merchantView.findViewById(R.id.merchant_phone_tv);
		merchant_phone_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.show();			
			}
		});	
		
		// The values saved by the last successful fetch; CHANGE_COUNT shows them and builds the
		// call prompt from companyPhone.
		address = share.getString("merchant_address", "");
		businessHours = share.getString("business_hour", "");
		companyPhone = share.getString("merchant_tel", "");
		companyName = share.getString("merchant_name", "");

		//根据机器码从服务器获取商家信息
		new Thread(runnable_getCompanyDetailByMachineId).start();

		tvcompanyName.setText(companyName);
		tvbusinessHours.setText(businessHours);
		tvaddress.setText(address);
		tvCompanyPhone.setText(companyPhone);

	}
	
	
Runnable runnable_getCompanyDetailByMachineId = new Runnable() {
		public void run() {
			// The result is "" when the status is not 200 or the request throws.
			String resultString = sendMachineID(url_getCompanyDetailByMachineId);	
			List<Map<String, Object>> dataList=new ArrayList<Map<String, Object>>();
			dataList = parseJsonData(resultString);
			// A null list means the reply was not valid JSON; the "" from a failed request counts.
			// Then nothing is shown and the cached values stay.
			if (dataList != null) {
				// parseJsonData returns exactly one map whenever it does not return null.
				Map<String, Object> map = dataList.get(0);
				String returnCode = (String) map.get("returnCode");
				if (returnCode.equals("1")) {
					companyName = (String) map.get("companyName");
					businessHours = (String) map.get("businessHours");
					address = (String) map.get("address");
					companyPhone = (String) map.get("companyTel");
					editor.putString("merchant_name", companyName);
					editor.putString("business_hour", businessHours);
					editor.putString("merchant_address", address);
					editor.putString("merchant_tel", companyPhone);
					// commit writes synchronously before the message is posted, so a later dial
					// reads the new number.
					editor.commit();

					Message msg1 = new Message();
					msg1.what = CHANGE_UPDATEUI;
					handler.sendMessage(msg1);

					Log.e("complete", "returnCode =" + returnCode
							+ ";companyName=" + companyName
							+ ";businessHours=" + businessHours + ";address="
							+ address + ";companyTel=" + companyPhone);
				} else {
					// For example, {"returnCode":"0","returnContent":"no machine"} leads to a
					// toast reading "no machine".
					String returnContent = (String) map.get("returnContent");
					Message msg2 = new Message();
					msg2.what = CHANGE_COMPLETE;
					msg2.obj = returnContent;
					handler.sendMessage(msg2);
				}
			}
		}
	};
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Shows the values the worker thread just stored, and updates the existing dialog's
			// prompt rather than building a new one.
			case CHANGE_UPDATEUI:
				tvcompanyName.setText(companyName);
				tvbusinessHours.setText(businessHours);
				tvaddress.setText(address);
				tvCompanyPhone.setText(companyPhone);
				((AlertDialog) dialog).setMessage("呼叫" + companyPhone);
				break;
			case CHANGE_COUNT:
				tvcompanyName.setText(companyName);
				tvbusinessHours.setText(businessHours);
				tvaddress.setText(address);
				tvCompanyPhone.setText(companyPhone);

				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				// The prompt text is taken from companyPhone when the dialog is built; a later
				// CHANGE_UPDATEUI message sets it to the fetched number.
				builder.setMessage("呼叫" + companyPhone);
				builder.setPositiveButton("确定", new DialogBtnPositive());
				builder.setNegativeButton("取消", null);
				dialog = builder.create();
				break;
			case CHANGE_COMPLETE:
				// Shown short, and not at all once the fragment has left its activity.
				Utility.toastShow(getActivity(), (String) msg.obj);
				break;
			}

		}

	};
	
	//初始化控件数据
	private void initViews(){
		tvcompanyName=(TextView) merchantView.findViewById(R.id.tvcompanyName);
		tvbusinessHours=(TextView) merchantView.findViewById(R.id.tvbusinessHours);
		tvaddress=(TextView) merchantView.findViewById(R.id.tvMachineaddress);
		tvCompanyPhone=(TextView) merchantView.findViewById(R.id.tvCompanyPhone);
		
		
	};	
	
	//对话框确定按钮
	class DialogBtnPositive implements android.content.DialogInterface.OnClickListener {
		public void onClick(DialogInterface dialog, int which) {
			// Dials the number saved in preferences at click time, so it follows the latest server
			// refresh, as the prompt text does.
			String s = share.getString("merchant_tel", "").trim();
			if(s.length()!=0){
			// ACTION_CALL places the call directly without opening the dialer, which requires the
			// CALL_PHONE permission.
			Intent myIntentDial = new Intent("android.intent.action.CALL",Uri.parse("tel:"+s));
			startActivity(myIntentDial);
			}
			else{
				Toast.makeText(getActivity(), "商家电话为空", 2000).show();
			}
		}
	}
	
	//发送机器id到服务器
	private String sendMachineID(String url){

		String resultString="";
		//建立HttpPost对象
		HttpPost httpPost = new HttpPost(url);
		//建立JSONObject,存放需要发送给服务器的数据
		JSONObject postData = new JSONObject();
		try{
			// With an empty id, the body sent is just {}.
			if(machine_ID.length()!=0){
				postData.put("machineId", machine_ID);
			Log.e("tag","machine id="+share.getString("machineId", "0-0-0-0")+"上传machine id成功");}
		}catch(JSONException e1){
			e1.printStackTrace();

		}

		// 设置请求参数
		try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 200 response is read; for any other status the method returns "".
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(httpResponse .getEntity(), "utf-8");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}
	
	//解析从服务器获取的信息:
	private List<Map<String, Object>> parseJsonData(final String jsonStr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// 创建一个包含全部json字符串的json对象
			JSONObject myJsonStr = new JSONObject(jsonStr);

			// getString throws when returnCode is missing, and the catch below turns that into a
			// null result.
			String returnCode = myJsonStr.getString("returnCode");
			Log.e("tag", "returnCode" + returnCode);
			if (returnCode.equals("1")) {

				// 返回成功时，再创建一个json对象
				JSONObject myJsonStrChild = myJsonStr.getJSONObject("returnContent");

				String address = myJsonStrChild.getString("address");
				String businessHours = myJsonStrChild.getString("businessHours");
				String companyTel = myJsonStrChild.getString("companyTel");
				String companyId = myJsonStrChild.getString("companyId");
				String companyName = myJsonStrChild.getString("companyName");

				// 声明并实例化一个hashMap
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("companyId", companyId);
				map.put("companyName", companyName);
				map.put("businessHours", businessHours);
				map.put("companyTel", companyTel);
				map.put("address", address);
				list.add(map);
			}else{
				// On failure, returnContent is read as a plain message string, not an object.
				String returnContent = myJsonStr.getString("returnContent");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("returnContent", returnContent);
				list.add(map);
			}
			return list;

		} catch (JSONException e) {
			e.printStackTrace();
			return null;
		}
	}
}
