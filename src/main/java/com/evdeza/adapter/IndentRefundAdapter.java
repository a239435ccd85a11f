/*
 * Fills the refund list rows, each showing an order's address, date, item count, total and machine
 * image, plus a status label and tip picked from the numeric order status. Rows are recycled
 * through a holder stored as the view's tag. Machine images are first looked up in a per-adapter
 * map of soft references keyed by full URL; when none is found, an AsyncTaskImageLoad is started
 * for that image view. setIsDelete switches the rows into selection mode, where each row's
 * checkbox writes the model's delete flag and asks the list to redraw.
 */
package com.evdeza.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdeza.entity.IndentModel;
import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.Constant;
import com.evdeza.util.StringUtil;
import com.zalreza.R;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndentRefundAdapter extends ListBaseAdapter<IndentModel> {
	/**
	 * Keyed by base URL plus icon path. Soft values let the runtime reclaim bitmaps under memory
	 * pressure, so a key can be present and still hold no bitmap.
	 */
	private Map<String, SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
	private LayoutInflater inflater;
	private IndentRefundViewHolder holder;
	/**
	 * When true, getView sets checkbox visibility by state, attaches the check listener and
	 * restores the tick from the row's flag. When false, the checkbox is hidden.
	 */
	private boolean isDelete;// 相应长按公用
	
	public IndentRefundAdapter(Context context, List<IndentModel> data) {
		super(context, data);
		inflater = LayoutInflater.from(getContext());
	}
	
	// 设置相应长按事件是否对checkbox有要求
	public void setIsDelete(boolean b){
		isDelete=b;
	}
	
	public boolean getIsDelete(){
		return isDelete;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView  = inflater.inflate(R.layout.myorderpage_listview_item, null);
			holder = new IndentRefundViewHolder();
			
			holder.addrImg=(ImageView)convertView.findViewById(R.id.addressIv);
			holder.addrTv=(TextView)convertView.findViewById(R.id.addressTv);
			holder.orderState=(TextView)convertView.findViewById(R.id.orderState);
			holder.deviceImg=(ImageView)convertView.findViewById(R.id.device_indent_Img);
			holder.orderTime=(TextView)convertView.findViewById(R.id.time);
			holder.orderCount=(TextView)convertView.findViewById(R.id.count);
			holder.sumPrice=(TextView)convertView.findViewById(R.id.sumMoney);
			holder.orderStateMsg=(TextView)convertView.findViewById(R.id.stateMsg);
			holder.btn=(Button)convertView.findViewById(R.id.btn);
			holder.indent_cb=(CheckBox)convertView.findViewById(R.id.indent_cb);
			convertView.setTag(holder);
		}else{
			holder=(IndentRefundViewHolder)convertView.getTag();
		}
		
		
		final IndentModel indentModel=getData().get(position);
		// Status must be a decimal integer string; anything else makes Integer.valueOf throw and
		// aborts the bind.
		final int indentState=Integer.valueOf(indentModel.getOrderStatus());
		
		//获取前台Imageview对象 开始异步工作线程加载图片 (见AsyncTaskImageLoad类)
		ImageView imageView=holder.deviceImg;
		String params=Constant.getBaseUrl().concat(indentModel.getMachineIcon());
		if(imageCacheMap.get(params)!=null){
			SoftReference<Bitmap> bmCache=imageCacheMap.get(params);
			Bitmap bm=bmCache.get();
			if(bm!=null){
				imageView.setImageBitmap(bm);
			}else{
				// The bitmap was reclaimed, so the stale entry is dropped and the image is loaded
				// again, with the same map handed to the loader.
				imageCacheMap.remove(params);
				AsyncTaskImageLoad imageLoad=
						new AsyncTaskImageLoad(getContext(), imageCacheMap, imageView);
				imageLoad.execute(params);
			}
		}else{
			AsyncTaskImageLoad imageLoad=
					new AsyncTaskImageLoad(getContext(), imageCacheMap, imageView);
			imageLoad.execute(params);
		}
		
		holder.addrTv.setText(indentModel.getAddress());
		holder.orderTime.setText(indentModel.getOrderDate());
		holder.orderCount.setText("数量: "+indentModel.getItemCount()+"份");
		String textSum=holder.sumPrice.getText().toString();
		holder.sumPrice.setText("共计: ¥"+StringUtil.getDouble(indentModel.getTotalFee()));
		// Only state 8 shows the service button; every other state hides it with GONE so it takes
		// no space.
		if(indentState==8){
	        holder.btn.setVisibility(View.VISIBLE);
	        holder.btn.setText(R.string.refund_btn_service);
        }else{
	        holder.btn.setVisibility(View.GONE);
        }
		
		// Picks the label resource for states 5, 8, 9 and 10; any other value leaves whatever
		// label the recycled view already held.
		switch (indentState) {
		case 5:
			holder.orderState.setText(R.string.wait_refund);
			break;
		case 8:
			holder.orderState.setText(R.string.refund_fail);
			break;
		case 9:
			holder.orderState.setText(R.string.refund_success);
			break;
		case 10:
			holder.orderState.setText(R.string.machine_break);
			break;
		default:
			break;
		}
		
		// The tip text follows the same four states as the label above.
		switch (indentState) {
		case 5:
			holder.orderStateMsg.setText(R.string.wait_refund_tip);
			break;
		case 8:
			holder.orderStateMsg.setText(R.string.refund_fail_tip);
			break;
		case 9:
			holder.orderStateMsg.setText(R.string.refund_success_tip);
			break;
		case 10:
			holder.orderStateMsg.setText(R.string.machine_break_tip);
			break;
		default:
			break;
		}
		
		//订单长按事件处理
		if(isDelete){
			// States 5 and 10 never get a selectable box; every other state, including 8 and 9,
			// shows it.
			switch (indentState) {
			case 5:
				holder.indent_cb.setVisibility(View.GONE);
				break;
			case 10:
				holder.indent_cb.setVisibility(View.GONE);
				break;
			default:
				holder.indent_cb.setVisibility(View.VISIBLE);
				break;
			}
			// Set on every bind so the listener refers to this row's model; the box sets or clears
			// the delete flag.
			holder.indent_cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					indentModel.setIsDelete(isChecked);
					// The redraw rebinds visible rows, so every row's box is set again from its
					// own model's flag.
					IndentRefundAdapter.this.notifyDataSetChanged();
				}
			});
			// Restores the box from this row's flag, since the view may have shown another row.
			holder.indent_cb.setChecked(indentModel.getIsDelete());
		} else {
			// Outside selection mode the box is only hidden; the model's delete flag keeps its
			// value.
			holder.indent_cb.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class IndentRefundViewHolder{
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
