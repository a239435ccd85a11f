package com.valvatec.viewpage;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.zalreza.R;

/**
 * The guide pages of the older flow. Its last page, Fragment4, enters com.zalreza.BaseActivity.
 */
public class ViewPagerActivity extends FragmentActivity {

	/** Set by BaseActivity when the user leaves the app with a double Back. */
	public static boolean flag_back = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.viewpager);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				return new Fragment4();
			}

			@Override
			public int getCount() {
				return 1;
			}
		});
	}
}
