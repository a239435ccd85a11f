/*
 * Shows one goods item's detail page and lets the user change how many of it are in the cart.
 * onAttach switches to the host activity's bag, so plus and minus clicks change the same cart the
 * activity totals; each click refreshes the count label, the activity's bottom bar, its cart
 * adapter and its order fragment. The item comes from the "goodsModel" argument in onCreate, and
 * setUpViewComponent fills the views from it and hands the count label to the activity. Each
 * onResume starts a thread that reads "grade.txt", parses it with ShowService and posts the result
 * to a handler, which fills the grade list on the main thread.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evdeza.adapter.GoodsGradeAdapter;
import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.entity.GoodsGradeModel;
import com.evdeza.entity.GoodsModel;
import com.evdeza.layout.RefreshScrollView;
import com.evdeza.service.ShowService;
import com.evdeza.util.AsyncTaskImageLoad;
import com.evdeza.util.Constant;
import com.evdeza.util.FadingActionBarHelper;
import com.evdeza.util.Utility;
import com.zalreza.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.Bag;
import org.apache.commons.collections.bag.HashBag;

public class Goods_detail_frag extends BackHandledFragment {
	private final String TAG = getClass().getName();

	private View view;

	private ImageView goods_iv;
	private TextView goods_name_tv;
	private RatingBar goods_rBar;
	private TextView surplus_num_tv;
	private TextView goods_price;
	private TextView num_sell_tv;
	private RadioButton plus_rb;
	private RadioButton minus_rb;

	/**
	 * Stays an empty model unless the arguments hold "goodsModel". Bag counts for this item are
	 * looked up by this object, so they rely on GoodsModel equality.
	 */
	private GoodsModel goodsModel = new GoodsModel();
	/**
	 * Replaced in onAttach by the activity's bag; the host must be a GoodsSelectActivity or the
	 * cast throws ClassCastException.
	 */
	private Bag goodsList = new HashBag();
	private String machineId;
	private Bundle bundle;
	private String goodsId;

	private ListView listView;
	private TextView grade_name;
	private List<GoodsGradeModel> data;

	private GoodsGradeAdapter gradeAdapter;
	private ShowService showService;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		goodsList = ((GoodsSelectActivity) activity).goodsList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (getArguments() != null) {
			bundle = getArguments();
			if (bundle.containsKey("goodsModel")) {
				goodsModel = (GoodsModel) bundle.getSerializable("goodsModel");
			}
		}

		setOnHeaderScrollChangedListener(new OnHeaderScrollChangedListener());
	}

	@Override
	public View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
		view = inflater.inflate(R.layout.selectfood_goods_detail, container,
				false);
		return view;
	}

	/**
	 * The title comes from the item name, and the fading helper uses the same background drawable
	 * as the action bar.
	 */
	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		setTitle(goodsModel.getGoodsName());
		mActionBar.getCustomView().setBackground(
				getResources().getDrawable(R.drawable.actionbar_bg));
		mFadingActionBarHelper = new FadingActionBarHelper(mActionBar,
				getResources().getDrawable(R.drawable.actionbar_bg));
	}

	/**
	 * Views and listeners are set up before initGoodsData and updateDetailNumber, which read them.
	 * The count label is then handed to the activity so its updateDetailNumber writes here.
	 */
	@Override
	protected void setUpViewComponent() {
		super.setUpViewComponent();
		goods_iv = (ImageView) view.findViewById(R.id.goods_detail_iv);
		goods_name_tv = (TextView) view.findViewById(R.id.d_goods_name_tv);
		goods_rBar = (RatingBar) view.findViewById(R.id.d_goods_ratingBar);
		surplus_num_tv = (TextView) view.findViewById(R.id.d_surplus_num_tv);
		goods_price = (TextView) view.findViewById(R.id.d_goods_sell_price);
		num_sell_tv = (TextView) view.findViewById(R.id.d_num_sell_tv);
		plus_rb = (RadioButton) view.findViewById(R.id.d_plus_sell_rb);
		minus_rb = (RadioButton) view.findViewById(R.id.d_minus_sell_rb);

		plus_rb.setOnClickListener(clickListener);
		minus_rb.setOnClickListener(clickListener);

		initGoodsData();
		updateDetailNumber();
		((GoodsSelectActivity) getActivity()).num_sell_detail_tv = num_sell_tv;

		grade_name = (TextView) view.findViewById(R.id.d_grade_name_tv);
		showService = new ShowService();
		listView = (ListView) view.findViewById(R.id.d_grade_lv);
		listView.setAdapter(getListAdapter());
	}

	private void initGoodsData() {
		String imageUrl = Constant.getBaseUrl().concat(
				goodsModel.getGoodsImage());
		AsyncTaskImageLoad imageLoad = new AsyncTaskImageLoad(getActivity(),
				goods_iv);
		imageLoad.execute(imageUrl);

		goods_name_tv.setText(goodsModel.getGoodsName());
		int goods_rBar_grade;
		// Uses the first character of the grade as a digit, so "4.5" gives 4, and a non-digit
		// character throws; with no grade a random value from 0 to 4 is used.
		if (goodsModel.getGoodsGrade() != null) {
			goods_rBar_grade = Integer.valueOf(goodsModel.getGoodsGrade()
					.substring(0, 1));
		} else {
			goods_rBar_grade =(int) (Math.random() * 5);
		}
		goods_rBar.setProgress(goods_rBar_grade);
		// Keeps the first three characters and the last one of the layout text around the stock
		// count, so "XYZ0W" with stock "12" becomes "XYZ12W"; the text needs at least three
		// characters.
		String tempSurplusStr = surplus_num_tv.getText().toString();
		int strLength = tempSurplusStr.length();
		surplus_num_tv.setText(tempSurplusStr.substring(0, 3)
				+ goodsModel.getGoodsCount()
				+ tempSurplusStr.substring(strLength - 1));

		String tempPriceStr = goods_price.getText().toString();

		// subSequence(0, 0) is empty, so the label ends up as the price alone.
		goods_price.setText(tempPriceStr.subSequence(0, 0)
				+ goodsModel.getGoodsPrice() + "");

		// Plus is enabled only while the count is below stock. For example, with stock "5", count
		// 5 disables it, and stock "0" or no stock count disables it at once.
		if (goodsModel.getGoodsCount() == null
				|| Integer.valueOf(goodsModel.getGoodsCount()) <= 0) {
			plus_rb.setEnabled(false);
		} else if (goodsList.getCount(goodsModel) >= Integer.valueOf(goodsModel
				.getGoodsCount())) {
			plus_rb.setEnabled(false);
		} else if (goodsList.getCount(goodsModel) > 0) {
			plus_rb.setEnabled(true);
		}
		// Minus is shown only while this item is in the cart.
		if (goodsList.getCount(goodsModel) > 0) {
			minus_rb.setVisibility(View.VISIBLE);
		} else {
			minus_rb.setVisibility(View.INVISIBLE);
		}
	}

	private void updateDetailNumber() {
		int num = goodsList.getCount(goodsModel);
		num_sell_tv.setText(num + "");
	}

	/**
	 * goodsNum is re-read from the bag after each change, before it is used.
	 */
	View.OnClickListener clickListener = new View.OnClickListener() {
		int goodsNum = goodsList.getCount(goodsModel);
		GoodsSelectActivity selectActivity = (GoodsSelectActivity) getActivity();

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.d_plus_sell_rb:
				goodsList.add(goodsModel);
				minus_rb.setVisibility(View.VISIBLE);
				updateDetailNumber();
				goodsNum = goodsList.getCount(goodsModel);
				((GoodsSelectActivity) getActivity()).updateBottomStatus(
						((GoodsSelectActivity) getActivity()).getTotalPrice(),
						((GoodsSelectActivity) getActivity()).getTotalNumber());

				if (((GoodsSelectActivity) getActivity()).cartAdapter != null) {
					((GoodsSelectActivity) getActivity()).cartAdapter
							.notifyDataSetChanged();
				}
				((GoodsSelectActivity) getActivity()).goodsOrderFragment
						.updateAllItems();
				// Disables plus once the cart count reaches stock: with stock "3", the third add
				// disables it.
				if (goodsNum >= Integer.valueOf(goodsModel.getGoodsCount())) {
					plus_rb.setEnabled(false);
				} else {
					plus_rb.setEnabled(true);
				}
				break;
			case R.id.d_minus_sell_rb:
				// Removes one copy; at count zero the bag is left unchanged.
				goodsList.remove(goodsModel, 1);
				updateDetailNumber();
				goodsNum = goodsList.getCount(goodsModel);
				((GoodsSelectActivity) getActivity()).updateBottomStatus(
						((GoodsSelectActivity) getActivity()).getTotalPrice(),
						((GoodsSelectActivity) getActivity()).getTotalNumber());

				if (((GoodsSelectActivity) getActivity()).cartAdapter != null) {
					((GoodsSelectActivity) getActivity()).cartAdapter
							.notifyDataSetChanged();
				}
				((GoodsSelectActivity) getActivity()).goodsOrderFragment
						.updateAllItems();
				// At zero the minus button is hidden; above zero, plus is enabled again only while
				// the count is below stock.
				if (goodsNum > 0) {
					minus_rb.setVisibility(View.VISIBLE);
					if (goodsNum < Integer.valueOf(goodsModel.getGoodsCount())) {
						plus_rb.setEnabled(true);
					}
				} else {
					minus_rb.setVisibility(View.INVISIBLE);
				}

				break;

			default:
				break;
			}
		}
	};

	@Override
	public void init(RefreshScrollView scrollView) {

	}

	/**
	 * Returning false leaves back handling to the activity's default path.
	 */
	@Override
	protected boolean onBackPressed() {
		return false;
	}

	@Override
	protected void onBackClick() {
		super.onBackClick();
		getActivity().onBackPressed();
	}

	/**
	 * Registering here lets the activity consult this fragment on back presses while it is
	 * started.
	 */
	@Override
	public void onStart() {
		super.onStart();
		mBackHandledInterface.setSelectedFragment(this);
	}

	/**
	 * The adapter wraps an empty list that the handler later fills in place.
	 */
	ListBaseAdapter<GoodsGradeModel> getListAdapter() {
		data = new ArrayList<GoodsGradeModel>();
		gradeAdapter = new GoodsGradeAdapter(getActivity(), data);
		return gradeAdapter;
	}

	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				Map<String, Object> result = (Map<String, Object>) msg.obj;
				// An empty result map shows the network-error toast. With returnCode "1", the
				// grade count is placed between the first six characters and the last character of
				// the label text.
				if (!result.isEmpty()) {
					if (result.get("returnCode").equals("1")) {
						String gradeCount = (String) result.get("gradeCount");

						String gradeStr = grade_name.getText()
								.toString();
						
						grade_name.setText(gradeStr.substring(0, 6) + gradeCount + gradeStr.substring(gradeStr.length() - 1));

						List<GoodsGradeModel> showlist = (List<GoodsGradeModel>) result
								.get("gradeList");
						// The list is replaced only when new grades arrive, so an empty grade list
						// keeps the old rows; the list height is then recomputed to fit them.
						if (!showlist.isEmpty()) {
							data.removeAll(data);
							for (int i = 0; i < showlist.size(); i++) {
								data.add(showlist.get(i));
							}

							gradeAdapter.setData(data);
							gradeAdapter.notifyDataSetChanged();
							Utility.reSetListViewHeight(listView);
						}
					} else {
						System.out.println("没有获取到数据");
					}
				} else {
					Utility.toastShow(getActivity(), R.string.network_exception);
				}
				break;
			}
		};
	};

	/**
	 * Reads and parses on a background thread, then posts message 0 so the handler changes the
	 * views on the main thread.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			// 执行获取数据的方法
			String filePath = "grade.txt";

			String content;
			content = Utility.getFileContent(getActivity(), filePath);

			Map<String, Object> result = showService.showGradeService(content);
			Message msg = Message.obtain();
			msg.what = 0;
			msg.obj = result;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onResume() {
		super.onResume();
		// A new thread starts on every resume, so the grades are reloaded each time.
		new Thread(runnable).start();
	}

	/**
	 * Needs arguments to be set, since bundle is null otherwise; a missing machine id becomes the
	 * string "null".
	 */
	private void updateUploadData() {
		machineId = bundle.getString("machineId", "null");
		goodsId = goodsModel.getGoodsId();
	}
}
