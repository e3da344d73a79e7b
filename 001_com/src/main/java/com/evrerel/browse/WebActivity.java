/*
 * Adapts the browse test to the host's CapacityInterface lifecycle: setup4test copies bundle
 * values and parsed JSON parameters into static fields of BrowseTestSettings, executeTest starts
 * the run in the chosen web view mode, the host then polls isTestFinish, checkStatus2 and the
 * obtain methods, and teardown4test empties the shared lists. All state passes through
 * BrowseTestSettings statics rather than this instance, so the lists and settings outlive one run
 * and are reused by the next. setup4test must succeed before executeTest, because the web view
 * type and the file lists are only filled in during setup.
 */
package com.evrerel.browse;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.nativemethod.CapacityInterface;
import com.evrerel.browse.popui.WebBrowseView;
import com.evrerel.browse.popui.WebViewPopActivity;
import com.evrerel.browse.util.BrowseTestSettings;
import com.evrerel.browse.util.FileUtil;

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

/**
 * Holds the context for launching views in executeTest; everything the test produces is read back
 * from BrowseTestSettings.
 */
public class WebActivity implements CapacityInterface {

    /**
     * Inline JSON parameters from the bundle; when empty, setup reads the JSON from
     * taskItemParamPath instead.
     */
    String taskItemParam;
    /**
     * Path of the parameter file; its directory is also the root for the download list and
     * local.txt in setFileList, so it must be present even when taskItemParam is given.
     */
    String taskItemParamPath;
    private Context context;
    private Bundle bundle;

    public WebActivity() {
    }

