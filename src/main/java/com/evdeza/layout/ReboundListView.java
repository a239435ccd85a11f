/*
 * A ListView that adds pull-down-to-reload and pull-up-to-load-more, fetching each page through an
 * AsyncTask that calls a registered listener. The constructors inflate a header and a footer and
 * hide both. onScroll marks when the list sits at its top or bottom. onTouchEvent turns drag
 * distance into padding and moves the gesture state; on release it starts a reload from the first
 * page, or a load of the next page. The task's result sets the load state, which then redraws the
 * header or footer. Two fields hold state: mState for the gesture and its visuals, and mStateLoad
 * for the outcome of the last load.
 */
package com.evdeza.layout;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evdeza.adapter.ListBaseAdapter;
import com.evdeza.util.NetworkException;
import com.zalreza.R;

public class ReboundListView extends ListView implements AbsListView.OnScrollListener {
	
	/**
	 * Drag pixels are divided by this before becoming padding, with integer division: a 90 px drag
	 * gives 30 px of padding, and an 89 px drag gives 29.
	 */
	private static final int RATIO = 3; // 实际的padding的距离与界面上偏移
	// 距离的比例

	// header refresh status
	private static final int RELEASE_To_REFRESH = 0;// 释放开始 刷新
	private static final int PULL_DOWN_To_REFRESH = 1;// 下拉开始刷新
	private static final int PULL_DOWN_REFRESHING = 2;// 刷新中
	// footer pull status
	private static final int PULL_UP_To_REFRESH = 5;// 上拉开始
	private static final int PULL_UP_REFRESHING = 3;// 加载中

	/**
	 * The gesture codes (0, 1, 2, 3, 5 and this 4) and the load codes below share numbers. A field
	 * must only be compared with constants from its own group, or an unrelated state will match by
	 * value.
	 */
	private static final int DONE = 4; // 刷新完成
	private static final int LOADING = 0; // 加载中
	private static final int LOADED = 1; // 加载完成状态
	private static final int NEVER_LOAD = 2; // 从未加载状态

	private static final int NO_MORE_DATA = 3; //没有更多数据
	private static final int LOAD_NETWORK_EXCEPTION = 4;//加载网络异常
	private static final int LOAD_APP_EXCEPTION = 5;//加载程序异常
	
	/**
	 * While mState is a refreshing state, or mStateLoad is LOADING, onTouchEvent ignores drags and
	 * releases, so only one load runs at a time.
	 */
	private int mState = DONE;
	private int mStateLoad = NEVER_LOAD;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;

	/**
	 * Pull threshold in content pixels; a pull arms a refresh once drag / RATIO reaches it.
	 */
	private int mHeaderContentHeight;// HEADER 容器的 高度

	private LinearLayout mHeaderView;
	private View mHeaderContainer;
	private TextView mHeaderTips;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;

	private LinearLayout mFooterView;
	private TextView mFooterTips;
	private ProgressBar mFooterProgressBar;
	private View mFooterContainer;

	/**
	 * Set by the first DOWN or MOVE of a gesture and cleared on UP, so each drag is measured from
	 * where it began.
	 */
	private int mStartY; // 刚开始时，y 坐标
	private boolean isRecorded; // 是否 记录 刚开始y 坐标
	/**
	 * Set when a drag crosses into RELEASE_To_REFRESH, so that falling back below the threshold
	 * plays the reverse arrow rotation once.
	 */
	private boolean isBack; // 是否 下拉返回
	/**
	 * Written only by onScroll; touch handling does nothing while it is false.
	 */
	private boolean isRefreshable;
	private ListBaseAdapter mAdapter;

	private OnRefreshDataListener mRefreshListener;

	/**
	 * Page passed to each reload. mPageNumber goes up by one after every successful load, and
	 * mLastListCount keeps the row count after that load so the next one can detect that nothing
	 * was added.
	 */
	private int INIT_PAGE_NUMBER = 0; // 初始化页数
	private int mPageNumber = INIT_PAGE_NUMBER;// 第一页加载
	private int mLastListCount = 0;

	private Context mContext;

	public ReboundListView(Context context) {
		super(context);
		mContext = context;
		initBounceListView();
	}

