/*
 * Holds mutable static engine settings and runs engine start-up and shut-down. init registers the
 * host callback with EngineProxy, copies the bundled capability files from assets into the app's
 * private files directory, and opens the report database only when isRecordIntoDB is true. close
 * checks the same flag, so the flag should be set before init and left unchanged until close;
 * otherwise the database may be opened without being closed, or closed without being opened.
 */
package com.chinamobile.ots.engine.confg;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.callback.EngineProxy;
import com.chinamobile.ots.engine.callback.IEngineCallback;
import com.chinamobile.ots.engine.report.exception.OTSCopyCapabilityFailExecption;
import com.chinamobile.ots.util.common.AssertUtils;

import java.io.File;
import java.io.IOException;

/**
 * 
 * @classPath com.chinamobile.ots.engine.confg.GlobalConfEngine
 * @className GlobalConfEngine
 */
public class GlobalConfEngine {
	public static int DebugCTPType = 4;
	public static boolean isMonitorWhenTesting = false;
	public static boolean isUploadAnyNetwork = true;
	public static boolean isUploadReportAuto = true;
	public static boolean isCapturePacketWhenTesting = false;
	public static boolean isUseInnerCapacity = true;
	public static String selfphonenumber = "";
	public static String targetphonenumber = "";
	public static String testDescription = "";
	public static boolean isDeleteSrcReportFile = true;
	public static boolean isRecordIntoDB = false;
	public static String orientation = "vertical";

	/**
	 * The callback is registered before copying, so it stays set even if a copy failure throws
	 * here and the database step is skipped.
	 */
	public static void init(Context mContext, IEngineCallback callback) throws OTSCopyCapabilityFailExecption {
		EngineProxy.getInstance().setCallback(callback);
		copyCapability(mContext);
		if (isRecordIntoDB) {
			ReportDBCRUDUtil.init(mContext, "");
		}
	}

	public static void close() {
		if (isRecordIntoDB) {
			ReportDBCRUDUtil.getInstance().close();
		}
	}

	/**
	 * copy能力到手机
	 * 
	 * @param mContext
	 */
	private static void copyCapability(Context mContext) throws OTSCopyCapabilityFailExecption {
		// When inner capacities are turned off, no asset is copied and init goes straight on to
		// the database step.
		if (GlobalConfEngine.isUseInnerCapacity) {
			copyCapacity(mContext, "OTS_Ping.jar", "OTS_Speedtest.apk", "OTS_Monitor.apk", "OTS_Http.apk",
					"OTS_FTP.jar", "OTS_Browse.apk", "OTS_SMS.apk", "OTS_MMS.apk", "OTS_Phone.apk", "OTS_Phone.apk",
					"OTS_MOSPhone.apk", "OTS_MOSPhone.apk", "OTS_Email.apk", "OTS_PCAP.apk", "OTS_TraceRoute.jar",
					"OTS_DnsPlug.jar", "OTS_NewPhone.apk", "OTS_SMSQuery.apk", "OTS_SMSReceive.apk", "OTS_Applist.apk",
					"OTS_UIAutomator.apk", "OTS_LibPCAP.apk", "OTS_CDNSniffer.jar");
		}
	}

	/**
	 * Copies each named asset to getFilesDir()/name in the given order; the first IOException ends
	 * the loop, so files before it are already copied and the ones after it are not.
	 */
	private static void copyCapacity(Context mContext, String... capacityNames)
			throws OTSCopyCapabilityFailExecption {
		for (String capacityName : capacityNames) {
			String capacityPath = mContext.getFilesDir().getAbsolutePath() + File.separator + capacityName;
			try {
				AssertUtils.copyDataFromAssetToPhone(mContext, capacityName, capacityPath);
			} catch (IOException e) {
				throw new OTSCopyCapabilityFailExecption("复制能力到手机失败！");
			}
		}
	}

}
