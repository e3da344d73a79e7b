/*
 * Entry point that the host drives through MonitorInterface. setup4test resets the shared static
 * state in LiveVideoTestSettings, copies paths from the Bundle and loads the JSON test parameters.
 * executeTest then starts the run chosen by webviewtype, and the host polls isTestFinish,
 * checkStatus2, the report lists and the KPI strings. All run data lives in LiveVideoTestSettings
 * statics, which this class reads back. The report getters return only entries that are new since
 * their previous call, using the temp lists to remember what was last handed out, and
 * teardown4test clears those lists and restores the defaults that parsing falls back to.
 */
package com.chinamobile.ots_live_video;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots_live_video.ui.LiveVideo;
import com.chinamobile.ots_live_video.ui.LiveVideoActivity;
import com.chinamobile.ots_live_video.util.FileUtil;
import com.chinamobile.ots_live_video.util.LanguageManager;
import com.chinamobile.ots_live_video.util.LiveVideoTestSettings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class LiveVideoDoor implements MonitorInterface {
	private Context context;
	/**
	 * Result of the last setup attempt; it is returned unchanged when the context or Bundle is
	 * null.
	 */
	private String steupResult = "fail";
	/**
	 * Last batch returned by obtainDetailReportInfo, used to drop those entries on the next call.
	 */
	private List<String> tempDetailReport;
	private List<String> tempSummaryReport;
	/**
	 * 测试参数(JSON)
	 */
	private String params = "";
	private String taskItemParamPath = "";
	private String taskItemParam = "";

	@Override
	public String setup4test(Context context, Bundle paramBundle) {
		if (context == null || paramBundle == null) {
			return steupResult;
		}
		this.context = context;
		steupResult = "fail";
		try {
			initData(paramBundle);
			// Reached only when initData throws nothing. Any exception, such as a missing JSON
			// key, leaves the result "fail".
			steupResult = "success";
		} catch (Exception e) {
			e.printStackTrace();
		}
		return steupResult;
	}

	/**
	 * Any exception leaving this method, including one from getSettingFromJson, makes setup4test
	 * return fail; the Debug and version reads are wrapped separately, so a bad value there only
	 * logs.
	 */
	private void initData(Bundle paramBundle) throws Exception {
		// Fresh lists on every setup, so no report or status entries carry over from an earlier
		// run.
		LiveVideoTestSettings.detailReport = new CopyOnWriteArrayList<String>();
		LiveVideoTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
		LiveVideoTestSettings.realStatusList = new ArrayList<String>();
		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();

		LiveVideoTestSettings.progressKpis = "";
		LiveVideoTestSettings.sectionKpisStr = "";
		LiveVideoTestSettings.finalKpisStr = "";

		LiveVideoTestSettings.isFinish = false; 
		LiveVideoTestSettings.isMuasulStop = false;

		if (!TextUtils.isEmpty(paramBundle.getString("OTSLanguageCode"))) {
			LiveVideoTestSettings.OTSLanguageCode = paramBundle
					.getString("OTSLanguageCode");
		}
		try {
			LiveVideoTestSettings.Debug = paramBundle.getBoolean("Debug",true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// Version strings become integers by dropping the dots, e.g. "1.2.3" gives 123; a
			// missing or non-numeric value only logs and leaves the previous value.
			LiveVideoTestSettings.OTSVersionName = Integer.valueOf(paramBundle
					.getString("OTSVersionName").replace(".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			LiveVideoTestSettings.OTSSDKVersionName = Integer
					.valueOf(paramBundle.getString("OTSSDKVersionName").replace(
							".", ""));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (paramBundle.getString("taskItemOutputPath") != null) {// 输出路径

			LiveVideoTestSettings.taskItemOutputPath = paramBundle
					.getString("taskItemOutputPath");
			// Keeps the last path segment with its leading slash, e.g.
			// /sdcard/out/task.summary.csv gives /task.summary.csv; the lines below then derive
			// the log name task and the summary directory /sdcard/out.
			LiveVideoTestSettings.screenShotDir = LiveVideoTestSettings.taskItemOutputPath
					.substring(LiveVideoTestSettings.taskItemOutputPath
							.lastIndexOf("/"));

			File file = new File(LiveVideoTestSettings.taskItemOutputPath);
			LiveVideoTestSettings.taskItemLogFileName = file.getName().replace(
					".summary.csv", "");
			LiveVideoTestSettings.summaryPath = file.getParent();
		}

		if (!TextUtils.isEmpty(paramBundle.getString("taskItemLogPath"))) {// 日志输出地址
			LiveVideoTestSettings.taskItemLogPath = paramBundle
					.getString("taskItemLogPath");
		}

		if (!TextUtils.isEmpty(paramBundle.getString("taskItemScriptPath"))) {
			// Both paths are siblings of the given script, e.g. .../LiveVideoscript.txt becomes
			// .../videofile.txt and .../VideoRegular.txt; a path without that file name is kept as
			// it is.
			LiveVideoTestSettings.taskItemScriptPath = paramBundle.getString("taskItemScriptPath").replace("LiveVideoscript.txt","videofile.txt");
			LiveVideoTestSettings.videoRegularScriptPath = paramBundle.
					getString("taskItemScriptPath").replace("LiveVideoscript.txt","VideoRegular.txt");
		}
		if (!TextUtils.isEmpty(paramBundle.getString("taskItemParam"))) {// 测试参数
			taskItemParam = paramBundle.getString("taskItemParam");
		}
		if (!TextUtils.isEmpty(paramBundle.getString("taskItemParamPath"))) {// 测试参数文件路径
			taskItemParamPath = paramBundle.getString("taskItemParamPath");
		}

		if (!TextUtils.isEmpty(paramBundle.getString("taskItemOutputDetailReportPath"))) {// 资源地址
			LiveVideoTestSettings.taskItemResourceFileName = paramBundle
					.getString("taskItemOutputDetailReportPath").replace(
							".detail.csv", ".resource.csv");// 设置资源地址。
		}

		// Inline parameters win over the parameter file; if neither is set, params stays empty,
		// the JSON parse throws and setup fails.
		if (!TextUtils.isEmpty(taskItemParam)) {
			params = taskItemParam;
		} else {
			File dir = new File(taskItemParamPath);
			if (dir.exists()) {
				params = FileUtil.ReadFile(dir);
			}
		}
		getSettingFromJson(params);	
	}

	@Override
	public void executeTest() {
		// Type 1 builds a LiveVideo and calls initView with the application context and null
		// callbacks; type 4 starts LiveVideoActivity.
		if(LiveVideoTestSettings.webviewtype.equals("1")){
			LiveVideo liveVideo = new LiveVideo();
			liveVideo.setLiveVideoDataInterface(null);
			liveVideo.initView(context.getApplicationContext(), null, context.getPackageName(), null, null);
		}else if(LiveVideoTestSettings.webviewtype.equals("2")){//测试通用浏览器
			
		}
		else if(LiveVideoTestSettings.webviewtype.equals("3")){//测试手机自带浏览器
		
		}
		else if(LiveVideoTestSettings.webviewtype.equals("4")){
			Intent intent = new Intent(context, LiveVideoActivity.class);
			// Needed when starting an activity from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	@Override
	public void stopTask() {
		// Only raises the shared flag; stopping depends on the running test reading it.
		LiveVideoTestSettings.isMuasulStop = true;

	}

	@Override
	public List<String> checkStatus2() {

		if (LiveVideoTestSettings.realStatusList != null) {
			// Returns the shared list itself rather than a copy, so the caller sees later updates
			// and teardown's clear.
			return LiveVideoTestSettings.realStatusList;
		} else {
			return null;
		}

	}

	/**
	 * OTS检测任务是否结束。如果返回true，说明需要拉取测试结果
	 * */
	@Override
	public boolean isTestFinish() {
		return LiveVideoTestSettings.isFinish;
	}

	@Override
	public void teardown4test() {
		LanguageManager.getInstance().clear();
		if (LiveVideoTestSettings.detailReport != null) {
			LiveVideoTestSettings.detailReport.clear();
		}
		if (LiveVideoTestSettings.summaryReport != null) {
			LiveVideoTestSettings.summaryReport.clear();
		}
		if (tempDetailReport != null) {
			tempDetailReport.clear();
		}
		if (tempSummaryReport != null) {
			tempSummaryReport.clear();
		}
		if (LiveVideoTestSettings.realStatusList != null) {
			LiveVideoTestSettings.realStatusList.clear();
		}
		if(LiveVideoTestSettings.upOrDownFileList !=null){
			LiveVideoTestSettings.upOrDownFileList.clear();
		}
        // After teardown the KPI getters return null rather than empty strings.
        LiveVideoTestSettings.finalKpisStr=null;
        LiveVideoTestSettings.sectionKpisStr=null;
        LiveVideoTestSettings.progressKpis=null;
        LiveVideoTestSettings.isMaualPlay = false;
        // These defaults match the fallbacks in getSettingFromJson, so a following run with
        // missing optional keys behaves the same way.
        LiveVideoTestSettings.maxurlnumber = "1";
        LiveVideoTestSettings.urllisttype = "3";
        LiveVideoTestSettings.showResult  = false;
        LiveVideoTestSettings.webviewtype = "4";
        LiveVideoTestSettings.maxflu = 0;
        LiveVideoTestSettings.outputurltype = "2";
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		// Works on a snapshot. Example: if the last call returned [A,B] and the list is now
		// [A,B,C], A and B are removed from both lists, and [C] is returned and becomes the new
		// temp list. Walking from the end keeps the remaining indexes valid as elements are
		// removed. An entry equal to one in the previous batch is dropped as well, even if it was
		// added again.
		List<String> obtainDetailReport = (List<String>) LiveVideoTestSettings.detailReport
				.clone();
		for (int i = obtainDetailReport.size() - 1; i >= 0; i--) {
			if (tempDetailReport.contains(obtainDetailReport.get(i))) {
				LiveVideoTestSettings.detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}
		tempDetailReport.clear();
		tempDetailReport.addAll(obtainDetailReport);
		return obtainDetailReport;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		// Applies the same new-since-last-call trimming as obtainDetailReportInfo, here to the
		// summary list.
		List<String> obtainSummaryReport = (List<String>) LiveVideoTestSettings.summaryReport
				.clone();
		for (int i = obtainSummaryReport.size() - 1; i >= 0; i--) {
			if (tempSummaryReport.contains(obtainSummaryReport.get(i))) {
				LiveVideoTestSettings.summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}
		tempSummaryReport.clear();
		tempSummaryReport.addAll(obtainSummaryReport);
		return obtainSummaryReport;
	}

	@Override
	public String obtainSectionKPI() {
		return LiveVideoTestSettings.sectionKpisStr;
	}

	@Override
	public String obtainFinalKPI() {
		return LiveVideoTestSettings.finalKpisStr;
	}

	@Override
	public String obtainProgressKPI() {
		return LiveVideoTestSettings.progressKpis;
	}

	/**
	 * 解析taskitempara中的测试配置。
	 * **/
	private void getSettingFromJson(String params) throws Exception {
		// Throws if params is empty or has no taskitempara object, which fails setup.
		JSONObject paramsJson = new JSONObject(params);
		JSONObject taskitempara = paramsJson.getJSONObject("taskitempara");
		
		// The configuration is logged before any key is read, so it is recorded even when a
		// required key is missing.
		FileUtil.WriteFile(LiveVideoTestSettings.taskItemLogPath,
				".livevideo.log", "解析配置：" + taskitempara.toString() + ",\r\n", true,
				LiveVideoTestSettings.taskItemLogFileName);
		
		try{
		    LiveVideoTestSettings.maxurlnumber = taskitempara.getString("maxurlnumber");
		}catch(Exception e){
			LiveVideoTestSettings.maxurlnumber = "1";
			e.printStackTrace();
		}
		try{
		    LiveVideoTestSettings.urllisttype = taskitempara.getString("urllisttype");
		}catch(Exception e){
			LiveVideoTestSettings.urllisttype = "3";
			e.printStackTrace();
		}
		// These six keys have no fallback: a missing or mistyped one throws out to setup4test,
		// unlike the optional keys that are wrapped in try blocks.
		LiveVideoTestSettings.linkname = taskitempara.getString("linkname");
		LiveVideoTestSettings.addrtype = taskitempara.getString("addrtype");
		LiveVideoTestSettings.runTime = taskitempara.getInt("runtime");
		LiveVideoTestSettings.testTime = taskitempara.getInt("testtime");
		LiveVideoTestSettings.timeout = taskitempara.getString("statustimeout");
		LiveVideoTestSettings.waitSecondsBeforeStart = taskitempara
				.getInt("taskinterval");
		
		try{
		   LiveVideoTestSettings.isMaualPlay = taskitempara.getBoolean("isManual");
		}catch(Exception e){
		    LiveVideoTestSettings.isMaualPlay = false;
			e.printStackTrace();
		}
		try{
		   LiveVideoTestSettings.showResult = taskitempara.getBoolean("showresult");
		}catch(Exception e){
		    LiveVideoTestSettings.showResult = false;
			e.printStackTrace();
		}
		try{
		   LiveVideoTestSettings.webviewtype = taskitempara.getString("webviewtype");
		}catch(Exception e){
		   LiveVideoTestSettings.webviewtype = "4";
			e.printStackTrace();
		}
		try{
           // maxflu is read as a string and then parsed, so "500" gives 500 and anything
           // unparseable gives 0.
           LiveVideoTestSettings.maxflu = Long.parseLong(taskitempara.getString("maxflu"));
		}catch(Exception e){
		   LiveVideoTestSettings.maxflu = 0;
		   e.printStackTrace();
		}
		try{
			LiveVideoTestSettings.outputurltype = taskitempara.getString("outputurltype");
		}catch(Exception e){
			LiveVideoTestSettings.outputurltype = "2";
			e.printStackTrace();
		}
		/**
		 * 设置filelist。
		 */
        setFileList();
		
	}
	/*
	 * 设置filelist信息
	 */
	private void setFileList(){
		LiveVideoTestSettings.upOrDownFileList = new ArrayList<String>();
		// Directory part of the parameter file path, including the trailing slash; an empty path
		// gives "".
		String caseRoot = taskItemParamPath.substring(0,taskItemParamPath.lastIndexOf("/")+1);//获取测试脚本路径
		// With addrtype "0" the links come from linkname split on commas, e.g. "a,b" gives two
		// entries; any other value reads one link per line from the file at taskItemScriptPath.
		if(LiveVideoTestSettings.addrtype.equals("0")){
			List<String> tempList = new ArrayList<String>();
			try{
				String temp[]=LiveVideoTestSettings.linkname.split(",");
				tempList = Arrays.asList(temp);
			}catch(Exception e){
				e.printStackTrace();
			}
			LiveVideoTestSettings.upOrDownFileList.addAll(tempList);//设置任务链接。
		}else{//如果addrtype不是0就从外部读取相关列表
			readDownFile(caseRoot,LiveVideoTestSettings.upOrDownFileList);
		}
	}
	public void readDownFile(String caseRoot,List<String> upOrDownFileList){
		FileReader fr = null;
		BufferedReader br = null;
		try{
			// A missing file only logs and leaves the list empty; every line that is read,
			// including a blank one, is added.
			fr = new FileReader(LiveVideoTestSettings.taskItemScriptPath);
			br = new BufferedReader(fr);
			String pathString;
			while( (pathString=br.readLine())!=null){
			    upOrDownFileList.add(pathString);
			}
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		}finally{
			if(br!=null){
				try{
					// Closing the BufferedReader also closes the FileReader it wraps.
					br.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

}
