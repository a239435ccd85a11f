/*
 * Builds the personal-centre tab: a header fragment whose content view shows the signed-in user's
 * nickname, masked phone number, balance, coupon count and four order-status badges. On each
 * resume it reads the user preferences. When a customer id is stored, it starts two background
 * threads: one posts the id to the order-count endpoint and parses the JSON reply, and the other
 * asks ShowService for balance and coupon data. Both threads hand their results to the main-thread
 * handler, which redraws the badges, shows toasts or writes balance and coupon back to the
 * preferences. The view must be inflated and initMinePage must have run before onResume touches
 * any widget.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evdeza.layout.RefreshScrollView;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Constant;
import com.evdeza.util.FadingActionBarHelper;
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

import com.readystatesoftware.viewbadger.BadgeView;

/**
 * 个人中心
 */
public class MinePage extends HeaderFragment {

	private ShowService showService;
	private SharedPreferences preferences;
	/**
	 * Id of the logged-in customer, empty when nobody is logged in; onResume sets it, and the
	 * balance thread overwrites it with the stored value, defaulting to the text "null".
	 */
	private String customerId;
	
	public TextView loginTV;
	public TextView phoneNumberTV;

	private TextView tvintegral, surplusMoney;
	private TextView tvWaitPayNum, tvWaitTakeNum, tvWaitEvaluate, tvRefundNum;
	/**
	 * Handler message codes: CHANGE_COUNT redraws the badges from the stored counts, and
	 * CHANGE_COMPLETE toasts the server message carried in msg.obj.
	 */
	private static final int CHANGE_COUNT = 0;
	private static final int CHANGE_COMPLETE = 1;
	private BadgeView badgerView_WaitPay;
	private BadgeView badgerView_WaitTake;
	private BadgeView badgerView_WaitEvaluate;
	private BadgeView badgerView_Refund;
	private TextView tvCupOn;
	private View mineView;

	/**
	 * Raw count strings from the last successful order-count reply; they are written on the worker
	 * thread, read by the handler on the main thread, and stay null until the first success.
	 */
	private String mreadyPayCount;
	private String mreadyPickCount;
	private String mreadyCommentCount;
	private String mreadyDealCount;

