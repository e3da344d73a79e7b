/*
 * Runs the capacity-test lifecycle for a weak-coverage test whose state lives in static fields of
 * WeakCoverSetting. setup4test copies paths, server settings and version numbers from the Bundle
 * into those fields, resets the KPI strings and loads the task JSON through parseParams.
 * executeTest then creates a MotionExcute, and stopTask depends on it. The polling methods read
 * the shared fields: events, the finish flag, the KPI strings, and report rows, which come back
 * only as rows not returned before. teardown4test empties the shared lists and nulls the KPI
 * strings so the next run starts clean.
 */
package com.chinamobile.ots.weakcover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.weakcover.excute.MotionExcute;
import com.chinamobile.ots.weakcover.util.FileUtil;
import com.chinamobile.ots.weakcover.util.WeakCoverSetting;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 测试用例管理接口实现类
 *
 */
public class WeakCoverDoor implements CapacityInterface {

	/**
	 * 业务类
	 */
	private MotionExcute motionExcute = null;

	/**
	 * 系统上下文，初始化时传入
	 */
	private Context context;

	/**
	 * Path of a file holding the task JSON, read only when taskItemParam is empty.
	 */
	String taskItemParamPath;
	/**
	 * Inline task JSON from the bundle, used in preference to the file at taskItemParamPath.
	 */
	String taskItemParam;

	/**
	 * 执行此用例的传参
	 */
	private Bundle bundle;

