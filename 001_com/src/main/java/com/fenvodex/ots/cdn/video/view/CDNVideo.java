/*
 * Headless version of the video test UI. It builds a WebView on the main thread and hands it, with
 * this app's uid, to CDNVideoView. It then passes that view's callbacks on as "ots_cdn_video"
 * broadcasts, whose "flag" extra tells receivers which payload is attached (0 browse summary, 1
 * video summary, 2 finish). initView must be called first, because it sets the context that every
 * callback uses. A receiver for "ots_cdn_video_stop_task" lets another component stop a running
 * test, and it is removed when the test reports that it has finished.
 */
package com.fenvodex.ots.cdn.video.view;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.webkit.WebView;

import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;
import com.fenvodex.ots.cdn.video.model.CDNVideoView;
import com.fenvodex.ots.cdn.video.utils.LogUtils;
import com.fenvodex.ots.cdn.video.viewInterface.CDNVideoTestInterface;

/**
 * 
 * 视频测试sdk ui层
 * 
 */
public class CDNVideo implements CDNVideoTestInterface {

	private CDNVideoView cdnVideoView;
	private WebView cdn_video_webview;

	private Context mContext;

	public static int pauseType = 0;

	private StopTaskBroadcastReceiver mStopTaskBroadcastReceiver;

	/**
	 * Keeps the application context rather than the caller's, so the WebView and the receiver are
	 * tied to the process rather than to one Activity.
	 */
	public void initView(Context context) {

		mContext = context.getApplicationContext();
		try {
			// The worker thread only posts message 0; the real setup runs in mHandler on the main
			// looper, where the WebView has to be created.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(0);
				}
			}).start();

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				LogUtils.i("qingdongwebview");

				// Built on the main thread and passed to CDNVideoView, together with the uid and
				// this object as the callback target.
				cdn_video_webview = new WebView(mContext);

				cdnVideoView = new CDNVideoView();
				cdnVideoView.initView(mContext, cdn_video_webview, getAppUID(),
						CDNVideo.this);
				
				mStopTaskBroadcastReceiver = new StopTaskBroadcastReceiver();
				IntentFilter stopTaskFilter = new IntentFilter("ots_cdn_video_stop_task");
				// Android 13 added the exported flag for dynamically registered receivers;
				// RECEIVER_NOT_EXPORTED keeps the stop broadcast limited to this app's own
				// senders.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					mContext.registerReceiver(mStopTaskBroadcastReceiver, stopTaskFilter, Context.RECEIVER_NOT_EXPORTED);
				} else {
					mContext.registerReceiver(mStopTaskBroadcastReceiver, stopTaskFilter);
				}
				break;

			default:
				break;
			}
		}
	};
	

	@Override
	public void setWebViewProgress(int progress) {
	}

	/**
	 * Flag 0 marks a browse summary; receivers of "ots_cdn_video" switch on this extra to know
	 * which key to read.
	 */
	@Override
	public void sendVideoBrowseData(VideoBrowseSummary videoBrowseSummary) {
		Intent intent = new Intent("ots_cdn_video");
		intent.putExtra("videoBrowseSummary", videoBrowseSummary);
		intent.putExtra("flag", 0);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void sendVideoData(VideoSummary videoSummary) {
		Intent intent = new Intent("ots_cdn_video");
		intent.putExtra("videoSummary", videoSummary);
		intent.putExtra("flag", 1);
		mContext.sendBroadcast(intent);
	}

	/**
	 * Unregisters the stop receiver before announcing the end, so a late stop broadcast no longer
	 * reaches cdnVideoView; if unregistering fails, the error is printed and the finish broadcast
	 * is still sent.
	 */
	@Override
	public void videoTestFinish(boolean isFinidsh) {
		try {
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
		// Stays 0 if the package lookup throws, so callers get 0 instead of an exception.
		int uid = 0;
		try {
			PackageManager pm = mContext.getPackageManager();
			ApplicationInfo ai = pm.getApplicationInfo(
					mContext.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			uid = ai.uid;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return uid;
	}

	@Override
	public void takeScreenShot() {
	}

	/**
	 * Both checks cover a call made before the handler has run, when the receiver field is not yet
	 * set.
	 */
	public void unRegistReceiver() {
		if (null != mStopTaskBroadcastReceiver && mContext != null) {
			mContext.unregisterReceiver(mStopTaskBroadcastReceiver);
		}
	}

	class StopTaskBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only an intent whose "stopTask" extra is true stops the test; a missing extra reads
			// as false and is only logged.
			boolean isStopTask = intent.getBooleanExtra("stopTask", false);
			Log.i("==Video==", "==stopTask==" + isStopTask);
			if (isStopTask) {
				cdnVideoView.masulToStop(true);
			}
		}
	}

	@Override
	public void closeView() {
		
	}
}
