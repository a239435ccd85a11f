/*
 * Shows the signed-in user's order list in a Fragment. A background thread POSTs the stored mobile
 * number, plus any pending order number from BaseActivity, to the order-list endpoint and keeps
 * the raw body in resultString. It then parses the returnContent array into one map per order and
 * passes the maps to the UI thread through handler. IndentListAdapter draws each order with its
 * status. For unpaid orders it starts a per-row CountDownTime that redraws the list every second
 * and, when it ends, posts a cancellation and reloads the list. onActivityCreated builds the views
 * and adapter, and onResume starts each reload.
 */
package com.zalreza;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.LoadingDialog;
import com.zalreza.util.PayState;
import com.zalreza.util.PostCountDownResult;

import java.io.IOException;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单列表显示配置类
 * 
 */
public class IndentList extends Fragment {
	private final String TAG = getClass().getName();
	private ListView listView;
	private View view;
	private Dialog dialog;
	
	private SharedPreferences share;
	private SharedPreferences.Editor editor;
	/**
	 * What value of a handler message asking the UI thread to push the newly parsed dataList into
	 * the adapter.
	 */
	private static final int CHANGE_LEVEL = 0;	
	private IndentListAdapter indentListAdapter;//订单列表适配器
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * Formatted once when the Fragment object is built and afterwards only logged; the countdown
	 * computes its own current time for each row.
	 */
	private String currentTime = dateFormat.format(System.currentTimeMillis());//获取程序运行的当前系统时间
    private String userPhoneNum = "";//用户手机号码
	/**
	 * Prefix joined to each order's mIcon path to form its image URL; the host comes from the
	 * server.address system property or a built-in default.
	 */
	private String url_orderList_original = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project";//图像拼接的一部分	
	/**
	 * Stays empty until onActivityCreated picks the endpoint from PayState.payState.
	 */
	private String url_orderList = "";//列表的JSON数据请求
	/**
	 * Body of the last response that came back with status 200. The background thread writes it;
	 * the handler, the item click listener and parseJsonData read it. A failed request leaves it
	 * unchanged.
	 */
	private String resultString = "";
	/**
	 * Replaced by a new list on every reload; the adapter only sees that list after setData runs
	 * in the handler.
	 */
	private List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();//列表的JSON数据
	private ImageView noIndentList;
	
	private ProgressDialog progressDialog;   /**进度条对象*/
	
