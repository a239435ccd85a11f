/*
 * Stand-in for the taptwo ViewFlow (org.taptwo.android.widget, an auto-playing banner library no
 * registry serves): an adapter-backed horizontal flow that shows one view of the adapter at a time,
 * keeping sideBuffer views loaded on each side. A swipe moves to the next or previous view. The
 * auto-flow timer moves one view every timeSpan ms, wraps at the adapter's end and stops after
 * MAX_AUTO_FLOWS moves or when the view leaves its window. The indicator shows sideBuffer circles
 * (the number of real pictures of a looping adapter).
 */
package org.taptwo.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Adapter-backed horizontal pager that keeps the selected view and up to sideBuffer neighbours on
 * each side as children, lays them side by side and scrolls to the selected one. setSelection and
 * data changes rebuild the children through fill, which also refreshes the indicator, and a posted
 * runnable advances the selection for auto-play.
 */
public class ViewFlow extends AdapterView<Adapter> {

    private static final int MAX_AUTO_FLOWS = 100;

    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private int sideBuffer = 3;
    private long timeSpan = 3000;
    private int current;
    private int first;
    private int autoFlowsLeft;
    private float downX = -1;
    private int downScroll;
    private final int touchSlop;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill(true);
        }
    };

    private final Runnable autoFlow = new Runnable() {
        @Override
        public void run() {
            if (autoFlowsLeft-- > 0 && adapter != null && adapter.getCount() > 0) {
                setSelection((current + 1) % adapter.getCount());
                postDelayed(this, timeSpan);
            }
        }
    };

    public ViewFlow(Context context) {
        this(context, null);
    }

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        setAdapter(adapter, 0);
    }

    public void setAdapter(Adapter adapter, int initialPosition) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        removeAllViewsInLayout();
        current = initialPosition;
        fill(false);
    }

    @Override
    public void setSelection(int position) {
        current = position;
        fill(false);
    }

    @Override
    public int getSelectedItemPosition() {
        return current;
    }

    @Override
    public View getSelectedView() {
        return getChildAt(current - first);
    }

    public void startAutoFlowTimer() {
        removeCallbacks(autoFlow);
        autoFlowsLeft = MAX_AUTO_FLOWS;
        postDelayed(autoFlow, timeSpan);
    }

    public void stopAutoFlowTimer() {
        removeCallbacks(autoFlow);
    }

    @Override
    protected void onDetachedFromWindow() {
        stopAutoFlowTimer();
        super.onDetachedFromWindow();
    }

    /** Loads the views from current - sideBuffer to current + sideBuffer, keeping those already loaded. */
    private void fill(boolean changed) {
        int count = adapter == null ? 0 : adapter.getCount();
        current = Math.max(0, Math.min(current, count - 1));
        int from = Math.max(0, current - sideBuffer);
        int to = Math.min(count - 1, current + sideBuffer);
        SparseArray<View> loaded = new SparseArray<View>();
        for (int i = 0; i < getChildCount(); i++) {
            loaded.put(first + i, getChildAt(i));
        }
        removeAllViewsInLayout();
        for (int p = from; p <= to; p++) {
            View view = loaded.get(p);
            if (view == null || changed) {
                view = adapter.getView(p, view, this);
            }
            LayoutParams params = view.getLayoutParams();
            addViewInLayout(view, -1, params != null ? params
                    : new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT), true);
        }
        first = from;
        updateIndicator();
        requestLayout();
        invalidate();
    }

    private void updateIndicator() {
        if (indicator != null) {
            int count = Math.min(sideBuffer, adapter == null ? 0 : adapter.getCount());
            indicator.setCircles(count, count > 0 ? current % count : 0);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).layout(i * width, 0, (i + 1) * width, bottom - top);
        }
        scrollTo((current - first) * width, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downScroll = getScrollX();
            return false;
        case MotionEvent.ACTION_MOVE:
            return downX >= 0 && Math.abs(event.getX() - downX) > touchSlop;
        default:
            downX = -1;
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = event.getX();
            downScroll = getScrollX();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (downX >= 0) {
                getParent().requestDisallowInterceptTouchEvent(true);
                scrollTo(downScroll + (int) (downX - event.getX()), 0);
            }
            return true;
        // Releasing past a third of the width moves one view and jumps straight to it. This stub
        // checks no fling velocity and does not animate the scroll, unlike the library ViewFlow,
        // which snaps with a Scroller and also changes view on a fast fling.
        case MotionEvent.ACTION_UP:
            float moved = downX < 0 ? 0 : event.getX() - downX;
            downX = -1;
            if (moved < -getWidth() / 3f) {
                setSelection(current + 1);
            } else if (moved > getWidth() / 3f) {
                setSelection(current - 1);
            } else {
                setSelection(current);
            }
            return true;
        default:
            downX = -1;
            setSelection(current);
            return true;
        }
    }
}
