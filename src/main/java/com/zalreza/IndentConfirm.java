/*
 * Shows an order-confirmation list built from the rows of the SQLite table "boxTB", plus a totals
 * row, and submits the order to a server. getIndentData builds that list. Both IndentAdapter and
 * confirmOrder rely on the totals row being the last entry. The confirm button starts
 * confirmRunnable on a worker thread; it posts the JSON order, parses the reply with
 * parseJsonData, then opens PayMethod, or sends a message to handler on the UI thread to mark
 * short-stock rows or show the server's message. flag_Confirm is shared between the UI thread and
 * the worker so that only one submission runs at a time.
 */
package com.zalreza;

import android.app.ActionBar;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单确认页面:
 * 从SQLite的盒子表读取商品的名称、数量和价格,显示在ListView中;
 * 提交订单后由服务端检测商品库存,库存不足时在对应商品行显示提示。
 */
public class IndentConfirm extends Activity {
	private final String TAG = getClass().getName();
	private Cursor cursor;
	int layouId = android.R.layout.simple_list_item_1;
	private ListView indentLv;
	private Button confirmBtn;
	private IndentAdapter indentAdapter;
	private SimpleAdapter simpleAdapter;
	private ContentValues contentValues;
	
	private TextView indentValTv;
	/**
	 * totalCount and totalPrice are overwritten by each call to getIndentData, so they always
	 * reflect the most recent read of the table.
	 */
	private int totalCount;
	private Double totalPrice;
	private TextView verifyPhone;
	
	private SharedPreferences share;
	
	private EditText phoneInputEt;
	private String userPhoneNum = "";
	
	private SharedPreferences.Editor editor;
    
    /**
     * The server base comes from the system property "server.address", with a built-in fallback
     * when that property is unset; the endpoint path is appended to it.
     */
    private String url_confirmOrder = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project/app/order/confirmOrder";
    /**
     * Volatile because the click handler clears it on the UI thread and confirmRunnable sets it
     * again on the worker thread.
     */
    private volatile boolean flag_Confirm = true;
    private boolean flag_return = true;
    
