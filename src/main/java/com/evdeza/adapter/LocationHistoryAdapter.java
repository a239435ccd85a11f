/*
 * Lists past locations by company name. Each row inflates location_f1_item once, keeps its single
 * text view in a holder stored as the view's tag, and on every bind writes the name of the
 * PositionModel at that position.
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

public class LocationHistoryAdapter extends ListBaseAdapter<PositionModel>{
	private LayoutInflater inflater;
	/**
	 * Holds the holder of the row bound last; getView reassigns it on each call before using it.
	 */
	private HistoryHolder holder;

	public LocationHistoryAdapter(Context context, List<PositionModel> data) {
		super(context, data);
		inflater=LayoutInflater.from(getContext());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.location_f1_item, null);
			holder=new HistoryHolder();
			holder.recordItem_tv=(TextView)convertView.findViewById(R.id.recorditem_tv);
			
			convertView.setTag(holder);
		}else{
			holder=(HistoryHolder)convertView.getTag();
		}
		PositionModel positionModel=getData().get(position);
		holder.recordItem_tv.setText(positionModel.getCompanyName());
		
		return convertView;
	}
	
	class HistoryHolder{
		public TextView recordItem_tv;
	}

}
