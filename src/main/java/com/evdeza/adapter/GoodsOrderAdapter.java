/*
 * Binds each goods row of the ordering list: image, name, price, rating, stock and selected count.
 * The selected count comes from the Bag shared with GoodsSelectActivity. Images are looked up in a
 * URL-keyed cache of soft references and otherwise fetched by AsyncTaskImageLoad. The plus and
 * minus buttons change the Bag by one, then update the activity's bottom totals, rebind this list,
 * refresh the cart adapter when present, and update the detail count when its view exists.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdeza.GoodsSelectActivity;
import com.evdeza.entity.GoodsModel;
import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.Constant;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Bag;

public class GoodsOrderAdapter extends ListBaseAdapter<GoodsModel>{
    private LayoutInflater inflater;
    private GoodsViewHolder holder;
    /**
     * The same Bag reference as the activity's goodsList, so the cart adapter and this adapter
     * read and change one set of counts.
     */
    private Bag goodsList;
    /**
     * Keyed by full image URL. Soft references let the bitmaps be reclaimed under memory pressure,
     * which is why a present key can still yield null.
     */
    private Map<String,SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
    public GoodsOrderAdapter(Context context, List<GoodsModel> data) {
        super(context, data);
        inflater = LayoutInflater.from(context);
        goodsList = ((GoodsSelectActivity) getContext()).goodsList;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(
                    R.layout.selectfood_order_frag_item, null);
            holder = new GoodsViewHolder();
            holder.goods_iv = (ImageView) convertView.findViewById(R.id.goods_iv);
            holder.goods_name_tv = (TextView) convertView.findViewById(R.id.goods_name_tv);
            holder.goods_sell_price = (TextView) convertView.findViewById(R.id.goods_sell_price);
            holder.goods_ratingBar = (RatingBar) convertView.findViewById(R.id.goods_ratingBar);
            holder.surplus_num_tv = (TextView) convertView.findViewById(R.id.surplus_num_tv);
            holder.num_sell_tv = (TextView) convertView.findViewById(R.id.num_sell_tv);
            holder.plus_sell_rb = (RadioButton) convertView.findViewById(R.id.plus_sell_rb);
            holder.minus_sell_rb = (RadioButton) convertView.findViewById(R.id.minus_sell_rb);
            convertView.setTag(holder);
        } else {
            holder = (GoodsViewHolder) convertView.getTag();
        }
        // Any field that is null is shown as this fixed text instead.
        String goods_image = "field name lose";
        String goods_name = "field name lose";
        String goods_number="field name lose";
        String goods_price="field name lose";
        int grade =0;
        final GoodsModel goodsModel = getData().get(position);
        if (goodsModel.getGoodsImage() != null) {
            goods_image = goodsModel.getGoodsImage();
        }
        if (goodsModel.getGoodsName() != null) {
            goods_name = goodsModel.getGoodsName();
        }
        if (goodsModel.getGoodsCount() != null) {
            goods_number =   goodsModel.getGoodsCount();
        }
        if (goodsModel.getGoodsPrice() != null) {
            goods_price =   goodsModel.getGoodsPrice();
        }
        if (goodsModel.getGoodsGrade() != null) {
            // Only the first character is read, so "4.5" gives 4. A non-digit first character
            // throws NumberFormatException.
            grade =  Integer.valueOf(goodsModel.getGoodsGrade().substring(0, 1));
        }else{
            // With no grade, a random whole value from 0 to 4 is shown, because Math.random() is
            // below 1.
            grade = (int) (Math.random() * 5.0);
        }
        
        // A null image field makes this URL end in the fallback text.
        String path = Constant.getBaseUrl().concat(goods_image);
        ImageView iv = holder.goods_iv;
        // A cache hit with a live bitmap is shown at once. A reclaimed entry is removed and loaded
        // again, and a miss starts a load.
        if(imageCacheMap.get(path)!=null){
            SoftReference<Bitmap> bmCache = imageCacheMap.get(path);
            Bitmap bm = bmCache.get();
            if(bm!=null){
                iv.setImageBitmap(bm);
            }else{
                imageCacheMap.remove(path);
                AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(
                        getContext(), imageCacheMap,iv);
                imageLoad.execute(path);
            }
        }else{
            AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(
                    getContext(), imageCacheMap,iv);
            imageLoad.execute(path);
        }
        // Read once at bind time; the listeners read the count again after changing it.
        final int goodsNum =goodsList.getCount(goodsModel);
        // Stock of zero or less, or none given, disables plus. Otherwise, minus and the count are
        // shown only while the selected count is above zero, and plus turns off once the count
        // reaches stock.
        if(goodsModel.getGoodsCount()==null || Integer.valueOf(goodsModel.getGoodsCount())<=0){
            holder.plus_sell_rb.setEnabled(false);
        }else{
            holder.plus_sell_rb.setEnabled(true);
            if(goodsNum>0){
                holder.minus_sell_rb.setVisibility(View.VISIBLE);
                holder.num_sell_tv.setVisibility(View.VISIBLE);
                if(goodsNum>=Integer.valueOf(goodsModel.getGoodsCount())){
                    holder.plus_sell_rb.setEnabled(false);
                }else{
                    holder.plus_sell_rb.setEnabled(true);
                }
            }else{
                holder.minus_sell_rb.setVisibility(View.INVISIBLE);
                holder.num_sell_tv.setVisibility(View.INVISIBLE);
            }
        }
        holder.goods_name_tv.setText(goods_name);
        // Keeps the first character the view already shows and appends the price. Because that
        // character survives each rebind, a layout text "Xnn" with price "12" becomes "X12".
        holder.goods_sell_price.setText(new StringBuilder().append(holder.goods_sell_price.
                getText().toString().substring(0,1)).append(goods_price).toString());
        holder.goods_ratingBar.setProgress(grade);
        // Keeps the first three characters and the last one of the current text, with the stock
        // between them. For example, "abc5d" with stock "8" becomes "abc8d". Text shorter than
        // three characters throws StringIndexOutOfBoundsException.
        String tempStr = holder.surplus_num_tv.getText().toString();
        holder.surplus_num_tv.setText(new StringBuilder()
            .append(tempStr.substring(0,3)).append(goods_number)
            .append(tempStr.substring(tempStr.length()-1,tempStr.length())).toString());
        holder.num_sell_tv.setText(new StringBuilder().append(goodsNum).toString());
        // The totals are computed after the add, so the bottom bar shows the new sum before the
        // lists rebind.
        holder.plus_sell_rb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goodsList.add(goodsModel);
            	((GoodsSelectActivity) getContext()).updateBottomStatus(getTotalPrice(), getTotalNumber());
            	notifyDataSetChanged();
            	// The cart adapter may not exist yet, so it is refreshed only when set.
            	if(((GoodsSelectActivity) getContext()).cartAdapter!=null){
            	((GoodsSelectActivity) getContext()).cartAdapter.notifyDataSetChanged();
            	}
            	if(((GoodsSelectActivity) getContext()).num_sell_detail_tv!=null){
                    ((GoodsSelectActivity) getContext()).updateDetailNumber(goodsList.getCount(goodsModel));
                }
            }
        });
        
        // Minus is hidden while the count is zero. Removing one copy of an item the Bag lacks
        // leaves the Bag unchanged.
        holder.minus_sell_rb.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	goodsList.remove(goodsModel,1);
            	((GoodsSelectActivity) getContext()).updateBottomStatus(getTotalPrice(), getTotalNumber());
            	notifyDataSetChanged();
            	if(((GoodsSelectActivity) getContext()).cartAdapter!=null){
            	((GoodsSelectActivity) getContext()).cartAdapter.notifyDataSetChanged();
            	}
            	if(((GoodsSelectActivity) getContext()).num_sell_detail_tv!=null){
                    ((GoodsSelectActivity) getContext()).updateDetailNumber(goodsList.getCount(goodsModel));
                }
            }
        });
        return convertView;
    }
    /**
     * Sums the count of each distinct item. An empty Bag gives 0.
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
     * Each item's parsed price times its count is added in, and the sum goes through Utility.round
     * with 2 after every item. Non-numeric prices throw NumberFormatException.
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
     * Stored as the row's tag so reused views keep their looked-up children.
     */
    class GoodsViewHolder{
        public ImageView goods_iv; 
        public TextView goods_name_tv;
        public TextView goods_sell_price;
        public RatingBar goods_ratingBar;
        public TextView surplus_num_tv;
        public TextView num_sell_tv;
        public RadioButton plus_sell_rb;
        public RadioButton minus_sell_rb;
    }
}
