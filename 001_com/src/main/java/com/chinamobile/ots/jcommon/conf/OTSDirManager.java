/*
 * Derives the SDK's folder tree from one root and the version string. updateDir recomputes every
 * relative path, and the static block runs it once when the class loads. getFullPath joins SD_PATH
 * and a relative path by plain concatenation, and initOTSRootDir creates each folder under SD_PATH
 * through checkDir. All values are mutable statics shared across the process, so strings already
 * handed out keep their old values after SD_PATH or OTS_VERSION_CODE changes.
 */
package com.chinamobile.ots.jcommon.conf;

import android.os.Environment;

import java.io.File;

/**
 * The SDK's folders. Every OTS_*_DIR value is relative and starts with "/"; getFullPath puts
 * SD_PATH in front. The version folder depends on OTS_VERSION_CODE, so after changing it call
 * updateDir().
 */
public class OTSDirManager {

	/** Storage root that the relative folders hang under (OTSEngine sets it at init). */
	public static String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/**
	 * The version is a path segment: with this value OTS_VERSION_DIR is "/cmri.ots/3.0.9".
	 */
	public static String OTS_VERSION_CODE = "3.0.9";
	public static String OTS_REVISION_CODE = "";

	public static final String OTS_ROOT_DIR = "/cmri.ots";

	public static String OTS_VERSION_DIR;
	public static String OTS_LOG_DIR;
	public static String OTS_LOG_DIR_ENGINEEXTINFO;
	public static String OTS_LOG_DIR_QHST;
	public static String OTS_TEMP_DIR;
	public static String OTS_DATA_DIR;
	public static String OTS_CAPACITY_DIR;
	public static String OTS_AD_DIR;
	public static String OTS_CASE_FILE_BUILDIN;
	public static String OTS_CASE_FILE_DIAL_MOS;
	public static String OTS_RECOMMENDED_DIR;
	public static String OTS_RECOMMENDED_CASE_DIR_ZH;
	public static String OTS_RECOMMENDED_CASE_DIR_EN;
	public static String OTS_SYNCCASE_DIR;
	public static String OTS_TASK_DIR;
	public static String OTS_PLAN_EXECUTE_DIR_LOCAL;
	public static String OTS_CASE_EXECUTE_DIR_LOCAL;
	public static String OTS_MONITOR_EXECUTE_DIR_LOCAL;
	public static String OTS_REPORT_DIR;
	public static String OTS_REPORT_MANUAL;
	public static String OTS_THIRDPART_REPORT;
	public static String OTS_CASE_REPORT;
	public static String OTS_PLAN_REPORT;
	public static String OTS_MONITOR_REPORT;
	public static String OTS_UPLOAD_DIR;
	public static String OTS_UPLOADWAV_DIR;

	static {
		// Running at class load means every folder field is non-null before any caller reads it.
		updateDir();
	}

