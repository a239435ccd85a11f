/*
 * Shows the purchasable recharge amounts in a grid and turns the chosen amount and payment method
 * into a server order, then starts payment. onCreate starts a background fetch through
 * ShowService, and its result reaches the main-thread handler as HANDLER_SCUESS. The handler then
 * fills the shared data list and preselects the first entry. The preselection and each grid tap
 * write the chosen amount into bundle_position. payClick is throttled by Utils.isFastClick and
 * posts the order through getRechargeOrder. Its callback adds the order number to bundle_position
 * and sends message 17 or 18, and message 17 opens the Alipay or WeChat payment path chosen by
 * payMode.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.pay.AliPay;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.adapter.RechargeDenominationAdapter;
import com.evdeza.entity.RechargeDenominationModel;
import com.evdeza.layout.GrapeGridview;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
import com.zalreza.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 充值
 */
public class RechargeMoneyActivity extends BaseActivity {
	
	/** 为了接收服务器数据，重写 handler，handler 的核心也就是发送消息和相应处理 */
	private static final int HANDLER_SCUESS = 1;

	/**
	 * Grid of denominations, backed by the adapter from getListAdapter and filled later by the
	 * handler.
	 */
	private GrapeGridview gridView;
	
	/**
	 * Passed to UploadData.uploadSearchData for the denomination request; this class never assigns
	 * it, so it stays null.
	 */
	private String searchData = null;

	private TextView indentAmount_tv;

	/**
	 * Wraps the same list object as data, so items appended to data appear once setData or
	 * notifyDataSetChanged runs.
	 */
	private RechargeDenominationAdapter adapter;

	private List<RechargeDenominationModel> data;

	private RadioButton wxPay_rb;

	private RadioButton aliPay_rb;

	private Button accountpay_btn;

	private ShowService showService;

	private LinearLayout recharge_progressbar;
	
	private LinearLayout gridViewLinearLayout;
	
	private LinearLayout noNetworkLinearLayout;

	//自定义变量
	private Bundle bundle_position = new Bundle();
	
	/**
	 * true maps to payMode "2" and false to "1" in payClick; the radio listener keeps it in step
	 * with the checked button.
	 */
	private boolean payByWeChat = true;

	private RadioGroup radGroupChoice;
	
	/**
	 * Set from the order response in getRechargeOrder; of these, only orderNum and realMoney are
	 * copied into bundle_position.
	 */
	private String payPwdCheck;
	
	private String orderNum;
	
	private String realMoney;
	
	private String activityId;
	
	private String activityMoney;
	
	private RelativeLayout rl_zfb;
	private RelativeLayout rl_weixin;
	
	/**
	 * POST target for a new recharge order, built on the shared base URL from Constant.
	 */
	private String url_commitRechargeOrder=Constant.getBaseUrl()+"/api/app/commitRechargeOrder";
	
    /**
     * User preferences from LoginUserUtils; they supply customerId for the order body and are only
     * read once the user pays.
     */
    private SharedPreferences preferences;
	Intent intent;
	/**
	 * Static, so it is shared by every instance and by the nested Utils class; it holds the time
	 * of the last accepted pay click.
	 */
	private static long lastClickTime;
	/**
	 * "1" sends message 17 down the Alipay branch and any other value down the PayActivity branch;
	 * payClick sets it before each order request.
	 */
	private String payMode="0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.recharge_activity);
		
		gridView = (GrapeGridview) findViewById(R.id.gridView1);
		
		recharge_progressbar = (LinearLayout) findViewById(R.id.recharge_progressbar);

		gridViewLinearLayout = (LinearLayout) findViewById(R.id.gridViewLinearLayout);
		
		noNetworkLinearLayout = (LinearLayout) findViewById(R.id.noNetworkLinearLayout);

		// The adapter and its list must exist before the fetch thread starts, because the handler
		// appends to data when the reply arrives.
		gridView.setAdapter(getListAdapter());
		// Runs the network fetch off the main thread; the result comes back to handler as a
		// HANDLER_SCUESS message.
		new Thread(runnable_getRechargeActivity).start();
		
		gridView.setOnItemClickListener(itemClickListener);
		
        preferences = LoginUserUtils.getUserSharedPreferences(this);
		
