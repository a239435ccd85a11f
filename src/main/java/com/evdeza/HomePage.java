/*
 * Shows a banner of ad pictures and a list of devices near a place, and opens a device's goods
 * page or a place picker on tap. The banner starts from a POST in onCreate. Its parsed picture
 * list reaches the UI thread through handler as WHEEL_INFO, or as WHEEL_NO_NET when there is none,
 * and initBanner rebuilds the banner. On each resume, updateBundle takes any place handed back
 * through HomeActivity. refreshDevice then either runs runnable on a worker thread for that place,
 * or asks the shared location client for the current position. runnable queries ShowService and
 * posts the result map to handler as message 0, which refills the list in place.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.evdeza.adapter.HomePageAdapter;
import com.evdeza.adapter.ImageAdapter;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.entity.DeviceModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.AppApplication;
import com.evdeza.util.Constant;
import com.evdeza.util.FadingActionBarHelper;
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
import org.json.JSONObject;
import org.taptwo.android.widget.CircleFlowIndicator;
import org.taptwo.android.widget.ViewFlow;

public class HomePage extends ScrollRefreshFragment {

	private final String TAG = getClass().getName();

	public static long difference;// 手机时间和服务器时间的差
	private View view;
	private ListView listView;
	private RelativeLayout actionbarTitle;
	private TextView location_tv;
	private HomePageAdapter homePageAdapter;
	private List<DeviceModel> data;
	private String address = "";// 用于存选择地址和自动获取地址,需要手动将地址传到ActionBar位置
	private LocationClient locationClient;
	private Application application;
	private Activity activity;
	private ViewFlow viewFlow;
	/**
	 * Message codes for handler; code 0, used for the device result, is written as a literal in
	 * runnable and handleMessage.
	 */
	protected static final int WHEEL_INFO = 0x1;
	protected static final int WHEEL_NO_NET = 0x2;
	private ShowService showService;
	/**
	 * Place id from the last result bundle; runnable sends it once and then resets it to empty, so
	 * a later refresh without a new addressId sends an empty id.
	 */
	private String companyStr = "";
	/**
	 * longitude and latitude come either from the result bundle or from the application's last
	 * fix, depending on whether an address was chosen (see updateUploadData).
	 */
	private String longitude;
	private String latitude;
	private String companyId;
	/**
	 * Absolute picture addresses for the banner; null until the first successful picture request,
	 * and initBanner treats null as its fallback case.
	 */
	private ArrayList<String> urls;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		setOnHeaderScrollChangedListener(new HeaderFragment.OnHeaderScrollChangedListener());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initWheel();
	}

	private void initWheel() {
		HttpUtils httpUtils = new HttpUtils();
		RequestParams params = new RequestParams();
		try {
			JSONObject mJsonObject = new JSONObject();
			mJsonObject.put("adPicType", "1");
			params.setBodyEntity(new StringEntity(mJsonObject.toString()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		httpUtils.send(HttpRequest.HttpMethod.POST, Constant.getBaseUrl()
				+ "/api/app/getAppAdPictures", params,
				new RequestCallBack<String>() {

					@Override
					public void onFailure(HttpException error, String message) {
						Log.e("tag", "" + message);
						// A failure still rebuilds the banner, keeping whatever urls held before.
						handler.obtainMessage(WHEEL_NO_NET, "").sendToTarget();
					}

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						Log.e("tag", "" + responseInfo);
						String objectString = responseInfo.result;
						Gson gson = new Gson();
						WheelInfo mInfo = gson.fromJson(objectString,
								WheelInfo.class);
						ArrayList<WheelInfo.InfoUrl> mInfoUrl = mInfo != null ? mInfo.getReturnContent() : null;
						// Without a picture list the banner is rebuilt as after a failure.
						handler.obtainMessage(mInfoUrl != null ? WHEEL_INFO : WHEEL_NO_NET, mInfoUrl)
								.sendToTarget();
					}
				});
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater,
			ViewGroup container) {
		view = inflater.inflate(R.layout.homepage, container, false);

		// The clock offset is fetched on a worker thread so the view is returned without waiting;
		// difference keeps its prior value until that thread finishes.
		new Thread(new Runnable() {
			public void run() {
				difference = Utility.getDifference();
			}
		}).start();

		activity = getActivity();
		application = getActivity().getApplication();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	/**
	 * Without a chosen address the coordinates are taken from the application object here. With
	 * one, the values that updateBundle read from the result bundle are kept.
	 */
	private void updateUploadData(String companyStr) {
		try {
			// companyId is what runnable sends, copied from companyStr on every run.
			this.companyId = companyStr;
			if ("".equals(address)) {
				longitude = ((AppApplication) application).mLongitude;
				latitude = ((AppApplication) application).mLatitude;
			}
		} catch (Exception e) {
			Log.e(TAG, "HomePage Location Break");
		}
	}

	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		initLocation_home();

		showService = new ShowService();
		listView = (ListView) view.findViewById(R.id.device_h_lv);
		listView.setAdapter(getListAdapter());
		listView.setOnItemClickListener(itemClickListener);
	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.setCustomView(R.layout.actionbar_homepage);
		actionbarTitle = (RelativeLayout) mActionBar.getCustomView()
				.findViewById(R.id.actionbar_title_rl);
		actionbarTitle.setOnClickListener(clickListener);
		location_tv = (TextView) mActionBar.getCustomView().findViewById(
				R.id.location_tv);
		mActionBar.getCustomView().setBackground(
				getResources().getDrawable(R.drawable.actionbar_bg));
		mFadingActionBarHelper = new FadingActionBarHelper(mActionBar,
				getResources().getDrawable(R.drawable.actionbar_bg));
	}

	private void initLocation_home() {
		((AppApplication) application).mLocationResult = this.location_tv;
		((AppApplication) application).runnable = this.runnable;
		// The application object now holds the action-bar text view and runnable, and lends back
		// its location client, which refreshDevice starts when no place was chosen.
		locationClient = ((AppApplication) application).mLocationClient;
		((AppApplication) application).initLocation();
	}

	private void refreshDevice() {
		// A chosen place wins: the application's link to the text view is dropped, the address is
		// shown, and the device query runs with the stored coordinates.
		if (!"".equals(address)) {
			((AppApplication) application).mLocationResult = null;
			// a pull to refresh calls this on a worker thread
			location_tv.post(new Runnable() {
				public void run() {
					location_tv.setText(address);
				}
			});
			new Thread(runnable).start();
		} else {
			// Without a chosen place, the shared client is started and asked for a fix.
			locationClient.start();
			locationClient.requestLocation();
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// initBanner runs on every start and again from handler when pictures arrive or fail, so
		// the banner is set up more than once.
		initBanner();
	}

	private void initBanner() {
		viewFlow = (ViewFlow) view.findViewById(R.id.viewflow);
		/** 圆点指示符 */
		CircleFlowIndicator indic = (CircleFlowIndicator) view
				.findViewById(R.id.viewflowindic);
		viewFlow.setFlowIndicator(indic);

		// With loaded pictures, the side buffer equals their count; otherwise a buffer of 3 and an
		// adapter given null urls and a count of 3 are used.
		if (urls != null) {
			viewFlow.setmSideBuffer(urls.size());
			viewFlow.setAdapter(new ImageAdapter(activity, urls));
		} else {
			viewFlow.setmSideBuffer(3);
			viewFlow.setAdapter(new ImageAdapter(activity, urls), 3);
		}
		viewFlow.setTimeSpan(4500);
		viewFlow.setSelection(3 * 1000); // 设置初始位置
		viewFlow.startAutoFlowTimer(); // 启动自动播放
	}

	@Override
	public void onResume() {
		super.onResume();
		// updateBundle must run first so that refreshDevice sees a newly chosen address.
		updateBundle();
		refreshDevice();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	ListBaseAdapter<DeviceModel> getListAdapter() {
		// data is the list the adapter is built with; handler clears and refills this same list
		// rather than replacing it.
		data = new ArrayList<DeviceModel>();
		homePageAdapter = new HomePageAdapter(activity, data);
		return homePageAdapter;
	}

	/*********** 响应事件 **********************/
	@Override
	protected void updateData() {
		refreshDevice();
	}

	/**
	 * 读取HomeActivity返回的地址信息
	 */
	private void updateBundle() {
		// Only a bundle with address, longitude and latitude all present replaces the place;
		// addressId is optional, and without it companyStr stays as it was.
		Bundle bundle = ((HomeActivity) activity).getResultBundle();
		if (null != ((HomeActivity) activity).getResultBundle()) {
			if (bundle.containsKey("address") && bundle.containsKey("longitude")
					&& bundle.containsKey("latitude")) {
				address = bundle.getString("address");
				longitude = bundle.getString("longitude");
				latitude = bundle.getString("latitude");
				if (bundle.containsKey("addressId"))
					companyStr = bundle.getString("addressId");
			}
		}

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View itemView, int position,
				long id) {
			// position indexes the adapter's current data; the local address below is the device's
			// address and shadows the field.
			DeviceModel deviceModel = homePageAdapter.getData().get(position);
			String deviceCode = deviceModel.getDeviceCode();
			String machineId = deviceModel.getMachineId();
			String machineIcon = deviceModel.getMachineIcon();
			String address = deviceModel.getAddress();
			String effectCapacity = deviceModel.getEffectCapacity();
			String distance = deviceModel.getDistance();
			String grade = deviceModel.getGrade();

			// 临时存放终端位置机器编号
			SharedPreferences share = LoginUserUtils
					.getUserSharedPreferences(activity);
			SharedPreferences.Editor editor = share.edit();
			// machineId is also saved to the user's preferences; commit writes synchronously, so
			// it is stored before the next activity starts.
			editor.putString("machineId", machineId);
			editor.commit();
			Log.e("tag", "machineId" + machineId);
			Bundle bundle = new Bundle();
			bundle.putString("deviceCode", deviceCode);
			bundle.putString("machineId", machineId);
			bundle.putString("machineIcon", machineIcon);
			bundle.putString("address", address);
			bundle.putString("effectCapacity", effectCapacity);
			bundle.putString("distance", distance);
			bundle.putString("grade", grade);
			Intent intent = new Intent(activity, GoodsSelectActivity.class);
			intent.putExtras(bundle);
			startActivityForResult(intent, 0);
		}

	};

	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, LocationActivity.class);
			startActivityForResult(intent, 0);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 carries runnable's result map: an empty map shows a network-error toast,
			// returnCode "1" replaces the rows, and any other code only prints a message.
			if (msg.what == 0) {
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				Object returnCode;
				if (!result.isEmpty()) {
					returnCode = result.get("returnCode");
					if (returnCode.equals("1")) {
						@SuppressWarnings("unchecked")
						List<DeviceModel> showlist = (List<DeviceModel>) result
								.get("deviceList");

						// Clears in place so the adapter keeps the same list reference. An empty
						// device list leaves no rows of the place before.
						data.removeAll(data);
						if (!showlist.isEmpty()) {
							for (int i = 0; i < showlist.size(); i++) {
								data.add(showlist.get(i));
							}
						}
						homePageAdapter.setData(data);
						homePageAdapter.notifyDataSetChanged();
						// The list height is recalculated after the new rows are set.
						Utility.reSetListViewHeight(listView);
					} else {
						System.out.println("没有获取到数据");
					}
				} else {
					if (activity != null) {
						Utility.toastShow(activity, R.string.network_exception);
					}
				}
			} else if (msg.what == WHEEL_INFO) {
				ArrayList<WheelInfo.InfoUrl> mInfoUrls = (ArrayList<WheelInfo.InfoUrl>) msg.obj;
				String baseUrl = Constant.getBaseUrl();
				// Each picture path p becomes baseUrl + "/" + p; the list is rebuilt from scratch
				// on each WHEEL_INFO.
				urls = new ArrayList<String>();
				for (int i = 0; i < mInfoUrls.size(); i++) {
					WheelInfo.InfoUrl mInfoUrl = mInfoUrls.get(i);
					urls.add(baseUrl + "/" + mInfoUrl.getAdPicUrl());
				}
				initBanner();
			} else if (msg.what == WHEEL_NO_NET) {
				initBanner();
			}

		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// updateUploadData copies companyStr into companyId and, when no address was chosen,
			// pulls the coordinates from the application object.
			updateUploadData(HomePage.this.companyStr);
			Log.e(TAG,
					UploadData.uploadDeviceData(companyId, longitude, latitude)
							.toString());
			// showDeviceService runs on this worker thread; only the map it returns crosses to the
			// UI thread.
			Map<String, Object> result = HomePage.this.showService
					.showDeviceService(UploadData.uploadDeviceData(companyId,
							longitude, latitude));
			// Cleared so the place id is sent only with this one query.
			HomePage.this.companyStr = "";

			/****** 使用handler管理线程间的消息 *********/
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			HomePage.this.handler.sendMessage(msg);
		}
	};
}
