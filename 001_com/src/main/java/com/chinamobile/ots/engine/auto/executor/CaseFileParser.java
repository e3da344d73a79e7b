/*
 * Two input paths meet in createCaseExecutorThreads. parseCaseFile unzips a case archive under
 * executePath and reads its case.json from disk, while parseCaseJsonObject takes case and
 * parameter JSON already in memory, and both build the CaseItem through parseCaseItem. The plan,
 * execute, task name and path setters must be called before parsing, because each CaseObject
 * copies those values when it is built. parseFilesToTaskObjects is separate: it reads plan
 * configurations with Gson and links each item to its script file. Invalid case JSON is logged and
 * gives an empty list, and a plan file that cannot be parsed is logged and skipped.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.model.CaseItem;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.jcommon.conf.CapacityValue;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jcommon.ZipUtil;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.google.gson.Gson;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 用例解析器: unzips a case (OSQ.V1.0-04002.9003.zip: case.json, Case<taskitemname>.json,
 * <taskitemname>script.txt) or reads a CaseJsonBean, and makes one CaseExecutorThread per repeat,
 * with the capacity that runs it and the paths of its reports. Also reads remote plans (task.conf)
 * into TaskObjects.
 */
public class CaseFileParser {

	private static final String TAG = "CaseFileParser";

	private Context context;
	private CaseExecutorConf conf;
	private AutoEngineManager manager;

