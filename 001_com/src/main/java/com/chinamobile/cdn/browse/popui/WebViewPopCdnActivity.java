/*
 * Host activity for the pop-up browse test. It sets the screen orientation from the shared
 * settings, sets a layout found by name, writes a start line to the task log, and places a
 * WebBrowersCdn fragment in its frame. It implements BrowseViewCdnInterface so the fragment can
 * end the test. Ending it sets the shared isfinish flag and then finishes the activity. The back
 * key is consumed, so the test cannot be left that way.
 */
package com.chinamobile.cdn.browse.popui;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;

import com.chinamobile.cdn.browse.util.BrowseCdnTestSettings;
import com.chinamobile.cdn.browse.util.FileUtil;
import com.chinamobile.cdn.browse.util.ReflexResource;

public class WebViewPopCdnActivity extends FragmentActivity implements BrowseViewCdnInterface{

	private Context mContext;
	
	private FragmentManager fragmentManager;
	private WebBrowersCdn WebBrowers = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = getApplicationContext();
		// Only "horizontal" and "vertical" are matched exactly. Any other value leaves the
		// requested orientation unchanged.
		if(BrowseCdnTestSettings.orientation.equals("horizontal")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else if(BrowseCdnTestSettings.orientation.equals("vertical")){
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(ReflexResource.getIdByName(mContext, "layout", "ots_webbrower_pop_layout"));
		try {
			// Any exception from the log write or the fragment transaction is printed and ignored,
			// which leaves the frame empty.
			initFragment();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initFragment() {
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log", "启动弹出模式测试,\r\n", true,BrowseCdnTestSettings.taskItemLogFileName);
		
		fragmentManager = getSupportFragmentManager();
		
	    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			WebBrowers = new WebBrowersCdn();
			// replace removes any fragment already in the frame before adding the new one.
			fragmentTransaction.replace(ReflexResource.getIdByName(mContext, "id", "ots_webbrower_pop_frame"), WebBrowers);
	      
	    fragmentTransaction.commit();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true marks the back press as handled, so the default finish never runs.
			return true;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void finishContainer() {
		// The flag is set before finish() so code reading the shared settings can see that the
		// test ended.
		BrowseCdnTestSettings.isfinish = true;
		finish();
	} 
}
