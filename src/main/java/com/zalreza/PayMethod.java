/*
 * Shows the amount owed for an order and a two-row list of payment methods, then passes the order
 * details to the chosen payment path. The order number, order time, total and device id arrive as
 * intent extras, are kept in fields, and are copied unchanged into the outgoing request. Tapping a
 * row records its position in index and enables the confirm button. Confirming reads index to
 * either start PayActivity for a result or hand the order to AliPay, and this screen closes once
 * PayActivity returns.
 */
package com.zalreza;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.pay.AliPay;
import com.evdeza.PayActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayMethod extends Activity {
	private String url_pay = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project/app/order/confirmPay";
	private String orderNum;
	private String placeOrderTime;
	private String orderTotalPrice;
	private String deviceId;
	/**
	 * Position of the last tapped payment row; it is 0 until a row is tapped, and the confirm
	 * button reads it to choose the payment path.
	 */
	private int index;
	
	private TextView oweTv;
	private TextView oweValueTv;
	private ListView payMethodLv;
	private PayMethodAdapter payMethodAdapter;
	private Button confirmPayBtn;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//自定义ActionBar
		ActionBar acBar = getActionBar();
		acBar.setCustomView(R.layout.actionbar_paymethod);
		acBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		acBar.setDisplayShowCustomEnabled(true);
		
		//返回按钮
		View goBackOpnBtn = findViewById(R.id.imgbtn_payMethod);
		goBackOpnBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		setContentView(R.layout.paymethod);
		
		setUpViewComponent();
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
			case android.R.id.home://点击的应用程式的图标
				// After finishing, control still falls through to super, so the return value comes
				// from the default handling.
				finish();
				break;
			default:
				break;
		}
		return super.onOptionsItemSelected(item);
	}
	
	private void setUpViewComponent(){
		//上一个界面传来的intent
		Intent intent = getIntent();
		
		//订单号Order Number
		orderNum = intent.getStringExtra("orderNum");
		
		//下单时间
		placeOrderTime = intent.getStringExtra("placeOrderTime");

		//订单总额
		orderTotalPrice = intent.getStringExtra("totalPrice");

		//设备号
		deviceId = intent.getStringExtra("deviceId");
				
		oweTv = (TextView)findViewById(R.id.oweTv);
		oweValueTv = (TextView)findViewById(R.id.oweValueTv);
		oweValueTv.setText("￥"+orderTotalPrice); 
		
		payMethodLv = (ListView)findViewById(R.id.payMethodLv);
		payMethodAdapter = new PayMethodAdapter(PayMethod.this, getData());
		payMethodLv.setAdapter(payMethodAdapter);
		// Marks row 1 (Alipay) as checked in the list, but index stays 0 and the confirm button
		// stays disabled, so nothing is paid until a row is actually tapped.
		payMethodLv.setItemChecked(1, true);  //默认支付宝选中
		
		confirmPayBtn = (Button)findViewById(R.id.confirmPayBtn);
		// Only the row click handler enables this, which ensures index was set by a tap before any
		// confirm.
		confirmPayBtn.setEnabled(false);
		
		//支付模式被点击事件
		payMethodLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long l) {
				
				index = position;
				
				// Re-binds the tapped row through the adapter, reusing its existing view, only to
				// reach its selection icon and show it as chosen; the icon state lives in the row
				// views, not in the data.
				ImageView imgSee = (ImageView)parent.getAdapter().getView(position, v, parent).findViewById(R.id.pmSelectIv);
				imgSee.setImageResource(R.drawable.xuandin_2x);
				
				// With exactly two rows, each case clears the other row's icon; e.g. tapping
				// position 0 fetches child 1 and shows it as unselected. Any other position leaves
				// the button state unchanged.
				switch(position){
					case 0:
						View viewChildP1 = parent.getChildAt(1);
						ImageView imgChildP1Sel = (ImageView) parent.getAdapter().getView(1, viewChildP1, parent).findViewById(R.id.pmSelectIv);
				        imgChildP1Sel.setImageResource(R.drawable.weixuan_2x);
				        confirmPayBtn.setEnabled(true);
						break;
					case 1:
						View viewChildP0 = parent.getChildAt(0);
						ImageView imgChildP0Sel = (ImageView) parent.getAdapter().getView(0, viewChildP0, parent).findViewById(R.id.pmSelectIv);
						imgChildP0Sel.setImageResource(R.drawable.weixuan_2x);
						confirmPayBtn.setEnabled(true);
						break;
					default:
						break;
				}
			
			}
		});
		
		//确认支付
		confirmPayBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Built up front but used only in the WeChat case; the Alipay case builds its own
				// intent with the same four extras and passes it to AliPay instead of starting an
				// activity.
				Intent intent = new Intent(getApplicationContext(), PayActivity.class);
				switch(index){
					case 0: //微信支付
						intent.putExtra("orderNum", orderNum);
						intent.putExtra("placeOrderTime",  placeOrderTime);
						intent.putExtra("totalPrice",  orderTotalPrice);
						intent.putExtra("deviceId",  deviceId);
						// Request code 1 routes the outcome back to onActivityResult below.
						startActivityForResult(intent, 1); 
						break;
					case 1: //支付宝
						Intent intent1 = new Intent();
						intent1.putExtra("orderNum", orderNum);
						intent1.putExtra("placeOrderTime",  placeOrderTime);
						intent1.putExtra("totalPrice",  orderTotalPrice);
						intent1.putExtra("deviceId",  deviceId);
						AliPay pay = new AliPay(PayMethod.this);
						pay.pay(intent1);
						break;
					default:
						break;
				}
				
			}
		});
		
	}
	
	/**
	 * Row order defines the positions that the click and confirm handlers switch on: position 0 is
	 * WeChat and position 1 is Alipay, so any reordering here must be matched there.
	 */
	private List<Map<String, Object>> getData(){
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("img_pay", R.drawable.weixing_2x);
		map.put("notice1", "微信");
		map.put("notice2", "支持储蓄卡信用卡，无需开通网银");
		list.add(map);
		Map<String, Object> map1 = new HashMap<String, Object>();
		map1.put("img_pay", R.drawable.zhifubao_2x);
		map1.put("notice1", "支付宝");
		map1.put("notice2", "支持储蓄卡信用卡，无需开通网银");
		list.add(map1);
		return list;
	}
	
	
	/**
	 * 支付模式适配器
	 */
	private class PayMethodAdapter extends BaseAdapter{
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;
		/**
		 * One holder is shared across calls and reassigned on each getView, so it only ever refers
		 * to the most recently bound row.
		 */
		private PayMethodViewHolder holder;
		private String[] keyString;
		
		public PayMethodAdapter(Context context,
				List<Map<String, Object>> list) {
			this.list = list;
			inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates and tags a new row only when no recycled view is given; otherwise it reuses
			// the holder stored in the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.paymethoditem, null);
				//获取控件对象
				holder = new PayMethodViewHolder();
				holder.pmIv = (ImageView)convertView.findViewById(R.id.pmIv);
				holder.notice1Tv = (TextView)convertView.findViewById(R.id.notice1Tv);
				holder.notice2Tv = (TextView)convertView.findViewById(R.id.notice2Tv);
				holder.pmSelectIv = (ImageView)convertView.findViewById(R.id.pmSelectIv);
				// 设置ViewHolder对象
				convertView.setTag(holder);
			} else {
				// 获得ViewHolder对象
				holder = (PayMethodViewHolder) convertView.getTag();
			}
			
			//设置控件的显示内容
			holder.pmIv.setImageResource((Integer)list.get(position).get("img_pay"));
			// Like the icon cast above, these casts rely on getData storing Strings under notice1
			// and notice2; pmSelectIv is not touched here, so a row's selection icon is kept
			// across rebinding.
			holder.notice1Tv.setText((String)list.get(position).get("notice1"));
			holder.notice2Tv.setText((String)list.get(position).get("notice2"));
			
			return convertView;
		}
		
	}
	
	private class PayMethodViewHolder{
		public ImageView pmIv;
		public TextView notice1Tv;
		public TextView notice2Tv;
		public ImageView pmSelectIv;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes on any returned result, whatever the request or result code, so this screen does
		// not stay open after PayActivity returns.
		finish();
	}
	
	
}
