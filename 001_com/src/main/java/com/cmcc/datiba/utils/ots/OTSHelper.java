/*
 * Wraps the OTS measurement engine behind one lazily created instance. initSDK configures and
 * starts the engine, copies the bundled use-case archives out of assets, and registers listeners
 * whose callbacks are forwarded through mHandler to the thread that built the instance. startTest
 * then does one of two things: it answers at once with device, network or phone text read through
 * EnvironmentInfo, or it hands a use-case archive path to CapacityExecutingManager. Results reach
 * the caller only through the OTSTestListener given to setOTSListener, so that listener must be
 * set before initSDK or startTest for any outcome to be seen. close stops a running test, clears
 * the instance and shuts down both engines.
 */
package com.cmcc.datiba.utils.ots;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots.workflow.saga.synctask.listener.DownloadTaskListener;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.framework.log.LogTracer;
import com.yongchun.library.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OTSHelper implements View.OnClickListener {
	static {
		// Loaded when the class is first touched, before any engine call; if either library is
		// absent, class initialization fails with UnsatisfiedLinkError.
		System.loadLibrary("LibcurlTest");
		System.loadLibrary("OTSCapacitySDK");
	}

	private static final String TAG = OTSHelper.class.getSimpleName();

	// 网页测试
	public static final int TEST_TYPE_WEB_SCAN = 9997;
	// 上传文件测试
	public static final int TEST_TYPE_UPLOAD_FILE = 9998;
	// 视频测试
	public static final int TEST_TYPE_VIDEO = 9996;
	// 下载文件测试
	public static final int TEST_TYPE_DOWNLOAD_FILE = 9999;
	// 上传网络信息测试
	public static final int TEST_TYPE_NET_INFO = 9994;
	// 上传设备信息测试
	public static final int TEST_TYPE_DEVICE_INFO = 9995;
	// 上传手机基本信息
	public static final int TEST_TYPE_PHONE_INFORMATION = 9993;

	private static final String USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE = "OSQ.V2.0-03001.F30120.zip";
	private static final String USECASE_NAME_IN_ASSETS_UPLOAD_FILE = "OSQ.V2.0-03001.F30126.zip";
	private static final String USECASE_NAME_IN_ASSETS_WEB_SCAN = "OSQ.V2.0-02001.F30282.zip";
	private static final String USECASE_NAME_IN_ASSETS_VIDEO_TEST = "OSQ.V1.0-02011.F30276.zip";

	private static final String PROBE_ID = "1012";
	private static final String OTS_REGISTER_INFO_PROJECT_CODE = "800";
	private static final String OTS_REGISTER_INFO_DESCRIPTION = "答题吧测试";

	private static final String ERROR_GET_DEVICE_INFO_FAILED = "无法获取设备信息";

	/**
	 * Read during class initialization, so the application instance must already exist when
	 * OTSHelper is first loaded.
	 */
	private static final String APP_ID = DaTiBaApplication.getInstance().getPackageName();

	/**
	 * Set to true only by the engine's onInit(true) callback, and back to false by onClose or
	 * close; while it is true, initSDK skips all setup and reports success directly.
	 */
	private boolean isInitialized = false;

	private Context mContext;

	/**
	 * Message codes for mHandler; each SDK callback below posts one of these instead of acting on
	 * its own thread.
	 */
	private final int HANDLER_TOAST_CODE = 1;
	private final int HANDLER_TASKDOWNLOAD_CODE = 2;
	private final int HANDLER_INIT_SUCCEED = 3;

	private static OTSHelper mInstance;

	private OTSTestListener mOTSTestListener;

	private OTSHelper(Context ctx) {
		if(ctx==null)
		{
			throw new IllegalArgumentException("OTSHelper constructor, param context is null!");
		}
		mContext = ctx;
	}

	/**
	 * Setup is asynchronous: success is known only when the engine calls onInit(true), which marks
	 * the instance initialized and posts HANDLER_INIT_SUCCEED so onInitSuccess fires on the
	 * handler thread. A later call, once initialized, reports success at once without touching the
	 * engine.
	 */
	public void initSDK() {
		if (!isInitialized) {
			final OTSEngineInitInfo OTSInitInfo = new OTSEngineInitInfo();
			// 设置应用的包名
			OTSInitInfo.setAppID(APP_ID);
			// 设置应用的名字
			OTSInitInfo.setAppName(mContext.getString(R.string.app_name));
			// 设置探针编号
			OTSInitInfo.setProbeID(PROBE_ID);

			// 初始化OTS引擎
			OTSEngine.init(mContext, OTSInitInfo);

			// The archives are copied right after engine init so the paths later handed to
			// CapacityExecutingManager exist on disk.
			getUseCaseFromAssets(mContext);

			// Engine是否删除掉原始数据
			OTSEngineConf.isDeleteSrcReportFile = false;
			// 强制CTP3.1版本
			OTSEngineConf.isCTP_3_1 = true;

			// sdk日志输出
			OTSEngineConf.isDebug = DaTiBaApplication.IS_DEBUG;

			OTSEngine.setOTSEngineListener(new OTSEngine.OTSEngineListener() {
				@Override
				public void onInit(boolean result) {
					LogTracer.printLogLevelDebug(TAG, "setOTSEngineListener onInit, boolean = " + result);
					// A failed init leaves isInitialized false and notifies nobody, so the
					// listener's onInitSuccess never fires for it.
					if (!result) {
						return;
					}
					isInitialized = true;
					Message message = mHandler.obtainMessage(HANDLER_INIT_SUCCEED);
					mHandler.sendMessage(message);
				}

				@Override
				public void onClose(boolean result) {
					isInitialized = false;
				}

				@Override
				public void onCrash() {
				}
			});

			// 设置远程任务的下载结果的监听
			OTSEngine.setOTSRemoteTaskDownloadListener(new DownloadTaskListener() {

				@Override
				public void onTaskDownloadStart(int count) {
					Message message = mHandler.obtainMessage(HANDLER_TOAST_CODE, "正在下载远程任务,个数:" + count);
					mHandler.sendMessage(message);
				}

				@Override
				public void onTaskDownloadEnd(List<DownloadTaskObject> list) {
					// The downloaded task list is handed to the handler, which shows it as a
					// multi-choice dialog through createDownloadTaskDialog.
					Message message = mHandler.obtainMessage(HANDLER_TASKDOWNLOAD_CODE, list);
					mHandler.sendMessage(message);
				}

			});
			// 注册ctp
			OTSEngine.registerCTP(getOTSRegister(), true,new LicenseListener() {
				@Override
				public void onSuccess(String content) {
					LogTracer.printLogLevelDebug(TAG, "registerCTP onSuccess->" + content);
				}

				@Override
				public void onFailure(String reason) {
					LogTracer.printLogLevelDebug(TAG, "registerCTP onFailure->" + reason);
				}
			});


			// 获取设备采样的SDK实例
			EnvironmentInfo.getInstance();
		} else {
			notifyInitSuccess();
		}
	}

	/**
	 * Province and city come from DaTiBaApplication.getUserInfo(), so user info must be loaded
	 * before initSDK registers.
	 */
	private OTSRegister getOTSRegister(){
		OTSRegister OTSRegisterInfo = new OTSRegister();
		// 设置测试手机的IMEI号
		OTSRegisterInfo.setIMEI(CommonUtils.getImei(DaTiBaApplication.getInstance()));
		// 设置省份;
		OTSRegisterInfo.setProvince(DaTiBaApplication.getUserInfo().getProvince());

		OTSRegisterInfo.setCity(DaTiBaApplication.getUserInfo().getCity());
		// 设置项目编号;
		OTSRegisterInfo.setProjectCode(OTS_REGISTER_INFO_PROJECT_CODE);
		// 设置注册SDK的描述信息
		OTSRegisterInfo.setDescription(OTS_REGISTER_INFO_DESCRIPTION);

		return OTSRegisterInfo;
	}

	public void setOTSListener(OTSTestListener otsListener) {
		mOTSTestListener = otsListener;
	}

	/**
	 * Only the first context reaches the constructor; later calls return the same instance
	 * whatever ctx is passed, until close resets mInstance to null.
	 */
	public static OTSHelper getInstance(Context ctx) {
		if (mInstance == null) {
			mInstance = new OTSHelper(ctx);
		}
		return mInstance;
	}

	/**
	 * 开始测试
	 * 
	 * @param ctx
	 *            上下文
	 * @param testType
	 *            测试类别
	 * */
	public void startTest(Context ctx, int testType) {
		// Zero means no test and returns without any listener callback; any other unknown code
		// reaches the default branch and reports failure.
		if (testType == 0) {
			return;
		}
		// Replacing the context here means dialogs, toasts and CapacityExecutingManager lookups
		// use the caller's latest context.
		mContext = ctx;
		checkTestCode(testType);
	}

	private void checkTestCode(int type) {
		switch (type) {
		case TEST_TYPE_PHONE_INFORMATION:
		{
			// Joins device, network and phone number with ';'. The device sentinel text is
			// embedded as it is, so this case reports success even when device info is missing.
			StringBuilder sb = new StringBuilder();
			sb.append(doGetDeviceInfo());
			sb.append(";");
			sb.append(doGetNetInfo());
			sb.append(";");
			sb.append("手机号码"+":" + DaTiBaApplication.getUserInfo().getMobilePhone());
			String info = sb.toString();
			notifyTestSuccess(info);
		}
			break;

		case TEST_TYPE_NET_INFO: {
			String netinfo = doGetNetInfo();
			notifyTestSuccess(netinfo);
		}
			break;

		case TEST_TYPE_DEVICE_INFO: {
			String device = doGetDeviceInfo();
			// Failure is detected by comparing with the sentinel string that doGetDeviceInfo
			// returns when the device bean is null.
			if (ERROR_GET_DEVICE_INFO_FAILED.equals(device)) {
				notifyTestFailed(device);
			} else {
				notifyTestSuccess(device);
			}
		}
			break;
		case TEST_TYPE_VIDEO:
			executeTest(USECASE_NAME_IN_ASSETS_VIDEO_TEST);
			break;
		case TEST_TYPE_WEB_SCAN:
			executeTest(USECASE_NAME_IN_ASSETS_WEB_SCAN);
			break;
		case TEST_TYPE_UPLOAD_FILE:
			executeTest(USECASE_NAME_IN_ASSETS_UPLOAD_FILE);
			break;
		case TEST_TYPE_DOWNLOAD_FILE:
			executeTest(USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE);
			break;
			default:
			notifyTestFailed("未知的测试");
			break;
		}
	}

	/**
	 * 执行测试
	 * 
	 * @param useCaseName
	 */
	private void executeTest(String useCaseName) {
		ArrayList<String> useCasePathList = new ArrayList<String>();
		String filePath = getOutFilePath(useCaseName);
		useCasePathList.add(filePath);
		// The listener is attached after startTest is called, using whichever listener this helper
		// holds at that moment.
		CapacityExecutingManager.getInstance(mContext).startTest(useCasePathList);
		CapacityExecutingManager.getInstance(mContext).setOTSListener(mOTSTestListener);
	}

	// 获取网络信息
	private String doGetNetInfo() {
		try {
			// Blocks the calling thread for three seconds before sampling; an interruption is only
			// logged, and reading continues.
			Thread.sleep(3000);
		} catch (Exception e) {
			LogTracer.printException(e);
		}

		StringBuilder sb = new StringBuilder();
		sb.append("运营商"+" : ");
		sb.append(SIMUtil.getOperatorInfo(mContext));
		sb.append(";");
		sb.append(getNetworkInfo());
		LogTracer.printLogLevelDebug(TAG, "NetworkInfo = " + sb.toString());
		return sb.toString();
	}

	// 获取设备信息
	private String doGetDeviceInfo() {
		String info;
		DeviceBean deviceBean = EnvironmentInfo.getInstance().getDeviceInfo();
		if (deviceBean != null) {
			StringBuilder sb = new StringBuilder();
			sb.append("厂商"+" : ");
			sb.append(deviceBean.getMfr());
			sb.append(";");
			sb.append("机器型号"+" : ");
			sb.append(deviceBean.getModel());
			sb.append(";");
			sb.append("系统版本" + ": ");
			sb.append(deviceBean.getOsVer());
			LogTracer.printLogLevelDebug(TAG, "DeviceInfo = " + sb.toString());
			info = sb.toString();
		} else {
			info = ERROR_GET_DEVICE_INFO_FAILED;
		}

		return info;
	}

	/**
	 * Builds a ';'-separated summary. In dual standby, slot 1 takes LTE when on LTE, otherwise 3G
	 * or 2G, and slot 2 takes 3G or 2G only when slot 1 is LTE. For example, LTE with tac 1234 and
	 * pci 56 plus 3G gives slot 1 cell '1234/56' with its SINR, and slot 2 'lac/cid' with SINR
	 * '--'. Single standby fills one slot by priority LTE, 3G, 2G.
	 */
	private String getNetworkInfo() {
		String netInfo;
		DevicestandbyManager.NetworkInfo networkInfo = EnvironmentInfo.getInstance().getNetworkInfo();
		if (networkInfo == null) {
			netInfo = "无法获取移动网络信息";
		} else {
			// 1、LTE网络的信息:
			DevicestandbyManager.LTENetworkInfo letNetwork = networkInfo.letNetworkInfo;
			// 2、3G网络的信息:
			DevicestandbyManager.GSMNetworkInfo g3Network = networkInfo.g3NetworkInfo;
			// 3、2G网络的信息:
			DevicestandbyManager.GSMNetworkInfo gsmNetwork = networkInfo.gsmNetworkInfo;
			// 4、WIFI网络的信息：
			DevicestandbyManager.WIFINetworkInfo wifiNetwork = networkInfo.wifiNetworkInfo;
			// 是否2G待机;
			boolean isstandan2G = networkInfo.isStandBy2G();
			// 是否3G待机;
			boolean isstandby3G = networkInfo.isStandBy3G();
			// 是否4G待机;
			boolean isstandby4G = networkInfo.isStandByLTE();

			networkInfo.isStandbyWIFI();
			// Defaults that are printed for any slot no branch below fills, for example slot 2
			// whenever slot 1 is not LTE.
			String net1Info = "--";
			String net1info_t = "--";
			String net1info_s = "--";
			String net1info_sinr = "--";
			String net2Info = "--";
			String net2info_t = "--";
			String net2info_s = "--";
			String net2info_sinr = "--";
			if (networkInfo.isDualStandby()) {
				// 双待模式
				if (isstandby4G) {
					// net1: 4G
					net1Info = letNetwork.tac + "/" + letNetwork.pci;
					net1info_t = letNetwork.networkType;
					net1info_s = letNetwork.signal;
					net1info_sinr = letNetwork.sinr;
					// net2: 3G/2G
					if (isstandby3G) {
						net2Info = g3Network.lac + "/" + g3Network.cid;
						net2info_t = g3Network.networkType;
						net2info_s = g3Network.signal;
						net2info_sinr = "--";
					} else if (isstandan2G) {
						net2Info = gsmNetwork.lac + "/" + gsmNetwork.cid;
						net2info_t = gsmNetwork.networkType;
						net2info_s = gsmNetwork.signal;
						net2info_sinr = "--";
					}
				} else {
					// net1: 3G/2G
					if (isstandby3G) {
						net1Info = g3Network.lac + "/" + g3Network.cid;
						net1info_t = g3Network.networkType;
						net1info_s = g3Network.signal;
						net1info_sinr = "--";
					} else if (isstandan2G) {
						net1Info = gsmNetwork.lac + "/" + gsmNetwork.cid;
						net1info_t = gsmNetwork.networkType;
						net1info_s = gsmNetwork.signal;
						net1info_sinr = "--";
					}
					net2Info = "--";
					net2info_t = "--";
					net2info_s = "--";
					net2info_sinr = "--";

				}

				StringBuffer sb = new StringBuffer();
				sb.append("网络(1) ");
				sb.append("网络类型"+" : ");
				sb.append(net1info_t);
				sb.append(";");
				sb.append("手机信号"+" : ");
				sb.append(net1info_s);
				sb.append(";");
				sb.append("小区信息"+" : ");
				sb.append(net1Info);
				sb.append(";");
				sb.append("SINR" + " : ");
				sb.append(net1info_sinr);
				sb.append(";");
				sb.append("网络(2) ");
				sb.append("网络类型" + " : ");
				sb.append(net2info_t);
				sb.append(";");
				sb.append("手机信号"+" : ");
				sb.append(net2info_s);
				sb.append(";");
				sb.append("小区信息" + " : ");
				sb.append(net2Info);
				sb.append(";");
				sb.append("SINR" + " : ");
				sb.append(net2info_sinr);
				netInfo = sb.toString();

			} else {
				if (isstandby4G) {
					net1Info = letNetwork.tac + "/" + letNetwork.pci;
					net1info_t = letNetwork.networkType;
					net1info_s = letNetwork.signal;
					net1info_sinr = letNetwork.sinr;
				} else if (isstandby3G) {
					net1Info = g3Network.lac + "/" + g3Network.cid;
					net1info_t = g3Network.networkType;
					net1info_s = g3Network.signal;
					net1info_sinr = "--";
				} else if (isstandan2G) {
					net1Info = gsmNetwork.lac + "/" + gsmNetwork.cid;
					net1info_t = gsmNetwork.networkType;
					net1info_s = gsmNetwork.signal;
					net1info_sinr = "--";
				}

				StringBuffer sb = new StringBuffer();
				sb.append("网络类型"+" : ");
				sb.append(net1info_t);
				sb.append(";");
				sb.append("手机信号"+" : ");
				sb.append(net1info_s);
				sb.append(";");
				sb.append("小区信息" +" : ");
				sb.append(net1Info);
				sb.append(";");
				sb.append("SINR"+" : ");
				sb.append(net1info_sinr);
				netInfo = sb.toString();

			}
		}
		return netInfo;
	}

	/**
	 * Creates the output folder if it is absent, then recopies all four archives on every init.
	 */
	private void getUseCaseFromAssets(Context ctx) {
		File outFile = new File(DTBConstants.OTS_FOLDER_NAME);
		if (!outFile.exists()) {
			outFile.mkdirs();
		}

		copyUseCase(ctx, USECASE_NAME_IN_ASSETS_WEB_SCAN);
		copyUseCase(ctx, USECASE_NAME_IN_ASSETS_UPLOAD_FILE);
		copyUseCase(ctx, USECASE_NAME_IN_ASSETS_DOWNLOAD_FILE);
		copyUseCase(ctx, USECASE_NAME_IN_ASSETS_VIDEO_TEST);
	}

	private void copyUseCase(Context ctx, String fileName) {
		String outFilePath = getOutFilePath(fileName);
		File outFile = new File(outFilePath);
		if (outFile.exists()) {
			// Deletes an earlier copy so the archive is written fresh from assets.
			outFile.delete();
		}

		CommonUtils.copyAssetsFileToSD(ctx, fileName, outFilePath);
	}

	private String getOutFilePath(String fileName) {
		// Plain concatenation, so OTS_FOLDER_NAME must end with a path separator for the file to
		// land inside that folder.
		return DTBConstants.OTS_FOLDER_NAME + fileName;
	}

	/**
	 * A null manager counts as finished, so close then skips stopAutoEngine.
	 */
	private boolean isTestFinished() {
		if (CapacityExecutingManager.getInstance(mContext) == null) {
			return true;
		} else {
			return CapacityExecutingManager.getInstance(mContext).isTestFinished();
		}
	}

	private void stopAutoEngine() {
		if (CapacityExecutingManager.getInstance(mContext) != null) {
			CapacityExecutingManager.getInstance(mContext).stopTest();
		}

	}

	@Override
	public void onClick(View v) {
		// Only the logo_remove view triggers a callback; it reports interruption to the listener
		// without stopping the running test.
		switch (v.getId()) {
		case com.example.datiba.servey.R.id.logo_remove:
			notifyTestInterrupted();
			break;

		default:
			break;
		}
	}

	private void notifyInitSuccess() {
		if (mOTSTestListener != null) {
			mOTSTestListener.onInitSuccess();
		}
	}

	/**
	 * 测试成功，如果有reportPaths表示有输出文件
	 */
	private void notifyTestSuccess(String... reportPaths) {
		if (mOTSTestListener != null) {
			mOTSTestListener.onTestSucceed(reportPaths);
		}
	}

	/**
	 * 测试失败
	 */
	private void notifyTestFailed(String failedMsg) {
		if (mOTSTestListener != null) {
			mOTSTestListener.onTestFailed(failedMsg);
		}
	}

	/**
	 * 测试中断
	 */
	private void notifyTestInterrupted() {
		if (mOTSTestListener != null) {
			mOTSTestListener.onTestInterrupted();
		}
	}

	/**
	 * 注意，该接口更重要的作用在于释放资源！请注意！<br>
	 * 该函数适用于处理ActivityDestory等最终清理动作！
	 */
	public void close() {
		// Order matters: a running test is stopped before the engines close. mInstance is cleared
		// so the next getInstance builds a fresh helper, which must run initSDK again.
		boolean isTestFinished = isTestFinished();
		if (!isTestFinished) {
			stopAutoEngine();
		}
		isInitialized = false;
		
		mInstance = null;

		OTSEngine.close();
		CapacityExecutingManager.getInstance(mContext).close();
	}

	/**
	 * Each notify helper checks for a null listener first, so with no listener set every outcome
	 * is silently dropped.
	 */
	public interface OTSTestListener {

		/**
		 * OTSEngine 初始化完成
		 */
		public void onInitSuccess();

		/**
		 * 测试完成
		 * 
		 * @param report
		 *            输出路径
		 */
		public void onTestSucceed(String... report);

		/**
		 * 测试失败
		 */
		public void onTestFailed(String error);

		/**
		 * 测试中断
		 */
		public void onTestInterrupted();

	}

	/**
	 * 以Dialog形式展示下载内容
	 * 
	 * @param title
	 */
	private void createDownloadTaskDialog(String title, List<DownloadTaskObject> list) {
		// planIDs shares indexes with list, so the dialog's which index picks the matching
		// DownloadTaskObject.
		String[] planIDs = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			planIDs[i] = list.get(i).getPlanID();
		}

		final List<DownloadTaskObject> checkedlist = new ArrayList<DownloadTaskObject>();
		final List<DownloadTaskObject> taskObjects = list;
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setIcon(com.example.datiba.servey.R.drawable.app_logo);
		builder.setTitle(title);
		builder.setMultiChoiceItems(planIDs, null, new DialogInterface.OnMultiChoiceClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				if (isChecked) {
					checkedlist.add(taskObjects.get(which));
				} else {
					// remove matches by equals; the same object reference that was added is
					// removed, so this holds even without an equals override.
					checkedlist.remove(taskObjects.get(which));
				}
			}
		});

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Merges the case lists of every checked plan into one run; nothing starts when no
				// plan was picked or all picked plans have empty case lists.
				ArrayList<String> caseList = new ArrayList<String>();
				for (DownloadTaskObject objt : checkedlist) {
					caseList.addAll(objt.getCaselist());
				}

				if (!caseList.isEmpty()) {
					CapacityExecutingManager.getInstance(mContext).startTest(caseList);
				}

				checkedlist.clear();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Both buttons clear the captured selection list.
				checkedlist.clear();
			}
		});
		builder.show();
	}

	/**
	 * Built with the no-argument constructor, so it binds to the Looper of the thread creating
	 * OTSHelper; SDK callbacks land here, and toasts, dialogs and onInitSuccess run on that
	 * thread.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {

			case HANDLER_INIT_SUCCEED:
				notifyInitSuccess();

			case HANDLER_TOAST_CODE:
				if (msg.obj != null) {
					// Shows the text posted by onTaskDownloadStart, which includes the number of
					// remote tasks.
					Toast.makeText(mContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
				}
				break;

			case HANDLER_TASKDOWNLOAD_CODE:
				if (msg.obj != null) {
					@SuppressWarnings("unchecked")
					List<DownloadTaskObject> list = (List<DownloadTaskObject>) msg.obj;
					createDownloadTaskDialog("任务列表", list);
				}
				break;

			default:
				break;
			}
		}
	};
}
