/*
 * Serves as a launcher screen: after inflating its layout, each public method starts one test
 * activity with an explicit intent, six of them in this package and one, CDNEngineTestActivity,
 * from the engine package. The methods keep no state and take no result back.
 */
package com.chinamobile.ots.cdn.engine.demo.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chinamobile.ots.cdn.engine.view.CDNEngineTestActivity;
import com.yongchun.library.R;

public class MainActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cdn_engine_demo);
	}

	/**
	 * Public with a single View parameter, the signature Android requires for a click handler
	 * named from a layout; the View itself is ignored.
	 */
	public void startLiveVideoExcuteTest(View v) {
		startActivity(new Intent(MainActivity.this, TestLiveVideoActivity.class));
	}

	public void startVideoExcuteTest(View v) {
		startActivity(new Intent(MainActivity.this, TestVideoActivity.class));
	}

	public void startBrowseExcuteTest(View v) {
		startActivity(new Intent(MainActivity.this, TestBrowseActivity.class));
	}
	
	public void startDownloadExcuteTest(View v) {
		startActivity(new Intent(MainActivity.this, TestDownloadActivity.class));
	}
	
	public void startAudioExcuteTest(View v) {
		startActivity(new Intent(MainActivity.this, TestAudioActivity.class));
	}
	
	public void startOtherExcuteTest(View v) {
		startActivity(new Intent(MainActivity.this, TestOtherActivity.class));
	}
	
	public void startFragmentExcuteTest(View v) {
		startActivity(new Intent(MainActivity.this, CDNEngineTestActivity.class));
	}
}
