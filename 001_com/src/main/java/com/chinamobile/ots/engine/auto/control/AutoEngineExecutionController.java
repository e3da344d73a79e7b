/*
 * Holds at most one active executor. Each startTest clears the other executor field and creates a
 * fresh CaseExecutor or TaskExecutor bound to the same context and manager. stopTest stops
 * whichever field is set, so only the most recent start can be stopped through this controller.
 * The controller keeps no reference to an executor it has replaced.
 */
package com.chinamobile.ots.engine.auto.control;

import android.content.Context;

import com.chinamobile.ots.engine.auto.executor.CaseExecutor;
import com.chinamobile.ots.engine.auto.executor.TaskExecutor;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 自动化引擎执行控制: starts a manager's run on a CaseExecutor (local cases) or a TaskExecutor
 * (remote plans), and stops the one it started last.
 */
public class AutoEngineExecutionController {

    private Context mContext;
    private AutoEngineManager manager;
    private CaseExecutor caseExecutor;
    private TaskExecutor taskExecutor;

    public AutoEngineExecutionController(Context context, AutoEngineManager manager) {
        this.mContext = context;
        this.manager = manager;
    }

    public void startTest(ArrayList<CaseJsonBean> caseJsonBeans, boolean isExecuteConcurrently) {
        taskExecutor = null;
        caseExecutor = new CaseExecutor(mContext, manager);
        caseExecutor.startLocalCaseJson(caseJsonBeans, isExecuteConcurrently);
    }

    /**
     * Paths become File objects without any check, and a null list counts as empty.
     * isExecuteConcurrently is passed on only for local cases; the remote branch does not use it.
     */
    public void startTest(ArrayList<String> casePaths, boolean isExecuteConcurrently, boolean isRemoteTask) {
        List<File> files = new ArrayList<File>();
        if (casePaths != null) {
            for (String path : casePaths) {
                files.add(new File(path));
            }
        }
        if (isRemoteTask) {
            caseExecutor = null;
            taskExecutor = new TaskExecutor(mContext, manager);
            taskExecutor.startRemoteCases(files);
        } else {
            taskExecutor = null;
            caseExecutor = new CaseExecutor(mContext, manager);
            caseExecutor.startLocalCaseFiles(files, isExecuteConcurrently);
        }
    }

    /**
     * Both checks are needed because the field not set by the last start was cleared to null.
     */
    public void stopTest() {
        if (caseExecutor != null) {
            caseExecutor.stopLocalCases();
        }
        if (taskExecutor != null) {
            taskExecutor.stopTasks();
        }
    }
}
