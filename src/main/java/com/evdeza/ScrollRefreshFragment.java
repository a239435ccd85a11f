/*
 * Adds pull-to-refresh to a RefreshScrollView. init inserts a header above the content, hidden by
 * a negative top padding equal to its own height, and a touch listener moves that padding with the
 * finger. The header passes through the DONE, PULL_To_REFRESH, RELEASE_To_REFRESH and, on release
 * past the threshold, REFRESHING states, and changeHeaderViewByState redraws the arrow, spinner
 * and texts for each. onRefresh runs the subclass's updateData on a background thread and then
 * calls onRefreshComplete, which returns the header to DONE and hides it.
 */
package com.evdeza;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evdeza.layout.RefreshScrollView;
import com.zalreza.R;

import java.util.Date;

public abstract class ScrollRefreshFragment extends HeaderFragment {

	private ScrollView sc;
	private int lastHeaderPadding;
	private LinearLayout header;
	private int headerHeight;
	private ImageView arrowImg;
	private ProgressBar headProgress;
	private TextView tipsTxt;
	private TextView lastUpdateTxt;
	private LayoutInflater inflater;
	private static final int RELEASE_To_REFRESH = 0;
	private static final int PULL_To_REFRESH = 1;
	private static final int REFRESHING = 2;
	private static final int DONE = 3;
	private int headerState = DONE;
	private RotateAnimation tipsAnimation;
	private RotateAnimation reverseAnimation;
	private boolean isBack;
	private LinearLayout globleLayout;

	/**
	 * Called from a background thread by onRefresh, so implementations must not touch views.
	 */
	protected abstract void updateData();

