/*
 * Shows the current customer's orders waiting to be taken in a pull-to-refresh list, with no
 * countdowns. On resume and on pull-down, runnable fetches the orders on a new thread with status
 * "1" and posts the result map to handler, which refills the data list behind the adapter or shows
 * the empty placeholder.
 */
package com.evdeza.vpager.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ListFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdeza.IndentDetailActivity;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.adapter.MyAllOrderAdapter;
import com.evdeza.entity.IndentModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Utility;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zalreza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FragmentWaitTake extends ListFragment {
	private final String TAG = getClass().getName();
	private View view;
	private List<IndentModel> data;
	private ListBaseAdapter<IndentModel> orderAllAdapter;
	private ShowService showService;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private PullToRefreshListView listView;
	private RelativeLayout no_order_item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.frag_waittake, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViewComponent();
		// Assigned after setUpViewComponent; handler reads it only once a load returns, which
		// comes later.
		no_order_item = (RelativeLayout) view.findViewById(R.id.no_order_item);
	}

	/**
	 * 初始化各个控件以及添加相应事件监听
	 */
	private void setUpViewComponent() {
		preferences = LoginUserUtils.getUserSharedPreferences(getActivity());
		editor = preferences.edit();
		showService = new ShowService();
		listView = (PullToRefreshListView) view.findViewById(R.id.waitTake_lv);
		// This adapter is set on the pull-to-refresh list before getlistAdapter is called again
		// below.
		listView.setAdapter(getlistAdapter());
		//<---定义下拉刷新模式
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        //<---实现下拉刷新时方法的回调
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // The refresh animation is closed after a fixed two seconds, whether or not the
                // data has arrived.
                new Thread(runnable).start();
                handler.postDelayed(new Runnable() {
                    @Override
					public void run() {
                        //关闭刷新动画
                        listView.onRefreshComplete();
                    }
                },2000);
			}
		});
		// Calling getlistAdapter again replaces data and orderAllAdapter with a new pair, and that
		// second pair is the one handler fills.
		setListAdapter(getlistAdapter());
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List<IndentModel> list = orderAllAdapter.getData();
			IndentModel indentModel = list.get(position);
			String orderNum = indentModel.getOrderNum();
			Intent intent = new Intent(getActivity(), IndentDetailActivity.class);
			intent.putExtra("orderNum", orderNum);
			startActivityForResult(intent, 0);
		}
	};
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				Map<String, Object> showIdentMap = (Map<String, Object>) msg.obj;
				if (!showIdentMap.isEmpty()) {
					// returnCode "1" means the list is usable; any other code hides the list and
					// shows the placeholder.
					if (showIdentMap.get("returnCode").equals("1")) {
						List<IndentModel> showlist = (List<IndentModel>) showIdentMap
								.get("indentList");
						// An empty result clears data, hides the list and shows the placeholder.
						if (!showlist.isEmpty()) {
							data.clear();
							listView.setVisibility(View.VISIBLE);
							for (int i = 0; i < showlist.size(); i++) {
								data.add(showlist.get(i));
							}
							no_order_item.setVisibility(View.INVISIBLE);
							orderAllAdapter.setData(data);
							orderAllAdapter.notifyDataSetChanged();
						} else {
							data.clear();
							orderAllAdapter.notifyDataSetChanged();
							listView.setVisibility(View.GONE);
							no_order_item.setVisibility(View.VISIBLE);
						}
					} else {
						listView.setVisibility(View.GONE);
						no_order_item.setVisibility(View.VISIBLE);
						System.out.println("没有获取到数据");
					}
				} else {
					Utility.toastShow(getActivity(), R.string.network_exception);
				}
			}
		};
	};

	/**
	 * 点击每一item进行跳转
	 */
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		List<IndentModel> list = orderAllAdapter.getData();
		// Position 0 is the pull-to-refresh header row, so data index is position - 1.
		IndentModel indentModel = list.get(position-1);
		String orderNum = indentModel.getOrderNum();
		Intent intent = new Intent(getActivity(), IndentDetailActivity.class);
		intent.putExtra("orderNum", orderNum);
		startActivityForResult(intent, 0);
	}

	// 上传的数据
	private String customerId;
	private String orderStatus;

	@Override
	public void onResume() {
		super.onResume();
		// Each resume reloads the list on a new thread.
		new Thread(runnable).start();
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Reads the request fields, calls the service off the main thread and posts the map as
			// what = 0, so all view changes happen in handleMessage.
			updateUploadData();
			// 联网获取数据
			Log.e(TAG, UploadData.uploadIndentData(customerId, orderStatus)
					.toString());
			Map<String, Object> showCurIdentResult = showService.showIndentService(
					UploadData.uploadIndentData(customerId, orderStatus));
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = showCurIdentResult;
			handler.sendMessage(msg);
		}
	};

	ListBaseAdapter<IndentModel> getlistAdapter() {
		data = new ArrayList<IndentModel>();
		orderAllAdapter = new MyAllOrderAdapter(getActivity(), data);
		return orderAllAdapter;
	}

	private void updateUploadData() {
		// Falls back to the text "null" when no customerId is stored; the status sent with every
		// request here is "1".
		customerId = preferences.getString("customerId", "null");
		orderStatus = "1";
	}

}
