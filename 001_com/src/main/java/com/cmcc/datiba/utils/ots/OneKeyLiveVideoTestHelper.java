/*
 * Drives a one-button network test through the OTS engine and formats device and network details
 * for display. initSDK loads the engine, copies the bundled use-case zips from assets to the OTS
 * folder, and binds listeners. The engine's onInit callback then registers the device and posts
 * HANDLER_INIT_SUCCEED to the caller's Handler. startOneKeyTest picks a list of copied zip paths
 * and starts one engine run for them, plus a second run for the ping case under the same plan ID.
 * The isTestFinished flag blocks a new run until setTestFinished is called, and close tears
 * everything down and drops the shared instance.
 */
package com.cmcc.datiba.utils.ots;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.MD5Builder;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.engine.ext.autoexec.EngineExtInfoCollector;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots.workflow.saga.synctask.listener.DownloadTaskListener;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.framework.log.LogTracer;
import com.yongchun.library.R;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * OneKeyLiveVideoTestHelper
 * 一键直播视频拨测测试
 */
public class OneKeyLiveVideoTestHelper {
    /**
     * Shared instance, created lazily by getInstance and set back to null by close, so the next
     * getInstance after close returns a fresh object with no handler, context or test type.
     */
    private static OneKeyLiveVideoTestHelper mInstance;
    /**
     * Replaced by a new observer on every startTest; stopTest stops whichever one was created
     * last.
     */
    private CapacityExecutingObserver mCapacityExecutingObserver;
    private static final String TAG = OneKeyLiveVideoTestHelper.class.getSimpleName();

    /**
     * Sent as the probe ID in the engine init info and also used as the first part of the text
     * hashed into each plan ID.
     */
    private static final String PROBE_ID = "1012";
    /**
     * Read once when the class loads, so it relies on DaTiBaApplication.getInstance() already
     * returning the application at that point.
     */
    private static final String APP_ID = DaTiBaApplication.getInstance().getPackageName();
    private Context mContext;
    /**
     * Set to true only by a successful onInit and cleared by onClose and close; initSDK does
     * nothing while it is true.
     */
    private boolean isInitialized = false;
    // 默认为true，当前测试是否已经结束
    private boolean isTestFinished = true;
    /**
     * Receives the HANDLER_* messages; every send first checks it for null, so messages are simply
     * dropped until setTestHandler is called.
     */
    private Handler mHandler;
    /**
     * Manager used for the main run of the latest startTest; stopTest and unregisterObserver act
     * only on this one.
     */
    private AutoEngineManager mAutoEngineManager;

    private static final String OTS_CAPACITY_SDK = "OTSCapacitySDK";

    // 项目代码
    private static final String OTS_ENGINE_INFO_PROJECT_CODE = "700087";
    // 项目代码
    private static final String OTS_REGISTER_INFO_PROJECT_CODE = "800";
    // 描述
    private static final String OTS_REGISTER_INFO_DESCRIPTION = "答题吧测试";
    /**
     * Chooses between the two sets of web scan and video use cases in checkTestingState;
     * setTestType stores "" in place of null or empty input.
     */
    private String mTestType;

    // 下载用例
    private static final String USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE = "OSQ.V2.0-03001.F30120.zip";
    // 上传用例
    private static final String USECASE_NAME_IN_ASSETS_UPLOAD_FILE = "OSQ.V2.0-03001.F30126.zip";
    // 网页用例
    private static final String USECASE_NAME_IN_ASSETS_WEB_SCAN_FOR_SHANG_HAI = "OSQ.V2.0-02001.F30283.zip";
    private static final String USECASE_NAME_IN_ASSETS_WEB_SCAN = "OSQ.V2.0-02001.F30282.zip";
    // 详细视频拨测用例
    private static final String USECASE_NAME_IN_ASSETS_VIDEO_TEST_FOR_SHANG_HAI = "OSQ.V1.0-02011.F30277.zip";
    private static final String USECASE_NAME_IN_ASSETS_VIDEO_TEST = "OSQ.V1.0-02011.F30276.zip";
    // ping
    private static final String USECASE_NAME_IN_DEMAND_PING_TEST = "OSQ.V1.0-02015.F22803.zip";
    // ping 拨测
    private static final String USECASE_NAME_IN_ASSETS_PING_TEST = "OSQ.V1.0-04002.F12345.zip";


