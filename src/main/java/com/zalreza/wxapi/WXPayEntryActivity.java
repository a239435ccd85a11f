/*
 * Receives the WeChat payment result and decides where the user goes next. The activity passes its
 * launching intent, and any later one from onNewIntent, to the WeChat API, which calls back
 * onResp. onResp reads the payment context stored in the "pay_source_tip" preferences and either
 * opens the order result screen, opens the balance screen after a recharge, or shows a failure tip
 * and closes. A worker runnable can also fetch order detail for orderNum and post it to the
 * main-thread handler, which copies the order fields into the shared bundle.
 */
package com.zalreza.wxapi;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdeza.HomeActivity;
import com.evdeza.MyBalance;
import com.evdeza.MyOrderPage;
import com.evdeza.PayResultActivity;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Utility;
import com.zalreza.R;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Map;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	
	private ShowService showService;
	
	private Bag goodsList = new HashBag(); // 购买和订购的商品列表
	
	SharedPreferences preferences;

	SharedPreferences.Editor editor;
	/**
	 * Shared by onResp and the handler; both put orderNum, totalNum and totalFee into it, and
	 * onResp sends it to PayResultActivity.
	 */
	private Bundle bundle = new Bundle();
	private TextView indentNum,  phoneNum,  indentSumNum,valueGrowth_tv, orderNum_result;
	private String totalnum, totalfee, customerId, orderNum;
		
	private IWXAPI api;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	// The API object must exist before handleIntent, because onNewIntent reuses the same
    	// instance for later results.
    	api = WXAPIFactory.createWXAPI(this, "WECHAT_APP_ID_PLACEHOLDER");
        api.handleIntent(getIntent(), this);        
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent keeps getIntent in step with the result now being handled.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.d(TAG, "onPayFinish, errCode = " + resp.errCode);    	
    	preferences = LoginUserUtils.getAppSharedPreferences(this, "pay_source_tip");
		  editor = preferences.edit();
		// 0 selects the order-payment path and 1 the balance-recharge path; a missing key falls
		// back to 0, so the order path is taken.
		final int PayOrRechange = preferences.getInt("payOrRechange", 0);
		// Each value falls back to the literal "null_" when absent and is forwarded as is.
		orderNum = preferences.getString("orderNum", "null_");
		totalnum = preferences.getString("totalNum", "null_");
		totalfee = preferences.getString("totalFee", "null_");
		Log.e(TAG,"orderNum1="+orderNum);
			
    	// The SDK reports success as errCode 0; cancel or any other nonzero code goes to the
    	// failure tip.
    	if (resp.errCode ==0) {    		
    		if (PayOrRechange == 0) {
    			bundle.putString("orderNum", orderNum);
    			bundle.putString("totalNum", totalnum);
    			bundle.putString("totalFee", totalfee);
    			final Intent intent = new Intent(this, PayResultActivity.class);				
				intent.putExtras(bundle);
				finish();
				startActivity(intent);
    		} else if(PayOrRechange == 1){
    			Utility.toastImageTipShow(getApplication(), R.drawable.zfsuccess);
    			final SharedPreferences share = LoginUserUtils.getUserSharedPreferences(this);
    			SharedPreferences.Editor editor = share.edit();
    			// Sets the mybalance_rechage flag in the user preferences before MyBalance opens.
    			editor.putBoolean("mybalance_rechage", true);
    			editor.commit();
    			final Intent intent = new Intent(this, MyBalance.class);
    			finish();
				startActivity(intent);
    		}
    		
    	} else{
    		Utility.toastImageTipShow(getApplication(), R.drawable.zffails);
    		finish();
    	}
	}
	
	@SuppressLint("NewApi")
	private void setCustomActionBar() {
		final ActionBar mActionBar = getActionBar();
		mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		mActionBar.setCustomView(R.layout.actionbar_base);
		final ViewGroup mActionBarView = (ViewGroup) findViewById(R.id.actionbar_base);
		final ImageButton mBackButton = (ImageButton) mActionBarView.findViewById(R.id.actionbar_back);
		final TextView textView = (TextView)mActionBarView.findViewById(R.id.actionbar_title);
		textView.setText(R.string.payResult_title);
		mBackButton.setImageResource(R.drawable.backarrow);
		mBackButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View arg0) {
				WXPayEntryActivity.this.onBackPressed();
			}
		});
		mActionBarView.setBackground(getResources().getDrawable(R.drawable.actionbar_bg));
	}
	
	private void setUpViewComponent() {	
		
		// Points the preferences field at the user preferences before the worker starts.
		preferences = LoginUserUtils.getUserSharedPreferences(this);
		// The detail request is network work, so it runs off the main thread and reports back
		// through the handler.
		new Thread(runnable).start();
		
	}
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// what 0 is the code the runnable sets on its message.
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				final Map<String, Object> result = (Map<String, Object>) msg.obj;
				// An empty result map is treated as a network failure and shown as a toast.
				if (!result.isEmpty()) {
					// Only returnCode "1" copies the order fields into the bundle; any other code
					// just prints a message.
					if (result.get("returnCode").equals("1")) {
						final String indentBox_num = indentNum.getText().toString();
						final String indent_num = indentSumNum.getText().toString();
						bundle.putString("orderNum", (String) result.get("orderNum"));
						bundle.putString("totalNum", (String) result.get("totalNum"));
						bundle.putString("totalFee", (String) result.get("totalFee"));
					}else{
						System.out.println("没有获取到数据");
					}
					
				}else{
					Utility.toastShow(WXPayEntryActivity.this, R.string.network_exception);
				}
				
			}
		};
	};

	Runnable runnable = new Runnable() {
		public void run() {
			showService = new ShowService();
			// The request payload is built from orderNum, which onResp sets from preferences, so
			// the runnable depends on onResp having run first.
			Log.e(TAG,UploadData.uploadIndentDetailData(orderNum).toString());
			final Map<String, Object> result = showService.showIndentDetailService(UploadData
					.uploadIndentDetailData(orderNum));
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			// The handler was created on the main thread with the activity, so handleMessage runs
			// there and can touch views.
			handler.sendMessage(msg);
			return;
		}
	};
		
	public void onClick(View view) {
		switch(view.getId()){
		// Each of the four home controls opens HomeActivity and closes this screen.
		case R.id.returnTOmainPageImg:
		case R.id.returnHomePage_tv:
		case R.id.returnHomePage_rl:
		case R.id.returnHomePage_ib:
			final Intent intent = new Intent(this, HomeActivity.class);
			startActivity(intent);
			finish();
			break;
		// This button opens the order list instead and also closes this screen.
		case R.id.retutnIndent_btn:
			final Intent indentIntent = new Intent(this, MyOrderPage.class);
			startActivity(indentIntent);
			finish();
		}
		
	}
	
	private static final String TAG = "MicroMsg.SDKSample.WXPayEntryActivity";
}
