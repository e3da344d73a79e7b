/*
 * Hosts one OTS test, either the browser or the video test, as a fragment, chosen by the "type"
 * extra that generateIntent sets. Three seconds after onCreate, the chosen fragment is placed into
 * the container. The screen closes when the "windows test finished" broadcast arrives. The
 * receiver registered in onStart is unregistered in onDestroy, where the pending delayed start is
 * also removed.
 */
package com.cmcc.datiba.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.TextView;

import com.chinamobile.ots.videotest.popui.VideoTestPopFragment;
import com.cmcc.framework.log.LogTracer;
import com.evrerel.browse.popui.WebBrowers1;
import com.example.datiba.servey.R;

/**
 * 展示不同OTS测试的Activity
 */
public class OTSTestDisplayActivity extends FragmentActivity {
    private static final String TAG = OTSTestDisplayActivity.class.getSimpleName();
    private static final String INTENT_KEY_TYPE = "type";
    public static final String INTENT_VALUE_TYPE_BROSWER = "brower";
    public static final String INTENT_VALUE_TYPE_VIDEO = "video";

    /**
     * Accepts only the two known type values; any other value is logged and gives null, so callers
     * must check the result before starting it.
     */
    public static Intent generateIntent(Context context, String type) {
        Intent intent = null;
        if (!INTENT_VALUE_TYPE_BROSWER.equals(type) && !INTENT_VALUE_TYPE_VIDEO.equals(type)) {
            LogTracer.printLogLevelDebug(TAG, "generateIntent, got undefined type!");
            return null;
        }
        intent = new Intent(context, OTSTestDisplayActivity.class);
        // NEW_TASK lets a context that is not an activity start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(INTENT_KEY_TYPE, type);
        return intent;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Any broadcast with this action finishes the activity, whichever test sent it.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_broadcast_windows_test_finished");
        registerReceiver(mBroadcastReceiver, intentFilter);
    }

    private BroadcastReceiver mBroadcastReceiver = new MyBroadcastReceiver();

    private final Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ots_test_display);

        TextView textViewTitleBar = (TextView) findViewById(R.id.text_view_title_bar);
        textViewTitleBar.setText(R.string.title_activity_ots_test_display);

        // The fragment is added only after a 3 s delay. onDestroy removes this runnable, so it
        // does not fire after the screen is gone.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                testInActivity();
            }
        }, 3 * 1000);
    }

    private class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            OTSTestDisplayActivity.this.finish();
        }
    }

    /**
     * Reads the same "type" extra that INTENT_KEY_TYPE names. A value matching neither branch
     * commits an empty transaction.
     */
    private void testInActivity() {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        if (getIntent().getStringExtra("type").equals(INTENT_VALUE_TYPE_BROSWER)) {
            WebBrowers1 fragment2 = new WebBrowers1();
            ft.replace(R.id.fragment_container_no_pop_test, fragment2);
        } else if (getIntent().getStringExtra("type").equals(INTENT_VALUE_TYPE_VIDEO)) {
            VideoTestPopFragment fragment2 = new VideoTestPopFragment();
            Bundle bundle = new Bundle();
            // The video fragment receives this app's package name in its arguments.
            bundle.putString("app_package_name", getPackageName());
            fragment2.setArguments(bundle);
            ft.replace(R.id.fragment_container_no_pop_test, fragment2);
        }
        // Allows the commit even if the activity state has already been saved by the time the
        // delayed runnable runs.
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the delayed fragment start before the receiver from onStart is unregistered.
        mHandler.removeCallbacksAndMessages(null);
        unregisterReceiver(mBroadcastReceiver);
    }
}
