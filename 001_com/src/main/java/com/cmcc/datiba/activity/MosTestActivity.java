/*
 * Runs one MOS scoring test screen. The caller builds the launch Intent with generateIntent, and
 * this screen reads the location and question number from it. onCreate starts the MOS SDK, and the
 * start button begins a remote call test through RemoteCaseUtil. SDK callbacks pass their UI work
 * to mHandler as messages. handleMessage then shows the waiting dialog, updates its countdown,
 * shows errors, or returns mVoLteTestDataBean as the activity result once the phone id and IMEI
 * arrive. mCanPress, mProgressDialog and mIsActivityOnResume are shared by the click handling, the
 * handler and the lifecycle methods.
 */
package com.cmcc.datiba.activity;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.SIMUtil;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.ots.bean.VoLteTestDataBean;
import com.cmcc.framework.log.LogTracer;
import com.evrerel.mossdk.mostest.MosHelper;
import com.evrerel.mossdk.mostest.MyLog;
import com.evrerel.mossdk.mostest.RemoteCaseUtil;
import com.example.datiba.servey.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 用MOSSDK评分的页面
 */
public class MosTestActivity extends BaseActivity implements View.OnClickListener {
    // 当前的测试任务实例
    private RemoteCaseUtil mRemoteCaseUtil;
    /**
     * Built when the activity is constructed, so it is bound to the main thread's looper.
     * Callbacks that send messages here have handleMessage run them on that thread.
     */
    private Handler mHandler = new MosHandler();
    private static final int MESSAGE_WHAT_GOT_RESULT = 0;
    private static final int MESSAGE_WHAT_TEST_ERROR = 1000;

    // 传递进来的intent的key
    private static final String INTENT_KEY_LOCATION_ADDRESS = "intent_key_location_address";
    /**
     * generateIntent writes these keys and getIntentData reads them, so changing a key on only one
     * side loses that value.
     */
    private static final String INTENT_KEY_LOCATION_LATITUDE = "intent_key_location_latitude";
    private static final String INTENT_KEY_QUESTION_NUM = "intent_key_question_num";
    private static final String INTENT_KEY_LOCATION_LONGITUDE = "intent_key_location_longitude";

    /**
     * Created once per activity and handed to MosHelper in onCreate. They turn the countdown and
     * phone id/IMEI events into mHandler messages.
     */
    private MosSdkStateListener mMosSdkStateListener = new MosSdkStateListener();
    private MosSourceListener mMosSourceListener = new MosSourceListener();
    // 地址等信息
    private String mLocationAddress = "";
    /**
     * Stays 0 when there is no intent or the extra is absent; it is passed to RemoteCaseUtil.start
     * unchanged.
     */
    private double mLatitude = 0;
    private double mLongitude = 0;
    /**
     * Filled in when MESSAGE_WHAT_GET_IMEI_ID is handled and returned to the caller under
     * intent_key_volte_test_parsed_json; its question number is set earlier, from the launch
     * intent.
     */
    private VoLteTestDataBean mVoLteTestDataBean = new VoLteTestDataBean();
    // 获取结果的进度条
    private ProgressDialog mProgressDialog;
    private static final int MESSAGE_WHAT_TEST_FINISH = 7;
    private static final int MESSAGE_WHAT_GET_IMEI_ID = 8;

