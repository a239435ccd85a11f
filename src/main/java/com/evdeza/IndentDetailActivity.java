/*
 * Shows the detail of one order and lets the user pay, cancel or ask for a refund. On resume, two
 * background threads fetch a server clock offset and the order detail, and post them to handler on
 * the main thread; handler fills the list header and footer, the adapter rows, the state image and
 * texts, and the buttons. For an unpaid order (state 0), checkTime and PayCountDownTimer show a
 * five-minute payment countdown; when it runs out, the shared cancel_Indent task cancels the
 * order. A manual cancel goes through a dialog, cancel_Indent_Runnable and cancel_Indent_handler,
 * and a refund goes through a fresh task from getRefundAsyncTask. A successful cancel or refund
 * reruns runnable, so the screen reloads the server's current state.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.adapter.IndentDetailAdapter;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.entity.IndentDetailModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class IndentDetailActivity extends BaseActivity {
	private Intent intent;
	private ListView listView;
	private ImageView img_indentState;
	private TextView indentState;
	private TextView indentState_tip;
	private TextView orderNumCount;
	private TextView indentSumPrice;
	private TextView sumPrice_tv;
	private TextView sumPriceValue;
	private TextView couponValue;
	private TextView surplusTime;

	private TextView indentNum;
	private TextView phoneNum;
	private TextView orderTime;
	private TextView takefood_time_indent_tv;
	private TextView takePlace;

	private RelativeLayout detail_btn_rl;
	private RelativeLayout surplusTime_rl;
	private RelativeLayout isCoupon;
	private Button cancelIndent;
	private Button payment;
	private Button btnReFund;
	
	private ImageView indentStateLbl;
	// 显示订单服务类
	private ShowService showService;

	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	/** 数据模型 */
	private List<IndentDetailModel> data;

	/**
	 * Log tag built from the runtime class name; the background requests log their upload data
	 * under it.
	 */
	private final String TAG = this.getClass().getName();

	private ListBaseAdapter<IndentDetailModel> indentDetailAdapter;
	// 订单号
	private String orderNum;

	/**
	 * Read once in onCreate; the value "1" makes both back paths open HomeActivity before this
	 * screen finishes.
	 */
	private String payDetail;

	/** 客户ID */
	private String customerId;
	/** 时间格式 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/** 定义数据传递变量 */
	private Bundle bundle = new Bundle();
	/**
	 * Timer for each following full minute of the countdown; handler_outTime recreates it and
	 * onPause cancels it.
	 */
	private PayCountDownTimer timer_one_minute;
	/**
	 * Timer for the first partial minute, sized by checkTime to the leftover seconds; it is
	 * replaced on each checkTime call and cancelled in onPause.
	 */
	private PayCountDownTimer timer_leftSecond;

	/**
	 * Server clock offset in milliseconds, which checkTime subtracts from
	 * System.currentTimeMillis(); zero makes checkTime grant a full five minutes. Being static, it
	 * is shared by every instance of this screen.
	 */
	private static long difference;
	/**
	 * Remaining payment time in milliseconds, as last computed by checkTime.
	 */
	private long diff;
	/**
	 * Static; it is assigned only in checkTime's clamping branch, where diff has already been set
	 * to five minutes, so it becomes 0 there.
	 */
	private static long many;

	/**
	 * Exposes the bundle that handler fills from the detail response; the same bundle is the
	 * extras for PayAccountActivity and the input to the cancel requests.
	 */
	public Bundle getBundle() {
		return bundle;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.indent_detail);
		intent = this.getIntent();
		// Extra from the caller; a missing extra leaves this null, which the back handlers treat
		// like any value other than "1".
		payDetail = intent.getStringExtra("payDetail");
	} 

	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBarView.setBackgroundColor(getResources().getColor(R.color.white));
		mBackButton.setImageResource(R.drawable.backarrow);
		this.setTitle("订单详情");
	}

	/**
	 * Binds the header and footer views that handler later writes to; a detail message must not
	 * arrive before these fields are set.
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		showService = new ShowService();
		// The preferences of the logged-in user, from which customerId and the phone number are
		// read with the text "null" as default.
		preferences = LoginUserUtils.getUserSharedPreferences(this);
		editor = preferences.edit();

		// 获取订单详情界面Header对象
		View headerView = LayoutInflater.from(this).inflate(R.layout.indent_detail_header, null);
		img_indentState = (ImageView) headerView.findViewById(R.id.img_indentState);// 订单状态图片
		indentState = (TextView) headerView.findViewById(R.id.txt_indentState);// 订单状态文字内容
		indentState_tip = (TextView) headerView.findViewById(R.id.txt_indentState_tip);// 订单状态文字提示内容
		indentStateLbl = (ImageView) headerView.findViewById(R.id.indentStateLbl);
		takefood_time_indent_tv = (TextView) headerView.findViewById(R.id.takefood_time_indent_tv);

		// 获取订单详情界面Footer对象
		View footerView = LayoutInflater.from(this).inflate(R.layout.indent_detail_footer, null);
		sumPrice_tv = (TextView) footerView.findViewById(R.id.sumPrice_tv);//总价label
		
		sumPriceValue = (TextView) footerView.findViewById(R.id.sumPriceValue);// 实付金额
		couponValue = (TextView) footerView.findViewById(R.id.couponValue);
		isCoupon = (RelativeLayout) footerView.findViewById(R.id.isCoupon);
		surplusTime_rl = (RelativeLayout) footerView.findViewById(R.id.surplusTime_rl);
		surplusTime = (TextView) footerView.findViewById(R.id.surplusTime);
		detail_btn_rl = (RelativeLayout) footerView.findViewById(R.id.detail_btn_rl);
		cancelIndent = (Button) footerView.findViewById(R.id.cancelIndent);// 取消订单
		// All three footer buttons share clickListener, which tells them apart by view id.
		cancelIndent.setOnClickListener(clickListener);
		payment = (Button) footerView.findViewById(R.id.payment);// 再次支付
		payment.setOnClickListener(clickListener);
		btnReFund = (Button) footerView.findViewById(R.id.backmoney);// 退款
		btnReFund.setOnClickListener(clickListener);
		indentNum = (TextView) footerView.findViewById(R.id.indentNum);// 订单号
		phoneNum = (TextView) footerView.findViewById(R.id.phoneNum);// 手机号
		orderTime = (TextView) footerView.findViewById(R.id.orderTime);// 订单日期
		orderNumCount = (TextView) footerView.findViewById(R.id.orderNumCount);// 订单总数量
		indentSumPrice = (TextView) footerView.findViewById(R.id.indentSumPrice);// 订单总金额
		takePlace = (TextView) footerView.findViewById(R.id.takePlace);// 取餐点

		listView = (ListView) findViewById(R.id.indent_detail_lv);
		// The adapter wraps the data list created in getlistAdapter; handler later refills that
		// same list.
		listView.setAdapter(getlistAdapter());
		listView.addHeaderView(headerView);// 设置头部视图
		listView.addFooterView(footerView);// 设置尾部视图

	}

	@Override
	protected void onResume() {
		// Each resume starts two independent fetches, so the offset (what 3) and the detail (what
		// 0) can reach handler in either order; checkTime may therefore run twice for one resume.
		super.onResume();
		
		//线程获取时间差值
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Fetched on a worker thread and handed to the main thread as a boxed long in the
				// message.
				difference = Utility.getDifference();
				Message msg = Message.obtain();
				msg.what = 3;
				msg.obj = difference;
				handler.sendMessage(msg);
			}
		}).start();
		
		// Loads the order detail; runnable posts the result as message 0.
		new Thread(runnable).start();
	}
	
	/**
	 * Replaces data with a new empty list and wraps it in a new IndentDetailAdapter, so data and
	 * the adapter's list start as the same object.
	 */
	ListBaseAdapter<IndentDetailModel> getlistAdapter() {
		data = new ArrayList<IndentDetailModel>();
		indentDetailAdapter = new IndentDetailAdapter(this, data);
		return indentDetailAdapter;
	}

	/**
	 * Created during field initialisation with the no-argument constructor, so it binds to the
	 * thread that builds the activity and runs its messages on the main thread, where views may be
	 * touched.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// Keeps the last detail map so the later offset message can start the countdown from it.
		private Map<String, Object> result;

		@SuppressLint("SimpleDateFormat")
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				if (msg.what == 0) {
					// 获取订单详细数据信息
					result = (Map<String, Object>) msg.obj;
					Log.e("tag", "indent detail--result--->" + result.toString());
					// An empty map is treated as a network failure and shown as a toast; a return
					// code other than "1" only prints a message.
					if (!result.isEmpty()) {
						if (result.get("returnCode").equals("1")) {
							result.get("deviceId");// 取餐设备id
							String takenEndTime = (String) result.get("takenEndTime");// 取餐截至时间
							String takenStartTime = (String) result.get("takenStartTime");// 取餐开始时间
							// Both times must match the yyyy-MM-dd HH:mm:ss pattern; on a parse
							// failure the pickup time text keeps its previous value and the rest
							// of the screen still fills.
							try {
								Date takenEndDate = dateFormat.parse(takenEndTime);
								Date takenStartDate = dateFormat.parse(takenStartTime);
								String takenEndTimeStr = Utility.FORMAT_TAKE_FOOD.format(takenEndDate);
								String takenStartTimeStr = Utility.FORMAT_TAKE_FOOD.format(takenStartDate);
								takefood_time_indent_tv.setText(takenStartTimeStr + " - " + takenEndTimeStr);
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
							
							// The bundle keys mirror the response fields and the saved user
							// values; the bundle is later sent with the cancel requests and passed
							// as extras to the payment screen.
							bundle.putString("deviceCode", (String) result.get("deviceCode"));// 设备编号
							bundle.putString("orderNum", (String) result.get("orderNum"));// 订单号
							// The login saves the number as "userPhoneNumber"; missing preferences
							// are stored as the literal text "null", not as null.
							bundle.putString("mobileNum", preferences.getString("userPhoneNumber", "null"));// 手机号
							bundle.putString("customerId", preferences.getString("customerId", "null"));// 客户号
							bundle.putString("commitMode", "1");
							bundle.putString("totalNum", (String) result.get("totalNum"));// 购买份数
							bundle.putString("totalAmount", (String) result.get("realMoney"));// 总金额
							// pickTime and placeOrderTime both take the server's placeOrderTime
							// value.
							bundle.putString("pickTime", (String) result.get("placeOrderTime"));// 取菜时间
							bundle.putString("placeOrderTime", (String) result.get("placeOrderTime"));// 下单时间
							bundle.putString("takenEndTime", (String) result.get("takenEndTime"));// 取餐截至时间
							bundle.putString("orderState", (String) result.get("orderState"));// 订单状态

							String order_state = (String) result.get("orderState");// 订单状态
							// orderState must be a numeric string, or Integer.valueOf throws; the
							// three switches below then read the same state.
							int state = Integer.valueOf(order_state).intValue();
							// 显示不同的订单状态
							switch (state) {
							case 1:
								img_indentState.setImageResource(R.drawable.order_completion);
								indentState.setText(R.string.indent_wait_take);
								indentState_tip.setText(R.string.indent_wait_take_tip);
								break;
							case 3:
								// 订单完成
								img_indentState.setImageResource(R.drawable.order_completion);
								indentState.setText(R.string.indent_detail_finish);
								indentState_tip.setVisibility(View.INVISIBLE);
								break;
							case 7:
								img_indentState.setImageResource(R.drawable.order_completion);
								indentState.setText(R.string.indent_detail_finish);
								indentState_tip.setVisibility(View.GONE);
								break;
							case 0:
								// 待支付
								img_indentState.setImageResource(R.drawable.order_failure);
								indentState.setText(R.string.indent_wait_pay);
								indentState_tip.setText(R.string.indent_wait_pay_tip);
								break;
							case 2:
								// 订单已取消
								img_indentState.setImageResource(R.drawable.order_failure);
								indentState.setText(R.string.indent_detail_cancel);
								indentState_tip.setVisibility(View.GONE);
								break;
							case 4:
								// 出餐超时请退款
								img_indentState.setImageResource(R.drawable.order_failure);
								indentState.setText(R.string.indent_take_outTime);
								indentState_tip.setText(R.string.indent_take_outTime_tip);
								break;
							case 5:
								// 退餐中
								img_indentState.setImageResource(R.drawable.order_fault);
								indentState.setText(R.string.indent_refund_going);
								indentState_tip.setText(R.string.indent_refund_going_tip);
								break;
							case 8:
								// 退餐失败
								img_indentState.setImageResource(R.drawable.order_failure);
								indentState.setText(R.string.indent_refund_fail);
								indentState_tip.setText(R.string.indent_refund_fail_tip);
								break;
							case 9:
								// 退餐成功
								img_indentState.setImageResource(R.drawable.order_fault);
								indentState.setText(R.string.indent_refund_success);
								indentState_tip.setText(R.string.indent_refund_success_tip);
								break;
							case 10:
								img_indentState.setImageResource(R.drawable.order_fault);
								indentState.setText(R.string.indent_machine_break);
								indentState_tip.setText(R.string.indent_machine_break_tip);
								break;

							default:
								break;
							}
							
							// 显示不同的订单状态
							switch (state) {
							case 1:
								indentStateLbl.setImageResource(R.drawable.indent_wait_take);
								break;
							case 7:
								indentStateLbl.setImageResource(R.drawable.indent_finish);
								break;
							case 0:
								// 待支付
								indentStateLbl.setImageResource(R.drawable.indent_wait_pay);
								break;
							case 2:
								// 订单已取消
								indentStateLbl.setImageResource(R.drawable.indent_cancel);
								break;
							case 4:
								// 出餐超时请退款
								indentStateLbl.setVisibility(View.GONE);
								break;
							case 5:
								// 退餐中
								indentStateLbl.setImageResource(R.drawable.indent_refund);
								break;
							case 3:
								// 订单完成
								indentStateLbl.setImageResource(R.drawable.indent_sucess_3);
								break;
							case 8:
								indentStateLbl.setImageResource(R.drawable.indent_refund_fail);
								break;
							case 9:
								indentStateLbl.setImageResource(R.drawable.indent_refund_success);
								break;
							case 10:
								indentStateLbl.setImageResource(R.drawable.indent_machine_break);
								break;
							default:
								break;
							}
							
							// Chooses the footer buttons and countdown row. The payment button's
							// tag picks its action in clickListener: PAY for state 0, COMPLETION
							// for 7, REFUND for 10. States 5 and 9 leave the countdown row
							// untouched.
							switch (state) {
							case 0:								
								surplusTime_rl.setVisibility(View.VISIBLE);
								//计算剩余时间差
								checkTime(result);
								detail_btn_rl.setVisibility(View.VISIBLE);
								cancelIndent.setVisibility(View.VISIBLE);
								// Re-enabled here because a confirmed manual cancel disables the
								// button until a reply arrives.
								cancelIndent.setEnabled(true);
								payment.setText(R.string.indent_btn_pay);
								payment.setVisibility(View.VISIBLE);
								payment.setTag(PAY);
								break;
							case 7:
								surplusTime_rl.setVisibility(View.GONE);
								detail_btn_rl.setVisibility(View.VISIBLE);
								cancelIndent.setVisibility(View.INVISIBLE);
								payment.setText(R.string.indent_btn_again);
								payment.setVisibility(View.VISIBLE);
								payment.setTag(COMPLETION);
								break;
							case 1:
							case 2:
							case 8:
								surplusTime_rl.setVisibility(View.GONE);
								detail_btn_rl.setVisibility(View.GONE);
								break;
							case 5:
								detail_btn_rl.setVisibility(View.GONE);
								btnReFund.setVisibility(View.GONE);
								break;
							case 9:// “退款成功”状态，总计改为“退款金额”
								sumPrice_tv.setText(R.string.indent_refund_amount);	
								break;
							case 10:
								surplusTime_rl.setVisibility(View.GONE);
								detail_btn_rl.setVisibility(View.VISIBLE);
								cancelIndent.setVisibility(View.INVISIBLE);
								payment.setText(R.string.indent_btn_refund);
								payment.setVisibility(View.VISIBLE);
								payment.setTag(REFUND);
								break;
							case 4:
								// 出餐超时请退款
								detail_btn_rl.setVisibility(View.VISIBLE);
								payment.setVisibility(View.GONE);
								cancelIndent.setVisibility(View.INVISIBLE);
								btnReFund.setVisibility(View.VISIBLE);
								break;
							default:
								break;
							}
							
							// The footer amounts are shown as the server's strings, with no
							// formatting.
							String couponValueStr = (String) result.get("discountMoney");// 优惠金额
							sumPriceValue.setText((String) result.get("realMoney"));// 实付金额
							couponValue.setText(couponValueStr);

							indentNum.setText((String) result.get("orderNum"));// 订单号
							phoneNum.setText((String) result.get("mobileNum"));// 手机号
							orderTime.setText((String) result.get("placeOrderTime"));// 订单日期
							orderNumCount.setText((String) result.get("totalNum"));// 订单总数量
							indentSumPrice.setText((String) result.get("totalFee"));// 订单总金额
							takePlace.setText((String) result.get("address"));// 取餐点

							// The detail map must carry an indentList of IndentDetailModel; an
							// empty list leaves the rows from the previous load on screen.
							List<IndentDetailModel> showlist = (List<IndentDetailModel>) result.get("indentList");
							if (!showlist.isEmpty()) {
								// Refills the shared list in place and then notifies the adapter
								// so the rows redraw; for example, three returned items replace
								// whatever rows were shown before.
								data.clear();

								for (int i = 0; i < showlist.size(); i++) {
									data.add(showlist.get(i));
								}
								Log.e("tag", "-indent detail--data-->data" + data.toString() + "\n");
								Log.e("tag", "-indent detail--model-->showlist" + showlist.toString());
								indentDetailAdapter.setData(data);
								indentDetailAdapter.notifyDataSetChanged();
							}
						} else {
							System.out.println("没有获取到数据");
						}
					} else {
						Utility.toastShow(IndentDetailActivity.this, R.string.network_exception);
					}
				}
				break;
			// Offset message: the detail map is kept in the handler field, so this is null until
			// message 0 has been handled. Only an order waiting for payment has a countdown.
			case 3:
				// 订单详情可能尚未返回
				if (result != null && "0".equals(result.get("orderState"))) {
					checkTime(result);
				}
				break;
			default:
				break;
			}

		};
	};

	/**
	 * Reads the order number before each request, queries the detail, and posts the map as message
	 * 0. It is started on resume and again after each successful cancel or refund to reload the
	 * screen.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			updateUploadData();// 更新上传数据内容
			// The request data is built twice, once for the log and once for the call.
			Log.e(TAG, UploadData.uploadIndentDetailData(orderNum).toString());
			Map<String, Object> result = showService.showIndentDetailService(UploadData.uploadIndentDetailData(orderNum));
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};
	
	/**
	 * Whole minutes left in the countdown, as shown by onTick; onFinish decrements it and resets
	 * it to 4 once it drops below zero.
	 */
	private int minute = 4;
	@SuppressLint("HandlerLeak")
	Handler handler_outTime = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				if (timer_one_minute != null) {
					timer_one_minute.cancel();
				}
				timer_one_minute = new PayCountDownTimer(59 * 1000, 1 * 1000);
				timer_one_minute.start();
				break;
			default:
				break;
			}
		}
	};
	
	
	/**
	 * The payment window is five minutes from placeOrderTime, measured on the offset-corrected
	 * clock. Example: order placed 10:00:00 and corrected now 10:02:30 gives diff = 10:05:00 −
	 * 10:02:30 = 150000 ms, so minute = 2 and mLeftSecond = 30; a 30-second timer runs, then
	 * onFinish lowers minute to 1 and starts the 59-second timers.
	 */
	private void checkTime(Map<String, Object> result) {
		try {
			if (difference != 0) {
				// Formatting and parsing again cuts the corrected time to whole seconds, matching
				// the precision of placeOrderTime.
				String temp_currentTime = dateFormat.format(System.currentTimeMillis() - difference);
				String placeOrderTime = (String) result.get("placeOrderTime");// 下单时间
				Date curentDate = dateFormat.parse(temp_currentTime);
				Date placeDate = dateFormat.parse(placeOrderTime);
				diff = placeDate.getTime() + (5 * 60 * 1000) - curentDate.getTime();
			} else {
				diff = 5 * 60 * 1000;
			}
			if (diff > 0) {
				Log.e("diff", diff + "");
				// A placeOrderTime that lies ahead of the corrected clock would give more than
				// five minutes, so the value is clamped to five.
				if (diff > 5 * 60 * 1000) {
					diff = 5 * 60 * 1000;
					many = diff - (5 * 60 * 1000);
				} else {
					diff = diff - many;
				}
				// Splits diff into whole minutes and leftover seconds; for example, 150000 ms
				// gives 2 and 30.
				minute = (int) (diff / (60 * 1000));
				long mLeftSecond = (diff / 1000) % 60;
				// checkTime can run for both the detail and the offset message, so the previous
				// partial-minute timer is cancelled before a new one starts.
				if (timer_leftSecond != null) {
					timer_leftSecond.cancel();
				}
				timer_leftSecond = new PayCountDownTimer(mLeftSecond * 1000, 1 * 1000);
				timer_leftSecond.start();
			} else {
				Log.e("diff", diff + "----------");
				// The window has passed, so the countdown row is hidden and the automatic cancel
				// runs.
				surplusTime_rl.setVisibility(View.GONE);
				// An AsyncTask instance runs only once, and both the detail and the offset message
				// can get here.
				if (cancel_Indent.getStatus() == AsyncTask.Status.PENDING) {
					cancel_Indent.execute();
				}
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called before each request that needs these values; a missing preference yields the text
	 * "null", not null.
	 */
	private void updateUploadData() {
		orderNum = intent.getStringExtra("orderNum");// 获取订单号
		customerId = preferences.getString("customerId", "null");// 客户ID
	}

	/**
	 * Tag values that the handler puts on the payment button; the click switch compares against
	 * them.
	 */
	private static final int PAY = 0;
	private static final int COMPLETION = 1;
	private static final int REFUND = 3;

	/**
	 * The payment click branches on the button's tag, and a cancel click opens the confirm dialog
	 * and returns. The other listed paths reach the final check, which opens the refund dialog
	 * only when the last loaded order state is "4"; an unknown view id returns at once.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.payment:
				// The tag is unboxed, so it must be set by handler before the button can be
				// clicked.
				int payMentTag = (Integer) payment.getTag();
				switch (payMentTag) {
				case PAY: {
					// 再次支付 -> 当前订单支付
					Intent intent = new Intent(IndentDetailActivity.this, PayAccountActivity.class);
					intent.putExtras(bundle);// 当前类的bundle值传入下一个页面
					startActivityForResult(intent, 0);
					break;
				}
				case COMPLETION: {
					// 待取出 -> 再来一单
					Intent intent = new Intent(IndentDetailActivity.this, HomeActivity.class);
					startActivityForResult(intent, 0);
					break;
				}
				case REFUND:
					// 取菜失败->退款
					break;

				default:
					break;
				}
				break;
			case R.id.cancelIndent:
				invokeAlertDialog(IndentDetailActivity.this, R.string.alertDialog_title,
						IndentDetailActivity.this.getText(R.string.alertDialog_subtitle_indent_cancel), R.id.cancelIndent);// 取消订单
				return;
			case R.id.backmoney:
				break;
			default:
				return;
			}
			if (bundle.getString("orderState").equals("4")) {
				invokeRefundAlertDialog(IndentDetailActivity.this, R.string.alertDialog_title,
						IndentDetailActivity.this.getText(R.string.alertDialog_subtitle_indent_refund));// 退款
			}
		}
	};
	
	/**
	 * The title comes from title, while the message and subtitle are always the cancel-order
	 * string. The custom layout is set on the window after show(), where it replaces the dialog's
	 * standard content; because the dialog is not cancelable, only its two buttons close it.
	 */
	public void invokeAlertDialog(Context context, int title, CharSequence subTitle, int from) {
		// 创建对话框
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		builder.setTitle(title);
		builder.setMessage(IndentDetailActivity.this.getText(R.string.alertDialog_subtitle_indent_cancel));
		builder.setCancelable(false);// 用户不能通过点击其他地方来取消对话框
		builder.setCanceledOnTouchOutside(false);// 用户不能通过点击对话框以外的地方来取消对话框
		builder.show();
		Window window = builder.getWindow();
		// 设置布局
		window.setContentView(R.layout.alertdialog);
		TextView subTitleEv = (TextView) window.findViewById(R.id.alertDialog_subTitle);
		subTitleEv.setText(R.string.alertDialog_subtitle_indent_cancel);
		Button okBtn = (Button) window.findViewById(R.id.alertDialog_ok_btn);
		Button cancelBtn = (Button) window.findViewById(R.id.alertDialog_cancel_btn);
		View.OnClickListener clickListener = new View.OnClickListener() {
			private IndentDetailActivity detailActivity = new IndentDetailActivity();
			private AsyncTask<Void, Integer, Map<String, Object>> asyncTask;

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.alertDialog_ok_btn:
					// Runs the manual cancel off the main thread and disables the cancel button,
					// so it cannot be pressed again until a failure reply re-enables it or a
					// reload sets it.
					new Thread(cancel_Indent_Runnable).start();
					cancelIndent.setEnabled(false);
					builder.cancel();
					break;
				case R.id.alertDialog_cancel_btn:
					builder.cancel();
					break;
				}

			}
		};

		// 为按钮设置监听器
		okBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);

	}

	/**
	 * Manual-cancel request, kept apart from the cancel_Indent task so it can run any number of
	 * times; its result goes to cancel_Indent_handler as message 0.
	 */
	Runnable cancel_Indent_Runnable = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG, UploadData.uploadIndentCancelData(bundle).toString());
			Map<String, Object> result = showService.showIndentCancelService(UploadData.uploadIndentCancelData(bundle));
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			cancel_Indent_handler.sendMessage(msg);
		}
	};

	@SuppressLint("HandlerLeak")
	Handler cancel_Indent_handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				if (!result.isEmpty()) {
					if (result.get("returnCode").equals("1")) {
						String cancelResult = (String) result.get("cancelResult");
						if (cancelResult.equals("CANCEL_FAILED")) {
							// 取消订单失败
							cancelIndent.setEnabled(true);
						} else if (cancelResult.equals("CANCEL_SUCCESS")) {
							// 取消订单成功
							new Thread(runnable).start();
						}
					} else {
						String cancelResult = (String) result.get("cancelResult");
						Log.e(TAG, "Fail Cause: " + cancelResult);
					}
				} else {
					Utility.toastShow(IndentDetailActivity.this, R.string.network_exception);
				}
				break;

			default:
				break;
			}

		};
	};

	/**
	 * Single task instance for the automatic cancel started by checkTime and
	 * PayCountDownTimer.onFinish. The background step builds its own ShowService and sends the
	 * cancel request, and the result step runs on the main thread, toasting a failure or reloading
	 * the detail on success.
	 */
	public AsyncTask<Void, Integer, Map<String, Object>> cancel_Indent = new AsyncTask<Void, Integer, Map<String, Object>>() {

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Map<String, Object> doInBackground(Void... parmas) {
			showService = new ShowService();
			Log.e(TAG, UploadData.uploadIndentCancelData(bundle).toString());
			Map<String, Object> result = showService.showIndentCancelService(UploadData.uploadIndentCancelData(bundle));
			return result;
		}

		@Override
		protected void onPostExecute(Map<String, Object> result) {
			if (!result.isEmpty()) {
				if (result.get("returnCode").equals("1")) {

					String cancelResult = (String) result.get("cancelResult");
					if (cancelResult.equals("CANCEL_FAILED")) {
						// 取消订单失败
						Utility.toastShow(IndentDetailActivity.this, R.string.indent_cancel_fail);
					} else if (cancelResult.equals("CANCEL_SUCCESS")) {
						// 取消订单成功
						isCurrentFocus();// 判断当前窗口焦点
						new Thread(runnable).start();
					}
				} else {
					String cancelResult = (String) result.get("cancelResult");
					Log.e(TAG, "Fail Cause: " + cancelResult);
				}
			} else {
				Utility.toastShow(IndentDetailActivity.this, R.string.network_exception);
			}

		}
	};

	public AsyncTask<Void, Integer, Map<String, Object>> getCancelAsyncTask() {
		return cancel_Indent;
	}

	/**
	 * Compares the class name of the top activity in the most recent task with this class's full
	 * name and returns true on a match.
	 */
	private boolean isCurrentFocus() {
		boolean isHas = false;

		ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		ActivityManager.RunningTaskInfo cinfo = taskInfo.get(0);
		ComponentName componentName = cinfo.topActivity;

		Log.e("PayAccountActivity", componentName.getClassName());

		if (componentName.getClassName().equals("com.evdeza.IndentDetailActivity")) {
			isHas = true;
		} else {
			isHas = false;
		}
		return isHas;
	}

	/**
	 * Same custom dialog as the cancel one, but it shows the given subTitle; OK starts a refund
	 * and both buttons close the dialog.
	 */
	public void invokeRefundAlertDialog(Context context, int title, CharSequence subTitle) {
		// 创建对话框
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		builder.setTitle(title);
		builder.setMessage(subTitle);
		builder.setCancelable(false);// 用户不能通过点击其他地方来取消对话框
		builder.setCanceledOnTouchOutside(false);// 用户不能通过点击对话框以外的地方来取消对话框
		builder.show();
		Window window = builder.getWindow();
		// 设置布局
		window.setContentView(R.layout.alertdialog);
		TextView tView = (TextView) window.findViewById(R.id.alertDialog_subTitle);
		tView.setText(subTitle);
		Button okBtn = (Button) window.findViewById(R.id.alertDialog_ok_btn);
		Button cancelBtn = (Button) window.findViewById(R.id.alertDialog_cancel_btn);
		View.OnClickListener clickListener = new View.OnClickListener() {
			private IndentDetailActivity detailActivity = new IndentDetailActivity();
			private AsyncTask<Void, Integer, Map<String, Object>> asyncTask;

			@Override
			public void onClick(View v) {

				switch (v.getId()) {
				case R.id.alertDialog_ok_btn:
					// Each confirm runs a new refund task, so a refused refund can be asked again.
					getRefundAsyncTask().execute();// 执行异步任务
					builder.cancel();
					break;
				case R.id.alertDialog_cancel_btn:
					builder.cancel();
					break;
				}
			}
		};
		// 为按钮设置监听器
		okBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);

	}

	/** An AsyncTask instance runs once, so each refund gets a new one. */
	public AsyncTask<Void, Integer, Map<String, Object>> getRefundAsyncTask() {
		return new AsyncTask<Void, Integer, Map<String, Object>>() {

			@Override
			protected void onPreExecute() {

			}

			@Override
			protected Map<String, Object> doInBackground(Void... params) {

				// Refreshes orderNum and customerId on the worker thread so that the refund
				// request uses the current intent and preference values.
				updateUploadData();
				Log.e(TAG, UploadData.uploadIndentRefundData(customerId, orderNum).toString());
				Map<String, Object> result = showService.showIndentRefundService(UploadData.uploadIndentRefundData(customerId, orderNum));
				return result;
			}

			@Override
			protected void onPostExecute(Map<String, Object> result) {
				// Return code "1" reloads the detail so the new refund state shows; a failure logs
				// the cancelResult field, and an empty map shows the network toast.
				if (!result.isEmpty()) {
					if (result.get("returnCode").equals("1")) {
						String refundResult = (String) result.get("refundResult");

						new Thread(runnable).start();
						Log.e(TAG, "refund success: ");
					} else {
						String cancelResult = (String) result.get("cancelResult");
						Log.e(TAG, "Fail Cause: " + cancelResult);
					}
				} else {
					Utility.toastShow(IndentDetailActivity.this, R.string.network_exception);
				}

			}
		};
	}

	@Override
	protected void setBackButtonClickListener(ImageButton backButton) {
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {// 当返回按钮被按下时此方法将被调用
					if ("1".equals(payDetail)) {
						intent = new Intent(IndentDetailActivity.this, HomeActivity.class);
						IndentDetailActivity.this.startActivity(intent);
					}
					onBackClick();
					IndentDetailActivity.this.finish();
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key finishes the screen after the optional trip to HomeActivity; other keys
		// keep their usual handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("1".equals(payDetail)) {
				intent = new Intent(IndentDetailActivity.this, HomeActivity.class);
				IndentDetailActivity.this.startActivity(intent);
			}
			onBackClick();
			IndentDetailActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 倒计时显示
	 */
	class PayCountDownTimer extends CountDownTimer {

		/**
		 * Each instance counts one span, either the first partial minute or a 59-second minute;
		 * the minutes come from the outer minute field, not from this timer.
		 */
		public PayCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Builds minute + separator + seconds + suffix, taking the separator from the
			// character at index 1 of the current text and the suffix from its last character.
			// Example: the text "3m07s" with minute 2 and 45 s left becomes "2m45s". The current
			// text must therefore hold at least two characters, with a one-digit minute first.
			String minStr = String.valueOf(minute);
			String secStr = String.valueOf(millisUntilFinished / 1000);
			// Pads seconds to two digits, so 7 becomes "07".
			if (secStr.length() < 2) {
				secStr = 0 + secStr;
			}
			String timeTip = surplusTime.getText().toString();
			String str = minStr + timeTip.substring(1, 2) + secStr + timeTip.substring(timeTip.length() - 1);
			surplusTime.setText(str);
		}

		@Override
		public void onFinish() {
			// While minutes remain, handler_outTime starts the next 59-second timer; after the
			// last minute, the count resets to 4 and the automatic cancel runs.
			--minute;
			if (minute >= 0) {
				handler_outTime.sendEmptyMessage(1);
			} else {
				minute = 4;
				// A countdown started before the offset came can end after checkTime has
				// already cancelled the order.
				if (cancel_Indent.getStatus() == AsyncTask.Status.PENDING) {
					cancel_Indent.execute();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (timer_one_minute != null) {
			timer_one_minute.cancel();
		}
		if (timer_leftSecond != null) {
			timer_leftSecond.cancel();
		}
	}
}
