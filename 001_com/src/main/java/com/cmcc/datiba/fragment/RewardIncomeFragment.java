/*
 * Shows the user's score income history in the pull-to-refresh list from BaseListFragment.
 * Creating the view sets up an income-type RewardAdapter and starts refreshing, which leads to
 * startRefreshTask querying the first page of type 5 history for the logged-in phone number. The
 * engine callbacks replace the adapter's rows, switch to the retry view on an empty list or an
 * error, and end the refresh. onDestroy cancels a query that is still pending.
 */
package com.cmcc.datiba.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.adapter.RewardAdapter;
import com.cmcc.datiba.bean.RewardDetailInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.List;

/**
 * 积分收入明细：奖励页下方的收入记录列表，下拉刷新
 */
public class RewardIncomeFragment extends BaseListFragment implements DTBEngineListener {
	private static final String TAG = RewardIncomeFragment.class.getSimpleName();
	/** 积分历史类型：积分明细（收入） */
	private static final int HISTORY_TYPE_INCOME = 5;
	private static final int PAGE_SIZE = 20;

	private RewardAdapter mAdapter;
	/**
	 * -1 means no query is in flight; any other value is the engine's task id, used to block
	 * duplicate queries and to cancel the query on destroy.
	 */
	private int mQueryHistoryTaskId = -1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mAdapter = new RewardAdapter(getActivity());
		mAdapter.setRewardType(RewardAdapter.TYPE_INCOME);
		mPullToRefreshListView.setAdapter(mAdapter);
		// This is the only place that starts the first load; the refresh state leads to
		// startRefreshTask.
		mPullToRefreshListView.setRefreshing();
		return view;
	}

	@Override
	protected void startRefreshTask() {
		// A second pull while a query is running starts no new task, and the header stays until
		// the running query calls back.
		if (mQueryHistoryTaskId == -1) {
			// Needs the application's user info to be present, since its phone number selects
			// whose history is loaded.
			String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();
			mQueryHistoryTaskId = DTBTaskEngine.getInstance().doQueryScoreHistoryTask(phoneNum,
					HISTORY_TYPE_INCOME, 1, PAGE_SIZE, this);
			LogTracer.printLogLevelDebug(TAG, "QueryScoreHistoryTask start!");
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		if (taskType == DTBTaskType.QUERY_SCORE_HISTORY_TASK) {
			// Cleared first so that the next pull can start a new query.
			mQueryHistoryTaskId = -1;
			// Data that is not a List leaves the old rows in place but still ends the refresh.
			if (extraData instanceof List) {
				mAdapter.clearDataList();
				mAdapter.addItemList((List<RewardDetailInfo>) extraData);
				// An empty result shows the retry panel instead of an empty list.
				if (mAdapter.getCount() == 0) {
					showRetryView();
				}
			}
			refreshFinished();
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		if (taskType == DTBTaskType.QUERY_SCORE_HISTORY_TASK) {
			mQueryHistoryTaskId = -1;
			// Code 3 is what the tasks report for network error or timeout, which have no server
			// message, so a fixed string is shown.
			if (errorCode == 3) {
				SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
			} else if (!TextUtils.isEmpty(errorMsg)) {
				SystemInfo.Toast(getActivity(), errorMsg);
			}
			// Any error hides the list, even if it still holds rows from an earlier load.
			showRetryView();
			refreshFinished();
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels only a query that has not yet called back, then resets the id.
		if (mQueryHistoryTaskId != -1) {
			DTBTaskEngine.getInstance().cancelTask(mQueryHistoryTaskId);
			mQueryHistoryTaskId = -1;
		}
	}
}
