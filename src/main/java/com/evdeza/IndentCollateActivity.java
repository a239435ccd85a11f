/*
 * Shows the order confirmation screen for the goods handed over from the previous screen, fetches
 * the customer's discount from the server, lets the user pick a red packet, and submits the order.
 * Setup in setUpViewComponent builds the list with its header and footer, fills the labels from
 * the intent bundle, loads the goods and starts the discount request. Worker threads do the
 * network and service calls and post Messages to the handler, which updates the views on the main
 * thread. The bundle is the shared order state: it gathers the discount, total and red packet
 * fields, is uploaded on commit and is passed on to the payment screen.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evdeza.adapter.IndentCollateAdapter;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.entity.GoodsLackModel;
import com.evdeza.entity.GoodsModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单整理界面
 */
public class IndentCollateActivity extends BaseActivity {

	private final String TAG = getClass().getName();
	/**
	 * 控件
	 */
	private TextView tvAdress;// 送餐地址
	private TextView get_time_tv;// 取餐时间
	private TextView txtDiscountCoupon;// textview Discount
	private TextView txtDiscountNumers;// DiscountValue
	private TextView phone_num_tv;// 手机号码
	private TextView payNum;// 实付款
	private TextView DiscountCoupon;// 红包
	private TextView DiscountNum;
	private TextView tvRedpackageLbl;// 红包标签
	private RelativeLayout red_packet_relativeLayout;// 红包布局
	private TextView discountTypeTV;// 优惠类型
	private RelativeLayout discountLbl1;
	private RelativeLayout discountLbl2;
	private TextView discountNuminLbl2;
	private ImageView discountCouponArrow;// 红包图标
	private TextView coupon_num;// 可用红包数量
	private TextView amountIndent_tv;// 总计金额

	private Button btnComitIndent; // 提交订单按钮
	private ListView listView;
	private ShowService showService;
	private List<GoodsModel> data;

	private ListBaseAdapter<GoodsModel> indentCollateAdapter;
	private SharedPreferences preferences;// SharedPreferences的对象
	private SharedPreferences.Editor editor;

	private View indentHeader;
	private View indentFooter;
	private View line4;
	/**
	 * Parses the takenStartTime and takenEndTime strings from the bundle, so they must be in
	 * yyyy-MM-dd HH:mm:ss form; any other form throws ParseException and leaves the pickup time
	 * label unset.
	 */
	private SimpleDateFormat format = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss", Locale.CHINA);
	private String currentTime = format.format(System.currentTimeMillis());

	/**
	 * 从上一界面传来的商品
	 */
	public Bag goodsList = new HashBag();

	private String url_firstOrderDiscount = Constant.getBaseUrl()
			+ "/api/app/firstOrderDiscount";

	/**
	 * Starts empty but onCreate replaces it with the intent extras, so it holds whatever the
	 * previous screen sent. This screen adds mobileNum, discountMoney, a recomputed totalAmount
	 * and the luckyMoney fields to it. The commit thread uploads it and the payment screen
	 * receives it.
	 */
	private Bundle bundle = new Bundle();

