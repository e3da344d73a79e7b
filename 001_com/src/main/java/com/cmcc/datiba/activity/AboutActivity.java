/*
 * Shows a title bar with a back button that closes the screen, and a version line filled from the
 * label_version format string with the app's version name.
 */
package com.cmcc.datiba.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.cmcc.datiba.utils.CommonUtils;
import com.example.datiba.servey.R;

/**
 * 关于：应用名称与版本
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, which would otherwise make it
		// throw once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_about);

		((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.title_activity_about);
		View backView = findViewById(R.id.btn_back);
		backView.setVisibility(View.VISIBLE);
		backView.setOnClickListener(this);

		((TextView) findViewById(R.id.textView_version)).setText(
				getString(R.string.label_version, CommonUtils.getAppVersionName(this)));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back) {
			finish();
		}
	}
}