	/**
	 * Handler code that may open the new-customer info tip screen.
	 */
	private static final int DISCOUNT_SYMBOL = 2;
	private static final String MODE_PRIVATE = null;
	/**
	 * Handler code for the balance reply, whose msg.obj is the map returned by ShowService.
	 */
	private static int HANDLER_GET_BALANCE = 20;
	private String url_getOrderCountByStatus = Constant.getBaseUrl()+"/api/app/getOrderCountByStatus";
	private Context context;
    
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Kept for the handler's toasts and preference access, which run while the fragment is
		// attached.
		context = activity;
		setOnHeaderScrollChangedListener(new OnHeaderScrollChangedListener());
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		mineView = inflater.inflate(R.layout.minepage, container, false);
		return mineView;
	}

	@Override
	public void init(RefreshScrollView scrollView) {

	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// initMinePage looks up widgets in mineView, which onCreateContentView has already
		// inflated by this point.
		initMinePage();
		TextView clickPhoneTvLbl = (TextView) mineView.findViewById(R.id.clickPhoneTvLbl);
		clickPhoneTvLbl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView serviceTel = (TextView) mineView.findViewById(R.id.phoneSerivce);
				String s = serviceTel.getText().toString().trim();
				// ACTION_CALL places the call directly instead of opening the dialer, and Android
				// requires the CALL_PHONE permission for it.
				Intent myIntentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + s));
				startActivity(myIntentDial);


			}
		});
		
	}

	public void initMinePage() {
		loginTV = (TextView) mineView.findViewById(R.id.login);
		phoneNumberTV = (TextView) mineView.findViewById(R.id.phoneNumber);
		tvintegral = (TextView) mineView.findViewById(R.id.integral);
		surplusMoney = (TextView) mineView.findViewById(R.id.surplusMoney);
		
		tvWaitPayNum = (TextView) mineView.findViewById(R.id.tvWaitPayNum);
		tvWaitTakeNum = (TextView) mineView.findViewById(R.id.tvWaitTakeNum);
		tvWaitEvaluate = (TextView) mineView.findViewById(R.id.tvWaitEvaluateNum);
		tvRefundNum = (TextView) mineView.findViewById(R.id.tvRefundNum);
		tvCupOn = (TextView) mineView.findViewById(R.id.tvfavourablenum);

		// Each badge is anchored at the top right of its count TextView and starts hidden; the
		// handler shows it only for a positive count.
		badgerView_WaitPay = new BadgeView(getActivity(), tvWaitPayNum);
		badgerView_WaitPay.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgerView_WaitPay.hide();

		badgerView_WaitTake = new BadgeView(getActivity(), tvWaitTakeNum);
		badgerView_WaitTake.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgerView_WaitTake.hide();

		badgerView_WaitEvaluate = new BadgeView(getActivity(), tvWaitEvaluate);
		badgerView_WaitEvaluate.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgerView_WaitEvaluate.hide();

		badgerView_Refund = new BadgeView(getActivity(), tvRefundNum);
		badgerView_Refund.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
		badgerView_Refund.hide();

	}

	@Override
	public void onResume() {
		super.onResume();
		// The preferences are reread on every resume, so a login or logout made on another screen
		// shows as soon as this tab comes back.
		preferences = LoginUserUtils.getUserSharedPreferences(getActivity());
		customerId = preferences.getString("customerId", "");//获取登陆用户的id
		String phoneNum = preferences.getString("userPhoneNumber", "defValue");//获取电话号码
		// Masks the middle four digits, so 13812345678 becomes 138****5678; the stored value needs
		// at least seven characters, and the eight-character default "defValue" gives def****e.
		String phoneNumShow = phoneNum.substring(0, 3) + "****"//隐藏电话号码中间的四位号码
				+ phoneNum.substring(7, phoneNum.length());
		String etnickName = preferences.getString("nickName", "");//获取用户昵称
		preferences.getString("integral", "0");
		
		try {
			// Logged in when a non-empty id is stored; the balance and coupon set here are the
			// cached values from the last balance reply, and they are replaced when the thread's
			// result arrives.
			if (customerId.length() != 0) {
				new Thread(runnable_getCustomerBaseInfo).start();//获取用户基本信息的线程
				loginTV.setText(etnickName);
				phoneNumberTV.setText(phoneNumShow);
				tvintegral.setText("0");//暂时整个给0
				
				surplusMoney.setText(preferences.getString("customer_balance", "0.00"));//余额
				tvCupOn.setText(preferences.getString("customer_cupon", "0.00"));//代金券
				new Thread(runnable_getOrderCountByStatus).start();//获取订单个数的接口

				// CHANGE_COUNT makes the badges redraw from the counts held from the last
				// fetch. Before any fetch those are null and all badges stay hidden.
				Message msg = handler.obtainMessage();
				msg.what = CHANGE_COUNT;
				handler.sendMessage(msg);// 发送消息

			} else if (customerId.length() == 0) {
				// Logged out: clears the user text, hides all four badges, and shows the cached
				// balance with a zero coupon count.
				loginTV.setText("登录/注册");
				phoneNumberTV.setText("");
				tvintegral.setText("0"); 
				badgerView_WaitPay.hide();
				badgerView_WaitTake.hide();
				badgerView_WaitEvaluate.hide();
				badgerView_Refund.hide();
				surplusMoney.setText(preferences.getString("customer_balance", "0.00"));
				tvCupOn.setText("0");

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	Runnable runnable_getOrderCountByStatus = new Runnable() {

		@Override
		public void run() {
			// sendCustomerID returns an empty string on a network failure or a non-200 status;
			// parsing that string fails and returns null, so no message is sent and the badges
			// keep their previous state.
			String result = sendCustomerID(url_getOrderCountByStatus);
			List<Map<String, Object>> returnlist = new ArrayList<Map<String, Object>>();
			returnlist = parseJsonData(result);
			if (returnlist != null) {
				Map<String, Object> map = returnlist.get(0);
				String returnCode = (String) map.get("returnCode");
				if (returnCode.equals("1")) {
					// The fields are set before the message is posted, so the handler reads the
					// new counts when it runs.
					mreadyPayCount = (String) map.get("readyPayCount");
					mreadyPickCount = (String) map.get("readyPickCount");
					mreadyCommentCount = (String) map.get("readyCommentCount");
					mreadyDealCount = (String) map.get("readyDealCount");

					Log.d("complete", "returnCode =" + returnCode + ";readyPayCount=" + mreadyPayCount
							+ ";readyPickCount=" + mreadyPickCount + ";readyCommentCount=" + mreadyCommentCount
							+ ";readyDealCount=" + mreadyDealCount);

					// A success map has no returnContent key, so msg.obj is null here; the
					// CHANGE_COUNT branch does not use it.
					String returnContent = (String) map.get("returnContent");//返回信息
					Message msg = new Message();
					msg.what = CHANGE_COUNT;
					msg.obj = returnContent;// 赋值
					handler.sendMessage(msg);// 发送消息
				} else {
					// Any code other than "1" carries the server's message, which the handler
					// shows as a toast.
					String returnContent = (String) map.get("returnContent");//返回信息
					Message msg = new Message();
					msg.what = CHANGE_COMPLETE;
					msg.obj = returnContent;// 赋值
					handler.sendMessage(msg);// 发送消息
				}
			}
		}
	};

	/*
	 * 解析数据 获取订单数量
	 */
	private List<Map<String, Object>> parseJsonData(String jsonStr) {

		// Returns a one-element list. On returnCode "1" the map holds the code and the four counts
		// taken from the returnContent object; otherwise it holds the code and returnContent read
		// as a string. Any JSON error, including empty input, yields null.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			JSONObject myJsonStr = new JSONObject(jsonStr);
			String returnCode = myJsonStr.getString("returnCode");
			Log.e("tag", "returnCode" + returnCode);
			if (returnCode.equals("1")) {
				JSONObject myJsonStrChild = myJsonStr.getJSONObject("returnContent");
				String readyPayCount = myJsonStrChild.getString("readyPayCount");
				String readyPickCount = myJsonStrChild.getString("readyPickCount");
				String readyCommentCount = myJsonStrChild.getString("readyCommentCount");
				String readyDealCount = myJsonStrChild.getString("readyDealCount");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("readyPayCount", readyPayCount);
				map.put("readyPickCount", readyPickCount);
				map.put("readyCommentCount", readyCommentCount);
				map.put("readyDealCount", readyDealCount);
				list.add(map);
			} else {
				String returnContent = myJsonStr.getString("returnContent");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("returnContent", returnContent);
				list.add(map);
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			list = null;
		}

		return list;
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			// Redraws all four badges from the stored count strings.
			if (msg.what == CHANGE_COUNT) {
				int payCount = 0;
				int pickCount = 0;
				int commentCount = 0;
				int dealCount = 0;
				// All four counts are parsed in one try block, so the first value that fails to
				// parse leaves itself and every later count at 0; for example, pay "3" with pick
				// null gives payCount 3 and hides the other three badges.
				try {
					payCount = Integer.parseInt(mreadyPayCount);
					pickCount = Integer.parseInt(mreadyPickCount);
					commentCount = Integer.parseInt(mreadyCommentCount);
					dealCount = Integer.parseInt(mreadyDealCount);

				} catch (Exception e) {

				}

				// The badge shows the raw string rather than the parsed int, and only when the
				// parsed count is above zero.
				if (payCount > 0) {
					badgerView_WaitPay.setText(mreadyPayCount);
					badgerView_WaitPay.show();
				} else {
					badgerView_WaitPay.hide();
				}

				if (pickCount > 0) {
					badgerView_WaitTake.setText(mreadyPickCount);
					badgerView_WaitTake.show();
				} else {
					badgerView_WaitTake.hide();
				}

				if (commentCount > 0) {
					badgerView_WaitEvaluate.setText(mreadyCommentCount);
					badgerView_WaitEvaluate.show();
				} else {
					badgerView_WaitEvaluate.hide();
				}
				if (dealCount > 0) {
					badgerView_Refund.setText(mreadyDealCount);
					badgerView_Refund.show();
				} else {
					badgerView_Refund.hide();
				}
			}

			else if (msg.what == CHANGE_COMPLETE) {
				Toast.makeText(context, (String) msg.obj, Toast.LENGTH_SHORT).show();

			}else if(msg.what == DISCOUNT_SYMBOL){//按需显示新用户信息填写提示页
				// The tip screen opens unless showEditTipForNewCustom in the regist_tip
				// preferences has been set to false; a missing flag counts as true.
				boolean isShow = LoginUserUtils.getAppSharedPreferences(getActivity(), "regist_tip").getBoolean("showEditTipForNewCustom", true);
				if (isShow) {
					Intent intent = new Intent(getActivity(), EditNewCustomInfoTip.class);
					startActivity(intent);
				}
			}
			else if (msg.what == HANDLER_GET_BALANCE) {

				Map<String, Object> result = (Map<String, Object>) msg.obj;
				if (!result.isEmpty()) {
					// On returnCode "1" the balance and coupon are cached in the user preferences,
					// so the next resume can show them before this reply arrives.
					if (result.get("returnCode").equals("1")) {
						String balance = (String) result.get("balance");
						String cupon = (String) result.get("coupon");
		        		SharedPreferences share = LoginUserUtils.getUserSharedPreferences(context);
						SharedPreferences.Editor editor = share.edit();// 创建编辑器对象
						editor.putString("customer_balance", balance);
						editor.putString("customer_cupon", cupon);
						editor.commit();// 提交保存
						// 存入手机
						
						Log.e("tag", "balance----****" + balance);
						surplusMoney.setText(balance);
						tvCupOn.setText(cupon);

					} else {// 未获取到余额信息
		        		// Any other code zeroes both views and shows the returned code in a toast.
		        		surplusMoney.setText("0");
						tvCupOn.setText("0");
		        		Toast.makeText(context, "获取失败，返回码为"+result.get("returnCode"), Toast.LENGTH_LONG).show();
						System.out.println("没有获取到数据");
					}
				} else {
		               // An empty result resets the cached balance to 0.00 and the coupon to 0,
		               // but leaves the text views as they were.
		               SharedPreferences share = LoginUserUtils.getUserSharedPreferences(context);
	                   SharedPreferences.Editor editor = share.edit();// 创建编辑器对象
						editor.putString("customer_balance", "0.00");
						editor.putString("customer_cupon", "0");
						editor.commit();// 提交保存
				}
			}

		};
	};

	Runnable runnable_getCustomerBaseInfo = new Runnable() {
		@Override
		public void run() {
			// Runs on a worker thread; the request data is built twice from the same id, and the
			// first copy only feeds the log line.
			showService = new ShowService();
			customerId = preferences.getString("customerId", "null");
			Log.e("tag", "myBalance" + UploadData.uploadIndentCountData(customerId).toString());
			Map<String, Object> result = showService.showCustomerBaseInfoService(UploadData.uploadIndentCountData(customerId));
			Message msg = Message.obtain();
			msg.what = HANDLER_GET_BALANCE;
			msg.obj = result;
			// The map is handed to the handler so that widgets are only touched on the main
			// thread.
			handler.sendMessage(msg);
		}
	};

	private String sendCustomerID(String url) {
		// Posts a JSON body holding customerId, or {} when no id is stored, through a new
		// DefaultHttpClient on each call; returns the UTF-8 body only for status 200 and an empty
		// string for any other status or I/O error.
		String resultString = "";
		HttpPost httpPost = new HttpPost(url);
		JSONObject postData = new JSONObject();
		try {
			if (preferences.getString("customerId", "").length() != 0) {
				postData.put("customerId", preferences.getString("customerId", ""));
				Log.e("tag", preferences.getString("customerId", "") + "上传customer id成功");
			}

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			// 判断是否请求是否成功
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	@Override
	@SuppressLint("NewApi")
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		// Sets the actionbar_bg drawable as the bar background and hides the back button and
		// bottom line; the fading helper below gets the same drawable.
		mActionBar.getCustomView().setBackground(getResources().getDrawable(R.drawable.actionbar_bg));
		ImageButton imageButton = (ImageButton)mActionBar.getCustomView().findViewById(R.id.actionbar_back);
		imageButton.setVisibility(View.GONE);
		setTitle(R.string.minePage_title);
		//ActionBar底部下分割线隐藏
		mActionBar.getCustomView().findViewById(R.id.base_bar_bottom_line).setVisibility(View.GONE);
		mFadingActionBarHelper = new FadingActionBarHelper(mActionBar, getResources().getDrawable(R.drawable.actionbar_bg));
	}
	
}