    /**
     * States for the one-key test; only NORMAL leads to a run in checkTestingState.
     */
    enum TestState {
        NORMAL, GET_DEVICE_INFO, GET_NETWORK_INFO, TESTING_DOWNLOAD_FILE, TESTING_UPLOAD_FILE, TESTING_WEB_SCAN, TESTING_VIDEO
    }

    ;

    /**
     * Not reassigned anywhere in this class, so checkTestingState always takes the NORMAL branch
     * here.
     */
    private TestState mTestState = TestState.NORMAL;

    static {
        // Loads the native library when the class is first used; if it cannot be found, class
        // initialisation fails before any method runs.
        System.loadLibrary(OTS_CAPACITY_SDK);
    }

    /**
     * Private so instances come only from getInstance.
     */
    private OneKeyLiveVideoTestHelper() {
    }

    /**
     * isSuccess is logged. CTP registration, isInitialized and the init notice follow only on
     * success.
     */
    private OTSEngine.OTSEngineListener mOTSTestListener = new OTSEngine.OTSEngineListener() {

        // Registration with the license service runs before isInitialized is set and before the
        // Handler is told, so callers that react to HANDLER_INIT_SUCCEED find the device already
        // submitted for registration.
        @Override
        public void onInit(boolean isSuccess) {
            LogTracer.printLogLevelDebug(TAG, "setOTSEngineListener onInit, boolean = " + isSuccess);
            if (!isSuccess) {
                return;
            }
            OTSEngine.registerCTP(getOTSRegister(), true, mLicenseListener);
            isInitialized = true;
            notifyInitSucceed();
        }

        @Override
        public void onCrash() {
            LogTracer.printLogLevelDebug(TAG, "setOTSEngineListener onCrash");
        }

        // Clearing the flag here lets a later initSDK call run the full setup again after the
        // engine closes itself.
        @Override
        public void onClose(boolean isForced) {
            isInitialized = false;
            LogTracer.printLogLevelDebug(TAG, "setOTSEngineListener onClose");
        }

    };

