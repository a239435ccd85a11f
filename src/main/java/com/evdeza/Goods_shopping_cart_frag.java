/*
 * Shows the cart contents from the host activity's goods bag. On each resume a worker thread reads
 * the bag and posts it to a main-thread Handler with what = 0. The Handler rebuilds the list with
 * one row per distinct GoodsModel and shares the adapter with the activity. The clear button
 * empties the bag and the list, refreshes the order page and bottom bar, and then leaves the
 * screen.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.evdeza.adapter.GoodsCartAdapter;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.entity.GoodsModel;
import com.evdeza.layout.RefreshScrollView;
import com.evdeza.service.ShowService;
import com.zalreza.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.collections.Bag;

/**
 * 购物车页面
 */

public class Goods_shopping_cart_frag extends BackHandledFragment {
	private View view;

	// 已有清单
	private ListView goods_lv;
	/**
	 * Created in getListAdapter over the same data list, so edits to data show after
	 * notifyDataSetChanged.
	 */
	private ListBaseAdapter<GoodsModel> goodsCartAdapter;
	private List<GoodsModel> data;

	private ShowService showService;

	/*------------------底部按钮------------------*/
	private ImageButton cart_delete_ib;// 清空购物车按钮

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated here directly, with no parent; onCreateContentView returns null.
		view = inflater.inflate(R.layout.selectfood_shopping_cart, null);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected void setCustomActionBar() {
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		return null;
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	protected void setUpViewComponent() {
		/*------------------购物车底部监听------------------*/
		cart_delete_ib = (ImageButton) view.findViewById(R.id.cart_delete_ib);
		// setUpViewComponent must run before a handler message arrives, since data and
		// goodsCartAdapter are created here.
		cart_delete_ib.setOnClickListener(clickListener);
		/*-----------------------------------------------*/
		goods_lv = (ListView) view.findViewById(R.id.cart_goods_lv);
		goods_lv.setAdapter(getListAdapter());
	}

	@Override
	public void init(RefreshScrollView scrollView) {
	}

	@Override
	public void onResume() {
		super.onResume();
		// The cart is reloaded on every resume, so changes made on other screens appear when
		// returning here.
		new Thread(runnable).start();
	}

	/** 更新界面的方法 **/
	public void UpdateUI() {
		goodsCartAdapter.notifyDataSetChanged();
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.cart_delete_ib:
				// Clears the activity's bag itself, not a copy, so other screens using the bag see
				// it emptied.
				Bag goodsList = ((GoodsSelectActivity) getActivity()).getGoodsBag();
				goodsList.clear();
				// Removing the list from itself leaves it empty while keeping the same instance
				// the adapter holds.
				data.removeAll(data);
				goodsCartAdapter.setData(data);
				goodsCartAdapter.notifyDataSetChanged();
				((GoodsSelectActivity) getActivity()).goodsOrderFragment.updateAllItems();
				((GoodsSelectActivity) getActivity()).updateBottomStatus(0.0, 0);
				((GoodsSelectActivity) getActivity()).onBackPressed();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 更新数据的handler
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// 当有消息发送出来的时候就执行Handler的这个方法
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Bag cartBag = (Bag) msg.obj;
				// An empty bag empties the list too.
				if (cartBag.isEmpty()) {
					System.out.println("没有获取到数据");
					data.removeAll(data);
					goodsCartAdapter.notifyDataSetChanged();
				} else {
					data.removeAll(data);
					// A Bag keeps a count per item. uniqueSet gives each distinct goods once, so a
					// model added three times still fills one row.
					Iterator<?> iterator = cartBag.uniqueSet().iterator();
					while (iterator.hasNext()) {
						GoodsModel goodsModel = (GoodsModel) iterator.next();
						data.add(goodsModel);
					}
					goodsCartAdapter.setData(data);
					goodsCartAdapter.notifyDataSetChanged();
					((GoodsSelectActivity) getActivity()).cartAdapter = (GoodsCartAdapter) goodsCartAdapter;
				}
				break;
			default:
				break;
			}
		}
	};

	/** 获取list的适配器 **/
	@SuppressWarnings({ "rawtypes", "unchecked" })
	ListBaseAdapter<GoodsModel> getListAdapter() {
		// A new list and adapter are made per call, and data is rebound to the new list.
		data = new ArrayList<GoodsModel>();
		goodsCartAdapter = new GoodsCartAdapter(getActivity(), data);
		return goodsCartAdapter;
	}

	Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 获取购物车中的商品
			Bag cartBag = ((GoodsSelectActivity) getActivity()).getGoodsBag();
			// 然后通过message发送出去
			Message msg = Message.obtain();
			// what = 0 selects the only handled case in handler. The bag object is passed as is,
			// not copied.
			msg.what = 0;// 标志是哪个线程传数据
			msg.obj = cartBag;
			handler.sendMessage(msg);
		}
	};
}
