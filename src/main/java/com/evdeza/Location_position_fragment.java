/*
 * Shows an auto-location row and the saved location history. Either choice returns a location to
 * the hosting activity with result code 1 and finishes it. The history lives in the
 * "location_history" preferences under "history", as a JSON object whose own "history" field holds
 * a Gson-encoded PositionModel list. onResume reparses that list into the adapter each time.
 * Tapping the location row takes a background fix with the application's shared LocationClient,
 * and the footer row opens a dialog that wipes the stored history. setUpViewComponent, run from
 * onActivityCreated, must come before onResume, because updateAdapter uses the adapter and footer
 * view it creates.
 */
package com.evdeza;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.adapter.LocationHistoryAdapter;
import com.evdeza.entity.PositionModel;
import com.evdeza.util.AppApplication;
import com.zalreza.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Location_position_fragment extends BackHandledFragment_Location
{
    // 整个View
    private View view;
    // view中的控件
    private TextView clear_record_tv, location_tip_tv;
    private RelativeLayout location_rl;
    private ListView listView;
    // LocationHistoryAdapter
    private LocationHistoryAdapter locationHistoryAdapter;
    // Activity
    private Activity activity;
    /**
     * Cast to AppApplication wherever it is used. That class owns the LocationClient and the
     * latest address and coordinates that go into each result.
     */
    private Application application;
    private LocationClient locationClient;
    // List
    private List<PositionModel> data;
    // preferences
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
	// 获得Fragment的布局
	view = inflater.inflate(R.layout.location_f1, null);
	// The activity and application are captured here for the listeners and the location task to
	// use later.
	application = getActivity().getApplication();
	activity = getActivity();
	return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
	super.onActivityCreated(savedInstanceState);
	// 获得控件
	setUpViewComponent();
    }

    private void setUpViewComponent()
    {
	// 获得共同的SharedPreferences
	preferences = activity.getSharedPreferences("location_history", Context.MODE_PRIVATE);
	// This editor is used only by the clear dialog, which wipes every key in this preferences
	// file.
	editor = preferences.edit();
	// 启动初始化
	initLocation();
	// 初始化值
	location_tip_tv = (TextView) view.findViewById(R.id.location_tip_tv);
	// 获得控件
	location_rl = (RelativeLayout) view.findViewById(R.id.location_rl);
	// 设置点击事件
	location_rl.setOnClickListener(clickListener);
	// 获取和设置控件
	listView = (ListView) view.findViewById(R.id.record_lv);
	listView.setAdapter(getListAdapter());
	// 处理列表当中的Item
	listView.setOnItemClickListener(itemClickListener);
	// 获得脚部View
	View listViewFooter = LayoutInflater.from(activity).inflate(R.layout.location_footer_f1, null);
	listView.addFooterView(listViewFooter);
	// 清除按钮的设定
	clear_record_tv = (TextView) listViewFooter.findViewById(R.id.clear_historyRecord_tv);
    }

    // 初始化界面时候初始化定位，当点击自动定位的时候直接setResult信息
    private void initLocation()
    {
	// Reuses the application's client and lets the application configure it before any start.
	locationClient = ((AppApplication) application).mLocationClient;
	((AppApplication) application).initLocation();
    }

    private void startLocating()
    {
	// The client is started before requestLocation asks it for a fix.
	locationClient.start();
	locationClient.requestLocation();
    }

    // 当点击返回的时候，会重新加载界面
    @Override
    public void onResume()
    {
	super.onResume();
	// 刷新界面的数据
	updateAdapter();
    }

    private void updateAdapter()
    {
	// 首先获得data的值
	Gson gson = new Gson();
	// Empties the list in place, so if parsing fails the adapter is left showing no rows.
	data.removeAll(data);
	String location_record = preferences.getString("history", "");
	try
	{
	    // When nothing is stored, or the text is not an object with a "history" string, the
	    // JSONException is caught and data stays the emptied list.
	    JSONObject jObject = new JSONObject(location_record);
	    location_record = jObject.getString("history");
	    data = gson.fromJson(location_record, new TypeToken<List<PositionModel>>()
	    {
	    }.getType());
	}
	catch (JSONException e)
	{
	    e.printStackTrace();
	}
	locationHistoryAdapter.setData(data);
	locationHistoryAdapter.notifyDataSetChanged();
	// 判断data的数值和设置清除历史纪录按钮的可见性
	if (data.size() > 0)
	{
	    // This only ever makes the clear link visible. Hiding it is left to the clear dialog.
	    clear_record_tv.setVisibility(View.VISIBLE);
	}
    }

    // ------------------数据的初始化和ListView的点击事件------------------
    private ListBaseAdapter<PositionModel> getListAdapter()
    {
	// 放入列表中的数据
	data = new ArrayList<PositionModel>();
	locationHistoryAdapter = new LocationHistoryAdapter(getActivity(), data);
	return locationHistoryAdapter;
    }

    // 选择ListView中的数据，点击脚部View时弹出清除纪录的对话框
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener()
    {
	private PositionModel positionModel;

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
	    // The footer is added after the data rows, so its position equals the row count. With
	    // three records, the rows are positions 0 to 2 and the footer is 3.
	    if (position == locationHistoryAdapter.getCount())
	    {
		CharSequence message = getResources().getText(R.string.alertDialog_subtitle);
		invokeAlertDialog(activity, R.string.alertDialog_title, message);
	    }
	    else
	    {
		positionModel = locationHistoryAdapter.getData().get(position);
		// The coordinates come from the application's current values, not from the record. The
		// record supplies only its companyId and companyName.
		String longitude = ((AppApplication) application).getCurrentLongitude();
		String latitude = ((AppApplication) application).getCurrentLatitude();
		String companyId = positionModel.getCompanyId();
		String companyName = positionModel.getCompanyName();
		Intent intent = new Intent();
		intent.putExtra("addressId", companyId);
		intent.putExtra("address", companyName);
		intent.putExtra("longitude", longitude);
		intent.putExtra("latitude", latitude);
		// Result code 1 carries the choice back, and the activity closes right after.
		activity.setResult(1, intent);
		activity.finish();
	    }
	}
    };

    // ------------------------------点击事件的处理
    private View.OnClickListener clickListener = new View.OnClickListener()
    {
	@Override
	public void onClick(View v)
	{
	    switch (v.getId())
	    {
	    // 点击自动定位位置的时候会把定位的数据通过setResult返回给Activity
	    case R.id.location_rl:
		// Disabled so a second tap cannot start another fix while this one is still waiting.
		location_rl.setEnabled(false);
		AsyncTask<Void, Void, Void> autoPositioning = new AsyncTask<Void, Void, Void>()
		{
		    @Override
		    protected void onPreExecute()
		    {
			location_tip_tv.setText(getResources().getString(R.string.locating));
		    }

		    @Override
		    protected Void doInBackground(Void... params)
		    {
			// 启动刷新
			startLocating();
			// 这个地方需要等待
			try
			{
			    // Waits until the application's listener has taken the fix and stopped the client,
			    // so the application getters afterwards return this fix.
			    while (locationClient.isStarted())
			    {
				Thread.sleep(100);
			    }
			}
			catch (InterruptedException e)
			{
			    e.printStackTrace();
			}
			return null;
		    }

		    @Override
		    protected void onPostExecute(Void result)
		    {
			// The activity reference is checked before the result is built.
			if (null != activity)
			{
			    // Shown in the tip text and returned with result code 1, like a history choice but
			    // without an addressId extra.
			    String address = ((AppApplication) application).getCurrentAddress();
			    String longitude = ((AppApplication) application).getCurrentLongitude();
			    String latitude = ((AppApplication) application).getCurrentLatitude();
			    // 放入封装好的数据来，使用setResult()的方式
			    location_tip_tv.setText(address);
			    Intent intent = new Intent();
			    intent.putExtra("address", address);
			    intent.putExtra("longitude", longitude);
			    intent.putExtra("latitude", latitude);
			    activity.setResult(1, intent);
			    // 此时应该结束当前Activity
			    activity.finish();
			    // 处理完毕以后，该按钮可以使用
			    location_rl.setEnabled(true);
			}
		    }
		};
		autoPositioning.execute();
		break;
	    default:
		break;
	    }
	}
    };

    // 设定onBackPressed,返回事件-->返回紧接的Fragment
    @Override
    protected boolean onBackPressed()
    {
	// Returning false leaves every back press to LocationActivity's own stack handling.
	return false;
    }

    @Override
    public void onStart()
    {
	super.onStart();
	// Registers this fragment as the back handler each time it starts. mBackHandledInterface is
	// inherited from the base fragment class.
	mBackHandledInterface.setSelectedFragment(this);
    }

    // 定义提醒是否清除所有纪录的对话框
    private void invokeAlertDialog(Context context, int titleId, CharSequence message)
    {
	// Back and outside touches cannot dismiss the dialog, so one of its two buttons must close it.
	AlertDialog dialog = new AlertDialog.Builder(context).create();
	dialog.setTitle(titleId);
	dialog.setMessage(message);
	dialog.setCancelable(false);// 不能用于后退
	dialog.setCanceledOnTouchOutside(false);// 不可取消
	dialog.show();
	Window window = dialog.getWindow();
	// The custom layout replaces the dialog content after show(), so the message is written again
	// into that layout's own subtitle view.
	window.setContentView(R.layout.alertdialog);
	((TextView) window.findViewById(R.id.alertDialog_subTitle)).setText(message);
	Button ok_btn = (Button) window.findViewById(R.id.alertDialog_ok_btn);
	Button cancel_btn = (Button) window.findViewById(R.id.alertDialog_cancel_btn);
	View.OnClickListener clickListener = new View.OnClickListener()
	{
	    @Override
	    public void onClick(View v)
	    {
		switch (v.getId())
		{
		case R.id.alertDialog_ok_btn:
		    // clear() followed by commit() removes every key in location_history synchronously.
		    // The in-memory list and the adapter are then emptied to match.
		    editor.clear();
		    editor.commit();
		    data.removeAll(data);
		    locationHistoryAdapter.setData(data);
		    locationHistoryAdapter.notifyDataSetChanged();
		    clear_record_tv.setVisibility(View.GONE);
		    dialog.cancel();
		    break;
		case R.id.alertDialog_cancel_btn:
		    dialog.cancel();
		    break;
		default:
		    break;
		}
	    }
	};
	ok_btn.setOnClickListener(clickListener);
	cancel_btn.setOnClickListener(clickListener);

    }

}
