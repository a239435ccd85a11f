/*
 * Shows the goods available for ordering, lets the customer change how many of each they want, and
 * lets them choose a pickup time. onCreate stores a default pickTime in the argument bundle.
 * onActivityCreated binds the views and takes the hosting GoodsSelectActivity's Bag of chosen
 * goods, then runs a background request whose result fills the rows and the pickup window. Each
 * row's "+" and "-" buttons change that shared Bag, push the totals back to the activity, and
 * redraw the row through updateDisplay. A Handler gives a second path that refills the list from a
 * message, and tapping a row opens a detail fragment.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.evdeza.entity.GoodsModel;
import com.evdeza.service.ShowService;
import com.evdeza.service.uploaddata.UploadData;
import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.Constant;
import com.evdeza.util.CustomTimePickerDialog;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.collections.Bag;

/**
 * @description Fragment界面，展示商品列表，顾客点单
 */
public class Goods_order_fragment extends Fragment {
	/**
	 * Log tag for the dump of the upload parameters in the background request.
	 */
	private final String TAG = getClass().getName();
	
	private Activity activity;
	
	private ShowService showService;
	
	private View orderView;
	private LinearLayout goods_lv;
	private TextView takefood_time_tv;

	/**
	 * Mirrors the rows in goods_lv in the same order, because a row click finds its goods model
	 * with indexOf on this list. It is created in setUpViewComponent, so it is null before
	 * onActivityCreated.
	 */
	private List<GoodsModel> data;
	
	/**
	 * Holds the fragment's arguments only when arguments were given, otherwise it stays null. This
	 * fragment, the detail fragment and updateUploadData all read and write this one object.
	 */
	private Bundle bundle;
	public Bundle getBundle() {
		return bundle;
	}
	
	private Goods_detail_frag detail_frag;

	/**
	 * Server time format, used both to parse the pickup window and to print the current time, for
	 * example "2001-02-03 14:35:00".
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.CHINA);
	/**
	 * The same Bag object the activity holds. Each add stores one unit, so getCount(model) is the
	 * chosen quantity of that good.
	 */
	private Bag goodsList;
	
	/**
	 * modelId and orderTime start empty and nothing here changes them, so every goods request
	 * sends empty strings for both.
	 */
	private String deviceCode, modelId = "", orderTime = "";
	private String pickTime;//当前选定取餐时间
	private String currentTime;
	/**
	 * Set whenever a pickup time is accepted. Nothing in this class reads them.
	 */
	private int mHour,mMinute;
	
	//缓存（屏幕基础上）Map
	private Map<String, SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
	
	/**ListView的点击监听事件，用于显示商品的详细信息*/
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		// Uses id as the index into data. addItem passes data.indexOf(model) as both position and
		// id, with a null parent.
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			FragmentManager fragmentManager = getFragmentManager();
			//开启一个Fragment事务
			FragmentTransaction fragmentTransaction = fragmentManager
					.beginTransaction();
			// The new Bundle is replaced at once by the shared arguments bundle, so the detail
			// fragment also gets deviceCode and pickTime. The "goodsModel" key in that shared
			// bundle is overwritten on every click.
			Bundle bundle = new Bundle();
			
			bundle = getBundle();
			bundle.putSerializable("goodsModel", data.get((int)id));
			//创建Fragment对象
			detail_frag = null;
			detail_frag = new Goods_detail_frag();
			//把Bundle传递到详细信息界面
			detail_frag.setArguments(bundle);
			//把这个Fragment加入事务并提交
			
