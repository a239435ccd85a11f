/*
 * Base for screens whose action bar fades in as the content scrolls. onCreate asks the subclass
 * for its content view, wraps any non-ListView in a vertical LinearLayout inside a
 * RefreshScrollView, and sets the FrameLayout holding it as the content view, which also builds
 * the custom bar. Scroll offsets become a header scroll clamped to the header height and are
 * passed to an optional OnHeaderScrollChangedListener, whose default maps them to an alpha on the
 * FadingActionBarHelper.
 */
package com.evdeza;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;

import com.evdeza.layout.RefreshScrollView;
import com.evdeza.util.FadingActionBarHelper;

/**
 * 透明ActionBar底层继承的类 加入了fading的layout
 */
public abstract class FadingBaseActivity extends BaseActivity {
    private FrameLayout mFrameLayout;
    private int mHeaderScroll;
    /**
     * Shared by every instance and copied into mHeaderHeight in onCreate, so changing it affects
     * only activities created afterwards.
     */
    public static int headerHeight = 500;
    private int mHeaderHeight;
    private OnHeaderScrollChangedListener mOnHeaderScrollChangedListener;
    protected FadingActionBarHelper mFadingActionBarHelper;

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup viewGroup);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        View view = onCreateContentView(layoutInflater, mFrameLayout);
        mHeaderHeight = headerHeight;
        // A ListView is used as is, so no scroll listener is attached and header updates come only
        // from the initial post below.
        if (!(view instanceof ListView)) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(view);
            RefreshScrollView scrollView = new RefreshScrollView(this);
            scrollView.addView(linearLayout);
            scrollView.setOnScrollChangedListener(new RefreshScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                    scrollHeaderTo(-t);
                }
            });
            view = scrollView;
        }
        mFrameLayout.addView(view);
        // Posted so the first notification runs on a later pass of the UI message queue, after
        // onCreate returns; forceChange sends it even though the offset is already 0.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollHeaderTo(0, true);
            }
        });
        setContentView(mFrameLayout);
    }

    private void scrollHeaderTo(int scrollTo) {
        scrollHeaderTo(scrollTo, false);
    }

    /**
     * 滑动的时候动态的改变actionbar上边的滑动值。
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void scrollHeaderTo(int scrollTo, boolean forceChange) {
        // Clamps to the range from -mHeaderHeight to 0; with a height of 500, scrollTo -620
        // becomes -500 and scrollTo 30 becomes 0.
        int min = Math.min(Math.max(scrollTo, -mHeaderHeight), 0);
        int headerScroll = mHeaderScroll;
        mHeaderScroll = min;

        // Skips the listener when the clamped value did not change, for example while scrolling
        // further past the header.
        if (forceChange || headerScroll != min) {
            notifyOnHeaderScrollChangeListener((float) -min / mHeaderHeight, mHeaderHeight, -min);
        }
    }

    /**
     * 回容器的滑动的变化
     * 
     * @param progress
     *            滑动和屏幕距的变化
     * @param height
     *            headerview的高度
     * @param scroll
     *            滑动值
     */
    private void notifyOnHeaderScrollChangeListener(float progress, int height, int scroll) {
        if (mOnHeaderScrollChangedListener != null) {
            mOnHeaderScrollChangedListener.onHeaderScrollChanged(progress, height, scroll);
        }
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener onHeaderScrollChangedListener) {
        mOnHeaderScrollChangedListener = onHeaderScrollChangedListener;
    }

    public FadingActionBarHelper getFadingActionBarHelper() {
        return mFadingActionBarHelper;
    }

    public class OnHeaderScrollChangedListener {
        public void onHeaderScrollChanged(float progress, int height, int scroll) {
            /*
             * 支持的3个参数 1 progress 滑动和屏幕距的变化 2 height headerview的高度 3 scroll 滑动值
             */
            // 根据ratio的值换算
            final int actionBarHeight = getActionBar().getHeight();
            // Example: header height 500, bar height 100 and scroll 200 give 200/400 = 0.5, which
            // the cosine easing (1 - cos(0.5π))/2 keeps at 0.5, giving alpha 127; a scroll of 400
            // or more gives alpha 255.
            float ratio = (float) scroll / (height - actionBarHeight);
            if (ratio > 1.0f) {
                ratio = 1.0f;
            }
            ratio = (float) (1.0f - Math.cos(ratio * Math.PI)) * 0.5f;
            getFadingActionBarHelper().setActionBarAlpha((int) (0xFF * ratio));

        }
    }
}
