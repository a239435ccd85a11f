/*
 * Builds the screen as a FrameLayout that holds the subclass's content view, and turns vertical
 * scrolling into a header-scroll value that drives the action bar's opacity. Content that is not a
 * ListView is placed in a vertical LinearLayout inside a RefreshScrollView, whose top offset is
 * passed to scrollHeaderTo. That method clamps the offset to the range -mHeaderHeight to 0 and
 * stores it in mHeaderScroll. It then sends the progress, the maximum and the current scroll to
 * the registered OnHeaderScrollChangedListener, which sets the alpha through the
 * FadingActionBarHelper. A posted forced call sends one notification at scroll 0 after onCreate.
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
 * 使用FadingActionBar的Fragment方式Activity
 */
public abstract class FadingBaseFargmentActivity extends BaseFragmentActivity {

    /**
     * 返回要显示的内容View，不是ListView时会被包进RefreshScrollView。
     *
     * @param inflater
     * @param container
     * @return
     */
    public abstract View onCreatContentView(LayoutInflater inflater, ViewGroup container);

    /**
     * 头部当前的滚动距离
     */
    private int mHeaderScroll;
    /**
     * 头部的高度
     */
    private int mHeaderHeight;
    /**
     * 根布局
     */
    private FrameLayout mFrameLayout;

    /**
     * Read once in onCreate into mHeaderHeight, so changing it only affects activities created
     * afterwards.
     */
    public static int headerHeight = 500;
    protected FadingActionBarHelper mFadingActionBarHelper;

    public FadingActionBarHelper getFadingActionBarHelper() {
        return mFadingActionBarHelper;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFrameLayout = new FrameLayout(this);
        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The returned view is added to mFrameLayout below, so it must come back without a parent,
        // or addView throws.
        View contentView = onCreatContentView(layoutInflater, mFrameLayout);
        // Must be set before any scrollHeaderTo call, because the clamping and the progress
        // division both use it.
        mHeaderHeight = headerHeight;
        // 非ListView的内容包进RefreshScrollView以监听滚动
        if (!(contentView instanceof ListView)) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
            ));
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.addView(contentView);
            RefreshScrollView refreshScrollView = new RefreshScrollView(this);
            refreshScrollView.addView(linearLayout);
            refreshScrollView.setOnScrollChangedListener(new RefreshScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(ScrollView who, int l, int t, int oldl, int oldt) {
                    // The ScrollView's top offset is negated, so scrolling the content down by 120
                    // px gives scrollTo -120 and a reported scroll of 120.
                    scrollHeaderTo(-t);
                }
            });
            contentView = refreshScrollView;
        }
        mFrameLayout.addView(contentView);
        // Forced because mHeaderScroll starts at 0, so an unforced scroll to 0 would count as
        // unchanged and notify nobody; posting delays it until after onCreate, so a listener set
        // later in a subclass's onCreate still gets the initial call.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollHeaderTo(0, true);
            }
        });
        setContentView(mFrameLayout);
    }

    /**
     * 把头部滚动到指定位置
     *
     * @param scrollTo
     */
    private void scrollHeaderTo(int scrollTo) {
        scrollHeaderTo(scrollTo, false);
    }


    /**
     * 把头部滚动到指定位置，位置变化或强制时通知监听器
     *
     * @param scrollTo
     * @param force
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void scrollHeaderTo(int scrollTo, boolean force) {
        // Clamp example with height 500: a top offset of 700 gives -700, which becomes -500; an
        // overscroll of -30 gives 30, which the next line cuts to 0.
        scrollTo = Math.max(scrollTo, -mHeaderHeight);
        scrollTo = Math.min(scrollTo, 0);
        final int lastHeaderScroll = mHeaderScroll;
        // Listeners are told only on a change or when forced.
        final boolean unchanged = lastHeaderScroll == scrollTo;
        mHeaderScroll = scrollTo;

        // Non-short-circuit OR on booleans; both sides are evaluated, but the result is the same
        // as with ||.
        if (!unchanged | force) {
            // With height 500 and mHeaderScroll -250, this sends progress 0.5, maxScroll 500 and
            // scroll 250.
            notifyOnHeaderScrollChangeListener(
                    (float) -mHeaderScroll / mHeaderHeight,
                    mHeaderHeight,
                    -mHeaderScroll
            );
        }
    }

    private void notifyOnHeaderScrollChangeListener(float progress, int maxScroll, int scroll) {
        // No listener means the scroll is still recorded but nothing is notified.
        if (mOnHeaderScrollChangedListener != null) {
            mOnHeaderScrollChangedListener.onHeaderScrollChanged(progress, maxScroll, scroll);
        }
    }

    private OnHeaderScrollChangedListener mOnHeaderScrollChangedListener;

    /**
     * 根据头部滚动距离调整ActionBar的透明度
     */
    public class OnHeaderScrollChangedListener {
        /**
         * Inner class, so it uses the enclosing activity's action bar and helper; it ignores
         * progress and computes its own ratio.
         */
        public void onHeaderScrollChanged(float progress, int maxScroll, int scroll) {
            // The header counts as fully scrolled once its bottom reaches the action bar, e.g.
            // maxScroll 500, bar height 100 and scroll 200 give 0.5.
            float ratio = (((float) scroll) / (maxScroll - getActionBar().getHeight()));
            if (ratio > 1) {
                ratio = 1;
            }
            // Cosine easing gives (1 - cos(πr)) / 2: 0 at r = 0, 0.5 at r = 0.5 and 1 at r = 1,
            // changing slowly near both ends.
            float actionBarAlpha = ((1 - ((float) Math.cos(Math.PI * ratio))) * 0.5f);
            // Scaled to 0–255 and truncated, so 0.5 becomes 127.
            getFadingActionBarHelper().setActionBarAlpha((int) (actionBarAlpha * 255));
        }
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener onHeaderScrollChangedListener) {
        mOnHeaderScrollChangedListener = onHeaderScrollChangedListener;
    }
}
