/*
 * Binds each line of the order confirmation list: dish name, price, the count taken from the Bag
 * of IndentCollateActivity, and a shortage notice shown only for flagged goods.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdeza.IndentCollateActivity;
import com.evdeza.entity.GoodsModel;
import com.zalreza.R;

import java.util.List;

import org.apache.commons.collections.Bag;

public class IndentCollateAdapter  extends ListBaseAdapter<GoodsModel>{
    private LayoutInflater inflater;
    private CollateHolder holder;
    /**
     * Taken from IndentCollateActivity, so the context must be that activity.
     */
    private Bag goodsList;
    public IndentCollateAdapter(Context context, List<GoodsModel> data) {
        super(context, data);
        inflater = LayoutInflater.from(getContext());
        goodsList = ((IndentCollateActivity) getContext()).goodsList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.indent_confirm_item, null);
            holder = new CollateHolder();
            holder.dishName = (TextView) convertView.findViewById(R.id.dishName);
            holder.dishNum = (TextView) convertView.findViewById(R.id.dishNum);
            holder.priceOfDish = (TextView) convertView.findViewById(R.id.priceOfDish);
            holder.shortage_tip = (TextView) convertView.findViewById(R.id.shortage_tip_tv);
            convertView.setTag(holder);
        } else {
            holder = (CollateHolder) convertView.getTag();
        }
        final GoodsModel goodsModel = getData().get(position);
        holder.dishName.setText(goodsModel.getGoodsName());
        String tempStr = holder.dishNum.getText().toString();
        // Keeps the first character of the label and appends the Bag count. A dish absent from the
        // Bag shows 0.
        holder.dishNum.setText(new StringBuilder().append(tempStr.substring(0, 1)).append(goodsList.getCount(goodsModel)).toString());
        holder.priceOfDish.setText(goodsModel.getGoodsPrice());
        // GONE removes the notice from the layout, so unflagged rows take no space for it.
        if(goodsModel.getShortageFlag()==true){
            holder.shortage_tip.setVisibility(View.VISIBLE);
        }else{
            holder.shortage_tip.setVisibility(View.GONE);
        }
        
        return convertView;
    }
    class CollateHolder{
        public TextView dishName;
        public TextView dishNum;
        public TextView priceOfDish;
        public TextView shortage_tip;
    }
}
