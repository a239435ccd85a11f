/*
 * Shows an auto-advancing image ViewFlow above a pull-to-refresh list of devices fetched from the
 * server. On each resume and each pull, a background thread posts allianceId to the device list
 * endpoint, parses the JSON reply into maps in dataList and sends CHANGE_LEVEL. The handler gives
 * that list to DevicesAdapter and ends the refresh on the thread that owns the views. Tapping a
 * row opens SelectFood with that device's deviceId and deviceCode. The list and adapter are set up
 * in onActivityCreated, which runs before onResume starts the first fetch.
 */
package com.zalreza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.banner.ImageAdapter;
import com.evdeza.util.AsyncTaskImageLoad;
import com.zalreza.util.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class Zalreza extends Fragment {

	private final String TAG = getClass().getName();

	private MyListView listView;
	private View view;
	private ViewFlow viewFlow;

	private DevicesAdapter devicesAdapter;

	private static final int CHANGE_LEVEL = 0;

	private int layouId = android.R.layout.simple_list_item_1;

	/** 获取售货机列表的Gateway, allianceId=4 **/
	private String allianceId = "4";
	/**
	 * url_deviceList_original is the prefix for device icon paths and url_deviceList is the list
	 * endpoint; both take their base from the server.address system property and fall back to a
	 * built-in default.
	 */
	private String url_deviceList_original = System.getProperty("server.address", "http://203.0.113.1:8080") + "/machine-project";
	private String url_deviceList = System.getProperty("server.address", "http://203.0.113.1:8080") + "/machine-project/api/machine/getDeviceList";

	private SimpleAdapter simpleAdapter;

	/**
	 * resultString persists between fetches: a failed or non-200 request leaves the previous reply
	 * in place, so the next parse reuses it.
	 */
	private String resultString = "";
	/**
	 * dataList starts empty and is replaced, not changed in place, by the fetch thread; the
	 * adapter sees the new reference only through setData in the handler.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
	private JSONArray deviceList_ja;

	private Bitmap bitmap;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		super.onResume();
		new Thread(runnable).start();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.zalreza, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViewComponent();

		// The key order matters: DevicesAdapter reads img, title, number, location, url_bmp and
		// deviceId by positions 0 to 5 of this array.
		devicesAdapter = new DevicesAdapter(getActivity(), dataList,
				new String[] { "img", "title", "number", "location", "url_bmp",
						"deviceId" });
		listView.setAdapter(devicesAdapter);

		// Only a toast results; the fetch thread still runs from onResume and keeps the previous
		// entries when the request fails.
		if (!isNetworkAvailable(getActivity())) {
			Toast.makeText(getActivity(), "当前没有可用网络！", Toast.LENGTH_LONG).show();
		}
	}

	private void setUpViewComponent() {

		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		viewFlow.setAdapter(new ImageAdapter(getActivity()));
		viewFlow.setmSideBuffer(3); // 实际图片张数

		// 标志位的个数和图片实际个数保持一致
		CircleFlowIndicator indic = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3 * 1000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放

		listView = (MyListView) view.findViewById(R.id.lv_box);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View v,
					int position, long l) {
				Intent intent = new Intent(getActivity(), SelectFood.class);

				// Picks the entry whose index equals the row id l, which DevicesAdapter.getItemId
				// sets equal to the adapter position; if none matches, SelectFood starts without
				// extras, and a null list starts nothing.
				List<Map<String, Object>> data = devicesAdapter.getData();

				if (data != null) {

					for (int i = 0; i < data.size(); i++) {
						Map<String, Object> map = data.get(i);
						if (i == l) {
							String deviceId = (String) map.get("deviceId");
							String deciveCode = (String) map.get("deviceCode");

							intent.putExtra("deviceId", deviceId);
							intent.putExtra("deviceCode", deciveCode);

							Log.e(TAG, "deviceId=" + deviceId + ";deviceCode="
									+ deciveCode);
						}
					}
					startActivity(intent);
				}
			}
		});
		listView.setonRefreshListener(new MyListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Pull-to-refresh reruns the same runnable as onResume, each time on a new thread.
				new Thread(runnable).start();
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	/** 根据该url获取商品图片 **/
	private Bitmap getImage(String url) {
		// Returns the decoded image on a 200 reply; on any other status or an I/O error it returns
		// whatever the bitmap field last held, which is null before the first success.
		HttpPost httpPost = new HttpPost(url);

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);

			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				bitmap = BitmapFactory.decodeStream(entity.getContent());
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 根据allianceId去联网获取售货机列表 **/
	private String getDeviceList(String url) {
		HttpPost httpPost = new HttpPost(url);
		// The request body is the JSON object with allianceId "4", sent as a plain string entity.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("allianceId", allianceId);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		Log.e(TAG, jsonObject.toString());
		try {
			StringEntity stringEntity = new StringEntity(jsonObject.toString());
			httpPost.setEntity(stringEntity);
			HttpClient httpClient = new DefaultHttpClient();
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Only a 200 status updates resultString, read as UTF-8; other statuses and the caught
			// exceptions all fall through to return its earlier value.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				resultString = EntityUtils.toString(entity, "utf-8");
			}
		} catch (ConnectTimeoutException e1) {
			e1.printStackTrace();
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return resultString;
	}

	/**
	 * The handler is created along with the fragment, so messages are handled on the looper of the
	 * thread that built it, where the list views may be touched.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case CHANGE_LEVEL:
				// The loop only logs each entry's fields; the list itself reaches the adapter
				// through setData below.
				Map<String, Object> dataMap = new HashMap<String, Object>();
				for (int i = 0; i < dataList.size(); i++) {
					dataMap = dataList.get(i);
					String title = (String) dataMap.get("title");
					String number = (String) dataMap.get("number");
					String location = (String) dataMap.get("location");
					String url_bmp = (String) dataMap.get("url_bmp");
					String deviceId = (String) dataMap.get("deviceId");

					Log.e(TAG, ";title=" + title + ";number=" + number
							+ ";location=" + location + ";url_bmp=" + url_bmp
							+ ";deviceId=" + deviceId);
				}
				// notifyDataSetChanged after setData makes the list redraw from the new dataList
				// reference.
				devicesAdapter.setData(dataList);
				devicesAdapter.notifyDataSetChanged();
				listView.onRefreshComplete();

				break;
			}
		}
	};

	/** 协助对商品数据进行解析 **/
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread and replaces dataList there. While resultString is still
			// empty, dataList is kept; the message is sent either way, so onRefreshComplete is
			// called.
			getDeviceList(url_deviceList);
			Log.e(TAG, resultString);
			if (!resultString.equals("")) {
				dataList = parseJsonData(resultString);
			}
			handler.sendEmptyMessage(CHANGE_LEVEL);
		}
	};

	/** 解析数据 **/
	private List<Map<String, Object>> parseJsonData(String jsonStr) {

		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try {
			JSONObject deviceList_jo = new JSONObject(jsonStr);
			// A reply without returnCode or returnContent throws here and yields an empty list; a
			// bad entry later stops parsing at that point, and the entries already parsed are
			// still returned.
			int returnCode = deviceList_jo.getInt("returnCode");
			deviceList_ja = deviceList_jo.getJSONArray("returnContent");
			for (int i = 0; i < deviceList_ja.length(); i++) {
				JSONObject deviceList_ja_jo = deviceList_ja.getJSONObject(i);
				String devId = deviceList_ja_jo.getString("deviceId");
				String deviceIcon = deviceList_ja_jo.getString("mIcon");
				String symbolicAddress = deviceList_ja_jo
						.getString("symbolicAddress");
				String buildingName = deviceList_ja_jo.getString("buildingName");
				String floorNum = deviceList_ja_jo.getString("floorName");
				String deviceName = deviceList_ja_jo.getString("deviceCode");
				String capacity = deviceList_ja_jo.getString("capacity");
				String effectCapacity = deviceList_ja_jo
						.getString("effectCapacity");

				// Icon paths are appended to the project base; for example, mIcon "/icon/1.png"
				// gives url_deviceList_original followed by "/icon/1.png".
				String url_bmp = url_deviceList_original + deviceIcon;

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("deviceId", devId);
				// Every row gets the same local drawable, which getView sets before it starts the
				// asynchronous icon load.
				map.put("img", R.drawable.simple_test);
				map.put("title", deviceName);
				// deviceCode is stored twice, as the row title and as the deviceCode extra that
				// onItemClick passes to SelectFood.
				map.put("deviceCode", deviceName);
				// With effectCapacity "5" and capacity "20" the row shows 剩余：5/20; location joins
				// building and floor with no separator, so "B" and "3F" give "B3F".
				map.put("number", "剩余：" + effectCapacity + "/" + capacity);
				map.put("location", buildingName + floorNum);
				map.put("url_bmp", url_bmp);

				list.add(map);
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	/**
	 * List adapter that binds each map to the simple layout through DevicesViewHolder; it keeps
	 * the list reference passed in, so new data reaches the view only through setData and a
	 * notify.
	 */
	private class DevicesAdapter extends BaseAdapter {
		private List<Map<String, Object>> list;
		private LayoutInflater inflater;
		private String[] keyString;
		private DevicesViewHolder holder;

		public DevicesAdapter(Context context,
				List<Map<String, Object>> listItems, String[] from) {
			super();
			this.list = listItems;
			this.keyString = new String[from.length];
			this.keyString = from.clone();
			this.inflater = LayoutInflater.from(context);
		}

		public void setData(List<Map<String, Object>> list) {
			this.list = list;
		}

		public List<Map<String, Object>> getData() {
			return this.list;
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

			// Reused rows carry their holder as the view tag, so findViewById runs only when a row
			// is first inflated.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.simple, null);
				holder = new DevicesViewHolder();
				holder.img = (ImageView) convertView
						.findViewById(R.id.deviceImg);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.number = (TextView) convertView.findViewById(R.id.number);
				holder.location = (TextView) convertView
						.findViewById(R.id.location);
				convertView.setTag(holder);
			} else {
				holder = (DevicesViewHolder) convertView.getTag();
			}
			ImageView icon = holder.img;
			// The drawable is set first, then AsyncTaskImageLoad gets the ImageView and the
			// url_bmp value; a new load starts on every getView call, including for recycled rows.
			holder.img.setImageResource((Integer) list.get(position).get(
					keyString[0]));

			/** 异步加载图片 **/
			String bmpUrl = (String) list.get(position).get(keyString[4]);
			AsyncTaskImageLoad atdImageLoad = new AsyncTaskImageLoad(
					getActivity(), icon);
			atdImageLoad.execute(bmpUrl);

			String deviceId = (String) list.get(position).get(keyString[5]);

			holder.title.setText((String) list.get(position).get(keyString[1]));
			holder.number.setText((String) list.get(position).get(keyString[2]));
			holder.location.setText((String) list.get(position).get(
					keyString[3]));

			return convertView;
		}
	}

	private class DevicesViewHolder {
		public ImageView img;
		public TextView title;
		public TextView number;
		public TextView location;
	}

	/** 检查可用网络是否存在 **/
	private boolean isNetworkAvailable(Activity activity) {
		boolean bisConnFlag = false;

		ConnectivityManager connectivityManager = (ConnectivityManager) activity
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);

		if (connectivityManager != null) {
			NetworkInfo[] networkinfo = connectivityManager
					.getAllNetworkInfo();
			if (networkinfo != null && networkinfo.length > 0) {
				for (int i = 0; i < networkinfo.length; i++) {
					Log.e(TAG,
							i + "===状态===" + networkinfo[i].getState() + "");
					Log.e(TAG, i + "===类型===" + networkinfo[i].getTypeName()
							+ "");
					if (networkinfo[i].getState() == NetworkInfo.State.CONNECTED) {
						bisConnFlag = true;
						break;
					}
				}
			}
		}
		return bisConnFlag;
	}

}
