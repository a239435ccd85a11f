/*
 * Shows position search results. Each row inflates location_f2_item once and keeps its views in a
 * holder stored as the view's tag. On each bind it writes the company name of the PositionModel at
 * that position into the title view.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdeza.entity.PositionModel;
import com.zalreza.R;

import java.util.List;

public class PositionSearchAdapter extends ListBaseAdapter<PositionModel> {
	private LayoutInflater inflater;
	private PositionHolder holder;

	public PositionSearchAdapter(Context context, List<PositionModel> data) {
		super(context, data);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.location_f2_item, null);
			holder = new PositionHolder();
			holder.title_tv = (TextView) convertView.findViewById(R.id.item_title_tv);
			// TODO 地址name与title如何区别开来？
			holder.subTitle_tv = (TextView) convertView.findViewById(R.id.item_subtitle_tv);
			convertView.setTag(holder);
		} else {
			holder = (PositionHolder) convertView.getTag();
		}
		PositionModel positionModel = getData().get(position);
		// The title comes from the company name, and its text is replaced on every bind, so a
		// recycled row shows no earlier result's title.
		holder.title_tv.setText(positionModel.getCompanyName());

		return convertView;
	}

	class PositionHolder {
		public TextView title_tv;
		public TextView subTitle_tv;
	}

}