	/**
	 * Bound to the thread that creates the Fragment, so the list and dialog updates made here run
	 * there and not on the loader thread.
	 */
	Handler handler = new Handler() {//通过handler更新UI
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When the network check failed in onActivityCreated, the adapter is never created, so
			// the message is ignored and no view is touched.
			if (msg.what == CHANGE_LEVEL && indentListAdapter != null) {
				indentListAdapter.setData(dataList);
				indentListAdapter.notifyDataSetChanged();
				
                if (dialog != null) {
                    dialog.dismiss();
                }
                
                try {
					// Parses resultString a second time just to count orders; an empty or
					// malformed body throws here and leaves the placeholder image's visibility as
					// it was.
					int length = new JSONObject(resultString).getJSONArray("returnContent").length();
					if(length == 0){//如果订单列表数据为空 显示暂无订单记录图片 否则隐藏
						noIndentList.setVisibility(View.VISIBLE);
					}else{
						noIndentList.setVisibility(View.INVISIBLE);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};
	
	/**线程方法里面加载列表数据*/
	Runnable loadOrderList_runnable = new Runnable(){
		@Override
		public void run() {
			// The return value is not needed because the call also stores the body in
			// resultString, which the next line parses.
			getUserOrderList(url_orderList);
			Log.e(TAG, resultString);
			dataList = parseJsonData(resultString);
			handler.sendEmptyMessage(CHANGE_LEVEL);
		}
	};
	
	@Override 	
	public void onCreate(Bundle savedInstanceState) 
	{ 	
		super.onCreate(savedInstanceState);
	} 

	/** 在这里设置布局*/
	@Override 	
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) 
	{ 	
		view = inflater.inflate(R.layout.indentlist, null);	
		
		return view; 
	} 
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState){
		super.onActivityCreated(savedInstanceState);
		
		// States 0 and 1 pick the same endpoint; state 1 also resets the shared flag, and any
		// other value leaves url_orderList empty.
		switch(PayState.payState){
		case 0:
			url_orderList = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project/app/order/getUserOrderList";			
			break;
		case 1:
			url_orderList = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project/app/order/getUserOrderList";
			PayState.payState = 0;//状态恢复初始化状态
			break;
		default:
			break;
		}   
		
		// The list, adapter and loading dialog are built only when some network reports CONNECTED;
		// otherwise only a toast is shown.
		if(isNetworkAvailable(getActivity())){
			setUpViewComponent();	
			// Key order matters: the adapter reads row fields by index into this array, e.g. index
			// 6 is url_bmp and index 9 is placeOrderTime.
			indentListAdapter = new IndentListAdapter(getActivity(), dataList,	new String[] {
				"mIcon","deviceCode"  , "totalNum", "totalFee", "orderState", "prompt", "url_bmp", "deviceId","orderNum","placeOrderTime"});			
			
			listView.setAdapter(indentListAdapter);
			
            LoadingDialog loadingDialog = new LoadingDialog(getActivity());
            dialog = loadingDialog.createLoadingDialog(getActivity(), getString(R.string.dialog_tip));
            // The dialog stays up until the handler receives the first reload result.
            dialog.show();
		}else{
			Toast.makeText(getActivity(), getString(R.string.net_tip), Toast.LENGTH_LONG).show();
		}	
	}
	
	/**设置初始化的UI界面组件*/
	private void setUpViewComponent(){
		share = getActivity().getSharedPreferences("Zalreza_share", Context.MODE_PRIVATE);
		// An empty string is sent as mobileNum when no number has been saved.
		userPhoneNum = share.getString("mobileNum", "");
		Log.e(TAG, userPhoneNum);
		Log.e(TAG, currentTime);		

		listView = (ListView) view.findViewById(R.id.lv_indent);
		
		noIndentList = (ImageView) view.findViewById(R.id.nullIndentList);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {//订单列表点击事件 
			public void onItemClick(AdapterView<?> parent, View v,int position, long row) {			
				ArrayList<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				list.clear();
				Map<String, Object> map = new HashMap<String, Object>();
				map.clear();
				
				// Parses resultString again at click time and takes the entry at the clicked
				// position. It lines up with the shown rows as long as the body has not changed
				// since the last handler update.
				map = parseJsonData(resultString).get(position);				
				
				String deviceId = (String) map.get("deviceId");
				String orderNum = (String) map.get("orderNum");
				Log.e(TAG, "deviceId = " + deviceId + ",orderNum =" + orderNum);
				
				Intent intent_getOrderDetail = new Intent(getActivity(),IndentDetail.class);
				intent_getOrderDetail.putExtra("deviceId", deviceId);
				intent_getOrderDetail.putExtra("orderNum", orderNum);
				startActivity(intent_getOrderDetail);
				
			}
		});	
		
	}
	