	/**
	 * Codes for the discount request's three outcomes, posted by runnable_firstOrderDiscount; the
	 * handler also uses the literal codes 0 (goods bag), 1 (commit reply) and 21 (chosen red
	 * packet).
	 */
	private static final int CHANGE_SCUESS = 10;
	private static final int CHANGE_FAILE = 11;
	private static final int CHANGE_noNETWORK = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getIntent() != null) {
			bundle = getIntent().getExtras();
			// The goods arrive as a serialized commons-collections Bag under goodsBag, which
			// setUpViewComponent later turns into list rows.
			goodsList = (Bag) bundle.getSerializable("goodsBag");
		}
		// The layout must be set before setUpViewComponent, because it looks up the button, totals
		// and list with the activity's own findViewById.
		setContentView(R.layout.indent_confirm);
	}

	@SuppressLint("NewApi")
	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		// setBackground needs a newer API level than getDrawable-based setters, which is why the
		// method suppresses the NewApi lint check.
		mActionBar
				.getCustomView()
				.setBackground(getResources().getDrawable(
						R.drawable.actionbar_bg));

		mBackButton.setImageResource(R.drawable.backarrow);
		setTitle(R.string.indentColla_title);
	}

	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		// The per-user preferences supply userPhoneNumber and customerId, and later store
		// couponNumber for the red packet clearing path.
		preferences = LoginUserUtils.getUserSharedPreferences(this);
		editor = preferences.edit();
		bundle.putString("mobileNum",
				preferences.getString("userPhoneNumber", "No value"));
		this.showService = new ShowService();

		/** 把布局文件解析成View对象 */
		LayoutInflater inflater = LayoutInflater.from(this);
		// The header and footer are inflated with no parent, so their child views are found
		// through indentHeader and indentFooter rather than the activity; they join the screen
		// only when added to the ListView.
		indentHeader = inflater.inflate(R.layout.indent_confirm_listview_head,
				null);
		tvAdress = (TextView) indentHeader.findViewById(R.id.tvAdress);
		get_time_tv = (TextView) indentHeader
				.findViewById(R.id.get_goods_time_tv);
		phone_num_tv = (TextView) indentHeader
				.findViewById(R.id.phone_num_tv);

		red_packet_relativeLayout = (RelativeLayout) indentHeader
				.findViewById(R.id.red_packet_relativeLayout);
		discountCouponArrow = (ImageView) indentHeader
				.findViewById(R.id.discountCouponArrow);
		coupon_num = (TextView) indentHeader.findViewById(R.id.coupon_num);
		tvRedpackageLbl = (TextView) indentHeader
				.findViewById(R.id.tvRedpackageLbl);

		indentFooter = inflater.inflate(R.layout.indent_confirm_listview_foot,
				null);
		payNum = (TextView) indentFooter.findViewById(R.id.payNum);
		// Discount
		discountLbl1 = (RelativeLayout) indentFooter
				.findViewById(R.id.discountLbl1);
		discountLbl2 = (RelativeLayout) indentFooter
				.findViewById(R.id.discountLbl2);
		line4 = indentFooter.findViewById(R.id.line4);
		discountTypeTV = (TextView) indentFooter.findViewById(R.id.discount_type);

		DiscountCoupon = (TextView) indentFooter
				.findViewById(R.id.DiscountCoupon);
		DiscountNum = (TextView) indentFooter.findViewById(R.id.DiscountNum);
		discountNuminLbl2=(TextView) indentFooter.findViewById(R.id.discountNuminLbl);
		// The discount rows stay hidden until the discount reply says whether a deduction applies.
		discountLbl1.setVisibility(View.GONE);
		discountLbl2.setVisibility(View.GONE);
		
		DiscountCoupon.setVisibility(View.GONE);
		DiscountNum.setVisibility(View.GONE);

		txtDiscountCoupon = (TextView) findViewById(R.id.txtDiscountCoupon);
		txtDiscountCoupon.setVisibility(View.GONE); 
		txtDiscountNumers = (TextView) findViewById(R.id.txtDiscountNumers);
		txtDiscountNumers.setVisibility(View.GONE); 

		btnComitIndent = (Button) findViewById(R.id.btnComitIndent);
		btnComitIndent.setEnabled(true);

		amountIndent_tv = (TextView) findViewById(R.id.amountIndent_tv);

		/**
		 * ListView controll
		 */
		listView = (ListView) findViewById(R.id.indentDetaiLv);
		// getListAdapter creates both data and indentCollateAdapter. It must run before
		// updateIndentData and the goods loop below, which use them. Before Android 4.4 the header
		// and footer must be added before the adapter is set.
		listView.addHeaderView(indentHeader);
		listView.addFooterView(indentFooter);
		listView.setAdapter(getListAdapter());

		updateIndentData(); // 订单信息初始化

		// uniqueSet yields each distinct GoodsModel once, so a bag holding goods A twice and goods
		// B once gives two rows; the bag's counts themselves are not shown here.
		if (!goodsList.isEmpty()) {
			// removeAll with the list itself empties it, so the rows are rebuilt from the bag
			// rather than appended.
			data.removeAll(data);
			for (Iterator<?> iterator = goodsList.uniqueSet().iterator(); iterator
					.hasNext();) {
				GoodsModel goodsModel = (GoodsModel) iterator.next();
				data.add(goodsModel);
			}
			indentCollateAdapter.setData(data);
			// 重新获取数据源（这个data）时，即删除数据（data）时,切记要notifyDataSetChanged()，从而刷新列表视图.
			indentCollateAdapter.notifyDataSetChanged();
		} else {
			System.out.println("没有获取到数据");
		}

		// The discount call runs off the main thread; its result reaches the views only through
		// the handler.
		new Thread(runnable_firstOrderDiscount).start();
	}

	// 订单信息初始化
	private void updateIndentData() {
		// Every label falls back to No value when the bundle lacks the key.
		tvAdress.setText(bundle.getString("address", "No value"));

		/*
		 * 取餐时间格式化
		 */
		String takenEndTime = bundle.getString("takenEndTime", "No value");
		String takenStartTime = bundle.getString("takenStartTime", "No value");
		Date endDate, startDate;
		try {
			endDate = format.parse(takenEndTime);
			startDate = format.parse(takenStartTime);
			String endTime = Utility.FORMAT_TAKE_FOOD.format(endDate);
			String startTime = Utility.FORMAT_TAKE_FOOD.format(startDate);
			get_time_tv.setText(startTime + " - " + endTime);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		String phoneNum = bundle.getString("userPhoneNumber", "No value");
		// Keeps the first three characters and everything from index 7, so 12345678901 is shown as
		// 123****8901.
		String phoneNumShow = phoneNum.substring(0, 3) + "****"
				+ phoneNum.substring(7, phoneNum.length());
		phone_num_tv.setText(phoneNumShow);

		// Both total labels start at the undiscounted amount; the discount reply and a red packet
		// choice overwrite them later.
		payNum.setText(bundle.getString("totalAmount", "No value"));
		amountIndent_tv
				.setText(bundle.getString("totalAmount", "No value"));
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	public void collateClick(View view) {
		switch (view.getId()) {
		// 提交订单按钮的处理
		case R.id.btnComitIndent:
			new Thread(runnable_commit).start();
			// Disabled at once so a second tap cannot start a second commit while the first is in
			// flight. The commit's reply enables it again.
			btnComitIndent.setEnabled(false);
			break;

		default:
			break;
		}
	}

	/**
	 * Adapter&callback
	 */
	ListBaseAdapter<GoodsModel> getListAdapter() {
		// Creates a new list and adapter on each call, so data and indentCollateAdapter always
		// refer to the pair the ListView was given.
		data = new ArrayList<GoodsModel>();
		indentCollateAdapter = new IndentCollateAdapter(this, data);
		return indentCollateAdapter;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {

		// The handler was created on the thread that built the activity, so this runs on the main
		// thread and may touch views. The worker threads post to it.
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Code 0 carries a goods Bag and rebuilds the rows the same way setUpViewComponent
			// does.
			if (msg.what == 0) {
				@SuppressWarnings("unchecked")
				Bag result = (Bag) msg.obj;
				if (!result.isEmpty()) {
					data.removeAll(data);
					for (Iterator<?> iterator = result.uniqueSet().iterator(); iterator
							.hasNext();) {
						GoodsModel goodsModel = (GoodsModel) iterator.next();
						data.add(goodsModel);
					}
					indentCollateAdapter.setData(data);
					// 重新获取数据源（这个data）时，即删除数据（data）时,切记要notifyDataSetChanged()，从而刷新列表视图.
					indentCollateAdapter.notifyDataSetChanged();
				} else {
					System.out.println("没有获取到数据");
				}
			} else if (msg.what == 1) {
				// The button is enabled again before the reply is examined, so every reply,
				// including a failure, allows another submit.
				btnComitIndent.setEnabled(true);
				@SuppressWarnings("unchecked")
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				if (!result.isEmpty()) {
					// Code 1 means the order was created. The order number and placement time join
					// the bundle, the whole bundle goes to PayAccountActivity, and this screen
					// finishes.
					if (result.get("returnCode").equals("1")) {
						bundle.putString("orderNum",
								(String) result.get("orderNum"));
						bundle.putString("placeOrderTime",
								(String) result.get("placeOrderTime"));

						Intent intent = new Intent(IndentCollateActivity.this,
								PayAccountActivity.class);
						bundle.putString("fromWhere",
								"IndentCollateActivity");
						intent.putExtras(bundle);
						Log.e("tag", "bundle_indentConfirm"
								+ bundle.toString());
						startActivityForResult(intent, 0);
						IndentCollateActivity.this.finish();
					} else if (result.get("returnCode").equals("2")) {
						// Code 2 lists the goods that are out of stock. Each matching row gets a
						// shortage flag by comparing goods ids, then the list is refreshed and a
						// blocking notice is shown.
						Utility.toastShow(IndentCollateActivity.this,
								R.string.goods_lack_tip);
						// 显示商品缺货标记
						List<GoodsLackModel> showlist = (List<GoodsLackModel>) result
								.get("goodsList");
						if (!showlist.isEmpty()) {
							GoodsLackModel goodsLack = new GoodsLackModel();
							GoodsModel goodsInfo = new GoodsModel();
							data = indentCollateAdapter.getData();
							// Every returned id is checked against every row, so a row whose id
							// appears in the shortage list is flagged however many times it
							// matches.
							for (int i = 0; i < showlist.size(); i++) {
								String lackGoodsId = showlist.get(i)
										.getGoodsId();
								for (int j = 0; j < data.size(); j++) {
									GoodsModel goodsModel = data.get(j);
									String goodsId = goodsModel.getGoodsId();
									if (goodsId.equals(lackGoodsId)) {
										goodsModel.setShortageFlag(true);
									}
								}
							}
							indentCollateAdapter.setData(data);
							indentCollateAdapter.notifyDataSetChanged();
							invokeAlertDialog(IndentCollateActivity.this);
						}
					} else if (result.get("returnCode").equals("3")) {
						// Code 3 means nothing was left to pay, so the screen closes without going
						// to payment.
						Toast.makeText(getApplicationContext(),
								"0元支付，支付成功！！！", 4000).show();
						IndentCollateActivity.this.finish();
					} else {
						// Any other code shows the server's returnContent text.
						Utility.toastShow(IndentCollateActivity.this,
								(String) result.get("returnContent"));
						System.out.println("没有获取到数据");
					}
				} else {
					// An empty map is reported as a network problem, so the service is expected to
					// return an empty map when the call fails.
					Utility.toastShow(IndentCollateActivity.this,
							R.string.network_exception);
				}
			} else if (msg.what == CHANGE_SCUESS) {
				// The map comes from parseJsonData, so discountSymbol and deductibleAmount are
				// present, and deductibleAmount is already 0 unless the symbol is 2.
				Map map = (Map) msg.obj;
				double discountValue = 0;
				double totalAmount = 0;
				String discountSymbol = (String) map.get("discountSymbol");
				String deductibleAmount = (String) map.get("deductibleAmount");
				String discountType = "0";
				// The discount type label is changed only when the reply has the key; values other
				// than 0 and 1 leave the layout's text.
				if(map.containsKey("discountType")){
					discountType = (String) map.get("discountType");
					if (discountType.equals("0")) {
						discountTypeTV.setText("首单优惠");
					} else if (discountType.equals("1")) {
						discountTypeTV.setText("每单优惠");
					}
				}
				
				// Symbol 2 means the server already grants a deduction. The red packet label is
				// greyed and its row disabled even when coupons exist, so a red packet cannot be
				// added on top.
				if (discountSymbol.equals("2")) {
					if (!deductibleAmount.equals("")) {
						discountValue = Double.valueOf(deductibleAmount);
					}
					tvRedpackageLbl.setTextColor(getResources().getColor(
							R.color.redPackageLblDisable));
					if(map.containsKey("coupon")){
						int couponNumber = Integer.parseInt((String) map
								.get("coupon"));
						if (couponNumber != 0) {
							coupon_num.setText(couponNumber + "个可用");
							coupon_num.setTextColor(getResources().getColor(
									R.color.noRedpacket));
						} else {
							coupon_num.setText("暂无可用的红包");
							coupon_num.setTextColor(getResources().getColor(
									R.color.noRedpacket));
						}
					}
					discountCouponArrow.setEnabled(false);
					red_packet_relativeLayout.setEnabled(false);
				} else {
					// For every other symbol the deduction is zero. The coupon count decides
					// whether the red packet row can be tapped.
					discountValue = 0;// 0红包
					deductibleAmount = "0";
					tvRedpackageLbl.setTextColor(getResources().getColor(
							R.color.redPackageLblEnable));

					if(map.containsKey("coupon")){
						int couponNumber = Integer.parseInt((String) map
								.get("coupon"));
						// The count is saved so that clearing a red packet choice (message 21) can
						// restore the label without another request.
						editor.putInt("couponNumber", couponNumber);
						editor.commit();
						if (couponNumber != 0) {
							coupon_num.setText(couponNumber + "个可用");
							coupon_num.setTextColor(getResources().getColor(
									R.color.haveRedpacket));
							discountCouponArrow.setEnabled(true);
							red_packet_relativeLayout.setEnabled(true);
						} else {
							coupon_num.setText("暂无可用的红包");
							coupon_num.setTextColor(getResources().getColor(
									R.color.noRedpacket));
							discountCouponArrow.setEnabled(false);
							red_packet_relativeLayout.setEnabled(false);
						}
					}
				}

				
				// discountMoney is the uploaded deduction: the server amount for symbol 2,
				// otherwise 0.
				bundle.putString("discountMoney", deductibleAmount);
				
				String indentTotalAmount = bundle
						.getString("totalAmount", "0");
				// The base total is read again from the bundle each time, so a repeat discount
				// request does not subtract twice.
				totalAmount = Double.valueOf(indentTotalAmount);
				if ("3".equals(discountSymbol)) {
					discountLbl1.setVisibility(View.GONE);
					discountLbl2.setVisibility(View.GONE);
					DiscountCoupon.setVisibility(View.GONE);
					DiscountNum.setVisibility(View.GONE);
					
					// Rewriting the total through String.valueOf turns 25 into 25.0 in both the
					// bundle and the labels.
					bundle.putString("totalAmount", String.valueOf(totalAmount));
					amountIndent_tv.setText(String.valueOf(totalAmount));
					payNum.setText(String.valueOf(totalAmount));
				} else if ("0".equals(discountSymbol)) {
					discountLbl1.setVisibility(View.GONE);
					discountLbl2.setVisibility(View.GONE);
					DiscountCoupon.setVisibility(View.GONE);
					DiscountNum.setVisibility(View.GONE);
					
					bundle.putString("totalAmount", String.valueOf(totalAmount));
					amountIndent_tv.setText(String.valueOf(totalAmount));
					payNum.setText(String.valueOf(totalAmount));
				} else if ("1".equals(discountSymbol)) {
					// Symbol 1 opens the new-customer tip screen unless the regist_tip preference
					// turned it off; it defaults to shown. Returning with result code 100 starts
					// the discount request again.
					SharedPreferences tipPreferences = getSharedPreferences("regist_tip",MODE_PRIVATE);
					boolean showTip = tipPreferences.getBoolean("showEditTipForNewCustom",true);
					if (showTip) {
						Intent intent = new Intent(IndentCollateActivity.this,EditNewCustomInfoTip.class);
						startActivityForResult(intent, 100);
					}

					bundle.putString("totalAmount", String.valueOf(totalAmount));
					amountIndent_tv.setText(String.valueOf(totalAmount));
					payNum.setText(String.valueOf(totalAmount));
				} else if ("2".equals(discountSymbol)
						&& discountValue > 0) {
					// Only symbol 2 with a positive amount shows the deduction rows. Symbol 2 with
					// an empty or zero amount falls through to the last branch.
					txtDiscountNumers.setText(deductibleAmount);
					txtDiscountCoupon.setVisibility(View.VISIBLE);
					txtDiscountNumers.setVisibility(View.VISIBLE);
					
					
					
					
					discountLbl1.setVisibility(View.VISIBLE);
					discountLbl2.setVisibility(View.VISIBLE);
					DiscountCoupon.setVisibility(View.VISIBLE);
					DiscountNum.setVisibility(View.VISIBLE);
					DiscountNum.setText(deductibleAmount);
					discountNuminLbl2.setText(deductibleAmount);
					
					
					
					// The deduction is clamped at zero: total 25.5 minus 5 gives 20.5, while total
					// 3 minus 5 gives 0. The bundle keeps the undiscounted total.
					totalAmount = totalAmount - discountValue;
					if (totalAmount < 0) {
						totalAmount = 0;
					}
					// Utility.round with 2 is used for display, so floating point leftovers such
					// as 20.499999 are not shown.
					String showAmount = String.valueOf(Utility.round(
							totalAmount, 2));
					amountIndent_tv.setText(showAmount);
					payNum.setText(showAmount);
				} else {
					/**
					 * 其他情况，优惠为0
					 */
					txtDiscountCoupon.setVisibility(View.GONE);
					// Any other case is treated as no deduction: the rows are hidden and the base
					// total is shown.
					txtDiscountNumers.setVisibility(View.GONE);
					discountLbl1.setVisibility(View.GONE);
					discountLbl2.setVisibility(View.GONE);
					DiscountCoupon.setVisibility(View.GONE);
					DiscountNum.setVisibility(View.GONE);
					
					String deductibleAmountDefault = "0";
					DiscountNum.setText(deductibleAmountDefault);
					discountNuminLbl2.setText(deductibleAmountDefault);
					amountIndent_tv.setText(String.valueOf(totalAmount));
					payNum.setText(String.valueOf(totalAmount));
				}
			} else if (msg.what == CHANGE_FAILE) {
				// A non-1 returnCode from the discount request shows the server's returnContent
				// followed by the failure text.
				Toast.makeText(getApplicationContext(),
						(String) msg.obj + "请求失败", Toast.LENGTH_SHORT).show();
			} else if (msg.what == CHANGE_noNETWORK) {
				Toast.makeText(getApplicationContext(), "没有网络",
						Toast.LENGTH_SHORT).show();
			}
			else if(msg.what == 21){
				
				
				// Code 21 carries the red packet picked in RedBagList, forwarded by
				// onActivityResult.
				Bundle bundle_redpackage = (Bundle)msg.obj;
				if(!bundle_redpackage.isEmpty()){
					String luckMoneyId = bundle_redpackage.getString("luckMoneyId");
					// Any id except this literal applies the packet; that exact id takes the
					// clearing branch below.
					if(!luckMoneyId.equals("1008611"))
					{
						String luckMoney = bundle_redpackage.getString("luckMoney");
						double luckMoneyDouble = Double.valueOf(luckMoney);
						
						discountLbl1.setVisibility(View.VISIBLE);
						discountLbl2.setVisibility(View.VISIBLE);
						
						DiscountCoupon.setVisibility(View.VISIBLE);
						discountNuminLbl2.setVisibility(View.VISIBLE);
						DiscountNum.setVisibility(View.VISIBLE);
						payNum.setVisibility(View.VISIBLE);
						
						discountNuminLbl2.setText(luckMoney);
						DiscountNum.setText(luckMoney);
						
						coupon_num.setText((char)0x00A5 + " "+luckMoney);
						coupon_num.setTextColor(getResources().getColor(
								R.color.noRedpacket));
						
						// The packet is subtracted from the bundle's base total, which this branch
						// never changes, so a second choice replaces the first instead of
						// stacking. For example, a total of 30.0 with a packet of 5 shows 25.0,
						// and then choosing 8 shows 22.0.
						String indentTotalAmount = bundle
								.getString("totalAmount", "0");
						
						double totalAmount = Double.valueOf(indentTotalAmount);
						
						totalAmount = totalAmount - luckMoneyDouble;
						if (totalAmount < 0) {
							totalAmount = 0;
						}
						String showAmount = String.valueOf(Utility.round(
								totalAmount, 2));
						payNum.setText(showAmount);
						
						txtDiscountCoupon.setVisibility(View.VISIBLE);
						txtDiscountNumers.setVisibility(View.VISIBLE);
						amountIndent_tv.setVisibility(View.VISIBLE);
						txtDiscountNumers.setText(luckMoney);
						amountIndent_tv.setText(showAmount);
						
						// luckyMoney and luckyMoneyId stay in the bundle for the commit upload.
						// luckyMoneyId is also sent back to RedBagList so the current choice is
						// known there.
						bundle.putString("luckyMoney", luckMoney);
						bundle.putString("luckyMoneyId", luckMoneyId);
						
					}
					else
					{
						discountLbl1.setVisibility(View.GONE);
						discountLbl2.setVisibility(View.GONE);
						
						DiscountCoupon.setVisibility(View.GONE);
						discountNuminLbl2.setVisibility(View.GONE);
						DiscountNum.setVisibility(View.GONE);
						
						txtDiscountCoupon.setVisibility(View.GONE);
						txtDiscountNumers.setVisibility(View.GONE);
						
						String amountStr = bundle.getString("totalAmount","0");
						amountIndent_tv.setText(amountStr);
						payNum.setText(amountStr);
						
						// The label is restored from the count saved by the discount reply; it
						// shows none available if no reply has saved one yet.
						int couponNum = preferences.getInt("couponNumber", 0);
						if(couponNum!=0)
						{
							coupon_num.setText(couponNum + "个可用");
							coupon_num.setTextColor(getResources().getColor(
									R.color.haveRedpacket));
						}else
						{
							coupon_num.setText("暂无可用的红包");
							coupon_num.setTextColor(getResources().getColor(
									R.color.noRedpacket));
						}
						
						// luckyMoneyId returns to 0, the same default redPacketChoiceClick uses,
						// and the amount is removed so nothing is deducted.
						bundle.putString("luckyMoneyId","0");
						bundle.remove("luckyMoney");
					}
					
				}else {
					// An empty bundle means the chooser returned no fields, so only the base total
					// is shown again.
					String amountStr = bundle.getString("totalAmount","0");
					amountIndent_tv.setText(amountStr);
					Toast.makeText(getApplicationContext(), "luckMoneyId luckMoney is null", Toast.LENGTH_LONG).show();
				}
			}
		}

	};

	/**
	 * Posts the goods bag as a code 0 message so the handler rebuilds the rows on the main thread.
	 */
	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			Bag result = goodsList;
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Builds the upload payload from the bundle twice, once for the log and once for the service
	 * call. The result map, possibly empty, goes to the handler as code 1, which re-enables the
	 * button.
	 */
	Runnable runnable_commit = new Runnable() {
		@Override
		public void run() {
			Log.e(TAG,
					UploadData.uploadIndentCommitData(bundle).toString());
			Map<String, Object> result = showService
					.showIndentCommitService(UploadData
							.uploadIndentCommitData(bundle));

			Message msg = Message.obtain();
			msg.what = 1;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	/**
	 * Shows a blocking notice that only its own button can close: back and outside touches are
	 * disabled.
	 */
	private void invokeAlertDialog(Context context) {
		final AlertDialog builder = new AlertDialog.Builder(context).create();
		builder.setTitle(R.string.alertDialog_title);
		builder.setMessage(getResources().getText(R.string.alertDialog_lack_tip));
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		// The custom layout is set after show, so it replaces the dialog's default content; the
		// button must then be found in the window, not the activity.
		builder.show();
		Window window = builder.getWindow();
		window.setContentView(R.layout.alertdialog_single);
		// 为确认按钮添加事件,关闭对话框
		Button okBtn = (Button) window.findViewById(R.id.alertDialog_know_btn);

		View.OnClickListener clickListener = new View.OnClickListener() {
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.alertDialog_know_btn:
					builder.cancel();
					break;
				default:
					break;
				}
			}
		};

		// 注册监听
		okBtn.setOnClickListener(clickListener);
	}

	/**
	 * Runs at setup and again when the tip screen returns result code 100. It turns the server
	 * reply into one of the three discount codes.
	 */
	Runnable runnable_firstOrderDiscount = new Runnable() {

		@Override
		public void run() {
			String resultString = sendCustomerID(url_firstOrderDiscount);
			List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
			dataList = parseJsonData(resultString);
			if (dataList != null) {
				// parseJsonData returns either null or a list with exactly one map, so index 0 is
				// always present here.
				Map<String, Object> map = dataList.get(0);
				String returnCodeProduct = (String) map.get("returnCode");

				if (returnCodeProduct.equals("1")) {

					Message msg = new Message();
					msg.what = CHANGE_SCUESS;
					msg.obj = map;
					handler.sendMessage(msg);
				} else {

					String returnContentProduct = (String) map
							.get("returnContent");
					Message msg = new Message();
					msg.what = CHANGE_FAILE;
					msg.obj = returnContentProduct;
					handler.sendMessage(msg);
				}
			} else {// 如果没数据，提示没有网络

				// A null list covers an empty body, a non-200 status, an I/O failure and malformed
				// JSON, all shown as no network.
				handler.sendEmptyMessage(CHANGE_noNETWORK);

			}
		}

		private void sleep(int i) {

		}
	};

	/* 向服务器端发送数据 */
	private String sendCustomerID(String url) {

		// The empty string is returned when the status is not 200 or an exception is caught;
		// parseJsonData then fails and the caller reports no network.
		String resultString = "";

		HttpPost httpPost = new HttpPost(url); // 创建HttpPost对象
		JSONObject postData = new JSONObject();

		try {
			// The customer id defaults to an empty string when the preferences lack it, and the
			// request is still sent.
			postData.put("customerId", preferences.getString(
					"customerId", ""));
			Log.e("tag", preferences.getString(
					"customerId", "")
					+ "上传customer id成功,即将得到优惠金额");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);

			// 获取HttpResponse实例
			HttpClient httpClient = new DefaultHttpClient();
			// A new DefaultHttpClient is built per call and the request runs on the calling worker
			// thread.
			HttpResponse httpResp = httpClient.execute(httpPost);

			/* 判断是够请求成功 */
			if (httpResp.getStatusLine().getStatusCode() == 200) {

				/* 获取返回的数据 */
				resultString = EntityUtils.toString(httpResp.getEntity(),
						"utf-8");
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}

	/** 解析JSON数据 */
	private List<Map<String, Object>> parseJsonData(String jsonStr) {

		// Produces one map per reply. On success it holds returnCode, discountSymbol,
		// deductibleAmount and, when present, discountType and coupon. On failure it holds
		// returnCode and returnContent.
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

		try {
			Log.e(TAG, jsonStr);
			// An empty or non-JSON body throws JSONException here, and the method returns null.
			JSONObject myJsonStr = new JSONObject(jsonStr);
			String returnCode = myJsonStr.getString("returnCode");
			Log.e("tag", "returnCode" + returnCode);

			if (returnCode.equals("1")) {
				JSONObject myJsonStrChild = myJsonStr
						.getJSONObject("returnContent");

				String discountSymbol = myJsonStrChild
						.getString("discountSymbol");

				String deductibleAmount = myJsonStrChild
						.getString("deductibleAmount");

				// The deduction is forced to 0 for any symbol except 2, so later code can treat
				// deductibleAmount as the amount actually granted.
				if (!discountSymbol.equals("2")) {
					deductibleAmount = "0";
				}
				Map<String, Object> map = new HashMap<String, Object>();
				// Presence is tested on the raw reply text, not on the child object, before
				// reading the key from returnContent.
				if(jsonStr.contains("discountType")){//优惠类型的提示：首单优惠、每单优惠
					String discountType = myJsonStrChild.getString("discountType");
					map.put("discountType", discountType);
				}
				if(jsonStr.contains("coupon")){
					String coupon = myJsonStrChild.getString("coupon");
					map.put("coupon", coupon);
				}
				
				map.put("returnCode", returnCode);
				map.put("discountSymbol", discountSymbol);
				map.put("deductibleAmount", deductibleAmount);

				list.add(map);

			} else {
				String returnContent = myJsonStr.getString("returnContent");
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("returnCode", returnCode);
				map.put("returnContent", returnContent);

				list.add(map);
			}

		} catch (JSONException e) {
			e.printStackTrace();
			// Any missing key or bad value also yields null rather than a partial map.
			list = null;
		}

		return list;

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// The check is on the result code, not the request code: result 100 from any child screen
		// restarts the discount request.
		if (resultCode == 100) {
			new Thread(runnable_firstOrderDiscount).start();
		}
		
		// Result 1000 carries the chosen red packet; it is passed to the handler as code 21 rather
		// than applied here.
		if(resultCode == 1000){
			String luckMoney = data.getStringExtra("luckMoney");
			String luckMoneyId = data.getStringExtra("luckMoneyId");
			
			Bundle bundle_redPacket = new Bundle();
			bundle_redPacket.putString("luckMoney", luckMoney);
			bundle_redPacket.putString("luckMoneyId", luckMoneyId);
			
			Message message = handler.obtainMessage();
			message.what = 21;
			message.obj = bundle_redPacket;
			handler.sendMessage(message);
		}
	}

	public void redPacketChoiceClick(View view) {
		Intent intent = new Intent();
		intent.setClass(this, RedBagList.class);
		// Sends the current choice, or 0 when none is applied, so RedBagList can mark it; the
		// reply arrives in onActivityResult with result code 1000.
		String luckyMoneyId = bundle.getString("luckyMoneyId", "0");// 可用红包列表当中，选中的某个红包的id
		intent.putExtra("luckyMoneyId", luckyMoneyId);
		startActivityForResult(intent, 0);
	}

}