	public ReboundListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initBounceListView();
	}

	public ReboundListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		initBounceListView();
	}

	/**
	 * Initialize the head-bar refresh
	 */
	private void initHeaderView() {

		isRefreshable = false;

		mHeaderView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.rebound_list_header, null);

		mHeaderTips = (TextView) mHeaderView.findViewById(R.id.header_tips);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView
				.findViewById(R.id.header_progress_bar);
		mHeaderContainer = mHeaderView
				.findViewById(R.id.head_contentLayout);
		// Measured while still shown: a pull must pass RATIO times this height to arm a refresh.
		mHeaderContainer.measure(0, 0);
		mHeaderContentHeight = mHeaderContainer.getMeasuredHeight();
		// Hidden after measuring, so the header takes no space until a pull shows it.
		mHeaderContainer.setVisibility(View.GONE);

		// Runs from the constructor, so the header is always added before any setAdapter call;
		// false keeps the row from being selected.
		addHeaderView(mHeaderView, null, false);
		// The view listens to its own scrolls; a ListView holds one scroll listener, so setting
		// another from outside stops isRefreshable from being updated.
		setOnScrollListener(this);

		// 设置匀速旋转角度
		mAnimation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		// The arrow turns half a turn about its centre over 500 ms. Fill-after keeps it turned
		// until mReverseAnimation turns it back.
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(500);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(500);
		mReverseAnimation.setFillAfter(true);

	
	}

	private void initFooterView() {

		mFooterView = (LinearLayout) LayoutInflater.from(mContext).inflate(
				R.layout.rebound_list_footer, null);

		mFooterTips = (TextView) mFooterView.findViewById(R.id.footer_tips);
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.footer_progress_bar);

		mFooterContainer = mFooterView
				.findViewById(R.id.footer_contentLayout);
		mFooterContainer.setVisibility(View.GONE);

		addFooterView(mFooterView, null, false);

	}

	private void initBounceListView() {
		setDivider(null);
		setCacheColorHint(mContext.getResources().getColor(
				android.R.color.transparent));
		initHeaderView();
		initFooterView();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Any other adapter, null included, is rejected, because reloadListData clears the list
		// through ListBaseAdapter.
		if (!(adapter instanceof ListBaseAdapter)) {
			throw new IllegalArgumentException(
					"Adapter must be instance of ListBaseAdapter");
		}
		mAdapter = (ListBaseAdapter) adapter;
		super.setAdapter(adapter);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// only refreshable at the top or at the bottom of the list
		if (firstVisibleItem == 0
				|| (firstVisibleItem != 0 && view.getLastVisiblePosition() == view
						.getCount() - 1)) {
			isRefreshable = true;
		} else {
			isRefreshable = false;
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	public boolean onTouchEvent(MotionEvent event) {
		// With no listener the view is a plain ListView. Every other path also ends in
		// super.onTouchEvent, so normal scrolling keeps working during a pull.
		if (mRefreshListener == null) {
			return super.onTouchEvent(event);
		}
		if (isRefreshable) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:

				if (!isRecorded) {
					isRecorded = true;
					mStartY = (int) event.getY();
				}

				break;

			case MotionEvent.ACTION_UP:

				// Releases during a load change nothing, but the reset below still runs so the
				// next gesture starts fresh.
				if (mState != PULL_UP_REFRESHING
						&& mState != PULL_DOWN_REFRESHING && mStateLoad != LOADING) {

					// Released short of the threshold: the header collapses without a load.
					if (mState == PULL_DOWN_To_REFRESH) {
						mState = DONE;
						changeHeaderViewByState();
					}

					if (mState == RELEASE_To_REFRESH) {
						mState = PULL_DOWN_REFRESHING;
						changeHeaderViewByState();
						// A reload starts only from a finished load state. LOADING is already
						// excluded above, and NEVER_LOAD starts nothing here.
						if (mStateLoad == LOADED || mStateLoad == NO_MORE_DATA || mStateLoad == LOAD_APP_EXCEPTION
							|| mStateLoad == LOAD_NETWORK_EXCEPTION) {
							reloadListData();
						}
					
					}

					// A pull-up release loads page mPageNumber. mStateLoad is set to LOADING
					// before the footer redraw, so the footer shows its spinner and tip.
					if (mState == PULL_UP_To_REFRESH) {
						mState = DONE;
						// The drag's bottom padding goes with the release.
						mFooterView.setPadding(0, 0, 0, 0);
						if (mStateLoad == LOADED || mStateLoad == NO_MORE_DATA || mStateLoad == LOAD_APP_EXCEPTION
								|| mStateLoad == LOAD_NETWORK_EXCEPTION) {
							RefreshListDataAsyncTask refreshTask = new RefreshListDataAsyncTask();
							mStateLoad = LOADING;
							mState = PULL_UP_REFRESHING;
							changeFooterViewByState();
							refreshTask.execute(mPageNumber);
						}
					}
				}

				isRecorded = false;
				isBack = false;

				break;

			case MotionEvent.ACTION_MOVE:
				int tempY = (int) event.getY();

				// A drag can begin before isRefreshable turned true, so it is then measured from
				// the first MOVE seen.
				if (!isRecorded) {
					isRecorded = true;
					mStartY = tempY;
				}
				if (mState != PULL_DOWN_REFRESHING
						&& mState != PULL_UP_REFRESHING && isRecorded
						&& mStateLoad != LOADING) {
					// 判断下拉刷新
					if (mState == RELEASE_To_REFRESH) {

						// Keeps the list pinned at its top while the header stretches.
						setSelection(0);

						// 往回推了推, 还没到refresh
						if (((tempY - mStartY) / RATIO < mHeaderContentHeight)
								&& (tempY - mStartY) > 0) {
							mState = PULL_DOWN_To_REFRESH;
							changeHeaderViewByState();

						}
						// 一下子推到最顶
						else if (tempY - mStartY <= 0) {
							mState = DONE;
							changeHeaderViewByState();
						}
					}
					// 判断下拉刷新
					if (mState == PULL_DOWN_To_REFRESH) {
						 
						setSelection(0);

						// 下拉足够距离， 将要准备 刷新
						if ((tempY - mStartY) / RATIO >= mHeaderContentHeight) {
							mState = RELEASE_To_REFRESH;
							isBack = true;
							changeHeaderViewByState();
						}
						// 一下子推到最顶
						else if (tempY - mStartY <= 0) {
							mState = DONE;
							changeHeaderViewByState();
						}
					}
						
					// A new pull picks its direction from the first move. Down only counts when
					// the first visible row is 0. Up only counts when it is not 0, because
					// isRefreshable being true there means the bottom is showing.
					if (mState == DONE) {
						if (tempY != mStartY) {
							// 开启下拉刷新
							if (tempY > mStartY) {
								
								if(getFirstVisiblePosition() != 0){
									return super.onTouchEvent(event);
								}
									mState = PULL_DOWN_To_REFRESH;
									mFooterContainer.setVisibility(View.GONE);
									mHeaderContainer.setVisibility(View.VISIBLE);
									changeHeaderViewByState();
								
							} 
							// 开启上拉功能
							else if (tempY < mStartY) {
								if(getFirstVisiblePosition() == 0){
									return super.onTouchEvent(event);
								}
									mState = PULL_UP_To_REFRESH;
									mHeaderContainer.setVisibility(View.GONE);
									mFooterContainer.setVisibility(View.VISIBLE);
									changeFooterViewByState();
								
							
								
							}

						}
					}

					// HeaderView 的 padding 设置
					if (mState == PULL_DOWN_To_REFRESH) {
						mHeaderContainer.setVisibility(View.VISIBLE);
						// 设置
						mHeaderView.setPadding(0,
								mHeaderContentHeight * -1
										+ (tempY - mStartY) / RATIO, 0, 0);
					}

					// footerview 设置
					if (mState == PULL_UP_To_REFRESH) {
						mFooterContainer.setVisibility(View.VISIBLE);
						// Upward drag turns into bottom padding under the footer: 120 px up gives
						// 40 px.
						int delt = mStartY - tempY;
						mFooterView.setPadding(0, 0, 0, delt / RATIO);
					}

					// 下推适中的距离，至刷新
					if (mState == RELEASE_To_REFRESH) {
						mHeaderContainer.setVisibility(View.VISIBLE);
						// Same formula as the pull-down case, so the header keeps following the
						// finger past the threshold.
						mHeaderView.setPadding(0, (tempY - mStartY) / RATIO
								- mHeaderContentHeight, 0, 0);

					}

				}

				break;
			}
		}
		return super.onTouchEvent(event);
	}

	/*
	 * 根据加载状态改变 footer view 视图
	 */
	private void changeFooterViewByState() {

		// Draws from mStateLoad, not mState. The exception codes and NEVER_LOAD match no case here
		// and leave the footer as it was; changeViewByException handles the errors.
		if (mRefreshListener == null) {
			return;
		}

		switch (mStateLoad) {
		//加载到有更多数据
		case LOADED:
			mFooterContainer.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTips.setVisibility(View.VISIBLE);
			mFooterTips.setText(R.string.footer_load_more);
			mFooterTips.setTextColor(getContext().getResources().getColor(
					R.color.list_footer_normal_text));

			break;
		case LOADING:
			mFooterContainer.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTips.setVisibility(View.VISIBLE);
			mFooterTips.setText(R.string.footer_pull);
			mFooterTips.setTextColor(getContext().getResources().getColor(
					R.color.list_footer_normal_text));
			break;
		//没有更多数据
		case NO_MORE_DATA:
			mFooterContainer.setVisibility(View.VISIBLE);
			mFooterProgressBar.setVisibility(View.GONE);
			mFooterTips.setVisibility(View.VISIBLE);
			mFooterTips.setText(R.string.footer_no_more);
			mFooterTips.setTextColor(getContext().getResources().getColor(
					R.color.list_footer_normal_text));
			break;
		}
	}

	private void changeHeaderViewByState() {

		if (mRefreshListener == null) {
			return;
		}

		// Restores the normal colour, since changeViewByException paints the tip red.
		mHeaderTips.setTextColor(getContext().getResources().getColor(
				R.color.list_footer_normal_text));
		switch (mState) {

		case RELEASE_To_REFRESH:
			// 设置可见
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderTips.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			// 旋转效果
			mHeaderArrow.startAnimation(mAnimation);
			// 设置提示
			mHeaderTips
					.setText(R.string.header_pull_release);

			break;
		case PULL_DOWN_To_REFRESH:
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderTips.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.VISIBLE);
			if (isBack) {
				isBack = false;
				mHeaderArrow.clearAnimation();
				mHeaderArrow.startAnimation(mReverseAnimation);
				mHeaderTips.setText(R.string.header_pull);
			} else {
				mHeaderTips.setText(R.string.header_pull);
			}

			break;

		case PULL_DOWN_REFRESHING:
			mHeaderContainer.setVisibility(View.VISIBLE);
			// While refreshing, the header sits at a fixed 20 px top padding, whatever the drag
			// was.
			mHeaderView.setPadding(0, 20, 0, 0);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderArrow.clearAnimation();
			mHeaderArrow.setVisibility(View.GONE);
			mHeaderTips.setText(R.string.header_refreshing);
			break;
		case DONE:
			mHeaderContainer.setVisibility(View.GONE);
			mHeaderView.setPadding(0, 0, 0, 0);
			mHeaderProgressBar.setVisibility(View.GONE);
			mHeaderArrow.clearAnimation();
			// Resets the arrow image for the next pull.
			mHeaderArrow.setImageResource(R.drawable.header_refresh_arrow);
			mHeaderTips.setText(R.string.header_pull);
			break;
		}
	}

	private void changeViewByException(){
		// Chooses header or footer from which load was running (mState), then the message from
		// mStateLoad. onPostExecute calls it before setting mState to DONE, which this choice
		// depends on.
		if(mState == PULL_UP_REFRESHING){
			switch (mStateLoad) {
			case LOAD_NETWORK_EXCEPTION:
				mHeaderContainer.setVisibility(View.GONE);
				mFooterContainer.setVisibility(View.VISIBLE);
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterTips.setVisibility(View.VISIBLE);
				mFooterTips.setText(R.string.network_exception);
				mFooterTips.setTextColor(Color.RED);
				break;
			case LOAD_APP_EXCEPTION:
				mFooterContainer.setVisibility(View.VISIBLE);
				mFooterProgressBar.setVisibility(View.GONE);
				mFooterTips.setVisibility(View.VISIBLE);
				mFooterTips.setText(R.string.app_exception);
				mFooterTips.setTextColor(Color.RED);
				break;
			}// footer to show exception
		}else if(mState == PULL_DOWN_REFRESHING){
			switch (mStateLoad) {
			case LOAD_NETWORK_EXCEPTION:
				mFooterContainer.setVisibility(View.GONE);
				mHeaderContainer.setVisibility(View.VISIBLE);
				mHeaderView.setPadding(0, 20, 0, 0);
				mHeaderProgressBar.setVisibility(View.GONE);
				mHeaderTips.setVisibility(View.VISIBLE);
				mHeaderTips.setText(R.string.network_exception);
				mHeaderTips.setTextColor(Color.RED);
				mHeaderArrow.setVisibility(View.GONE);
				break;
			case LOAD_APP_EXCEPTION:
				mFooterContainer.setVisibility(View.GONE);
				mHeaderContainer.setVisibility(View.VISIBLE);
				mHeaderView.setPadding(0, 20, 0, 0);
				mHeaderProgressBar.setVisibility(View.GONE);
				mHeaderTips.setVisibility(View.VISIBLE);
				mHeaderTips.setText(R.string.app_exception);
				mHeaderTips.setTextColor(Color.RED);
				mHeaderArrow.setVisibility(View.GONE);
				break;
			}
			
		}
	}
			
	// 刷新数据接口
	public interface OnRefreshDataListener {
		/**
		 * Called on the AsyncTask worker thread with the page to fetch; its return value is passed
		 * unchanged to onRefreshComplete on the UI thread. There, false or any exception counts as
		 * a failed load, and NetworkException gets its own message.
		 */
		public Object onRefreshInBackground(int pageNumber);
		public boolean onRefreshComplete(final Object result)throws NetworkException;
	}
	
	public void setOnRefreshListener(OnRefreshDataListener refreshListener) {
		mRefreshListener = refreshListener;
		if (mRefreshListener != null) {
			// Only the first listener with no load yet starts a load; setting a listener again
			// later loads nothing.
			if (mStateLoad == NEVER_LOAD) {
				// 第一次加载数据进来
				reloadListData();
			}
		}
	}
	
	/*
	 * 重新加载数据， 后续的点击的头部重新加载数据
	 */
	public void reloadListData() {
		// Starts over from page 0: resets the page and row count, shows the refreshing header,
		// hides the footer and empties the adapter before fetching. With no adapter set yet, the
		// clear is skipped.
		RefreshListDataAsyncTask refreshTask = new RefreshListDataAsyncTask();
		mPageNumber = INIT_PAGE_NUMBER;
		mStateLoad = LOADING;
		mState = PULL_DOWN_REFRESHING;
		changeHeaderViewByState();
		mFooterContainer.setVisibility(View.GONE);
		mLastListCount = 0;
		if (mAdapter != null) {
			mAdapter.clear();
		}
		refreshTask.execute(mPageNumber);
	
	}
	
	public class RefreshListDataAsyncTask extends
	AsyncTask<Integer, Integer, Object> {

		@Override
		protected Object doInBackground(Integer... param) {
			// Falls back to page 0 when no page argument is given.
			int pageNum = 0;
			if (param != null && param[0] != null) {
				pageNum = param[0];
			}
			Object object = null;
			if (mRefreshListener != null) {
				object = mRefreshListener.onRefreshInBackground(pageNum);
			}
			return object;
		}

		@Override
		protected void onPostExecute(Object result) {
			if (mRefreshListener != null) {
				boolean loadSuccess = false;
				try{
					loadSuccess = mRefreshListener.onRefreshComplete(result);
					if (!loadSuccess) {
						// A load that fails without throwing is shown as an app error too, so a
						// new pull can retry it.
						mStateLoad = LOAD_APP_EXCEPTION;
					}
				}catch(NetworkException ne){
					loadSuccess = false;
					mStateLoad = LOAD_NETWORK_EXCEPTION;
				}catch(Exception e){
					loadSuccess = false;
					mStateLoad = LOAD_APP_EXCEPTION;
				}
				// The list counts as complete if, after a good load, every row fits on screen at
				// once, or the row count equals the count after the previous load. For example, a
				// count of 22 both times means this page added nothing.
				if (loadSuccess && (getLastVisiblePosition() == getCount() - 1)
						&& (getFirstVisiblePosition() == 0)) {
					// 加载结果成功，并且总共的item数太少，还有多余空间的时候, 状态改成没有更多数据
					mStateLoad = NO_MORE_DATA;
				} else if (loadSuccess && mLastListCount == getCount()) {
					// 保存上面和这次的加载数目来判断新数据是否加载成功，如果成功，则 继续加载，否则没有更多数据
					mStateLoad = NO_MORE_DATA;
				} else if (loadSuccess) {
					mStateLoad = LOADED;
				}

				if (loadSuccess) {
					// The page only advances on success, so a failed page is requested again by
					// the next pull-up.
					mPageNumber++;
					mState = DONE;
					mLastListCount = getCount();
					changeHeaderViewByState();
					changeFooterViewByState();
				} else {
					// The failure message is drawn while mState still names the running load;
					// mPageNumber and mLastListCount stay unchanged.
					changeViewByException();
					mState = DONE;
				}

			}
		}

	}
}
