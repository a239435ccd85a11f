/*
 * Shows the result of a finished payment and may follow it with a lucky-money popup. onCreate
 * takes the order extras and a bag of purchased goods from the launching intent, then asks the
 * server whether this customer may receive lucky money. A positive answer goes through the
 * handler, which opens RedPacketPopActivity. setUpViewComponent binds the result views and fills
 * them from the extras and the user's stored phone number. onClick either returns home or opens
 * the order detail, and finishes this screen in both cases.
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
import android.widget.TextView;

import com.evdeza.entity.GoodsModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.Constant;
import com.zalreza.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.Iterator;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 显示支付结果页
 */
public class PayResultActivity extends BaseActivity {

	private final String TAG = getClass().getName();
	/** 订单号 */
	private TextView orderNum;
	/** 预留手机号 */
	private TextView phoneNum;
	/** 取餐订单号 */
	private TextView indentNum;
	/** 订单总金额 */
	private TextView indentSumNum;
	private TextView valueGrowth_tv;

	private SharedPreferences preferences;
	/**
	 * Endpoint that answers whether the current customer has valid lucky money to claim.
	 */
	private String url_getRedPocket = Constant.getBaseUrl()
			+ "/api/app/getLuckyMoneyFrame";
	/**
	 * Multiset of purchased goods, in which each GoodsModel is counted once per unit bought;
	 * onCreate replaces it with the intent's "goodsBag" extra.
	 */
	private Bag goodsList = new HashBag();
	private Bundle bundle = new Bundle();

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			popRedPocketWindow();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		goodsList = (Bag) bundle.getSerializable("goodsBag");
		setContentView(R.layout.pay_indent_result);
		// cangetRedPacket reads the customer id from preferences, so preferences must already be
		// assigned by setUpViewComponent when this runs.
		cangetRedPacket();
	}

	@SuppressLint("NewApi")
	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		this.setTitle(R.string.payResult_title);
		mBackButton.setImageResource(R.drawable.backarrow);
		mActionBarView.setBackground(getResources().getDrawable(
				R.drawable.actionbar_bg));
	}

	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		preferences = LoginUserUtils.getUserSharedPreferences(PayResultActivity.this);
		valueGrowth_tv = (TextView) findViewById(R.id.valueGrowth_tv);
		orderNum = (TextView) findViewById(R.id.orderNum);
		phoneNum = (TextView) findViewById(R.id.phoneNum);
		indentNum = (TextView) findViewById(R.id.takeIndentNum);
		indentSumNum = (TextView) findViewById(R.id.indentSumNum);

		// 初始化
		initDataForView();

	}

	/**
	 * 初始化支付结果页面信息
	 */
	private void initDataForView() {
		// 设置支付结果页订单号
		orderNum.setText(bundle.getString("orderNum"));

		// With no stored number the view shows the literal text "null".
		phoneNum.setText(preferences.getString("userPhoneNumber", "null"));

		// 设置取餐订单号
		String indentStr = indentNum.getText().toString();
		// Keeps only the last character of the layout's existing text and puts the total count
		// before it, so the text "ab" with totalNum "3" becomes "3b".
		indentNum.setText(bundle.getString("totalNum")
				+ indentStr.substring(indentStr.length() - 1));

		indentSumNum.getText().toString();
		String totalFee = bundle.getString("totalFee", "0");
		indentSumNum.setText(totalFee);
	}

	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		// 返回首页
		case R.id.returnHomePage_rl:
		case R.id.returnHomePage_tv:
		case R.id.returnTOmainPageImg:
		// Four home-link views share one action: open HomeActivity and finish, so this result page
		// is not left on the back stack.
		case R.id.returnHomePage_ib:
			intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;

		// 查看订单详情
		case R.id.retutnIndent_btn:
			intent = new Intent(this, IndentDetailActivity.class);
			String orderNumber = bundle.getString("orderNum");
			intent.putExtra("orderNum", orderNumber);
			// Marks the detail screen as opened from a payment result.
			intent.putExtra("payDetail", "1");
			startActivity(intent);
			finish();
			break;

		default:
			break;
		}
	}

	public int getTotalNumber() {
		int totalNumber = 0;

		// Adds up the occurrence count of every distinct GoodsModel, so a bag holding A, A and B
		// gives 2 + 1 = 3; an empty bag returns 0.
		if (goodsList.size() != 0) {
			int count;

			for (Iterator iterator = goodsList.uniqueSet().iterator(); iterator
					.hasNext(); totalNumber += count) {
				GoodsModel goodsModel = (GoodsModel) iterator.next();
				count = goodsList.getCount(goodsModel);
			}

		}

		return totalNumber;
	}

	/**
	 * 当支付完成后判断此次交易是否可以获得红包,可以获得则弹出红包窗口
	 */
	public void cangetRedPacket() {
		RequestParams params = new RequestParams();
		JSONObject json = new JSONObject();
		try {
			// Sends the customer id as the JSON body {"customerId": ...}, with an empty string
			// when none is stored.
			json.put("customerId", preferences.getString("customerId", ""));
			Log.e("customerId", preferences.getString("customerId", ""));
			params.setBodyEntity(new StringEntity(json.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The constructor argument sets a 5000 ms connection timeout.
		HttpUtils http = new HttpUtils(5000);
		http.send(HttpRequest.HttpMethod.POST, url_getRedPocket, params,
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {

						String resultjson = responseInfo.result;
						Log.e("redpocket", resultjson);
						JSONObject myJsonStr;

						try {
							myJsonStr = new JSONObject(resultjson);
							// The popup is shown only when both returnCode and
							// returnContent.validLuckyMoney equal "1"; any other value, or a
							// missing key that raises JSONException, leaves the page as it is.
							if (myJsonStr.getString("returnCode")
									.equals("1")) {

								String validLuckyMoney = myJsonStr
										.getJSONObject("returnContent")
										.getString("validLuckyMoney");
								if ("1".equals(validLuckyMoney)) {
									handler.sendEmptyMessage(0);

								}
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					}

					@Override
					public void onFailure(HttpException error, String msg) {

					}
				});

	}

	/**
	 * 弹出红包界面。
	 */
	protected void popRedPocketWindow() {
		Intent intent = new Intent();
		intent.setClass(PayResultActivity.this, RedPacketPopActivity.class);
		startActivity(intent);
	}
}
