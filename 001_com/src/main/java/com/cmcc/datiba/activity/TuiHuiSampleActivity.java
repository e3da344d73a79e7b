/*
 * Lists samples for one project on top of the list handling in BaseSampleActivity. initData reads
 * the project code and name from the ProjectInfo extra and the user id from AppSettingManager.
 * startRefreshTask asks the base class to load samples for them with the fixed third argument "9".
 * Tapping a row opens that sample through initSampleInfo.
 */
package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.cmcc.datiba.bean.AccessSampleInfo;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.utils.AppSettingManager;
import com.example.datiba.servey.R;

public class TuiHuiSampleActivity extends BaseSampleActivity {

	private String mPrCode;
	private String user_id;

	protected String TAG;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getSimpleName();
	}

	@Override
	protected void initData() {

		// The launching intent must carry this extra; without it info is null and getPr_Code
		// throws.
		ProjectInfo info = getIntent().getParcelableExtra(
				"intent_extra_name_project_info");

		mPrCode = info.getPr_Code();
		user_id = AppSettingManager.readUserId(this);

		mProjectName = info.getPr_Name();
	}

	@Override
	protected void initView() {
		TextView title = (TextView) findViewById(R.id.text_view_title_bar);
		title.setText(R.string.reject_sample_info);
		View back = findViewById(R.id.btn_back);
		back.setVisibility(View.VISIBLE);
		back.setOnClickListener(new View.OnClickListener() {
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 is treated as a non-sample row, and later rows are shifted down by one to
				// index mSampleList; for example, position 3 opens mSampleList.get(2).
				if (position == 0) {
					return;
				}
				AccessSampleInfo bean = mSampleList.get(position - 1);
				initSampleInfo(mPrCode, bean.getS_Code());
			}
		});
	}

	@Override
	protected void startRefreshTask() {
		startTask(mPrCode, user_id, "9");
	}

}
