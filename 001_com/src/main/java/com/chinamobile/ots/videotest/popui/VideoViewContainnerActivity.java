/*
 * Full-screen host for the video test. It applies the orientation requested by the launching
 * intent, keeps the screen on and sets up the title and info views. It then adds a
 * VideoTestPopFragment into the container view, with its own package name as the argument. Because
 * it implements VideoViewInterface, the fragment side can end the test through finishContainer,
 * which raises the shared finished flag and closes the activity. The back key does not close it
 * directly: it asks for confirmation and, on stop, only sets a flag in VideoTestSettings.
 */
package com.chinamobile.ots.videotest.popui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chinamobile.ots.engine.support.MResource;
import com.chinamobile.ots.videotest.util.VideoTestSettings;

public class VideoViewContainnerActivity extends FragmentActivity implements VideoViewInterface {
    private FragmentManager fragmentManager = null;
    private FragmentTransaction fragmentTransaction = null;
    private VideoTestPopFragment video_fragment = null;
    private Context mContext;
    private RelativeLayout linearLayout;
    private RelativeLayout relativeLayout;
    private TextView page_title = null;
    private TextView load_detail = null;
    private TextView load_progress = null;
    private TextView video_timeInfo = null;
    private TextView video_speed = null;
    private TextView video_buffer_Info = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getApplicationContext();
        // The "orientation" extra picks the locked orientation: "horizontal" gives landscape,
        // "vertical" gives portrait, and any other value leaves the default.
        if (getIntent().getStringExtra("orientation").equals("horizontal")) {
            //横屏
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (getIntent().getStringExtra("orientation").equals("vertical")) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(MResource.getIdByName(mContext, "layout", "ots_videotest_auto_engine_website_container_layout"));

        // initView must run first, because clearTextView, called from initFragment, uses the text
        // views it finds. One try covers both calls, so a failure in initView also skips adding
        // the fragment.
        try {
            initView();
            initFragment();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * @Title: initView
     * @Description: 根据屏幕取向显示控件
     */
    private void initView() {
        // The title bar and test info panels are kept as fields only so they can be hidden in
        // landscape below.
        linearLayout = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "windowTitle"));
        relativeLayout = (RelativeLayout) findViewById(MResource.getIdByName(mContext, "id", "testInfo_layout"));
        TextView videoTestTv = (TextView) findViewById(MResource.getIdByName(mContext, "id", "video_test_tv"));
        EditText videoTestEv = (EditText) findViewById(MResource.getIdByName(mContext, "id", "web_add_edt"));
        Button dropDownBtn = (Button) findViewById(MResource.getIdByName(mContext, "id", "web_dropdown_btn"));
        ImageButton startBtn = (ImageButton) findViewById(MResource.getIdByName(mContext, "id", "start_btn"));
        page_title = (TextView) findViewById(MResource.getIdByName(mContext, "id", "load_title"));
        load_detail = (TextView) findViewById(MResource.getIdByName(mContext, "id", "load_info"));
        load_progress = (TextView) findViewById(MResource.getIdByName(mContext, "id", "load_progress"));
        video_timeInfo = (TextView) findViewById(MResource.getIdByName(mContext, "id", "video_time"));
        video_speed = (TextView) findViewById(MResource.getIdByName(mContext, "id", "video_speed"));
        video_buffer_Info = (TextView) findViewById(MResource.getIdByName(mContext, "id", "video_buffer_info"));
        // This screen shows a fixed label and hides the address entry, the dropdown and the start
        // controls.
        videoTestTv.setVisibility(View.VISIBLE);
        videoTestEv.setVisibility(View.GONE);
        dropDownBtn.setVisibility(View.GONE);
        startBtn.setVisibility(View.GONE);
        //横屏时隐藏标题栏和测试信息
        if (getResources().getConfiguration().orientation == 2){
            relativeLayout.setVisibility(View.GONE);
            linearLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Clears the info views first, then replaces whatever is in fragment_container with a new
     * fragment. The bundle's app_package_name, here this app's own package, is what the fragment
     * resolves to a UID.
     */
    private void initFragment() {
        clearTextView();
        fragmentManager = getSupportFragmentManager();
        fragmentTransaction = fragmentManager.beginTransaction();
        video_fragment = new VideoTestPopFragment();
        Bundle bundle = new Bundle();
        bundle.putString("app_package_name", this.getApplication()
                .getPackageName());
        video_fragment.setArguments(bundle);
        fragmentTransaction.replace(
                MResource.getIdByName(mContext, "id", "fragment_container"),
                video_fragment);
        fragmentTransaction.commit();
    }

    /**
     * @Title: clearTextView
     * @Description: 清空测试信息，并按设置显示或隐藏结果控件
     */
    private void clearTextView() {
        // page_title is cleared but never hidden, while load_progress is shown or hidden but its
        // text is not cleared.
        page_title.setText("");
        load_detail.setText("");
        video_timeInfo.setText("");
        video_speed.setText("");
        video_buffer_Info.setText("");
        // isShowResult decides on each call whether the result views are visible or GONE, taking
        // no space.
        if (VideoTestSettings.isShowResult) {
            load_detail.setVisibility(View.VISIBLE);
            video_timeInfo.setVisibility(View.VISIBLE);
            video_speed.setVisibility(View.VISIBLE);
            video_buffer_Info.setVisibility(View.VISIBLE);
            load_progress.setVisibility(View.VISIBLE);
        } else {
            load_detail.setVisibility(View.GONE);
            video_timeInfo.setVisibility(View.GONE);
            video_speed.setVisibility(View.GONE);
            video_buffer_Info.setVisibility(View.GONE);
            load_progress.setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key, back included, returns false without calling super. For back, a dialog asks
        // whether to stop; the stop button only sets isMuasulStop in VideoTestSettings and leaves
        // this activity open, while cancel just dismisses.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder isExit = new AlertDialog.Builder(this);
            isExit.setTitle("系统提示");
            isExit.setMessage("确定要停止测试吗？");
            isExit.setNegativeButton("停止", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VideoTestSettings.isMuasulStop = true;
                    dialog.dismiss();
                }
            });
            isExit.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            isExit.show();
        }
        return false;
    }

    @Override
    public void finishContainer() {
        // The shared finished flag is raised before finish, so code reading VideoTestSettings sees
        // the test as over.
        VideoTestSettings.isTestFinish = true;
        finish();
    }

}