    /**
     * Forwards remote-task download events to the Handler instead of acting on them here.
     */
    private DownloadTaskListener mDownloadTaskListener = new DownloadTaskListener() {

        @Override
        public void onTaskDownloadStart(int totalCount) {
            if (mHandler != null) {
                // The message object is a String that includes the number of tasks being fetched.
                Message message = mHandler.obtainMessage(HANDLER_TOAST_CODE, "正在下载远程任务,个数:" + totalCount);
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onTaskDownloadEnd(List<DownloadTaskObject> list) {
            if (mHandler != null) {
                //创建会话框
                Message message = mHandler.obtainMessage(HANDLER_TASK_DOWNLOAD_CODE, list);
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Only logs the outcome of device registration; neither success nor failure changes any state.
     */
    private LicenseListener mLicenseListener = new LicenseListener() {

        @Override
        public void onSuccess(String successMsg) {
            LogTracer.printLogLevelDebug(TAG, "registerCTP onSuccess->" + successMsg);
        }

        @Override
        public void onFailure(String failureMsg) {
            LogTracer.printLogLevelDebug(TAG, "registerCTP onFailure->" + failureMsg);
        }
    };


    /**
     * In the NORMAL state, builds five use-case paths in a fixed order: download, upload, web
     * scan, video, demand ping. It then hands them to startTest.
     */
    private void checkTestingState() {
        switch (mTestState) {
            case NORMAL:
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, NORMAL");
                ArrayList<String> list = new ArrayList<>();
                list.add(getOutFilePath(USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE));
                list.add(getOutFilePath(USECASE_NAME_IN_ASSETS_UPLOAD_FILE));
                // When mTestType is "13" the web scan and video entries use the *_FOR_SHANG_HAI
                // zips; any other value, including "", uses the plain ones. The demand ping case
                // is added in both branches.
                if ("13".equals(mTestType)) {
                    list.add(getOutFilePath(USECASE_NAME_IN_ASSETS_WEB_SCAN_FOR_SHANG_HAI));
                    list.add(getOutFilePath(USECASE_NAME_IN_ASSETS_VIDEO_TEST_FOR_SHANG_HAI));
                    list.add(getOutFilePath(USECASE_NAME_IN_DEMAND_PING_TEST));
                } else {
                    list.add(getOutFilePath(USECASE_NAME_IN_ASSETS_WEB_SCAN));
                    list.add(getOutFilePath(USECASE_NAME_IN_ASSETS_VIDEO_TEST));
                    list.add(getOutFilePath(USECASE_NAME_IN_DEMAND_PING_TEST));
                }
                startTest(list);
                break;

            case GET_DEVICE_INFO:
                break;

            case GET_NETWORK_INFO:
                checkTestingState();
                break;

            case TESTING_DOWNLOAD_FILE:
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_DOWNLOAD_FILE");
                break;

            case TESTING_UPLOAD_FILE:
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_UPLOAD_FILE");
                break;

            case TESTING_WEB_SCAN:
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_WEB_SCAN");
                break;

            case TESTING_VIDEO:
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_VIDEO");
                break;
        }

    }

    /**
     * Normalising null or empty input to "" keeps mTestType non-null for the comparison in
     * checkTestingState.
     */
    public void setTestType(String testType) {
        if (TextUtils.isEmpty(testType)) {
            mTestType = "";
        } else {
            mTestType = testType;
        }
    }

    /**
     * Must be called before initSDK for the init notice to reach the caller, and before a run for
     * the observer to get it.
     */
    public void setTestHandler(Handler myHandler) {
        this.mHandler = myHandler;
    }

    /**
     * Entry point for callers; a call while a run is active returns without effect because
     * startTest checks isTestFinished.
     */
    public void startOneKeyTest() {
        checkTestingState();
    }

    /**
     * The guard and flag make runs exclusive: once a run starts, later calls return early until
     * setTestFinished sets the flag back. An empty list returns before the flag is touched, so it
     * never blocks later runs.
     */
    private void startTest(ArrayList<String> casePlist) {
        if (!isTestFinished) {
            return;
        }
        if (casePlist.size() <= 0) {
            return;
        }
        isTestFinished = false;

        // Configuration goes on the manager before startTestEngine so the run uses this app ID,
        // language, plan ID and project code.
        mAutoEngineManager = OTSEngine.getAutoEngineManager();
        mAutoEngineManager.setAppID(DaTiBaApplication.getInstance().getPackageName());
        mAutoEngineManager.setLanguage("zh");

        // If MD5 is not available, setPlanID is skipped here and the ping run is given this empty
        // string as its plan ID.
        String planID = "";
        try {
            // Plan ID is "SP" followed by the MD5 of the probe ID, the user ID and the current
            // time as 14 digits (yyyyMMddHHmmss). For example, uid "u1" hashes "1012u1" followed
            // by those 14 digits, so runs started in different seconds get different IDs.
            planID = "SP" + MD5Builder.getMD5(PROBE_ID + DataCenter.getInstance().getUid()
                    + DateFormater.format("yyyyMMddHHmmss", System.currentTimeMillis()));
            mAutoEngineManager.setPlanID(planID);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        mAutoEngineManager.setProjectCode(OTS_ENGINE_INFO_PROJECT_CODE);

        // Built with the current mContext and mHandler, so setContext and setTestHandler should
        // come before a run.
        mCapacityExecutingObserver = new CapacityExecutingObserver(mContext, mAutoEngineManager, mHandler);

        mCapacityExecutingObserver.setNotShowKPI(1);
        // The observer is registered before startTestEngine so it is attached when the run begins.
        mAutoEngineManager.registerObserver(mCapacityExecutingObserver);

        mAutoEngineManager.startTestEngine("", casePlist, false);
        // The ping run shares the plan ID computed above, so its results carry the same plan as
        // the main run.
        createOtherEngineManagerForPingTest(planID);

    }

    /**
     * Starts a separate run of the ping use case with the same settings as the main run; no
     * observer is registered on it, and its manager is not kept in a field.
     */
    private void createOtherEngineManagerForPingTest(String planID) {
        AutoEngineManager otherAutoEngineManager = OTSEngine.getAutoEngineManager();
        otherAutoEngineManager.setAppID(DaTiBaApplication.getInstance().getPackageName());
        otherAutoEngineManager.setLanguage("zh");
        otherAutoEngineManager.setProjectCode(OTS_ENGINE_INFO_PROJECT_CODE);
        otherAutoEngineManager.setPlanID(planID);
        ArrayList<String> casePlist = new ArrayList<>();
        casePlist.add(getOutFilePath(USECASE_NAME_IN_ASSETS_PING_TEST));
        otherAutoEngineManager.startTestEngine("", casePlist, false);
    }

    /**
     * Called only from close when a run is still marked as active.
     */
    private void stopTest() {
        if (mAutoEngineManager != null) {
            mAutoEngineManager.stopTestEngine();
        }

        if (mCapacityExecutingObserver != null) {
            mCapacityExecutingObserver.stopTest();
        }

    }


    /**
     * Message codes sent to the Handler: 11 carries a String, 12 carries a List of
     * DownloadTaskObject, and 13 carries no object.
     */
    public static final int HANDLER_TOAST_CODE = 11;
    public static final int HANDLER_TASK_DOWNLOAD_CODE = 12;
    public static final int HANDLER_INIT_SUCCEED = 13;

    private void notifyInitSucceed() {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(HANDLER_INIT_SUCCEED);
            mHandler.sendMessage(message);
        }
    }


    /**
     * Steps run in order: engine init, extension-info collector with a period argument of 10000L,
     * use-case copy, config flags, listeners. Because isInitialized is set only in onInit, calling
     * this again before onInit reports success repeats every step.
     */
    public void initSDK() {
        if (!isInitialized) {

            Context ctx = DaTiBaApplication.getInstance();

			/*Step1, init SDK*/
            OTSEngine.init(ctx, getOTSEngineInitInfo(ctx));

			/*Step2, register ext info executor*/
            EngineExtInfoCollector.scanAndExecuteEXTInfoObjByPeriod(ctx, 10000L);

			/*Step3, getUsecase from assets*/
            getUseCaseFromAssets(ctx);

			/*Optional, set config*/
            OTSEngineConf.isDeleteSrcReportFile = false;
            // These flags are set after OTSEngine.init has been called, so they apply to whatever
            // the engine reads after init returns.
            OTSEngineConf.isCTP_3_1 = true;
            // 是否开启debug模式
            OTSEngineConf.isDebug = DaTiBaApplication.IS_DEBUG;

            // 绑定监听事件
            OTSEngine.setOTSEngineListener(mOTSTestListener);
            // Both listeners are bound here, after init has been called; onInit and the download
            // listener then report to mHandler.
            OTSEngine.setOTSRemoteTaskDownloadListener(mDownloadTaskListener);

            EnvironmentInfo.getInstance();
        } else {
            LogTracer.printLogLevelDebug(TAG, "initSDK, sdk has been initialized!");
        }
    }

    /**
     * Builds the registration record from the device IMEI, the user's province and city, and the
     * fixed registration project code and description.
     */
    private OTSRegister getOTSRegister() {

        OTSRegister register = new OTSRegister();
        register.setIMEI(CommonUtils.getImei(DaTiBaApplication.getInstance()));
        register.setProvince(DaTiBaApplication.getUserInfo().getProvince());
        register.setCity(DaTiBaApplication.getUserInfo().getCity());
        register.setProjectCode(OTS_REGISTER_INFO_PROJECT_CODE);
        register.setDescription(OTS_REGISTER_INFO_DESCRIPTION);

        return register;
    }

    /**
     * Init info carries the app ID, the app name from resources and PROBE_ID; it is built fresh on
     * each initSDK call.
     */
    private OTSEngineInitInfo getOTSEngineInitInfo(Context ctx) {

        OTSEngineInitInfo info = new OTSEngineInitInfo();
        info.setAppID(APP_ID);
        info.setAppName(ctx.getString(R.string.app_name));
        info.setProbeID(PROBE_ID);

        return info;
    }

    /**
     * Lazy, unsynchronised creation; close resets the field so the next call builds a new
     * instance.
     */
    public static OneKeyLiveVideoTestHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OneKeyLiveVideoTestHelper();
        }
        return mInstance;
    }

    /**
     * Stores the operator name on the bean, then returns a string made of an operator label, the
     * operator, ";" and the text from getNetworkInfo. SIMUtil.getOperatorInfo is called twice,
     * once for the bean and once for the text.
     */
    public String getNetInfo(OneKeyTestDataBean dataBean) {

        // 运营商信息
        dataBean.setNetworkOperatorName(SIMUtil.getOperatorInfo(DaTiBaApplication.getInstance()));

        StringBuffer netInfoSbuBuffer = new StringBuffer();
        netInfoSbuBuffer.append("\u8fd0\u8425\u5546: ")
                .append(SIMUtil.getOperatorInfo(DaTiBaApplication.getInstance()))
                .append(";");

        netInfoSbuBuffer.append(getNetworkInfo(dataBean));

        String netInfo = netInfoSbuBuffer.toString();
        LogTracer.printLogLevelDebug(TAG, "NetworkInfo = " + netInfo);

        return netInfo;
    }

    public String getDeviceInfo(OneKeyTestDataBean oneKeyTestDataBean) {
        // Returned unchanged, and the bean is left untouched, when the environment reports no
        // device info.
        String deviceInfo = "无法获取设备信息";
        DeviceBean deviceBean = EnvironmentInfo.getInstance().getDeviceInfo();

        // Each of the three fields is appended as "label: value;" and copied into the bean:
        // manufacturer, model and OS version.
        if (deviceBean != null) {
            StringBuffer deviceInfoSbuBuffer = new StringBuffer();
            // 品牌
            deviceInfoSbuBuffer.append("\u5382\u5546: ").append(deviceBean.getMfr()).append(";");
            oneKeyTestDataBean.setDeviceTradeMark(deviceBean.getMfr());
            // 机型
            deviceInfoSbuBuffer.append("\u673a\u5668\u578b\u53f7: ").append(deviceBean.getModel()).append(";");
            oneKeyTestDataBean.setDeviceModel(deviceBean.getModel());
            // 系统版本号
            deviceInfoSbuBuffer.append("\u7cfb\u7edf\u7248\u672c: ").append(deviceBean.getOsVer()).append(";");
            oneKeyTestDataBean.setSystemVersion(deviceBean.getOsVer());

            deviceInfo = deviceInfoSbuBuffer.toString();
            LogTracer.printLogLevelDebug(TAG, "DeviceInfo = " + deviceInfo);

        }

        return deviceInfo;
    }

    /**
     * Get network info, include normal network and dual network.
     *
     * @param oneKeyTestDataBean
     */
    private String getNetworkInfo(OneKeyTestDataBean oneKeyTestDataBean) {
        // Stays at its placeholder text when the environment gives no network info; with info
        // present it is replaced by the dual- or single-standby text.
        String networkInfo = "";
        DevicestandbyManager.NetworkInfo info = EnvironmentInfo.getInstance().getNetworkInfo();

        if (info == null) {
            networkInfo = "无法获取移动网络信息";

        } else {
            // The three cellular sub-records are read without null checks, so the branches below
            // dereference only the one whose standby flag is true.
            DevicestandbyManager.LTENetworkInfo LETNetworkInfo = info.letNetworkInfo;
            DevicestandbyManager.GSMNetworkInfo G3NetworkInfo = info.g3NetworkInfo;
            DevicestandbyManager.GSMNetworkInfo G2NetworkInfo = info.gsmNetworkInfo;
            DevicestandbyManager.WIFINetworkInfo WIFINetworkInfo = info.wifiNetworkInfo;

            boolean isStandBy2G = info.isStandBy2G();
            boolean isStandBy3G = info.isStandBy3G();
            boolean isStandByLTE = info.isStandByLTE();
            info.isStandbyWIFI();

            // "--" stays in any slot that no branch fills, for example on a device standing by on
            // none of LTE, 3G or 2G.
            String networkInfo1Lac_Tac = "--";
            String networkInfo2Lac_Tac = "--";
            String networkInfo1Cid_Pci = "--";
            String networkInfo2Cid_Pci = "--";
            String networkInfo1Signal = "--";
            String networkInfo2Signal = "--";
            String networkInfo1Sinr = "--";
            String networkInfo2Sinr = "--";

            // Dual standby fills two slots. LTE, when present, takes slot 1, and 3G (or else 2G)
            // takes slot 2. Without LTE, 3G or 2G takes slot 1 and slot 2 stays "--". This branch
            // only builds text and sets nothing on the bean.
            if (info.isDualStandby()) {
                // 双待
                if (isStandByLTE) {
                    // The variable named Lac_Tac holds a "tac/pci" pair here and a "lac/cid" pair
                    // in the 3G and 2G branches; for example, tac 1234 and pci 56 give "1234/56".
                    // The variable named Cid_Pci holds the network type.
                    networkInfo1Lac_Tac = LETNetworkInfo.tac + "/" + LETNetworkInfo.pci;
                    networkInfo1Cid_Pci = LETNetworkInfo.networkType;
                    networkInfo1Signal = LETNetworkInfo.signal;
                    networkInfo1Sinr = LETNetworkInfo.sinr;

                    if (isStandBy3G) {
                        networkInfo2Lac_Tac = G3NetworkInfo.lac + "/" + G3NetworkInfo.cid;
                        networkInfo2Cid_Pci = G3NetworkInfo.networkType;
                        networkInfo2Signal = G3NetworkInfo.signal;
                        // 3G and 2G records supply no SINR here, so slot 2 shows "--" for it.
                        networkInfo2Sinr = "--";

                    } else if (isStandBy2G) {
                        networkInfo2Lac_Tac = G2NetworkInfo.lac + "/" + G2NetworkInfo.cid;
                        networkInfo2Cid_Pci = G2NetworkInfo.networkType;
                        networkInfo2Signal = G2NetworkInfo.signal;
                        networkInfo2Sinr = "--";

                    }

                } else {
                    if (isStandBy3G) {
                        networkInfo1Lac_Tac = G3NetworkInfo.lac + "/" + G3NetworkInfo.cid;
                        networkInfo1Cid_Pci = G3NetworkInfo.networkType;
                        networkInfo1Signal = G3NetworkInfo.signal;
                        networkInfo1Sinr = "--";

                    } else if (isStandBy2G) {
                        networkInfo1Lac_Tac = G2NetworkInfo.lac + "/" + G2NetworkInfo.cid;
                        networkInfo1Cid_Pci = G2NetworkInfo.networkType;
                        networkInfo1Signal = G2NetworkInfo.signal;
                        networkInfo1Sinr = "--";

                    }

                    // Without LTE the second slot is always reported as placeholders, even if both
                    // 3G and 2G are in standby.
                    networkInfo2Lac_Tac = "--";
                    networkInfo2Cid_Pci = "--";
                    networkInfo2Signal = "--";
                    networkInfo2Sinr = "--";
                }

                // Each slot is written as "label(n) type; signal; cell; SINR", and the second slot
                // has no trailing ";".
                StringBuffer networkInfoSbuBuffer = new StringBuffer();
                networkInfoSbuBuffer
                        .append("\u7f51\u7edc(1) ")
                        .append("\u7f51\u7edc\u7c7b\u578b: ")
                        .append(networkInfo1Cid_Pci)
                        .append(";")
                        .append("\u624b\u673a\u4fe1\u53f7: ")
                        .append(networkInfo1Signal)
                        .append(";")
                        .append("\u5c0f\u533a\u4fe1\u606f: ")
                        .append(networkInfo1Lac_Tac)
                        .append(";")
                        .append("SINR: ")
                        .append(networkInfo1Sinr)
                        .append(";");

                networkInfoSbuBuffer
                        .append("\u7f51\u7edc(2) ")
                        .append("\u7f51\u7edc\u7c7b\u578b: ")
                        .append(networkInfo2Cid_Pci)
                        .append(";")
                        .append("\u624b\u673a\u4fe1\u53f7: ")
                        .append(networkInfo2Signal)
                        .append(";")
                        .append("\u5c0f\u533a\u4fe1\u606f: ")
                        .append(networkInfo2Lac_Tac)
                        .append(";")
                        .append("SINR: ")
                        .append(networkInfo2Sinr);

                networkInfo = networkInfoSbuBuffer.toString();

            } else {
                // 单待
                if (isStandByLTE) {
                    // Single standby prefers LTE, then 3G, then 2G, and fills only slot 1.
                    networkInfo1Lac_Tac = LETNetworkInfo.tac + "/" + LETNetworkInfo.pci;
                    networkInfo1Cid_Pci = LETNetworkInfo.networkType;
                    networkInfo1Signal = LETNetworkInfo.signal;
                    networkInfo1Sinr = LETNetworkInfo.sinr;

                } else if (isStandBy3G) {
                    networkInfo1Lac_Tac = G3NetworkInfo.lac + "/" + G3NetworkInfo.cid;
                    networkInfo1Cid_Pci = G3NetworkInfo.networkType;
                    networkInfo1Signal = G3NetworkInfo.signal;
                    networkInfo1Sinr = "--";

                } else if (isStandBy2G) {
                    networkInfo1Lac_Tac = G2NetworkInfo.lac + "/" + G2NetworkInfo.cid;
                    networkInfo1Cid_Pci = G2NetworkInfo.networkType;
                    networkInfo1Signal = G2NetworkInfo.signal;
                    networkInfo1Sinr = "--";

                }

                // Unlike the dual-standby branch, this one copies each value into the bean as it
                // appends it: network type, signal, the cell pair and SINR.
                StringBuffer networkInfoSbuBuffer = new StringBuffer();
                networkInfoSbuBuffer
                        .append("\u7f51\u7edc\u7c7b\u578b: ")
                        .append(networkInfo1Cid_Pci);
                oneKeyTestDataBean.setNetworkType(networkInfo1Cid_Pci);
                networkInfoSbuBuffer
                        .append(";")
                        .append("\u624b\u673a\u4fe1\u53f7: ")
                        .append(networkInfo1Signal);
                oneKeyTestDataBean.setStrengthValue(networkInfo1Signal);
                networkInfoSbuBuffer
                        .append(";")
                        .append("\u5c0f\u533a\u4fe1\u606f: ")
                        .append(networkInfo1Lac_Tac);
                // The bean's subscriber ID receives the cell pair built above, such as "1234/56"
                // for LTE.
                oneKeyTestDataBean.setSubscriberId(networkInfo1Lac_Tac);
                networkInfoSbuBuffer
                        .append(";")
                        .append("SINR: ");
                oneKeyTestDataBean.setSinr(networkInfo1Sinr);
                networkInfoSbuBuffer
                        .append(networkInfo1Sinr);

                networkInfo = networkInfoSbuBuffer.toString();

            }

        }

        return networkInfo;
    }

    /**
     * Creates the OTS folder if it is missing, then copies all eight use-case zips, so both the
     * plain and *_FOR_SHANG_HAI variants exist whatever mTestType is later set to.
     */
    private void getUseCaseFromAssets(Context ctx) {
        File fileDir = new File(DTBConstants.OTS_FOLDER_NAME);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }

        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_WEB_SCAN);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_UPLOAD_FILE);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_VIDEO_TEST);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_WEB_SCAN_FOR_SHANG_HAI);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_VIDEO_TEST_FOR_SHANG_HAI);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_PING_TEST);
        copyUseCase(ctx, USECASE_NAME_IN_DEMAND_PING_TEST);

    }

    /**
     * Any existing copy is deleted first so each initSDK writes the zip fresh from assets.
     */
    private void copyUseCase(Context ctx, String fileName) {
        String outFileName = getOutFilePath(fileName);

        File testFile = new File(outFileName);
        if (testFile.exists()) {
            testFile.delete();
        }

        CommonUtils.copyAssetsFileToSD(ctx, fileName, outFileName);
    }

    /**
     * Joins folder and file name with no separator, so DTBConstants.OTS_FOLDER_NAME must end with
     * one. Checked-in paths and copy targets both come from here, so they always match.
     */
    private String getOutFilePath(String fileName) {
        String outPathString = DTBConstants.OTS_FOLDER_NAME;

        return outPathString + fileName;
    }

    private boolean isTestFinished() {
        return isTestFinished;
    }

    /**
     * Order matters: stop any active run, stop the periodic collector, clear the init flag, drop
     * the shared instance, then close the engine. isTestFinished is not reset here, but the next
     * getInstance builds a new object where it starts as true.
     */
    public void close() {
        if (!isTestFinished()) {
            stopTest();
        }

        EngineExtInfoCollector.stopScanAndExecuteExtInfoObjByPeriod();
        isInitialized = false;

        mInstance = null;

        OTSEngine.close();
    }

    /**
     * Shows one checkbox per task, labelled with its plan ID, and on OK starts a run with the case
     * lists of all checked tasks. It needs mContext set through setContext first, since the
     * builder uses it.
     */
    public void createDownloadTaskDialog(String msg, final List<DownloadTaskObject> taskObjects) {
        String[] planIDS = new String[taskObjects.size()];
        for (int i = 0; i < taskObjects.size(); i++) {
            planIDS[i] = taskObjects.get(i).getPlanID();
        }

        // Holds the tasks ticked so far; toggling a box off removes the first equal task object
        // from the list.
        final List<DownloadTaskObject> checkedlist = new ArrayList<>();
        AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
        builder2.setIcon(com.example.datiba.servey.R.drawable.app_logo);
        builder2.setTitle(msg);
        builder2.setMultiChoiceItems(planIDS, null, new DialogInterface.OnMultiChoiceClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                if (isChecked) {
                    checkedlist.add(taskObjects.get(which));
                } else {
                    checkedlist.remove(taskObjects.get(which));
                }
            }
        });

        builder2.setPositiveButton(com.example.datiba.servey.R.string.dialog_button_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Case lists of all checked tasks are joined in the order the boxes were ticked;
                // with nothing ticked the list is empty and startTest returns without starting
                // anything.
                ArrayList<String> downloadtasklist = new ArrayList<>();
                for (DownloadTaskObject task : checkedlist) {
                    downloadtasklist.addAll(task.getCaselist());
                }
                startTest(downloadtasklist);

                // Clearing after use means a reopened dialog from the same call does not carry
                // over old selections.
                checkedlist.clear();
            }
        });

        builder2.setNegativeButton(com.example.datiba.servey.R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                checkedlist.clear();
            }
        });

        builder2.show();
    }

    /**
     * Acts only on the main run's manager; the separate ping run registered no observer.
     */
    public void unregisterObserver() {
        if (mAutoEngineManager != null) {
            mAutoEngineManager.unregisterObserver();
        }
    }

    /**
     * Within this class this is the only place that sets the flag back to true, so a new run
     * cannot start until something calls it.
     */
    public void setTestFinished() {
        isTestFinished = true;
    }

    /**
     * Used to build both the run observer and the task dialog, so it must be set before
     * startOneKeyTest or createDownloadTaskDialog.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

}
