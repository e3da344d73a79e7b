/*
 * Hosts the video test web view inside the container activity. It inflates a layout looked up by
 * name through MResource, finds the frame, web view and progress bar, and hands them to a new
 * WebVideoView. The activity, the application context and the UID of the package named in its
 * arguments go to WebVideoView as well. When the settings' webviewtype is "4", the host activity
 * is also passed on as the VideoViewInterface that can close the container. On pause it records in
 * the static pauseType whether the app has left the foreground.
 */
package com.chinamobile.ots.videotest.popui;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.chinamobile.ots.engine.support.MResource;
import com.chinamobile.ots.videotest.util.VideoTestSettings;

import java.util.List;

public class VideoTestPopFragment extends Fragment {
    /**
     * Static, so every instance shares it; onPause moves it from 0 to 3 and nothing here sets it
     * back.
     */
    public static int pauseType = 0;// 3:退到后台
    private Activity activity;
    private ProgressBar pb;
    private WebView video_webview;
    private FrameLayout videoview;
    private Context mContext;
    private VideoViewInterface videoViewInterface;
    /**
     * Bound to the main looper, so WebVideoView is set up on the UI thread whichever thread sends;
     * any message, whatever its what, builds and initialises a fresh one with the activity as its
     * context.
     */
    private Handler handler = new Handler(Looper.getMainLooper()){
        public void handleMessage(final Message msg) {
            WebVideoView browseView = new WebVideoView();
            browseView.initView(activity,activity,getAppUID(),video_webview,pb,videoViewInterface,videoview);
        }
    };

    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onAttach runs before onCreateView, so this field is already set for the cast there and
        // for WebVideoView.
        this.activity = activity;
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is cast to VideoViewInterface only in this mode; otherwise the field stays
        // null and WebVideoView receives null. A host that does not implement the interface throws
        // ClassCastException, which is caught and printed, also leaving the field null.
        if (VideoTestSettings.webviewtype.equals("4")){
            try {
                videoViewInterface = (VideoViewInterface) activity;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // Inflated without a parent, so layout params declared on the layout's root element are
        // not resolved against container.
        return inflater.inflate(MResource.getIdByName(mContext, "layout", "ots_videotest_auto_engine_video_test_fragment_layout"), null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // All lookups and the WebVideoView setup share one try, so a missing id stops setup at
        // that point and leaves the later fields null, with only a printed stack trace.
        try {
            videoview = (FrameLayout) view.findViewById(MResource.getIdByName(mContext,"id","video_view"));
            video_webview = (WebView) view.findViewById(MResource.getIdByName(mContext, "id", "video_webview"));
            video_webview.setFocusable(false);
            video_webview.setFocusableInTouchMode(false);
            pb = (ProgressBar) view.findViewById(MResource.getIdByName(mContext, "id", "loadprogressbar"));
            WebVideoView browseView = new WebVideoView();
            browseView.initView(activity, mContext, getAppUID(), video_webview, pb, videoViewInterface,videoview);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * @Title: waitParamJson
     * @Description: 等待网页上传参数后，进行网页访问
     */
    private void waitParamJson() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (!VideoTestSettings.isTestFinish) {
                        if (VideoTestSettings.isParamJsonOver) {
                            handler.sendEmptyMessage(0);
                            return;
                        } else {
                            Thread.sleep(500);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Resolves the UID of the package passed as "app_package_name"; the container activity puts
     * its own package there. Returns 0 if any step throws, for example when arguments are absent
     * or the package is not found.
     */
    private int getAppUID() {
        int appUid = 0;
        try {
            PackageManager pm = mContext.getPackageManager();
            ApplicationInfo ai_sub = pm.getApplicationInfo(
                    getArguments().getString("app_package_name"),
                    PackageManager.GET_ACTIVITIES);
            appUid = ai_sub.uid;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appUid;
    }

    @Override
    public void onPause() {
        // Only the first background pause is recorded. Example: pauseType 0 with the app in the
        // background gives 3; a pauseType that is already 3 stays 3.
        if (pauseType == 0 && !isAppOnForeground()) {
            pauseType = 3;
        }
        super.onPause();
    }

    /**
     * 判断App是否在前台运行。
     */
    public boolean isAppOnForeground() {
        // Scans the running processes for one whose name equals this app's package name and whose
        // importance is IMPORTANCE_FOREGROUND; a null process list or no match gives false.
        boolean isForeground = false;
        ActivityManager activityManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = mContext.getPackageName();
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses == null)
            return isForeground;
        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName) && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                isForeground = true;
                break;
            }
        }
        return isForeground;
    }

}
