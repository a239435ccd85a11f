/*
 * Lists the customer's orders fetched with order status "5" and lets the user delete chosen ones.
 * onResume starts a worker thread that builds the request from the stored customerId, calls
 * ShowService and posts the reply map to the main-thread handler. The handler copies the returned
 * orders into data and refreshes the adapter. The action-bar button switches the adapter into
 * delete mode only while some listed order has status "9". The delete button then drops the marked
 * rows locally and sends their list to the server in a fresh AsyncTask.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.evdeza.adapter.IndentRefundAdapter;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.entity.IndentModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class IndentRefundActivity extends BaseActivity {

	/**
	 * The runtime class name, used as the log tag for request and delete results.
	 */
	private final String TAG = getClass().getName();

	private ListView listView;
	// 暂时显示的数据
	private List<IndentModel> data = new ArrayList<IndentModel>();
	/**
	 * Created in getlistAdapter. onRightViewClick, getIsDelete, the handler and the delete
	 * listener all dereference it, so they rely on setUpViewComponent having run first.
	 */
	private IndentRefundAdapter refundAdapter;
	// 接受服务器发送过来的数据对象
	private ShowService showService;
	// 上传的数据
	private String customerId, orderStatus;
	// 在ActionBar自定义右边的View
	private ImageButton del_IBtn;

	private RelativeLayout delete_refund_rl;
	private Button delete_indent_btn;

	/**
	 * Shared between the delete click and the delete task. Each click overwrites customerId and
	 * orderNumList, and the task's background thread reads whatever the last click stored.
	 */
	private Bundle bundle = new Bundle();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indent_refund);
	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBarView.setBackgroundColor(getResources().getColor(
				R.color.white));
		setTitle(R.string.indent_refund_title);
		del_IBtn = new ImageButton(this);
		// 默认编辑按钮是非激活状态
		del_IBtn.setActivated(false);
		del_IBtn.setTag("delete");
		del_IBtn.setImageResource(R.drawable.delete_btn_indent_selector);
		del_IBtn.setBackgroundColor(getResources().getColor(
				R.color.background_transparent));
		setViewRightOfActionBar(del_IBtn);
		setViewClickListener(del_IBtn);
	}

	@Override
	protected void onRightViewClick() {
		super.onRightViewClick();
		// The tag records the mode: "delete" means the next tap enters delete mode, and "cancel"
		// means it leaves it and hides the delete bar.
		boolean flag = del_IBtn.getTag().equals("delete");
		// With no order in status "9" the tap does nothing, so delete mode can only be entered
		// when at least one order is deletable.
		if (getIsDelete()) {
			if (flag) {
				del_IBtn.setActivated(true);
				del_IBtn.setTag("cancel");
				refundAdapter.setIsDelete(true);
				refundAdapter.notifyDataSetChanged();
				delete_refund_rl.setVisibility(View.VISIBLE);
			} else {
				del_IBtn.setActivated(false);
				del_IBtn.setTag("delete");
				refundAdapter.setIsDelete(false);
				refundAdapter.notifyDataSetChanged();
				delete_refund_rl.setVisibility(View.GONE);
			}
		}
	}

	// 判断可以删除的数据--return 布尔值
	private boolean getIsDelete() {
		// Returns true at the first order whose status is "9". An empty list, or one with no such
		// order, gives false. For example, statuses 5, 9, 5 stop at index 1 with true.
		boolean isDelete = false;
		if (refundAdapter.getData().size() > 0) {
			for (int i = 0; i < refundAdapter.getData().size(); i++) {
				IndentModel indentModel = refundAdapter.getData().get(i);
				String status = indentModel.getOrderStatus();
				if (status.equals("9")) {
					isDelete = true;
					return isDelete;
				}
			}
			return isDelete;
		} else {
			return isDelete;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// 启动线程显示数据
		Thread indentThread = new Thread(runnable);
		indentThread.start();
	}

	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		// These user preferences supply customerId both to the fetch and to the delete request.
		preferences = LoginUserUtils.getUserSharedPreferences(this);
		editor = preferences.edit();
		// 初始化控件
		delete_refund_rl = (RelativeLayout) findViewById(R.id.delete_refund_rl);
		delete_indent_btn = (Button) findViewById(R.id.delete_refund_btn);
		delete_indent_btn.setOnClickListener(clickListener);
		// 初始化接受服务器返回的数据对象
		showService = new ShowService();
		// 初始化控件
		listView = (ListView) findViewById(R.id.refund_lv);
		// 显示数据
		listView.setAdapter(getlistAdapter());
		listView.setOnItemClickListener(itemClickListener);
	}

	// 显示数据
	ListBaseAdapter<IndentModel> getlistAdapter() {
		// The adapter is built over this new list. The handler later refills the same data list
		// and passes it back through setData.
		data = new ArrayList<IndentModel>();
		refundAdapter = new IndentRefundAdapter(this, data);
		return refundAdapter;
	}

	// 上传数据
	private void updateUploadData() {
		// 上传客户ID
		customerId = preferences.getString("customerId", "null");
		// 上传数据的订单状态
		orderStatus = "5";
	}

	// 处理线程
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// Runs on the worker thread. The request is built twice from the same customerId and
			// orderStatus, once for the log and once for the service call.
			updateUploadData();
			Log.e(TAG, UploadData.uploadIndentData(customerId, orderStatus)
					.toString());
			Map<String, Object> indentMap = showService
					.showIndentService(UploadData.uploadIndentData(customerId,
							orderStatus));
			// 发送消息
			Message msg = handler.obtainMessage();
			// The handler acts only on what 0.
			msg.what = 0;
			msg.obj = indentMap;
			handler.sendMessage(msg);

		}
	};

	// 暂时的订单详情处理（列出该订单的商品信息）
	AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			List<IndentModel> list = refundAdapter.getData();
			IndentModel indentModel = list.get(position);
			// Only the order number reaches the detail screen, as the "orderNum" extra.
			String orderNum = indentModel.getOrderNum();
			Intent intent = new Intent(IndentRefundActivity.this,
					IndentDetailActivity.class);
			intent.putExtra("orderNum", orderNum);
			startActivityForResult(intent, 0);
		}
	};

	// onclick监听器
	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.delete_refund_btn:
				// Collects the rows the adapter has marked. An empty selection still starts a
				// request, with an empty list.
				List<IndentModel> deleteData = new ArrayList<IndentModel>();
				for (int i = 0; i < data.size(); i++) {
					IndentModel indentModel = data.get(i);
					if (indentModel.getIsDelete()) {
						deleteData.add(indentModel);
					}
				}
				// 传送数据
				bundle.putString("customerId",
						preferences.getString("customerId", "null"));
				// The cast works because deleteData is an ArrayList, which is Serializable.
				bundle.putSerializable("orderNumList",
						(Serializable) deleteData);
				// 启动线程
				deleteTask().execute();
				// 清空数据
				data.removeAll(deleteData);
				// The rows have already left data before the server replies. onPostExecute only
				// logs the result and does not restore them.
				// 加载Adapter
				refundAdapter.setIsDelete(false);
				// Turning delete mode off before notifying redraws the shortened list without its
				// selection controls.
				refundAdapter.notifyDataSetChanged();
				// 关闭
				delete_refund_rl.setVisibility(View.GONE);
				break;

			default:
				break;
			}
		}
	};

	// 接受服务器传过来的数据，显示在界面上
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 0) {
				// The cast matches what runnable puts in msg.obj. An empty map counts as a network
				// failure and shows a toast, and a non-empty map needs returnCode "1" to be used.
				Map<String, Object> indentMap = (Map<String, Object>) msg.obj;
				// 判断是否从服务器上获取到数据
				if (!indentMap.isEmpty()) {
					if (indentMap.get("returnCode").equals("1")) {
						List<IndentModel> showlist = (List<IndentModel>) indentMap
								.get("indentList");
						// An empty indentList leaves the rows already shown untouched instead of
						// clearing them.
						if (!showlist.isEmpty()) {
							// Copying into data, rather than using showlist, keeps the same list
							// object that the adapter and the delete listener hold.
							data.clear();
							for (int i = 0; i < showlist.size(); i++) {
								data.add(showlist.get(i));
							}
							refundAdapter.setData(data);
							refundAdapter.notifyDataSetChanged();
						}
					} else {
						System.out.println("没有获取到数据");
					}
				} else {
					Utility.toastShow(IndentRefundActivity.this,
							R.string.network_exception);
				}
			}
		}
	};

	/** An AsyncTask instance runs once, so each delete gets a new one. */
	AsyncTask<Void, Integer, Map<String, Object>> deleteTask() {
		return new AsyncTask<Void, Integer, Map<String, Object>>() {

			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected Map<String, Object> doInBackground(Void... params) {
				// Both builds of the delete request read the shared bundle, so they see the values
				// stored by the most recent click.
				Log.e(TAG, UploadData.uploadIndentDeleteData(bundle).toString());
				Map<String, Object> deleteMap = showService
						.showIndentDeleteService(UploadData
								.uploadIndentDeleteData(bundle));
				return deleteMap;
			}

			protected void onPostExecute(Map<String, Object> deleteMap) {
				// The result is only logged. returnCode "1" logs deleteResult as the outcome, any
				// other code logs it as the failure cause, and an empty map shows the network
				// toast.
				if (!deleteMap.isEmpty()) {
					if (deleteMap.get("returnCode").equals("1")) {
						String resultDelete = (String) deleteMap
								.get("deleteResult");
						Log.e(TAG, "resultDelete=" + resultDelete);
					} else {
						String resultCancel = (String) deleteMap
								.get("deleteResult");
						Log.e(TAG, "Fail Cause: " + resultCancel);
					}
				} else {
					Utility.toastShow(IndentRefundActivity.this,
							R.string.network_exception);
				}
			}
		};
	}

}
