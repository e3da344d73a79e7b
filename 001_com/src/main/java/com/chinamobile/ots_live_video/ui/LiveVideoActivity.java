/*
 * Hosts the live-video test screen. onCreate loads the layout by name through MResource, binds the
 * status TextViews, then installs a LiveVideoFragment with this activity as its data sink. The
 * test code reports progress through the interface setters, and each setter writes its string
 * straight into a TextView. testFinish records the result in the static
 * LiveVideoTestSettings.isFinish and closes the screen. The back key never closes the screen
 * directly; it asks for confirmation and can only set LiveVideoTestSettings.isMuasulStop.
 */
package com.chinamobile.ots_live_video.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.chinamobile.ots_live_video.interfaces.LiveVideoTestDataInterface;
import com.chinamobile.ots_live_video.util.LiveVideoTestSettings;
import com.chinamobile.ots.engine.support.MResource;

public class LiveVideoActivity extends FragmentActivity implements LiveVideoTestDataInterface {

	private Context mContext;
	
	// WEB直播上半部分信息
	private TextView live_video_page_title = null;
	private TextView live_video_load_detail = null;
	private TextView live_video_load_progress = null;
	
	// 监控播放视频下半部分信息，如：视频播放时间，播放速度，缓存速度
	private TextView live_video_video_timeInfo = null;
	private TextView live_video_video_speed = null;
	private TextView live_video_video_buffer_Info = null;
	
	// fragemnt
	private FragmentManager fragmentManager = null;
	private FragmentTransaction fragmentTransaction = null;
	private LiveVideoFragment liveVideoFragment;
	private LinearLayout mLinearLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context is used for every resource lookup by name through MResource.
		mContext = getApplicationContext();
		setContentView(MResource.getIdByName(mContext, "layout", "ots_live_video_layout"));
		// Views are bound before the fragment is added, so setter calls from the test find
		// non-null TextViews. An exception in either step is only printed, leaving the screen
		// partly set up.
		try {
			initView();
			initFragment();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initView(){
		mLinearLayout = (LinearLayout) findViewById(MResource.getIdByName(mContext, "id", "live_video_testInfo_layout"));
		live_video_page_title = (TextView) findViewById(MResource.getIdByName(mContext, "id", "live_video_load_title"));
		live_video_load_detail = (TextView) findViewById(MResource.getIdByName(mContext, "id", "live_video_load_info"));
		live_video_load_progress = (TextView) findViewById(MResource.getIdByName(mContext, "id", "live_video_load_progress"));
		
		live_video_video_timeInfo = (TextView) findViewById(MResource.getIdByName(mContext, "id", "live_video_video_time"));
		live_video_video_speed = (TextView) findViewById(MResource.getIdByName(mContext, "id", "live_video_video_speed"));
		live_video_video_buffer_Info = (TextView) findViewById(MResource.getIdByName(mContext, "id", "live_video_video_buffer_info"));
		
		// When showResult is false the lower info panel is removed from the layout with GONE. Its
		// TextViews still receive text but show nothing.
		if (LiveVideoTestSettings.showResult) {
			mLinearLayout.setVisibility(View.VISIBLE);
		}else {
			mLinearLayout.setVisibility(View.GONE);
		}
	}
	
	private void initFragment(){
		fragmentManager = getSupportFragmentManager();
		fragmentTransaction = fragmentManager.beginTransaction();
		liveVideoFragment = new LiveVideoFragment();
		// Must be set before the transaction commits, because the fragment passes this interface
		// on to LiveVideo in onViewCreated. If set later, LiveVideo would receive null.
		liveVideoFragment.setLiveVideoDataInterface(LiveVideoActivity.this);
		// Replace removes any fragment already in the container before adding this one.
		fragmentTransaction.replace(MResource.getIdByName(mContext, "id", "live_video_continer"), liveVideoFragment);
		fragmentTransaction.commit();
	}

	@Override
	public void setVideoTitle(String videoTitle) {
		// Each setter passes the string unchanged to a view bound in initView. If initView failed,
		// the view is null and the call throws.
		live_video_page_title.setText(videoTitle);
	}

	@Override
	public void setLoadDetail(String loadDetail) {
		live_video_load_detail.setText(loadDetail);
	}

	@Override
	public void setLoadProgress(String loadProgress) {
		live_video_load_progress.setText(loadProgress);
	}

	@Override
	public void setVideoTimeInfo(String videoTimeInfo) {
		live_video_video_timeInfo.setText(videoTimeInfo);
	}

	@Override
	public void setVideoSpeed(String videoSpeed) {
		live_video_video_speed.setText(videoSpeed);
	}

	@Override
	public void setVideoBufferInfo(String videoBufferInfo) {
		live_video_video_buffer_Info.setText(videoBufferInfo);
	}

	@Override
	public void testFinish(boolean testFinish) {
		// The flag is written before finish so that code reading LiveVideoTestSettings after the
		// screen closes sees the result.
		LiveVideoTestSettings.isFinish = testFinish;
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press, so the activity stays open while the dialog is
		// shown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 提示用户是否强制停止测试
			AlertDialog.Builder isExit = new AlertDialog.Builder(this);
			isExit.setTitle("系统提示");
			isExit.setMessage("确定要停止测试吗？");
			isExit.setNegativeButton("停止", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The stop button only raises the shared flag and dismisses the dialog.
					// Nothing in this handler closes the activity.
					LiveVideoTestSettings.isMuasulStop = true;
					dialog.dismiss();
				}
			});
			isExit.setPositiveButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel just dismisses the dialog, and the test keeps running.
					dialog.dismiss();
				}
			});
			isExit.show();
			return true;
		}
		// Keys other than back get the default handling.
		return super.onKeyDown(keyCode, event);
	}
}
