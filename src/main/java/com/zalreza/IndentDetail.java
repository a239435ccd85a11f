/*
 * Shows one order's details: onCreate reads the device and order numbers from the launching
 * intent, wraps the item list with a header and footer view, then updateData posts both numbers as
 * JSON on a background thread. A non-empty reply reaches the handler on the main thread. The
 * handler fills the header and footer through setIndentDetail and builds the item rows through
 * parseJsonData_setMeal. The pay button forwards the order fields to PayMethod, and any returned
 * result runs updateData again so the shown state is refreshed.
 */
package com.zalreza;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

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
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class IndentDetail extends Activity{

	
	private final String	TAG = getClass().getName();
	private static final int	CHANGE_LEVEL	= 0;

	private static final int	CHANGE_SETMEAL	= 1;

	int layouId = android.R.layout.simple_list_item_1;
	public static boolean indentState = false;
	private ListView setMealLv;
	/**
	 * Both are overwritten in setUpViewComponent from the intent extras. They are sent in every
	 * detail request and handed on to PayMethod.
	 */
	private String deviceId = "00000006";
	private String orderNum = "151023150153695482";
	/**
	 * Filled only when the order state is 1 (see setIndentDetail), so a press before that sends
	 * empty strings.
	 */
	private String placeOrderTime = "";
	private String orderTotalPrice = "";

	
	private TextView boxlocation;
	private SimpleAdapter simpleAdapter;
	

	private String indentId;
	private TextView box;
	private TextView indentPhoneNumVal;

	private TextView indentNumVal;

	private TextView indentTimeVal;

	private TextView sum_indentVal;

	private TextView totalPrice_indentVal;

	private ImageView state_img;
	private Button payBtn;
	private String url_orderDetail = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project/app/order/getOrderDetail";
	
	private IndentDetailAdapter detailAdapter;
	
	/**
	 * Created during activity construction on the main thread, so handleMessage runs there and may
	 * touch views. Only CHANGE_SETMEAL messages are acted on.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_SETMEAL) {
				setIndentDetail((String) msg.obj);
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list = parseJsonData_setMeal((String) msg.obj);
				// Each reply builds a fresh adapter that replaces the previous one, so a refresh
				// after payment redraws every row, including the total row.
				detailAdapter = new IndentDetailAdapter(getApplication(), list, new String[] { "nameOfdish",
						"numOfDish", "priceOfDish" });
				setMealLv.setAdapter(detailAdapter);
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ActionBar acBar = getActionBar();
		acBar.setCustomView(R.layout.actionbar_indentdetail);
		acBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		acBar.setDisplayShowCustomEnabled(true);
		// This lookup can run before setContentView because the button belongs to the custom
		// action bar view installed just above.
		findViewById(R.id.imgbtn_indentDetail).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		this.setContentView(R.layout.indentdetail);
		// Must run before headViewInit and footViewInit, which both use the setMealLv it assigns.
		// updateData comes last so every view it fills already exists.
		setUpViewComponent();
		headViewInit();
		footViewInit();
		updateData();
		
	}


	private void updateData() {
		// The request is blocking network I/O, so it runs off the main thread and reports back
		// only through the handler.
		final Thread thread = new Thread() {
			public void run() {
				String resultString = getOrderDetail(url_orderDetail);
				Log.e(TAG, resultString);
				// An empty string means the request failed or did not return 200. No message is
				// sent and the screen keeps its previous content.
				if (!resultString.equals("")) {
					Message msg = new Message();
					msg.what = CHANGE_SETMEAL;
					msg.obj = resultString;
					handler.sendMessage(msg);
				}
			};
		};
		thread.start();
	}
	
	private void headViewInit(){
	LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	View headerView =layoutInflater.inflate(R.layout.indentdetail_view_header, null);
	box = (TextView) headerView.findViewById(R.id.box);
	boxlocation = (TextView)headerView.findViewById(R.id.boxLocation);
	// The header and footer are attached here, before the handler ever calls setAdapter on the
	// list.
	setMealLv.addHeaderView(headerView);
	}
	private void footViewInit(){
		LayoutInflater layoutInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View footerView =layoutInflater.inflate(R.layout.indentdetail_view_footer, null);
		indentPhoneNumVal = (TextView)footerView.findViewById(R.id.indentPhoneNumVal);
		indentNumVal = (TextView)footerView.findViewById(R.id.indentNumVal);
		indentTimeVal = (TextView)footerView.findViewById(R.id.indentTimeVal);
		sum_indentVal = (TextView)footerView.findViewById(R.id.sum_indentVal);
		totalPrice_indentVal = (TextView)footerView.findViewById(R.id.totalPrice_indentVal);
		state_img = (ImageView)footerView.findViewById(R.id.state_img);
		payBtn =(Button)footerView.findViewById(R.id.payBtn);
		payBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), PayMethod.class);
				intent.putExtra("orderNum", orderNum);
				intent.putExtra("placeOrderTime", placeOrderTime);
				intent.putExtra("totalPrice", orderTotalPrice);
				intent.putExtra("deviceId", deviceId);
				// Request code 1 is not checked later: onActivityResult refetches for any result.
				startActivityForResult(intent, 1);
				
			}
		});
		setMealLv.addFooterView(footerView);
		}

	 @Override
	       public boolean onOptionsItemSelected(MenuItem item) {
	           switch (item.getItemId())
	           {
	           case android.R.id.home:
	               // Closes the screen on the home button. The superclass still receives the event
	               // afterwards.
	               this.finish();
	               break;
	           default:
	               break;
	           }
	           return super.onOptionsItemSelected(item);
	       }
	

	private void setUpViewComponent() {
		Intent intent = getIntent();
		// getStringExtra yields null when the extra is absent, and that null would then be sent in
		// the request JSON.
		deviceId = intent.getStringExtra("deviceId");
		orderNum = intent.getStringExtra("orderNum");
		Log.e(TAG, "deviceId = " + deviceId + ",orderNum =" + orderNum);
		setMealLv = (ListView) findViewById(R.id.setMealLv);
		
		

	}
	
	/**
	 * 以JSON提交设备号和订单号，返回订单详情；失败时返回空字符串
	 */
	private String getOrderDetail(String url) {
		// Stays empty on a non-200 status or on any I/O error, which is how updateData tells
		// failure apart.
		String resultStr = "";

		HttpPost httpPost = new HttpPost(url);
		JSONObject postData = new JSONObject();
		try {
			// Body shape: {"deviceId": ..., "orderNum": ...}, taken from the fields set in
			// setUpViewComponent.
			postData.put("deviceId", deviceId);
			postData.put("orderNum", orderNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, postData.toString());
		try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 200 response has its body read, decoded as UTF-8.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultStr = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return resultStr;
	}
	/**
	 * Collects the order-level fields of returnContent into a single map in a one-element list. A
	 * JSONException, such as a missing key, yields an empty list.
	 */
	private List<Map<String, Object>> parseJsonData(String jsonStr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {

			JSONObject dishDetail_jo = new JSONObject(jsonStr);
			
			 String returnCode = dishDetail_jo.getString("returnCode"); 
					// returnContent 对象
							
					JSONObject returncontent = dishDetail_jo.getJSONObject("returnContent");
					
					// 订单状态
					
					String orderState = returncontent.getString("orderState");
					
					// 名称mName
					
					String mName = returncontent.getString("mName");
					
					// 地址
					String address = returncontent.getString("address");
						
					// 订单号
					String orderNum = returncontent.getString("orderNum");
					
					// 手机号
					String mobileNum = returncontent.getString("mobileNum");
					
					
					// 下单时间
					String placeOrderTime = returncontent.getString("placeOrderTime");
					
					// 商品总数
					String totalNum =returncontent.getString("totalNum");
					
					// 商品总价
					String totalFee = returncontent.getString("totalFee");
							
							
							Map<String, Object> map = new HashMap<String, Object>();
							map.put("returnCode", returnCode);
														
							map.put("orderState", orderState);
							map.put("mName", mName);
							map.put("address", address);
							
							// The local orderNum declared above shadows the field, so parsing
							// never changes the field used for requests and payment.
							map.put("orderNum", orderNum);
							map.put("mobileNum", mobileNum);
																				
							map.put("placeOrderTime", placeOrderTime);
							
							map.put("totalNum", totalNum);
							map.put("totalFee", totalFee);
							
							
							list.add(map);						

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	/**
	 * Builds one row per itemList entry, keyed to match the adapter's from array, then appends a
	 * total row. For example, itemFee values "12.5" and "8" give temp_fee 20.5 and a total of
	 * "20.5", while "10" and "5" give "15.0", since the sum is printed as a double.
	 */
	private List<Map<String, Object>> parseJsonData_setMeal(String jsonStr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {

			JSONObject dishDetail_jo = new JSONObject(jsonStr);
			
			 String returnCode = dishDetail_jo.getString("returnCode"); 
					// returnContent 对象
							
					JSONObject returncontent = dishDetail_jo.getJSONObject("returnContent");
					
					// 菜品item数组itemList
					
					JSONArray itemList= returncontent.getJSONArray("itemList");
					String allFee = "";
					double temp_fee = 0;
						
					// With an empty itemList, allFee stays "" and the total row shows only the
					// currency prefix.
					for(int i = 0;i < itemList.length();i++)
							{
								JSONObject itemDetail = itemList.getJSONObject(i);
								String goodsId = itemDetail.getString("goodsId");
								String goodsName = itemDetail.getString("goodsName");
								String dishAreaNum = itemDetail.getString("dishAreaNum");
								String price = itemDetail.getString("price");
								String itemFee = itemDetail.getString("itemFee");
								temp_fee+=Double.valueOf(itemFee);
								allFee =temp_fee+"";
								Map<String, Object> map = new HashMap<String, Object>();
								map.put("nameOfdish", goodsName);
								map.put("numOfDish", "x"+dishAreaNum);
								map.put("priceOfDish", itemFee);
								
								list.add(map);						

							}
			// Added after the loop, so the total row is always last and has an empty count column.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nameOfdish", getString(R.string.totalPrice));
			map.put("numOfDish", "" );
			map.put("priceOfDish", allFee);
			
			list.add(map);						
			return list;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached after any exception, including a non-numeric itemFee. Rows built before the
		// failure are returned and the total row is missing.
		return list;
	}
	
	private class IndentDetailAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map<String, Object>> list;
		private String[] keyString;
		private IndentDetailViewHolder holder;

		/**
		 * from gives the map keys for the name, count and price columns, in that order; getView
		 * reads them by index 0 to 2.
		 */
		public IndentDetailAdapter(Context context, List<Map<String, Object>> list, String[] from) {

			this.list = list;
			keyString = new String[from.length];
			
			keyString = from.clone();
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
			// Recycled rows reuse the holder stored in their tag instead of repeating
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.indentdetailitem, null);
				holder = new IndentDetailViewHolder();
				holder.nameOfDish = (TextView) convertView.findViewById(R.id.nameOfDish_detail);
				holder.numOfDish = (TextView) convertView.findViewById(R.id.numOfDish_detail);
				holder.priceOfDish = (TextView) convertView.findViewById(R.id.priceOfDish_detail);
				convertView.setTag(holder);
			} else {
				holder = (IndentDetailViewHolder) convertView.getTag();
			}
			holder.nameOfDish.setText((String) list.get(position).get(keyString[0]));
			holder.numOfDish.setText((String) list.get(position).get(keyString[1]));
			

			// Prices are stored as bare numbers, so the currency prefix string is added here for
			// every row, including the total.
			holder.priceOfDish.setText(getString(R.string.rmb) + (String) list.get(position).get(keyString[2]));
			return convertView;
		}

	}
	
	private class IndentDetailViewHolder {
		public TextView nameOfDish;
		public TextView numOfDish;
		public TextView priceOfDish;
	}
	
	
	/**
	 * Fills the header and footer from the order-level fields and sets the pay button and state
	 * image by orderState. An empty parse result leaves all of them unchanged.
	 */
	private void setIndentDetail(String str) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Map<String, Object> map = new HashMap<String, Object>();
		list = parseJsonData(str);
		if (list.isEmpty()) {
			return;
		}
		map = list.get(0);
		box.setText((String) map.get("mName"));
		boxlocation.setText((String) map.get("address"));
		
		indentNumVal.setText((String) map.get("orderNum"));
		String mobileNumValue = (String) map.get("mobileNum");
		// The footer shows a masked phone number, never the full value.
		indentPhoneNumVal.setText(hideMobileNum(mobileNumValue));
		indentTimeVal.setText((String) map.get("placeOrderTime"));
		sum_indentVal.setText((String) map.get("totalNum"));
		totalPrice_indentVal.setText(getString(R.string.rmb)+(String) map.get("totalFee"));
	
		String orderNum = (String) map.get("orderNum");
		String totalFee = (String) map.get("totalFee");				
		String state_str = (String) map.get("orderState");
		Log.e("indnetDetail",state_str);
		// State 1 means payable, so the button is shown and its extras are stored. States 2 to 5
		// hide and disable the button and show their matching image.
		switch (Integer.valueOf(state_str)) {
		case 1:
			payBtn.setVisibility(Button.VISIBLE);
			payBtn.setEnabled(true);
			// These are the only writes to orderTotalPrice and placeOrderTime, which the pay
			// button passes to PayMethod.
			orderTotalPrice = totalFee;
			placeOrderTime = (String) map.get("placeOrderTime");
			break;

		case 2:
			
			payBtn.setVisibility(Button.INVISIBLE);
			payBtn.setEnabled(false);
			state_img.setImageResource(R.drawable.indentpaid);
			break;
		case 3:

			payBtn.setVisibility(Button.INVISIBLE);
			payBtn.setEnabled(false);
			state_img.setImageResource(R.drawable.indentok);
			break;
		case 4:
		
			payBtn.setVisibility(Button.INVISIBLE);
			payBtn.setEnabled(false);
			state_img.setImageResource(R.drawable.indentouttime);
			break;
		case 5:
			payBtn.setVisibility(Button.INVISIBLE);
			payBtn.setEnabled(false);
			state_img.setImageResource(R.drawable.indentfail);
			break;

		// Any other state leaves the button and the image as they were.
		default:
			break;
		}
		

		

	}
	/**
	 * Keeps the first three characters and everything from index 7 on, replacing indices 3 to 6
	 * with stars. For example, "12345678901" becomes "123****8901". The input needs at least seven
	 * characters.
	 */
	private String hideMobileNum(String mobile) {
		String maskNumber = mobile.substring(0, 3) + "****" + mobile.substring(7, mobile.length());
		return maskNumber;

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	
		super.onActivityResult(requestCode, resultCode, data);
		// Refetches whatever the request and result codes are, so the order state shown after
		// PayMethod returns is the server's current one.
		updateData();
	}

}