    @Override
    @SuppressLint("NewApi")
    public String setup4test(Context context, Bundle bundle) {
        // Any exception in this block marks the test finished and returns "fail", so the poller
        // stops waiting for a run that never starts.
        try {
            this.context = context;
            this.bundle = bundle;
            BrowseTestSettings.isfinish = false;
            BrowseTestSettings.isParamJsonOver = false;
            if(bundle.getString("taskItemOutputPath")!=null) {
                BrowseTestSettings.reportDir = bundle.getString("taskItemOutputPath");

                // Keeps the last path segment with its leading slash, e.g.
                // "/sdcard/out/abc.summary.csv" gives "/abc.summary.csv".
                BrowseTestSettings.screenShotDir = BrowseTestSettings.reportDir.substring(BrowseTestSettings
                        .reportDir.lastIndexOf("/"));

                File file = new File(BrowseTestSettings.reportDir);
                // Same example gives "abc", the base name used for the .browse.log file.
                BrowseTestSettings.taskItemLogFileName = file.getName().replace(".summary.csv", "");
            }

            if (bundle.getString("taskItemOutputDetailReportPath") != null) {
                BrowseTestSettings.detailReportDir = bundle.getString("taskItemOutputDetailReportPath");
                BrowseTestSettings.taskItemResourceFileName = BrowseTestSettings.detailReportDir.replace(
                        ".detail.csv", ".resource.csv");
            } else {
                // Replaces every "summary", directories included: "/x/summary/a.summary.csv"
                // becomes "/x/detail/a.detail.csv". If reportDir is still null here, this throws
                // and setup returns "fail".
                BrowseTestSettings.detailReportDir = BrowseTestSettings.reportDir.replace("summary", "detail");
            }


            if (bundle.getString("OTSCloudServerIP") != null) {
                BrowseTestSettings.OTSCloudServerIP = bundle.getString("OTSCloudServerIP");
            }
            if (bundle.containsKey("writelastresult")) {
                BrowseTestSettings.writelastresult = bundle.getBoolean("writelastresult", false);
            }
            if (bundle.getString("OTSCloudServerPort") != null) {
                BrowseTestSettings.OTSCloudServerPort = bundle.getString("OTSCloudServerPort");
            }
            if (bundle.getString("DetailReportPath") != null) {
                BrowseTestSettings.OTSDetailReportDir = bundle.getString("DetailReportPath");
            }
            String taskItemScriptPath = bundle.getString("taskItemScriptPath");
            Log.i("WebBrowseView", "===taskItemScriptPath===" + taskItemScriptPath);
            if (taskItemScriptPath != null) {

                BrowseTestSettings.protocolPath = taskItemScriptPath.replace("BROWSEscript.txt", "protocol.txt");
            }


            try {
                if (bundle.getString("OTSVersionName") != null) {
                    // Dots are stripped before parsing, so "3.2.1" becomes 321; a non-numeric
                    // value is caught and the previous value is kept.
                    BrowseTestSettings.OTSVersionName = Integer.valueOf(bundle.getString("OTSVersionName").replace(
                            ".", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            try {
                if (bundle.getString("OTSSDKVersionName") != null) {
                    BrowseTestSettings.OTSSDKVersionName = Integer.valueOf(bundle.getString("OTSSDKVersionName")
                            .replace(".", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();

            }

            // 日志文件路径
            if (bundle.getString("taskItemLogPath") != null) {
                BrowseTestSettings.taskItemLogPath = bundle.getString("taskItemLogPath");
            }

            try {
                // Debug defaults to true when the key is absent.
                BrowseTestSettings.Debug = bundle.getBoolean("Debug", true);
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                BrowseTestSettings.orientation = bundle.getString("orientation");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Covers both a missing key and an empty string.
            if (TextUtils.isEmpty(BrowseTestSettings.orientation)) {
                BrowseTestSettings.orientation = "vertical";
            }


            BrowseTestSettings.testTitle = bundle.getString("taskItemChildFileName");

            if (bundle.getString("OTSLanguageCode") != null) {
                BrowseTestSettings.languageCode = bundle.getString("OTSLanguageCode");
            }

            // The lists are created once and reused across runs; teardown4test clears them instead
            // of dropping them.
            if (BrowseTestSettings.detailReport == null) {
                BrowseTestSettings.detailReport = new CopyOnWriteArrayList<String>();
            }
            if (BrowseTestSettings.summaryReport == null) {
                BrowseTestSettings.summaryReport = new CopyOnWriteArrayList<String>();
            }
            if (BrowseTestSettings.tempDetailReport == null) {
                BrowseTestSettings.tempDetailReport = new ArrayList<String>();
            }
            if (BrowseTestSettings.tempSummaryReport == null) {
                BrowseTestSettings.tempSummaryReport = new ArrayList<String>();
            }
            if (BrowseTestSettings.events == null) {
                BrowseTestSettings.events = new ArrayList<String>();
            }
            // Resets the stop flag and KPI strings so nothing from a previous run is reported.
            BrowseTestSettings.isMasulStopTask = false;
            BrowseTestSettings.finalkpiStr = null;
            BrowseTestSettings.sectionkpiStr = null;
            BrowseTestSettings.progresskpiStr = null;

            try {
                String testLocation = bundle.getString("TestDescription");
                if (testLocation != null) {
                    // An empty description is stored as "N/A"; a missing key leaves the earlier
                    // value untouched.
                    if ("".equals(testLocation)) {
                        BrowseTestSettings.testLocation = "N/A";
                    } else {
                        BrowseTestSettings.testLocation = testLocation;
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            taskItemParamPath = bundle.getString("taskItemParamPath");

            try {
                taskItemParam = bundle.getString("taskItemParam");
            } catch (Exception e) {
                e.printStackTrace();
            }

            String params;
            // Inline parameters win over the file; if both are missing, building the File from a
            // null path throws and setup fails.
            if (!TextUtils.isEmpty(taskItemParam)) {
                params = taskItemParam;
            } else {
                File dir = new File(taskItemParamPath);
                params = FileUtil.ReadParamsFile(dir);
            }

            parseParams(params);
            setFileList();

            // Only set once parsing and the file lists have both succeeded.
            BrowseTestSettings.isParamJsonOver = true;

            FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "用例解析完成" + ",\r\n",
                    true, BrowseTestSettings.taskItemLogFileName);
        } catch (Exception e) {
            BrowseTestSettings.isfinish = true;
            e.printStackTrace();
            return "fail";
        }
        return "success";
    }

    @Override
    public void executeTest() {

        // Dispatches on the type set in parseParams: "1" builds the embedded view directly, "2"
        // does nothing, "3" only logs, "4" opens a separate activity.
        if (BrowseTestSettings.webviewtype.equals("1")) {
            WebBrowseView customWebActivity = new WebBrowseView();
            customWebActivity.initView(null, context, null, null, null, null, null, null, null);
        } else if (BrowseTestSettings.webviewtype.equals("2")) {
            // 类型 2 不做处理
        } else if (BrowseTestSettings.webviewtype.equals("3")) {
            FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "启动嵌入式模式测试" + ",\r\n",
                    true, BrowseTestSettings.taskItemLogFileName);

        } else if (BrowseTestSettings.webviewtype.equals("4")) {


            Intent intent = new Intent(context, WebViewPopActivity.class);
            // NEW_TASK is required because the context passed in need not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    public void stopTask() {
        // Only raises the flag; nothing here ends the run or sets isfinish.
        BrowseTestSettings.isMasulStopTask = true;
    }

    @Override
    public List<String> checkStatus2() {
        return BrowseTestSettings.events;
    }

    @Override
    public boolean isTestFinish() {
        return BrowseTestSettings.isfinish;
    }


    @Override
    public void teardown4test() {
        // Clears rather than nulls, so setup4test of the next run finds the lists already
        // allocated.
        if (BrowseTestSettings.detailReport != null) {
            BrowseTestSettings.detailReport.clear();
        }
        if (BrowseTestSettings.summaryReport != null) {
            BrowseTestSettings.summaryReport.clear();
        }
        if (BrowseTestSettings.tempDetailReport != null) {
            BrowseTestSettings.tempDetailReport.clear();
        }
        if (BrowseTestSettings.tempSummaryReport != null) {
            BrowseTestSettings.tempSummaryReport.clear();
        }
        if (BrowseTestSettings.events != null) {
            BrowseTestSettings.events.clear();
        }

        if (BrowseTestSettings.upOrDownFileList != null) {
            BrowseTestSettings.upOrDownFileList.clear();
        }

        if (BrowseTestSettings.upOrDownRealUrls != null) {

            BrowseTestSettings.upOrDownRealUrls.clear();
        }
        if (BrowseTestSettings.localFileList != null) {
            BrowseTestSettings.localFileList.clear();
        }

        BrowseTestSettings.finalkpiStr = null;
        BrowseTestSettings.sectionkpiStr = null;
        BrowseTestSettings.progresskpiStr = null;
    }


    @Override
    public List<String> obtainDetailReportInfo() {

        // Both lists must exist; before setup this yields null and the method returns null.
        @SuppressWarnings("unchecked")
        List<String> detailreports = BrowseTestSettings.detailReport != null &&
                BrowseTestSettings.tempDetailReport != null ? (List<String>) BrowseTestSettings
                .detailReport.clone() : null;

        if (detailreports != null) {
            // Walks backward so removing index i never shifts the indices still to be checked;
            // entries appended to detailReport after the clone sit at higher indices and are not
            // disturbed. Entries already returned in the previous call (kept in tempDetailReport)
            // are dropped from both the shared list and the copy. Example: detailReport [a,b,c]
            // with tempDetailReport [a,b] returns [c] and leaves both lists as [c]; a next call
            // with [c,d] returns [d].
            for (int i = detailreports.size() - 1; i >= 0; i--) {
                if (BrowseTestSettings.tempDetailReport.contains(detailreports.get(i))) {
                    BrowseTestSettings.detailReport.remove(i);
                    detailreports.remove(i);

                }
            }
            // The batch just returned becomes the filter for the next call, so an entry equal to
            // one in that batch is also dropped next time.
            BrowseTestSettings.tempDetailReport.clear();
            BrowseTestSettings.tempDetailReport.addAll(detailreports);
            Log.i("ReportTest", "obtainDetailReport===" + detailreports);
            return detailreports;
        }
        return null;
    }

    @Override
    public List<String> obtainSummaryReportInfo() {

        // Same incremental scheme as obtainDetailReportInfo, applied to summaryReport and
        // tempSummaryReport.
        @SuppressWarnings("unchecked")
        List<String> summaryReport = BrowseTestSettings.summaryReport != null && BrowseTestSettings
                .tempSummaryReport != null ? (List<String>) BrowseTestSettings
                .summaryReport.clone() : null;


        if (summaryReport != null) {
            // Backward loop for the same index-stability reason as the detail report.
            for (int i = summaryReport.size() - 1; i >= 0; i--) {
                if (BrowseTestSettings.tempSummaryReport.contains(summaryReport.get(i))) {
                    BrowseTestSettings.summaryReport.remove(i);
                    summaryReport.remove(i);

                }
            }
            BrowseTestSettings.tempSummaryReport.clear();
            BrowseTestSettings.tempSummaryReport.addAll(summaryReport);
            Log.i("ReportTest", "obtainSummaryReport===" + summaryReport);
            return summaryReport;
        }


        return null;
    }

    @Override
    public String obtainSectionKPI() {

        return BrowseTestSettings.sectionkpiStr;
    }

    @Override
    public String obtainFinalKPI() {

        return BrowseTestSettings.finalkpiStr;
    }

    @Override
    public String obtainProgressKPI() {
        return BrowseTestSettings.progresskpiStr;
    }

     /**
     * 解析任务参数
     */

    public void parseParams(String params) throws JSONException {
        // The JSON must hold a "taskitempara" object with linkname, addrtype and runtime; if any
        // is missing, a JSONException propagates and setup4test returns "fail".
        JSONObject jsonObj = new JSONObject(params);
        JSONObject taskitempara = jsonObj.getJSONObject("taskitempara");
        FileUtil.WriteFile(BrowseTestSettings.taskItemLogPath, ".browse.log", "解析配置" + taskitempara.toString() +
                ",\r\n", true, BrowseTestSettings.taskItemLogFileName);
        BrowseTestSettings.linkName = taskitempara.getString("linkname");
        BrowseTestSettings.addrtype = taskitempara.getInt("addrtype");
        BrowseTestSettings.runTime = taskitempara.getInt("runtime");
        try {
            // Each optional key has its own try, so a missing one leaves the previous value and
            // the others still get read.
            BrowseTestSettings.timeout = taskitempara.getString("timeout");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            BrowseTestSettings.webviewtype = taskitempara.getString("webviewtype");
        } catch (Exception e) {
            // A missing web view type falls back to "4", the separate activity.
            BrowseTestSettings.webviewtype = "4";
            e.printStackTrace();
        }
        try {
            BrowseTestSettings.showRateOfProgress = taskitempara.getString("kpipercent");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Second read of timeout: when the value can be read as an int, its integer text
            // replaces the string from the first read.
            BrowseTestSettings.timeout = Integer.toString(taskitempara.getInt("timeout"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Same two-step read as timeout, for the progress percentage.
            BrowseTestSettings.showRateOfProgress = Integer.toString(taskitempara.getInt("kpipercent"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            BrowseTestSettings.outputurltype = taskitempara.getString("outputurltype");
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * 设置文件列表
     */
    private void setFileList() {
        // Lists are appended to rather than replaced, so they rely on teardown4test to start each
        // run empty.
        if (BrowseTestSettings.upOrDownFileList == null) {

            BrowseTestSettings.upOrDownFileList = new ArrayList<String>();
        }
        if (BrowseTestSettings.upOrDownRealUrls == null) {

            BrowseTestSettings.upOrDownRealUrls = new ArrayList<>();
        }

        // Directory of the parameter file, slash included: "/sdcard/case/param.json" gives
        // "/sdcard/case/".
        String caseRoot = taskItemParamPath.substring(0, taskItemParamPath.lastIndexOf("/") + 1);
        if (BrowseTestSettings.addrtype == 0) {

            List<String> tempList = new ArrayList<String>();
            try {
                // With addrtype 0, linkName is itself the list: "a.com,b.com" gives two entries,
                // not trimmed of spaces.
                String[] temp = BrowseTestSettings.linkName.split(",");
                tempList = Arrays.asList(temp);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Arrays.asList is fixed-size, but addAll only reads it, so that is fine here.
            BrowseTestSettings.upOrDownFileList.addAll(tempList);
        } else if (BrowseTestSettings.addrtype == 1) {
            // 读取下载文件列表的文件
            readDownFile(caseRoot, BrowseTestSettings.upOrDownFileList);
        }
        // 读取本地列表文件
        readLocalFile(caseRoot);
    }


    /**
     * 读取local配置文件（本地模式）
     */
    private void readLocalFile(String caseRoot) {

        if (BrowseTestSettings.localFileList == null) {
            BrowseTestSettings.localFileList = new ArrayList<String>();
        }
        FileReader fr = null;
        BufferedReader br = null;
        try {

            File localFile = new File(caseRoot + "local.txt");
            // A missing local.txt is skipped without error, leaving localFile list as it was.
            if (localFile.exists()) {

                fr = new FileReader(localFile);
                br = new BufferedReader(fr);
                String pathString = "";
                while ((pathString = br.readLine()) != null) {

                    // Every line is kept as read, empty lines included.
                    BrowseTestSettings.localFileList.add(pathString);

                }
                // Closed only on the success path; if a read throws, the readers are left to the
                // exception handlers, which just print.
                br.close();
                fr.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    /**
     * 读取download配置文件
     */
    public void readDownFile(String caseRoot, List<String> upOrDownFileList) {

        FileReader fr = null;
        BufferedReader br = null;
        try {

            // A missing list file is only printed, so setup continues with an empty
            // upOrDownFileList.
            fr = new FileReader(caseRoot + BrowseTestSettings.linkName);
            br = new BufferedReader(fr);

            String pathString = "";
            while ((pathString = br.readLine()) != null) {
                upOrDownFileList.add(pathString);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Closing the BufferedReader also closes the wrapped FileReader.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }
}
