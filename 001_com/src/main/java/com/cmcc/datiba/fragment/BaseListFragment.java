/*
 * Serves as the base for pull-to-refresh list screens. It inflates a layout that holds the list
 * and a no-data panel, and it sends both pull-down and the retry button into startRefreshTask.
 * Subclasses load data there and, when the load ends, call showListView, showRetryView and
 * refreshFinished. Pull-up does nothing.
 */
package com.cmcc.datiba.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.example.datiba.servey.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 下拉刷新列表的Fragment基类：下拉或点击重试时调用startRefreshTask，
 * 无数据时显示重试界面。
 */
public class BaseListFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView> {

	/**
	 * Set in onCreateView; the show and refresh helpers assume that onCreateView has already run.
	 */
	protected PullToRefreshListView mPullToRefreshListView;
	protected View mNoDataView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_base_list, container, false);
		mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pullToRefresh_listView);
		// Registering this fragment is what sends pull-down gestures to onPullDownToRefresh.
		mPullToRefreshListView.setOnRefreshListener(this);
		mNoDataView = view.findViewById(R.id.layout_no_data_sample);
		// The retry button sits inside the no-data panel and is handled in onClick.
		view.findViewById(R.id.textView_retry_sample).setOnClickListener(this);
		return view;
	}

	/**
	 * 加载列表数据，由子类实现
	 */
	protected void startRefreshTask() {
	}

	protected void showListView() {
		mPullToRefreshListView.setVisibility(View.VISIBLE);
		mNoDataView.setVisibility(View.GONE);
	}

	/**
	 * The list and the no-data panel are switched together, so exactly one of them is visible
	 * after either helper runs.
	 */
	protected void showRetryView() {
		mPullToRefreshListView.setVisibility(View.GONE);
		mNoDataView.setVisibility(View.VISIBLE);
	}

	protected void refreshFinished() {
		// Ends the library's refreshing state; subclasses call it after every load, whether it
		// succeeded or failed.
		mPullToRefreshListView.onRefreshComplete();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.textView_retry_sample) {
			// The list is made visible first so that its refreshing header can be seen.
			showListView();
			// setRefreshing puts the list into refreshing state, and through the registered
			// listener that leads to onPullDownToRefresh and so to startRefreshTask.
			mPullToRefreshListView.setRefreshing();
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		startRefreshTask();
	}

	/**
	 * Left empty: pull-up gestures load nothing here.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}
}
