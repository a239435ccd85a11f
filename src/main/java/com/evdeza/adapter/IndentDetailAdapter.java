/*
 * Renders one row per ordered item of an indent. Each recycled view inflates indent_detail_item
 * once and keeps its three text views in a holder stored as the view's tag. Every bind then fills
 * those views from the model at that position in the base adapter's list.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdeza.entity.IndentDetailModel;
import com.zalreza.R;

import java.util.List;

public class IndentDetailAdapter extends ListBaseAdapter<IndentDetailModel>{

	private LayoutInflater inflater;
	private IndentDetailHolder holder;
	
	public IndentDetailAdapter(Context context, List<IndentDetailModel> data) {
		super(context, data);
		inflater=LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView=inflater.inflate(R.layout.indent_detail_item,null);
			holder=new IndentDetailHolder();
			
			holder.dishName=(TextView)convertView.findViewById(R.id.dishName);
			holder.dishNum=(TextView)convertView.findViewById(R.id.dishNum);
			holder.priceOfDish=(TextView)convertView.findViewById(R.id.priceOfDish);
			
			convertView.setTag(holder);
		}else{
			holder=(IndentDetailHolder)convertView.getTag();
		}
		IndentDetailModel detailModel=getData().get(position);
		
		holder.dishName.setText(detailModel.getGoodsName());
		// Keeps only the first character of the text the view shows now and appends the count. On
		// a fresh view that character is the layout's own prefix; on a reused view it is the same
		// character again. An empty text here would throw.
		holder.dishNum.setText(holder.dishNum.getText().toString().substring(0,1)+detailModel.getDishAreaNum());
		
		holder.priceOfDish.setText(detailModel.getItemFee());
		
		return convertView;
	}
	
	class IndentDetailHolder{
		public TextView dishName;
		public TextView dishNum;
		public TextView priceOfDish;
	}

}
