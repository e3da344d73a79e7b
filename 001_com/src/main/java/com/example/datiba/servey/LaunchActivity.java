/*
 * Splash screen that waits 1.5 s and then tries an automatic login with the stored user name and
 * password. When login succeeds it fetches account info, and when that succeeds it opens
 * MainActivity and marks the global user as logged in. Missing credentials or any engine error
 * also lead to MainActivity. The two task-id fields hold -1 while no request is pending, which
 * stops duplicate requests; the engine callbacks reset them. The same delayed step deletes the OTS
 * folder whenever the stored app version name differs from the current one.
 */
package com.example.datiba.servey;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Window;

import com.cmcc.datiba.activity.BaseActivity;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.MainActivity;
import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.framework.log.LogTracer;

import java.io.File;

public class LaunchActivity extends BaseActivity implements DTBEngineListener {
    private static final String TAG = LaunchActivity.class.getSimpleName();

    /**
     * Checked in onActivityResult: on RESULT_OK auto-login runs again, and on RESULT_CANCELED the
     * app goes to MainActivity.
     */
    private static final int REQUEST_CODE_REGISTER = 10001;

    /**
     * Holds the id returned by the engine while a login is pending and -1 otherwise, so doLogin
     * ignores repeat calls until a callback resets it.
     */
    private int mLoginTaskId = -1;
    private int mGetUserInfoTaskId = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_launch);

        startAutoLogin();
    }

    private void startAutoLogin() {
        // The Handler is created on the UI thread, so the runnable runs there after 1500 ms and
        // the launch layout stays visible until then.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                String userName = AppSettingManager.readUserName(LaunchActivity.this);
                String password = AppSettingManager.readPassword(LaunchActivity.this);
                // Both values must be non-empty; otherwise no login is tried and the user goes
                // straight to MainActivity.
                if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
                    doLogin(userName, password);
                } else {
                    LogTracer.printLogLevelDebug(TAG, "userName or password is null!");
                    startActivity(MainActivity.class);
                }

                // 版本号变化时，删除OTS目录并存储当前版本号
                String lastVersionCode = AppSettingManager.readLastVersionCode(LaunchActivity.this);
                // Compares version names, not codes. Any stored value that differs from the
                // current one, including a null one, triggers the cleanup. The check still runs
                // after startActivity has called finish, because finish does not cancel this
                // runnable.
                String currentVersionCode = CommonUtils.getAppVersionName(LaunchActivity.this);
                if (!currentVersionCode.equals(lastVersionCode)) {
                    deleteOTSDirectory();
                    AppSettingManager.saveLastVersionCode(LaunchActivity.this, currentVersionCode);
                }
            }
        }, 1500L);
    }

    private void deleteOTSDirectory() {
        String otsDir = DTBConstants.OTS_FOLDER_NAME;
        File file = new File(otsDir);
        if (file.exists()) {
            delete(file);
        }
    }

    /**
     * Deletes depth-first, children before their parent, because File.delete fails on a non-empty
     * directory. If listFiles returns null, deletion of the directory is still attempted. Return
     * values are ignored, so a failed delete goes unnoticed.
     */
    private void delete(File file) {
        if (file.isFile()) {
            file.delete();

        } else if (file.isDirectory()) {
            File[] childFiles = file.listFiles();
            if (childFiles == null || childFiles.length == 0) {
                file.delete();
            } else {
                for (int i = 0; i < childFiles.length; i++) {
                    delete(childFiles[i]);
                }
                file.delete();
            }
        }
    }

    private void doLogin(String userName, String password) {
        if (mLoginTaskId == -1) {
            // Only the user name is Base64-encoded, using the platform default charset; the
            // password is sent as stored.
            String str_name = new String(Base64.encode(userName.getBytes()));

            mLoginTaskId = DTBTaskEngine.getInstance().doLogin(str_name, password, this);
            LogTracer.printLogLevelDebug(TAG, "LoginTask started!");
        }
    }

    private void startGetUserInfoTask(String uid, String userType) {
        if (mGetUserInfoTaskId == -1) {
            mGetUserInfoTaskId = DTBTaskEngine.getInstance().doGetAccountInfoTask(uid, userType, this);
            LogTracer.printLogLevelDebug(TAG, "startGetUserInfoTask!");
        }
    }

    @Override
    public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
        if (taskType == DTBTaskType.GET_ACCOUNT_INFO_TASK) {
            mGetUserInfoTaskId = -1;
            startActivity(MainActivity.class);
            DaTiBaApplication.getUserInfo().setLogin(true);
        } else if (taskType == DTBTaskType.LOGIN_TASK) {
            mLoginTaskId = -1;
            MATrackHelper.onEvent(this, "login_success");
            handleLoginSuccess((UserInfo) extraData);
        }
    }

    /**
     * Casts extraData to UserInfo, so the engine must deliver a UserInfo for LOGIN_TASK. User type
     * and id are stored both globally and in settings before the follow-up request starts.
     */
    private void handleLoginSuccess(UserInfo userInfo) {
        String userId = userInfo.getUserId();
        String utype = userInfo.getUserType();
        DaTiBaApplication.getUserInfo().setUserType(utype);
        AppSettingManager.saveUserType(this, utype);
        AppSettingManager.saveUserId(this, userId);
        startGetUserInfoTask(userId, utype);
    }

    @Override
    public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
        if (taskType == DTBTaskType.GET_ACCOUNT_INFO_TASK) {
            mGetUserInfoTaskId = -1;
        } else if (taskType == DTBTaskType.LOGIN_TASK) {
            MATrackHelper.onEvent(this, "login_failed");
            mLoginTaskId = -1;
        }
        startActivity(MainActivity.class);
    }

    @Override
    public void onDTBEngineInProgress(int taskType, Object extraData) {

    }

    /**
     * Private overload that builds an explicit Intent and finishes this screen, so Back does not
     * return to the splash.
     */
    private void startActivity(Class<?> cls) {
        Intent intent = new Intent();
        intent.setClass(LaunchActivity.this, cls);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) { // 登录或注册成功
            if (requestCode == REQUEST_CODE_REGISTER) {
                startAutoLogin();
            }
        } else if (resultCode == Activity.RESULT_CANCELED) {
            if (requestCode == REQUEST_CODE_REGISTER) {
                startActivity(MainActivity.class);
            }
        }
    }
}
