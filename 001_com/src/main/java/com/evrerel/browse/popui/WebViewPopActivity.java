/*
 * Fragment host activity for the pop-up browse test. onCreate sets the screen orientation from
 * BrowseTestSettings.orientation, sets a layout found by name, and puts a new WebBrowers1 into the
 * frame. That fragment can call back through finishContainer. finishContainer raises the shared
 * isfinish flag and then closes the activity. The Back key is consumed, so the activity does not
 * close on Back.
 */
package com.evrerel.browse.popui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.FileUtil;
import com.chinamobile.cdn.browse.util.ReflexResource;

/**
 * @description Fragment容器布局activity
 */
public class WebViewPopActivity extends FragmentActivity implements
		BrowseViewInterface {
	private Context mContext;
	private FragmentManager fragmentManager;
	private WebBrowers1 WebBrowers = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// Only "horizontal" and "vertical" change the orientation; any other value keeps the
		// default.
		if (BrowseTestSettings.orientation.equals("horizontal")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);// 横屏

		} else if (BrowseTestSettings.orientation.equals("vertical")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 竖屏
		}
		setContentView(ReflexResource.getIdByName(mContext, "layout",
				"ots_webbrower_pop_layout"));

		// A failure while adding the fragment is printed, and the activity stays open with an
		// empty frame.
		try {
			initFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void initFragment() {
		// Appends a start line to the browse log before the fragment transaction.
		FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath,
				".browse.log", "启动弹出模式测试" + "," + "\r\n", true,
				BrowseTestSettings.taskItemLogFileName);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();
		WebBrowers = new WebBrowers1();
		// Replace, rather than add, leaves a single fragment in the frame.
		fragmentTransaction.replace(
				ReflexResource.getIdByName(mContext, "id",
						"ots_webbrower_pop_frame"), WebBrowers);
		fragmentTransaction.commit();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back returns true and is swallowed; every other key goes to the default handling.
		return keyCode == KeyEvent.KEYCODE_BACK ? true : super.onKeyDown(
				keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finishContainer() {
		// The shared flag is set before finish() so code reading BrowseTestSettings.isfinish can
		// see that the container has exited.
		BrowseTestSettings.isfinish = true;
		finish();
	}
}
