/*
 * Places subclass content in a FrameLayout and turns its vertical scroll into a header offset that
 * is reported to a listener. onCreateView gets the content from onCreateContentView. Unless the
 * content is a ListView, it wraps it in a RefreshScrollView, passes that to init and feeds each
 * scroll change into scrollHeaderTo. scrollHeaderTo clamps and stores the offset, then reports
 * progress, height and scroll. The default listener fades the action bar through
 * mFadingActionBarHelper.
 */
package com.evdeza;

import android.annotation.TargetApi;
import android.app.Activity;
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

@TargetApi(14)
public abstract class HeaderFragment extends BaseFragment {
    private static final String TAG = HeaderFragment.class.getSimpleName();

    /**
     * Copied into mHeaderHeight only in onCreateView, so changing it later leaves existing views
     * alone; it also divides progress, so zero would give NaN or infinity.
     */
    public static int fheaderHeight = 200;



    protected FadingActionBarHelper mFadingActionBarHelper;

    private FrameLayout mFrameLayout;

    private int mHeaderHeight;
    /**
     * Last clamped offset, always between -mHeaderHeight and 0; it starts at 0, which is why the
     * first report must be forced.
     */
    private int mHeaderScroll;

    public OnHeaderScrollChangedListener mOnHeaderScrollChangedListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Activity activity = getActivity();
        assert activity != null;
        mFrameLayout = new FrameLayout(activity);
        View content = onCreateContentView(inflater, mFrameLayout);

        mHeaderHeight = fheaderHeight;
        // ListView content is added as it is with no scroll listener here, so only wrapped content
        // reports header scroll.
        if (!(content instanceof ListView)) {
            /**
             * 如果不是ListView的子类，则包裹在RefreshScrollView中以监听滚动
             */
            LinearLayout view = new LinearLayout(activity);
            view.setLayoutParams(new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            view.setOrientation(LinearLayout.VERTICAL);
            view.addView(content);


            RefreshScrollView scrollView = new RefreshScrollView(activity);
            scrollView.addView(view);
            scrollView.setFillViewport(true);
            scrollView.setOnScrollChangedListener(new RefreshScrollView.OnScrollChangedListener() {
                @Override
                public void onScrollChanged(ScrollView who, int l, int t, int oldl,
                                            int oldt) {
                    // Scroll position t becomes a negative offset: t 50 gives -50, and t 250 with
                    // a 200 header clamps to -200.
                    scrollHeaderTo(-t);
                }
            });
            init(scrollView);
            content = scrollView;
        }

        mFrameLayout.addView(content);

        // Forced because mHeaderScroll already equals 0, so an unforced call would report nothing
        // and the starting alpha would never be set.
        mFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                scrollHeaderTo(0, true /* force */);
            }
        });


        return mFrameLayout;
    }

    public abstract void init(RefreshScrollView scrollView);

    public abstract View onCreateContentView(LayoutInflater inflater, ViewGroup container);

    private void scrollHeaderTo(int scrollTo) {
        scrollHeaderTo(scrollTo, false);
    }

    @TargetApi(11)
    private void scrollHeaderTo(int scrollTo, boolean forceChange) {
        scrollTo = Math.min(Math.max(scrollTo, -mHeaderHeight), 0);
        int oldHeaderScroll = mHeaderScroll;
        mHeaderScroll = scrollTo;
        // Reports when forced or when the clamped value changed, dropping repeats; height 200 and
        // offset -50 give progress 0.25, height 200, scroll 50.
        if (!(!forceChange & oldHeaderScroll == scrollTo)) {
            notifyOnHeaderScrollChangeListener((float) (-scrollTo) / mHeaderHeight, mHeaderHeight, -scrollTo);
        }
    }

    private void notifyOnHeaderScrollChangeListener(float progress, int height, int scroll) {
        if (mOnHeaderScrollChangedListener != null)
            mOnHeaderScrollChangedListener.onHeaderScrollChanged(progress, height, scroll);
    }

    public void setOnHeaderScrollChangedListener(OnHeaderScrollChangedListener listener) {
        mOnHeaderScrollChangedListener = listener;
    }

    private FadingActionBarHelper getFadingActionBarHelper() {
        return mFadingActionBarHelper;

    }

    public class OnHeaderScrollChangedListener {

        public void onHeaderScrollChanged(float progress, int height, int scroll) {
            if (getActivity() != null) {
                // The fade completes once scroll reaches header height minus action bar height,
                // and capping at 1 keeps the bar opaque beyond that.
                float ratio = (float) scroll / (height - getActivity().getActionBar().getHeight());
                if (ratio > 1) {
                    ratio = 1;
                }

                // Cosine ease: ratio 0, 0.5 and 1 map to 0, 0.5 and 1, starting and ending
                // slowly. A value of 0.5 gives alpha 127.
                float actionBarAlpha = (1 - (float) Math.cos(ratio * Math.PI)) * 0.5f;

                // Alpha from 0 to 1 is scaled to 0 to 255 and truncated by the int cast.
                getFadingActionBarHelper().setActionBarAlpha((int) (0xff * actionBarAlpha));
            }
        }
    }
}
