/*
 * Fills the all-orders list on MyOrderPage. Rows in states 5, 8, 9 and 10 are hidden. Every other
 * order shows its address, date, count, total, machine image, status label and tip, and an action
 * button that opens PayAccountActivity with the order's details for state 0. Images come from a
 * per-adapter soft-reference map keyed by full URL; otherwise an AsyncTaskImageLoad is started. In
 * selection mode, set with setIsDelete, each row's checkbox toggles the model's delete flag and
 * keeps the shared Constant.count and the page's delete button label in step.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeza.MyOrderPage;
import com.evdeza.PayAccountActivity;
import com.evdeza.entity.IndentModel;
import com.evdeza.login.LoginUserUtils;
import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.Constant;
import com.zalreza.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyAllOrderAdapter extends ListBaseAdapter<IndentModel> {
	private Map<String, SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
	private LayoutInflater inflater;
	private MyAllOrderViewHolder holder;
	/**
	 * User preferences from LoginUserUtils, read only for the phone number passed to the payment
	 * screen.
	 */
	private SharedPreferences preferences;
	private boolean isDelete;// 相应长按公用

	public MyAllOrderAdapter(Context context, List<IndentModel> data) {
		super(context, data);
		inflater = LayoutInflater.from(getContext());
		preferences = LoginUserUtils.getUserSharedPreferences(getContext());
	}

	// 设置相应长按事件是否对checkbox有要求
	public void setIsDelete(boolean b) {
		isDelete = b;
	}

	public boolean getIsDelete() {
		return isDelete;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.myorderpage_listview_item,
					null);
			holder = new MyAllOrderViewHolder();

			holder.addrImg = (ImageView) convertView
					.findViewById(R.id.addressIv);
			holder.addrTv = (TextView) convertView.findViewById(R.id.addressTv);
			holder.orderState = (TextView) convertView
					.findViewById(R.id.orderState);
			holder.deviceImg = (ImageView) convertView
					.findViewById(R.id.device_indent_Img);
			holder.orderTime = (TextView) convertView.findViewById(R.id.time);
			holder.orderCount = (TextView) convertView.findViewById(R.id.count);
			holder.sumPrice = (TextView) convertView
					.findViewById(R.id.sumMoney);
			holder.orderStateMsg = (TextView) convertView
					.findViewById(R.id.stateMsg);
			holder.btn = (Button) convertView.findViewById(R.id.btn);
			holder.indent_cb = (CheckBox) convertView
					.findViewById(R.id.indent_cb);
			convertView.setTag(holder);
		} else {
			holder = (MyAllOrderViewHolder) convertView.getTag();
		}

		final IndentModel indentModel = getData().get(position);
		// A non-numeric or null status makes Integer.valueOf throw before anything is drawn.
		final int indentState = Integer.valueOf(indentModel.getOrderStatus());

		// States 5, 8, 9 and 10 are not drawn here; their row is hidden, since the list view needs
		// a view for every position.
		if (indentState == 5 || indentState == 8 || indentState == 9
		        || indentState == 10) {
	        convertView.setVisibility(View.GONE);
	        return convertView;
        } else {
		convertView.setVisibility(View.VISIBLE);

		// 获取前台Imageview对象 开始异步工作线程加载图片 (见AsyncTaskImageLoad类)
		ImageView imageView = holder.deviceImg;
		String params = Constant.getBaseUrl().concat(
				indentModel.getMachineIcon());
		// A present key whose soft reference was cleared is removed and the image fetched again; a
		// missing key starts a fetch straight away.
		if (imageCacheMap.get(params) != null) {
			SoftReference<Bitmap> bmCache = imageCacheMap.get(params);
			Bitmap bm = bmCache.get();
			if (bm != null) {
				imageView.setImageBitmap(bm);
			} else {
				imageCacheMap.remove(params);
				AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(
						getContext(), imageCacheMap, imageView);
				imageLoad.execute(params);
			}
		} else {
			AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(
					getContext(), imageCacheMap, imageView);
			imageLoad.execute(params);
		}

		holder.addrTv.setText(indentModel.getAddress());
		holder.orderTime.setText(indentModel.getOrderDate());
		String textCount = holder.orderCount.getText().toString();
		// Keeps the first four characters and the last one of the text now shown, and puts the
		// count between them, so a reused row keeps the same frame. For example, the text
		// "abcdefg" with count 3 becomes "abcd3g". A text shorter than four characters would
		// throw.
		holder.orderCount.setText(textCount.substring(0, 4)
				+ indentModel.getItemCount()
				+ textCount.substring(textCount.length() - 1));
		String textSum = holder.sumPrice.getText().toString();
		// The total follows the same frame rule: the first five characters of the current text
		// stay, then the raw fee string is appended.
		holder.sumPrice.setText(textSum.substring(0, 5)
				+ indentModel.getTotalFee());

		// State 0 gets an enabled pay button, state 3 a disabled one, and all other states hide
		// the button.
		switch (indentState) {
		case 0:
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setEnabled(true);
			holder.btn.setText(R.string.indent_btn_pay);
			break;
		case 3:
			holder.btn.setVisibility(View.VISIBLE);
			holder.btn.setEnabled(false);
			holder.btn.setText(R.string.wait_evaluate);
			break;
		default:
			holder.btn.setVisibility(View.GONE);
			break;
		}

		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// check the clicked row's own button, not the last bound holder
				if (((Button) v).getText().toString()
						.equals(getContext().getText(R.string.indent_btn_pay).toString())) {
					// Only the pay text, which only state 0 sets, reaches this branch. The phone
					// number falls back to the literal string "null" when preferences hold none.
					Bundle bundle = new Bundle();
					bundle.putString("placeOrderTime", indentModel
							.getOrderDate());
					bundle.putString("orderNum", indentModel.getOrderNum());
					bundle.putString("totalNum", indentModel.getItemCount());
					bundle.putString("totalAmount", indentModel.getTotalFee());
					bundle.putString("takenEndTime", indentModel.getEndDate());
					bundle.putString("mobileNum", preferences.getString("userPhoneNumber",
							"null"));
					// The adapter's context must be a MyOrderPage, or this cast and the ones in
					// the checkbox listener throw ClassCastException.
					Intent intent = new Intent(
							((MyOrderPage) getContext()),
							PayAccountActivity.class);
					intent.putExtras(bundle);
					((MyOrderPage) getContext()).startActivity(intent);
				}
			}
		});

		// Labels come from two switches: states 0 to 4 here, and 6 or 7 below. Any other state
		// keeps the label the recycled view had.
		switch (indentState) {
		case 0:
			holder.orderState.setText(R.string.wait_pay);
			break;
		case 1:
			holder.orderState.setText(R.string.wait_take);
			break;
		case 2:
			holder.orderState.setText(R.string.indent_cancel);
			break;
		case 3:
			holder.orderState.setText(R.string.wait_evaluate);
			break;
		case 4:
			holder.orderState.setText(R.string.take_outTime);
			break;
		default:
			break;
		}

		switch (indentState) {
		case 6:
			holder.orderState.setText(R.string.deal_close);
			break;
		case 7:
			holder.orderState.setText(R.string.indent_finish);
			break;
		default:
			break;
		}

		switch (indentState) {
		case 0:
			holder.orderStateMsg.setText(R.string.wait_pay_tip);
			holder.orderStateMsg.setVisibility(View.VISIBLE);
			break;
		case 1:
			holder.orderStateMsg.setText(R.string.wait_take_tip);
			holder.orderStateMsg.setVisibility(View.VISIBLE);
			break;
		case 4:
			holder.orderStateMsg.setText(R.string.take_outTime_tip);
			holder.orderStateMsg.setVisibility(View.VISIBLE);
			break;
		default:
			holder.orderStateMsg.setVisibility(View.INVISIBLE);
			break;
		}

		// 订单长按事件处理
		if (isDelete) {
			// States 0 and 1 get no box; every other shown state does.
			switch (indentState) {
			case 0:
				holder.indent_cb.setVisibility(View.GONE);
				break;
			case 1:
				holder.indent_cb.setVisibility(View.GONE);
				break;
			default:
				holder.indent_cb.setVisibility(View.VISIBLE);
				break;
			}
			holder.indent_cb
					.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// getChecked acts as a marker, where 0 means this order is already
							// counted. A check counts only when the marker is not 0, and an
							// uncheck uncounts only when it is 0, so repeated events with the same
							// state change Constant.count once. For example, with marker 1 a check
							// moves the count from 0 to 1 and sets the marker to 0; a second check
							// leaves the count at 1.
							if (isChecked) {
								if (indentModel.getChecked() != 0) {
									indentModel.setIsDelete(true);
									Constant.count++;
								}
								indentModel.setChecked(0);
							} else {
								if (indentModel.getChecked() == 0) {
									indentModel.setIsDelete(false);
									Constant.count--;
								}
								indentModel.setChecked(1);
							}
							// The count is clamped at zero. The page's delete button shows the
							// plain label at zero and the count in brackets otherwise, for example
							// 删除(2).
							if (Constant.count <= 0) {
								Constant.count = 0;
								((MyOrderPage) getContext()).delete_indent_btn
										.setText("删除");
							} else {
								((MyOrderPage) getContext()).delete_indent_btn
										.setText("删除(" + Constant.count + ")");
							}
							MyAllOrderAdapter.this.notifyDataSetChanged();
						}
					});

			// The listener is attached before the tick is restored, so a state change here runs
			// through the marker logic above and cannot count twice.
			switch (indentModel.getIsDelete() ? 0 : 1) {
			case 0:
				holder.indent_cb.setChecked(true);
				break;
			default:
				holder.indent_cb.setChecked(false);
				break;
			}
		} else {
			// Outside selection mode, each bound row's box and delete flag are cleared;
			// Constant.count is not touched here.
			holder.indent_cb.setVisibility(View.GONE);
			holder.indent_cb.setChecked(false);
			indentModel.setIsDelete(false);
		}
		}
		return convertView;
	}

	class MyAllOrderViewHolder {
		public TextView addrTv;
		public ImageView addrImg;
		public ImageView deviceImg;
		public TextView orderState;
		public TextView orderTime;
		public TextView orderCount;
		public TextView sumPrice;
		public TextView orderStateMsg;
		public Button btn;
		public CheckBox indent_cb;
	}

}
