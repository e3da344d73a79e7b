package com.chinamobile.ots.conf;

import android.os.Environment;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;

/**
 * SDK settings, set by the app before OTSEngine.init. OTSEngine copies the engine flags into
 * GlobalConfEngine and the folders into OTSDirManager at init.
 */
public class OTSEngineConf {

	/** 平台服务器地址 (also the key of an encoded probe ID) */
	public static String defaultIP = GlobalConfCommon.defaultIP;
	public static String defaultPort = "80";

	public static String VERSION_CODE = "3.0.9";
	public static String REVISION_CODE = "1";

	/** SD卡根目录 */
	public static String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();

	public static String orientation = "vertical";

	public static boolean isMosSDK = false;
	public static boolean isMiGuSDK = false;
	public static boolean isCTP_3_1 = false;
	public static boolean isDebug = false;
	public static boolean isTrace = false;

	public static boolean isDeleteSrcReportFile = true;
	public static boolean isMonitorDuringTest = false;
	public static boolean isUploadReportAnyNetwork = true;
	public static boolean isUploadReport = true;
	public static boolean isRecordDB = false;

	/** 启动时执行弱覆盖测试 */
	public static boolean isWeakCoverTest = false;

	public static boolean isHeartbeat = true;
	public static boolean isCheckLicense = true;

	/** 报告上传周期(ms) */
	public static long uploadcsv_interval = 30000;
}
