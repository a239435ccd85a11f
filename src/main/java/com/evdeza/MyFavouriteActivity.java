/*
 * Shows the favourites collection layout under a white action bar with the back-arrow icon and the
 * favourites title; it loads no data and handles no events of its own.
 */
package com.evdeza;

import android.os.Bundle;

import com.zalreza.R;

public class MyFavouriteActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_favourite_collection);
	}
	
	/**
	 * 我的收藏界面ActionBar设置
	 */
	@Override
	protected void setCustomActionBar() {
		super.setCustomActionBar();
		mActionBar.getCustomView()
				.setBackgroundColor(getResources().getColor(R.color.white));
		
		mBackButton.setImageResource(R.drawable.backarrow);
		
		setTitle(R.string.myFavourite_title);
		
	}
	
	
}