    /**
     * Sent by startTimeLoop; handleMessage has no case for it, so it falls through to default.
     */
    private static final int MESSAGE_WHAT_START_COUNT_DOWN = 5;
    private static final int MESSAGE_WHAT_COUNT_DOWN_NUMBER = 6;
    // 一通电话结束
    private static final int MESSAGE_WHAT_END_CALL = 4;
    /**
     * Keeps a second test from starting while one runs. onClick clears it after startTest, and it
     * is set again when a call ends or when init fails.
     */
    private boolean mCanPress = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mos_test);

        TextView textViewTitleBar = (TextView) findViewById(R.id.text_view_title_bar);
        textViewTitleBar.setText(R.string.title_activity_mos_test);
        View viewBack = findViewById(R.id.btn_back);
        viewBack.setOnClickListener(this);
        viewBack.setVisibility(View.VISIBLE);

        // 获取传递过来的数据
        getIntentData();

        findViewById(R.id.btn_start_test).setOnClickListener(this);
        // The SDK is initialised before startCheck and before any test can start. Its state
        // listener drives the 120 s countdown text.
        MosHelper.initMosData(MosTestActivity.this, DaTiBaApplication.IS_DEBUG,mMosSdkStateListener);
        // Registers the source listener whose getMosIMEIAndId callback ends this screen with a
        // result.
        MosHelper.startCheck(mMosSourceListener);
    }

    /**
     * Copies the launch extras into the location fields and the bean. If there is no intent at
     * all, the defaults (empty address, 0 coordinates) remain.
     */
    private void getIntentData() {
        Intent intent = getIntent();
        if (intent == null) {
            LogTracer.printLogLevelDebug(TAG, "getIntentData(), intent is null!");
            return;
        }
        // getStringExtra returns null when the key is absent, which replaces the empty default.
        mLocationAddress = intent.getStringExtra(INTENT_KEY_LOCATION_ADDRESS);
        mLatitude = intent.getDoubleExtra(INTENT_KEY_LOCATION_LATITUDE, 0.0);
        mLongitude = intent.getDoubleExtra(INTENT_KEY_LOCATION_LONGITUDE, 0.0);
        mVoLteTestDataBean.setQuestionNum(intent.getStringExtra(INTENT_KEY_QUESTION_NUM));
    }

    /**
     * Returns an explicit intent for this activity carrying all four extras that getIntentData
     * reads back.
     */
    public static Intent generateIntent(Context packageContext, String locationAddress,
                                        double locationLatitude, double locationLongitude, String questionNum) {
        Intent intent = new Intent(packageContext, MosTestActivity.class);
        intent.putExtra(INTENT_KEY_LOCATION_ADDRESS, locationAddress);
        intent.putExtra(INTENT_KEY_LOCATION_LATITUDE, locationLatitude);
        intent.putExtra(INTENT_KEY_LOCATION_LONGITUDE, locationLongitude);
        intent.putExtra(INTENT_KEY_QUESTION_NUM, questionNum);
        return intent;
    }

    /**
     * Stops the test only once, because the field is nulled after stop, even though testFinish,
     * callFail and onDestroy can all reach here. MosHelper.stopSdk still runs on every call.
     */
    private void closeRemoteCaseUtil() {
        if (mRemoteCaseUtil != null) {
            mRemoteCaseUtil.stop();
            mRemoteCaseUtil = null;
        }
        MosHelper.stopSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes queued messages and any pending startProgressLater runnable, so neither acts on
        // this destroyed activity.
        mHandler.removeCallbacksAndMessages(null);
        closeRemoteCaseUtil();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 返回
            case R.id.btn_back:
                finish();
                break;

            case R.id.btn_start_test:
                if (mCanPress) {
                    startTest();
                    mCanPress = false;
                }
                break;

            default:
                break;
        }
    }

    /**
     * Gets a RemoteCaseUtil and attaches the test listener before init, so a refusal reported
     * during init reaches callFail. The call starts only when init returns true.
     */
    private void startTest() {
        LogTracer.printLogLevelDebug(TAG, "startTest()");
        mRemoteCaseUtil = RemoteCaseUtil.getRemoteCaseUtil(this);
        mRemoteCaseUtil.setTestFinishListener(mTestStateListener);
        if (mRemoteCaseUtil.init()) {
            mRemoteCaseUtil.start(mLocationAddress, mLongitude, mLatitude);
        } else {
            // init reported the refusal through callFail. Posted, so the button is freed for a
            // retry after onClick has cleared the flag.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mCanPress = true;
                }
            });
        }
    }

    /**
     * Reacts to the remote call test. Call end and failure reach the UI through mHandler; finish
     * and failure both stop the test and the SDK.
     */
    private RemoteCaseUtil.onTestStateListener mTestStateListener = new RemoteCaseUtil.onTestStateListener() {
        @Override
        public void testFinish() { // 远程测试结束的回调
            MyLog.log("测试结束");
            closeRemoteCaseUtil();
        }

        @Override
        public void showDetailLog(String mes) { // sdk处理过程中的回调
            MyLog.log("showDetailLog, mes = " + mes);
        }

        @Override
        public void callFail(String errCode, String message) { // 呼叫失败的回调
            MyLog.log("callFail:errCode::" + errCode + "，message::" + message);
            closeRemoteCaseUtil();
            // Dismisses the waiting dialog here directly, then queues the error. Null or empty
            // text is replaced with the generic unknown-error string, so the dialog always has a
            // message.
            dismissProgressDialog();
            if (TextUtils.isEmpty(message)) {
                message = getString(R.string.toast_mos_test_error_unknown);
            }
            Message mess = mHandler.obtainMessage(MESSAGE_WHAT_TEST_ERROR, message);
            mHandler.sendMessage(mess);
        }

        @Override
        public void endCall() { // 通话结束的回调
            MyLog.log("endCall from mainActivity");
            // Starts the waiting phase: the handler re-enables the button and shows the "getting
            // result" dialog.
            mHandler.sendEmptyMessage(MESSAGE_WHAT_END_CALL);
        }
    };

    @SuppressLint("HandlerLeak")
    private class MosHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Every case runs on the main thread, because the handler was created there.
            switch (msg.what) {
                case MESSAGE_WHAT_GOT_RESULT:
                    break;
                case MESSAGE_WHAT_TEST_FINISH:
                    break;
                case MESSAGE_WHAT_TEST_ERROR:
                    MyLog.log("MosHandler, MESSAGE_WHAT_TEST_ERROR");
                    // obj is the failure text from callFail, which is never empty there.
                    showErrorDialog(msg.obj.toString());
                    break;
                case MESSAGE_WHAT_GET_IMEI_ID:
                    Intent intent = new Intent();
                    // obj is built by getMosIMEIAndId as "phoneId,imei"; for example, ids "p1" and
                    // "i1" give "p1,i1", and that is stored as the VoLTE id.
                    String result = msg.obj.toString();
                    // Only the bean side effects are used here; the info strings these two methods
                    // return are dropped.
                    getDeviceInfo(mVoLteTestDataBean);
                    getNetInfo(mVoLteTestDataBean);
                    mVoLteTestDataBean.setVolteId(result);
                    intent.putExtra("intent_key_volte_test", result);
                    intent.putExtra("intent_key_volte_test_parsed_json", mVoLteTestDataBean);
                    // The raw id string and the filled bean go back to the launching activity,
                    // then this screen closes.
                    setResult(RESULT_OK, intent);
                    dismissProgressDialog();
                    finish();
                    break;
                case MESSAGE_WHAT_END_CALL:
                    MyLog.log("MosHandler, MESSAGE_WHAT_END_CALL");
                    // 一通电话结束
                    mCanPress = true;
                    dismissProgressDialog();
                    // A dialog can only be shown while this screen is in the foreground and
                    // resumed. Otherwise startProgressLater polls until it is.
                    if (!isTopActivity() || !mIsActivityOnResume) {
                        startProgressLater();
                        return;
                    }
                    mProgressDialog = DialogManager.showProgressDialog(MosTestActivity.this,
                            R.string.dialog_progress_getting_mos_test_result);
                    break;
                case MESSAGE_WHAT_COUNT_DOWN_NUMBER:
                    MyLog.log("MosHandler, MESSAGE_WHAT_COUNT_DOWN_NUMBER");
                    if (mProgressDialog != null) {
                        // obj is the boxed time from updatePro, so 30 shows as "（30s/120s）". If
                        // the dialog is not up yet, for example while startProgressLater is still
                        // waiting, the update is dropped.
                        mProgressDialog.setMessage("正在获取分数（" + msg.obj.toString() + "s/120s）");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Nulling the field lets later calls, and the countdown update, see that no dialog is showing.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            MyLog.log("dismissProgressDialog");
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * 延时显示Progress，主要是防止onResume之前调用
     */
    private void startProgressLater() {
        // Re-posts itself every 100 ms until the activity is on top and resumed, then shows the
        // dialog. onDestroy's removeCallbacksAndMessages ends the loop.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isTopActivity() || !mIsActivityOnResume) {
                    startProgressLater();
                    return;
                }
                mProgressDialog = DialogManager
                        .showProgressDialog(MosTestActivity.this,
                                R.string.dialog_progress_getting_mos_test_result);
            }
        }, 100);
    }

    private void showErrorDialog(String message) {
        DialogManager.showSingleButton(this, message);
    }

    /**
     * Records the operator name in the bean and returns "运营商: name;" followed by the network text.
     * The operator is looked up twice, once for the bean and once for the string.
     */
    public String getNetInfo(VoLteTestDataBean voLteTestDataBean) {
        voLteTestDataBean.setNetworkOperatorName(SIMUtil.getOperatorInfo(DaTiBaApplication.getInstance()));
        StringBuffer infoSB = new StringBuffer();
        infoSB.append("运营商: ");
        infoSB.append(SIMUtil.getOperatorInfo(DaTiBaApplication.getInstance()));
        infoSB.append(";");
        infoSB.append(getNetworkInfo(voLteTestDataBean));
        LogTracer.printLogLevelDebug(TAG, "NetworkInfo = " + infoSB.toString());
        return infoSB.toString();
    }
    /**
     * Copies maker, model and OS version into the bean and into a log string. When no DeviceBean
     * is available, the bean is left untouched and a fixed placeholder is returned.
     */
    public String getDeviceInfo(VoLteTestDataBean voLteTestDataBean) {
        DeviceBean deviceBean = EnvironmentInfo.getInstance().getDeviceInfo();
        if (null != deviceBean) {
            StringBuffer deviceInfo = new StringBuffer();
            deviceInfo.append("厂商: ");
            deviceInfo.append(deviceBean.getMfr());
            deviceInfo.append(";");
            voLteTestDataBean.setDeviceTradeMark(deviceBean.getMfr());
            deviceInfo.append("机器型号: ");
            deviceInfo.append(deviceBean.getModel());
            deviceInfo.append(";");
            voLteTestDataBean.setDeviceModel(deviceBean.getModel());
            deviceInfo.append("系统版本: ");
            deviceInfo.append(deviceBean.getOsVer());
            deviceInfo.append(";");
            voLteTestDataBean.setSystemVersion(deviceBean.getOsVer());

            LogTracer.printLogLevelDebug(TAG, "DeviceInfo = " + deviceInfo.toString());

            return deviceInfo.toString();
        } else {
            return "无法获取设备信息";
        }
    }

    /**
     * Picks the serving network in the order 4G, then 3G, then 2G; any field with no matching
     * network stays "--". The bean's type, signal, cell and SINR are written only on the
     * single-standby path. If no network info is available, the placeholder is returned and the
     * bean is untouched.
     */
    private String getNetworkInfo(VoLteTestDataBean voLteTestDataBean) {
        DevicestandbyManager.NetworkInfo networkInfo = EnvironmentInfo.getInstance().getNetworkInfo();
        if (networkInfo == null) {
            return "无法获取移动网络信息";
        }
        DevicestandbyManager.LTENetworkInfo letNetworkInfo = networkInfo.letNetworkInfo;
        DevicestandbyManager.GSMNetworkInfo g3NetworkInfo = networkInfo.g3NetworkInfo;
        DevicestandbyManager.GSMNetworkInfo gsmNetworkInfo = networkInfo.gsmNetworkInfo;
        DevicestandbyManager.WIFINetworkInfo wifiNetworkInfo = networkInfo.wifiNetworkInfo;
        boolean isStandBy2G = networkInfo.isStandBy2G();
        boolean isStandBy3G = networkInfo.isStandBy3G();
        boolean isStandBy4G = networkInfo.isStandByLTE();
        networkInfo.isStandbyWIFI();
        String primaryCellInfo = "--";
        String secondaryCellInfo = "--";
        String primaryNetworkType = "--";
        String secondaryNetworkType = "--";
        String primarynetworkSignal = "--";
        String secondarynetworkSignal = "--";
        String sinr1 = "--";
        String sinr2 = "--";

        // With two standbys, 4G takes network 1 and 3G or 2G takes network 2. Without 4G, the 3G
        // or 2G network is network 1 and network 2 is all "--".
        if (networkInfo.isDualStandby()) {
            if (isStandBy4G) {
                // Cell info is area code and cell id joined by "/"; for example, tac 1234 and pci
                // 56 give "1234/56". Only LTE supplies a SINR value.
                primaryCellInfo = letNetworkInfo.tac + "/" + letNetworkInfo.pci;
                primaryNetworkType = letNetworkInfo.networkType;
                primarynetworkSignal = letNetworkInfo.signal;
                sinr1 = letNetworkInfo.sinr;
                if (isStandBy3G) {
                    secondaryCellInfo = g3NetworkInfo.lac + "/"
                            + g3NetworkInfo.cid;
                    secondaryNetworkType = g3NetworkInfo.networkType;
                    secondarynetworkSignal = g3NetworkInfo.signal;
                    sinr2 = "--";
                } else if (isStandBy2G) {
                    secondaryCellInfo = gsmNetworkInfo.lac + "/"
                            + gsmNetworkInfo.cid;
                    secondaryNetworkType = gsmNetworkInfo.networkType;
                    secondarynetworkSignal = gsmNetworkInfo.signal;
                    sinr2 = "--";
                }
            } else {
                if (isStandBy3G) {
                    primaryCellInfo = g3NetworkInfo.lac + "/" + g3NetworkInfo.cid;
                    primaryNetworkType = g3NetworkInfo.networkType;
                    primarynetworkSignal = g3NetworkInfo.signal;
                    sinr1 = "--";
                } else if (isStandBy2G) {
                    primaryCellInfo = gsmNetworkInfo.lac + "/" + gsmNetworkInfo.cid;
                    primaryNetworkType = gsmNetworkInfo.networkType;
                    primarynetworkSignal = gsmNetworkInfo.signal;
                    sinr1 = "--";
                }
                secondaryNetworkType = "--";
                secondaryCellInfo = "--";
                secondarynetworkSignal = "--";
                sinr2 = "--";
            }
            StringBuffer dualNetworkInfo = new StringBuffer();
            dualNetworkInfo.append("网络(1) ");
            dualNetworkInfo.append("网络类型: ");
            dualNetworkInfo.append(primaryNetworkType);
            dualNetworkInfo.append(";");
            dualNetworkInfo.append("手机信号: ");
            dualNetworkInfo.append(primarynetworkSignal);
            dualNetworkInfo.append(";");
            dualNetworkInfo.append("小区信息: ");
            dualNetworkInfo.append(primaryCellInfo);
            dualNetworkInfo.append(";");
            dualNetworkInfo.append("SINR: ");
            dualNetworkInfo.append(sinr1);
            dualNetworkInfo.append(";");

            dualNetworkInfo.append("网络(2) ");
            dualNetworkInfo.append("网络类型: ");
            dualNetworkInfo.append(secondaryNetworkType);
            dualNetworkInfo.append(";");
            dualNetworkInfo.append("手机信号: ");
            dualNetworkInfo.append(secondarynetworkSignal);
            dualNetworkInfo.append(";");
            dualNetworkInfo.append("小区信息: ");
            dualNetworkInfo.append(secondaryCellInfo);
            dualNetworkInfo.append(";");
            dualNetworkInfo.append("SINR: ");
            dualNetworkInfo.append(sinr2);

            return dualNetworkInfo.toString();
        } else {
            // Single standby. Here the first matching network fills both the returned text and the
            // bean, for example "网络类型: X;手机信号: Y;小区信息: 1234/56;SINR: s".
            if (isStandBy4G) {
                primaryCellInfo = letNetworkInfo.tac + "/" + letNetworkInfo.pci;
                primaryNetworkType = letNetworkInfo.networkType;
                primarynetworkSignal = letNetworkInfo.signal;
                sinr1 = letNetworkInfo.sinr;
            } else if (isStandBy3G) {
                primaryCellInfo = g3NetworkInfo.lac + "/" + g3NetworkInfo.cid;
                primaryNetworkType = g3NetworkInfo.networkType;
                primarynetworkSignal = g3NetworkInfo.signal;
                sinr1 = "--";
            } else if (isStandBy2G) {
                primaryCellInfo = gsmNetworkInfo.lac + "/" + gsmNetworkInfo.cid;
                primaryNetworkType = gsmNetworkInfo.networkType;
                primarynetworkSignal = gsmNetworkInfo.signal;
                sinr1 = "--";
            }
            StringBuffer singleNetworkInfo = new StringBuffer();
            singleNetworkInfo.append("网络类型: ");
            singleNetworkInfo.append(primaryNetworkType);
            voLteTestDataBean.setNetworkType(primaryNetworkType);
            singleNetworkInfo.append(";");
            singleNetworkInfo.append("手机信号: ");
            singleNetworkInfo.append(primarynetworkSignal);
            voLteTestDataBean.setStrengthValue(primarynetworkSignal);
            singleNetworkInfo.append(";");
            singleNetworkInfo.append("小区信息: ");
            singleNetworkInfo.append(primaryCellInfo);
            voLteTestDataBean.setSubscriberId(primaryCellInfo);
            singleNetworkInfo.append(";");
            singleNetworkInfo.append("SINR: ");
            voLteTestDataBean.setSinr(sinr1);
            singleNetworkInfo.append(sinr1);

            return singleNetworkInfo.toString();
        }
    }

    /**
     * Reports true only if a running process named like this package has importance 100. An empty
     * process list gives false.
     */
    private boolean isTopActivity() {
        boolean isTop = false;
        String packageName = getPackageName();

        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(
                Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = am
                .getRunningAppProcesses();
        if (appProcesses.size() != 0) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = appProcesses.iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo appProcess = iterator.next();
                if (appProcess.importance == 100
                        && appProcess.processName.equals(packageName)) {
                    isTop = true;
                    break;
                }
            }
        }

        return isTop;
    }

    // 当前页面状态，是否处于onResume时期
    private boolean mIsActivityOnResume = false;

    @Override
    protected void onResume() {
        super.onResume();
        // Read by the END_CALL case and by startProgressLater before showing the dialog.
        mIsActivityOnResume = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        mIsActivityOnResume = false;
    }


    /**
     * The SDK's stop event is only logged; the countdown start and its per-second progress go to
     * mHandler.
     */
    private class MosSdkStateListener implements MosHelper.mosSdkStateListener {
        @Override
        public void OnMosSdkStop(boolean isStop) {
            MyLog.log("OTS SDK停止时的回调, OnMosSdkStop::"+isStop);
        }

        @Override
        public void startTimeLoop() {
            MyLog.log("开始120秒倒计时的回调, startTimeLoop::");
            mHandler.sendEmptyMessage(MESSAGE_WHAT_START_COUNT_DOWN);
        }

        @Override
        public void updatePro(int time) {
            MyLog.log(" 更新倒计时的进度 MAX为120s, updatePro::"+time);
            // time is boxed into obj and shown against a 120 s maximum.
            Message mess = mHandler.obtainMessage(MESSAGE_WHAT_COUNT_DOWN_NUMBER, time);
            mHandler.sendMessage(mess);
        }
    }

    /**
     * getMosSource ignores its data; only the phone id and IMEI pair moves the screen on.
     */
    private class MosSourceListener implements MosHelper.mosSourceListener {

        @Override
        public void getMosSource(String testTest, ArrayList<String> source) {
        }

        @Override
        public void getMosIMEIAndId(String phoneId,String imei) {
            // Joins both ids with a comma into one string, so the handler can pass them on as a
            // single result value.
            Message mess = mHandler.obtainMessage(MESSAGE_WHAT_GET_IMEI_ID, phoneId + "," + imei);
            mHandler.sendMessage(mess);
        }

    }
}
