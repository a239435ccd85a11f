/*
 * Shows the signed-in customer's red bags in a pull-to-refresh list and, when opened with a
 * luckyMoneyId other than "-1", lets the user pick one and hands it back to the caller. Loading
 * runs runnable on a worker thread. That thread fetches the list using the customerId from the
 * user preferences and posts the result map to handler on the main thread. handler rebuilds
 * withCheckData from the reply, filtering and preselecting by luckyMoneyId, then switches the
 * empty, "mine" and "pay" panels through isHaveData. A pick clears every flag, marks the chosen
 * row and returns its amount and id with result code 1000.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.adapter.MyRedBadAdapter;
import com.evdeza.entity.RedBagModel;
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

public class RedBagList extends BaseActivity {

	private String TAG = "RedBagList";
	private PullToRefreshListView mListView;
	private TextView mTvBagCount;
	private List<RedBagModel> data;

	private Bundle mBundle;
	/**
	 * Sets the mode: "-1" shows all bags with no picking, and "0" (the value used when no extras
	 * are given) filters out used bags without preselecting any. Any other value also filters, and
	 * preselects the bag with that id.
	 */
	private String luckyMoneyId = "0";// 从支付的地方过来，要屏蔽掉已使用掉的

	private LinearLayout mFromMine;// 从我的里面过来的
	private RelativeLayout mFromPay;// 从支付的地方过来的

	private TextView tvCount2; // 从我的里面过来的，从这里取的数目

	private ShowService showService;
	private String customerId;
	private SharedPreferences preferences;

	/**
	 * The adapter and the handler both work on withCheckData, and handler passes the list back
	 * through setData after each rebuild.
	 */
	private ListBaseAdapter<RedbagWithCheckModel> redBagAdapter;

	private RelativeLayout rllNoData;

	/**
	 * Holds one wrapped copy per shown bag plus a trailing null entry used as a blank row, so its
	 * real count is size() minus one.
	 */
	private List<RedbagWithCheckModel> withCheckData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_redbadlist);
		mBundle = getIntent().getExtras();
		preferences = LoginUserUtils.getUserSharedPreferences(this);
		// Falls back to the literal string "null" when no customerId is stored, and runnable then
		// passes that value on.
		customerId = preferences.getString("customerId", "null");
		mListView = (PullToRefreshListView) findViewById(R.id.redbagListView);
		mTvBagCount = (TextView) findViewById(R.id.tvRedBagCount);

		mFromMine = (LinearLayout) findViewById(R.id.llfrommine);
		mFromPay = (RelativeLayout) findViewById(R.id.rlfrompay);
		tvCount2 = (TextView) findViewById(R.id.tvRedBagCount2);

		rllNoData = (RelativeLayout) findViewById(R.id.redbagnodata);

		showService = new ShowService();
		if (mBundle == null) {
			luckyMoneyId = "0";
		} else {
			luckyMoneyId = mBundle.getString("luckyMoneyId", "0");
		}
		// 下拉刷新
		mListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
		mListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Each pull starts a fresh load thread, and the spinner is closed after a fixed
				// 2000 ms whether or not the reply has arrived.
				new Thread(runnable).start();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						mListView.onRefreshComplete();
					}
				}, 2000);
			}
		});
		mListView.setAdapter(getlistAdapter());

	}

	/**
	 * Switches between the empty view and the list. With data, the "-1" mode shows the mine panel,
	 * and any other mode shows the pay panel and enables item clicks, so rows can only be selected
	 * when picking.
	 */
	private void isHaveData(boolean have) {
		if (have) {
			rllNoData.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);

			if (luckyMoneyId.equals("-1")) {
				mFromMine.setVisibility(View.VISIBLE);
				mFromPay.setVisibility(View.GONE);
			} else {
				mFromPay.setVisibility(View.VISIBLE);
				mFromMine.setVisibility(View.GONE);

				mListView.setOnItemClickListener(itemClickListener);

			}
		} else {
			rllNoData.setVisibility(View.VISIBLE);
			mFromMine.setVisibility(View.GONE);
			mFromPay.setVisibility(View.GONE);
			mListView.setVisibility(View.GONE);

		}
	}

	/**
	 * 初始化数据
	 * 
	 * @return ListBaseAdapter
	 */
	ListBaseAdapter<RedbagWithCheckModel> getlistAdapter() {

		data = new ArrayList<RedBagModel>();


		withCheckData = new ArrayList<RedBagList.RedbagWithCheckModel>();
		redBagAdapter = new MyRedBadAdapter(this, withCheckData);
		return redBagAdapter;
	}


	@Override
	protected void onResume() {
		super.onResume();
		// Reloads on every resume, which also covers the first load, since onCreate itself starts
		// no request.
		new Thread(runnable).start();

	}

	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Row positions run one ahead of withCheckData indexes, so position 3 reads
			// withCheckData.get(2).
			int mPositon = position - 1;
			// The trailing null blank row does nothing when tapped.
			if (withCheckData.get(mPositon) == null) {
				return;// 空白布局
			}
			// Tapping a checked row only unchecks it. Tapping an unchecked row makes it the only
			// checked row, returns its amount and id to the caller with result 1000, and closes
			// the screen.
			if (withCheckData.get(mPositon).ischeck) {
				withCheckData.get(mPositon).setIscheck(false);
			} else {

				reSetData();
				withCheckData.get(mPositon).setIscheck(true);

				Intent intent = new Intent();
				RedbagWithCheckModel bagModel = withCheckData.get(mPositon);
				String luckMoney = bagModel.getLuckyMoney();
				String luckMoneyId = bagModel.getLuckMoneyId();
				intent.putExtra("luckMoney", luckMoney);
				intent.putExtra("luckMoneyId", luckMoneyId);
				setResult(1000, intent);
				finish();
			}
			redBagAdapter.notifyDataSetChanged();

		}
	};

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// An empty map is treated as a network failure and only shows a toast, while a
				// non-empty map whose returnCode is not "1" shows the empty view.
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				if (!result.isEmpty()) {
					if (result.get("returnCode").equals("1")) {
						List<RedBagModel> showlist = (List<RedBagModel>) result.get("indentList");
						data.clear();
						withCheckData.clear();
						if (!showlist.isEmpty()) {
							for (int i = 0; i < showlist.size(); i++) {
								// In pay mode, bags whose status is "2" are left out; the existing
								// comment marks these as already used.
								if (luckyMoneyId.equals("-1")) {// 如果是从我的里面过来的
									withCheckData.add(perpareWithCheckModel(showlist.get(i)));
								} else {// 如果是从支付过来的，要屏蔽掉已使用的
									if (!showlist.get(i).getLuckyMoneyStatus().equals("2")) {
										withCheckData.add(perpareWithCheckModel(showlist.get(i)));
									}
								}
							}

							// The null entry must be added after the loop so the counts below
							// subtract exactly one; for example, two kept bags give size 3 and a
							// displayed count of 2.
							withCheckData.add(null);// 空白布局
							if (luckyMoneyId.equals("-1")) {// 如果是从我的里面过来的
								tvCount2.setText((withCheckData.size() - 1) + "");
							} else {
								mTvBagCount.setText("可使用的红包(" + (withCheckData.size() - 1) + "个)");
								// Preselection runs before setData, so the checked flag shows on
								// the first redraw.
								if (!luckyMoneyId.equals("0")) {
									setCheckByLuckyMoneyId(luckyMoneyId);// 设置选中的
								}
							}
							isHaveData(true);
							redBagAdapter.setData(withCheckData);
							redBagAdapter.notifyDataSetChanged();
						} else {
							isHaveData(false);
						}
					} else {
						isHaveData(false);
						System.out.println("没有获取到数据");
					}
				} else {
					Utility.toastShow(RedBagList.this, R.string.network_exception);
				}
				break;
			}
		};
	};
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs off the main thread, and only handler applies the result to views and
			// withCheckData.
			org.json.JSONObject jsonParam = UploadData.uploadIndentCountData(customerId);

			Map<String, Object> result = showService.showIndentRedBagListService(jsonParam);
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Clears every checked flag, skipping the null blank row.
	 */
	private void reSetData() {
		if (withCheckData.size() > 0)
			for (int i = 0; i < withCheckData.size(); i++) {
				if (withCheckData.get(i) != null)
					withCheckData.get(i).setIscheck(false);// 全部设置为为选中
			}
	}

	/**
	 * 根据id设置选中
	 * 
	 * @param luckString
	 */
	private void setCheckByLuckyMoneyId(String luckString) {
		// Checks only the first bag whose id equals luckString and then stops. Null rows are
		// skipped, and if nothing matches, every row stays unchecked.
		if (withCheckData.size() > 0)
			for (int i = 0; i < withCheckData.size(); i++) {
				if (withCheckData.get(i) != null)
					if (withCheckData.get(i).getLuckMoneyId().equals(luckString)) {
						withCheckData.get(i).setIscheck(true);// 相同id设置为为选中
						return;
					}
			}
	}

	/**
	 * Copies the six bag fields into a new unchecked wrapper. The flag is set directly because the
	 * inner class's private field is visible here.
	 */
	private RedbagWithCheckModel perpareWithCheckModel(RedBagModel redBagModel) {
		RedbagWithCheckModel temp = new RedbagWithCheckModel();
		temp.ischeck = false;
		temp.setLuckyMoney(redBagModel.getLuckyMoney());
		temp.setLuckMoneyId(redBagModel.getLuckMoneyId());
		temp.setLuckyMoneyStatus(redBagModel.getLuckyMoneyStatus());
		temp.setLuckyMoneyType(redBagModel.getLuckyMoneyType());
		temp.setValidStartDate(redBagModel.getValidStartDate());
		temp.setValidEndDate(redBagModel.getValidEndDate());
		return temp;
	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		mRightView.setVisibility(View.GONE);
		setTitle("我的红包");

		ImageButton imagebutton = new ImageButton(getApplicationContext());
		imagebutton.setImageResource(R.drawable.balance_question);
		imagebutton.setBackgroundResource(R.color.transparent);
		setViewRightOfActionBar(imagebutton);
	}

	@Override
	protected void onRightViewClick() {
		super.onRightViewClick();
		Intent intent = new Intent();
		intent.setClass(this, RedBagUse.class);
		startActivity(intent);
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		// Back also ends with result code 1000, carrying a luckMoney of "0" and a fixed
		// luckMoneyId, so the caller gets the same extras whether or not a bag was picked.
		Intent intent = new Intent();
		intent.putExtra("luckMoney", "0");
		intent.putExtra("luckMoneyId", "1008611");
		setResult(1000, intent);
		finish();
	}

	/**
	 * Adds a selection flag to a bag. As a non-static inner class, each instance holds a reference
	 * to this activity.
	 */
	public class RedbagWithCheckModel extends RedBagModel {
		private boolean ischeck;

		public boolean isIscheck() {
			return ischeck;
		}

		public void setIscheck(boolean ischeck) {
			this.ischeck = ischeck;
		}

	}

}