			fragmentTransaction.add(R.id.goods_content_fl, detail_frag);
			// The detail fragment is added on top rather than replacing this one, so pressing Back
			// removes only the detail and the list stays as it was.
			fragmentTransaction.addToBackStack("goods_detail");
			fragmentTransaction.commit();
		}
			
	};
	
	/**用于设置取餐时间的监听器*/
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			setTime_TakeFood();	
		}
	};
	
	/**处理商品列表结果的Handler，重新填充商品列表*/
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only messages with what 0 are handled. An empty map means the request failed and
			// shows the network toast.
			if(msg.what == 0){
				Map<String, Object> map = (Map<String, Object>) msg.obj;
				if(!map.isEmpty()){
					//判断是否从服务器获得数据
					if(map.get("returnCode").equals("1")){
						List<GoodsModel> showlist=(List<GoodsModel>)map.get("goodsList");
						if(!showlist.isEmpty()){
							// Clears both the list and the layout so that data and the rows stay
							// index-aligned. An empty result list leaves the previous rows in
							// place.
							data.removeAll(data);
							goods_lv.removeAllViews();
							
							int count=showlist.size();
							for(int i=0;i<count;i++){
								GoodsModel goodsModel=showlist.get(i);
								data.add(goodsModel);
								addItem(goodsModel);
							}
						}
					}else{
						//没有获取到数据
						System.out.println("没有获取到数据");
					}
				}else{
					Utility.toastShow(getActivity(), R.string.network_exception);
				}
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Kept for onPostExecute, which casts it to GoodsSelectActivity to hand over the pickup
		// window.
		this.activity = getActivity();
		if(getArguments()!= null){
			Bundle bundle = getArguments();
			// The default pickTime is the current time minus HomePage.difference, formatted with
			// the server pattern. It is only written when arguments exist.
			currentTime = format.format(System.currentTimeMillis()-HomePage.difference);
			bundle.putString("pickTime", currentTime);
			this.bundle = bundle;
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent. onActivityCreated needs this view before it can look up any
		// child.
		orderView = inflater.inflate(R.layout.selectfood_order_frag, null);
		return orderView;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		this.setUpViewComponent();

		//商品信息显示
		new AsyncTask<Void,Void, Map<String,Object>>() {

			@Override
			protected Map<String, Object> doInBackground(Void... arg0) {
				// Reads deviceCode from the bundle before the request is built. The request map is
				// built twice: once for the log line and once for the call.
				updateUploadData();//更新上传数据
				Log.e(TAG, UploadData.uploadGoodsData(deviceCode, modelId, orderTime).toString());
				Map<String, Object> showGoodsMap = showService.showGoodsService(UploadData.uploadGoodsData(deviceCode, modelId, orderTime));//获取服务器数据
				return showGoodsMap;
			}

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				// Shows the loading text until onPostExecute replaces it with the pickup window.
				takefood_time_tv.setText(R.string.takefood_time_loading);
			}
			
			@Override
			protected void onPostExecute(Map<String, Object> map) {
				super.onPostExecute(map);
				// An empty map means the service got no usable response, so a network toast is
				// shown instead of any list change.
				if(!map.isEmpty()){
					//判断是否从服务器获得数据
					if(map.get("returnCode").equals("1")){
						String takenEndTime = (String) map.get("takenEndTime");
						String takenStartTime = (String) map.get("takenStartTime");
						Date start_date,end_date;
						try {
							// If either time fails to parse, the label keeps the loading text, but
							// the raw strings are still passed to the activity below.
							end_date = format.parse(takenEndTime);
							start_date= format.parse(takenStartTime);
							String endTime = Utility.FORMAT_TAKE_FOOD.format(end_date);
							String startTime = Utility.FORMAT_TAKE_FOOD.format(start_date);
							takefood_time_tv.setText(startTime+" - "+endTime);
						} catch (ParseException e) {
							e.printStackTrace();
						}
						((GoodsSelectActivity)activity).takenEndTime = takenEndTime;
						((GoodsSelectActivity)activity).takenStartTime = takenStartTime;
						
						//返回成功
						List<GoodsModel> showlist=(List<GoodsModel>)map.get("goodsList");
						// Unlike the Handler, this path does not clear goods_lv first, so it
						// relies on the layout being empty on the first load. An empty list keeps
						// earlier data, and a fragment that has left its activity builds no rows.
						if(!showlist.isEmpty() && getActivity() != null){
							data.removeAll(data);
							
							int count=showlist.size();
							for(int i=0;i<count;i++){
								GoodsModel goodsModel=showlist.get(i);
								data.add(goodsModel);
								addItem(goodsModel);
							}
						}
					}else{
						//没有获取到数据
						System.out.println("没有获取到数据");
					}
				}else{
					Utility.toastShow(getActivity(), R.string.network_exception);
				}
			}
			
		}.execute();
		
	}
	
	/**
	 * Builds one row for a goods model: inflates the item layout, fills a holder, wires the row
	 * click and the +/- buttons, starts the image, and appends the row to goods_lv. Rows are never
	 * recycled, so each call adds one view.
	 */
	private void addItem(final GoodsModel goodsModel){
		// 1. Pick up the layout resource
		View convertView = getLayoutInflater(getBundle()).inflate(R.layout.selectfood_order_frag_item, null);
		
		// 2. Construct a view holder
		final GoodsViewHolder holder = new GoodsViewHolder();
		holder.goods_iv = (ImageView) convertView.findViewById(R.id.goods_iv);
		holder.goods_name_tv = (TextView) convertView.findViewById(R.id.goods_name_tv);
		holder.goods_sell_price = (TextView) convertView.findViewById(R.id.goods_sell_price);
		holder.goods_ratingBar = (RatingBar) convertView.findViewById(R.id.goods_ratingBar);
		holder.surplus_num_tv = (TextView) convertView.findViewById(R.id.surplus_num_tv);
		holder.num_sell_tv = (TextView) convertView.findViewById(R.id.num_sell_tv);
		holder.plus_sell_rb = (RadioButton) convertView.findViewById(R.id.plus_sell_rb);
		holder.minus_sell_rb = (RadioButton) convertView.findViewById(R.id.minus_sell_rb);
		holder.goodsModel = goodsModel;

		// 3. Attach the holder to the view
		convertView.setTag(holder);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// indexOf depends on GoodsModel equality. If the model is no longer in data, it
				// returns -1 and the detail lookup fails.
				itemClickListener.onItemClick(null, v, data.indexOf(goodsModel), data.indexOf(goodsModel));
			}
		});
		
		/**使用holder更新方法来填充数据*/
		String goodsImage = goodsModel.getGoodsImage() != null ? goodsModel.getGoodsImage() : "field name lose";
		// Fills the texts and the +/- state before the image, which may arrive later.
		updateDisplay(holder);
		
		//处理图片
		ImageView imageView = holder.goods_iv;
		// The image URL is the base URL plus the image path. A null path is replaced by the
		// placeholder text before it is joined.
		String url = Constant.getBaseUrl().concat(goodsImage);
        /*检查缓存中是否存在url对应的图片*/  
		if(imageCacheMap.get(url)!=null){  
            /*从缓存中取出url对应的SoftReference<Bitmap>对象*/  
            SoftReference<Bitmap> bmCache = imageCacheMap.get(url);  
          /*通过get方法获得bm*/   
            Bitmap bm = bmCache.get();
            // The garbage collector can clear a soft reference while its map entry remains. In
            // that case the stale entry is dropped and the image is loaded again with the same
            // cache map and the same target view.
            if(bm != null){
            	imageView.setImageBitmap(bm);
            }else{
            	imageCacheMap.remove(url);
            	AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(getActivity(), imageCacheMap,  imageView);  
    			imageLoad.execute(url);//使用自定义的AsyncTask异步下载图片
            }
		}else{  
			/*使用自定义的AsyncTask异步下载图片*/  
			AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(getActivity(), imageCacheMap,  imageView);  
			imageLoad.execute(url);//使用自定义的AsyncTask异步下载图片
        }  
		
		//处理分量更新
		/**调用接口方法更新分量数量*/
		holder.plus_sell_rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Adds one unit to the shared bag, then updates the activity's totals, cart list
				// and detail count before redrawing this row. updateDisplay disables this button
				// once the count reaches the stock.
				goodsList.add(goodsModel);
				((GoodsSelectActivity)getActivity()).updateBottomStatus(getTotalPrice(), getTotalNumber());
				//刷新购物车内的数据
				if(((GoodsSelectActivity)getActivity()).cartAdapter!=null){
					((GoodsSelectActivity)getActivity()).cartAdapter.notifyDataSetChanged();
				}
				if(((GoodsSelectActivity)getActivity()).num_sell_detail_tv!= null){
					((GoodsSelectActivity)getActivity()).updateDetailNumber(goodsList.getCount(goodsModel));
				}
				updateDisplay(holder);
			}
		});
		holder.minus_sell_rb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Removes a single copy of this model from the bag. The button is hidden whenever
				// the count is 0.
				goodsList.remove(goodsModel,1);
				((GoodsSelectActivity)getActivity()).updateBottomStatus(getTotalPrice(), getTotalNumber());
				//刷新购物车内的数据
				if(((GoodsSelectActivity)getActivity()).cartAdapter!=null){
					((GoodsSelectActivity)getActivity()).cartAdapter.notifyDataSetChanged();
				}
				if(((GoodsSelectActivity)getActivity()).num_sell_detail_tv!= null){
					((GoodsSelectActivity)getActivity()).updateDetailNumber(goodsList.getCount(goodsModel));
				}
				updateDisplay(holder);
			}
		});

		  // 4. Add the view to the list
		  goods_lv.addView(convertView);
	}
	
	/**更新分量显示信息*/
	private void updateDisplay(GoodsViewHolder holder){
		//检查数据有效性
		if(holder == null || holder.goodsModel == null){
			// Rows without a holder or a model are left untouched.
			return;
		}
		
		GoodsModel goodsModel = holder.goodsModel;
		// Reads the count from the activity's bag, which is the same object as goodsList.
		int goodsNum = ((GoodsSelectActivity)getActivity()).goodsList.getCount(goodsModel);
		String goodsName = goodsModel.getGoodsName() != null ? goodsModel.getGoodsName() : "field name lose";
		String goodsCount = goodsModel.getGoodsCount() != null ? goodsModel.getGoodsCount() : "field name lose";
		String goodsPrice = goodsModel.getGoodsPrice() != null ? goodsModel.getGoodsPrice() : "field name lose";
		// Uses only the first character of the grade, so "4.5" gives 4. A missing grade gives a
		// random value from 0 to 4. A first character that is not a digit throws
		// NumberFormatException.
		int grade = ((goodsModel.getGoodsGrade() != null) ? (Integer.valueOf(goodsModel.getGoodsGrade().substring(0, 1))) : (int)(Math.random()*5));
		//处理“+”、“-”RadioBox的显示
		// A good without a stock count is treated as out of stock.
		if(goodsModel.getGoodsCount() == null || Integer.valueOf(goodsModel.getGoodsCount()) <= 0){
			holder.plus_sell_rb.setEnabled(false);
		}else{
			holder.plus_sell_rb.setEnabled(true);
			if(goodsNum > 0){
				//已选数量大于0时显示“-”和数量
				holder.minus_sell_rb.setVisibility(View.VISIBLE);
				holder.num_sell_tv.setVisibility(View.VISIBLE);
				// With stock "3" and 3 units chosen, 3 >= 3, so "+" is disabled. With 2 chosen it
				// stays enabled.
				if((goodsNum) >= (Integer.valueOf(goodsModel.getGoodsCount()))){
					holder.plus_sell_rb.setEnabled(false);
				}else{
					holder.plus_sell_rb.setEnabled(true);
				}
			}else{
				holder.minus_sell_rb.setVisibility(View.INVISIBLE);
				holder.num_sell_tv.setVisibility(View.INVISIBLE);
			}
		}
		//设置基本参数显示
		holder.goods_name_tv.setText(goodsName);
		// Keeps the first character of the label's current text and appends the price. Because
		// only that first character is kept, calling this again on the same row does not repeat
		// the price.
		holder.goods_sell_price.setText(holder.goods_sell_price.getText().toString().substring(0, 1).concat(goodsPrice));
		holder.goods_ratingBar.setProgress(grade);
		String tempStr = holder.surplus_num_tv.getText().toString();
		// Keeps the first three characters and the last one of the current text and puts the stock
		// count between them, so "abc7d" with count "12" becomes "abc12d". Repeated calls stay
		// stable, but the text must have at least three characters.
		holder.surplus_num_tv.setText(tempStr.substring(0, 3).concat(goodsCount).concat(tempStr.substring(tempStr.length()-1, tempStr.length())));
		holder.num_sell_tv.setText(new StringBuilder(String.valueOf(goodsNum)).toString());
	}
	
	/**对所有子项更新界面信息*/
	public void updateAllItems(){
		// Redraws every row from the shared bag. Only children tagged with a GoodsViewHolder are
		// updated.
		int count = goods_lv.getChildCount();
		for(int i=0; i<count; i++){
			View convertView = goods_lv.getChildAt(i);
			Object tag = convertView.getTag();
			if(tag instanceof GoodsViewHolder){
				updateDisplay((GoodsViewHolder)tag);
			}
		}
	}
	
	/**
	 * @description 该方法获取该Activity中需要显示的组件(包括Fragment)
	 */
	private void setUpViewComponent() {
		// Runs after onCreateView, because it needs orderView to find the children.
		showService = new ShowService();
		takefood_time_tv = (TextView)orderView.findViewById(R.id.takefood_time_tv);
		takefood_time_tv.setOnClickListener(clickListener);
		goods_lv = (LinearLayout)orderView.findViewById(R.id.goods_lv);
		
		data = new ArrayList<GoodsModel>();
		//获得购物车商品集合
		goodsList = ((GoodsSelectActivity)getActivity()).goodsList;
		((GoodsSelectActivity)getActivity()).goodsOrderFragment = this;
		getListAdapter();
	}
	
	/**
	 * @description 获取选定的取餐时间,组装pickTime
	 * 
	 */
	private void setTime_TakeFood(){
		// The date picker opens on today's date from the device clock, without the
		// HomePage.difference offset that is used when checking the choice.
		Calendar c = Calendar.getInstance();
		Dialog dateDialog = new CustomerDatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
			StringBuffer stringBuilder;
			@Override
			public void onDateSet(DatePicker arg0, int year, int monthOfYear, int dayOfMonth) {
                    // A new buffer is made for each chosen date. Month and day are not padded, so
                    // month index 2 and day 7 give "-3-7 ".
                    stringBuilder = new StringBuffer("");
                    stringBuilder.append(new StringBuilder(String.valueOf(year)).append("-").append(monthOfYear+1).append("-")
						.append(dayOfMonth).append(" ").toString());
					final Calendar time = Calendar.getInstance();
                    Dialog timeDialog = new CustomTimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
						@Override
						public void onTimeSet(TimePicker view, int hourOfDay,
								int minute) {
							//判断所选时间是否合法，不能处于当前时间之前
							//分钟按5分钟间隔选择
							minute *= 5;
							// Splits the server-adjusted current time into a "yyyy-MM-dd" part and
							// an "HH:mm:ss" part.
							String[] t_time = format.format(System.currentTimeMillis()-HomePage.difference).split(" ");
							// Below, above or at 0 as the picked day is before, after or on today:
							// "yyyy-MM-dd" texts sort as their days.
							int dayOrder = String.format(Locale.CHINA, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth).compareTo(t_time[0]);
							t_time = t_time[1].split(":");
							
							// A later day is accepted at any time, an earlier one never. On today a
							// later hour is accepted at any minute. The same hour needs a strictly
							// later minute: at 14:35, picking 14:35 shows the tip and 14:40 is
							// accepted.
							if(dayOrder > 0 || dayOrder == 0 && hourOfDay > Integer.valueOf(t_time[0])){
								mHour = hourOfDay;
								mMinute = minute;
								// Pads single-digit minutes, so 5 becomes "05". The hour is not
								// padded.
								String minuteStr = String.valueOf(minute);
								if (minuteStr.length() < 2) {
									minuteStr = "0" + minuteStr;
								}
								stringBuilder.append(new StringBuilder(String.valueOf(hourOfDay)).append(":")
									.append(minuteStr).append(":00").toString());
								// Writes the chosen time into the shared bundle, where
								// updateUploadData and the detail fragment read it.
								bundle.putString("pickTime", stringBuilder.toString());
								takefood_time_tv.setText(getResources().getString(R.string.takefood_time).concat(stringBuilder.toString()));
								pickTime = stringBuilder.toString();
								// Empties the buffer after it has been used. onDateSet builds a
								// fresh one for the next date.
								stringBuilder.delete(0, stringBuilder.length());
							}else if(dayOrder == 0 && hourOfDay == Integer.valueOf(t_time[0])){
								if (minute > Integer.valueOf(t_time[1])) {
									mHour = hourOfDay;
									mMinute = minute;
									String minuteStr = String.valueOf(minute);
									if (minuteStr.length() < 2) {
										minuteStr = "0" + minuteStr;
									}
									stringBuilder.append(new StringBuilder(String.valueOf(hourOfDay)).append(":")
										.append(minuteStr).append(":00").toString());
									bundle.putString("pickTime", stringBuilder.toString());
									takefood_time_tv.setText(getResources().getString(R.string.takefood_time).concat(stringBuilder.toString()));
									pickTime = stringBuilder.toString();
									stringBuilder.delete(0, stringBuilder.length());
								}else{
									// The chosen minute is not later than the current one in the
									// same hour.
									Toast.makeText(getActivity(), getString(R.string.time_tip), Toast.LENGTH_SHORT).show();
								}
							}else{
								Toast.makeText(getActivity(), getString(R.string.time_tip), Toast.LENGTH_SHORT).show();
							}
							
						}
					},time.get(Calendar.HOUR_OF_DAY), time.get(Calendar.MINUTE), true);
					//设置对话框标题
					timeDialog.setTitle(R.string.alertDialog_Time_Title);
			        //禁止取消对话框
					timeDialog.setCancelable(false);
			        //显示时间对话框
					timeDialog.show();
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
		//设置对话框标题
		dateDialog.setTitle(R.string.alertDialog_Date_Title);
	    //禁止取消对话框
		dateDialog.setCancelable(false);
        //显示日期对话框
		dateDialog.show();
	}

	@Override
	public void onResume(){
		super.onResume();
	}
	
	/**
	 * Attached as the tag of each row, so updateAllItems can find the widgets again. goodsModel is
	 * the key used in the bag.
	 */
	class GoodsViewHolder {
		public ImageView goods_iv;
		public TextView goods_name_tv;
		public TextView goods_sell_price;
		public TextView surplus_num_tv;
		public TextView num_sell_tv;
		public RatingBar goods_ratingBar;
		public RadioButton plus_sell_rb;
		public RadioButton minus_sell_rb;
		public GoodsModel goodsModel;
		
	}

	/**停止时不做处理的日期选择对话框*/
	class CustomerDatePickerDialog extends DatePickerDialog{

		public CustomerDatePickerDialog(Context context, OnDateSetListener callBack,
				int year, int monthOfYear, int dayOfMonth) {
			super(context, callBack, year, monthOfYear, dayOfMonth);
		}
		
		/**
		 * Empty override, so the superclass's stop handling does not run for this dialog.
		 */
		@Override
		protected void onStop() {
		}
		
	}
	
	public static void reSetListViewHeight(LinearLayout listView) {  
	}  
	
	/**从Bundle中读取上传参数*/
	private void updateUploadData() {
		// Both values default to empty strings. getBundle is null when the fragment had no
		// arguments.
		deviceCode = this.getBundle().getString("deviceCode","");
		pickTime = this.getBundle().getString("pickTime", "");
	}
	
	
	/**
	 * @description 从本地读取商品信息
	 */
	private String getDevice() {
		// Joins every line of the asset "food.txt" without line breaks. Returns "" if the file
		// cannot be read.
		String device = "";
		try {
			InputStream in = getResources().getAssets().open("food.txt");
			// 一次读取一行，读取到末尾则返回null
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
			StringBuffer sb = new StringBuffer();
			String str = null;
			while ((str = br.readLine()) != null) {
				sb.append(str);
			}
			device = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return device;
	}
	
	private void getListAdapter() {
	}
	
	/**返回食物订单模块已选中物品的总数量*/
	public int getTotalNumber(){
		// Sums the counts over the bag's distinct models, which gives the bag's size. For example,
		// 3 of one good and 1 of another give 4.
		int totalNumber = 0;
		if(goodsList.size()!= 0){
			Set<?> unique = goodsList.uniqueSet();
			for(Iterator<?> iterator = unique.iterator(); iterator.hasNext(); ){
				GoodsModel goodsModel = (GoodsModel) iterator.next();
				totalNumber += goodsList.getCount(goodsModel);
			}
		}
		return totalNumber;
	}
	
	/**返回食物订单模块已选中物品的总价*/
	public double getTotalPrice(){
		// Multiplies each price string, parsed as a double, by its count and rounds to 2 decimals
		// after each step. For example, "2.5"×3 gives 7.5, then adding "1.2"×1 gives 8.7. A null
		// or non-numeric price throws.
		double totalPrice = 0;
		if(goodsList.size()!= 0){
			Set<?> unique = goodsList.uniqueSet();
			for(Iterator<?> iterator = unique.iterator(); iterator.hasNext(); ){
				GoodsModel goodsModel = (GoodsModel) iterator.next();
				
				totalPrice = Utility.round(totalPrice + Double.valueOf(goodsModel.getGoodsPrice()) * goodsList.getCount(goodsModel),2);
			}
		}
		return totalPrice;
	}
	
}
