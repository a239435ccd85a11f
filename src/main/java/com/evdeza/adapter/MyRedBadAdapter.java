/*
 * Draws red-bag list rows, each showing the amount and the validity range, a tick when the item is
 * marked selected, and an expiry mark when its status is "1". Rows are recycled through a holder
 * stored as the view's tag. A null entry in the list yields a row whose content is made invisible
 * while still taking its space.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evdeza.RedBagList;
import com.zalreza.R;

import java.util.List;

public class MyRedBadAdapter extends ListBaseAdapter<RedBagList.RedbagWithCheckModel>  {
	private LayoutInflater inflater;
	private MyRedBagViewHolder holder;

	public MyRedBadAdapter(Context context, List<RedBagList.RedbagWithCheckModel> data) {
		super(context, data);
		inflater = LayoutInflater.from(getContext());
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.redbag_item, null);
			holder = new MyRedBagViewHolder();

			holder.checkimg = (ImageView) convertView
					.findViewById(R.id.imgcheck);
			holder.expireimg = (ImageView) convertView
					.findViewById(R.id.imgexpire);
			holder.tvprice = (TextView) convertView.findViewById(R.id.tvprice);
			holder.tvexpire = (TextView) convertView
					.findViewById(R.id.tvexpiretime);
			holder.container = (LinearLayout) convertView
					.findViewById(R.id.redbag_container);
			convertView.setTag(holder);
		} else {
			holder = (MyRedBagViewHolder) convertView.getTag();
		}

		RedBagList.RedbagWithCheckModel redbagWithCheckModel = getData().get(position);
		if (redbagWithCheckModel != null) {
			holder.container.setVisibility(View.VISIBLE);
			// Strips every ".00" in the amount, so "12.00" shows as "12" while "12.50" stays as it
			// is; a null amount would throw.
			holder.tvprice.setText(redbagWithCheckModel.getLuckyMoney().replace(".00",
                    ""));
            String timestr;
            // Missing dates become empty strings, so a range with no start shows as "至" followed
            // by the end date.
            if (redbagWithCheckModel.getValidStartDate() == null) {
                timestr = "";
            } else {
                timestr = redbagWithCheckModel.getValidStartDate();
            }

            String timeend;
            if (redbagWithCheckModel.getValidEndDate() == null) {
                timeend = "";
            } else {
                timeend = redbagWithCheckModel.getValidEndDate();
            }
			holder.tvexpire.setText(timestr + "至" + timeend);
			if (redbagWithCheckModel.isIscheck()) {
				holder.checkimg.setVisibility(View.VISIBLE);
			} else {
				holder.checkimg.setVisibility(View.GONE);
			}
			// Status is compared as a string and must not be null; only "1" shows the expiry
			// image.
			if (redbagWithCheckModel.getLuckyMoneyStatus().equals("1")) {
				holder.expireimg.setVisibility(View.VISIBLE);
			} else {
				holder.expireimg.setVisibility(View.GONE);
			}
		} else {
			// INVISIBLE keeps the row's height while hiding its content.
			holder.container.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}

	class MyRedBagViewHolder {
		public LinearLayout container;
		public TextView tvprice;
		public ImageView checkimg;
		public ImageView expireimg;
		public TextView tvexpire;
	}

}
