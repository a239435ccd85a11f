/*
 * An order-list screen with four tabs (all, waiting to pay, waiting to receive, waiting to
 * evaluate), each a fragment in a ViewPager, with a cursor image that slides under the tab titles.
 * During action-bar setup a worker thread asks the service for the order count, and the handler's
 * message 1 chooses one of three layouts: empty state, order list with a delete button in the
 * action bar, or network error. Delete mode is kept in del_IBtn's tag ("delete" means off,
 * "cancel" means on) and toggled through judgeIfDelete. The delete bar's button gathers marked
 * orders into the shared bundle, a second worker thread sends them, and message 0 removes them
 * from the list.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.adapter.MyAllOrderAdapter;
import com.evdeza.adapter.MyOrderVpagerAdapter;
import com.evdeza.entity.IndentModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.ActivityCollector;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
import com.evdeza.vpager.frag.FragmentAll;
import com.evdeza.vpager.frag.FragmentWaitEvaluate;
import com.evdeza.vpager.frag.FragmentWaitPay;
import com.evdeza.vpager.frag.FragmentWaitTake;
import com.zalreza.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户中心-更多-我的订单
 * 
 * ViewpagerIndicator + TranslateAnimation + Viewpager 具体布局
 */
public class MyOrderPage extends BaseFragmentActivity{
	private final String TAG = getClass().getName();
	
	//存放各页的Fragment
	private List<Fragment> views;
	private Fragment fragmentAll;
	private Fragment fragmentWaitPay;
	private Fragment fragmentWaitTake;
	private Fragment fragmentWaitEvaluate;
	private TextView tvAll;
	private TextView tvWaitPay;
	private TextView tvWaitTake;
	private TextView tvWaitEvaluate;
	private ViewPager viewPager;
    private ImageView cursorIV;

    /**
     * Static, so it is kept across instances; a worker thread overwrites it with
     * Utility.getDifference() on every onResume.
     */
    public static long difference = 0L;

	/**当前订单列表                    */
	public List<IndentModel> data;
	
	/** 删除按钮 */
    public ImageButton del_IBtn;
	/** 删除按钮 */
    public Button delete_indent_btn;
	/** indent delete data 服务类 */
	private ShowService showService;
	/** 选择删除的订单时存储 */
	private List<IndentModel> deleteData;
	/** 删除请求的参数封装 */
	private Bundle bundle;
	/** 用户的SharedPreferences */
	private SharedPreferences preferences;
	/** 登录的用户账号 */
	private String customerId;
	/** 有无订单，更多的布局（控制显示） */
	private RelativeLayout indent_no_one_rl;
	/**
	 * Bottom delete bar; judgeIfDelete hides it when delete mode is left, and the updateDeleteBar
	 * methods show it only when a deletable order is present.
	 */
	private RelativeLayout delete_indent_rl;
	private LinearLayout indent_more_ll;
	private LinearLayout network_exception_ll;
	private SharedPreferences.Editor editor;
	/**
	 * Field rather than local, so the listeners built in initTitle's loop read the page index from
	 * the view tag, not from this changing counter.
	 */
	int i;

	 /** 当前页卡编号   */
    private int currIndex = 0;
    /** 页卡偏移量    */
    private int cursorWidth = 0;
    /** 标题   相应Fragment*/
    private TextView[] tabTitle = null;

	/**
	 * The lists and the bundle exist before onCreate; the bundle is reused for every delete, and
	 * each click overwrites its "customerId" and "orderNumList" keys.
	 */
	public MyOrderPage(){
		super();
		
		data = new ArrayList<IndentModel>();
		deleteData = new ArrayList<IndentModel>();
		bundle = new Bundle();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myorderpage_activity);
		 
		/** 订单详情适配器初始化   */
		orderAllAdapter = new MyAllOrderAdapter(MyOrderPage.this,null);
		