	/**获取订单列表数据*/
	private String getUserOrderList(String url){
		// Runs on the loader thread; the JSON object below is sent as a plain string entity in the
		// request body.
		HttpPost httpPost = new HttpPost(url);

		JSONObject postData = new JSONObject();
		
		try {
			// A non-empty BaseActivity.orderNum is a pending order sent with this request. It is
			// cleared only after a 200 reply, so a failed request sends it again next time.
			if(!BaseActivity.orderNum.equals("")){//如果有待补单的orderNum就一并传入进行补单
				postData.put("orderNum", BaseActivity.orderNum);
				postData.put("mobileNum", userPhoneNum);
			}else{//如果是获得订单列表数据就不需要传入orderNum
				postData.put("mobileNum", userPhoneNum);				
			}			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Log.e(TAG, postData.toString());
		
        try {
			StringEntity se = new StringEntity(postData.toString());
			httpPost.setEntity(se);
            
            HttpParams httpParameters = new BasicHttpParams(); //设置连接超时和 Socket 超时
            int timeoutConnection = 3000;//设置连接超时为3秒 如果连接超时，则会抛出org.apache.http.conn.ConnectTimeoutException: Connect to timed out异常  
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);  
            int timeoutSocket = 5000;//设置 Socket 超时时间为5秒  
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);  

            HttpClient httpClient = new DefaultHttpClient(httpParameters);//设置超时参数  
            
			HttpResponse httpResponse = httpClient.execute(httpPost);
			// Any other status, a timeout or an IO error leaves resultString at its previous
			// value. The list then redraws from the last good body, or stays empty if there was
			// none.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				resultString = EntityUtils.toString(httpResponse.getEntity(), "utf-8");
				BaseActivity.orderNum = "";//补单已送达，清空orderNum
			}
			
        } catch (ConnectTimeoutException e) {  
            e.printStackTrace();  
        } catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return resultString;
	}
	
	/**Json数据解析*/
	private List<Map<String, Object>> parseJsonData(String jsonStr) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		try {
			// 将json数据变为JSONObject对象
			JSONObject orderList_jo = new JSONObject(jsonStr);
			// Requires a returnCode key; if it or returnContent is missing, the empty list is
			// returned.
			orderList_jo.getString("returnCode");
			
			JSONArray returnContent = orderList_jo
					.getJSONArray("returnContent");
			
			// 遍历订单列表
			for (int i = 0; i < returnContent.length(); i++) {
				// 获取该订单对应的图片的url，柜号，状态以及价格等参数
				JSONObject indentItem = returnContent.getJSONObject(i);
				// Every key is required. A missing key throws, and the catch returns the orders
				// parsed before it; e.g. if the third entry lacks orderNum, only the first two
				// rows are shown.
				String mIcon = indentItem.getString("mIcon");
				String deviceCode = indentItem.getString("deviceCode");
				String orderState = indentItem.getString("orderState");
				String totalFee = indentItem.getString("totalFee");
				String totalNum = indentItem.getString("totalNum");
				String deviceId = indentItem.getString("deviceId");
				String orderNum = indentItem.getString("orderNum");
				String placeOrderTime = indentItem.getString("placeOrderTime");
				
				//订单状态，待支付=1),待取走=2)，已取走=3）,已超时=4)，已取消=5）)		

				String url_bmp = url_orderList_original + mIcon;
				Log.e(TAG, url_orderList_original + mIcon);
				
				Map<String, Object> map = new HashMap<String, Object>();
				
				// The row icon starts as a bundled drawable; the adapter loads the server image at
				// url_bmp separately.
				map.put("mIcon", R.drawable.simple_test);
				map.put("deviceCode", deviceCode);
				map.put("totalNum", totalNum);
				map.put("totalFee", totalFee);
				map.put("orderState", orderState);
				// Empty prompt; the adapter writes the countdown text straight into the row view
				// instead.
				map.put("prompt", "");
				map.put("url_bmp", url_bmp);
				map.put("deviceId", deviceId);
				map.put("orderNum", orderNum);
				map.put("placeOrderTime", placeOrderTime);
				
				list.add(map);		
				
			}
			return list;
		} catch (JSONException e) {
			e.printStackTrace();
			return list;
		}
	}
		
	/**
	 * Caches one row's views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	private class IndentListViewHolder { 
		 public ImageView img;
		 public TextView cabinet;
		 public TextView totalNum;
		 public TextView totalFee;
		 public TextView prompt;
		 public TextView state;
		 public Button payBtn;
		 public  CountDownTime countDownTime;
	};
	
	/**自定义订单列表适配器*/
	private class IndentListAdapter extends BaseAdapter {
	        /**
	         * Maps an image URL to a soft-referenced bitmap and is handed to each
	         * AsyncTaskImageLoad; the garbage collector may clear the bitmaps under memory
	         * pressure.
	         */
	        private Map<String, SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
	        private List<Map<String, Object>> list;
	        private String[] keyString;
	        private LayoutInflater inflater;
	        /**
	         * Holds the holder of the row bound most recently; getView reassigns it on every call.
	         */
	        private IndentListViewHolder holder;
	        /** 设置数据*/
	        public void setData(List<Map<String ,Object>> list){
                this.list = list;
            }
	        /** 构造函数*/
	        public IndentListAdapter(Context context, List<Map<String, Object>> data, String[] from)
	        {
	                // The list is held by reference, so later swaps must go through setData
	                // followed by notifyDataSetChanged.
	                list = data;
	                keyString = new String[from.length];
	                keyString = from.clone();
	                inflater = LayoutInflater.from(context);
	        }
	        
	        @Override
	        public int getCount() {
	                return list.size();
	        }
	        
	        @Override
	        public Object getItem(int position)
	        {
	                return list.get(position);
	        }
	        
	        @Override
	        public long getItemId(int position) {
	                return position;
	        }
	        
			@Override
	        public View getView(final int position, View convertView, ViewGroup parent) {
	                if (convertView == null) {
	                        convertView = inflater.inflate(R.layout.indentitem,null);
	                        holder = new IndentListViewHolder();
	                        holder.payBtn = (Button)convertView.findViewById(R.id.payBtn);  /**支付按钮*/
	                        holder.img = (ImageView)convertView.findViewById(R.id.img);  /**订单图片*/
	                        // The tag is set only when the row is inflated, so a recycled row
	                        // keeps the position it was first built for.
	                        holder.img.setTag(position);
	                        holder.cabinet = (TextView)convertView.findViewById(R.id.cabinet);
	                        holder.totalNum = (TextView)convertView.findViewById(R.id.totalNum);
	                        holder.totalFee = (TextView)convertView.findViewById(R.id.totalFee);
	                        holder.state = (TextView)convertView.findViewById(R.id.state);  /**订单状态*/
	                        holder.prompt = (TextView)convertView.findViewById(R.id.prompt);  /**提示*/
	                        convertView.setTag(holder);/**利用ViewHolder来缓存listitem的状态,继而优化listview*/
	                } else {
	                        holder = (IndentListViewHolder) convertView.getTag();
	                }
	                
	                ImageView imageView = holder.img;
	                String params = (String)list.get(position).get(keyString[6]);
	                Map<String, Object> loaderMap = list.get(position);/**解决listview类似图文错乱的bug,方法仅供参考*/
	                // The placeholder drawable is applied once per row map. The imageLoaded flag
	                // stored in the map stops later redraws, including every countdown tick, from
	                // resetting the image.
	                if (loaderMap.get("imageLoaded") == null) {
	                        holder.img.setImageBitmap(null);
	                        holder.img.setImageResource((Integer)list.get(position).get(keyString[0]));
	                        loaderMap.put("imageLoaded",true);
	                }
	                /**根据键是否存在判断是否启动AsyncTask*/
	                if (imageCacheMap.get(params) != null) {
	                        SoftReference<Bitmap> bmCache = imageCacheMap.get(params);
	                        Bitmap bm = bmCache.get();                        
	                        if (bm != null) {                                
	                                imageView.setImageBitmap(bm);
	                        } else {/**如果获取的bitmap已被垃圾回收,则移除条目,并重新下载*/
	                                imageCacheMap.remove(params);
	                                AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(IndentList.this.getActivity(), imageCacheMap, imageView);
	                                imageLoad.execute(params);
	                        }
	                } else {
	                        AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(IndentList.this.getActivity(), imageCacheMap, imageView);
	                        imageLoad.execute(params);
	                }

	                holder.cabinet.setText((String)list.get(position).get(keyString[1]));
	                holder.totalNum.setText((String)list.get(position).get(keyString[2]) + getString(R.string.fen));
	                holder.totalFee.setText(getString(R.string.rmb) + (String)list.get(position).get(keyString[3]));
	                
	                String temp_state = (String)list.get(position).get(keyString[4]);
					// orderState must be a decimal integer string; states 1 to 5 are handled and
					// any other value is drawn as taken.
					int state = Integer.valueOf(temp_state);
					final String deviceId = (String)list.get(position).get(keyString[7]);
					final String orderNum = (String)list.get(position).get(keyString[8]);
					final String placeOrderTime = (String)list.get(position).get(keyString[9]);	
					final String totalFee = (String)list.get(position).get(keyString[3]);	
					
					// Cancellation endpoint handed to the row's countdown, which uses it when the
					// countdown expires.
					String url = System.getProperty("server.address", "http://203.0.113.10:8080") + "/machine-project/app/order/cancelAppOrder";
					
					switch(state){
		                case 1:
		                	holder.state.setText(getActivity().getResources().getString(R.string.NO_PAY));//待支付
		                	
							holder.payBtn.setVisibility(View.VISIBLE);
					//实现计时
							try {
								String temp_currentTime = dateFormat.format(System.currentTimeMillis());//获取本地当前时间	
								Date currentDate = dateFormat.parse(temp_currentTime);							
								
								long currentTime = currentDate.getTime();					
								// The payment deadline is three minutes after placeOrderTime. The
								// current time is formatted and parsed again so both sides are
								// whole seconds; e.g. placed at 12:00:00 and viewed at 12:01:30
								// gives a diff of 90000 ms and a 90-second countdown.
								long ptime = dateFormat.parse(placeOrderTime).getTime() + 180000;									
								long diff = ptime - currentTime;
					    		
								if(diff > 0){
									Log.e("currentTime=", temp_currentTime);
									Log.e("placeOrderTime=", placeOrderTime);
									Log.e("diff",diff/1000 + "");
									
									Map<String, Object> map = list.get(position);
									CountDownTime countDownTime;
									// The timer is kept in the row map, so later redraws reuse it
									// and do not start another; a reload builds new maps and
									// therefore new timers.
									if(map.get("countDownTime") == null){//countDownTime的初始化与已经初始化时的判断
										countDownTime = new CountDownTime(this, diff, 1000);
										countDownTime.onLoadData(url,deviceId,orderNum);//初始化post请求参数
										countDownTime.start();									
										//重新设置map值
										map.put("countDownTime", countDownTime);
									}else{//已经计时被销毁时的判断
										countDownTime = (CountDownTime) map.get("countDownTime");
										long leftSecond = countDownTime.getLeftSecond();									
										// Once the timer's onFinish sets leftSecond to zero, the
										// row is drawn as cancelled even before the reload
										// confirms it.
										if(leftSecond <= 0){//如果倒计时时间到了还是待支付状态就更改状态为已取消 同时清空提示语言 支付按钮作不可视化处理
											holder.prompt.setText("");
											holder.payBtn.setVisibility(View.INVISIBLE);
											holder.state.setText(R.string.APP_CANCEL);
										}else{
											holder.prompt.setText(leftSecond + getString(R.string.prompt_tip));
										}
									}
									
								}else{
									// A deadline that has already passed at draw time shows the
									// order as cancelled without starting a timer.
									holder.prompt.setText("");
									
									holder.state.setText(getActivity().getResources().getString(R.string.APP_CANCEL));//已取消
									holder.payBtn.setVisibility(View.INVISIBLE);
								}
							} catch (ParseException e) {
								e.printStackTrace();
							}
					
							break;
		                case 2:
							holder.prompt.setText(""); 
							holder.state.setText(getActivity().getResources().getString(R.string.APP_NORTAKED));//待取走
		                	break;
		                case 3:
							holder.prompt.setText(""); 
							holder.state.setText(getActivity().getResources().getString(R.string.APP_TAKED));//已取走
		                	break;
		                case 4:
							holder.prompt.setText(""); 
							holder.state.setText(getActivity().getResources().getString(R.string.APP_TIMEOUT));//已超时
		                	break;
		                case 5:
							holder.prompt.setText(""); 
							holder.state.setText(getActivity().getResources().getString(R.string.APP_CANCEL));//已取消
		                	break;
		                default:
		                	holder.prompt.setText(""); 
		                	holder.state.setText(getActivity().getResources().getString(R.string.APP_TAKED));//已取走
		                	break;
	                }	             
                
	                // Rows are recycled, so the pay button is hidden for every non-pending state;
	                // this clears a button left visible by an earlier unpaid row.
	                if(state== 1){
		                holder.payBtn.setOnClickListener(new View.OnClickListener(){
		            		@Override
		        			public void onClick(View v) {
		        				Intent intent = new Intent(IndentList.this.getActivity(), PayMethod.class);
		        				intent.putExtra("orderNum", orderNum);
		        				intent.putExtra("placeOrderTime", placeOrderTime);	
		        				intent.putExtra("totalPrice", totalFee);
		        				intent.putExtra("deviceId", deviceId);						
								// Request code 1; onResume reloads the list when the payment
								// screen returns.
								startActivityForResult(intent, 1);
		        			}
		            	});	                	
	                }else{
	            	   holder.payBtn.setVisibility(View.INVISIBLE);
	                }            
	                return convertView;
	        	}
	}
	
	/**计时器内部类*/
	public class CountDownTime extends CountDownTimer{
		/**
		 * The adapter to refresh; getView passes the list adapter itself.
		 */
		private BaseAdapter adapter;
		/**
		 * Whole seconds remaining, which getView reads on each redraw to draw the prompt.
		 */
		private long leftSecond = 0;
		private String url,deviceId,orderNum;
		private PostCountDownResult postResult;
		
		/**线程方法里面发送请求取消订单*/
		Runnable runnable = new Runnable(){
			@Override
			public void run() {
				// Runs off the UI thread: it posts the cancellation, then runs the list reload on
				// this same thread, which ends by messaging handler.
				postResult = new PostCountDownResult();
				postResult.Upload(url,deviceId,orderNum);
				loadOrderList_runnable.run();
			}
		};
		
		public CountDownTime(BaseAdapter adapter, long millisInFuture,
				long countDownInterval) {
			super(millisInFuture, countDownInterval);
			this.adapter = adapter;
			// The millisecond duration is truncated to seconds; e.g. 90500 ms gives 90.
			leftSecond = millisInFuture / 1000;//本来的时间单位是毫秒转换成秒
		}

		@Override
		public void onFinish() {
			Log.e(TAG,"finish");
			leftSecond = 0;
			// Redraws so the row shows the cancelled state at once.
			adapter.notifyDataSetChanged();
			
			// onLoadData must have been called before start, or this request goes out with a null
			// url and null ids.
			new Thread(runnable).start();			
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// With a 1000 ms interval, each tick refreshes the whole list, so every pending row's
			// prompt shows its own remaining seconds.
			leftSecond = millisUntilFinished /1000;
			adapter.notifyDataSetChanged();
		}
		
		public long getLeftSecond() {
            return leftSecond;
        }
		
		public void onLoadData(String url, String deviceId, String orderNum) {				
				this.url = url;
				this.deviceId = deviceId;
				this.orderNum = orderNum;				
		}
		
	}

	/**判断网络状况*/
	@SuppressWarnings("deprecation")
	private boolean isNetworkAvailable(Activity activity)  
	{  
	    // Returns true as soon as any network reports CONNECTED and logs each one checked; no
	    // manager or no network list yields false.
	    Context context = activity.getApplicationContext();  
	    // 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
	    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	              
	        if (connectivityManager ==null)  
	        {  
	            return false;  
	        }  
	        else  
	        {  
	            // 获取网络连接管理的对象  
	            NetworkInfo[] info =  connectivityManager.getAllNetworkInfo();  
	                  
	                    
	            if (info ==null)  
	            {  
	                return false;  
	            }  
	              
	            for (int i =0; i <info.length; i++)  
	            {  
	                Log.e(TAG,i+"===状态==="+info[i].getState());  
	                Log.e(TAG,i+"===类型==="+info[i].getTypeName());  
	                  
	                if (info[i].getState() == NetworkInfo.State.CONNECTED)  
	                {  
	                    return true;  
	                }  
	            }  
	        }  
	          
	    return false;  
	}  
	
	/** 获取当前网络状态 */  
	private NetworkInfo getActiveNetwork(Context context) {  
	    // Returns null when the context or the connectivity service is missing, or when the
	    // manager reports no active network.
	    NetworkInfo aActiveInfo = null;  
	    if (context != null) {  
	        ConnectivityManager mConnMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        if (mConnMgr != null) {  
	            aActiveInfo = mConnMgr.getActiveNetworkInfo();  
	        }  
	    } 
	    return aActiveInfo;  
	}  
	
	@Override
	public void onResume(){
		super.onResume();
		
		// Each time the fragment resumes, including after the payment screen, the list is fetched
		// again on a new thread.
		new Thread(loadOrderList_runnable).start();	//进入订单列表重新发送请求获取数据
	}

	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
	}
	

}
