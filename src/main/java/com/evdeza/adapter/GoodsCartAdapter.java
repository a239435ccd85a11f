/*
 * Binds each row of the shopping cart list to a GoodsModel and to its count in a Bag shared with
 * GoodsSelectActivity. The plus and minus buttons add or remove one copy in that Bag, then push
 * the new totals, the detail count and a refresh to the activity and its order fragment. Rows
 * whose stock is zero, or whose count falls to zero, are removed from the backing list. Whenever
 * the Bag holds nothing for the listed goods, the activity's handler receives message 0.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.evdeza.GoodsSelectActivity;
import com.evdeza.entity.GoodsModel;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.collections.Bag;

public class GoodsCartAdapter extends ListBaseAdapter<GoodsModel>{
    private LayoutInflater inflater;
    private CartHolder holder;
    /**
     * The same Bag object the activity holds, so changes made here are seen by the activity and by
     * any other adapter given that reference.
     */
    private Bag goodsList;
    public GoodsCartAdapter(Context context, List<GoodsModel> data) {
        super(context, data);
        inflater = LayoutInflater.from(getContext());
        // The context must be a GoodsSelectActivity, or this cast throws ClassCastException.
        goodsList = ((GoodsSelectActivity) getContext()).goodsList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.selectfood_shopping_cart_item, null);
            holder = new CartHolder();
            holder.goods_name_tv = (TextView) convertView.findViewById(R.id.goods_name_cart_tv);
            holder.goods_price_tv = (TextView) convertView.findViewById(R.id.goods_price_cart_tv);
            holder.selected_num_tv = (TextView) convertView.findViewById(R.id.selected_num_tv);
            holder.plus_rb = (RadioButton) convertView.findViewById(R.id.plus_cart_rb);
            holder.minus_rb = (RadioButton) convertView.findViewById(R.id.minus_cart_rb);
            convertView.setTag(holder);
        } else {
            holder = (CartHolder) convertView.getTag();
        }
        // This runs on every row bind. It adds up the Bag counts of every listed item. For
        // example, data A and B with a Bag holding only C twice gives 0, so the Bag is cleared and
        // message 0 is sent. An empty Bag sends message 0 directly.
        int sum_num=0;
        if(!goodsList.isEmpty()){
            for(int n=0;n<getData().size();n++){
                sum_num+=goodsList.getCount(getData().get(n));
            }
            if(sum_num==0){
                goodsList.clear();
                ((GoodsSelectActivity) getContext()).handler.sendEmptyMessage(0);
            }
        }else{
            ((GoodsSelectActivity) getContext()).handler.sendEmptyMessage(0);
        }
        final GoodsModel goodsModel = getData().get(position);
        final int goodsNum =goodsList.getCount(goodsModel);
        // The stock string must parse as an integer, or this throws NumberFormatException. When
        // stock is zero or less, the row is dropped from the backing list and the list is told,
        // but this view is still filled below.
        if(Integer.valueOf(goodsModel.getGoodsCount())<=0){
            getData().remove(position);
            notifyDataSetChanged();
        }else{
            // A count above zero shows minus, and plus stays enabled only while the count is below
            // stock: stock "3" with count 3 disables it. A count of zero hides minus and leaves
            // plus as the reused view had it.
            if(goodsNum>0){
                holder.minus_rb.setVisibility(View.VISIBLE);
                if(goodsNum>=Integer.valueOf(goodsModel.getGoodsCount())){
                    holder.plus_rb.setEnabled(false);
                }else{
                    holder.plus_rb.setEnabled(true);
                }
            }else{
                holder.minus_rb.setVisibility(View.INVISIBLE);
            }
        }
        holder.goods_name_tv.setText(goodsModel.getGoodsName());
        holder.goods_price_tv.setText(goodsModel.getGoodsPrice());
        holder.selected_num_tv.setText(new StringBuilder().append(goodsNum).toString());
        // The listener captures this row's goodsModel, so each click acts on the item bound at
        // that moment, not on whichever row the view shows later.
        holder.plus_rb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// goodsNum was captured at bind time, so updateDetailNumber reads the count again
            	// after this click.
            	goodsList.add(goodsModel);
            	((GoodsSelectActivity) getContext()).updateBottomStatus(getTotalPrice(), getTotalNumber());
                // The detail count is updated only when the activity's detail view exists.
                if(((GoodsSelectActivity) getContext()).num_sell_detail_tv!=null){
                    ((GoodsSelectActivity) getContext()).updateDetailNumber(goodsList.getCount(goodsModel));
                }
                // Rebinding the list runs the emptiness check above again before the order
                // fragment refreshes.
                notifyDataSetChanged();
                ((GoodsSelectActivity) getContext()).goodsOrderFragment.updateAllItems();
            }
        });
        
        holder.minus_rb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// Removes one copy. Once none remain, the item is removed from the backing list by
            	// equality. If that empties the list, message 0 is sent and then the Bag is
            	// cleared.
            	goodsList.remove(goodsModel,1);
                if(goodsList.getCount(goodsModel)<=0){
                    getData().remove(goodsModel);
                    if(getData().size()<=0){
                        ((GoodsSelectActivity) getContext()).handler.sendEmptyMessage(0);
                        goodsList.clear();
                    }
                }
            	((GoodsSelectActivity) getContext()).updateBottomStatus(getTotalPrice(), getTotalNumber());
                if(((GoodsSelectActivity) getContext()).num_sell_detail_tv!=null){
                    ((GoodsSelectActivity) getContext()).updateDetailNumber(goodsList.getCount(goodsModel));
                }
            	notifyDataSetChanged();
                ((GoodsSelectActivity) getContext()).goodsOrderFragment.updateAllItems();
            }
        });
        return convertView;
    }
    /**
     * Adds the count of each distinct item, so A twice and B once gives 3. An empty Bag returns 0.
     */
    public int getTotalNumber(){
        int count =0;
        Set<?> set;
        if(goodsList.size()!=0){
            set = goodsList.uniqueSet();
            Iterator<?> it = set.iterator();
            while(it.hasNext()){
                GoodsModel goodsModel = (GoodsModel) it.next();
                int num = goodsList.getCount(goodsModel);
                count += num;
            }
        }
        return count;
    }
    /**
     * For each distinct item, the parsed price is multiplied by its count and added to the running
     * sum, which goes through Utility.round with 2 after every item. For example, A "2.50" twice
     * then B "1.20" once passes 5.0, then 6.2. A price that is not a number throws
     * NumberFormatException.
     */
    public double getTotalPrice(){
        double sum=0.00;
        Set<?> set;
        if(goodsList.size()!=0){
            set = goodsList.uniqueSet();
            Iterator<?> it = set.iterator();
            while(it.hasNext()){
                GoodsModel goodsModel = (GoodsModel) it.next();
                int num = goodsList.getCount(goodsModel);
                double price = Double.valueOf(goodsModel.getGoodsPrice());
                sum = Utility.round(sum + price * num ,2);
            }
        }
        return sum;
    }
    /**
     * Stored as the row view's tag so a reused view skips the findViewById lookups.
     */
    class CartHolder{
        public TextView goods_name_tv;
        public TextView goods_price_tv;
        public TextView selected_num_tv;
        public RadioButton plus_rb;
        public RadioButton minus_rb;
    }
}
