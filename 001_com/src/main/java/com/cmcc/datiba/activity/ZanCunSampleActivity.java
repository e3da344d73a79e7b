/*
 * Shows the current user's temporarily stored samples for one project, using the list, loading
 * task and sample-opening logic inherited from BaseSampleActivity. initData takes the project code
 * and name from the ProjectInfo extra and reads the user id. Refreshes request sample type "3" for
 * that project and user, and onResume reloads the list only after a question has been committed.
 */
package com.cmcc.datiba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cmcc.datiba.bean.AccessSampleInfo;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.utils.AppSettingManager;
import com.example.datiba.servey.R;

/**
 * 暂存样本
 */
public class ZanCunSampleActivity extends BaseSampleActivity {
	protected String TAG;
	private String mPrCode;
	private String mUserId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = getClass().getSimpleName();
	}

	@Override
	protected void initData() {
		Intent intent = getIntent();
		ProjectInfo projectInfo = intent.getParcelableExtra("intent_extra_name_project_info");
		// The activity must be started with the ProjectInfo extra; the code has no null check for
		// it.
		mPrCode = projectInfo.getPr_Code();
		mUserId = AppSettingManager.readUserId(this);
		mProjectName = projectInfo.getPr_Name();
	}

	@Override
	protected void initView() {
		TextView titleView = (TextView) findViewById(R.id.text_view_title_bar);
		titleView.setText(R.string.temp_sample_info);
		View backView = findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);

		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void initListView() {
		mSampleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions are one ahead of mSampleList, so position 0 maps to no sample and
				// each other row uses position - 1.
				if (position != 0) {
					AccessSampleInfo bean = mSampleList.get(position -1);
					initSampleInfo(mPrCode, bean.getS_Code());
				}
			}
		});
	}

	@Override
	protected void startRefreshTask() {
		startTask(mPrCode, mUserId, "3");
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The list reloads only when the stored flag says a question was committed, not on every
		// resume.
		if (AppSettingManager.readIsHaveCommitQuestion(this)) {
			mSampleListView.setRefreshing();
			startRefreshTask();
		}
	}
}