		// Order matters: the cursor width must be read before initViewPager builds
		// MyPageChangeListener, del_IBtn must exist before initViewPager passes it to
		// FragmentWaitEvaluate and hides it, and initTitle reads the views list that initViewPager
		// fills.
		initImageViewCursor();
		setDeleteIndentButton();
		initViewPager();	
		initTextView();
		initTitle();
		del_IBtn.setTag("delete");
    }

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		
		// showService and preferences are assigned before the count thread is started at the end
		// of this method, because that thread reads both.
		showService = new ShowService();
		preferences = LoginUserUtils.getUserSharedPreferences(this);
		editor = preferences.edit();
		indent_no_one_rl = (RelativeLayout) findViewById(R.id.indent_no_one_rl);
		indent_more_ll = (LinearLayout) findViewById(R.id.indent_more_than_one_ll);
		network_exception_ll = (LinearLayout) findViewById(R.id.network_exception_ll);
		mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
		setTitle(R.string.indent_title);
		ImageButton backBtn = (ImageButton) mActionBar.getCustomView().findViewById(R.id.actionbar_back);
		backBtn.setImageResource(R.drawable.backarrow);
		mActionBar.getCustomView().findViewById(R.id.base_bar_bottom_line).setVisibility(View.VISIBLE);
		/** 请求订单数目，结果由handler的消息1显示，不等待请求线程结束 */
		new Thread(indentSum_runable).start();
	}
	
	/**
	* @Title:setDeleteIndentButton
	* @Description: 初始化删除项目背景图
	* @param    
	* @return void
	 */
	private void setDeleteIndentButton(){
		// Built in code rather than found in the layout; initLayout places it in the action bar
		// only when the order count is not zero.
		del_IBtn = new ImageButton(MyOrderPage.this);
		del_IBtn.setTag("delete");
		del_IBtn.setImageResource(R.drawable.delete_btn_indent_selector);
		del_IBtn.setBackgroundColor(getResources().getColor(R.color.background_transparent));
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// 开启一个线程获取时间差
		new Thread(new Runnable() {
			@Override
			public void run() {
				MyOrderPage.difference = Utility.getDifference();
			}
		}).start();
	}
		
	@Override
	protected void onRightViewClick() {
		super.onRightViewClick();
		judgeIfDelete();
	}

	/**
	 * The tag works as a toggle: "delete" enters delete mode and stores "cancel", anything else
	 * leaves it and stores "delete". To force an exit, callers set "cancel" first and then call
	 * this. An empty Constant.ISMARKING applies the all-orders rule for the bar, otherwise the
	 * wait-evaluate rule.
	 */
	public void judgeIfDelete() {
		boolean flag = del_IBtn.getTag().equals("delete");
		if (flag == true) {
			del_IBtn.setActivated(true);
			del_IBtn.setTag("cancel");
			orderAllAdapter.setIsDelete(true);
			/** 设置删除栏可见  */
			if (TextUtils.isEmpty(Constant.ISMARKING)) {
				updateDeleteBarForAll();
			} else {
				updateDeleteBarForWaitEvaluate();
			}
			orderAllAdapter.notifyDataSetChanged();
		} else {
			del_IBtn.setActivated(false);
			del_IBtn.setTag("delete");
			//将删除的样式设置是否可以删除为不可以
			orderAllAdapter.setIsDelete(false);
			orderAllAdapter.notifyDataSetChanged();
			delete_indent_rl.setVisibility(View.GONE);
		}
	}
	
	/**
	* @Title:updateDeleteBarForAll
	* @Description: 判断删除按钮的背景是否显示
	* @param    
	* @return void
	 */
	private void updateDeleteBarForAll() {
		// Shows the bar once any non-null order has status "2" or "3", e.g. statuses ["1","3"]
		// make it visible at the second order. With no such order the bar is left as it was; it is
		// hidden only when the list is null.
		List<IndentModel> list =((FragmentAll)fragmentAll).getList();
		if (list == null) {
			delete_indent_rl.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < list.size(); i++) {
				IndentModel model = list.get(i);
				if (model != null) {
					String status = model.getOrderStatus();
					if (status.equals("2") || status.equals("3")) {
						if (TextUtils.isEmpty(status)) {
							delete_indent_rl.setVisibility(View.GONE);
						} else {
							delete_indent_rl.setVisibility(View.VISIBLE);
						}
					} 
				}
			}
		}
	}
	
	/**
	* @Title:updateDeleteBarForWaitEvaluate
	* @Description: 未评价页面的删除栏是否显示
	* @param    
	* @return void
	 */
	private void updateDeleteBarForWaitEvaluate() {
		// Same rule as updateDeleteBarForAll, but only status "3" counts.
		List<IndentModel> list =((FragmentWaitEvaluate)fragmentWaitEvaluate).getList();
		if (list == null) {
			delete_indent_rl.setVisibility(View.GONE);
		} else {
			for (int i = 0; i < list.size(); i++) {
				IndentModel model = list.get(i);
				if (model != null) {
					String status = model.getOrderStatus();
					// E.g. statuses ["2","3"] make the bar visible at the second order; a list
					// with only "2" leaves it unchanged.
					if (status.equals("3")) {
						if (TextUtils.isEmpty(status)) {
							delete_indent_rl.setVisibility(View.GONE);
						} else {
							delete_indent_rl.setVisibility(View.VISIBLE);
						}
					} 
				}
			}
			
		}
	}

	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		delete_indent_rl = (RelativeLayout)findViewById(R.id.delete_indent_rl);
		delete_indent_btn = (Button)findViewById(R.id.delete_indent_btn);
		// A count of zero or less is stored back as 0 and the label is the plain word; a count of
		// 2 gives "删除(2)".
		if(Constant.count <= 0) {
			Constant.count = 0;
			delete_indent_btn.setText("删除");
		} else {
			delete_indent_btn.setText("删除" + "(" + Constant.count + ")");
		}
		delete_indent_btn.setOnClickListener(clickListener);
	}
	
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.delete_indent_btn:
				// The selection count is cleared as soon as the delete is sent, before the result
				// is known.
				Constant.count = 0;
				/** 选择删除的数据，传递 */
				data = orderAllAdapter.getData();
				// A new list for each delete, so orders sent by an earlier delete are not sent again.
				deleteData = new ArrayList<IndentModel>();

				for (int i = 0; i < data.size(); i++) {
					IndentModel taggedIndent = data.get(i);
					/** 如果数据被标记了 */
					if (taggedIndent.getIsDelete()) {
						deleteData.add(taggedIndent);
						Log.e(TAG, "orderNum:" + taggedIndent.getOrderNum());
					}
				}
				// IndentDeleteData is built here only for the log; the request itself is built
				// from the bundle.
				Log.e(TAG, IndentDeleteData(deleteData).toString());
				// Falls back to the literal string "null" when no customer id is stored.
				bundle.putString("customerId",
						preferences.getString("customerId", "null"));
				// The cast holds because deleteData is the ArrayList created just above.
				bundle.putSerializable("orderNumList",
						(Serializable) deleteData);
				/** 开启线程请求删除 */
				 new Thread(indent_delete_runable).start();
				break;
			default:
				break;
			}
		}
	};

	/** 异步操作 */
	AsyncTask<Void, Integer, Map<String, Object>> indent_delete_task = new AsyncTask<Void, Integer, Map<String, Object>>() {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Map<String, Object> doInBackground(Void... params) {
			// uploadIndentDeleteData is called twice, once for this log and once for the request.
			Log.e(TAG,
					UploadData.uploadIndentDeleteData(bundle).toString());
			/** 后台进行操作 */
			Map<String, Object> resultDeleteMap = showService.showIndentDeleteService(UploadData
					.uploadIndentDeleteData(bundle));
			return resultDeleteMap;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
		/** UI线程中处理结果 */
		if (!result.isEmpty()) {
			if (result.get("returnCode").equals("1")) {
				String resultDelete = (String) result.get("deleteResult");
				Utility.toastShow(MyOrderPage.this, resultDelete);
				Log.e(TAG, "resultDelete=" + resultDelete);

			} else {
				String resultCancel = (String) result.get("deleteResult");
				Log.e(TAG, "Fail Cause: " + resultCancel);
			}

		} else {
			Utility.toastShow(MyOrderPage.this,
					R.string.network_exception);
		}
	}
};