	/**
	 * Returns "success" or "fail". The result only records failure, so every later step still runs
	 * and a failed setup may already have changed some settings. A SIM status of "--", "ABSENT" or
	 * "UNKNOWN" also gives "fail". Any exception in the try block, for example from a null bundle
	 * or unparsable task JSON, is caught and sets "fail".
	 */
	@Override
	@SuppressLint("NewApi")
	public String setup4test(Context context, Bundle bundle) {
		String result = "success";
		this.context = context;
		this.bundle = bundle;
		if (context == null || bundle == null) {
			result = "fail";
		}
		if (SIMUtil.getSIMStatus(context).equals("--")
				|| SIMUtil.getSIMStatus(context).equals("ABSENT")
				|| SIMUtil.getSIMStatus(context).equals("UNKNOWN")) {
			result = "fail";
		}
		// Cleared at the start of a run so isTestFinish reports false until something sets it
		// again.
		WeakCoverSetting.isfinish = false;
		try {
			// 获取任务测试报表输出存放路径
			if (bundle.getString("taskItemOutputPath") != null) {
				WeakCoverSetting.reportDir = bundle
						.getString("taskItemOutputPath");

				// Keeps the last path segment with its leading slash, e.g.
				// "/sdcard/ots/t1.summary.csv" gives "/t1.summary.csv".
				WeakCoverSetting.screenShotDir = WeakCoverSetting.reportDir
						.substring(WeakCoverSetting.reportDir.lastIndexOf("/"));

				File f = new File(WeakCoverSetting.reportDir);
				// With the same example, the log file name becomes "t1".
				WeakCoverSetting.taskItemLogFileName = f.getName().replace(
						".summary.csv", "");
			}
			// 获取详细报表输出存放路径
			if (bundle.getString("taskItemOutputDetailReportPath") != null) {
				WeakCoverSetting.detailReportDir = bundle
						.getString("taskItemOutputDetailReportPath");

				// For example "x.detail.csv" becomes "x.resource.csv". The resource name is set
				// only in this branch.
				WeakCoverSetting.taskItemResourceFileName = WeakCoverSetting.detailReportDir
						.replace(".detail.csv", ".resource.csv");

			}else{

				// Derives the detail path from the report path. String.replace swaps every
				// "summary", so "/r/t1.summary.csv" becomes "/r/t1.detail.csv".
				WeakCoverSetting.detailReportDir = WeakCoverSetting.reportDir
						.replace("summary", "detail");

			}
			// OTSCloudServerIP
			if (bundle.getString("OTSCloudServerIP") != null) {
				WeakCoverSetting.OTSCloudServerIP = bundle
						.getString("OTSCloudServerIP");
			}

			// writelastresult
			if (bundle.containsKey("writelastresult")) {
				// Written only when the key is present, so a missing key keeps the value from an
				// earlier run.
				WeakCoverSetting.writelastresult = bundle.getBoolean(
						"writelastresult", false);
			}

			// OTSCloudServerPort
			if (bundle.getString("OTSCloudServerPort") != null) {
				WeakCoverSetting.OTSCloudServerPort = bundle
						.getString("OTSCloudServerPort");
			}

			// DetailReportPath
			if (bundle.getString("DetailReportPath") != null) {
				WeakCoverSetting.OTSDetailReportDir = bundle
						.getString("DetailReportPath");
			}

			// versionName
			try {
				if (bundle.getString("OTSVersionName") != null) {
					// Removes the dots and parses the rest, e.g. "2.1.3" becomes 213. A
					// non-numeric value throws here, is caught, and leaves the previous value.
					WeakCoverSetting.OTSVersionName = Integer.valueOf(bundle
							.getString("OTSVersionName").replace(".", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// OTSSDKVersionName
			try {
				if (bundle.getString("OTSSDKVersionName") != null) {
					WeakCoverSetting.OTSSDKVersionName = Integer.valueOf(bundle
							.getString("OTSSDKVersionName").replace(".", ""));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 获取日志路径
			if (bundle.getString("taskItemLogPath") != null) {
				WeakCoverSetting.taskItemLogPath = bundle
						.getString("taskItemLogPath");
			}
			// bDebug
			try {
				// Defaults to true when the key is absent.
				WeakCoverSetting.Debug = bundle.getBoolean("Debug", true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 获取测试项子类信息

			WeakCoverSetting.testTitle = bundle.getString("taskItemChildFileName");
			// 获取语言
			if (bundle.getString("OTSLanguageCode") != null) {
				WeakCoverSetting.languageCode = bundle
						.getString("OTSLanguageCode");
			}

			// These lists are created once and reused across runs. teardown4test empties them
			// rather than replacing them.
			if (WeakCoverSetting.detailReport == null) {
				WeakCoverSetting.detailReport = new CopyOnWriteArrayList<String>();
			}
			if (WeakCoverSetting.summaryReport == null) {
				WeakCoverSetting.summaryReport = new CopyOnWriteArrayList<String>();
			}
			if (WeakCoverSetting.tempDetailReport == null) {
				WeakCoverSetting.tempDetailReport = new ArrayList<String>();
			}
			if (WeakCoverSetting.tempSummaryReport == null) {
				WeakCoverSetting.tempSummaryReport = new ArrayList<String>();
			}

			if (WeakCoverSetting.events == null) {
				WeakCoverSetting.events = new ArrayList<String>();
			}
			// Per-run values are reset here, so the KPI getters return null until new strings are
			// stored.
			WeakCoverSetting.isMasulStopTask = false;
			WeakCoverSetting.finalkpiStr = null;
			WeakCoverSetting.sectionkpiStr = null;
			WeakCoverSetting.progresskpiStr = null;
			
			
			//位置描述
			try{
				String testLocation=bundle.getString("TestDescription");
				if(testLocation!=null){
					// An empty description is stored as "N/A"; a null one leaves the previous
					// value in place.
					if("".equals(testLocation)){
						 WeakCoverSetting.testLocation="N/A";
					}else{
						WeakCoverSetting. testLocation=testLocation;
					}
					
				}
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// 获取任务参数路径
			taskItemParamPath = bundle.getString("taskItemParamPath");
			String jsonStr = "";
			try {
				taskItemParam = bundle.getString("taskItemParam");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Inline parameters win over the parameter file. If neither yields text, jsonStr stays
			// empty, parseParams throws, and the result becomes "fail".
			if (!(TextUtils.isEmpty(taskItemParam))) {
				jsonStr = taskItemParam;
			} else {
				File ftaskItemParamPath = new File(taskItemParamPath);
				if (ftaskItemParamPath.exists()) {
					jsonStr = FileUtil.ReadFile(ftaskItemParamPath);
				}
			}

			parseParams(jsonStr);
		} catch (Exception e) {
			result = "fail";
			e.printStackTrace();
		}

		return result;
	}

	@Override
	public void executeTest() {

		// Only constructs MotionExcute with the context saved by setup4test. stopTask must come
		// after this call, since motionExcute is assigned only here.
		motionExcute = new MotionExcute(context);

	}

	@Override
	public void stopTask() {
		motionExcute.stopTest();
	}

	@Override
	public List<String> checkStatus2() {

		System.out.println("====checkStatus2======" + WeakCoverSetting.events);

		// Returns the shared list itself, so callers see later additions and the clearing done by
		// teardown4test.
		return WeakCoverSetting.events;
	}

	@Override
	public boolean isTestFinish() {
		return WeakCoverSetting.isfinish;
	}

	@Override
	public void teardown4test() {
		// Clears contents instead of nulling them, so lists handed out earlier through
		// checkStatus2 also become empty.
		if (WeakCoverSetting.detailReport != null) {
			WeakCoverSetting.detailReport.clear();
		}
		if (WeakCoverSetting.summaryReport != null) {
			WeakCoverSetting.summaryReport.clear();
		}
		if (WeakCoverSetting.tempDetailReport != null) {
			WeakCoverSetting.tempDetailReport.clear();
		}
		if (WeakCoverSetting.tempSummaryReport != null) {
			WeakCoverSetting.tempSummaryReport.clear();
		}
		if (WeakCoverSetting.events != null) {
			WeakCoverSetting.events.clear();
		}

		if (WeakCoverSetting.upOrDownFileList != null) {
			WeakCoverSetting.upOrDownFileList.clear();
		}

		if (WeakCoverSetting.upOrDownRealUrls != null) {
			WeakCoverSetting.upOrDownRealUrls.clear();
		}

		if (WeakCoverSetting.localFileList != null) {
			WeakCoverSetting.localFileList.clear();
		}

		WeakCoverSetting.finalkpiStr = null;
		WeakCoverSetting.sectionkpiStr = null;
		WeakCoverSetting.progresskpiStr = null;

	}

	@Override
	public List<String> obtainDetailReportInfo() {
		// Returns null if either list has not been created.
		if (WeakCoverSetting.detailReport == null
				|| WeakCoverSetting.tempDetailReport == null) {
			return null;
		}
		// Returns only rows the previous call did not return. With detailReport [a,b,c] and
		// tempDetailReport [a,b], a and b are removed from both the shared list and the copy, and
		// [c] is returned and becomes the new tempDetailReport. Matching uses equals, so a new row
		// equal to an earlier returned one is dropped as well.
		List<String> detailReport = (List<String>) WeakCoverSetting.detailReport
				.clone();
		// 去掉上次已取过的记录，只返回新增部分
		for (int i = detailReport.size() - 1; i >= 0; --i) {
			// Walks backwards so that removing index i does not shift the indexes still to be
			// visited. The copy and the shared list start equal and lose the same positions.
			if (WeakCoverSetting.tempDetailReport.contains(detailReport.get(i))) {
				WeakCoverSetting.detailReport.remove(i);
				detailReport.remove(i);
			}
		}
		// Remembers this batch so the next call can skip it.
		WeakCoverSetting.tempDetailReport.clear();
		WeakCoverSetting.tempDetailReport.addAll(detailReport);
		Log.i("ReportTest", "obtainDetailReport===" + detailReport);
		return detailReport;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		if (WeakCoverSetting.summaryReport == null
				|| WeakCoverSetting.tempSummaryReport == null) {
			return null;
		}
		List<String> summaryReport = (List<String>) WeakCoverSetting.summaryReport
				.clone();
		// Same filtering as obtainDetailReportInfo, checked against tempSummaryReport.
		for (int i = summaryReport.size() - 1; i >= 0; --i) {
			if (WeakCoverSetting.tempSummaryReport.contains(summaryReport
					.get(i))) {
				WeakCoverSetting.summaryReport.remove(i);
				summaryReport.remove(i);
			}
		}
		WeakCoverSetting.tempSummaryReport.clear();
		WeakCoverSetting.tempSummaryReport.addAll(summaryReport);
		Log.i("ReportTestSummary", "obtainSummaryReport===" + summaryReport);
		return summaryReport;
	}

	/**
	 * The KPI getters return the last string the test stored, or null after setup4test or
	 * teardown4test until a new one is stored.
	 */
	@Override
	public String obtainSectionKPI() {
		return WeakCoverSetting.sectionkpiStr;
	}

	@Override
	public String obtainFinalKPI() {
		return WeakCoverSetting.finalkpiStr;
	}

	@Override
	public String obtainProgressKPI() {
		return WeakCoverSetting.progresskpiStr;
	}

	/**
	 * The JSON must hold a "taskitempara" object; otherwise a JSONException reaches setup4test,
	 * which returns "fail". Each field is read in its own try, so a missing key is logged, keeps
	 * its previous setting, and the other fields still load.
	 */
	public void parseParams(String para) throws JSONException {
		JSONObject param = new JSONObject(para);
		param = param.getJSONObject("taskitempara");

		// 测试时长
		try {
			WeakCoverSetting.timeout = param.getString("timeout");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 弱覆盖事件达标条件
		try {
			WeakCoverSetting.condition= param.getString("condition");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//	记录保存周期
		try {
			WeakCoverSetting.recordinterval = param.getString("recordinterval");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//	2G弱覆盖门限标识一次事件记录的信号强度门限
		try {
			WeakCoverSetting.thresholdsignal2g = param.getString("thresholdsignal2g");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//	3G弱覆盖门限标识一次事件记录的信号强度门限
		try {
			WeakCoverSetting.thresholdsignal3g = param.getString("thresholdsignal3g");
		} catch (Exception e) {
			e.printStackTrace();
		}
		//	4G弱覆盖门限标识一次事件记录的信号强度门限
		try {
			WeakCoverSetting.thresholdsignal4g = param.getString("thresholdsignal4g");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


}