	/** Recomputes every folder from OTS_ROOT_DIR and OTS_VERSION_CODE. */
	public static void updateDir() {
		OTS_VERSION_DIR = OTS_ROOT_DIR + "/" + OTS_VERSION_CODE;

		OTS_LOG_DIR = OTS_VERSION_DIR + "/log";
		OTS_LOG_DIR_ENGINEEXTINFO = OTS_LOG_DIR + "/engineextinfo";
		OTS_LOG_DIR_QHST = OTS_LOG_DIR + "/qhst";
		OTS_TEMP_DIR = OTS_VERSION_DIR + "/temp";
		OTS_DATA_DIR = OTS_VERSION_DIR + "/data";
		OTS_CAPACITY_DIR = OTS_VERSION_DIR + "/capacity";
		OTS_AD_DIR = OTS_VERSION_DIR + "/ad";

		// Local prefix for the plan subtree, for example "/cmri.ots/3.0.9/plan".
		String plan = OTS_VERSION_DIR + "/plan";
		OTS_CASE_FILE_BUILDIN = plan + "/casefile/buildin";
		OTS_CASE_FILE_DIAL_MOS = plan + "/casefile/dialmos";
		OTS_RECOMMENDED_DIR = plan + "/casefile/recommended";
		OTS_RECOMMENDED_CASE_DIR_ZH = OTS_RECOMMENDED_DIR + "/recommendedcases";
		OTS_RECOMMENDED_CASE_DIR_EN = OTS_RECOMMENDED_DIR + "/recommendedcases_en";
		OTS_SYNCCASE_DIR = plan + "/casefile/synccase";
		OTS_TASK_DIR = plan + "/task";
		OTS_PLAN_EXECUTE_DIR_LOCAL = plan + "/executedir/plan_temp";
		OTS_CASE_EXECUTE_DIR_LOCAL = plan + "/executedir/case_temp";
		OTS_MONITOR_EXECUTE_DIR_LOCAL = plan + "/executedir/monitor_temp";

		OTS_REPORT_DIR = OTS_VERSION_DIR + "/detail_report";
		OTS_REPORT_MANUAL = OTS_REPORT_DIR + "/FreeTest_Report";
		OTS_THIRDPART_REPORT = OTS_REPORT_DIR + "/ThirdPart_Report";
		OTS_CASE_REPORT = OTS_REPORT_DIR + "/Case_Report";
		OTS_PLAN_REPORT = OTS_REPORT_DIR + "/Plan_Report";
		// With SD_PATH "/sdcard", getFullPath of this gives
		// "/sdcard/cmri.ots/3.0.9/detail_report/Monitor_Report", the folder where SlientMonitor
		// writes its CSVs.
		OTS_MONITOR_REPORT = OTS_REPORT_DIR + "/Monitor_Report";

		OTS_UPLOAD_DIR = OTS_VERSION_DIR + "/upload";
		OTS_UPLOADWAV_DIR = OTS_VERSION_DIR + "/uploadReceivewav";
	}

	public static String getFullPath(String relativePath) {
		// No separator is inserted, so passing "log" instead of "/log" would give "/sdcardlog".
		return SD_PATH + relativePath;
	}

	/** Makes every SDK folder under SD_PATH that does not exist yet. */
	public static void initOTSRootDir() {
		// mkdirs also makes parent folders, so the version and report folders appear too. The two
		// recommended-case subfolders are not in this list and are not made here.
		checkDir(getFullPath(OTS_LOG_DIR), getFullPath(OTS_LOG_DIR_ENGINEEXTINFO),
				getFullPath(OTS_LOG_DIR_QHST), getFullPath(OTS_TEMP_DIR), getFullPath(OTS_DATA_DIR),
				getFullPath(OTS_CAPACITY_DIR), getFullPath(OTS_AD_DIR), getFullPath(OTS_CASE_FILE_BUILDIN),
				getFullPath(OTS_CASE_FILE_DIAL_MOS), getFullPath(OTS_RECOMMENDED_DIR),
				getFullPath(OTS_SYNCCASE_DIR), getFullPath(OTS_TASK_DIR),
				getFullPath(OTS_PLAN_EXECUTE_DIR_LOCAL), getFullPath(OTS_CASE_EXECUTE_DIR_LOCAL),
				getFullPath(OTS_MONITOR_EXECUTE_DIR_LOCAL), getFullPath(OTS_REPORT_MANUAL),
				getFullPath(OTS_THIRDPART_REPORT), getFullPath(OTS_CASE_REPORT),
				getFullPath(OTS_PLAN_REPORT), getFullPath(OTS_MONITOR_REPORT), getFullPath(OTS_UPLOAD_DIR),
				getFullPath(OTS_UPLOADWAV_DIR));
	}

	/** Makes each of the given full paths as a folder when it does not exist. */
	public static void checkDir(String... fullPaths) {
		for (String path : fullPaths) {
			File dir = new File(path);
			// Existing folders are skipped. mkdirs creates any missing parents, and its boolean
			// result is not looked at.
			if (!dir.exists()) {
				dir.mkdirs();
			}
		}
	}
}
