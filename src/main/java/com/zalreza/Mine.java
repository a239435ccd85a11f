/*
 * Fills the indentdetail layout with a fixed four-row list of dish name, quantity and price
 * through a SimpleAdapter; nothing is read from the network or from storage.
 */
package com.zalreza;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Mine extends Activity {
    /* 显示“我”信息 */
	private TextView myId;
	private TextView myPhoneNum;
	//服务信息列表框
	private ListView serviceDataLv;
	private SimpleAdapter simpleAdapter;
	private ImageView headPortrait;
	//“我的”下的三个按钮
	private Button mineBtn_mine;
	private Button orderBtn_mine;
	private Button indentBtn_mine;
	
	int layouId = android.R.layout.simple_list_item_1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.indentdetail);
        setUpViewComponent();
    }
    /** 设置布局 */
    private void setUpViewComponent(){
    	myId = (TextView)findViewById(R.id.myId);
    	myPhoneNum = (TextView)findViewById(R.id.myPhoneNum);
    	serviceDataLv = (ListView)findViewById(R.id.serviceDataLv);
    	// Each key in the from array is matched by position to a view id, so "nameOfdish" goes to
    	// nameOfDish_detail; the keys must match the spelling used in getData exactly.
    	simpleAdapter = new SimpleAdapter(this, getData(), R.layout.indentdetailitem,
    			new String[] {"nameOfdish", "numOfDish" , "priceOfDish"}, 
    			new int[] {R.id.nameOfDish_detail, R.id.numOfDish_detail, R.id.priceOfDish_detail});
    	serviceDataLv.setAdapter(simpleAdapter);
    }
    /**
     * Returns three identical dish rows at 42元 each, then a total row with an empty quantity whose
     * price is their sum, 3 × 42 = 126.
     */
    private List<Map<String, Object>> getData(){
    	List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();    	
    	Map<String, Object> map = new HashMap<String, Object>();
    	map.put("nameOfdish","香菇鸡排饭");
    	map.put("numOfDish","X2");
    	map.put("priceOfDish","42元");
    	list.add(map);
    	Map<String, Object> map1 = new HashMap<String, Object>();
    	map1.put("nameOfdish","香菇鸡排饭");
    	map1.put("numOfDish","X2");
    	map1.put("priceOfDish","42元");
    	list.add(map1);
    	Map<String, Object> map2 = new HashMap<String, Object>();
    	map2.put("nameOfdish","香菇鸡排饭");
    	map2.put("numOfDish","X2");
    	map2.put("priceOfDish","42元");
    	list.add(map2);
    	Map<String, Object> map3 = new HashMap<String, Object>();
    	map3.put("nameOfdish","订单总价：");
    	map3.put("numOfDish","");
    	map3.put("priceOfDish","126元");
    	list.add(map3);
    	return list;
    	
    }
}
