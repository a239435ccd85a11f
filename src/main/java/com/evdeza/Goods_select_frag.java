/*
 * Builds the goods-selection screen. A header shows the cabinet's picture, address, stock,
 * distance and rating, all read from the fragment's arguments. Below it, a three-page pager holds
 * the order, grade and merchant pages, with tab labels and a sliding cursor kept in step with the
 * pager. setUpViewComponent fills the header, wires the tabs, measures the cursor and then builds
 * the pager, in that order. The page listener reads the cursor width when it is created, so the
 * pager must be built after the cursor. The cart panel belongs to the host activity and is shown
 * only on the order page.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.adapter.GoodsFragmentPagerAdapter;
import com.evdeza.layout.RefreshScrollView;
import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.Constant;
import com.evdeza.util.FadingActionBarHelper;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.taptwo.android.widget.DecoratorViewPager;

/**
 * 选餐选项卡
 */

public class Goods_select_frag extends BackHandledFragment {
	private final String TAG = this.getClass().getName();
	private View view;
	/**
	 * Borrowed from the host GoodsSelectActivity, not inflated here; the tab and page listeners
	 * only toggle its visibility.
	 */
	private RelativeLayout cart_rl;// 购物车面板

	private Bundle bundle;
	

	/** viewPager变量 **/
	private ImageView cursor_iv;
	/**
	 * Index of the page the cursor currently sits under. It starts at 0 to match setCurrentItem(0)
	 * and is the start point of the next cursor animation.
	 */
	private int currentIndex;
	/**
	 * Cursor width read from its layout params. It is also the distance the cursor moves per tab,
	 * so page n is at n times cursorW.
	 */
	private int cursorW;
	private int offset;
	private DecoratorViewPager goods_vp;
	private TextView tab_order_tv, tab_grade_tv, tab_merchant_tv;
	private GoodsFragmentPagerAdapter pagerAdapter;
	
	/** 头部 **/
	private RelativeLayout device_info_rl;
	private ImageView cabinet_portrait;
	private TextView location_title_tv, surplus_num_tv, distance_tv;
	private RatingBar device_rb;
	

	/**
	 * The list order is the tab index: 0 order, 1 grade, 2 merchant. The tab listeners and
	 * onPageSelected rely on this order.
	 */
	private ArrayList<Fragment> fragmentList;

	/**
	 * Returns the stored arguments Bundle itself, so keys added through it (such as takeFoodTime)
	 * are seen by every holder of that Bundle.
	 */
	public Bundle getBundle() {
		return bundle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments, bundle stays null, and setCustomActionBar and initHead then fail on
		// their first getString. The fragment must be created with arguments.
		if (getArguments() != null) {
			this.bundle = getArguments();
		}
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.selectfood_select_frag, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Hooks the base class's header scroll handling to this screen.
		setOnHeaderScrollChangedListener(new HeaderFragment.OnHeaderScrollChangedListener());
	}

	@Override
	@SuppressLint("NewApi")
	public void setCustomActionBar() {
		super.setCustomActionBar();
		// The title is the cabinet address; a missing key shows the literal text "null".
		setTitle(bundle.getString("address", "null"));
		ImageButton imageButton = new ImageButton(getActivity());
		imageButton.setBackgroundResource(R.color.background_transparent);
		imageButton.setImageResource(R.drawable.collection_cancel);
		setViewClickListener(imageButton);
		mActionBar.getCustomView().findViewById(R.id.base_bar_bottom_line).setVisibility(View.GONE);
		mActionBar.getCustomView().setBackground(getResources().getDrawable(R.drawable.actionbar_bg));
		// The helper gets the same action-bar background drawable so it can fade it while the
		// header scrolls.
		mFadingActionBarHelper = new FadingActionBarHelper(mActionBar, getResources().getDrawable(R.drawable.actionbar_bg));
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		// The bar's back control leaves the screen through the activity's normal back handling.
		getActivity().onBackPressed();
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		// The host must be a GoodsSelectActivity. The steps below run in a fixed order: the cursor
		// width must be set before initViewPager_frag creates the page listener that copies it.
		cart_rl = ((GoodsSelectActivity) getActivity()).cart_rl;
		initHead();
		initTextView_tab();
		initImageView_cursor();
		initViewPager_frag();

	}

