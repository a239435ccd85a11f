/*
 * Shows a static about-us screen. setContentView in the base class triggers setCustomActionBar,
 * which here turns the bar white, swaps the back icon and sets the title.
 */
package com.evdeza;

import android.os.Bundle;

import com.zalreza.R;

public class AboutUsActivity extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.mine_about_us);
	}
	
	@Override
    protected void setCustomActionBar() {
        super.setCustomActionBar();
        mActionBar.getCustomView().setBackgroundColor(getResources().getColor(R.color.white));
        mBackButton.setImageResource(R.drawable.backarrow);
        setTitle(R.string.aboutUsActivity_title);

	}
}
