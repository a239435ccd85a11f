/*
 * FragmentActivity counterpart of BaseActivity: it registers with ActivityCollector between
 * onCreate and onDestroy, builds the custom actionbar_base bar after every setContentView overload
 * and then calls setUpViewComponent. It also wraps three support-library fragment transactions
 * (show, replace and add), and the last two push onto the back stack so the system back key undoes
 * them. The right-hand text view starts hidden here, so a subclass must make it visible before
 * text set through setViewRightOfActionBar shows.
 */
package com.evdeza;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evdeza.util.ActivityCollector;
import com.zalreza.R;

public class BaseFragmentActivity extends FragmentActivity {
    protected ActionBar mActionBar;
    protected ViewGroup mActionBarView;
    protected TextView mTitle;
    protected TextView mRightView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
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
     * Only makes an already added, hidden fragment visible, and it is not put on the back stack,
     * so back does not hide it again; commit is asynchronous, so the change appears after the
     * current message is handled.
     */
    public void showFragment(Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.show(f);
        ft.commit();
    }

    /**
     * Replaces whatever fragments sit in container id with f; addToBackStack(null) records the
     * transaction unnamed so pressing back restores the previous fragments.
     */
    public void replaceFragment(int id, Fragment f) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(id, f);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Unlike replace, this keeps the existing fragments in the container and stacks f over them;
     * the tag allows a later lookup with findFragmentByTag.
     */
    protected void addFragment(int id, Fragment f, String tag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(id, f, tag);
        ft.addToBackStack(null);
        ft.commit();
    }

    protected void setCustomActionBar() {
        mActionBar = getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar_base);
        mActionBarView = (ViewGroup) findViewById(R.id.actionbar_base);
        mTitle = (TextView) mActionBarView.findViewById(R.id.actionbar_title);
        mRightView = (TextView) mActionBarView.findViewById(R.id.actionbar_right);
        // Hidden by default, unlike BaseActivity; setViewRightOfActionBar only changes the text
        // and does not reveal the view.
        mRightView.setVisibility(View.GONE);
        initActionBar();
    }

    protected void initActionBar() {
        setViewClickListener(mRightView);
        setBackButtonClickListener(mActionBarView);
    }

    /**
     * The back button is found by id inside the bar rather than kept in a field; clicking it runs
     * onBackClick and then finishes the whole activity, not just the top fragment.
     */
    protected void setBackButtonClickListener(View parent) {
        ImageButton backButton = (ImageButton) parent.findViewById(R.id.actionbar_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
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

    private RelativeLayout.LayoutParams getLayoutParams() {
        RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);// 相对布局文件的右端对齐。
        layout.addRule(RelativeLayout.CENTER_VERTICAL);// 相对布局文件的垂直居中对齐。
        layout.rightMargin = (int) getResources().getDimension(R.dimen.actionbar_margin_right);
        return layout;
    }

    /**
     * The extra view is added to the bar with right-aligned, vertically centred params and the
     * actionbar_margin_right margin, and its click goes to onRightViewClick.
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
