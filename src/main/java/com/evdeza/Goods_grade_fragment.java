/*
 * Loads the goods reviews and shows them in a list. When the activity is created, the view's
 * children are looked up and the ListView is bound to an adapter over an empty list. A background
 * thread then reads grade.txt through Utility, passes it to ShowService.showGradeService and posts
 * the resulting map to the handler as message 0. On the main thread, the handler copies the
 * gradeList entries into the shared data list when returnCode is "1", refreshes the adapter and
 * resizes the ListView. An empty map shows a network error toast. onCreateView must run before
 * onActivityCreated, because the lookups read children of gradeView.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.evdeza.adapter.GoodsGradeAdapter;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.entity.GoodsGradeModel;
import com.evdeza.service.ShowService;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 查看商品评论
 */
public class Goods_grade_fragment extends Fragment {
	private View gradeView;
	private TextView value_total;
	private TextView value_goods;
	private TextView value_server;
	
	private Button grade_total;
	private Button grade_good;
	private Button grade_bad;
	private CheckBox select_content;
	
	private Bundle bundle;
	private String machineId;
	
	private ShowService showService;

	/**
	 * The handler refills data in place, so the adapter and the ListView keep the same list object
	 * that getListAdapter created.
	 */
	private GoodsGradeAdapter gradeAdapter;
	private List<GoodsGradeModel> data;
	private ListView listView;
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}
	/**获取fragment视图*/
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {	
		// With a null root, the layout_* attributes on the layout's root element are not applied
		// against container.
		gradeView = inflater.inflate(R.layout.selectfood_grade_frag, null);	
		return gradeView;
	}
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setUpViewComponent();
		showService = new ShowService();
		// The thread starts only after setUpViewComponent has created data and gradeAdapter. Its
		// message is handled on the main thread only after this callback returns.
		new Thread(runnable).start();
	}
	
	/**设置Fragment布局*/
	private void setUpViewComponent() {
		value_total = (TextView)gradeView.findViewById(R.id.value_total_tv);
		value_goods = (TextView)gradeView.findViewById(R.id.value_goods_tv);
		value_server = (TextView)gradeView.findViewById(R.id.value_server_tv);
		
		grade_total = (Button)gradeView.findViewById(R.id.grade_total_btn);
		grade_good = (Button)gradeView.findViewById(R.id.grade_good_btn);
		grade_bad = (Button)gradeView.findViewById(R.id.grade_bad_btn);
		select_content = (CheckBox)gradeView.findViewById(R.id.select_content_cb);
		
		listView = (ListView)gradeView.findViewById(R.id.grade_lv);
		listView.setAdapter(getListAdapter());
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	/**获取listView适配器*/
	ListBaseAdapter<GoodsGradeModel> getListAdapter() {
		// Each call replaces both fields with a new empty list and adapter, so the handler always
		// writes into the adapter made last.
		data = new ArrayList<GoodsGradeModel>();
		gradeAdapter = new GoodsGradeAdapter(this.getActivity(),data);
		return gradeAdapter;
	}
	
	/**
	 * The no-argument Handler binds to the Looper of the thread that constructs the fragment, and
	 * handleMessage runs on that thread, so it can touch views.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			if(msg.what ==0){
				Map<String,Object> result = (Map<String, Object>) msg.obj;
				// An empty map is taken as a network failure and leads to the toast below.
				if(!result.isEmpty()){
					if(result.get("returnCode").equals("1")){
						List<GoodsGradeModel> showlist = (List<GoodsGradeModel>)result.get("gradeList");
						// An empty gradeList leaves the rows already shown in place.
						if(!showlist.isEmpty()){
							// removeAll with the list itself as argument empties it before the new
							// rows are copied in.
							data.removeAll(data);
							for(int i=0;i<showlist.size();i++){
								data.add(showlist.get(i));
							}
							gradeAdapter.setData(data);
							gradeAdapter.notifyDataSetChanged();
							// This is called after notifyDataSetChanged, once the adapter holds
							// the new rows.
							Utility.reSetListViewHeight(listView);
						}
					}else{
						System.out.println("\u00fb\ufffd\u043b\ufffd\u0221\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
					}
				}else{
					Utility.toastShow(getActivity(), R.string.network_exception);
				}
			}
		}
	};
	
	Runnable runnable = new Runnable() {
		
		@Override
		public void run() {
			
			// The file read and the service call both run on this worker thread, not the main
			// thread.
			Map<String,Object> result = showService.showGradeService(Utility.getFileContent(getActivity(),"grade.txt"));
			Message msg = Message.obtain();
			msg.what =0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};
	
	/**从bundle读取machineId*/
	private void updateUploadData() {
		// If the key is absent, machineId becomes the four-letter text "null", not a null
		// reference.
		machineId = bundle.getString("machineId", "null");
		
	}
}