		radGroupChoice = (RadioGroup) findViewById(R.id.radGroupChoice);
		//默认选择微信支付
		radGroupChoice.check(R.id.wxPay_rb);
		// The default is checked before the listener is attached, so it fires no callback;
		// payByWeChat starts as true to match the WeChat default.
		radGroupChoice.setOnCheckedChangeListener(onCheckedChangeListener);

		accountpay_btn = (Button) findViewById(R.id.accountpay_btn);

		indentAmount_tv = (TextView) findViewById(R.id.indentAmount_tv);

		TextView recharge_tv1 = (TextView) findViewById(R.id.recharge_tv1);
		TextView recharge_tv2 = (TextView) findViewById(R.id.recharge_tv2);
		TextView oweMoney_tv = (TextView) findViewById(R.id.oweMoney_tv);
		// Adjusts the shared layout for recharging: sets the header text and hides two views not
		// used here.
		recharge_tv1.setText("选择支付方式");
		recharge_tv2.setVisibility(View.GONE);
		oweMoney_tv.setVisibility(View.GONE);

		wxPay_rb = (RadioButton) findViewById(R.id.wxPay_rb);
		aliPay_rb = (RadioButton) findViewById(R.id.aliPay_rb);
		rl_zfb = (RelativeLayout) findViewById(R.id.rl_zfb);
		rl_weixin = (RelativeLayout) findViewById(R.id.rl_weixin);
		