	/** 初始化headerfragment，设置机柜的背景,头像，评分等 **/
	private void initHead() {
		device_info_rl = (RelativeLayout) view.findViewById(R.id.device_info_head_rl);
		cabinet_portrait = (ImageView) view.findViewById(R.id.cabinet_portrait);
		location_title_tv = (TextView) view.findViewById(R.id.location_title_tv);
		device_rb = (RatingBar) view.findViewById(R.id.device_rb);
		surplus_num_tv = (TextView) view.findViewById(R.id.surplus_num_tv);
		distance_tv = (TextView) view.findViewById(R.id.distance_tv);

		/** 设置机柜头像背景 **/
		String imageUrl = Constant.getBaseUrl().concat(getBundle().getString("machineIcon", ""));
		// Fetches the header background on a worker thread. The result replaces device_info_rl's
		// background in onPostExecute.
		AsyncTaskBackgroundLoad backgroundLoad = new AsyncTaskBackgroundLoad(getActivity());
		backgroundLoad.execute(new String[] { imageUrl });

		/** 设置机柜头像 **/
		Map<String, Object> loaderMap = new HashMap<String, Object>();
		if (loaderMap.get("imageLoaded") == null) {
			this.cabinet_portrait.setImageBitmap(null);
			BitmapDrawable bitmapD = (BitmapDrawable) getResources().getDrawable(R.drawable.cabinetdefault);// 选择默认头像
			Bitmap bitmap = Utility.getHeaderCircleImage(getActivity(), bitmapD.getBitmap());
			this.cabinet_portrait.setImageBitmap(bitmap);
			loaderMap.put("imageLoaded", true);
		}
		// 设置缓存变量
		Map<String, SoftReference<Bitmap>> imageCacheMap = new HashMap<String, SoftReference<Bitmap>>();
		// 先判断是否有缓存
		if (imageCacheMap.get(imageUrl) != null) {
			SoftReference<Bitmap> bmCache = imageCacheMap.get(imageUrl);
			Bitmap bm = bmCache.get();
			if (bm != null) {
				cabinet_portrait.setImageBitmap(bm);
			} else {
				imageCacheMap.remove(imageUrl);
				AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(getActivity(), imageCacheMap, cabinet_portrait, "centerImage");
				imageLoad.execute(new String[] { imageUrl });
			}
		} else {
			AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(getActivity(), imageCacheMap, cabinet_portrait, "centerImage");
			imageLoad.execute(new String[] { imageUrl });
		}

		/** 设置地址 **/
		location_title_tv.setText(getBundle().getString("address", ""));

		/** 设置可用数量 **/
		String tempStr = surplus_num_tv.getText().toString();
		// Keeps the first two and the last character of the layout's template text and puts the
		// effectCapacity value between them. For example, template "ab?c" with capacity "12"
		// becomes "ab12c". The template must be at least two characters long.
		surplus_num_tv.setText(tempStr.substring(0, 2) + getBundle().getString("effectCapacity", "") + tempStr.substring(tempStr.length() - 1));

		/** 设置距离 **/
		String distance_str = getBundle().getString("distance", "");
		// The distance must be a whole-number string. A missing key gives "", and Integer.valueOf
		// then throws NumberFormatException.
		int distance_int = Integer.valueOf(distance_str);
		if (distance_int < 100) {
			// The first three characters of the layout text are kept as a prefix. Below 100 a
			// fixed "less than 100" string follows instead of a number.
			distance_tv.setText(distance_tv.getText().toString().substring(0, 3) + getResources().getString(R.string.less_than_100));
		} else {
			// The value is divided by 1000.0 and suffixed "km", so it is treated as metres. For
			// example, 2345 becomes 2.345 before Utility.round with 2 places.
			distance_tv.setText(distance_tv.getText().toString().substring(0, 3) + Utility.round((distance_int / 1000.0), 2) + "km");
		}

		/** 设置评分 **/
		device_rb.setProgress(Integer.valueOf(getBundle().getString("grade", String.valueOf((int) (Math.random() * 5)))));

	}