    /**
     * CHANGE_LEVEL asks handler to mark short-stock rows, and CHANGE_MISPROMPT asks it to toast
     * the server's message.
     */
    private static final int    CHANGE_LEVEL      = 0 ;
    private static final int    CHANGE_MISPROMPT      = 1 ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 以下是设置自定义Action Bar
		ActionBar acBar = getActionBar();
		acBar.setCustomView(R.layout.actionbar_indentconfirm);
		acBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		acBar.setDisplayShowCustomEnabled(true);
		// The back button belongs to the custom action-bar layout set just above, and it is found
		// through the window's views.
		findViewById(R.id.imgbtn_indentConfirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBackPressed();

					}
				});
		// 以下是该布局设置
		setContentView(R.layout.indentconfirm);
		
		setUpViewComponent();
	}
	
	public boolean onOptionsItemSelected(MenuItem item){
        switch(item.getItemId()){
        case android.R.id.home:
            // The home item closes the page directly; the event is still passed on to the
            // superclass afterwards.
            finish();
            break;
        }
		return super.onOptionsItemSelected(item);
    }
	
	private void setUpViewComponent() {
		
		share = getSharedPreferences("Zalreza_share", Context.MODE_PRIVATE);
		
		// 读取手机号码
		userPhoneNum = share.getString("mobileNum", "");
        
        Intent intent = getIntent();
        if(intent.getStringExtra("mobileNum") != null){
        	userPhoneNum = intent.getStringExtra("mobileNum");
        }
		
		confirmBtn = (Button) findViewById(R.id.confirmBtn);
		// Submission stays disabled unless a number is known, and the phone field is always
		// disabled, so it only displays the number.
		confirmBtn.setEnabled(false);
		
		phoneInputEt = (EditText) findViewById(R.id.phoneInputEt);
		phoneInputEt.setEnabled(false);
		if (!userPhoneNum.equals("")) {
			phoneInputEt.setText(userPhoneNum);
			confirmBtn.setEnabled(true);
		}
		
		indentLv = (ListView) findViewById(R.id.indentLv);
		List<Map<String, Object>> orderList = new ArrayList<Map<String, Object>>();
		// Holds one map per table row, followed by a final totals row.
		orderList = getIndentData();
		
		// Only three keys are passed, so the adapter's warning columns stay off until handler
		// rebuilds it with five.
		indentAdapter = new IndentAdapter(getApplication(), orderList, new String[] { "nameOfDish", "numOfDish", "priceOfDish" });
		indentLv.setAdapter(indentAdapter);
	
		verifyPhone = (TextView) findViewById(R.id.verifyPhone);
		if (phoneInputEt.getText().toString().equals("")) {
			verifyPhone.setText(R.string.noPhone);
		} else {
			verifyPhone.setText(R.string.newPnone);
		}
		verifyPhone.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(),
						VerifyPhoneNum.class);
				startActivity(intent);

			}
		});
		// 在后台线程中提交订单。
		confirmBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// 提交未返回前不再提交
				if (flag_Confirm) {
					// The flag is cleared before the thread starts, so further taps do nothing
					// until confirmRunnable sets it back to true.
					flag_Confirm = false;
					Thread confirmThread = new Thread(confirmRunnable);
					confirmThread.start();
				}
			}
		});
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	// 本方法是取出SQLite中的数据如商品名称,数量,价格,商品ID,设备ID,用户时间.并存入Map,并且添加进List中;最后添加合计行,而后返回该List.
	private List<Map<String, Object>> getIndentData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		String mName = null;
		String mCount = null;
		String mGoodsId = null;
		String mDeviceId = null;
		String mUserTime = null;
		String mPrice = null;
		totalCount = 0;
		totalPrice = 0.0;
		
		// Columns are read by position 1 to 6; column 0 is never used.
		cursor = BaseActivity.sqLiteDatabase.query("boxTB", null, null, null, null, null, null);
		while (cursor.moveToNext()) {
			mName = cursor.getString(1);
			mCount = cursor.getString(2);
			mPrice = cursor.getString(3);
			mGoodsId = cursor.getString(4);
			mDeviceId = cursor.getString(5);
			mUserTime = cursor.getString(6);
			
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("nameOfDish", mName);
			map.put("numOfDish", mCount);
			map.put("priceOfDish", mPrice);
			map.put("goodsId", mGoodsId);
			map.put("deviceId", mDeviceId);
			map.put("userTime", mUserTime);
			list.add(map);
			Log.e(TAG, "mName = " + mName + ";mCount=" + mCount + ";mPrice=" + mPrice + ";mGoodsId=" + mGoodsId); 
			// A row is listed even when its count or price does not parse. Because the count is
			// added first, a row with count "2" and price "abc" still adds 2 to totalCount but
			// nothing to totalPrice.
			try {
				totalCount += Integer.valueOf(mCount);
				// Each row's stored price is added once. Rows ("2", "3.5") and ("1", "4") give
				// totalCount 3 and totalPrice 7.5.
				totalPrice += Double.valueOf(mPrice);
				
			} catch (NumberFormatException e) {
				e.printStackTrace();
				Log.e(TAG, "table row number = " + cursor.getCount());
			}
		}
		cursor.close();
		
		// The totals row has empty ids, so it never matches a goodsId from the server. It must
		// stay last, because the adapter and confirmOrder find it by position.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("nameOfDish", getString(R.string.allValue));
		map.put("numOfDish", "");
		// The price cell joins string resources with the totals, for example the resources
		// followed by 3, then by 7.5.
		map.put("priceOfDish", "" + getString(R.string.gong) + totalCount + getString(R.string.fen2) + getString(R.string.rmb)
				+ totalPrice);
		
		map.put("goodsId", "");
		map.put("deviceId", "");
		map.put("userTime", "");
		Log.e(TAG, "totalPrice = " + totalPrice);
		list.add(map);
		return list;
	}

	/**
	 * Caches the five view lookups of one row layout, and is stored as the row view's tag so that
	 * recycled rows skip findViewById.
	 */
	private class IndentViewHolder {
		public TextView nameOfDish;
		public TextView numOfDish;
		public TextView priceOfDish;
		public TextView warnTv;
		public ImageView warnIv;
	}

	/**
	 * Renders maps through a key array. Keys 0 to 2 hold the name, count and price; optional keys
	 * 3 and 4 hold the warning text and a drawable resource id.
	 */
	private class IndentAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;
		private String[] keyString;
		private IndentViewHolder holder;

		public IndentAdapter(Context context, List<Map<String, Object>> list,
				String[] from) {
			super();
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
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.indentconfirmitem, null);
				holder = new IndentViewHolder();
				holder.nameOfDish = (TextView) convertView
						.findViewById(R.id.nameOfDish);
				holder.numOfDish = (TextView) convertView
						.findViewById(R.id.numOfDish);
				holder.priceOfDish = (TextView) convertView
						.findViewById(R.id.priceOfDish);
				holder.warnIv = (ImageView) convertView.findViewById(R.id.warnIv);
				holder.warnTv = (TextView) convertView.findViewById(R.id.warnTv);
				convertView.setTag(holder);
			} else {
				holder = (IndentViewHolder) convertView.getTag();
			}
			holder.nameOfDish.setText((String) list.get(position).get(
					keyString[0]));
			// 最后一行是合计行,不加数量和价格前缀
			if(position != list.size()-1) {
				holder.numOfDish.setText("x" + (String) list.get(position).get(
						keyString[1]));
				holder.priceOfDish.setText(getString(R.string.rmb) + (String) list.get(position).get(
						keyString[2]));
				
			} else {
				holder.numOfDish.setText((String) list.get(position).get(
						keyString[1]));
				holder.priceOfDish.setText((String) list.get(position).get(
						keyString[2]));
			}
			
			// The warning views are filled only when five keys were given. A row lacking either
			// value is cleared, so a recycled view never keeps the warning of an earlier row.
			if (keyString.length == 5) {
				if(keyString[3] != null && keyString[4] !=null) {
					if(list.get(position).get(keyString[3]) != null && list.get(position).get(keyString[4]) != null) {
						holder.warnTv.setText(getString(R.string.warn_tip) + (String) list
								.get(position).get(keyString[3]) + getString(R.string.fen));
						// The value stored under key 4 must be an Integer drawable resource id, as
						// handler puts there.
						holder.warnIv.setImageResource((Integer) list.get(position).get(
								keyString[4]));
					} else {
						holder.warnTv.setText("");
						holder.warnIv.setImageDrawable(null);
					}
				}
					
			}
			return convertView;
		}

	}
	
	/**
	 * Rereads the table, sends one goodsId/goodsNum pair per item row, and returns the response
	 * body. It returns an empty string when the status is not 200 or when the request throws.
	 */
	private String confirmOrder(String url) {
		String resultString = "";
		HttpPost httpPost = new HttpPost(url);
		
		JSONObject postData = new JSONObject();
	    JSONArray orderList = new JSONArray();

		List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
		// deviceId and userTime come from the first entry. With an empty table that entry is the
		// totals row, whose values are empty strings.
		dataList = getIndentData();
	    
	    String deviceId = (String) dataList.get(0).get("deviceId");
	    String userTime = (String) dataList.get(0).get("userTime");

	    // This reads the totalPrice that the getIndentData call just above has recomputed.
	    String totalPrice_str = totalPrice.toString();
	    
	    // The loop stops one short of the end so that the totals row is left out of orderList.
	    for (int i = 0; i < dataList.size()-1; i++) {
			Map<String, Object> map = dataList.get(i);
			JSONObject orderItem = new JSONObject();
			
			String goodsId = (String) map.get("goodsId");
			String goodsNum = (String) map.get("numOfDish");
			
			try {
				orderItem.put("goodsId", goodsId);
				orderItem.put("goodsNum", goodsNum);
				orderList.put(orderItem);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		try {
			postData.put("deviceId", deviceId);
			postData.put("totalAmount", totalPrice_str);
			postData.put("orderList", orderList);
			postData.put("endTime", userTime);
			postData.put("mobileNum", userPhoneNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, postData.toString());
		try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
			
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
			
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}

    
    /**
     * When parsing succeeds, the first map always holds returnCode. For "0" it is followed by one
     * map per short item, with goodsNum taken from usefulGoodsNum. For "1" it is followed by one
     * map with the order details. For any other code it is followed by one map holding
     * returnContent as text.
     */
    private List<Map<String, Object>> parseJsonData(String jsonStr) {
    	List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
    	
        try {
            JSONObject result_jo = new JSONObject(jsonStr);
            
            String returnCode = result_jo.getString("returnCode");
            
            Map<String, Object> map = new HashMap<String, Object>();
			map.put("returnCode", returnCode);
			list.add(map);
          
            if (returnCode.equals("0") || returnCode.equals("1")) {
            	if (returnCode.equals("0")) {
            		JSONArray noEnoughGoodsList = result_jo.getJSONArray("returnContent");
    				for(int i=0;i<noEnoughGoodsList.length();i++){
    		            JSONObject jsonObject = noEnoughGoodsList.getJSONObject(i);
    		            // 在本页面是将所有数据用一个Adapter来显示到ListView中。
    		            String goodsId = jsonObject.getString("goodsId");
    		            String goodsNum = jsonObject.getString("usefulGoodsNum");
    		            Map<String, Object> map2 = new HashMap<String, Object>();
    		            map2.put("goodsId", goodsId);
    		            map2.put("goodsNum", goodsNum);
    					list.add(map2);
    				}
				}
            	if (returnCode.equals("1")) {
            		JSONObject returnContent = result_jo.getJSONObject("returnContent");
                    String orderNum = returnContent.getString("orderNum");
                    String placeOrderTime = returnContent.getString("placeOrderTime");
                    String orderTotalPrice = returnContent.getString("totalPrice");
                    
                    Map<String, Object> map2 = new HashMap<String, Object>();
        			map2.put("totalPrice", orderTotalPrice);
        			map2.put("orderNum", orderNum);
        			map2.put("placeOrderTime", placeOrderTime);
        			list.add(map2);
				}
			} else {
				String returnContent = result_jo.getString("returnContent");
                Map<String, Object> map2 = new HashMap<String, Object>();
                map2.put("returnContent", returnContent);
                list.add(map2);
				
			}
            
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Runs off the UI thread, so the network call does not block the screen; every view change is
     * passed through handler.
     */
    Runnable confirmRunnable = new Runnable(){
		
		@Override
		public void run() {
			
			String returnString = confirmOrder(url_confirmOrder);
			
			Log.e(TAG, returnString);
			List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
			dataList = parseJsonData(returnString);
			Log.e(TAG, dataList.size()+"");
			// 请求失败或返回内容无法解析
			if (dataList.isEmpty()) {
				flag_Confirm = true;
				return;
			}
			Map<String, Object> map = dataList.get(0);
            String returnCode = (String) map.get("returnCode");
            if (returnCode.equals("1")) { 
    			Map<String, Object> map2 = dataList.get(1);
    			String orderNum = (String) map2.get("orderNum");
    			String placeOrderTime = (String) map2.get("placeOrderTime");
    			String orderTotalPrice = (String) map2.get("totalPrice");
    			
    			List<Map<String, Object>> db_List = new ArrayList<Map<String,Object>>();
    			// The table is read again only to take deviceId from its first entry for the
    			// payment page.
    			db_List = getIndentData();
    			Map<String, Object> db_map = db_List.get(0);
    			String deviceId = (String) db_map.get("deviceId");
    			
    			Intent intent = new Intent(getApplication(), PayMethod.class);
    			intent.putExtra("orderNum", orderNum);
    			intent.putExtra("placeOrderTime", placeOrderTime);
    			intent.putExtra("totalPrice", orderTotalPrice);
    			intent.putExtra("deviceId", deviceId);
    			// Whatever PayMethod returns, onActivityResult closes this page.
    			startActivityForResult(intent, 1);
            } else  if (returnCode.equals("0")) {
				
            	Bundle data = new Bundle();
				// Bundle keys are numbered from 1 to match the list positions of the shortage
				// maps, so handler can read them back by counting from 1 to bundle.size().
				for (int i = 1; i < dataList.size(); i++) {
					Map<String, Object> map2 = dataList.get(i);
					String goodsId = (String) map2.get("goodsId");
					String goodsNum = (String) map2.get("goodsNum");
					
					String[] noEnoughGoods = {goodsId, goodsNum};
					data.putStringArray("noEnoughGoods" + i, noEnoughGoods);
					
				}
				Message msg = new Message();
				msg.what = CHANGE_LEVEL;
				msg.setData(data);
				handler.sendMessage(msg);
				
			} else {
				Map<String, Object> map2 = dataList.get(1);
				String mistakePrompt = (String) map2.get("returnContent");
				Message msg = new Message();
				msg.what = CHANGE_MISPROMPT;
				msg.obj = mistakePrompt;
				handler.sendMessage(msg);
			}
		}
	};
	
	/**
	 * Created when the activity is constructed, so it is bound to that thread's looper, and
	 * handleMessage can touch the views.
	 */
	Handler handler = new Handler() {
        public void handleMessage(final Message msg) {
        	super.handleMessage(msg);
        	
        	// 当返回CHANGE_LEVEL值时,执行此代码段.整体逻辑为,设置提交表单的按钮不可用;同时依据携带的bundle数据,查出相应的商品,
        	// 并且在该商品的warnTv,warnIv中设置相应的文字和图片
        	if (msg.what == CHANGE_LEVEL) {
				Log.e("confirm", "level");
				// Disabling the button, while flag_Confirm stays false, blocks further submissions
				// from this page.
				confirmBtn.setEnabled(false);
				List<Map<String, Object>> dataList = new ArrayList<Map<String,Object>>();
				// Builds a fresh list from the table and adds the warning values to the matching
				// maps; the unchanged rows keep no warning keys.
				dataList = getIndentData();
				
				Bundle bundle = msg.getData();
				for (int i = 1; i <= bundle.size(); i++) {
					String[] noEnoughGoods = bundle.getStringArray("noEnoughGoods" + i);
					String goodsId = noEnoughGoods[0];
					String goodsNum = noEnoughGoods[1];
					for (int j = 0; j < dataList.size(); j++) {
						Map<String, Object> map = dataList.get(j);
						String mGoodsId = (String) map.get("goodsId");
						if (mGoodsId.equals(goodsId)) {
							// The warning text shows the available count reported by the server,
							// and the icon is a drawable resource id for the adapter.
							map.put("warnTv", goodsNum);
							map.put("warnIv", R.drawable.mark);
						}
					}
				}
				// Passing five keys turns on the adapter's warning columns for the rebuilt list.
				indentAdapter = new IndentAdapter(getApplication(), dataList, new String[] { "nameOfDish", "numOfDish", "priceOfDish", "warnTv", "warnIv" });
				indentLv.setAdapter(indentAdapter);
				
			}
        	if (msg.what == CHANGE_MISPROMPT) {
				Log.e("confirm", "misprompt");
				// A rejected order also disables the button, and the server's returnContent text
				// is shown briefly as a toast.
				confirmBtn.setEnabled(false);
				String mistakePrompt = (String) msg.obj;
				Toast.makeText(getApplication(), mistakePrompt, Toast.LENGTH_SHORT).show();
			}
        	
        }
    };

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
			
		// The page closes after the payment activity returns, whatever its result.
		finish();
	}
	
}
