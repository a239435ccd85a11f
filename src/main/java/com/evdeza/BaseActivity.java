/*
 * Base activity that registers itself with ActivityCollector for its lifetime and replaces the
 * system action bar with the custom actionbar_base layout. Each setContentView overload sets the
 * content, then builds the bar, then calls the setUpViewComponent hook, so subclasses can style
 * the bar and bind views once the layout exists. Back-button and right-view clicks are routed to
 * the overridable onBackClick and onRightViewClick hooks.
 */
package com.evdeza;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.util.ActivityCollector;
import com.zalreza.R;

public class BaseActivity extends Activity {
    protected ActionBar mActionBar;
    protected ViewGroup mActionBarView;
    protected ImageButton mBackButton;
    protected TextView mTitle;
    protected TextView mRightView;
    protected View mbase_bar_bottom_line;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Added here and removed in onDestroy, so the collector holds this activity exactly while
        // it is alive.
        ActivityCollector.addActivity(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        setCustomActionBar();
        setUpViewComponent();
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        setCustomActionBar();
        setUpViewComponent();

    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        setCustomActionBar();
        setUpViewComponent();
    }

    protected void setUpViewComponent() {

    }

    /**
     * Subclasses that override this must call super first, since this is what fills mActionBar,
     * mBackButton, mTitle and mRightView; until it runs, setTitle and the right-view setters do
     * nothing because those fields are null.
     */
    protected void setCustomActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar_base);
        mActionBarView = (ViewGroup) findViewById(R.id.actionbar_base);
        mBackButton = (ImageButton) mActionBarView.findViewById(R.id.actionbar_back);
        mTitle = (TextView) mActionBarView.findViewById(R.id.actionbar_title);
        mRightView = (TextView) mActionBarView.findViewById(R.id.actionbar_right);
        mbase_bar_bottom_line = mActionBarView.findViewById(R.id.base_bar_bottom_line);
        initActionBar();
    }

    protected void initActionBar() {
        setViewClickListener(mRightView);
        setBackButtonClickListener(mBackButton);
    }

    protected void setBackButtonClickListener(ImageButton backButton) {
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // onBackClick runs before finish, so a subclass can clean up or set a result
                    // while the activity is still open.
                    onBackClick();
                    finish();
                }
            });
        }
    }

    protected void onBackClick() {

    };

    @Override
    public void setTitle(CharSequence title) {
        // The null check lets callers use setTitle before the bar is built; the call is then
        // silently ignored and does not fall back to the window title.
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    @Override
    public void setTitle(int titleId) {
        if (mTitle != null) {
            mTitle.setText(titleId);
        }
    }

    protected void setViewRightOfActionBar(int resId) {
        if (mRightView != null) {
            mRightView.setText(resId);
        }
    }

    protected void setViewRightOfActionBar(CharSequence text) {
        if (mRightView != null) {
            mRightView.setText(text);
        }
    }

    /**
     * Builds params that pin an added view to the right edge of the bar, vertically centred, with
     * the actionbar_margin_right dimension truncated to whole pixels.
     */
    private RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 相对布局文件的右端对齐。
        layout.addRule(RelativeLayout.CENTER_VERTICAL);// 相对布局文件的垂直居中对齐。
        layout.rightMargin = (int) getResources().getDimension(R.dimen.actionbar_margin_right);
        return layout;
    }

    /**
     * Adds the view alongside the existing right-hand TextView and routes its click to
     * onRightViewClick in the same way.
     */
    protected void setViewRightOfActionBar(View view) {
        if (mActionBarView != null) {
            mActionBarView.addView(view, getLayoutParams());
            setViewClickListener(view);
        }
    }

    protected void setViewClickListener(View view) {
        if (view != null) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRightViewClick();
                }
            });
        }
    }

    protected void onRightViewClick() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.removeActivity(this);
    }

}
