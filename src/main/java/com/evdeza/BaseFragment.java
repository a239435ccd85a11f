/*
 * Base fragment that, once its host activity is created, replaces the activity's action bar with
 * the custom actionbar_base layout and then calls the setUpViewComponent hook. It keeps its own
 * references to the bar, title and right-hand view, so each fragment that runs setCustomActionBar
 * rebuilds the shared bar for itself. Back-button and right-view clicks go to onBackClick and
 * onRightViewClick; unlike the activity bases, the back handler does not finish anything.
 */
package com.evdeza;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalreza.R;

public abstract class BaseFragment extends Fragment {
    protected ActionBar mActionBar;
    protected ViewGroup mActionBarView;
    protected TextView mTitle;
    protected TextView mRightView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs here, after the host activity's onCreate has finished, so the activity's action bar
        // and this fragment's view both exist before the hooks run.
        setCustomActionBar();
        setUpViewComponent();
    }

    protected void setUpViewComponent() {

    }

    protected void setCustomActionBar() {
        mActionBar = getActivity().getActionBar();
        mActionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        mActionBar.setCustomView(R.layout.actionbar_base);
        // Searched inside the custom view itself, because Fragment has no findViewById of its own.
        mActionBarView = (ViewGroup) mActionBar.getCustomView().findViewById(R.id.actionbar_base);
        mTitle = (TextView) mActionBarView.findViewById(R.id.actionbar_title);
        mRightView = (TextView) mActionBarView.findViewById(R.id.actionbar_right);
        initActionBar();
    }

    protected void initActionBar() {
        setViewClickListener(mRightView);
        setBackButtonClickListener(mActionBarView);
    }

    /**
     * The back button is looked up by id inside the given parent, so no field holds it; a layout
     * without actionbar_back leaves back clicks unbound.
     */
    protected void setBackButtonClickListener(View parent) {
        ImageButton backButton = (ImageButton) parent.findViewById(R.id.actionbar_back);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the hook runs; the host activity stays open unless a subclass's
                    // onBackClick closes it or pops the back stack.
                    onBackClick();
                }
            });
        }
    }

    protected void onBackClick() {

    };

    public void setTitle(CharSequence title) {
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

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
     * Adds an extra view at the right of the bar with the same click routing as mRightView;
     * ignored if setCustomActionBar has not run yet.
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
    public void onDestroy() {
        super.onDestroy();
    }
}
