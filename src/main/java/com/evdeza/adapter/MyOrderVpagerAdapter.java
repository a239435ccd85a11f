package com.evdeza.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages of the order screen's tabs: one fragment per page, in list order.
 */
public class MyOrderVpagerAdapter extends GoodsFragmentPagerAdapter {

	public MyOrderVpagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
		super(fm, fragmentList);
	}
}
