/*
 * Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library, a
 * library no registry serves): a layout around a refreshable view. Pulling down while that view is
 * at its top shows the header; releasing it far enough (or setRefreshing()) shows the refreshing
 * label and calls the OnRefreshListener; onRefreshComplete() hides the header again.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalreza.R;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_DOWN_TO_REFRESH
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /** The pull header: hidden unless a pull or a refresh is going on. */
    protected final TextView header;
    private final T refreshableView;
    private final int touchSlop;
    private final int releaseDistance;
    private Mode mode = Mode.PULL_DOWN_TO_REFRESH;
    private OnRefreshListener<T> onRefreshListener;
    private boolean refreshing;
    private float downY = -1;
    private int pulled;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        releaseDistance = (int) (60 * getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setVisibility(GONE);
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Creates the inner view; the subclass shows {@link #header} at its top. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Whether the inner view is scrolled to its top, so that a pull down starts a refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    public void setRefreshing() {
        refreshing = true;
        header.setPadding(0, 0, 0, 0);
        header.setText(R.string.pull_to_refresh_refreshing_label);
        header.setVisibility(VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            pulled = 0;
            break;
        case MotionEvent.ACTION_MOVE:
            if (downY >= 0 && event.getY() - downY > touchSlop && isReadyForPull()) {
                pull(event.getY());
                return true;
            }
            break;
        default:
            downY = -1;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            pulled = 0;
            return true;
        case MotionEvent.ACTION_MOVE:
            if (downY >= 0 && isReadyForPull()) {
                pull(event.getY());
            }
            return true;
        case MotionEvent.ACTION_UP:
            if (downY >= 0) {
                pull(event.getY());
            }
            downY = -1;
            if (pulled >= releaseDistance) {
                setRefreshing();
            } else {
                onRefreshComplete();
            }
            return true;
        default:
            downY = -1;
            onRefreshComplete();
            return true;
        }
    }

    private void pull(float y) {
        pulled = Math.max(0, (int) ((y - downY) / 2));
        header.setText(pulled >= releaseDistance ? R.string.pull_to_refresh_release_label
                : R.string.pull_to_refresh_pull_label);
        header.setPadding(0, pulled, 0, 0);
        header.setVisibility(VISIBLE);
    }
}
