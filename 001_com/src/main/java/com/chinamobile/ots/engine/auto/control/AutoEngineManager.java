/*
 * Front end for the automated test engine. It holds session settings and starts and stops runs
 * through one AutoEngineExecutionController created in the constructor. It also registers
 * observers with the shared AutoEngineExecutionStateNotifier and picks a result parser for each
 * test type. Runs start either from in-memory CaseJsonBean lists or from case file paths. The path
 * overloads store the paths and the concurrency and remote flags before anything starts, and when
 * withUI is true they start nothing and only leave those values for getCasePaths, isRemoteTask and
 * ismIsExecuteConcurrently.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.executor.kpiparser.AnswerInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.BrowseInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.CDNSnifferInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.DNSInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.DialInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;
import com.chinamobile.ots.engine.auto.executor.kpiparser.FTPInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.HttpInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.NewDialInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.PingInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.SmsInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.SpeedTestInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.TraceRouteInfo;
import com.chinamobile.ots.engine.auto.executor.kpiparser.VideoInfo;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;

import java.util.ArrayList;

/**
 * 自动化引擎的统一管理类
 *
 *
 */
public class AutoEngineManager {

    private Context mContext = null;
    /**
     * Created with this manager passed in; every start and stop in this class goes through this
     * one controller.
     */
    private AutoEngineExecutionController engineExecution = null;
    private boolean mIsExecuteConcurrently = false;
    private boolean isRemoteTask = false;
    @Deprecated
    private ArrayList<String> case_paths_latest;
    private ArrayList<String> case_paths;
    /**
     * The caller's observer and the system observer sit in separate fields, so unregisterObserver
     * and removeSelfObserver each pass only their own observer to the notifier.
     */
    private AutoEngineExecutionObserver observer;
    private AutoEngineExecutionObserver selfObserver;
    private String language = "";
    private String appID = "";
    /**
     * 内容下载缓存目录
     */
    private String downloadFolder = "";
    private String uid = "";
    private String probeid = "";
    private String authcookie = "";
    /**
     * Defaults to "00000000", the same value the case creators set as case ID.
     */
    private String planID = "00000000";
    private String reportNamePrefix = "";
    private String projectCode = "";
    /**
     * Copied from the GlobalConfEngine flag when the manager is created; later changes to that
     * flag do not reach this instance, and only setUploadReportAuto changes it.
     */
    private boolean isUploadReportAuto = GlobalConfEngine.isUploadReportAuto;

    public boolean isUploadReportAuto() {
        return isUploadReportAuto;
    }

