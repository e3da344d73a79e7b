/*
 * Implements MonitorInterface to drive a video test through static state in VideoTestSettings.
 * setup4test resets flags and calls initData, which copies paths and options from the Bundle,
 * reads JSON parameters from a bundle string or a file, and fills the URL list. executeTest then
 * opens a web view or the container activity, chosen by webviewtype. While the test runs, the host
 * polls status, the finish flag, report rows and KPI strings, all read from VideoTestSettings;
 * stopTask only sets a stop flag, and teardown4test clears the shared lists and KPI strings.
 */
package com.chinamobile.ots.videotest;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.videotest.popui.VideoViewContainnerActivity;
import com.chinamobile.ots.videotest.popui.WebVideoView;
import com.chinamobile.ots.videotest.util.FileUtil;
import com.chinamobile.ots.videotest.util.LanguageManager;
import com.chinamobile.ots.videotest.util.VideoTestSettings;
import com.chinamobile.ots_live_video.MonitorInterface;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class OTS_VideoTestDoor implements MonitorInterface {
	public Context mContext;
	private String taskItemParamPath = "";
	private String taskItemParam = "";
	private String taskItemScriptPath = "";

	/**
	 * Default value; initData overwrites it from the bundle and restores "vertical" if that value
	 * is empty.
	 */
	String orientation = "vertical";

	/**
	 * Rows returned by the previous obtain*ReportInfo call, used to drop rows already handed out.
	 */
	private List<String> tempDetailReport;
	private List<String> tempSummaryReport;

	@Override
	public String setup4test(Context context, Bundle paramBundle) {
		// Returns "success" only if initData completes; on null input or any exception
		// isTestFinish is set, so a poller sees the test as already ended.
		String nResult = "fail";
		VideoTestSettings.isTestFinish = false;
		VideoTestSettings.isParamJsonOver = false;
		if (context != null && paramBundle != null) {
			mContext = context;

			try {
				initData(paramBundle);

				// isParamJsonOver becomes true only after the JSON settings and URL list are in
				// place.
				VideoTestSettings.isParamJsonOver = true;
				nResult = "success";
			} catch (Exception e) {
				VideoTestSettings.isTestFinish = true;
				e.printStackTrace();
			}
		} else {
			VideoTestSettings.isTestFinish = true;
		}
		return nResult;
	}

	private void initData(Bundle paramBundle) {
		// The static report lists are created only once and then reused across tests, while the
		// per-instance temp lists are recreated on each setup.
		if (VideoTestSettings.detailReport == null) {
			VideoTestSettings.detailReport = new CopyOnWriteArrayList<String>();
		}

		if (VideoTestSettings.summaryReport == null) {
			VideoTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
		}

		if (VideoTestSettings.realStatusList == null) {
			VideoTestSettings.realStatusList = new ArrayList<String>();
		}

		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();

		// Clears KPI strings and the stop flag left from a previous run.
		VideoTestSettings.progressKpis = null;
		VideoTestSettings.sectionKpisStr = null;
		VideoTestSettings.finalKpisStr = null;
		VideoTestSettings.isMuasulStop = false;
		if (paramBundle.getString("OTSLanguageCode") != null
				&& !paramBundle.getString("OTSLanguageCode").equals("")) {
			VideoTestSettings.OTSLanguageCode = paramBundle
					.getString("OTSLanguageCode");
		} else {
			VideoTestSettings.OTSLanguageCode = "zh";
		}
		try {

			// Debug defaults to true when the key is absent.
			VideoTestSettings.Debug = paramBundle.getBoolean("Debug", true);
		} catch (Exception e) {
			e.printStackTrace();
		}

		taskItemParamPath = paramBundle.getString("taskItemParamPath");
		taskItemScriptPath = paramBundle.getString("taskItemScriptPath");

		if (paramBundle.getString("taskItemLogPath") != null)
			VideoTestSettings.taskItemLogPath = paramBundle
					.getString("taskItemLogPath");

		try {
			orientation = paramBundle.getString("orientation");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Version strings become integers by dropping dots, so "2.3.1" becomes 231; a
			// non-numeric value is caught and the previous setting stays.
			if (paramBundle.getString("OTSVersionName") != null)
				VideoTestSettings.OTSVersionName = Integer.valueOf(paramBundle
						.getString("OTSVersionName").replace(".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (paramBundle.getString("OTSSDKVersionName") != null)
				VideoTestSettings.OTSSDKVersionName = Integer
						.valueOf(paramBundle.getString("OTSSDKVersionName")
								.replace(".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (TextUtils.isEmpty(orientation)) {
			orientation = "vertical";
		}

		if (paramBundle.getString("taskItemOutputPath") != null) {
			VideoTestSettings.taskItemOutputPath = paramBundle
					.getString("taskItemOutputPath");
			// screenShotDir keeps the last path segment with its leading slash. For
			// "/a/b/x.summary.csv" it is "/x.summary.csv", the log file name becomes "x" and
			// summaryPath is "/a/b".
			VideoTestSettings.screenShotDir = VideoTestSettings.taskItemOutputPath
					.substring(VideoTestSettings.taskItemOutputPath
							.lastIndexOf("/"));
			File file = new File(VideoTestSettings.taskItemOutputPath);
			VideoTestSettings.taskItemLogFileName = file.getName().replace(
					".summary.csv", "");
			VideoTestSettings.summaryPath = file.getParent();
		}
		if (taskItemScriptPath != null) {
			// Derives sibling file names from the script path; the settings' taskItemScriptPath
			// ends up pointing at videofile.txt, which readDownFile reads.
			String taskItemFilePath = taskItemScriptPath.replace(
					"Videoscript.txt", "videofile.txt");
			String taskItemLocalPath = taskItemScriptPath.replace(
					"Videoscript.txt", "local.txt");
			VideoTestSettings.taskItemScriptPath = taskItemFilePath;
			VideoTestSettings.taskItemLocalPath = taskItemLocalPath;
		}
		if (paramBundle.getString("taskItemOutputDetailReportPath") != null) {
			// The resource report path is the detail report path with ".detail.csv" swapped for
			// ".resource.csv".
			VideoTestSettings.taskItemResourceFileName = paramBundle
					.getString("taskItemOutputDetailReportPath").replace(
							".detail.csv", ".resource.csv");
		}

		String params = "";
		try {
			taskItemParam = paramBundle.getString("taskItemParam");
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Without a bundle path, parameters are read from a fixed file on external storage.
		if (taskItemParamPath == null) {
			taskItemParamPath = Environment.getExternalStorageDirectory()
					.getPath() + "/ots/VideoDemo/caseVideo.json";
		}

		// A non-empty inline taskItemParam string takes precedence over the parameter file.
		if (!TextUtils.isEmpty(taskItemParam)) {

			params = taskItemParam;
		} else {
			File jSONFile = new File(taskItemParamPath);
			if (jSONFile.exists()) {
				params = FileUtil.ReadParamFile(jSONFile);
			}
		}

		// A JSON parse failure is rethrown here, so setup4test returns "fail". With a missing
		// file, params stays empty and fails to parse the same way.
		try {
			getSettingFromJson(params);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	@Override
	public void executeTest() {
		// Types "2" and "4" launch the same activity, type "1" builds a WebVideoView directly, and
		// any other value starts nothing.
		if (VideoTestSettings.webviewtype.equals("1")) {
			WebVideoView customWebActivity = new WebVideoView();
			customWebActivity.initView(null, mContext.getApplicationContext(),
					VideoTestSettings.getAppUID(mContext), null, null, null,
					null);
		} else if (VideoTestSettings.webviewtype.equals("2")) {
			Intent intent = new Intent(mContext,
					VideoViewContainnerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("orientation", orientation);
			mContext.startActivity(intent);
		} else if (VideoTestSettings.webviewtype.equals("4")) {
			Intent intent = new Intent(mContext,
					VideoViewContainnerActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("orientation", orientation);
			mContext.startActivity(intent);
		}
	}

	@Override
	public void stopTask() {
		// Only raises the shared flag; nothing here closes the running view.
		VideoTestSettings.isMuasulStop = true;
	}

	@Override
	public List<String> checkStatus2() {
		// Returns the live shared list itself, not a copy.
		return VideoTestSettings.realStatusList;
	}

	@Override
	public boolean isTestFinish() {
		return VideoTestSettings.isTestFinish;
	}

	@Override
	public void teardown4test() {
		// Lists are cleared in place rather than set to null, so the next initData reuses the same
		// list objects.
		LanguageManager.getInstance().clear();
		if (VideoTestSettings.detailReport != null) {
			VideoTestSettings.detailReport.clear();
		}
		if (VideoTestSettings.summaryReport != null) {
			VideoTestSettings.summaryReport.clear();
		}
		if (tempDetailReport != null) {
			tempDetailReport.clear();
		}
		if (tempSummaryReport != null) {
			tempSummaryReport.clear();
		}
		if (VideoTestSettings.realStatusList != null) {
			VideoTestSettings.realStatusList.clear();
		}
		if (VideoTestSettings.upOrDownFileList != null) {
			VideoTestSettings.upOrDownFileList.clear();
		}
		VideoTestSettings.finalKpisStr = null;
		VideoTestSettings.sectionKpisStr = null;
		VideoTestSettings.progressKpis = null;
	}

	private void getSettingFromJson(String OrgJson) throws JSONException {
		// Options sit under "taskitempara". linkname, addrtype, runtime, testtime, statustimeout
		// and taskinterval are required: a missing one throws JSONException, which initData
		// rethrows. Missing showresult defaults to true and webviewtype to "4"; other optional
		// keys keep their previous values.
		JSONObject jsonObj = new JSONObject(OrgJson);
		jsonObj = jsonObj.getJSONObject("taskitempara");
		// Appends the parsed configuration to the task's .video.log file before any field is read.
		FileUtil.WriteFile(VideoTestSettings.taskItemLogPath, ".video.log",
				"解析配置：" + jsonObj.toString() + ",\r\n", true,
				VideoTestSettings.taskItemLogFileName);

		VideoTestSettings.linkname = jsonObj.getString("linkname");
		VideoTestSettings.addrtype = jsonObj.getString("addrtype");
		VideoTestSettings.runTime = jsonObj.getInt("runtime");
		VideoTestSettings.testTime = jsonObj.getInt("testtime");
		VideoTestSettings.timeout = jsonObj.getInt("statustimeout");
		VideoTestSettings.waitSecondsBeforeStart = jsonObj
				.getInt("taskinterval");
		try {
			VideoTestSettings.isShowResult = jsonObj.getBoolean("showresult");
		} catch (Exception e) {
			VideoTestSettings.isShowResult = true;
			e.printStackTrace();
		}
		try {
			VideoTestSettings.webviewtype = jsonObj.getString("webviewtype");
		} catch (Exception e) {
			VideoTestSettings.webviewtype = "4";
			e.printStackTrace();
		}
		try {
			VideoTestSettings.maxflu = Long.parseLong(jsonObj
					.getString("maxflu"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			VideoTestSettings.outputurltype = jsonObj
					.getString("outputurltype");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			VideoTestSettings.minvideolen = Integer.valueOf(jsonObj
					.getString("minvideolen"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			VideoTestSettings.isdirectservicetest = jsonObj
					.getString("isdirectservicetest");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			VideoTestSettings.maxurlnumber = jsonObj.getString("maxurlnumber");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			VideoTestSettings.channelpagetimeout = jsonObj
					.getString("channelpagetimeout");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			VideoTestSettings.urllisttype = jsonObj.getString("urllisttype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Must run after linkname and addrtype are set above, since the URL list is built from
		// them.
		setFileList();
	}

	private void setFileList() {
		VideoTestSettings.upOrDownFileList = new ArrayList<String>();
		// The directory of the parameter file, with its trailing slash, so
		// "/sd/ots/VideoDemo/caseVideo.json" gives "/sd/ots/VideoDemo/".
		String caseRoot = taskItemParamPath.substring(0,
				taskItemParamPath.lastIndexOf("/") + 1);
		// addrtype "0" takes URLs from the comma-separated linkname, "1" reads one URL per line
		// from the video file, and other values leave the list empty.
		if (VideoTestSettings.addrtype.equals("0")) {
			List<String> tempList = new ArrayList<String>();
			try {
				String temp[] = VideoTestSettings.linkname.split(",");
				// Arrays.asList returns a fixed-size view; addAll below copies it into the mutable
				// shared list.
				tempList = Arrays.asList(temp);
			} catch (Exception e) {
				e.printStackTrace();
			}
			VideoTestSettings.upOrDownFileList.addAll(tempList);
		} else if (VideoTestSettings.addrtype.equals("1")) {
			readDownFile(caseRoot, VideoTestSettings.upOrDownFileList);
		}
	}

	/**
	 * Appends each line of VideoTestSettings.taskItemScriptPath, the videofile.txt path set in
	 * initData, to the given list. A missing file is caught and leaves the list unchanged.
	 */
	public void readDownFile(String caseRoot, List<String> upOrDownFileList) {
		BufferedReader br = null;
		try {
			FileReader reader = new FileReader(
					VideoTestSettings.taskItemScriptPath);
			br = new BufferedReader(reader);
			String pathString = null;
			try {
				while ((pathString = br.readLine()) != null) {
					upOrDownFileList.add(pathString);
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		// Returns only rows not handed out by the previous call. It walks backwards so that index
		// removals do not shift rows still to visit, and removes from both the copy and the shared
		// list any row equal to one from last time. Example: shared [a,b,c] with previous [a,b]
		// leaves shared [c] and returns [c].
		List<String> obtainDetailReport = (List<String>) VideoTestSettings.detailReport
				.clone();

		for (int i = obtainDetailReport.size() - 1; i >= 0; --i) {
			if (tempDetailReport.contains(obtainDetailReport.get(i))) {
				VideoTestSettings.detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}

		// Remembers this batch so the next call can drop it from the shared list.
		tempDetailReport.clear();
		tempDetailReport.addAll(obtainDetailReport);

		return obtainDetailReport;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		// Same backward de-duplication as obtainDetailReportInfo, applied to the summary rows.
		List<String> obtainSummaryReport = (List<String>) VideoTestSettings.summaryReport
				.clone();

		for (int i = obtainSummaryReport.size() - 1; i >= 0; --i) {
			if (tempSummaryReport.contains(obtainSummaryReport.get(i))) {
				VideoTestSettings.summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}

		tempSummaryReport.clear();
		tempSummaryReport.addAll(obtainSummaryReport);

		return obtainSummaryReport;
	}

	@Override
	public String obtainSectionKPI() {
		return VideoTestSettings.sectionKpisStr;
	}

	@Override
	public String obtainFinalKPI() {
		return VideoTestSettings.finalKpisStr;
	}

	@Override
	public String obtainProgressKPI() {
		return VideoTestSettings.progressKpis;
	}
}