	@Override
	@SuppressLint("ClickableViewAccessibility")
	public void init(final RefreshScrollView scrollView) {
		inflater = LayoutInflater.from(getActivity());
		header = (LinearLayout) inflater.inflate(R.layout.drag_drop_header,
				null);

		// The header has no parent yet, so it is measured by hand to learn its height before being
		// hidden.
		measureView(header);
		headerHeight = header.getMeasuredHeight();
		lastHeaderPadding = -1 * headerHeight;
		header.setPadding(0, lastHeaderPadding, 0, 0);
		header.invalidate();
		// The header is added only when the scroll view's first child is a ViewGroup; otherwise it
		// stays detached.
		if (scrollView.getChildCount() > 0) {
			View mView = scrollView.getChildAt(0);
			if(mView instanceof ViewGroup) {
				ViewGroup mViewGroup = (ViewGroup) mView;
				mViewGroup.addView(header, 0);
			}
		}

		headProgress = (ProgressBar) header
				.findViewById(R.id.head_progressBar);
		arrowImg = (ImageView) header
				.findViewById(R.id.head_arrowImageView);
		arrowImg.setMinimumHeight(50);
		arrowImg.setMinimumWidth(50);
		tipsTxt = (TextView) header.findViewById(R.id.head_tipsTextView);
		lastUpdateTxt = (TextView) header
				.findViewById(R.id.head_lastUpdatedTextView);
		tipsAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		tipsAnimation.setInterpolator(new LinearInterpolator());
		tipsAnimation.setDuration(200);
		tipsAnimation.setFillAfter(true);
		reverseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		reverseAnimation.setInterpolator(new LinearInterpolator());
		reverseAnimation.setDuration(200);
		reverseAnimation.setFillAfter(true);
		scrollView.setOnTouchListener(new View.OnTouchListener() {

			// Starts large until the first ACTION_DOWN sets it.
			private int beginY = 800;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The start point adds 1.5 times the current scroll offset, so a drag that
					// began while scrolled down must travel further before the header appears.
					beginY = (int) ((int) event.getY() + scrollView.getScrollY() * 1.5);
					break;
				case MotionEvent.ACTION_MOVE:
					if (scrollView.getScrollY() == 0
							|| lastHeaderPadding > -1 * headerHeight) {
						if (headerState == REFRESHING)
							break;
						// Half the finger travel becomes header padding. With headerHeight 100, a
						// 260 px pull gives an interval of 130 and a padding of 30, which is above
						// 0 and arms release. A 100 px pull gives a padding of -50 and stays in
						// the pull state.
						int interval = (int) (event.getY() - beginY);
						if (interval > 0) {
							interval = interval / 2;
							lastHeaderPadding = -1 * headerHeight + interval;
							header.setPadding(0, lastHeaderPadding, 0, 0);

							if (lastHeaderPadding > 0) {
								headerState = RELEASE_To_REFRESH;
								// isBack makes the flip animation run once per entry into the
								// release zone, and changeHeaderViewByState uses it to play the
								// reverse flip when the finger moves back.
								if (!isBack) {
									isBack = true;
									changeHeaderViewByState();
								}
							} else {
								headerState = PULL_To_REFRESH;
								changeHeaderViewByState();
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					if (headerState != REFRESHING) {
						switch (headerState) {
						case DONE:
							break;
						case RELEASE_To_REFRESH:
							isBack = false;
							// Entering REFRESHING pins the header open at padding 0 until
							// onRefreshComplete runs.
							headerState = REFRESHING;
							changeHeaderViewByState();
							onRefresh();
							break;
						case PULL_To_REFRESH:
							headerState = DONE;
							lastHeaderPadding = -1 * headerHeight;
							header.setPadding(0, lastHeaderPadding, 0, 0);
							changeHeaderViewByState();
							break;
						}
					}
					break;
				}
				// While the header is visible and not refreshing, the event is consumed so the
				// scroll view does not scroll at the same time.
				if (lastHeaderPadding > -1 * headerHeight
						&& headerState != REFRESHING)
					return true;
				return false;
			}
		});
	}

	private void changeHeaderViewByState() {
		switch (headerState) {
		case RELEASE_To_REFRESH:
			arrowImg.setVisibility(View.VISIBLE);
			headProgress.setVisibility(View.GONE);
			tipsTxt.setVisibility(View.VISIBLE);
			lastUpdateTxt.setVisibility(View.VISIBLE);
			arrowImg.clearAnimation();
			arrowImg.startAnimation(tipsAnimation);
			tipsTxt.setText("松开刷新");
			break;
		case PULL_To_REFRESH:
			if (isBack) {
				isBack = false;
				arrowImg.startAnimation(reverseAnimation);
				tipsTxt.setText("下拉刷新");
			} 
			tipsTxt.setText("下拉刷新");
			break;
		case REFRESHING:
			lastHeaderPadding = 0;
			header.setPadding(0, lastHeaderPadding, 0, 0);
			header.invalidate();
			headProgress.setVisibility(View.VISIBLE);
			arrowImg.clearAnimation();
			arrowImg.setVisibility(View.INVISIBLE);
			tipsTxt.setText("正在刷新...");
			lastUpdateTxt.setVisibility(View.VISIBLE);
			break;
		case DONE:
			lastHeaderPadding = -1 * headerHeight;
			header.setPadding(0, lastHeaderPadding, 0, 0);
			header.invalidate();
			headProgress.setVisibility(View.GONE);
			arrowImg.clearAnimation();
			arrowImg.setVisibility(View.VISIBLE);
			tipsTxt.setText("下拉刷新");
			lastUpdateTxt.setVisibility(View.VISIBLE);
			break;
		}
	}

	private void onRefresh() {
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {

				try {
					updateData();
					// The fixed 2 s wait keeps the refreshing header visible. Exceptions are
					// printed, and the header still closes.
					Thread.sleep(2000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				onRefreshComplete();
			}

		}.execute();
	}

	public void onRefreshComplete() {
		headerState = DONE;
		lastUpdateTxt.setText("最近更新:" + new Date().toLocaleString());
		changeHeaderViewByState();
	}

	private void measureView(View childView) {
		ViewGroup.LayoutParams p = childView.getLayoutParams();
		// A view inflated with a null parent has no layout params, so default ones are created
		// here.
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}

		// The width comes from the layout width with no parent size. The height is exact if a
		// positive height is set; otherwise it is unconstrained, so the header reports its natural
		// height.
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(lpHeight,
					View.MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED);
		}
		childView.measure(childWidthSpec, childHeightSpec);
	}
}
