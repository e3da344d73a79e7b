/*
 * Wraps the OTS test engine in a single shared instance that prepares, starts and stops a device
 * test run and reports progress through a caller-supplied Handler. initSDK copies the bundled
 * test-case archives from assets into the OTS folder, configures the engine and registers
 * listeners. A successful engine init then registers with CTP and posts HANDLER_INIT_SUCCEED.
 * startOneKeyTest builds a four-archive run plus a separate ping run that shares the same plan id.
 * Remote task downloads arrive as Handler messages and can be chosen in a multi-choice dialog.
 * setContext and setTestHandler must be called before a run, and setTestFinished must be called
 * before another run can start.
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

public class OneKeyTestHelper {
    private static final String TAG = OneKeyTestHelper.class.getSimpleName();

    /**
     * Evaluated when the class loads, so the application instance must already exist by the first
     * use of this class.
     */
    private static final String APP_ID = DaTiBaApplication.getInstance().getPackageName();
    private static final String PROBE_ID = "1012";

    /**
     * Passed to each AutoEngineManager through setProjectCode; it is a different code from the CTP
     * registration code below.
     */
    private static final String OTS_ENGINE_INFO_PROJECT_CODE = "700087"; //自动化测试引擎使用的projectCode

    //CTPSDK注册所需要参数
    private static final String OTS_REGISTER_INFO_PROJECT_CODE = "800"; //注册使用的项目编码
    private static final String OTS_REGISTER_INFO_DESCRIPTION = "答题吧测试"; //软件侧的说明描述

    private static final String OTS_CAPACITY_SDK = "OTSCapacitySDK";//需要加载的so库名称

    /**
     * Message what-codes posted to mHandler: TOAST carries a String, TASK_DOWNLOAD carries the
     * List<DownloadTaskObject>, and INIT_SUCCEED carries no object.
     */
    public static final int HANDLER_TOAST_CODE = 11;
    public static final int HANDLER_TASK_DOWNLOAD_CODE = 12;
    public static final int HANDLER_INIT_SUCCEED = 13; //SDK初始化成功

    /**
     * Created lazily by getInstance and set back to null by close, so the next getInstance after
     * close returns a fresh object with default state.
     */
    private static OneKeyTestHelper mInstance;

    /**
     * Archive file names that are copied from assets into DTBConstants.OTS_FOLDER_NAME and then
     * referenced by full path in execute lists.
     */
    private static final String USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE = "OSQ.V2.0-03001.F30120.zip";
    private static final String USECASE_NAME_IN_ASSETS_UPLOAD_FILE = "OSQ.V2.0-03001.F30126.zip";
    private static final String USECASE_NAME_IN_ASSETS_WEB_SCAN = "OSQ.V2.0-02001.F30282.zip";
    private static final String USECASE_NAME_IN_ASSETS_WEB_SCAN_FOR_SHANG_HAI = "OSQ.V2.0-02001.F30283.zip";
    private static final String USECASE_NAME_IN_ASSETS_VIDEO_TEST = "OSQ.V1.0-02011.F30276.zip";
    private static final String USECASE_NAME_IN_ASSETS_VIDEO_TEST_FOR_SHANG_HAI = "OSQ.V1.0-02011.F30277.zip";
    private static final String USECASE_NAME_IN_ASSETS_PING_TEST = "OSQ.V1.0-04002.F12345.zip";

    static {
        // Runs once, when the class is initialised; if the native library cannot be found, the
        // class fails to load with an UnsatisfiedLinkError.
        System.loadLibrary(OTS_CAPACITY_SDK);
    }

    //子件循环执行机
    private AutoEngineManager mAutoEngineManager;
    /**
     * Rebuilt for every run started through startTest and registered on mAutoEngineManager;
     * stopTest asks it to stop as well.
     */
    private CapacityExecutingObserver mCapacityExecutingObserver;

    private Context mContext;

    /**
     * Gates initSDK. It becomes true only after onInit reports success, and it is cleared by
     * onClose and by close().
     */
    private boolean isInitialized = false;

    /**
     * Run guard: startTest proceeds only while this is true and clears it. Only setTestFinished
     * sets it back, so a second run is refused until a caller does so.
     */
    private boolean isTestFinished = true;

    /**
     * Receives every status message from this class and from CapacityExecutingObserver; each post
     * checks for null, so leaving it unset silently drops the messages.
     */
    private Handler mHandler;

    /**
     * Chooses between the two WEB_SCAN/VIDEO archive variants; setTestType normalises null to an
     * empty string.
     */
    private String mTestType;


    /**
     * Engine lifecycle callbacks, installed by initSDK through OTSEngine.setOTSEngineListener.
     */
    private OTSEngine.OTSEngineListener mOTSTestListener = new OTSEngine.OTSEngineListener() {
        //内核初始化完成后注册CTP
        public void onInit(boolean initResult) {
            LogTracer.printLogLevelDebug(TAG, "setOTSEngineListener onInit, boolean = " + initResult);
            if (!initResult) {
                return;
            }
            // Registration runs only after a successful init. Setting isInitialized here makes
            // later initSDK() calls no-ops until onClose or close() clears it.
            OTSEngine.registerCTP(getOTSRegister(), true, mLicenseListener);
            isInitialized = true;
            notifyInitSucceed();
        }

        //SDK崩溃
        public void onCrash() {
            LogTracer.printLogLevelDebug(TAG, "setOTSEngineListener onCrash");
        }

        //引擎退出
        public void onClose(boolean result) {
            // Lets a later initSDK call initialise the engine again after the engine has closed.
            isInitialized = false;
            LogTracer.printLogLevelDebug(TAG, "setOTSEngineListener onClose");

        }
    };

    /**
     * Forwards remote task download events to mHandler; the start count and the finished task list
     * become Handler messages instead of being handled here.
     */
    private DownloadTaskListener mDownloadTaskListener = new DownloadTaskListener() {
        @Override
        public void onTaskDownloadStart(int downloadNums) {
            if (mHandler != null) {
                // The toast text includes the number of tasks being downloaded.
                Message message = mHandler.obtainMessage(HANDLER_TOAST_CODE, "正在下载远程任务,个数:" + downloadNums);
                mHandler.sendMessage(message);
            }
        }

        @Override
        public void onTaskDownloadEnd(final List<DownloadTaskObject> taskobjects) {
            if (mHandler != null) {
                // The receiver of this message is expected to pass the list to
                // createDownloadTaskDialog so the user can pick tasks to run.
                Message message = mHandler.obtainMessage(HANDLER_TASK_DOWNLOAD_CODE, taskobjects);
                mHandler.sendMessage(message);
            }
        }
    };

    /**
     * Only logs the CTP registration outcome; a failure does not undo isInitialized.
     */
    private LicenseListener mLicenseListener = new LicenseListener() {

        @Override
        public void onSuccess(String result) {
            LogTracer.printLogLevelDebug(TAG, "registerCTP onSuccess->" + result);
        }

        @Override
        public void onFailure(String reason) {
            LogTracer.printLogLevelDebug(TAG, "registerCTP onFailure->" + reason);
        }
    };

    /**拨测时的测试状态*/
    enum TestState {
        NORMAL, GET_DEVICE_INFO, GET_NETWORK_INFO, TESTING_DOWNLOAD_FILE, TESTING_UPLOAD_FILE, TESTING_WEB_SCAN,
        TESTING_VIDEO
    }

    /**
     * Only the NORMAL state starts a run in checkTestingState; the other states only log.
     */
    private TestState mTestState = TestState.NORMAL;

    private OneKeyTestHelper() {}

    /**
     * In NORMAL, builds the execute list in a fixed order (download, upload, web scan, video) and
     * passes it to startTest, which may still refuse it if a run is in progress.
     */
    private void checkTestingState() {
        switch (mTestState) {
            case NORMAL: // 开始测试
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, NORMAL");
                // The download and upload archives are always included; only the last two entries
                // depend on mTestType.
                ArrayList<String> executeList = new ArrayList<>();
                executeList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE));
                executeList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_UPLOAD_FILE));
                // 判断是否为“13”模式
                if ("13".equals(mTestType)) {
                    executeList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_WEB_SCAN_FOR_SHANG_HAI));
                    executeList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_VIDEO_TEST_FOR_SHANG_HAI));
                } else {
                    executeList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_WEB_SCAN));
                    executeList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_VIDEO_TEST));
                }

                startTest(executeList);
                break;
            case GET_NETWORK_INFO: // 获取网络信息
                checkTestingState();
                break;
            case TESTING_DOWNLOAD_FILE: // 下载文件中
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_DOWNLOAD_FILE");
                break;
            case TESTING_UPLOAD_FILE: // 上传文件中
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_UPLOAD_FILE");
                break;
            case TESTING_WEB_SCAN: // 网页浏览中
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_WEB_SCAN");
                break;
            case TESTING_VIDEO: // 视频点播中
                LogTracer.printLogLevelDebug(TAG, "checkTestingState, TESTING_VIDEO");
                break;
            default:
                break;
        }
    }

    /**
     * Null and empty input both become "", which fails the "13" check and selects the default
     * WEB_SCAN and VIDEO_TEST archives.
     */
    public void setTestType(String type) {
        if (TextUtils.isEmpty(type)) {
            mTestType = "";
        } else {
            mTestType = type;
        }
    }

    /**
     * Must be set before initSDK and startOneKeyTest, because the listeners and the observer read
     * mHandler when they post.
     */
    public void setTestHandler(Handler handler) {
        this.mHandler = handler;
    }

    /** 开始拨测*/
    public void startOneKeyTest() {

        checkTestingState();
    }

    /**开始测试executeList测试用例列表*/
    private void startTest(ArrayList<String> executeList) {
        // An empty list, for example from a dialog with nothing checked, leaves isTestFinished
        // untouched and starts nothing.
        if (isTestFinished && executeList.size() > 0) {
            isTestFinished = false;

            // 获取执行管理器，所有参数须在startTestEngine之前设置
            mAutoEngineManager = OTSEngine.getAutoEngineManager();

            String appId = DaTiBaApplication.getInstance().getPackageName();
            mAutoEngineManager.setAppID(appId);
            mAutoEngineManager.setLanguage("zh");
            // If MD5 is unavailable, planId stays "", setPlanID is skipped for this manager, and
            // the ping run still receives the empty id.
            String planId = "";
            String salt = DataCenter.getInstance().getUid();
            String timeStamp = DateFormater.format("yyyyMMddHHmmss", System.currentTimeMillis());
            try {
                // The plan id is "SP" followed by the MD5 of PROBE_ID, the DataCenter uid and a
                // yyyyMMddHHmmss timestamp, so runs started in different seconds get different
                // ids.
                planId = "SP" + MD5Builder.getMD5(PROBE_ID + salt + timeStamp);
                mAutoEngineManager.setPlanID(planId);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            mAutoEngineManager.setProjectCode(OTS_ENGINE_INFO_PROJECT_CODE);
            // The observer receives the Context, the manager and the Handler, so mContext and
            // mHandler should be set before this point.
            mCapacityExecutingObserver = new CapacityExecutingObserver(mContext, mAutoEngineManager, mHandler);
            mCapacityExecutingObserver.setNotShowKPI(1); //设置为不在监听自动显示测试指标
            mAutoEngineManager.registerObserver(mCapacityExecutingObserver);

            // The execute list holds absolute archive paths built by getOutFilePath.
            mAutoEngineManager.startTestEngine("", executeList, false);

            // Started right after the main run, reusing its plan id so both runs are filed under
            // one plan.
            createOtherEngineManagerForPingTest(planId);
        }
    }

    /**
     * Configures a second manager the same way as startTest but registers no observer, so the ping
     * run reports nothing through mHandler.
     */
    private void createOtherEngineManagerForPingTest(String planID) {
        // This local variable shadows the field, so stopTest and unregisterObserver reach only the
        // main run's manager and not this one.
        AutoEngineManager mAutoEngineManager = OTSEngine.getAutoEngineManager();
        String appId = DaTiBaApplication.getInstance().getPackageName();
        mAutoEngineManager.setAppID(appId);
        mAutoEngineManager.setLanguage("zh");
        mAutoEngineManager.setProjectCode(OTS_ENGINE_INFO_PROJECT_CODE);
        mAutoEngineManager.setPlanID(planID);
        ArrayList<String> executeList = new ArrayList<String>();
        executeList.add(getOutFilePath(USECASE_NAME_IN_ASSETS_PING_TEST));
        mAutoEngineManager.startTestEngine("", executeList, false);
    }

    /** 停止拨测 */
    private void stopTest() {

        // Both null checks matter because stopTest can be reached before startTest has ever
        // created the manager or the observer.
        if (mAutoEngineManager != null) {
            mAutoEngineManager.stopTestEngine();
        }
        if (mCapacityExecutingObserver != null) {
            mCapacityExecutingObserver.stopTest();
        }
    }


    /**
     * Called from onInit after CTP registration has been requested; it does not wait for the
     * license result.
     */
    private void notifyInitSucceed() {
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(HANDLER_INIT_SUCCEED);
            mHandler.sendMessage(message);
        }
    }

    /**
     * A no-op while isInitialized is true. Otherwise it initialises the engine with the
     * application context, starts periodic ext-info collection, refreshes the use-case files, sets
     * the engine flags and installs the listeners.
     */
    public void initSDK() {
        if (!isInitialized) {
            Context context = DaTiBaApplication.getInstance();
            OTSEngine.init(context, getOTSEngineInitInfo(context));
            // The collection started here is stopped only in close(), through
            // stopScanAndExecuteExtInfoObjByPeriod.
            EngineExtInfoCollector.scanAndExecuteEXTInfoObjByPeriod(context, 10000L);
            // Runs on every initialisation, so each init overwrites the archives on storage with
            // the bundled copies.
            getUseCaseFromAssets(context);
            OTSEngineConf.isDeleteSrcReportFile = false;
            OTSEngineConf.isCTP_3_1 = true;
            OTSEngineConf.isDebug = DaTiBaApplication.IS_DEBUG;
            OTSEngine.setOTSEngineListener(mOTSTestListener);
            OTSEngine.setOTSRemoteTaskDownloadListener(mDownloadTaskListener);
            //初始化环境信息
            EnvironmentInfo.getInstance();
        } else {
            LogTracer.printLogLevelDebug(TAG, "initSDK, sdk has been initialized!");
        }
    }

    /**
     * Builds the CTP registration payload from the device IMEI and the province and city of the
     * current user info; it needs DaTiBaApplication.getUserInfo() to be non-null.
     */
    private OTSRegister getOTSRegister() {
        OTSRegister info = new OTSRegister();
        info.setIMEI(CommonUtils.getImei(DaTiBaApplication.getInstance()));
        info.setProvince(DaTiBaApplication.getUserInfo().getProvince());
        info.setCity(DaTiBaApplication.getUserInfo().getCity());
        info.setProjectCode(OTS_REGISTER_INFO_PROJECT_CODE);
        //软件侧添加一个描述信息
        info.setDescription(OTS_REGISTER_INFO_DESCRIPTION);
        return info;
    }

    /**
     * The app id and probe id set here are the same values startTest uses when it derives the plan
     * id.
     */
    private OTSEngineInitInfo getOTSEngineInitInfo(Context context) {
        OTSEngineInitInfo info = new OTSEngineInitInfo();
        info.setAppID(APP_ID);
        info.setAppName(context.getString(R.string.app_name));
        info.setProbeID(PROBE_ID);
        return info;
    }

    /**
     * Lazy, unsynchronised creation; it returns the cached instance until close() clears it.
     */
    public static OneKeyTestHelper getInstance() {
        if (mInstance == null) {
            mInstance = new OneKeyTestHelper();
        }
        return mInstance;
    }

    /**
     * Stores the operator name in dataBean and returns the operator line, a ';', then the text
     * from getNetworkInfo.
     */
    public String getNetInfo(OneKeyTestDataBean dataBean) {
        dataBean.setNetworkOperatorName(SIMUtil.getOperatorInfo(DaTiBaApplication.getInstance()));
        StringBuffer networkInfo = new StringBuffer();
        networkInfo.append("\u8FD0\u8425\u5546: ").append(
                SIMUtil.getOperatorInfo(DaTiBaApplication.getInstance()));
        networkInfo.append(";" + getNetworkInfo(dataBean));
        LogTracer.printLogLevelDebug(TAG, "NetworkInfo = " + networkInfo.toString());
        return networkInfo.toString();
    }


    /**
     * 获取设备信息
     */
    public String getDeviceInfo(OneKeyTestDataBean dataBean) {
        // When EnvironmentInfo has no device bean, the fallback message is returned and dataBean
        // is left unchanged.
        String result = null;
        StringBuffer deviceInfo = new StringBuffer();
        DeviceBean deviceBean = EnvironmentInfo.getInstance().getDeviceInfo();
        if (deviceBean != null) {
            deviceInfo.append("厂商: ").append(deviceBean.getMfr()).append(";");
            dataBean.setDeviceTradeMark(deviceBean.getMfr());

            deviceInfo.append("机器型号: ").append(deviceBean.getModel()).append(";");
            dataBean.setDeviceModel(deviceBean.getModel());

            deviceInfo.append("系统版本: ").append(deviceBean.getOsVer()).append(";");
            dataBean.setSystemVersion(deviceBean.getOsVer());
            LogTracer.printLogLevelDebug(TAG, "DeviceInfo = " + deviceInfo.toString());
            result = deviceInfo.toString();
        } else {
            result = "无法获取设备信息";
        }
        return result;
    }

    /**获取网络信息*/
    private String getNetworkInfo(OneKeyTestDataBean dataBean) {
        String result = null;
        StringBuffer networkInfo = new StringBuffer();
        DevicestandbyManager.NetworkInfo networkBean = EnvironmentInfo.getInstance().getNetworkInfo();
        // A null network snapshot returns the fallback text early, leaving dataBean unchanged.
        if (networkBean == null) {
            result = "无法获取移动网络信息";
            return result;
        }
        DevicestandbyManager.LTENetworkInfo lteNetworkBean = networkBean.letNetworkInfo;
        DevicestandbyManager.GSMNetworkInfo g3NetworkBean = networkBean.g3NetworkInfo;
        DevicestandbyManager.GSMNetworkInfo g2NetworkBean = networkBean.gsmNetworkInfo;
        DevicestandbyManager.WIFINetworkInfo wifiNetworkBean = networkBean.wifiNetworkInfo;

        boolean is2GNetwotk = networkBean.isStandBy2G();
        boolean is3GNetwotk = networkBean.isStandBy3G();
        boolean is4GNetwotk = networkBean.isStandByLTE();
        networkBean.isStandbyWIFI();

        String network1Cell = "--";
        String network2Cell = "--";
        String networkType1 = "--";
        String networkType2 = "--";
        String signalStrength1 = "--";
        String signalStrength2 = "--";
        String sinr1 = "--";
        String sinr2 = "--";
        // Priority is LTE, then 3G, then 2G. In dual standby, network 1 takes LTE if present and
        // network 2 takes 3G or else 2G. Without LTE, network 1 takes 3G or 2G and network 2 stays
        // "--". Any field left unmatched keeps "--".
        if (networkBean.isDualStandby()) {
            // 双网络状态
            if (is4GNetwotk) {
                // 网络1为4G网络
                // 获取网络1的小区识别信息
                network1Cell = lteNetworkBean.tac + "/" + lteNetworkBean.pci;
                // 获取网络1的网络类型
                networkType1 =lteNetworkBean.networkType;
                // 获取网络1的手机信号强度
                signalStrength1 = lteNetworkBean.signal;
                // 获取网络1的参考信号接收质量
                sinr1 = lteNetworkBean.sinr;
                if (is3GNetwotk) {
                    // 网络2为3G网络
                    // 获取网络2的小区识别信息
                    network2Cell = g3NetworkBean.lac + "/" + g3NetworkBean.cid;
                    // 获取网络2的网络类型
                    networkType2 = g3NetworkBean.networkType;
                    // 获取网络2的手机信号强度
                    signalStrength2 = g3NetworkBean.signal;
                    // 获取网络2的参考信号接收质量
                    sinr2 = "--";// 3G和2G网络没有该指标，使用"--"表示无效
                } else if (is2GNetwotk) {
                    // 网络2为2G网络
                    // 获取网络2的小区识别信息
                    network2Cell = g2NetworkBean.lac + "/" + g2NetworkBean.cid;
                    // 获取网络2的网络类型
                    networkType2 = g2NetworkBean.networkType;
                    // 获取网络2的手机信号强度
                    signalStrength2 = g2NetworkBean.signal;
                    // 获取网络2的参考信号接收质量
                    sinr2 = "--";// 3G和2G网络没有该指标，使用"--"表示无效
                }
            } else {
                // 网络1为2G或3G网络
                if (is3GNetwotk) {
                    // 网络1为3G网络
                    // 获取网络1的小区识别信息
                    network1Cell = g3NetworkBean.lac + "/" + g3NetworkBean.cid;
                    // 获取网络1的网络类型
                    networkType1 = g3NetworkBean.networkType;
                    // 获取网络1的手机信号强度
                    signalStrength1 = g3NetworkBean.signal;
                    // 获取网络1的参考信号接收质量
                    sinr1 = "--";// 3G和2G网络没有该指标，使用"--"表示无效
                } else if (is2GNetwotk) {
                    // 网络1为2G网络
                    // 获取网络1的小区识别信息
                    network1Cell = g2NetworkBean.lac + "/" + g2NetworkBean.cid;
                    // 获取网络1的网络类型
                    networkType1 = g2NetworkBean.networkType;
                    // 获取网络1的手机信号强度
                    signalStrength1 = g2NetworkBean.signal;
                    // 获取网络1的参考信号接收质量
                    sinr1 = "--";// 3G和2G网络没有该指标，使用"--"表示无效
                }

                // 网络2无信号
                network2Cell = "--";
                networkType2 = "--";
                signalStrength2 = "--";
                sinr2 = "--";
            }
            // The dual-standby text lists both networks, but unlike the single-standby branch it
            // does not write any network field into dataBean.
            networkInfo.append("网络(1) ");
            networkInfo.append("网络类型: ").append(networkType1).append(";");
            networkInfo.append("手机信号: ").append(signalStrength1).append(";");
            networkInfo.append("小区信息: ").append(network1Cell).append(";");
            networkInfo.append("SINR: ").append(sinr1).append(";");

            networkInfo.append("网络(2) ");
            networkInfo.append("网络类型: ").append(networkType2).append(";");
            networkInfo.append("手机信号: ").append(signalStrength2).append(";");
            networkInfo.append("小区信息: ").append(network2Cell).append(";");
            networkInfo.append("SINR: ").append(sinr2);

            result = networkInfo.toString();
        } else {
            // 单网络状态
            // 获取网络的网络类型
            if (is4GNetwotk) {
                // 获取网络的小区识别信息
                network1Cell = lteNetworkBean.tac + "/" + lteNetworkBean.pci;
                // 获取网络的网络类型
                networkType1 = lteNetworkBean.networkType;
                // 获取网络的手机信号强度
                signalStrength1 = lteNetworkBean.signal;
                // 获取网络的参考信号接收质量
                sinr1 = lteNetworkBean.sinr;
            } else if (is3GNetwotk) {
                // 获取网络的小区识别信息
                network1Cell = g3NetworkBean.lac + "/" + g3NetworkBean.cid;
                // 获取网络的网络类型
                networkType1 = g3NetworkBean.networkType;
                // 获取网络的手机信号强度
                signalStrength1 = g3NetworkBean.signal;
                // 获取网络的参考信号接收质量
                sinr1 = "--";// 3G和2G网络没有该指标，使用"--"表示无效
            } else if (is2GNetwotk) {
                // 获取网络的小区识别信息
                network1Cell = g2NetworkBean.lac + "/" + g2NetworkBean.cid;
                // 获取网络的网络类型
                networkType1 = g2NetworkBean.networkType;
                // 获取网络的手机信号强度
                signalStrength1 = g2NetworkBean.signal;
                // 获取网络的参考信号接收质量
                sinr1 = "--";// 3G和2G网络没有该指标，使用"--"表示无效
            }

            // Single-standby example: LTE with tac 100 and pci 7 yields "网络类型: <type>;手机信号:
            // <signal>;小区信息: 100/7;SINR: <sinr>", and dataBean gets the same four values.
            networkInfo.append("网络类型: ").append(networkType1);
            dataBean.setNetworkType(networkType1);
            networkInfo.append(";");
            networkInfo.append("手机信号: ").append(signalStrength1);
            dataBean.setStrengthValue(signalStrength1);
            networkInfo.append(";");
            networkInfo.append("小区信息: ").append(network1Cell);
            // The cell string (tac/pci or lac/cid) is stored through setSubscriberId.
            dataBean.setSubscriberId(network1Cell);
            networkInfo.append(";");
            networkInfo.append("SINR: ");
            dataBean.setSinr(sinr1);
            networkInfo.append(sinr1);

            result = networkInfo.toString();
        }
        return result;
    }

    /** 从assets复制测试用例到OTS目录*/
    private void getUseCaseFromAssets(Context ctx) {

        // Creates the OTS folder, including any missing parents, so that the copies below have a
        // target directory.
        File mOTSFolder = new File(DTBConstants.OTS_FOLDER_NAME);
        if (!mOTSFolder.exists()) {
            mOTSFolder.mkdirs();
        }
        // All seven archives are copied regardless of mTestType, so either variant can be chosen
        // later without another copy.
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_WEB_SCAN);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_UPLOAD_FILE);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_VIDEO_TEST);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_WEB_SCAN_FOR_SHANG_HAI);
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_VIDEO_TEST_FOR_SHANG_HAI);
        //ping业务
        copyUseCase(ctx, USECASE_NAME_IN_ASSETS_PING_TEST);

    }

    /**
     * Deletes any existing file at the target path first, so the copy always starts from an empty
     * path.
     */
    private void copyUseCase(Context ctx, String useCase) {
        //获取外部sdcard保存的文件路径
        String outPath = getOutFilePath(useCase);
        //筛查出sdcard下是否已有此文件
        File file = new File(outPath);
        if (file.exists()) {
            file.delete();
        }
        CommonUtils.copyAssetsFileToSD(ctx, useCase, outPath);
    }

    /**
     * Joins the folder and the name with no separator added, so OTS_FOLDER_NAME must end in a path
     * separator for the file to land inside it.
     */
    private String getOutFilePath(String taskName) {
        return DTBConstants.OTS_FOLDER_NAME + taskName;
    }

    /**
     * 获取测试是否结束
     */
    private boolean isTestFinished() {
        return isTestFinished;
    }

    /**
     * close SDK
     */
    public void close() {
        // Stops the engine run and the observer only if a run is still marked unfinished.
        if (!isTestFinished()) {
            stopTest();
        }
        EngineExtInfoCollector.stopScanAndExecuteExtInfoObjByPeriod();
        isInitialized = false;
        // Drops the singleton reference, so the next getInstance builds a new helper that must
        // again be given its Context and Handler and must run initSDK.
        mInstance = null;
        OTSEngine.close();
    }


    /**
     * Shows one checkbox per task, labelled with its plan id. OK runs the case lists of the
     * checked tasks through startTest, and Cancel discards the selection. mContext must be a
     * Context that can show a dialog.
     */
    public void createDownloadTaskDialog(String title, final List<DownloadTaskObject> taskobjects) {
        /**
         * 采用对话框的形式来提示用户是否要执行下载的task任务
         */
        final String[] items = new String[taskobjects.size()];
        for (int i = 0; i < taskobjects.size(); i++) {
            items[i] = taskobjects.get(i).getPlanID();
        }
        /**
         * 建立checkedList,方便对选中的task进行操作
         */
        final List<DownloadTaskObject> checkedlist = new ArrayList<DownloadTaskObject>();
        // The builder uses mContext, so setContext must be called with a non-null context first.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setIcon(com.example.datiba.servey.R.drawable.app_logo);
        builder.setTitle(title);
        builder.setMultiChoiceItems(
                items,
                null,
                new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which,
                                        boolean isChecked) {
                        // checkedlist records tasks in the order they were ticked, and unticking
                        // removes that task again.
                        if (isChecked) {
                            checkedlist.add(taskobjects.get(which));
                        } else {
                            checkedlist.remove(taskobjects.get(which));
                        }
                    }
                });
        builder.setPositiveButton(com.example.datiba.servey.R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Case lists are concatenated in tick order; if nothing is ticked the list
                        // is empty and startTest does nothing.
                        ArrayList<String> executelist = new ArrayList<String>();
                        for (DownloadTaskObject taskobject : checkedlist) {
                            executelist.addAll(taskobject.getCaselist());
                        }
                        // This is still subject to the isTestFinished guard, so the tasks are
                        // dropped if a run is already in progress.
                        startTest(executelist);
                        checkedlist.clear();
                    }
                });
        builder.setNegativeButton(com.example.datiba.servey.R.string.dialog_button_cancel,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkedlist.clear();
                    }
                });
        builder.show();
    }

    /**
     * Acts only on the main run's manager held in the field; the ping run's manager is not
     * reachable from here.
     */
    public void unregisterObserver() {
        if (mAutoEngineManager != null)
            mAutoEngineManager.unregisterObserver();
    }

    /**
     * The only place isTestFinished becomes true again, so it must be called when a run ends
     * before startTest will accept a new list.
     */
    public void setTestFinished() {
        isTestFinished = true;
    }

    /**
     * Used for the observer of each new run and for the task dialog, so it should be set before
     * startOneKeyTest or createDownloadTaskDialog.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }
}