	/**
	 * These defaults are taken from OTSDirManager when the parser is constructed; the setters
	 * override them for later parses.
	 */
	private String reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT);
	private String executePath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
	/**
	 * Default plan ID when no plan applies; it also becomes a folder level in every report path.
	 */
	private String planID = "00000000";
	private String executeID = "0";
	private String taskName = "";

	public CaseFileParser(Context context, CaseExecutorConf conf, AutoEngineManager manager) {
		this.context = context;
		// A null conf is replaced by the default switches, so later conf calls never see null.
		this.conf = conf == null ? new CaseExecutorConf() : conf;
		this.manager = manager;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	/**
	 * Setters take effect on the next parse; threads already built keep the values they copied.
	 */
	public void setPlanID(String planID) {
		this.planID = planID;
	}

	public void setExecutePath(String executePath) {
		this.executePath = executePath;
	}

	public void setExecuteID(String executeID) {
		this.executeID = executeID;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * @param caseFile    用例zip
	 * @param index       用例序号
	 * @param repeatTimes 重复次数
	 */
	public List<CaseExecutorThread> parseCaseFile(File caseFile, int index, int repeatTimes, String language,
			String appID) {
		// The unzip folder is the archive name without ".zip", e.g. OSQ.V1.0-04002.9003.zip
		// unpacks into executePath/OSQ.V1.0-04002.9003.
		String caseFolder = executePath + File.separator + caseFile.getName().replace(".zip", "");
		ZipUtil.unZip(caseFile.getAbsolutePath(), caseFolder);
		// Only case.json decides whether the case is valid. A missing or malformed one returns an
		// empty list and leaves the unpacked folder in place.
		CaseItem caseItem = parseCaseItem(FileUtils.ReadFile(caseFolder + File.separator + "case.json", "utf-8"));
		if (caseItem == null) {
			OTSLog.e(TAG, "no valid case.json in " + caseFile.getAbsolutePath());
			return new ArrayList<CaseExecutorThread>();
		}
		// The parameter and script files are found by a naming rule built from taskitemname, e.g.
		// "ping" gives Caseping.json and pingscript.txt. Whether they exist is not checked here.
		caseItem.setCaseParamPath(caseFolder + File.separator + "Case" + caseItem.getTaskitemname() + ".json");
		caseItem.setCaseScriptPath(caseFolder + File.separator + caseItem.getTaskitemname() + "script.txt");
		return createCaseExecutorThreads(caseItem, index, repeatTimes, language, appID);
	}

	public List<CaseExecutorThread> parseCaseJsonObject(CaseJsonBean caseJsonBean, int index, int repeatTimes,
			String language, String appID) {
		CaseItem caseItem = parseCaseItem(caseJsonBean.getCaseJson());
		if (caseItem == null) {
			OTSLog.e(TAG, "no valid case json: " + caseJsonBean.getCaseJson());
			return new ArrayList<CaseExecutorThread>();
		}
		// In-memory cases carry the parameter JSON itself and empty file paths, so no parameter or
		// script file is referenced.
		caseItem.setCaseParam(caseJsonBean.getParamJson());
		caseItem.setCaseParamPath("");
		caseItem.setCaseScriptPath("");
		return createCaseExecutorThreads(caseItem, index, repeatTimes, language, appID);
	}

	/**
	 * Each file is a plan's task.conf, or the plan folder that holds it; the case zips named by
	 * its items lie in the folder "case" beside it.
	 */
	public List<TaskObject> parseFilesToTaskObjects(List<File> taskFiles) {
		List<TaskObject> taskObjects = new ArrayList<TaskObject>();
		if (taskFiles == null) {
			return taskObjects;
		}
		Gson gson = new Gson();
		for (File taskFile : taskFiles) {
			// A directory counts as the plan folder, and any other file is the conf itself. The
			// case folder is always the sibling "case" of the conf, e.g. plan/task.conf uses
			// plan/case.
			File confFile = taskFile.isDirectory() ? new File(taskFile, "task.conf") : taskFile;
			File caseFolder = new File(confFile.getParentFile(), "case");
			try {
				// A file that yields no object is skipped by the null check, and a parse exception
				// is logged and skipped by the catch below; either way the other plans still load.
				TaskObject taskObject = gson.fromJson(FileUtils.ReadFile(confFile.getAbsolutePath(), "utf-8"),
						TaskObject.class);
				if (taskObject == null) {
					continue;
				}
				// Both item lists are made non-null so that the loops below and later callers can
				// iterate them without checks.
				if (taskObject.taskItemList == null) {
					taskObject.taskItemList = new ArrayList<TaskObject.TaskItem>();
				}
				if (taskObject.taskItemListV3 == null) {
					taskObject.taskItemListV3 = new ArrayList<TaskObject.TaskItemV3>();
				}
				for (TaskObject.TaskItem item : taskObject.taskItemList) {
					// Each script is resolved against the case folder; a missing or empty name, or
					// a file that does not exist, leaves scriptFile null.
					item.scriptFile = getScriptFile(caseFolder, item.scriptitem);
				}
				for (TaskObject.TaskItemV3 item : taskObject.taskItemListV3) {
					item.scriptFile = getScriptFile(caseFolder, item.scriptitem);
				}
				taskObjects.add(taskObject);
			} catch (Exception e) {
				OTSLog.e(TAG, "parse task file failed: " + confFile.getAbsolutePath() + " " + e.getMessage());
			}
		}
		return taskObjects;
	}

	private File getScriptFile(File caseFolder, String scriptitem) {
		if (TextUtils.isEmpty(scriptitem)) {
			return null;
		}
		File scriptFile = new File(caseFolder, scriptitem);
		return scriptFile.exists() ? scriptFile : null;
	}

	/**
	 * baseStandardNum and taskitemname are required: getString throws when either is missing, and
	 * the method then returns null. Every other field is optional and falls back to an empty
	 * string or false.
	 */
	private CaseItem parseCaseItem(String caseJson) {
		if (TextUtils.isEmpty(caseJson)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(caseJson);
			CaseItem caseItem = new CaseItem();
			caseItem.setBaseStandardNum(json.getString("baseStandardNum"));
			caseItem.setTaskitemname(json.getString("taskitemname"));
			caseItem.setChildFileName(json.optString("childFileName"));
			caseItem.setConfigflag(json.optBoolean("configflag"));
			caseItem.setCreatetime(json.optString("createtime"));
			caseItem.setTestDomain(json.optString("testDomain"));
			caseItem.setVersion(json.optString("version"));
			caseItem.setCasenumber(json.optString("caseNumber"));
			caseItem.setCid(json.optString("cid"));
			return caseItem;
		} catch (Exception e) {
			OTSLog.e(TAG, "parse case json failed: " + e.getMessage());
			return null;
		}
	}

	/**
	 * Builds repeatTimes threads, each with its own CaseObject over the same shared CaseItem. A
	 * repeatTimes of zero or less gives an empty list.
	 */
	private List<CaseExecutorThread> createCaseExecutorThreads(CaseItem caseItem, int index, int repeatTimes,
			String language, String appID) {
		List<CaseExecutorThread> threads = new ArrayList<CaseExecutorThread>();
		// The capacity is looked up once and shared by every repeat.
		String[] capacity = getCapacity(caseItem.getTaskitemname());
		for (int i = 0; i < repeatTimes; i++) {
			CaseObject caseObject = new CaseObject();
			caseObject.setCaseItem(caseItem);
			caseObject.setCaseIndexID(index);
			caseObject.setPlanID(planID);
			caseObject.setExecuteID(executeID);
			caseObject.setTaskName(taskName);
			caseObject.setAppID(appID);
			// An empty language leaves whatever language the CaseObject starts with.
			if (!TextUtils.isEmpty(language)) {
				caseObject.setLanguage(language);
			}
			caseObject.setCaseCapacityFileName(capacity[0]);
			caseObject.setCaseCapacityClassName(capacity[1]);
			// The report folder is reportPath/planID/childFileName followed by a time folder from
			// format5, e.g. reportPath/00000000/ping/ and then the time. The time is read again
			// for each repeat, so repeats get separate folders unless two fall within the
			// formatter's resolution.
			caseObject.setCaseReportOutputPath(reportPath + File.separator + planID + File.separator
					+ caseItem.getChildFileName() + File.separator + DateFormater.format5(System.currentTimeMillis()));
			// Report zips go to the execute folder, and the path keeps a trailing separator.
			caseObject.setCaseReportZipPath(executePath + File.separator);
			caseObject.setCaseTempPath(OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR));
			caseObject.setCaseDataPath(OTSDirManager.getFullPath(OTSDirManager.OTS_DATA_DIR));
			caseObject.setCaseLogPath(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR));
			caseObject.setUploadReportAuto(conf.isUploadReportAuto());
			caseObject.setUploadReportAnyNW(conf.isUploadAnyNetwork());
			caseObject.setMonitorCase(conf.isMonitorWhenTesting());
			if (conf.isMonitorWhenTesting()) {
				// The monitor executor is built with the CaseObject's language, so the language
				// must be set before this step, as it is above.
				caseObject.setMonitorCaseObject(new SystemMonitorExecutor(context, caseObject.getLanguage()));
			}
			caseObject.setCapturePacket(conf.isCapturePacketWhenTesting());
			if (conf.isCapturePacketWhenTesting()) {
				caseObject.setPcapExecuteObject(new PcapExecuteObject(context));
			}
			threads.add(new CaseExecutorThread(context, caseObject, null, manager));
		}
		return threads;
	}

	/**
	 * @return 能力文件名与入口类名 (the entry class is null for the capacities linked into the SDK and
	 *         for those without one in this build)
	 */
	private String[] getCapacity(String taskitemname) {
		// Matching ignores case, and a null name becomes empty and falls through to the default at
		// the end.
		String name = taskitemname == null ? "" : taskitemname.toLowerCase();
		if (name.equals("ping")) {
			return new String[] { CapacityValue.OTS_PING_CAPACITY, "com.evrerel.ping.OTSPingPlug" };
		} else if (name.equals("dns")) {
			return new String[] { CapacityValue.OTS_DNS_CAPACITY, "com.evrerel.ots.plugin.dns.OTSDnsPlug" };
		} else if (name.equals("traceroute")) {
			return new String[] { CapacityValue.OTS_TRACEROUTE_CAPACITY,
					"com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug" };
		} else if (name.equals("cdnsniffer")) {
			return new String[] { CapacityValue.OTS_CDNSNIFFER_CAPACITY, "com.evrerel.ots.cdn.CDNMainActivity" };
		} else if (name.equals("browse")) {
			return new String[] { CapacityValue.OTS_BROWSE_CAPACITY, null };
		} else if (name.equals("video")) {
			return new String[] { CapacityValue.OTS_VIDEO_CAPACITY, null };
		} else if (name.equals("livevideo")) {
			return new String[] { CapacityValue.OTS_LIVE_VIDEO_CAPACITY, null };
		} else if (name.equals("weakcover")) {
			return new String[] { CapacityValue.OTS_WEAKCOVER_CAPACITY, null };
		} else if (name.equals("speedtest")) {
			return new String[] { CapacityValue.OTS_SPEEDTEST_CAPACITY, null };
		} else if (name.startsWith("http")) {
			return new String[] { CapacityValue.OTS_HTTP_CAPACITY, "standin.http.HttpCapacity" };
		} else if (name.startsWith("ftp")) {
			return new String[] { CapacityValue.OTS_FTP_CAPACITY, null };
		} else if (name.equals("dial") || name.equals("answer")) {
			return new String[] { CapacityValue.OTS_DIAL_CAPACITY, null };
		} else if (name.equals("dialmos") || name.equals("answermos")) {
			return new String[] { CapacityValue.OTS_DIAL_MOS_CAPACITY, "standin.mosphone.MosPhoneCapacity" };
		} else if (name.equals("newdial") || name.equals("newanswer")) {
			return new String[] { CapacityValue.OTS_DIAL_CAPACITY_NEW, null };
		} else if (name.equals("sms")) {
			return new String[] { CapacityValue.OTS_SMS_CAPACITY, null };
		} else if (name.equals("mms")) {
			return new String[] { CapacityValue.OTS_MMS_CAPACITY, null };
		} else if (name.equals("email")) {
			return new String[] { CapacityValue.OTS_EMAIL_CAPACITY, null };
		} else if (name.equals("applist")) {
			return new String[] { CapacityValue.OTS_APP_LIST_CAPACITY, null };
		} else if (name.equals("uiautomator")) {
			return new String[] { CapacityValue.OTS_UIAUTOMATOR_CAPACITY, null };
		}
		// Unknown names become their own lower-cased capacity file name with no entry class, e.g.
		// "Foo" gives "foo" and null.
		return new String[] { name, null };
	}
}
