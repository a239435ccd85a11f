/*
 * Reads an order number from the "orderNum" extra and sends it to WeChat as the prepay id of a pay
 * request. It then sets result 100 and finishes at once, without waiting for WeChat.
 */
package com.evdeza;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付：把订单交给微信，支付结果由微信送到 com.zalreza.wxapi.WXPayEntryActivity
 */
public class PayActivity extends Activity {

	public static final String APP_ID = "WECHAT_APP_ID_PLACEHOLDER";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
		api.registerApp(APP_ID);
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.prepayId = getIntent().getStringExtra("orderNum");
		api.sendReq(req);
		// Result 100 only means the request was handed over; it does not tell whether the payment
		// succeeded.
		setResult(100);
		finish();
	}
}