/** 删除按钮的标识Runnable */
Runnable indent_delete_runable = new Runnable() {
	
	@Override
	public void run() {
		// Runs on a worker thread; the result goes back through the handler so that views are
		// touched only on the UI thread.
		Log.e(TAG, UploadData.uploadIndentDeleteData(bundle).toString());
		Map<String, Object> resultDeleteMap = showService.showIndentDeleteService(UploadData.uploadIndentDeleteData(bundle));
		// what = 0 routes the result to the handler's delete branch.
		Message msg = Message.obtain();
		msg.what = 0;
		msg.obj = resultDeleteMap;
		handler.sendMessage(msg);
	}
};

/**
 * Created on the main thread with the activity, so handleMessage runs on the UI thread. An empty
 * map is treated as a network failure, and a "returnCode" of "1" as success.
 */
@SuppressLint("HandlerLeak")
Handler handler = new Handler() {
	public void handleMessage(android.os.Message msg) {
		/** 接受Map值 */
		Map<String, Object> resultMap = (Map<String, Object>) msg.obj;
		switch (msg.what) {
		/** 删除列表更新 */
		case 0:
			// Delete mode is left and the bar hidden before the result is checked, so this happens
			// on failure too.
			del_IBtn.setActivated(false);
			del_IBtn.setTag("delete");
			delete_indent_rl.setVisibility(View.GONE);
			if (!resultMap.isEmpty()) {
				if (resultMap.get("returnCode").equals("1")) {
					String resultDelete = (String) resultMap.get("deleteResult");
					Log.e(TAG, "resultDelete=" + resultDelete);
					/** 成功后从data中移除已删除的订单 */
					data.removeAll(deleteData);
					// The trimmed list is handed back and the delete flag cleared so rows redraw
					// without their marks.
					orderAllAdapter.setData(data);
					orderAllAdapter.setIsDelete(false);
					orderAllAdapter.notifyDataSetChanged();
				} else {
					String resultCancel = (String) resultMap.get("deleteResult");
					Log.e(TAG, "Fail Cause: " + resultCancel);
					Utility.toastShow(MyOrderPage.this,
							R.string.indent_delete_fail);
				}

			} else {
				Utility.toastShow(MyOrderPage.this,
						R.string.network_exception);
			}
			break;
		/**  订单数目请求的handler返回   */
		case 1:
			// what = 1 comes from indentSum_runable; on success the count string decides the
			// layout.
			if (!resultMap.isEmpty()) {
				if (resultMap.get("returnCode").equals("1")) {
					String indentCount = (String) resultMap.get("indentCount");
					MyOrderPage.this.initLayout(indentCount);
				} else {
					String returnContent = (String) resultMap.get("returnContent");
					Log.e(TAG, returnContent);
				}
			} else {
				// The error layout replaces both the empty and list layouts so that only one of
				// the three is visible.
				network_exception_ll.setVisibility(View.VISIBLE);
				indent_more_ll.setVisibility(View.GONE);
				indent_no_one_rl.setVisibility(View.GONE);
				Utility.toastShow(MyOrderPage.this,
						R.string.network_exception);
			}
			break;
		default:
			break;
		}
	}
};

