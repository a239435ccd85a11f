package com.evdeza.vpager.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdeza.IndentDetailActivity;
import com.evdeza.MyOrderPage;
import com.evdeza.adapter.MyAllOrderAdapter;
import com.evdeza.entity.IndentModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The all-orders tab: every order of the customer but the refund ones (no orderStatus is sent).
 * It shows them through the page's shared orderAllAdapter, which the page's delete mode works on,
 * and hands its list to that adapter whenever the tab comes into view.
 */
public class FragmentAll extends Fragment {
	private final String TAG = getClass().getName();
	private View view;
	private List<IndentModel> list;
	private MyAllOrderAdapter orderAllAdapter;
	private ShowService showService;
	private SharedPreferences preferences;
	private ListView listView;
	private RelativeLayout no_order_item;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(getLayout(), null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		preferences = LoginUserUtils.getUserSharedPreferences(getActivity());
		showService = new ShowService();
		orderAllAdapter = ((MyOrderPage) getActivity()).orderAllAdapter;
		no_order_item = (RelativeLayout) view.findViewById(R.id.no_order_item);
		listView = (ListView) view.findViewById(getListId());
		listView.setAdapter(orderAllAdapter);
		listView.setOnItemClickListener(itemClickListener);
	}

	int getLayout() {
		return R.layout.frag_all;
	}

	int getListId() {
		return R.id.lvAll;
	}

	/** The orderStatus asked for: none, so all but the refund orders. */
	String getOrderStatus() {
		return null;
	}

	public List<IndentModel> getList() {
		return list;
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (isVisibleToUser) {
			// Tells the page which list its delete bar follows: empty for this one, "3" for wait-evaluate.
			Constant.ISMARKING = getOrderStatus() == null ? "" : getOrderStatus();
		}
		if (isVisibleToUser && list != null) {
			orderAllAdapter.setData(list);
			orderAllAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		new Thread(runnable).start();
	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			IndentModel indentModel = list.get(position);
			Intent intent = new Intent(getActivity(), IndentDetailActivity.class);
			intent.putExtra("orderNum", indentModel.getOrderNum());
			startActivityForResult(intent, 0);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			@SuppressWarnings("unchecked")
			Map<String, Object> showIdentMap = (Map<String, Object>) msg.obj;
			if (showIdentMap.isEmpty()) {
				Utility.toastShow(getActivity(), R.string.network_exception);
				return;
			}
			// Any code but "1" means no orders: the list empties and the no-order view shows.
			list = new ArrayList<IndentModel>();
			if (showIdentMap.get("returnCode").equals("1")) {
				list.addAll((List<IndentModel>) showIdentMap.get("indentList"));
			}
			no_order_item.setVisibility(list.isEmpty() ? View.VISIBLE : View.INVISIBLE);
			listView.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
			setUserVisibleHint(getUserVisibleHint());
		}
	};

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			String customerId = preferences.getString("customerId", "null");
			Log.e(TAG, UploadData.uploadIndentData(customerId, getOrderStatus()).toString());
			Message msg = Message.obtain();
			msg.obj = showService.showIndentService(UploadData.uploadIndentData(customerId, getOrderStatus()));
			handler.sendMessage(msg);
		}
	};
}
