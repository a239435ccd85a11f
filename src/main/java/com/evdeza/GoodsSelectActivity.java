/*
 * Runs the goods-selection screen, using one HashBag of GoodsModel items (goodsList) as the cart,
 * where adding an item again raises its count. Fragments placed in goods_content_fl read and
 * change that bag through the public fields and getters, and the activity keeps a count label, a
 * total-price label and the pay button in step with it. The pay button either shows a dialog or
 * calls settlementByCondition, which copies the bag, pickup times and totals into the launch
 * extras and starts the order-check screen, or the login screen when no phone number is stored. A
 * RESULT_OK coming back rebuilds the same extras in onActivityResult, and setUpViewComponent must
 * run before updateBottomStatus or the click handler because it assigns the views and preferences
 * they use.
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
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.adapter.GoodsCartAdapter;
import com.evdeza.entity.GoodsModel;
import com.evdeza.layout.RefreshScrollView;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.BackHandledInterface;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.io.Serializable;
import java.util.Iterator;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;

public class GoodsSelectActivity extends BaseFragmentActivity implements
		BackHandledInterface {
	/**
	 * Can be null; the detail fragment checks it before calling notifyDataSetChanged after each
	 * count change.
	 */
	public GoodsCartAdapter cartAdapter;
	public RelativeLayout cart_rl;
	/**
	 * The detail fragment calls updateAllItems on this after each plus or minus click, with no
	 * null check, so it must be set before those clicks.
	 */
	public Goods_order_fragment goodsOrderFragment;
	private Goods_select_frag select_frag = new Goods_select_frag();
	private Goods_detail_frag detail_frag;
	private Goods_shopping_cart_frag cart_frag;
	/**
	 * takenStartTime and takenEndTime are copied into the extras by settlementByCondition, and
	 * pickTime by onActivityResult; null values are copied as they are.
	 */
	public String takenStartTime;
	public String takenEndTime;
	public String pickTime;
	/**
	 * Goods_detail_frag takes this same reference in onAttach, so its changes show up in the
	 * totals here; it is cast to Serializable when put into the extras.
	 */
	public Bag goodsList = new HashBag();
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	/**
	 * Assigned by the detail fragment in its setUpViewComponent; updateDetailNumber writes to
	 * whichever label was assigned last.
	 */
	public TextView num_sell_detail_tv;
	private TextView totalNum_tv;
	private TextView totalPrice_tv;
	private Button settlementBtn;
	private BackHandledFragment mBackHandledFragment;

	private Bundle bundle;

	/**
	 * This is the launch intent's extras object itself. It is null if the intent carried no
	 * extras; settlementByCondition and onActivityResult then write into a new bundle. Otherwise
	 * they write into it, so their keys stay there between calls.
	 */
	public Bundle getDeviceBundle() {
		return bundle;
	}

	public Bag getGoodsBag() {
		return goodsList;
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		setContentView(R.layout.selectfoodactivity);
	}

	@Override
	protected void setUpViewComponent() {
		preferences = LoginUserUtils.getUserSharedPreferences(this);
		editor = preferences.edit();
		cart_rl = (RelativeLayout) findViewById(R.id.goods_cart_rl);
		totalNum_tv = (TextView) findViewById(R.id.goods_num_tv);
		totalPrice_tv = (TextView) findViewById(R.id.shopping_goods_amount_tv);
		settlementBtn = (Button) findViewById(R.id.action_next_pay_btn);
		// Both branches build a new Goods_select_frag with the launch extras as arguments and
		// replace the content container, so the instance created at field initialization is
		// replaced before it is shown.
		if (select_frag == null) {
			select_frag = new Goods_select_frag();
			select_frag.setArguments(getDeviceBundle());
			replaceFragment(R.id.goods_content_fl, select_frag);
		} else {
			select_frag = null;
			select_frag = new Goods_select_frag();
			select_frag.setArguments(getDeviceBundle());
			replaceFragment(R.id.goods_content_fl, select_frag);
		}
	}

	public void updateDetailNumber(int num) {
		num_sell_detail_tv.setText(num + "");
	}

	/**
	 * A positive price enables the pay button and shows the count; zero disables the button and
	 * hides the count, though the count text is still updated.
	 */
	public void updateBottomStatus(double totalPrice, int totalNum) {
		if (totalPrice > 0) {
			settlementBtn.setEnabled(true);
			settlementBtn.setText(R.string.action_next_pay);
			totalNum_tv.setVisibility(View.VISIBLE);
		} else {
			settlementBtn.setEnabled(false);
			settlementBtn.setText(R.string.action_next_order);
			totalNum_tv.setVisibility(View.INVISIBLE);
		}
		totalNum_tv.setText(totalNum + "");
		// Keeps the first character of the current price text and appends the new price, so "X0"
		// with 12.5 becomes "X12.5"; the label must hold at least one character.
		totalPrice_tv.setText(totalPrice_tv.getText().toString().substring(0, 1)
				+ totalPrice);
	}

	/**
	 * Adds the count of each distinct item in the bag, so A twice and B once gives 3.
	 */
	public int getTotalNumber() {
		int totalNumber = 0;
		if (goodsList.size() != 0) {
			// 取得set
			Iterator iterator = goodsList.uniqueSet().iterator();
			// 遍历
			while (iterator.hasNext()) {
				GoodsModel goodsModel = (GoodsModel) iterator.next();
				totalNumber += goodsList.getCount(goodsModel);
			}
			return totalNumber;
		}
		return totalNumber;
	}

	/**
	 * Prices are parsed from strings with Double.valueOf, so a non-numeric price throws
	 * NumberFormatException. The running sum passes through Utility.round with 2 after each item:
	 * A at "2.50" twice gives 5.0, then B at "1.10" once gives 6.1.
	 */
	public double getTotalPrice() {
		double totalPrice = 0;
		if (goodsList.size() != 0) {
			// 取得set
			Iterator iterator = goodsList.uniqueSet().iterator();
			// 遍历
			while (iterator.hasNext()) {
				GoodsModel goodsModel = (GoodsModel) iterator.next();
				totalPrice = Utility.round(
						totalPrice + Double.valueOf(goodsModel.getGoodsPrice())
								* goodsList.getCount(goodsModel), 2);
			}
			return totalPrice;
		}
		return totalPrice;
	}

	/**
	 * Branches on the clicked view's id.
	 */
	public void goodsSelectClick(View view) {
		switch (view.getId()) {
		case R.id.cart_holder:
			getSupportFragmentManager().popBackStack();
			break;

		// Does nothing on an empty cart. The first click adds the cart fragment under the tag
		// "cart"; later clicks refresh it and pop the top back-stack entry.
		case R.id.shopping_cart_iv:
			if (!goodsList.isEmpty()) {
				cart_frag = (Goods_shopping_cart_frag) getSupportFragmentManager()
						.findFragmentByTag("cart");
				if (cart_frag == null) {
					cart_frag = new Goods_shopping_cart_frag();
					addFragment(R.id.goods_content_fl, cart_frag, "cart");
				} else {
					cart_frag.UpdateUI();
					getSupportFragmentManager().popBackStack();
				}
			}
			break;

		case R.id.action_next_pay_btn:
			// The stored "indentNumber" preference, "0" when absent, is parsed as an int; a value
			// of 3 or more shows the dialog instead of settling at once.
			int payFlag = Integer.valueOf(preferences.getString("indentNumber",
					"0"));
			if (payFlag >= 3) {
				invokeAlertDialog(this);
			} else {
				settlementByCondition();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// The registered fragment gets the first chance to handle back; otherwise the activity
		// finishes when one entry remains, or pops one.
		if (mBackHandledFragment == null
				|| !mBackHandledFragment.onBackPressed()) {
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				finish();
			} else {
				getSupportFragmentManager().popBackStack();
			}

			// popBackStack is asynchronous, so this count is read before the pop above takes
			// effect.
			int num = getSupportFragmentManager().getBackStackEntryCount();
			Log.e("Fragment",num+"");
			if (num == 2) {
				for (int i = 0; i < num; i++) {
					FragmentManager.BackStackEntry backStackEntry = getSupportFragmentManager()
							.getBackStackEntryAt(i);
					if (backStackEntry.getName() != null) {
						Log.e("Fragment",backStackEntry.getName());
						if (backStackEntry.getName().equals("goods_detail")) {
							// A throwaway HeaderFragment is needed only to create its inner
							// OnHeaderScrollChangedListener, which then replaces select_frag's
							// listener before its action bar is rebuilt.
							HeaderFragment headerFragment = new HeaderFragment() {

								@Override
								public void init(RefreshScrollView scrollView) {
									
								}

								@Override
								public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
									return null;
								}
								
							};
							select_frag
									.setOnHeaderScrollChangedListener(headerFragment.new OnHeaderScrollChangedListener());
							select_frag.setCustomActionBar();
						}
					}
				}
			}
		}
	}

	/**
	 * Goods_detail_frag registers itself here in onStart, so onBackPressed asks it first.
	 */
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
		this.mBackHandledFragment = selectedFragment;
	}

	/**
	 * The location variant is accepted but ignored.
	 */
	@Override
	public void setSelectedFragment(BackHandledFragment_Location selectedFragment) {

	}

	/**
	 * Writes into the launch extras when they exist. With no stored phone number it opens the
	 * login screen; with a phone number but no customer id it only shows a toast. Both screens use
	 * request code 0.
	 */
	private void settlementByCondition() {
		Bundle bundle = new Bundle();
		if (getDeviceBundle() != null) {
			bundle = getDeviceBundle();
		}
		bundle.putSerializable("goodsBag", (Serializable) goodsList);
		bundle.putString("takenStartTime", takenStartTime);
		bundle.putString("takenEndTime", takenEndTime);
		bundle.putString("totalAmount", getTotalPrice() + "");
		bundle.putString("totalNum", getTotalNumber() + "");
		if (preferences.contains("userPhoneNumber")) {
			String phoneNum = preferences.getString("userPhoneNumber", "null");
			bundle.putString("userPhoneNumber", phoneNum);
			if ((preferences.getString("customerId", null) != null)) {
				String customerId = preferences.getString("customerId", "null");
				bundle.putString("customerId", customerId);
				Intent intent = new Intent(GoodsSelectActivity.this,
						IndentCollateActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 0);
			} else {
				Utility.toastShow(GoodsSelectActivity.this,
						R.string.customId_is_null);
			}

		} else {
			Intent intent = new Intent(GoodsSelectActivity.this,
					LoginRegisterActivity.class);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * The dialog can't be dismissed by back or an outside touch, so one of its two buttons has to
	 * close it.
	 */
	private void invokeAlertDialog(Context context) {
		final AlertDialog builder = new AlertDialog.Builder(context).create();

		builder.setTitle(R.string.alertDialog_title);
		builder.setMessage(getResources().getText(
				R.string.alertDialog_subTitle_goods));
		builder.setCancelable(false);
		builder.setCanceledOnTouchOutside(false);
		builder.show();

		Window window = builder.getWindow();
		// Setting the window content after show replaces the dialog's built-in layout with
		// R.layout.alertdialog, whose buttons are looked up next.
		window.setContentView(R.layout.alertdialog);

		Button okBtn = (Button) window.findViewById(R.id.alertDialog_ok_btn);
		Button cancelBtn = (Button) window
				.findViewById(R.id.alertDialog_cancel_btn);

		cancelBtn.setText(R.string.alertDialog_go_pay);

		// OK continues to settlement, and the relabelled cancel button opens MyOrderPage with the
		// "pay" extra; both then cancel the dialog.
		View.OnClickListener clickListener = new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				switch (clickedView.getId()) {
				case R.id.alertDialog_ok_btn:
					settlementByCondition();
					builder.cancel();
					break;
				case R.id.alertDialog_cancel_btn:
					Intent intent = new Intent(GoodsSelectActivity.this,
							MyOrderPage.class);
					intent.putExtra("pay", "pay");
					startActivity(intent);
					builder.cancel();
					break;

				default:
					break;
				}
			}
		};

		okBtn.setOnClickListener(clickListener);
		cancelBtn.setOnClickListener(clickListener);
	}

	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				getSupportFragmentManager().popBackStack();
			}
		};
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The request code is not checked, so any RESULT_OK is handled here, from the login screen
		// or the order-check screen alike.
		switch (resultCode) {
		case RESULT_OK:
			Bundle bundle = new Bundle();
			// These are the same launch extras, so keys put earlier by settlementByCondition, such
			// as takenStartTime and totalNum, are still present (when the launch carried extras).
			if (getDeviceBundle() != null) {
				bundle = getDeviceBundle();
			}
			// Unlike settlementByCondition, this puts pickTime and does not refresh totalNum, and
			// a missing phone number shows a toast instead of opening login.
			bundle.putSerializable("goodsBag", (Serializable) goodsList);
			bundle.putString("pickTime", pickTime);
			bundle.putString("totalAmount", getTotalPrice() + "");
			if (preferences.getString("userPhoneNumber", null) != null) {
				String phoneNum = preferences.getString("userPhoneNumber",
						"null");
				bundle.putString("userPhoneNumber", phoneNum);
				if ((preferences.getString("customerId", null) != null)) {
					String customerId = preferences.getString("customerId",
							"null");
					bundle.putString("customerId", customerId);
					Intent intent = new Intent(GoodsSelectActivity.this,
							IndentCollateActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, 0);
				} else {
					Utility.toastShow(GoodsSelectActivity.this,
							R.string.customId_is_null);
				}
			} else {
				Utility.toastShow(GoodsSelectActivity.this,
						R.string.phone_is_null);
			}
			break;

		default:
			break;
		}
	}

}
