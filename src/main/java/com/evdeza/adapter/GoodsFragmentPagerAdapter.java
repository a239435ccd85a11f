/*
 * Supplies a ViewPager with fragments taken by index from a list the caller supplies.
 * FragmentPagerAdapter asks getItem only for pages whose fragment it has not created yet.
 */
package com.evdeza.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the goods screen's tabs: one fragment per page, in list order.
 */
public class GoodsFragmentPagerAdapter extends FragmentPagerAdapter {
    private List<Fragment> fragmentList;

    public GoodsFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        super(fm);
        // The list is kept as given, so later edits to it change the pages, and the pager learns
        // of them only through notifyDataSetChanged.
        this.fragmentList = fragmentList;
    }

    @Override
    public Fragment getItem(int position) {
        // position runs from 0 to getCount() - 1.
        return fragmentList.get(position);
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }
}