	/** 初始化顶部导航栏的文字 **/
	private void initTextView_tab() {
		tab_order_tv = (TextView) this.view.findViewById(R.id.tab_order_tv);
		tab_grade_tv = (TextView) this.view.findViewById(R.id.tab_grade_tv);
		tab_merchant_tv = (TextView) this.view.findViewById(R.id.tab_merchant_tv);

		// Each listener holds the page index it jumps to, matching the fragmentList order.
		tab_order_tv.setOnClickListener(new tabOnClickListener(0));
		tab_grade_tv.setOnClickListener(new tabOnClickListener(1));
		tab_merchant_tv.setOnClickListener(new tabOnClickListener(2));
	}

	/** 初始化图片列表中的游动图片 **/
	private void initImageView_cursor() {
		cursor_iv = (ImageView) this.view.findViewById(R.id.cursor_iv);
		// Read from layout params, so the value is the width set in the layout, not a measured
		// width.
		cursorW = cursor_iv.getLayoutParams().width;
		Matrix matrix = new Matrix();
		matrix.postTranslate(0, 0);
		cursor_iv.setImageMatrix(matrix);
	}

	private void initViewPager_frag() {
		goods_vp = (DecoratorViewPager) this.view.findViewById(R.id.goods_vp);
		fragmentList = new ArrayList<Fragment>();

		Fragment order_frag = new Goods_order_fragment();
		// Writes into the shared arguments Bundle, which then becomes the order page's arguments
		// with takeFoodTime set to 0.
		bundle.putInt("takeFoodTime", 0);
		order_frag.setArguments(getBundle());

		Fragment grade_frag = new Goods_grade_fragment();
		Fragment merchant_frag = new Goods_merchant_fragment();

		fragmentList.add(order_frag);
		fragmentList.add(grade_frag);
		fragmentList.add(merchant_frag);

		goods_vp.setAdapter(getPageAdapter());
		goods_vp.setCurrentItem(0);
		// Registered after setCurrentItem(0), so the initial selection does not fire
		// onPageSelected. The cursor and currentIndex already match page 0.
		goods_vp.setOnPageChangeListener(new GoodsOnPageChangeListener());
	}

