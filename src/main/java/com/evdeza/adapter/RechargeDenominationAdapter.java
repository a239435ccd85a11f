/*
 * Binds each recharge denomination model to one grid item view, drawing the item at the shared
 * static index clickTemp with white text on one background and every other item with black text on
 * another. Each item view is inflated once, and its child views are looked up once and cached in a
 * holder kept as the view's tag, so a recycled view skips those lookups. When a model's activity
 * amount is the string "0", the total amount and its label are hidden; otherwise they are shown
 * again and filled in.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeza.entity.RechargeDenominationModel;
import com.zalreza.R;

import java.util.List;

public class RechargeDenominationAdapter extends ListBaseAdapter<RechargeDenominationModel> {
	/**
	 * Static, so every instance of this adapter shares one selected index; the default 0
	 * highlights the first item, and a change shows only when getView next runs for the affected
	 * positions.
	 */
	public static int clickTemp = 0; // 标识选择的Item
	/**
	 * Reassigned on every getView call, so it only ever refers to the holder of the view bound
	 * most recently.
	 */
	private RechargeDenominationViewHolder holder;
	private LayoutInflater inflater;

	public RechargeDenominationAdapter(Context c, List<RechargeDenominationModel> list) {
		super(c, list);
		inflater = LayoutInflater.from(c);
	}

	@Override
	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView, ViewGroup parent) {
		// A null convertView means no view is being recycled, so a new one is inflated and its
		// holder is built and attached as the tag.
		if (convertView == null) {
			// 优化listview
			convertView = inflater.inflate(R.layout.recharge_gridview_item, null);
			holder = new RechargeDenominationViewHolder();
			holder.textView2lbl = (TextView) convertView.findViewById(R.id.textView2lbl);
			holder.totalMoney_textView = (TextView) convertView.findViewById(R.id.textView1);
			holder.realMoney_textView = (TextView) convertView.findViewById(R.id.textView2);
			holder.item = (LinearLayout) convertView.findViewById(R.id.item);
			convertView.setTag(holder);
		} else {
			// 取出holder
			holder = (RechargeDenominationViewHolder) convertView.getTag();
		}
		// position indexes the adapter's list directly, so it must lie within that list's bounds.
		RechargeDenominationModel model = getData().get(position);
		String activityMoney = model.getActivityMoney(); // 活动金额
		String activityId = model.getActivityId(); // 充值金额活动id
		String totalMoney = model.getTotalMoney(); // 充值金额
		String realMoney = model.getRealMoney(); // 实际金额

		Context context = getContext();
		// Example: with clickTemp set to 2, position 2 gets white text and the selected
		// background, and positions 0, 1, 3 and the rest get black text and the plain background.
		if (clickTemp == position) {

			holder.totalMoney_textView.setTextColor(Color.WHITE);
			holder.textView2lbl.setTextColor(Color.WHITE);
			holder.realMoney_textView.setTextColor(Color.WHITE);
			holder.item.setBackgroundResource(R.drawable.recharge2);
		} else {
			// Resources.getColor(int) is the deprecated form, which is why the method carries the
			// deprecation suppression.
			holder.totalMoney_textView.setTextColor(context.getResources().getColor(R.color.balance_black));
			holder.textView2lbl.setTextColor(context.getResources().getColor(R.color.balance_black));
			holder.realMoney_textView.setTextColor(context.getResources().getColor(R.color.balance_black));
			holder.item.setBackgroundResource(R.drawable.recharge1);
		}
		// Calling equals on the literal avoids a NullPointerException when activityMoney is null;
		// a null or empty value is treated as non-zero, so the total is shown.
		if ("0".equals(activityMoney)) {
			holder.totalMoney_textView.setVisibility(View.GONE);
			holder.textView2lbl.setVisibility(View.GONE);

		} else {
			// 复用的item可能之前被隐藏过
			holder.totalMoney_textView.setVisibility(View.VISIBLE);
			holder.textView2lbl.setVisibility(View.VISIBLE);
			holder.totalMoney_textView.setText(model.getTotalMoney());
		}
		// The real amount is always written, whatever the activity amount is.
		holder.realMoney_textView.setText(model.getRealMoney());

		return convertView;
	}

	class RechargeDenominationViewHolder {
		public TextView totalMoney_textView;
		public TextView textView2lbl;
		public TextView realMoney_textView;
		public LinearLayout item;
	}

}
