/*
 * Holds the WebView and progress bar for the live-video test and hands them to a LiveVideo object
 * that runs the test. onAttach caches the activity and application context, and onCreateView
 * inflates the layout by name. onViewCreated binds the views, then gives LiveVideo the data
 * interface that the host set earlier through setLiveVideoDataInterface. onPause sets the static
 * pauseType to 3 when the app has left the foreground and pauseType was still 0.
 */
package com.chinamobile.ots_live_video.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.chinamobile.ots_live_video.interfaces.LiveVideoTestDataInterface;
import com.chinamobile.ots.engine.support.MResource;

import java.util.List;

public class LiveVideoFragment extends Fragment{
	
	private Activity activity;
	private Context mContext;
	private WebView live_video_webview;
	private ProgressBar live_video_pb;
	private LiveVideoTestDataInterface liveVideoTestDataInterface;
	
	
	/**
	 * Static, so it is shared by all instances and outlives the fragment. In this class only
	 * onPause changes it, and only from 0 to 3.
	 */
	public static int pauseType = 0;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
		// After super.onAttach, getActivity returns the attached activity, so the application
		// context is available before onCreateView uses it.
		mContext = getActivity().getApplicationContext();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflating with a null root means the layout's own root parameters are not resolved
		// against the container.
		return inflater.inflate(MResource.getIdByName(mContext, "layout", "ots_live_video_fragment"), null);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		try {
			live_video_webview = (WebView) view.findViewById(MResource.getIdByName(mContext, "id", "live_video_web_view"));
			live_video_webview.setFocusable(false);
			live_video_webview.setFocusableInTouchMode(false);
			live_video_pb = (ProgressBar) view.findViewById(MResource.getIdByName(mContext, "id", "live_video_progress_bar"));
			LiveVideo liveVideo = new LiveVideo();
			// The interface must already be set by the host; otherwise LiveVideo receives null.
			liveVideo.setLiveVideoDataInterface(liveVideoTestDataInterface);
			liveVideo.initView(mContext,activity, mContext.getPackageName(), live_video_webview, live_video_pb);
		} catch (Exception e) {
			e.printStackTrace();
		}	
	}
	
	
	@Override
	public void onPause() {
		// The check runs only while pauseType is 0, so an existing nonzero value is kept. For
		// example, pauseType 0 plus pressing home leaves the process out of the foreground, so
		// pauseType becomes 3.
		if (pauseType==0 && !isAppOnForeground()) {
			pauseType = 3;
		}
		super.onPause();
	}
	
	/**
	 * 程序是否在前台运行
	 * */
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the device
	    ActivityManager activityManager = (ActivityManager) mContext.getApplicationContext()
	            .getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = mContext.getApplicationContext().getPackageName();
	    boolean isForegrounded = false;
	    // A null process list, or no process that matches both the package name and
	    // IMPORTANCE_FOREGROUND, yields false.
	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
	    if(appProcesses != null){
	        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {   
	                isForegrounded = true;
	                break;
	            }
	        }
	    }
	    return isForegrounded;
}

	
	/**
	 * Must be called before the view is created, because onViewCreated reads this field once.
	 */
	public void setLiveVideoDataInterface(LiveVideoTestDataInterface liveVideoTestDataInterface){
		this.liveVideoTestDataInterface = liveVideoTestDataInterface;
	}

}