    public void setUploadReportAuto(boolean isUploadReportAuto) {
        this.isUploadReportAuto = isUploadReportAuto;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getProbeid() {
        return probeid;
    }

    public void setProbeid(String probeid) {
        this.probeid = probeid;
    }

    public String getAuthcookie() {
        return authcookie;
    }

    public void setAuthcookie(String authcookie) {
        this.authcookie = authcookie;
    }

    public String getPlanID() {
        return planID;
    }

    public void setPlanID(String planID) {
        this.planID = planID;
    }

    public String getReportNamePrefix() {
        return reportNamePrefix;
    }

    public void setReportNamePrefix(String reportNamePrefix) {
        this.reportNamePrefix = reportNamePrefix;
    }

    public String getProjectCode() {
        return projectCode;
    }

    public void setProjectCode(String projectCode) {
        this.projectCode = projectCode;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * 设置自动化引擎返回结果的语言
     *
     * @param language 语言
     */
    public void setLanguage(String language) {
        this.language = language;
    }

    public String getLanguage() {
        return language;
    }

    public String getDownloadFolder() {
        return downloadFolder;
    }

    public void setDownloadFolder(String downloadFolder) {
        this.downloadFolder = downloadFolder;
    }

    /**
     * 通过上下文创建自动化引擎的管理类
     *
     * @param context 上下文
     */
    public AutoEngineManager(Context context) {
        this.mContext = context;
        // Runs first in both constructors, so engineExecution is set before the two-argument
        // constructor stores its concurrency flag; without that constructor the flag stays false
        // until a start call sets it.
        engineExecution = new AutoEngineExecutionController(mContext, this);
    }

    /**
     * 通过上下文创建自动化引擎的管理类
     *
     * @param context               当前上下文
     * @param isExecuteConcurrently 控制任务是并发执行还是顺序执行,true为并发执行,false为顺序执行
     */
    public AutoEngineManager(Context context, boolean isExecuteConcurrently) {
        this(context);
        mIsExecuteConcurrently = isExecuteConcurrently;
    }

    /**
     * @return 任务是是否并发执行
     */
    public boolean ismIsExecuteConcurrently() {
        return mIsExecuteConcurrently;
    }

    /**
     * 开始启动测试引擎,执行测试任务(路径及JSON内容以ArrayList<CaseJsonBean>的形式)
     *
     * @param caseJsonBeans         测试任务(JSON格式内容,ArrayList<CaseJsonBean>格式)
     * @param isExecuteConcurrently 任务是否并发执行
     */
    public void startTestEngine(ArrayList<CaseJsonBean> caseJsonBeans, boolean isExecuteConcurrently) {
        // Clears case_paths so getCasePaths returns null for a bean-based run, and marks the run
        // as local. The concurrency flag stored here also becomes the default for the path
        // overloads that take none.
        case_paths = null;
        mIsExecuteConcurrently = isExecuteConcurrently;
        isRemoteTask = false;
        engineExecution.startTest(caseJsonBeans, isExecuteConcurrently);
    }

    /**
     * 停止测试引擎
     */
    public void stopTestEngine() {
        if (engineExecution != null) {
            engineExecution.stopTest();
        }
    }

    public boolean isRemoteTask() {
        return isRemoteTask;
    }

    /**
     * 获取测试用例的路径信息
     *
     * @return 测试用例路径列表
     */
    public ArrayList<String> getCasePaths() {
        return case_paths;
    }

    /**
     * 开始测试任务(非远程任务)
     *
     * @param title      任务标题
     * @param case_paths 任务文件的路径列表
     * @param withUI     是否带有UI交互界面
     */
    public void startTestEngine(String title, ArrayList<String> case_paths,
                                boolean withUI) {
        this.case_paths = case_paths;
        // Runs as a local task using the concurrency flag last stored, either from the constructor
        // or from an earlier start call.
        startTestEngine(title, case_paths, withUI, mIsExecuteConcurrently, false);
    }

    /**
     * 开始测试任务
     *
     * @param title        任务标题
     * @param case_paths   任务文件的路径列表
     * @param withUI       是否带有UI交互界面
     * @param isRemoteTask 是否为远程调用任务
     */
    public void startTestEngine(String title, ArrayList<String> case_paths, boolean withUI, boolean isRemoteTask) {
        this.case_paths = case_paths;
        this.isRemoteTask = isRemoteTask;
        startTestEngine(title, case_paths, withUI, mIsExecuteConcurrently, isRemoteTask);
    }

    /**
     * 开始测试任务(仅在无UI时直接启动)
     *
     * @param title                 任务标题
     * @param case_paths            任务文件的路径列表
     * @param withUI                是否带有UI的界面
     * @param isExecuteConcurrently 任务是否并发执行
     * @param isRemoteTask          是否为远程调用任务
     */
    public void startTestEngine(String title, ArrayList<String> case_paths, boolean withUI,
                                boolean isExecuteConcurrently, boolean isRemoteTask) {
        this.case_paths = case_paths;
        mIsExecuteConcurrently = isExecuteConcurrently;
        this.isRemoteTask = isRemoteTask;
        // With withUI true this method only updates the fields above; with false it starts the run
        // right away.
        if (!withUI) {
            startTestEngineAction(case_paths, isExecuteConcurrently, isRemoteTask);
        }
    }

    /**
     * 注册观察者接口
     *
     * @param observer 观察者接口
     */
    public void registerObserver(AutoEngineExecutionObserver observer) {
        this.observer = observer;
        // The notifier is a shared singleton keyed by this manager. The field keeps only the
        // latest observer, so unregisterObserver later removes that one and not any observer
        // registered earlier.
        AutoEngineExecutionStateNotifier.getInstance().register(this, observer);
    }

    /**
     * 解除观察者接口
     */
    public void unregisterObserver() {
        // Does nothing if no observer was ever registered; the field is not cleared, so it still
        // holds the observer afterwards.
        if (observer != null) {
            AutoEngineExecutionStateNotifier.getInstance().unregister(this, observer);
        }
    }

    /**
     * 用于系统自行使用的接口
     *
     * @param observer
     */
    public void setSelfObserver(AutoEngineExecutionObserver observer) {
        selfObserver = observer;
        AutoEngineExecutionStateNotifier.getInstance().register(this, observer);
    }

    /**
     * 用于系统自行使用的接口
     */
    public void removeSelfObserver() {
        if (selfObserver != null) {
            AutoEngineExecutionStateNotifier.getInstance().unregister(this, selfObserver);
        }
    }

    /**
     * 根据测试类型,创建出相应的解析器
     *
     * @param testType 测试类型
     * @return 该测试对应的结果解析类
     */
    public ExecutingResultParser createResultParser(String testType) {
        ExecutingResultParser result = null;
        // testType is compared against fixed IDs. A null testType throws NullPointerException on
        // equals, and an unknown ID or "03005" returns null, which callers must check. Example:
        // "03010" yields an HttpInfo whose test type is set to "03010".
        if (testType.equals("02001")) {
            result = new BrowseInfo();
        } else if (testType
                .equals("03001")
                || testType
                .equals("03011")
                || testType
                .equals("03010")) {
            result = new HttpInfo();
        } else if (testType.equals("01001")) {
            result = new SpeedTestInfo();
        } else if (testType.equals("05001")) {
            result = new DialInfo();
        } else if (testType.equals("08001")) {
            result = new NewDialInfo();
        } else if (testType
                .equals("03002")
                || testType
                .equals("03006")) {
            result = new FTPInfo();
        } else if (testType.equals("03005")) {
            // 该类型没有结果解析器
        } else if (testType
                .equals("02011")
                || testType
                .equals("02015")) {
            result = new VideoInfo();
        } else if (testType.equals("05002")) {
            result = new SmsInfo();
        } else if (testType.equals("05004")
                || testType
                .equals("08002")) {
            result = new AnswerInfo();
        } else if (testType.equals("04002")) {
            result = new PingInfo();
        } else if (testType.equals("04003")) {
            result = new DNSInfo();
        } else if (testType
                .equals("04004")) {
            result = new TraceRouteInfo();
        } else if (testType.equals("04011")) {
            result = new CDNSnifferInfo();
        }

        if (result != null) {
            // The parser records the exact ID it was made for, so IDs that share a class, such as
            // "05004" and "08002" for AnswerInfo, stay distinguishable.
            result.setTestType(testType);
        }

        return result;
    }

    private void startTestEngineAction(ArrayList<String> case_paths,
                                       boolean isExecuteConcurrently, boolean isRemoteTask) {
        mIsExecuteConcurrently = isExecuteConcurrently;
        // When case_paths_latest is null, the given paths run. Otherwise a non-empty latest list
        // runs in their place, and an empty one starts nothing.
        if (case_paths_latest == null) {
            engineExecution.startTest(case_paths, isExecuteConcurrently, isRemoteTask);
        } else if (!case_paths_latest.isEmpty()) {
            engineExecution.startTest(case_paths_latest,
                    isExecuteConcurrently, isRemoteTask);
        }
    }
}
