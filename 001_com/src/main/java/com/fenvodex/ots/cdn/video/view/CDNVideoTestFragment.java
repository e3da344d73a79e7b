/*
 * Runs the video test inside an Activity: the inflated layout supplies the WebView and a progress
 * bar, which CDNVideoView receives along with the measured app's uid and this fragment as its
 * callback target. The callbacks update the bar, send "ots_cdn_video" broadcasts tagged by a
 * "flag" extra, save a screenshot, or close the host Activity. Three receivers registered on the
 * Activity record in the static pauseType why the test paused (screen off, incoming call) or stop
 * the test on request. They are removed when the test finishes or the view is destroyed, whichever
 * happens first.
 */
package com.fenvodex.ots.cdn.video.view;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;
import com.fenvodex.ots.cdn.video.model.CDNVideoView;
import com.fenvodex.ots.cdn.video.utils.CDNVideoTestSetting;
import com.fenvodex.ots.cdn.video.utils.FileUtil;
import com.chinamobile.cdn.browse.util.ReflexResource;
import com.fenvodex.ots.cdn.video.viewInterface.CDNVideoTestInterface;

import java.util.List;

/**
 * 视频测试fragment
 * 
 */
public class CDNVideoTestFragment extends Fragment implements CDNVideoTestInterface {

	private ProgressBar cdn_video_pb;
	private WebView cdn_video_webview;
	private Context mContext;
	private CDNVideoView cdnVideoView;

	private BroadcastReceiverMgr mBroadcastReceiver;
	private ScreenBroadcastReceiver mScreenReceiver;
	private StopTaskBroadcastReceiver mStopTaskBroadcastReceiver;

	/***
	 * 0表示正常打开关闭
	 * 1表示锁屏
	 * 2表示被电话打断
	 * 3表示设备切换到后台
	 */
	public static int pauseType = 0;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Set in onAttach because onCreateView already needs a context for the layout lookup by
		// name.
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(ReflexResource.getIdByName(mContext, "layout",
				"ots_videotest_auto_engine_video_test_fragment_layout"), null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		try {
			cdn_video_webview = (WebView) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "video_webview"));
			cdn_video_pb = (ProgressBar) view.findViewById(ReflexResource
					.getIdByName(mContext, "id", "loadprogressbar"));

			cdnVideoView = new CDNVideoView();
			// getAppUID reads the "app_package_name" argument, so the fragment must be created
			// with that argument, as CDNVideoFragmentActivity does; otherwise the uid is 0.
			cdnVideoView.initView(mContext, cdn_video_webview, getAppUID(),
					CDNVideoTestFragment.this);
			
			mScreenReceiver = new ScreenBroadcastReceiver();
			IntentFilter mScreenReceiverFilter = new IntentFilter();
			mScreenReceiverFilter.addAction("android.intent.action.SCREEN_OFF");
			// Registered on the Activity, so unRegistReceiver must remove them through that same
			// Activity.
			getActivity().registerReceiver(mScreenReceiver, mScreenReceiverFilter);
			
			mBroadcastReceiver = new BroadcastReceiverMgr();
			IntentFilter filter = new IntentFilter();
			filter.addAction("android.intent.action.PHONE_STATE");
			// PHONE_STATE broadcasts reach only apps that hold the phone-state permission; without
			// it, this receiver never fires.
			getActivity().registerReceiver(mBroadcastReceiver, filter);
			
			mStopTaskBroadcastReceiver = new StopTaskBroadcastReceiver();
			IntentFilter mStopTaskBroadcastReceiverFilter = new IntentFilter("ots_cdn_video_stop_task");
			getActivity().registerReceiver(mStopTaskBroadcastReceiver, mStopTaskBroadcastReceiverFilter);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setWebViewProgress(int progress) {
		cdn_video_pb.setProgress(progress);
	}

	@Override
	public void sendVideoBrowseData(VideoBrowseSummary videoBrowseSummary) {

		Intent intent = new Intent("ots_cdn_video");
		intent.putExtra("videoBrowseSummary", videoBrowseSummary);
		intent.putExtra("flag", 0);
		mContext.sendBroadcast(intent);

	}
	
