/*
 * Supplies a fixed list of fragments to a ViewPager by index; the page count equals the list size.
 */
package com.cmcc.datiba.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * ViewPager中各页Fragment的适配器
 */
public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
	/**
	 * FragmentPagerAdapter keeps fragments it has created in the FragmentManager, so getItem is
	 * called only for pages not yet created.
	 */
	private ArrayList<Fragment> mFragmentList;

	public MyFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> list) {
		super(fm);
		mFragmentList = list;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragmentList.get(position);
	}

	@Override
	public int getCount() {
		return mFragmentList.size();
	}
}
