/*
 * Hosts the location picker: an action bar with back, clear and search controls around a text
 * field, above a content area that swaps fragments as the text changes. Empty text shows the
 * reused Location_position_fragment. Any other text builds a fresh Location_search_fragment with
 * the text as its "content" argument and starts a thread on the public runnable. Back presses go
 * first to the fragment registered through setSelectedFragment, then to the activity's own
 * back-stack handling.
 */
package com.evdeza;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.evdeza.util.BackHandledInterface;
import com.zalreza.R;

public class LocationActivity extends BaseFragmentActivity implements
		BackHandledInterface {
	/**
	 * Public and not assigned in this class. The search button and each non-empty text change both
	 * start a new Thread on whatever it holds at that moment.
	 */
	public Runnable runnable;
	/**
	 * Holds the last non-empty text from the field, readable through getEditContent. Clearing the
	 * field leaves the old value in place.
	 */
	private String editContent;
	private BackHandledFragment_Location mBackHandledFragment;
	// ActionBar自定义view的控件
	private ImageButton backBtn, deleteBtn;
	private Button searchBtn;
	private EditText search_et;
	// Fragment
	private Fragment position_frag, search_frag;
	// 控件的点击事件
	private android.view.View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.back_location_btn:
				LocationActivity.this.finish();
				break;
			case R.id.position_del_ib:
				search_et.setText("");
				break;
			case R.id.position_search_btn:
				Thread searchThread = new Thread(runnable);
				searchThread.start();
				break;
			default:
				break;
			}
		}
	};

	// 输入框的文本监听
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		// 当文本被改变
		public void afterTextChanged(Editable s) {
			// Clearing the text, which the delete button also does, returns to the position
			// fragment and disables search.
			if (s.length() == 0) {
				deleteBtn.setVisibility(View.INVISIBLE);
				// 此时进入手动选择的界面
				if (position_frag == null) {
					position_frag = new Location_position_fragment();
					replaceFragment(R.id.location_content_fl, position_frag);
				} else {
					replaceFragment(R.id.location_content_fl, position_frag);
				}
				// 使得搜索不可用
				searchBtn.setEnabled(false);
			} else {
				deleteBtn.setVisibility(View.VISIBLE);
				searchBtn.setEnabled(true);
				editContent = s.toString();
				// 此时启动输入匹配——Fragment
				Bundle bundle = new Bundle();
				bundle.putString("content", editContent);
				// Each change makes a new search fragment, so its arguments carry the text as of
				// that keystroke.
				search_frag = null;
				search_frag = new Location_search_fragment();
				search_frag.setArguments(bundle);
				replaceFragment(R.id.location_content_fl, search_frag);

				// 启动线程：
				Thread searchThread = new Thread(runnable);
				searchThread.start();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.locationactivity);

	}

	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.setCustomView(R.layout.actionbar_location);
		// mActionBarView的控件的设定
		View mActionBarView = mActionBar.getCustomView();
		backBtn = (ImageButton) mActionBarView
				.findViewById(R.id.back_location_btn);
		deleteBtn = (ImageButton) mActionBarView
				.findViewById(R.id.position_del_ib);
		searchBtn = (Button) mActionBarView
				.findViewById(R.id.position_search_btn);
		// 进行控件点击事件的设置
		backBtn.setOnClickListener(clickListener);
		deleteBtn.setOnClickListener(clickListener);
		searchBtn.setOnClickListener(clickListener);
		// 输入框控件设定以及文本监听
		search_et = (EditText) mActionBarView.findViewById(R.id.search_et);
		search_et.addTextChangedListener(textWatcher);
	}

	public String getEditContent() {
		return editContent;
	}

	@Override
	protected void setUpViewComponent() {
		// The position fragment is created once here and reused whenever the text is cleared
		// later.
		if (position_frag == null) {
			position_frag = new Location_position_fragment();
			replaceFragment(R.id.location_content_fl, position_frag);
		} else {
			replaceFragment(R.id.location_content_fl, position_frag);
		}
	}

	// 重写返回事件，如果没有Fragment返回栈的Fragment就弹出if Activity
	// else fragment返回
	@Override
	public void onBackPressed() {
		// A registered fragment that returns true consumes the press, and nothing else happens.
		if (mBackHandledFragment != null && mBackHandledFragment.onBackPressed()) {
		} else {
			// With exactly one stack entry the activity closes. Otherwise the stack is emptied and
			// a new position fragment replaces the content.
			if (getSupportFragmentManager().getBackStackEntryCount() == 1) {
				finish();
			} else {
				// With a null name, POP_BACK_STACK_INCLUSIVE pops every entry. The
				// position fragment is then rebuilt.
				getSupportFragmentManager().popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
				position_frag = null;
				position_frag = new Location_position_fragment();
				replaceFragment(R.id.location_content_fl, position_frag);
			}
		}
	}

	// 这个是BackHandledInterface里面的接口方法，
	// 由Fragment调用，设定当前处理返回键事件的Fragment
	@Override
	public void setSelectedFragment(BackHandledFragment_Location selectedFragment) {
		// Fragments call this to register themselves; Location_position_fragment does so in
		// onStart.
		this.mBackHandledFragment = selectedFragment;
	}
	
	/**
	 * Registrations of this other fragment type are ignored, so such fragments never receive back
	 * presses here.
	 */
	@Override
	public void setSelectedFragment(BackHandledFragment selectedFragment) {
	}
}