	@Override
	public void closeView() {
		// getActivity() is null once the fragment is detached, so a late close request is ignored.
		if(getActivity() != null){
			getActivity().finish();
		}
	}
	
	@Override
	public void sendVideoData(VideoSummary videoSummary) {
		
		Intent intent = new Intent("ots_cdn_video");
		intent.putExtra("videoSummary", videoSummary);
		intent.putExtra("flag", 1);
		mContext.sendBroadcast(intent);
		
	}

	@Override
	public void videoTestFinish(boolean isFinidsh) {
		try {
			// Receivers are removed before the finish broadcast; onDestroyView later calls the
			// same method and finds the fields already null.
			unRegistReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent("ots_cdn_video");
		intent.putExtra("isTestFinish", isFinidsh);
		intent.putExtra("flag", 2);
		mContext.sendBroadcast(intent);
		
	}

	/**
	 * 获取当前app的uid
	 * 
	 * @return 当前app的uid
	 */
	private int getAppUID() {
		// Stays 0 when the package is not found or the arguments are absent, since any exception
		// is caught.
		int uid = 0;
		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(
					getArguments().getString("app_package_name"),
					PackageManager.GET_ACTIVITIES);
			uid = ai.uid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	@Override
	public void onDestroyView() {
		try {
			// Covers the case where the view goes away before the test reports that it has
			// finished.
			unRegistReceiver();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		// Only a normal pause is reclassified, so a screen-off (1) or call (2) recorded earlier by
		// the receivers is kept; e.g. when the screen goes off, pauseType becomes 1 and this check
		// skips the background test.
		if(pauseType == 0){
			if(!isAppOnForeground()){
				pauseType = 3;
			}
		}
		super.onPause();
	}
	
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the device
	    
	    ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = mContext.getPackageName();

	    boolean isActivityFound = false;

	    // A null list means no process information is available, which is treated as not being in
	    // the foreground.
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if (appProcesses == null) {
	        return isActivityFound;
	    }

	    // Matches the process named after the package at foreground importance; other processes of
	    // the app, or any lower importance, count as background.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            isActivityFound = true;
	            break;
	        }
	    }

	    return isActivityFound;
	}

	class ScreenBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (Intent.ACTION_SCREEN_OFF.equals(action)) {
				// Marks the pause as a screen lock, overwriting whatever pauseType held before.
				pauseType = 1;
			}
		}
	}

	class BroadcastReceiverMgr extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			TelephonyManager tManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// The call state is read from TelephonyManager rather than from the intent's extras;
			// only RINGING is recorded, so off-hook and idle changes leave pauseType as it was.
			int state = tManager.getCallState();
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
					pauseType = 2;
					break;
			}
		}
	}
	
	class StopTaskBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only a true "stopTask" extra stops the test; a missing extra reads as false.
			boolean isStopTask = intent.getBooleanExtra("stopTask", false);
			Log.i("==Video==", "==stopTask==" + isStopTask);
			if(isStopTask){
				cdnVideoView.masulToStop(true);
			}
		}
	}
	
	@Override
	public void takeScreenShot(){
		try {
			Bitmap bitmap = FileUtil.takeScreenShot(getActivity());
			// The file name is screenShotDir with ".summary.csv" replaced by ".screenshot", plus
			// ".png"; e.g. "run1.summary.csv" gives "run1.screenshot.png", saved under
			// summaryPath.
			FileUtil.saveBitmap(CDNVideoTestSetting.summaryPath, CDNVideoTestSetting.screenShotDir.replace(".summary.csv", ".screenshot")+".png", bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unRegistReceiver() {
		// Each field is set to null after removal, so a second call (videoTestFinish, then
		// onDestroyView) does not unregister twice; with no Activity attached, nothing is removed.
		if (null != mBroadcastReceiver && getActivity() != null) {
			getActivity().unregisterReceiver(mBroadcastReceiver);
			mBroadcastReceiver = null;
		}
		if(null != mScreenReceiver && getActivity() != null){
			getActivity().unregisterReceiver(mScreenReceiver);
			mScreenReceiver = null;
		}
		if(null != mStopTaskBroadcastReceiver && getActivity() != null){
			getActivity().unregisterReceiver(mStopTaskBroadcastReceiver);
			mStopTaskBroadcastReceiver = null;
		}
	}
}
