/*
 * Shows the user's inbox messages in the list view supplied by BaseSampleActivity.
 * startRefreshTask asks DTBTaskEngine for the inbox of the current user id. The engine answers
 * through the listener callbacks, which handle only task type 2. On success the returned list is
 * bound to a new InboxMessageAdapter; on an INBOX_FAILED error a retry view is shown. mInboxTaskId
 * lets only one request run at a time, and onDestroy cancels a request that is still pending.
 */
package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.cmcc.datiba.adapter.InboxMessageAdapter;
import com.cmcc.datiba.bean.InboxMessageBean;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 * 
 * 
 */
public class InboxMessageActivity extends BaseSampleActivity implements View.OnClickListener,
		DTBEngineListener {
	/**
	 * Null until super.onCreate has returned, since it is assigned only after that call.
	 */
	protected String TAG;
	private InboxMessageAdapter mInboxAdapter; // 消息列表适配器
	private int mInboxTaskId = -1; // 收件箱任务的Id
	private List<InboxMessageBean> mMessageList; // 消息列表

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initView() {
		// 设置actionbar 标题
		((TextView) findViewById(R.id.text_view_title_bar))
				.setText(R.string.title_activity_inbox_message);
		// 返回键
		View backView = findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InboxMessageActivity.this.finish();
			}
		});
	}

	@Override
	protected void initListView() {

	}

	@Override
	protected void startRefreshTask() {
		// A refresh while a request is pending is ignored.
		if (mInboxTaskId == -1) {
			String uid = DaTiBaApplication.getUserInfo().getUserId();
			mInboxTaskId = DTBTaskEngine.getInstance().doInbox(uid, this);
			LogTracer.printLogLevelDebug(TAG, "开始获取消息了");

			MATrackHelper.onGetMessageListStart(this);
			BaiduDataStatisticsHelper.getInstance(this).onGetMessageListStart(this);
		}
	}

	/**
	 * Each success creates a new adapter and sets it on the list. Data that is not a List leaves
	 * the current list and adapter in place.
	 */
	private void handleInboxTaskSuccess(Object extraData) {
		if (extraData instanceof List) {
			mMessageList = (ArrayList<InboxMessageBean>) extraData;
			mInboxAdapter = new InboxMessageAdapter(this, mMessageList);
			mSampleListView.setAdapter(mInboxAdapter);
			mInboxAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
		switch (taskType) {
			case 2 :
				// Only code 0 clears the task id and updates the list. Any other code leaves the
				// id set and the refresh running.
				if (succeedCode == 0) {
					mInboxTaskId = -1;
					handleInboxTaskSuccess(extraData);
					stopRefresh();
					MATrackHelper.onGetMessageListSuccess(this);
					BaiduDataStatisticsHelper.getInstance(this).onGetMessageListSuccess(this);
					MATrackHelper.onGetMessageListEnd(this);
					BaiduDataStatisticsHelper.getInstance(this).onGetMessageListEnd(this);
				}
				break;
			default :
				break;
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
		switch (taskType) {
			case 2 :
				// Every error clears the id and stops the refresh. The retry view and failure
				// events appear only for INBOX_FAILED.
				mInboxTaskId = -1;
				if (errorCode == DTBTaskResult.INBOX_FAILED) {
					showRetryView();
					MATrackHelper.onGetMessageListFailed(this);
					BaiduDataStatisticsHelper.getInstance(this).onGetMessageListFailed(this);
					MATrackHelper.onGetMessageListEnd(this);
					BaiduDataStatisticsHelper.getInstance(this).onGetMessageListEnd(this);
				}
				stopRefresh();
				break;
			default :
				break;
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
		LogTracer.printLogLevelDebug(TAG, "onDTBEngineInProgress");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending request by its id and clears the id.
		if (mInboxTaskId != -1) {
			DTBTaskEngine.getInstance().cancelTask(mInboxTaskId);
			mInboxTaskId = -1;
		}
	}

}
