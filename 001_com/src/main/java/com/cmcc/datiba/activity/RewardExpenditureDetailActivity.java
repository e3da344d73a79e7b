/*
 * Shows the list of points the user has spent on exchanges. onCreate asks for page 1 of the
 * expenditure history for the user's phone number, at most PAGE_SIZE records, and keeps the
 * returned task id. The success callback appends the records to a RewardAdapter in expenditure
 * mode and shows the no-data text when the adapter ends up empty. If the query is still pending
 * when the screen is destroyed, onDestroy cancels it using the kept id.
 */
package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.datiba.adapter.RewardAdapter;
import com.cmcc.datiba.bean.RewardDetailInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.List;

/**
 * 积分支出记录：兑换所花费积分的列表
 */
public class RewardExpenditureDetailActivity extends BaseActivity implements View.OnClickListener,
		DTBEngineListener {
	/** 积分历史类型：兑换成功（支出） */
	private static final int HISTORY_TYPE_EXPENDITURE = 1;
	/**
	 * Only page 1 is ever requested in this screen.
	 */
	private static final int PAGE_SIZE = 20;

	private RewardAdapter mAdapter;
	private TextView mTextViewNoData;
	/**
	 * -1 when no query is pending; both callbacks reset it, so onDestroy never cancels a task that
	 * has already finished.
	 */
	private int mQueryHistoryTaskId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_reward_expenditure_detail);

		((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.title_activity_reward_expenditure);
		View backView = findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		mTextViewNoData = (TextView) findViewById(R.id.textView_no_data);
		mAdapter = new RewardAdapter(this);
		mAdapter.setRewardType(RewardAdapter.TYPE_EXPENDITURE);
		((ListView) findViewById(R.id.list_view)).setAdapter(mAdapter);

		String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();
		mQueryHistoryTaskId = DTBTaskEngine.getInstance().doQueryScoreHistoryTask(phoneNum,
				HISTORY_TYPE_EXPENDITURE, 1, PAGE_SIZE, this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		if (taskType == DTBTaskType.QUERY_SCORE_HISTORY_TASK) {
			mQueryHistoryTaskId = -1;
			if (extraData instanceof List) {
				// Records are added after any rows already in the adapter rather than replacing
				// them.
				mAdapter.addItemList((List<RewardDetailInfo>) extraData);
			}
			// Decided from the adapter count after appending, so a non-list result on an empty
			// adapter still shows the no-data text.
			mTextViewNoData.setVisibility(mAdapter.getCount() == 0 ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		if (taskType == DTBTaskType.QUERY_SCORE_HISTORY_TASK) {
			mQueryHistoryTaskId = -1;
			// The no-data text is shown on any error, even when the adapter already holds rows.
			mTextViewNoData.setVisibility(View.VISIBLE);
			// Code 3 is the network failure code; for other errors a toast appears only when the
			// server message is non-empty.
			if (errorCode == 3) {
				SystemInfo.Toast(this, R.string.network_connect_failed);
			} else if (!TextUtils.isEmpty(errorMsg)) {
				SystemInfo.Toast(this, errorMsg);
			}
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels only a query that is still pending, then marks that no query is pending any
		// more.
		if (mQueryHistoryTaskId != -1) {
			DTBTaskEngine.getInstance().cancelTask(mQueryHistoryTaskId);
			mQueryHistoryTaskId = -1;
		}
	}
}