	private GoodsFragmentPagerAdapter getPageAdapter() {
		FragmentManager fm = getActivity().getSupportFragmentManager();
		pagerAdapter = new GoodsFragmentPagerAdapter(fm, fragmentList);
		return pagerAdapter;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Registers this fragment as the back-handling target each time it becomes visible.
		mBackHandledInterface.setSelectedFragment(this);
		// Asks the adapter to refresh its pages on every start.
		pagerAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/** 点击选项卡时切换页面并更新选项卡颜色 **/
	private class tabOnClickListener implements View.OnClickListener {
		private int index = 0;

		public tabOnClickListener(int position) {
			index = position;
		}

		@Override
		public void onClick(View v) {
			// Changing the page also fires onPageSelected, which moves the cursor and sets the
			// cart panel. The colours below are repeated here so a tap recolours the tabs even
			// when the page does not change.
			goods_vp.setCurrentItem(index);
			switch (index) {
			case 0:
				tab_order_tv.setTextColor(getResources().getColor(R.color.cursor_color));
				tab_grade_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_merchant_tv.setTextColor(getResources().getColor(R.color.title_color));
				break;
			case 1:
				tab_order_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_grade_tv.setTextColor(getResources().getColor(R.color.cursor_color));
				tab_merchant_tv.setTextColor(getResources().getColor(R.color.title_color));
				cart_rl.setVisibility(View.GONE);
				break;
			case 2:
				tab_order_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_grade_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_merchant_tv.setTextColor(getResources().getColor(R.color.cursor_color));
				cart_rl.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 页面切换时移动游标，更新选项卡颜色和购物车面板的显示
	 */
	private class GoodsOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Copied once when the listener is created in initViewPager_frag, so it relies on
		 * initImageView_cursor having run first.
		 */
		private int delta = cursorW; // 将要移动的距离 = 图标本身的宽度

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int nextIndex) {
			// 注意两个参数都是从左到右
			Animation animation = new TranslateAnimation(currentIndex * delta, delta * nextIndex, 0, 0);
			// Keeps the cursor at the end position; without this it would jump back to x 0 after
			// 200 ms.
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor_iv.startAnimation(animation);
			// Stored so the next animation starts where this one ended.
			currentIndex = nextIndex;
			switch (nextIndex) {
			case 0:
				tab_order_tv.setTextColor(getResources().getColor(R.color.cursor_color));
				tab_grade_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_merchant_tv.setTextColor(getResources().getColor(R.color.title_color));
				// Only the order page shows the cart panel; the other two pages hide it.
				cart_rl.setVisibility(View.VISIBLE);
				break;
			case 1:
				tab_order_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_grade_tv.setTextColor(getResources().getColor(R.color.cursor_color));
				tab_merchant_tv.setTextColor(getResources().getColor(R.color.title_color));
				cart_rl.setVisibility(View.GONE);
				break;
			case 2:
				tab_order_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_grade_tv.setTextColor(getResources().getColor(R.color.title_color));
				tab_merchant_tv.setTextColor(getResources().getColor(R.color.cursor_color));
				cart_rl.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	public void init(RefreshScrollView scrollView) {
	}

	/**
	 * AsyncTask 异步加载网络图片 doInBackground执行运算，执行凡是就将值做为参数传给onPostExecute方法
	 */
	public class AsyncTaskBackgroundLoad extends AsyncTask<String, Integer, Bitmap> {

		private Context mContext;
		private Map<String, SoftReference<Bitmap>> mSoftRefMap = null;

		public AsyncTaskBackgroundLoad(Context context) {
			mContext = context;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			Bitmap bm;
			HttpURLConnection conn = null;
			InputStream input;
			try {
				// A null URL returns null, and onPostExecute then leaves the background unchanged.
				if (params[0] == null) {
					return null;
				}
				// 从sd卡中取
				bm = Utility.getBitmapFromSdCard(mContext, params[0]);
				if (bm != null) {
					return bm;
				}
				URL url = new URL(params[0]);
				conn = (HttpURLConnection) url.openConnection();
				conn.setRequestMethod("GET");
				conn.setConnectTimeout(6000);
				// Only HTTP 200 responses are decoded. Any other code falls through to the final
				// return null. The connect timeout is 6000 ms.
				if (conn.getResponseCode() == 200) {
					input = conn.getInputStream();
					bm = BitmapFactory.decodeStream(input);
					SoftReference<Bitmap> softRefBm = new SoftReference<Bitmap>(bm);
					// 保存在sd卡中
					Utility.saveImageToSd(mContext, params[0], bm);
					if (mSoftRefMap != null) {
						mSoftRefMap.put(params[0], softRefBm);
					}
					return bm;
				}
			} catch (Exception e) {
				// Any failure, in parsing the URL, connecting or decoding, is printed and yields
				// null.
				System.out.println("加载网络图片错误");
				e.printStackTrace();
			} finally {
				// Closes the connection and its stream on every path once it was opened.
				if (conn != null) {
					conn.disconnect();
				}
			}
			return null;
		}

		/**
		 * 返回doInBackground的参数赋给这个方法
		 */
		@SuppressLint("NewApi")
		@Override
		protected void onPostExecute(Bitmap result) {
			// A fragment that has left its activity has no resources to draw with.
			if (result != null && getActivity() != null) {
				// Skipped when the task returned null or the fragment has been detached, since
				// getResources needs an attached activity.
				Drawable drawable = new BitmapDrawable(getResources(), result);
				device_info_rl.setBackground(drawable);
				result = null;
			}
			super.onPostExecute(result);
		}
	}

}