/**
 * Started from setCustomActionBar; it sends the stored customer id, or "null" when none is stored,
 * and posts the count map as message 1.
 */
Runnable indentSum_runable = new Runnable() {
	@Override
	public void run() {
		String customerId = preferences.getString("customerId", "null");
		Log.e(TAG, UploadData.uploadIndentCountData(customerId).toString());
		Map<String, Object> indentCountMap = showService.showIndentCountService(UploadData.uploadIndentCountData(customerId));
		Message msg = Message.obtain();
		msg.what = 1;
		msg.obj = indentCountMap;
		handler.sendMessage(msg);
	}
};
/**
 * Created in onCreate and shared by judgeIfDelete, the delete click and the handler, which all
 * switch its delete flag and refresh it.
 */
public MyAllOrderAdapter orderAllAdapter;

/**
 * Builds {"customerId":"1","orderNumList":[{"orderNum":...},...]}; two orders give an array of two
 * objects. An order whose put fails is printed and left out, and the rest are still added.
 */
private JSONObject IndentDeleteData(List<IndentModel> indentList) {
		JSONArray orderNumArray = new JSONArray();
		for (int i = 0; i < indentList.size(); i++) {
			try {
				Log.e(TAG + "deleteData",
						"orderNum:" + indentList.get(i).getOrderNum());
				JSONObject orderNumObject = new JSONObject();
				orderNumObject.put("orderNum", indentList.get(i).getOrderNum());
				orderNumArray.put(orderNumObject);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		JSONObject jsonObject = new JSONObject();

		try {
			jsonObject.put("customerId", "1");
			jsonObject.put("orderNumList", orderNumArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * The count goes into a bundle and is read back with default "1", so a null count is treated
	 * as non-zero. "0" shows the empty layout, "5" shows the list and puts del_IBtn in the action
	 * bar, and a non-numeric string is caught and leaves the layouts as they are.
	 */
	private void initLayout(String indentSum) {
		Intent intent = getIntent();
		Bundle from_layout = new Bundle();
		int indentSum_layout;
		/** 解析接收数据传递过来的indentSum */
		from_layout.putString("orderAmountNum", indentSum);
		if (intent != null) {
			String indentSumStr = from_layout.getString("orderAmountNum", "1");
			try {
				indentSum_layout = Integer.valueOf(indentSumStr);
				switch (indentSum_layout) {
				case 0:
					indent_no_one_rl.setVisibility(View.VISIBLE);
					indent_more_ll.setVisibility(View.GONE);
					network_exception_ll.setVisibility(View.GONE);

					MyOrderPage.this.indent_no_one_deal();
					break;
				default:
					indent_more_ll.setVisibility(View.VISIBLE);
					indent_no_one_rl.setVisibility(View.GONE);
					network_exception_ll.setVisibility(View.GONE);
					// Reset so that the first action-bar click enters delete mode.
					del_IBtn.setTag("delete");
					MyOrderPage.this.setViewRightOfActionBar(del_IBtn);
					MyOrderPage.this.setViewClickListener(del_IBtn);
					
					break;
				}

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void indent_no_one_deal() {

		// The button sits in the empty-state layout; it finishes every activity tracked by
		// ActivityCollector before starting HomeActivity.
		Button indent_will_btn = (Button) findViewById(R.id.indent_will_btn);

		indent_will_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转至首页
				ActivityCollector.finishAll();
				Intent indent_success_intent = new Intent(
						getApplicationContext(), HomeActivity.class);
				startActivity(indent_success_intent);
			}
		});
	}

    /***
     * 初始化头标
     */
    private void initTextView() {

        tvAll = (TextView) findViewById(R.id.tvAll);
        tvWaitPay = (TextView) findViewById(R.id.tvWaitPay);
        tvWaitTake = (TextView) findViewById(R.id.tvWaitTake);
        tvWaitEvaluate = (TextView) findViewById(R.id.tvWaitEvaluate);

		// strLBL "00"…"33" picks the launch tab; a missing or other value highlights no title
		// here.
		String strIndexLBL = getIntent().getStringExtra("strLBL");
		if("00".equals(strIndexLBL)) {
			tvAll.setTextColor(this.getResources().getColor(R.color.cursor_color));
		}else if("11".equals(strIndexLBL)) {
			tvWaitPay.setTextColor(this.getResources().getColor(R.color.cursor_color));
		}else if("22".equals(strIndexLBL)) {
			tvWaitTake.setTextColor(this.getResources().getColor(R.color.cursor_color));
		}else if("33".equals(strIndexLBL)) {
			tvWaitEvaluate.setTextColor(this.getResources().getColor(R.color.cursor_color));
		}

        tvAll.setOnClickListener(new MyOnClickListener());
        tvWaitPay.setOnClickListener(new MyOnClickListener());
        tvWaitTake.setOnClickListener(new MyOnClickListener());
        tvWaitEvaluate.setOnClickListener(new MyOnClickListener());
    }
	
	/**
	 * 初始化viewpager
	 */
	private void initViewPager() {
		viewPager = (ViewPager) findViewById(R.id.vPager);
		// Insertion order fixes page indices 0 to 3, which the strLBL codes, setTextViewSelect and
		// the listeners all rely on.
		views = new ArrayList<Fragment>();
		fragmentAll = new FragmentAll();
		fragmentWaitPay = new FragmentWaitPay();
		fragmentWaitTake = new FragmentWaitTake();
		// Gets the shared delete button, which is why setDeleteIndentButton must run first.
		fragmentWaitEvaluate = new FragmentWaitEvaluate(del_IBtn);
        views.add(fragmentAll);
        views.add(fragmentWaitPay);
        views.add(fragmentWaitTake);
        views.add(fragmentWaitEvaluate);

		FragmentManager fm = this.getSupportFragmentManager();
		viewPager.setAdapter(new MyOrderVpagerAdapter(fm, views));

		/*** 根据传入的strLBL确定当前页面 */

		String strIndexLBL = getIntent().getStringExtra("strLBL");
		if("00".equals(strIndexLBL)) {
			viewPager.setCurrentItem(0);
		}else if("11".equals(strIndexLBL)) {
			viewPager.setCurrentItem(1);
			// Pages 1 and 2 have no delete mode, so the button is hidden when launching on them.
			this.del_IBtn.setVisibility(View.GONE);
		}else if("22".equals(strIndexLBL)) {
			viewPager.setCurrentItem(2);
			this.del_IBtn.setVisibility(View.GONE);
		}else if("33".equals(strIndexLBL)) {
			viewPager.setCurrentItem(3);
		}


		/*** ViewPager页面切换监听 */
        viewPager.setOnPageChangeListener(new MyPageChangeListener());
    }

    /**
     * Exactly one title is selected and colored for i in 0..3; e.g. i = 2 colors tvWaitTake and
     * turns the other three black, and any other i leaves all four black.
     */
    private void setTextViewSelect(int i) {
		tvAll.setSelected(i == 0);
		tvWaitPay.setSelected(i == 1);
		tvWaitTake.setSelected(i == 2);
		tvWaitEvaluate.setSelected(i == 3);
		tvAll.setTextColor(i == 0 ? getResources().getColor(R.color.cursor_color) : Color.BLACK);
		tvWaitPay.setTextColor(i == 1 ? getResources().getColor(R.color.cursor_color) : Color.BLACK);
		tvWaitTake.setTextColor(i == 2 ? getResources().getColor(R.color.cursor_color) : Color.BLACK);
		tvWaitEvaluate.setTextColor(i == 3 ? getResources().getColor(R.color.cursor_color) : Color.BLACK);
	}

	 /**
     * 初始化动画，这个就是页卡滑动时，下面的横线也滑动的效果
     */
    private void initImageViewCursor() {
        cursorIV = (ImageView) findViewById(R.id.cursor);
        // This width is also the horizontal step between tabs used by MyPageChangeListener.
        cursorWidth = cursorIV.getLayoutParams().width;/**获取图片宽度    */
        Matrix matrix = new Matrix();
        matrix.postTranslate(0, 0);
        // Identity translation, so the cursor starts at the left edge under tab 0.
        cursorIV.setImageMatrix(matrix);/**设置动画初始位置   */
    }

    private void initTitle(){

		String strIndexLBL = getIntent().getStringExtra("strLBL");
		// currIndex stays 0 when strLBL is absent or unknown.
		if("00".equals(strIndexLBL)) {
			this.currIndex = 0;
		}else if("11".equals(strIndexLBL)) {
			this.currIndex = 1;
		}else if("22".equals(strIndexLBL)) {
			this.currIndex = 2;
		}else if("33".equals(strIndexLBL)) {
			this.currIndex = 3;
		}

        LinearLayout layout = (LinearLayout) findViewById(R.id.linearTabTitle);
		// Takes the first four children of linearTabTitle, so the layout must give it at least
		// four TextView children in page order.
		tabTitle = new TextView[4];

        for (i = 0; i < tabTitle.length; i++) {

            TextView textView = (TextView) layout.getChildAt(i);
            tabTitle[i] = textView;

            tabTitle[i].setEnabled(true);/**设置字体为可按钮状态,如果禁用，字体颜色将变成灰色   */
            tabTitle[i].setBackgroundColor(Color.WHITE);
            // The tag carries the page index for the click listeners below.
            tabTitle[i].setTag(i);
            
            // On the evaluate page the button stays but is drawn inactive; on the page-2 title,
            // delete mode is forced off and the button hidden.
            if (views.get(i).equals(fragmentWaitEvaluate)) {
            	tabTitle[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem((Integer) v.getTag());
                        MyOrderPage.this.del_IBtn.setActivated(false);
                    }
                });
            } else if (i == 2 || i == 3) {
            	tabTitle[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem((Integer) v.getTag());
						MyOrderPage.this.del_IBtn.setTag("cancel");
						MyOrderPage.this.del_IBtn.setVisibility(View.GONE);
						MyOrderPage.this.judgeIfDelete();
                    }
                });
            } else {
            	tabTitle[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem((Integer) v.getTag());
                    }
                });
            }
        }

        // The current tab is disabled so a click on it does nothing, and it gets the highlight
        // color.
        tabTitle[currIndex].setEnabled(false);
        tabTitle[currIndex].setBackgroundColor(getResources().getColor(R.color.cursor_color));/**当前列表被选时，背景色  */
    }


    /**
     * 头标点击监听
     */
    class MyOnClickListener implements View.OnClickListener{
		@Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tvAll:
                    viewPager.setCurrentItem(0,true);

					// Setting "cancel" before judgeIfDelete forces delete mode off rather than
					// toggling it.
					MyOrderPage.this.del_IBtn.setTag("cancel");
					MyOrderPage.this.judgeIfDelete();

                    break;
                case R.id.tvWaitPay:
                    viewPager.setCurrentItem(1,true);

					break;
                case R.id.tvWaitTake:
                    viewPager.setCurrentItem(2,true);
					break;
                case R.id.tvWaitEvaluate:
                    viewPager.setCurrentItem(3,true);
					break;
            }
        }
    }


    /**
     * 页卡切换监听
     */
    class MyPageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * Read when the listener is built in initViewPager, after initImageViewCursor has set
		 * cursorWidth.
		 */
		private int delta = cursorWidth;/**页卡1 -> 页卡2 偏移量      */

		@Override
        public void onPageSelected(int nextIndex) {
			Fragment selectFragment = views.get(nextIndex);
			// Only the all and evaluate pages support deletion; on the others delete mode is
			// forced off and the button hidden.
			if(selectFragment == fragmentAll||selectFragment == fragmentWaitEvaluate){
				MyOrderPage.this.del_IBtn.setVisibility(View.VISIBLE);
			}else{
				MyOrderPage.this.del_IBtn.setTag("cancel");
				MyOrderPage.this.judgeIfDelete();
				
				MyOrderPage.this.del_IBtn.setVisibility(View.GONE);
			} 
			
			// When the activity was launched with strLBL, the animation starts from the launch tab
			// rather than the previous page; without it, currIndex keeps the last page.
			String strIndexLBL = MyOrderPage.this.getIntent().getStringExtra("strLBL");
			if("00".equals(strIndexLBL)) {
				MyOrderPage.this.currIndex = 0;
			}else if("11".equals(strIndexLBL)) {
				MyOrderPage.this.currIndex = 1;
			}else if("22".equals(strIndexLBL)) {
				MyOrderPage.this.currIndex = 2;
			}else if("33".equals(strIndexLBL)) {
				MyOrderPage.this.currIndex = 3;
			}

			// E.g. with delta 100 and moving from page 0 to page 3, the cursor slides from x = 0
			// to x = 300.
			Animation animation = new TranslateAnimation(delta * currIndex, delta * nextIndex, 0, 0);
            currIndex = nextIndex;
            animation.setFillAfter(true);/**True:图片停在动画结束位置    */
            animation.setDuration(300);
            cursorIV.startAnimation(animation);

			// All tabs are reset first so only the new current one stays disabled and highlighted.
			for(int i = 0; i < tabTitle.length; i++) {
				tabTitle[i].setEnabled(true);
				tabTitle[i].setBackgroundColor(Color.WHITE);
			}
			tabTitle[currIndex].setEnabled(false);
			tabTitle[currIndex].setBackgroundColor(getResources().getColor(R.color.cursor_color));/**当前列表被选时，背景色  */
			setTextViewSelect(currIndex);

			// 待收货页取消删除状态，其余页切换删除状态
			if (currIndex == 2) {
				MyOrderPage.this.del_IBtn.setTag("cancel");
				MyOrderPage.this.judgeIfDelete();
			} else {
				// Flipping the tag and then calling judgeIfDelete flips it back: "delete" becomes
				// "cancel", and judgeIfDelete leaves delete mode again, while "cancel" becomes
				// "delete", and it re-enters delete mode. The mode is kept, but the adapter and
				// the delete bar are refreshed for the new page.
				boolean flag = MyOrderPage.this.del_IBtn.getTag()
						.equals("delete");
				if (flag == true) {
					MyOrderPage.this.del_IBtn.setTag("cancel");
				} else {
					MyOrderPage.this.del_IBtn.setTag("delete");
				}
				MyOrderPage.this.judgeIfDelete();
			}
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }
    }
}
