/*
 * Grid adapter whose items are drawable resource IDs, each shown in one ImageView cell. Cells are
 * recycled, and a new one is built only when no convertView is given.
 */
package com.chinamobile.ots.cdn.engine.demo.adpter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

/**
 * 演示界面的站点图标网格：每项一个图标，位置与站点地址列表一一对应
 */
public class MyAdapter extends BaseAdapter {
	private List<Integer> mList;
	private Context context;

	public MyAdapter(List<Integer> mList, Context context) {
		this.mList = mList;
		this.context = context;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// Converts 64 dp to pixels, e.g. a density of 2.0 gives a square cell of 128 by 128
			// pixels.
			int size = (int) (64 * context.getResources().getDisplayMetrics().density);
			imageView.setLayoutParams(new AbsListView.LayoutParams(size, size));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		// Runs for new and recycled cells alike, so a reused view always shows the image for its
		// current position.
		imageView.setImageResource(mList.get(position));
		return imageView;
	}
}