		// Tapping a row checks its radio button through the group, so the change listener keeps
		// payByWeChat and the button state in step.
		rl_zfb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radGroupChoice.check(R.id.aliPay_rb);
			}
		});
		
		rl_weixin.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				radGroupChoice.check(R.id.wxPay_rb);
			}
		});
		
	}


	/** 设置 bundle 变量 */
	private void setBundle() {
		// clickTemp is static adapter state marking the highlighted cell, so 0 highlights the
		// first denomination. The get(0) call needs a non-empty list, which the handler ensures by
		// calling this only after appending a non-empty list.
		RechargeDenominationAdapter.clickTemp = 0;
		RechargeDenominationModel rechargeDenominationModel = adapter.getData().get(0);
		String realMoney = rechargeDenominationModel.getRealMoney();
		String activityMoney = rechargeDenominationModel.getActivityMoney();
		String activityId = rechargeDenominationModel.getActivityId();
		String totalMoney = rechargeDenominationModel.getTotalMoney();
		// payAmount starts as the denomination's realMoney; getRechargeOrder later overwrites it
		// with the server's money value.
		bundle_position.putString("payAmount", realMoney);
		bundle_position.putString("realMoney", realMoney);
		bundle_position.putString("activityMoney", activityMoney);
		bundle_position.putString("totalMoney", totalMoney);
		bundle_position.putString("activityId", activityId);
		Log.e("tag","rechargeMontyActivity----positon 1"+"activityMoney"+activityMoney+"realMoney"+realMoney+"totalMoney"+totalMoney+"activityId"+activityId);
	}

	ListBaseAdapter<RechargeDenominationModel> getListAdapter(){
		// Each call replaces data with a new empty list and builds a fresh adapter over it.
		data = new ArrayList<RechargeDenominationModel>();
		adapter = new RechargeDenominationAdapter(getApplicationContext(), data);
		return adapter;
	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackgroundColor(
				getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		setTitle("充值");
	}

	/**
	 * Applies the same bundle writes as setBundle for the tapped position. notifyDataSetChanged
	 * redraws the grid so the highlight follows the new clickTemp.
	 */
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			TextView textView2 = (TextView) view.findViewById(R.id.textView2);
			RechargeDenominationAdapter.clickTemp = position;
			RechargeDenominationModel rechargeDenominationModel = adapter
					.getData().get(position);
			String realMoney = rechargeDenominationModel.getRealMoney();
			String activityMoney = rechargeDenominationModel
					.getActivityMoney();
			String activityId = rechargeDenominationModel.getActivityId();
			String totalMoney = rechargeDenominationModel.getTotalMoney();
			bundle_position.putString("payAmount", realMoney);
			bundle_position.putString("realMoney", realMoney);
			bundle_position.putString("activityMoney", activityMoney);
			bundle_position.putString("totalMoney", totalMoney);
			bundle_position.putString("activityId", activityId);
			adapter.notifyDataSetChanged();
			Log.e("tag","activityMoney"+activityMoney+"realMoney"+realMoney+"totalMoney"+totalMoney+"activityId"+activityId);
		}
	};
	/**
	 * 无网络状态后重新请求数据
	 * @param v
	 */
	public void reRunThread(View v){
		// Starts the same fetch again and swaps the no-network view for the progress bar; the
		// handler decides which view shows once the reply arrives.
		new Thread(runnable_getRechargeActivity).start();
		recharge_progressbar.setVisibility(View.VISIBLE);
		noNetworkLinearLayout.setVisibility(View.GONE);
	}

	/**
	 * 支付方式选择
	 */
	private RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Either known id enables the pay button; other ids leave payByWeChat and the button
			// unchanged.
			switch (checkedId) {
			case R.id.wxPay_rb:
				payByWeChat = true;
				accountpay_btn.setEnabled(true);
				break;
			case R.id.aliPay_rb:
				payByWeChat = false;
				accountpay_btn.setEnabled(true);
				break;
			}
		}
	};

	/**
	 * 支付按钮点击
	 * 
	 * @param v
	 */
	public void payClick(View v) {
		switch (v.getId()) {
		case R.id.accountpay_btn:
			//防止多次点击下单
			if(!Utils.isFastClick()){
				SharedPreferences preferences = LoginUserUtils.getAppSharedPreferences(this, "pay_source_tip");
				SharedPreferences.Editor editor = preferences.edit();
				editor.putInt("payOrRechange", 1);
				// commit writes synchronously, so the payOrRechange value is stored before the
				// order request starts.
				editor.commit();
				if (!payByWeChat) {
					payMode="1";
					getRechargeOrder(payMode);
				} else {
					payMode="2";
					getRechargeOrder(payMode);
				}
			}
			break;
		}
	}

	public static class Utils {
		/** 防止按钮被快速点击 */
		public synchronized static boolean isFastClick() {
			// Example: with lastClickTime 10000, a click at 10500 gives 500 < 1000, so it returns
			// true and keeps 10000. A click at 11200 returns false and stores 11200. The first
			// click compares against 0, so it always passes.
			long time = System.currentTimeMillis();
			boolean flag = true;
			if (time - lastClickTime < 1000) {
				flag = true;
			} else {
				lastClickTime = time;
				flag = false;
			}
			return flag;
		}
	}
	


	Runnable runnable_getRechargeActivity = new Runnable() {

		@Override
		public void run() {
			try {
				// The 600 ms delay runs on the worker thread; if the thread is interrupted, the
				// trace is printed and the fetch still runs.
				Thread.sleep(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			showService = new ShowService();
			// Blocking request on this worker thread; an empty map is treated by the handler as a
			// network failure.
			Map<String, Object> result = showService
					.showRechargeDenomination(UploadData.uploadSearchData(searchData));
			Message msg = Message.obtain();
			msg.what = HANDLER_SCUESS;
			msg.obj = result;

			// handler was created during activity construction on the main thread, so
			// handleMessage runs there and may touch views.
			handler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case HANDLER_SCUESS:
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				if (!result.isEmpty()) {
					// Code "1" means the server answered. Any other code, or an empty map, shows
					// the no-network view with its retry path.
					if (result.get("returnCode").equals("1")) {
						List<RechargeDenominationModel> showlist = (List<RechargeDenominationModel>) result.get("rechargeDenominationList");
						// The progress bar is shown first and then replaced by either the grid or
						// the no-network view, depending on whether the list has items.
						recharge_progressbar.setVisibility(View.VISIBLE);
						gridViewLinearLayout.setVisibility(View.GONE);
						noNetworkLinearLayout.setVisibility(View.GONE);
						if (!showlist.isEmpty()) {
							for (int i = 0; i < showlist.size(); i++) {
								data.add(showlist.get(i));
							}
							recharge_progressbar.setVisibility(View.GONE);
							gridViewLinearLayout.setVisibility(View.VISIBLE);
							// Called only after appending, so get(0) in setBundle finds an entry.
							setBundle();
							noNetworkLinearLayout.setVisibility(View.GONE);
						} else {
							Toast.makeText(getApplicationContext(),"list为空，返回码是1",
									Toast.LENGTH_LONG).show();
							System.out.println("没有获取到数据");
							recharge_progressbar.setVisibility(View.GONE);
							gridViewLinearLayout.setVisibility(View.GONE);
							noNetworkLinearLayout.setVisibility(View.VISIBLE);
						}

						// Hands the adapter the same list it already wraps so the grid redraws
						// with the new items.
						adapter.setData(data);
					}else{
						Toast.makeText(getApplicationContext(),"没有取到数据，返回码是1",
								Toast.LENGTH_LONG).show();
						recharge_progressbar.setVisibility(View.GONE);
						gridViewLinearLayout.setVisibility(View.GONE);
						noNetworkLinearLayout.setVisibility(View.VISIBLE);
					}
				} else {
					Utility.toastShow(getApplicationContext(), R.string.network_exception);
					recharge_progressbar.setVisibility(View.GONE);
					noNetworkLinearLayout.setVisibility(View.VISIBLE);
					gridViewLinearLayout.setVisibility(View.GONE);
				}
				break;
			// Sent by the order callback after bundle_position holds orderNum and the server
			// amount.
			case 17://支付跳转
				if("1".equals(payMode)){
					//支付宝
					intent = new Intent();
					intent.putExtras(bundle_position);
					// AliPay receives an intent with no target that only carries the bundle
					// extras.
					AliPay pay =new AliPay(RechargeMoneyActivity.this);
					pay.pay(intent);
				}else{
					//微信
					intent = new Intent(getApplicationContext(), PayActivity.class);
					intent.putExtras(bundle_position);
					// Opens PayActivity for a result with request code 0.
					startActivityForResult(intent,0);
				}
				break;
			// Sent for every order failure: a transport error, a returnCode other than "1", or an
			// unparsable response.
			case 18:
				Toast.makeText(RechargeMoneyActivity.this, "支付失败！", Toast.LENGTH_SHORT).show();
				break;
			// Any other message code shows the no-network view.
			default:
				recharge_progressbar.setVisibility(View.VISIBLE);
				gridViewLinearLayout.setVisibility(View.GONE);
				recharge_progressbar.setVisibility(View.GONE);
				noNetworkLinearLayout.setVisibility(View.VISIBLE);
				break;
			}
		}
	};
	/**
	 * Body fields: customerId from preferences (default ""), activityId from the current
	 * selection, and payMode. If building the body throws, the exception is only printed and the
	 * request is still sent.
	 */
	private void getRechargeOrder(String payMode){
		RequestParams params =new RequestParams();
		JSONObject json =new JSONObject();
		try {
			json.put("customerId", preferences.getString("customerId", ""));
			json.put("activityId", bundle_position.getString("activityId"));
			json.put("payMode", payMode);
			params.setBodyEntity(new StringEntity(json.toString()));
			Log.e("debug", json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		// HttpUtils with a 5000 ms timeout.
		HttpUtils http = new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.POST, url_commitRechargeOrder, params, new RequestCallBack<String>() {

			@Override
			public void onFailure(HttpException exception, String responseString) {
				handler.sendEmptyMessage(18);
			}

			@Override
			public void onSuccess(ResponseInfo<String> responseInfo) {
				String resultjson =responseInfo.result;
				Log.e("commitRechargeOrder", resultjson);
				JSONObject myJsonStr;
				try {
					myJsonStr = new JSONObject(resultjson);
					if (myJsonStr.getString("returnCode").equals("1")) {
						JSONObject myJsonStrChild =myJsonStr.getJSONObject("returnContent");
						orderNum =myJsonStrChild.getString("orderNum");
						realMoney =myJsonStrChild.getString("money");
						payPwdCheck =myJsonStrChild.getString("payPwdCheck");
						// payAmount is replaced by the server's money, so payment uses the order
						// amount rather than the grid value.
						bundle_position.putString("payAmount", realMoney);
						bundle_position.putString("orderNum", orderNum);
						bundle_position.putString("recharge", "recharge");
						handler.sendEmptyMessage(17);
					} else {
						Log.e("失败信息", resultjson);
						handler.sendEmptyMessage(18);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					handler.sendEmptyMessage(18);
				}
			}
		});

	}
}
