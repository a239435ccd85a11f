/*
 * Lets a user pick an end time and quantities of the dishes offered by a device, stores the picks
 * in a shared SQLite table, and then opens the order confirmation screen. A background thread
 * posts the device id and chosen time to the dish-list endpoint and leaves the response body in
 * resultString. The main-thread handler then parses that body into dataList and binds a fresh
 * GoodsAdapter to foodLv. Plus and minus buttons edit each row's count text, and each click
 * rebuilds the item-count badge and the rounded total from all row views. Picking a later time in
 * the dialog, or coming back from the confirmation screen, resets the totals and reloads the list
 * the same way.
 */
package com.zalreza;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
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
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evdeza.util.AsyncTaskImageLoad;
import com.readystatesoftware.viewbadger.BadgeView;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.afinal.simplecache.ACache;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectFood extends Activity {
	
	private final String TAG = getClass().getName();
	/**
	 * Used for every time string here; the time-set check splits its output on colons and reads
	 * the hour and then the minute.
	 */
	private SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss", Locale.CHINA);
	private String currentTime = formatter.format(System.currentTimeMillis());//当前系统时间
	/**
	 * Default end time shown in the label and posted as endTime: the current clock shifted by a
	 * fixed offset, formatted as HH:mm:ss. updateDisplay replaces it with the picked time.
	 */
	private String userTime = formatter.format(System.currentTimeMillis() - -694967296L);//默认的时间
	/**
	 * While true, a submit drops and recreates the shared order table before writing to it. When
	 * false, nothing is written and the confirmation screen opens on whatever the table already
	 * holds.
	 */
	public static boolean erase_all_records = true;
	
	/**
	 * Message code the fetch threads send once resultString is non-empty; the handler reacts to no
	 * other code.
	 */
	private static final int CHANGE_LEVEL = 0;
	/**
	 * Id passed to showDialog and matched in onCreateDialog.
	 */
	static final int TIME_DIALOG = 0;
	
	private ListView mealLv;
	private ListView foodLv;
	private TextView shopping_count;
	private BadgeView bandgeview_shopping_count;
	private TextView countFaTv;
	private Button selectedFaBtn;
	/**
	 * Both totals are reset to zero and summed again over every row on each plus or minus click.
	 */
	private int count_shopping_goods;
	private Double count_goods_price;
	
	private int mHour;
	private int mMinute;
	
	public TextView time_tmVal;
	private int layouId = android.R.layout.simple_list_item_1;
	
	private ACache aCache;
	
	private Cursor cursor;
	private ContentValues contentValues;
	
	/**
	 * Prefix for the dish-list endpoint and for each dish image path; the server.address system
	 * property can override it.
	 */
	private String url_dishList_original = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project"; // 网址前缀 
	private String url_dishList = url_dishList_original + "/app/order/getDishList"; // 货道数据
	private JSONArray dishList_ja;
	
	private String deviceId = "";
	/**
	 * Written by the fetch threads and read by the handler on the main thread. It is set only on
	 * an HTTP 200, so it stays empty until the first successful fetch and keeps the last
	 * successful body after that.
	 */
	private String resultString = "";
	private GoodsAdapter goodsAdapter;
	/**
	 * Replaced by the handler on each load; its indexes match adapter positions and the position
	 * tags on the plus and minus buttons.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<>();
	private int[] selectedCount = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The action bar shows a custom layout, and its button acts as back.
		final ActionBar acBar = getActionBar();
		acBar.setCustomView(R.layout.actionbar_selectedfood);
		acBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);  
		acBar.setDisplayShowCustomEnabled(true);
		View selectedfood_ab = findViewById(R.id.imgbtnSlectfood);
		selectedfood_ab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		setContentView(R.layout.selectfood);
	
		setUpViewComponent(); // 基本组件
		// 网络请求货道数据
		Thread dishThread = new Thread() {
			@Override
			public void run() {
				// The request runs off the main thread. The handler message goes out only when
				// resultString is non-empty, so if no fetch has succeeded yet the list stays
				// unbound.
				getDishList(url_dishList);
				Log.e(TAG, resultString);
				if (!resultString.equals("")) handler.sendEmptyMessage(CHANGE_LEVEL);
			}
		};
		dishThread.start();
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // The home item finishes the activity; the call still falls through to super.
	    switch (item.getItemId()) {
	        case android.R.id.home:
	            finish();
	            break;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	private void setUpViewComponent() {
		
		// Extra from the launching intent; it is sent in every request and stored with each picked
		// row.
		deviceId = getIntent().getStringExtra("deviceId");
		
		// update default end time
		final Calendar c = Calendar.getInstance();
		// Starting values for the time picker; they change only when a later time is accepted.
		mHour = c.get(Calendar.HOUR_OF_DAY);
		mMinute = c.get(Calendar.MINUTE);
		
		time_tmVal = (TextView)findViewById(R.id.time_tmVal);
		time_tmVal.setText(getString(R.string.time_tm) + userTime);
		time_tmVal.setOnClickListener(clickListener);
		
		foodLv = (ListView)findViewById(R.id.foodLv);
		shopping_count = (TextView)findViewById(R.id.shopping_count);
		bandgeview_shopping_count = new BadgeView(this, shopping_count);
		countFaTv = (TextView)findViewById(R.id.countFaTv);
		count_shopping_goods = 0;
		count_goods_price = 0.0;
		
		selectedFaBtn = (Button)findViewById(R.id.selectedFaBtn);
		// Stays disabled until a plus click makes the total count positive.
		selectedFaBtn.setEnabled(false);
		selectedFaBtn.setOnClickListener(selectedFaClickListener);
	
	}
	
	// 选中饭品
	private View.OnClickListener selectedFaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			if(erase_all_records)
			{
				// clear the old records and then insert the newly selected food
				BaseActivity.boxSQLite.dropTable(BaseActivity.sqLiteDatabase);
				// Dropping and recreating leaves an empty table, so each submit stores only the
				// current picks.
				BaseActivity.sqLiteDatabase.execSQL(BaseActivity.boxSQLite.createTableCommand);
				for (int i = 0; i < dataList.size(); i++) { 
					Map<String, Object> map = dataList.get(i);
					// Row i of dataList is read from child i of foodLv, which lays out every row
					// as a child view.
					View view = foodLv.getChildAt(i);
					TextView num_tv = (TextView)view.findViewById(R.id.num);
					String num_str = num_tv.getText().toString();
					
					// An empty count text means the row was not picked, and it counts as 0.
					if (num_str.equals("")) num_str = "0";
					String temp_name = (String)map.get("name_dish");
					int temp_count = Integer.valueOf(num_str);
					// The stored price is the row total: a unit price of "12.5" with a count of 2
					// stores 25.0.
					Double temp_price = Double.valueOf((String)map.get("price_dish")) * temp_count;
					String temp_goodsId = (String) map.get("goodsId");
					String temp_deviceId = deviceId;
					String temp_userTime = userTime;
					
					if (temp_count != 0) {
						// A name already in the table is skipped, so if two rows share a dish name
						// only the first one is stored.
						cursor = BaseActivity.sqLiteDatabase.query(BaseActivity.boxSQLite.tableName, null, "name = ?", new String[] { temp_name }, null, null, null);
						if (cursor.getCount() == 0) {
							contentValues = new ContentValues();
							contentValues.put("name", temp_name);
							contentValues.put("count", temp_count);
							contentValues.put("price", temp_price);
							contentValues.put("goodsId", temp_goodsId);
							contentValues.put("deviceId", temp_deviceId);
							contentValues.put("userTime", temp_userTime);
							BaseActivity.sqLiteDatabase.insert(BaseActivity.boxSQLite.tableName, null, contentValues);
						}
						cursor.close();
					}
				}
			}
			
			Intent intent = new Intent(getApplicationContext(), IndentConfirm.class);
			// Request code 1. Whatever the result, onActivityResult refreshes the screen.
			SelectFood.this.startActivityForResult(intent, 1);
			
		}
	};
	
	@Override
	protected void onPause() {
		
		super.onPause();
	}
	
	// updates the time we display in the TextView
	private void updateDisplay() {
		// Hour and minute are zero-padded and seconds are fixed at zero: 9 and 5 give 09:05:00.
		String time_str = pad(mHour) + ":" + pad(mMinute) + ":00";
		time_tmVal.setText(getString(R.string.time_tm) + time_str);
		
		// The next fetch posts this value as endTime.
		userTime = time_str;
		// 切换时间时，所有状态恢复默认
		countFaTv.setText(getString(R.string.default_totalPrice));
		// Only the total label, badge and submit button are reset here; row counts go back to
		// empty when the handler binds a new adapter.
		bandgeview_shopping_count.hide();
		selectedFaBtn.setEnabled(false);
		
		// 重新从网络获取货道数据
		Thread dishThread = new Thread() {
			@Override
			public void run() {
				getDishList(url_dishList);
				Log.e(TAG, resultString);
				if (!resultString.equals("")) handler.sendEmptyMessage(CHANGE_LEVEL);
			}
		};
		dishThread.start();
		
	}
	
	// Helper method that ensures the supplied calendar field
	// is at least two digits
	private String pad(int c) {
		// Values below 10 get a leading zero, so 7 becomes "07" and 12 stays "12".
		return (c >= 10) ? String.valueOf(c) : "0" + String.valueOf(c);
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Android creates a managed dialog once per id and reuses it on later shows.
			showDialog(SelectFood.TIME_DIALOG);
		}
	};
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case TIME_DIALOG:
			// 24-hour picker that starts at mHour and mMinute; any other id returns null.
			dialog = new TimePickerDialog(this, mTimeSetListener, mHour,
					mMinute, true);
			break;
		}
		return dialog;
	}
	
	// the callback received when the user "sets" the time in the dialog
	private TimePickerDialog.OnTimeSetListener mTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker v, int hourOfDay, int minute) {
			// Accepts only a time later than now on the same day, compared to the minute. At
			// 14:30:xx, 14:31 is accepted, while 14:30 and 13:59 show the tip toast. An hour below
			// the current one is always rejected, so times after midnight cannot be picked.
			String t_time_str = formatter.format(System.currentTimeMillis()); // 当前系统时间 (HH:mm:ss)
			String[] t_time = t_time_str.split(":");
			if (hourOfDay > Integer.valueOf(t_time[0])) {
				mHour = hourOfDay;
				mMinute = minute;
				updateDisplay();
			} else if (hourOfDay == Integer.valueOf(t_time[0])) { // 小时相同，比较分钟
				if (minute > Integer.valueOf(t_time[1])) {
					mHour = hourOfDay;
					mMinute = minute;
					updateDisplay();
				} else {
					Toast.makeText(getApplication(),
							getString(R.string.time_tip), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getApplication(),
						getString(R.string.time_tip), Toast.LENGTH_SHORT).show();
			}
		}
	};
	
	// 通过网络获取货道数据
	private String getDishList(String url) {
		
		// Posts a JSON body that holds deviceId and endTime.
		HttpPost httpPost = new HttpPost(url);
		JSONObject postData = new JSONObject();
		
		try {
			postData.put("deviceId", deviceId);
			postData.put("endTime", userTime);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		Log.e(TAG, postData.toString());
		
		try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 200 response replaces resultString. Other statuses and the caught network
			// errors leave it unchanged, and the method returns whatever it already held.
			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
			}
			
		} catch (ConnectTimeoutException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}
	
	// 解析货道数据
	private List<Map<String, Object>> parseJsonData(String jsonStr) {
		
		List<Map<String, Object>> list = new ArrayList<>();
		try {
			// Expects an object with an integer returnCode and an array returnContent; the code's
			// value is not checked, but the key must be present.
			JSONObject dishList_jo = new JSONObject(jsonStr);
			dishList_jo.getInt("returnCode");
			dishList_ja = dishList_jo.getJSONArray("returnContent");
			
			for (int i1 = 0; i1 < dishList_ja.length(); i1 ++) {
				// Each entry must carry image, goodsId, goodsName, price, dishAreaNum and
				// dishEffectNum. If one is missing, parsing stops and the list returned holds only
				// the earlier entries.
				JSONObject dishList_ja_jo = dishList_ja.getJSONObject(i1);
				String image = dishList_ja_jo.getString("image");
				String goodsId = dishList_ja_jo.getString("goodsId");
				String goodsName = dishList_ja_jo.getString("goodsName");
				String price = dishList_ja_jo.getString("price");
				dishList_ja_jo.getString("dishAreaNum");
				String usefulGoodsNum = dishList_ja_jo.getString("dishEffectNum");
				
				// These keys are read by GoodsAdapter through the key array the handler passes:
				// index 0 is the image, 1 to 4 are name, price, surplus and count, and 6 is the
				// image URL.
				Map<String, Object> map = new HashMap<>();
				map.put("img_dish", R.drawable.simple_test); // String -> image (简单测试用，暂时写成固定值)
				map.put("name_dish", goodsName);
				map.put("price_dish", price);
				map.put("surplus_dish", usefulGoodsNum);
				// The count starts empty, which the row shows as not picked.
				map.put("num", "");
				map.put("goodsId", goodsId);
				// The entry's image value is appended to the server prefix to form the download
				// URL.
				map.put("url_bmp", url_dishList_original + image);
				list.add(map);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * Binds each dish map to a selectfooditem row and attaches the plus and minus handlers, which
	 * recompute the activity-wide totals.
	 */
	private class GoodsAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private String[] keyString;
		private int i = 0;
		private GoodsViewHolder mGoodsViewHolder;
		private LayoutInflater inflater;
		
		public GoodsAdapter(Context context, List<Map<String, Object>> list, String[] from) {
			super();
			this.list = list;
			this.keyString = new String[from.length];
			this.keyString = from.clone();
			this.inflater = LayoutInflater.from(context);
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
			
			// The holder lookup and position tags are set only when a row is inflated; a reused
			// view keeps the holder it was given.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.selectfooditem, null);
				mGoodsViewHolder = new GoodsViewHolder();
				
				mGoodsViewHolder.img_dish = (ImageView)convertView.findViewById(R.id.imgDish);
				mGoodsViewHolder.name_dish = (TextView)convertView.findViewById(R.id.name_dish);
				mGoodsViewHolder.price_dish = (TextView)convertView.findViewById(R.id.price_dish);
				mGoodsViewHolder.price_dish_symbol = (TextView)findViewById(R.id.price_dish_symbol);
				mGoodsViewHolder.surplus_dish = (TextView)convertView.findViewById(R.id.surplus_dish);
				
				mGoodsViewHolder.plusBtn = (ImageButton)convertView.findViewById(R.id.plus);
				mGoodsViewHolder.plusBtn.setTag(position);
				mGoodsViewHolder.minusBtn = (ImageButton)convertView.findViewById(R.id.minus);
				mGoodsViewHolder.minusBtn.setTag(position);
				
				mGoodsViewHolder.num = (TextView)convertView.findViewById(R.id.num);
				mGoodsViewHolder.num.setTag(position);
				
				convertView.setTag(mGoodsViewHolder);
			} else {
				mGoodsViewHolder = (GoodsViewHolder) convertView.getTag();
			}
			
			// The placeholder drawable shows first, then AsyncTaskImageLoad fetches the image from
			// url_bmp into the same ImageView.
			mGoodsViewHolder.img_dish.setImageBitmap(null); // 消除前一个请求图片
			mGoodsViewHolder.img_dish.setImageResource((Integer) list.get(position).get(keyString[0]));
			ImageView imageView = mGoodsViewHolder.img_dish;
			String params = (String) list.get(position).get(keyString[6]); // url bitmap
			AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(getApplication(), imageView);
			imageLoad.execute(params);
			
			mGoodsViewHolder.name_dish.setText((String) list.get(position).get(keyString[1]));
			mGoodsViewHolder.price_dish.setText((String)list.get(position).get(keyString[2]));
			mGoodsViewHolder.surplus_dish.setText((String)list.get(position).get(keyString[3]));
			
			mGoodsViewHolder.num.setText((String)list.get(position).get(keyString[4]));
			// Surplus is the entry's dishEffectNum string; exactly "0" disables plus and shows the
			// greyed icon.
			String surplusCount = (String)list.get(position).get(keyString[3]);
			
			Log.e("getView", ++i + "position=" + position + ";surplus=" + surplusCount);
			
			if (surplusCount.equals("0")) { // 没货设置为无效，不能选择
				mGoodsViewHolder.plusBtn.setEnabled(false);
				mGoodsViewHolder.plusBtn.setImageResource(R.drawable.sss_unable);
			} else {
				mGoodsViewHolder.plusBtn.setEnabled(true);
				mGoodsViewHolder.plusBtn.setImageResource(R.drawable.sss);
			}
			
			
			// Listeners are replaced on every bind, so each one reads the button's tag when
			// clicked.
			mGoodsViewHolder.plusBtn.setOnClickListener(new View.OnClickListener() {
					
				@Override
				public void onClick(View v) {
					
					bandgeview_shopping_count.setTextSize(10);
					bandgeview_shopping_count.setBadgeMargin(3, 3);
					count_shopping_goods = 0; // 选中饭品份数（未更新前）
					count_goods_price = 0.0; // 选中饭品总金额（未更新前）
					double final_price = 0; // 最终饭品总金额
					
					int index = (Integer) v.getTag();
					Log.e(TAG, index + "");
					
					for (int i = 0; i < dataList.size(); i++) { // dataList
						// Totals are rebuilt from the row views, not from dataList: foodLv lays out
						// every row, so row i is child i.
						View view = foodLv.getChildAt(i);
						TextView num = (TextView)view.findViewById(R.id.num);
						TextView price_dish = (TextView)view.findViewById(R.id.price_dish);
						TextView surplus_dish = (TextView)view.findViewById(R.id.surplus_dish);
						ImageButton plusBtn = (ImageButton)view.findViewById(R.id.plus);
						ImageButton minusBtn = (ImageButton)view.findViewById(R.id.minus);
						
						int surplus;
						int number = 0;
						
						// An empty count reads as 0. Surplus is parsed from the row's text, so a
						// non-numeric value throws NumberFormatException.
						if (!num.getText().toString().equals("")) number = Integer.valueOf(num.getText().toString());
						surplus = Integer.valueOf(surplus_dish.getText().toString());
						int temp = number;
						
						// Example: prices "12.5" and "8", counts "" and "2", plus clicked on row
						// 0. Row 0 goes to 1 and shows "1", so the badge shows 3 and the total is
						// 12.5 + 16 = 28.5.
						if (i == index) {
							number++;
							temp = number;
							
							// 可选范围
							if (number > 0 && number <= surplus) {
								minusBtn.setVisibility(View.VISIBLE);
								// Reaching the limit disables plus only; minus stays usable.
								if (number >= surplus) { // 到数量到达最大值，并不是不能减
									plusBtn.setEnabled(false);
									plusBtn.setImageResource(R.drawable.sss_unable);
								}
								num.setText(number + "");
							} else { // 超出范围，不允许选择
								// Going past the surplus undoes the increment, so this row still
								// adds its old count.
								number--;
								temp = number;
							}
						}

						count_shopping_goods += temp;
					
						Double temp_price = Double.valueOf(price_dish.getText().toString());
						Double temp_amounts = temp_price * temp; // 每种饭品总价
						count_goods_price += temp_amounts;
						// Recomputed on each pass; only the value after the last row is shown.
						final_price = round(count_goods_price, 2); // 保留两位小数
						
					}
					
					// 更新总饭份数和总金额
					if (count_shopping_goods > 0) {
						bandgeview_shopping_count.show();
						bandgeview_shopping_count.setBadgePosition(BadgeView.POSITION_TOP_RIGHT);
						bandgeview_shopping_count.setText("" + count_shopping_goods);
						countFaTv.setText(getString(R.string.rmb) + final_price);
						selectedFaBtn.setEnabled(true);
					} else {
						// With a zero count, the badge and total label keep their earlier values,
						// and only submit is disabled.
						selectedFaBtn.setEnabled(false);
					}
				}
					
			});
			mGoodsViewHolder.minusBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
					count_shopping_goods = 0; // 选中饭品份数(未更新前)
					count_goods_price = 0.0; // 选中饭品总金额(未更新前)
					double final_price = 0;
					
					int index = (Integer) v.getTag();
					Log.e(TAG, index + "");
					
					for (int i = 0; i < dataList.size(); i++) {
						View view = foodLv.getChildAt(i);
						TextView num = (TextView)view.findViewById(R.id.num);
						TextView price_dish = (TextView)view.findViewById(R.id.price_dish);
						TextView surplus_dish = (TextView)view.findViewById(R.id.surplus_dish);
						ImageButton plusBtn = (ImageButton)view.findViewById(R.id.plus);
						ImageButton minusBtn = (ImageButton)view.findViewById(R.id.minus);
						
						Integer.valueOf(surplus_dish.getText().toString());
						int number = 0;
						
						if (!num.getText().toString().equals("")) number = Integer.valueOf(num.getText().toString());
						int temp = number;
						
						// Example: "2" becomes "1"; "1" becomes "", which also hides minus. Plus
						// is re-enabled because the count is now below its earlier value.
						if (i == index) {
							number--;
							temp = number;
							
							if (number <= 0) {
								minusBtn.setVisibility(View.INVISIBLE);
								num.setText("");
							} else {
								num.setText(number + "");
							}
							
							plusBtn.setEnabled(true);
							plusBtn.setImageResource(R.drawable.sss);
							
						}
						
						count_shopping_goods += temp;
						Double temp_price = Double.valueOf(price_dish.getText().toString());
						Double temp_amounts = temp_price * temp; // 每种饭品总价
						count_goods_price += temp_amounts;
						final_price = round(count_goods_price, 2); // 保留两位小数
						
					}
					
					if (count_shopping_goods > 0) {
						bandgeview_shopping_count.setText("" + count_shopping_goods); // 更新饭份数
						countFaTv.setText(getString(R.string.rmb) + final_price);
						selectedFaBtn.setEnabled(true);
					} else {
						// When the count drops to zero, the badge is hidden and the total reads
						// 0.0.
						bandgeview_shopping_count.hide(); // 减少到 0 时，隐藏徽章视图
						countFaTv.setText(getString(R.string.rmb) + 0.0);
						selectedFaBtn.setEnabled(false);
					}
				}
			});
			return convertView;
		} 
	}
	
	// ListView
	private class GoodsViewHolder {
		/**
		 * Holds the row's views so they are found once per inflation.
		 */
		public ImageView img_dish;
		public TextView name_dish;
		public TextView price_dish;
		public TextView price_dish_symbol;
		public TextView surplus_dish;
		public ImageButton plusBtn;
		public ImageButton minusBtn;
		public TextView num;
	}

	// 须通过handler来实现，网络请求不能在主线程中实现
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 获取货道数据
			if (msg.what == CHANGE_LEVEL) {
				// Runs on the main thread, because the handler is created with the activity and
				// takes its looper. Every load builds a new adapter, so all rows start unpicked.
				dataList = parseJsonData(resultString);
				selectedCount = new int[dataList.size()];
				goodsAdapter = new GoodsAdapter(SelectFood.this, dataList, new String[] {
						"img_dish", "name_dish", "price_dish", "surplus_dish", "num", "goodsID", "url_bmp"
				});
				foodLv.setAdapter(goodsAdapter);
			}

		};
	};
	
	/**
	 * Rounds half up to the given number of decimal places; a negative scale throws
	 * IllegalArgumentException.
	 */
	public static double round(double v,int scale){
		if(scale<0)
			throw new IllegalArgumentException("The   scale   must   be   a   positive   integer   or   zero");
	    // Double.toString keeps the decimal form, so 2.345 rounds to 2.35 and is not read as its
	    // slightly smaller binary value.
	    BigDecimal b   =   new   BigDecimal(Double.toString(v));
	    BigDecimal one   =   new   BigDecimal("1");
	    return   b.divide(one,scale,BigDecimal.ROUND_HALF_UP).doubleValue();
	 }
	
	// 在Activity销毁后获取返回值，并进行相应的操作
	@Override
	protected void onActivityResult(int rc, int rs, Intent data) {
		// The request code, result code and returned data are not checked; any return from the
		// confirmation screen lands here.
		super.onActivityResult(rc, rs, data);
		
		cursor = BaseActivity.sqLiteDatabase.query(BaseActivity.boxSQLite.tableName, null, null, null, null, null, null);
		if (cursor.getCount() == 0) {
			ContentValues values = new ContentValues();
			values.put("name", "");
			values.put("count", "");
			values.put("price", "");
			values.put("goodsId", "");
			values.put("deviceId", "");
			values.put("userTime", "");
			BaseActivity.sqLiteDatabase.update(BaseActivity.boxSQLite.tableName, values, null, null);
		}
		cursor.close();
		// Resets the totals and fetches the list again for the current userTime.
		updateDisplay();
		
	}
	
	
}
