/*
 * Shows the places matching a location search and returns the one the user picks. When the
 * activity is created, the list is bound to an adapter built on the shared `data` list. Each
 * resume starts `runnable` on a new thread: it reads the search text, calls `ShowService` and
 * posts the result map to `handler`. `handler` then refills `data`, shows the no-result view or a
 * network toast. Tapping a place puts it first in the JSON history kept in the `location_history`
 * preferences, passes its id, name and the current coordinates back with result code 1, and
 * finishes the activity.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.content.Context;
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.adapter.PositionSearchAdapter;
import com.evdeza.entity.PositionModel;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.AppApplication;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * location_f2对应的fragment
 */
public class Location_search_fragment extends BackHandledFragment_Location {
	private final String TAG = getClass().getName();
	private View view;
	private ShowService showService;
	private ListView listView;
	private PositionSearchAdapter positionSearchAdapter;
	/**
	 * Same list object the adapter was built on, so changes made here show in the list after
	 * notifyDataSetChanged.
	 */
	private List<PositionModel> data;
	/**
	 * Starts as the "content" argument, but updateUploadData replaces it with the activity's edit
	 * text before each search.
	 */
	private String search_content;
	private LinearLayout no_search_result_rl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
	            Bundle bundle = getArguments();
	            if (bundle.containsKey("content")) {
					search_content = bundle.getString("content");
				}
	            
	    }
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.location_f2, null);
		return view;
	}
 
	 private SharedPreferences preferences;
	 private SharedPreferences.Editor editor;
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showService = new ShowService();
		((LocationActivity)getActivity()).runnable = runnable;
		// History is stored as one JSON string under the key "history", shaped as
		// {"history":[...]}.
		preferences = getActivity().getSharedPreferences("location_history", Context.MODE_PRIVATE);
        editor = preferences.edit();
		no_search_result_rl = (LinearLayout) view.findViewById(R.id.no_search_result_rl);
		listView = (ListView) view.findViewById(R.id.position_lv);
		// getListAdapter must run before any search result arrives, because handler uses both data
		// and positionSearchAdapter.
		listView.setAdapter(getListAdapter());
		listView.setOnItemClickListener(itemClickListener);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The search runs off the main thread; its result comes back through handler.
		new Thread(runnable).start();
	}
	
	
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		
		private PositionModel positionModel;
		Gson gson = new Gson();
		JSONObject jsonObjectParent = new JSONObject();
		JSONArray jsonArray = new JSONArray();
		
		
		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// The position indexes into the adapter's own list, which is the list shown.
			positionModel = positionSearchAdapter.getData().get(position);
			String longitude = ((AppApplication)getActivity().getApplication()).getCurrentLongitude();
			String latitude = ((AppApplication)getActivity().getApplication()).getCurrentLatitude();
			String companyId = positionModel.getCompanyId();
			String companyName = positionModel.getCompanyName();
			String jsonString = gson.toJson(positionModel);
			try {
				JSONObject jsonObjectChild = new JSONObject(jsonString);
				// The picked place is added before the old entries, so history is newest first.
				jsonArray.put(jsonObjectChild);
				String historyStr_preferences = preferences.getString("history", "");
 		 		// An empty string means nothing has been saved yet, so only the new entry is
 		 		// written.
 		 		if (!historyStr_preferences.equals("")) {
 					JSONObject jsonObject = new JSONObject(historyStr_preferences);
 					String historyStr = jsonObject.getString("history");
 					List<PositionModel> list = gson.fromJson(historyStr, new TypeToken<List<PositionModel>>(){}.getType());
 					// keep earlier history entries, skipping the one just selected
 					for (int i = 0; i < list.size(); i++) {
 						// Duplicates are matched by company name, not id. Example: history [A, B,
 						// C] and picking B gives [B, A, C].
 						if (!companyName.equals(list.get(i).getCompanyName())) {
	 						String jsonStringTemp = gson.toJson(list.get(i));
	 						JSONObject jsonObjectTemp = new JSONObject(jsonStringTemp);
	 						jsonArray.put(jsonObjectTemp);
 						}
 							
						
 					}
 					
	 			}
 				try {
 					jsonObjectParent.put("history", jsonArray);
 					Log.e(TAG, jsonObjectParent.toString());
 					// clear() removes every key in location_history before the new history is
 					// written.
 					editor.clear();
 					editor.putString("history", jsonObjectParent.toString());
 					editor.commit();
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			Intent intent = new Intent();
			intent.putExtra("addressId", companyId);
			intent.putExtra("address", companyName);
			intent.putExtra("longitude", longitude);
			intent.putExtra("latitude", latitude);
			// Result code 1 carries addressId, address, longitude and latitude to the caller.
			getActivity().setResult(1, intent);
			getActivity().finish();
		}
	};


	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			updateUploadData();
			Log.e(TAG, UploadData.uploadSearchData(search_content).toString());
			// An empty map is treated by handler as a network failure.
			Map<String,Object> result = showService.showPositionService(UploadData.uploadSearchData(search_content));
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result; 
			handler.sendMessage(msg);
		}
	};
		
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				/**
				 * 网络开启
				 */
				if (!result.isEmpty()) {
					// The list is emptied in place because the adapter was built on this same
					// list object, so no places of an earlier search stay listed.
					data.removeAll(data);
					// Only returnCode "1" is treated as a successful search with a positionList.
					if(result.get("returnCode").equals("1")) {
						List<PositionModel> showlist = (List<PositionModel>) result.get("positionList");
						if (!showlist.isEmpty()) {
							for (int i = 0; i < showlist.size(); i++) {
								data.add(showlist.get(i));
							}
						}
						// The no-result view shows when the search succeeded but found no places.
						no_search_result_rl.setVisibility(showlist.isEmpty() ? View.VISIBLE : View.GONE);
						positionSearchAdapter.setData(data);
						positionSearchAdapter.notifyDataSetChanged();
						Utility.reSetListViewHeight(listView);
					}
					/**
					 * 该address没有数据
					 */
					else {
						// data was already emptied above, so this clears the list on the screen.
						positionSearchAdapter.notifyDataSetChanged();
						Utility.reSetListViewHeight(listView);
						no_search_result_rl.setVisibility(View.VISIBLE);
						System.out.println("没有获取到数据");
					}
					
				} else {
					// An empty result map means the request failed, so the old results stay on
					// screen.
					Utility.toastShow(getActivity(), R.string.network_exception);
					
				}
			}
		}
	};
	
	private void updateUploadData() {
		// getActivity() is null once the fragment is detached; the earlier search text is then
		// used.
		if (getActivity() != null) {
			search_content = ((LocationActivity)getActivity()).getEditContent();
		}
	}
	 
	ListBaseAdapter<PositionModel> getListAdapter(){
		data = new ArrayList<PositionModel>();
		positionSearchAdapter = new PositionSearchAdapter(getActivity(), data);
		return positionSearchAdapter;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Registers this fragment with the host as the one that receives back presses.
		mBackHandledInterface.setSelectedFragment(this);
	}
	
	@Override
	protected boolean onBackPressed() {
		// Returns false, reporting the back press as not handled here.
		return false;
	}

}
