/*
 * Shows the current customer's orders that wait for payment in a pull-to-refresh list, each
 * visible row counting down the time left to pay. On resume, on pull-down and whenever a countdown
 * finishes, runnable fetches the orders on a new thread and posts the result map to handler.
 * handler refills the shared data list behind the adapter, then two seconds later calls getTime.
 * getTime starts one PayAccountCountDownTimer per visible row and keeps the timers and row
 * TextViews in two parallel lists indexed by data position, which clearList empties or clears one
 * slot of.
 */
package com.evdeza.vpager.frag;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import android.widget.TextView;

import com.evdeza.IndentDetailActivity;
import com.evdeza.MyOrderPage;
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

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class FragmentWaitPay extends ListFragment {
	private final String TAG = getClass().getName();
	private View view;
	private List<IndentModel> data;
	private ListBaseAdapter<IndentModel> orderAllAdapter;
	private ShowService showService;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	private PullToRefreshListView listView;
	private RelativeLayout no_order_item;
	/**
	 * Static, so shared by every instance; it is set only when the time left is capped and is
	 * subtracted from the time left otherwise.
	 */
	private static long many;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Kept in view because setUpViewComponent looks up every widget from it.
		view = inflater.inflate(R.layout.frag_waitpay, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Runs before onResume starts the first load, so listView, data and orderAllAdapter exist
		// by the time handler uses them.
		setUpViewComponent();
	}

	/**
	 * 初始化各个控件以及添加相应事件监听
	 */
	private void setUpViewComponent() {
		preferences = LoginUserUtils.getUserSharedPreferences(getActivity());
		editor = preferences.edit();
		no_order_item = (RelativeLayout) view.findViewById(R.id.no_order_item);
		showService = new ShowService();
		listView = (PullToRefreshListView) view.findViewById(R.id.waitPay_lv);
		// getlistAdapter creates a fresh data list and adapter pair; handler later refills this
		// same data list in place.
		listView.setAdapter(getlistAdapter());
		//<---定义下拉刷新模式
        listView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);

        //<---实现下拉刷新时方法的回调
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// All running countdowns are cancelled before the reload, so no old timer keeps
				// writing into recycled rows.
				clearList(-1);
                new Thread(runnable).start();
                // The refresh animation is closed after a fixed two seconds, whether or not the
                // data has arrived.
                handler.postDelayed(new Runnable() {
                    @Override
					public void run() {
                        //关闭刷新动画
                        listView.onRefreshComplete();
                    }
                },2000);
			}
		});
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
				// An empty map shows the network toast; returnCode "1" means the list is usable,
				// and any other code shows the empty placeholder.
				if (!showIdentMap.isEmpty()) {
					if (showIdentMap.get("returnCode").equals("1")) {
						List<IndentModel> showlist = (List<IndentModel>) showIdentMap
								.get("indentList");
						// data is cleared before both branches, so an empty result leaves the
						// adapter with no rows.
						data.clear();
						if (!showlist.isEmpty()) {
							listView.setVisibility(View.VISIBLE);
							for (int i = 0; i < showlist.size(); i++) {
								data.add(showlist.get(i));
							}
							no_order_item.setVisibility(View.INVISIBLE);
							orderAllAdapter.setData(data);
							orderAllAdapter.notifyDataSetChanged();
							// Timers are started two seconds later, once the rows are laid out,
							// because getTime reads the visible child views.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										// getListView throws IllegalStateException once the
										// fragment's view is gone; that case is caught and
										// skipped.
										if(getListView()!=null){
											getTime();
										}
									} catch (IllegalStateException e) {
									}
								}
							}, 2000);
						} else {
							listView.setVisibility(View.GONE);
							no_order_item.setVisibility(View.VISIBLE);
							orderAllAdapter.notifyDataSetChanged();
						}
					} else {
						no_order_item.setVisibility(View.VISIBLE);
						listView.setVisibility(View.GONE);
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		clearList(-1);
	}

	/**
	 * With -1 every timer is cancelled and every slot nulled while both list sizes stay the same,
	 * so later indices stay valid; any other location must be in range and hold a running timer.
	 */
	private void clearList(int location){
		if(location==(-1)){
			if(listTimer.size()>0){
				for(int i=0;i<listTimer.size();i++){
					if(listTimer.get(i)!=null){
						listTimer.get(i).cancel();
						listTimer.set(i, null);
					}
				}
			}
			if(listTimeTv.size()>0){
				for(int i=0;i<listTimeTv.size();i++){
					if(listTimeTv.get(i)!=null){
						listTimeTv.set(i, null);
					}
				}
			}
		}else{
			listTimer.get(location).cancel();
			listTimer.set(location, null);
			listTimeTv.set(location, null);
		}

	}
	private List<TextView> listTimeTv=new ArrayList<TextView>();
	private List<PayAccountCountDownTimer> listTimer=new ArrayList<PayAccountCountDownTimer>();
	/**
	 * Appends size null slots on every call without removing old ones, so data index i always maps
	 * to slot i.
	 */
	private void initCollection(int size){
		for(int i=0;i<size;i++){
			listTimeTv.add(null);
			listTimer.add(null);
		}
	}
	/**
	 * 获取支付时间
	 */
	private void getTime(){
		//<---剩余时间判断
		if(orderAllAdapter.getData().size()<=0){
			return;
		}
		if(getActivity()==null){
			return;
		}
		// These are positions in the refreshable list, counting the header as position 0.
		int first = listView.getRefreshableView().getFirstVisiblePosition();//返回当前可以看到的第一项的索引。
		int end = listView.getRefreshableView().getLastVisiblePosition();
		initCollection(orderAllAdapter.getData().size());
		// Loop index i is a list position, and i - 1 is the matching data index because of the
		// header row (position 0, skipped when visible); end is the last visible position. The
		// child index of position i is i less the first visible position.
		for(int i=Math.max(first, 1);i<=end;i++){
			TextView tvn=(TextView)listView.getRefreshableView().getChildAt(i-first).findViewById(R.id.stateMsg);
			listTimeTv.set(i-1, tvn);//获取剩余关闭时间
			try{
				// Current time is shifted by MyOrderPage.difference, then formatted and parsed
				// with the same format as the order date so both share its precision.
				String temp_currentTime=Utility.DATE_FORMAT.format(System.currentTimeMillis()-MyOrderPage.difference);
				String placeOrderTime=orderAllAdapter.getData().get(i-1).getOrderDate();
				//将时间转化long
				Date currentDate = Utility.DATE_FORMAT.parse(temp_currentTime);
				Date orderDate = Utility.DATE_FORMAT.parse(placeOrderTime);
				//差多少毫秒
				long diff = orderDate.getTime()+1000*60*5 - currentDate.getTime();
				if(diff>0){
					// A deadline over five minutes away is capped at 300000 ms, and many becomes
					// 300000 - 300000 = 0; otherwise many is subtracted, so with many at 0 the
					// example keeps 150000 ms and a 150 s timer.
					if((diff)>(1000*60*5)){
						diff=(1000*60*5);
						many=diff-(1000*60*5);
					}else{
						diff=diff-many;
					}
					long mLeftSecond=diff/1000;
					if(listTimer.get(i-1)!=null){
						listTimer.get(i-1).cancel();
					}
					// Replaces any earlier timer for this row, cancelled just above, so each row
					// has at most one running countdown.
					listTimer.set(i-1, new PayAccountCountDownTimer(mLeftSecond*1000, 1000, i-1));//开始定时器
					listTimer.get(i-1).start();
				}
			}catch(ParseException e){
				e.printStackTrace();
			}
		}
	}

	private void updateUploadData() {
		// Falls back to the text "null" when no customerId is stored.
		customerId = preferences.getString("customerId", "null");
		orderStatus = "0";
	}

	//打印支付订单的剩余时间
	class PayAccountCountDownTimer extends CountDownTimer {
		private Integer mPositon;
		/*
		 * @param millisInFuture 要从启动到停止的毫秒数。
		 * countDownInterval 第一和后续对 onTick(long) 回调的间隔。
		 */
		public PayAccountCountDownTimer(long millisInFuture, long countDownInterval,Integer positon) {
			super(millisInFuture, countDownInterval);//参数依次为总时长,和计时的时间间隔
			mPositon = positon;
		}
		//计时过程
		@Override
		public void onTick(long millisUntilFinished) {//每次倒计时间隔调用一次的方法
			// 150000 ms gives minute 2 and 30 seconds, shown as "02:30"; 65000 ms gives "01:05".
			// Since the time left is capped at five minutes, the leading "0" always yields two
			// minute digits.
			int minute = (int) (millisUntilFinished / (60 * 1000));
			String minStr="0";
			if(minute>0){
				minStr=minute+"";
			}
			String secStr="0";
			if ((millisUntilFinished - minute * 1000 * 60) / 1000 >= 10) {
				secStr=(millisUntilFinished - minute * 1000 * 60) / 1000+"";
			} else {
				secStr="0"+(millisUntilFinished - minute * 1000 * 60) / 1000;
			}
			String str="0"+minStr+":"+secStr;
			if(listTimeTv!=null&&listTimeTv.get(mPositon)!=null){
				listTimeTv.get(mPositon).setText("剩余支付时间 " + str);
			}
		}
		//计时完毕时触发
		@Override
		public void onFinish() {
			// Only a slot that still holds a TextView shows the closed text, frees its slot and
			// reloads the list; slots already cleared by clearList do nothing.
			if(listTimeTv!=null&&listTimeTv.get(mPositon)!=null){
				listTimeTv.get(mPositon).setText("订单已关闭");

				clearList(mPositon);
				new Thread(runnable).start();
			}
		}
	}


}
