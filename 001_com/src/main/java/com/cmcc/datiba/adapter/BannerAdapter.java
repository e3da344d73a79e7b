/*
 * Pages through a list of ready-made views for a ViewPager, one view per page. Each view is added
 * to the container when its page is created and removed when the page is destroyed.
 */
package com.cmcc.datiba.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页轮播图的适配器，每页一张图片
 */
public class BannerAdapter extends PagerAdapter {
	/**
	 * Starts empty so that getCount works before setViewList is first called.
	 */
	private List<View> mViewList = new ArrayList<View>();

	public void setViewList(List<View> list) {
		mViewList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mViewList.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page after notifyDataSetChanged, so a
		// replaced view list actually appears.
		return POSITION_NONE;
	}
}
