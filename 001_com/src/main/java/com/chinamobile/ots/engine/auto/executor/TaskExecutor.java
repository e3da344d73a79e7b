/*
 * Turns a list of script files into tasks and runs them one after another on a background thread.
 * startRemoteCases parses the files with CaseFileParser, builds one CaseExecutor per TaskObject in
 * parse order, and starts a thread whose run() walks that map. For each task, executeMoreTask
 * notifies observers, sends status 101, runs the cases and waits for them, and sends 102
 * heartbeats meanwhile if asked; it then sends 103 and sleeps for the task interval. stopTasks
 * sets an interrupt flag, stops every executor and blocks until the loop has finished.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.confg.GlobalConfEngine;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class TaskExecutor implements Runnable {

    private WeakReference<Context> context;//上下文

    private List<TaskObject> taskObject_list;//脚本解析之后的本地用例执行级对象列表
    private List<File> caseFiles;//脚本文件列表
    private CaseFileParser caseParser;//脚本解析对象

    /**
     * volatile because the loop thread writes these while stopTasks reads or writes them from
     * another thread.
     */
    private volatile boolean isTasksFinish = true;//所有任务是否执行完成
    private volatile boolean isTasksInterrupt = false;//所有任务是否执行被打断
    private TaskStatusRepoter statusReporter;
    /**
     * Holds the same executors as the map's keys; stopTasks walks this list.
     */
    private List<CaseExecutor> tasks4stop;//存放执行任务的管理对象
    /**
     * A LinkedHashMap keeps insertion order, so tasks run in the order they were parsed.
     */
    private Map<CaseExecutor, TaskObject> caseExecuteManager_taskObject_map = null;//存放执行任务的管理对象跟任务的映射

    private AutoEngineManager engineManager = null;

    public TaskExecutor(Context context) {
        init(context);
    }

    public TaskExecutor(Context context, AutoEngineManager engineManager) {
        // engineManager is assigned before init() runs, so the parser is built with it.
        this.engineManager = engineManager;
        init(context);
    }

    @Override
    public void run() {
        //执行远程用例的过程
        executeMoreTask(caseExecuteManager_taskObject_map);


    }

    /**
     * Each call starts from a new tasks4stop and map, and starts another thread.
     * Items with a null scriptFile are skipped, but a task with no files still gets an executor.
     */
    public void startRemoteCases(List<File> caseFiles) {

        this.caseFiles = caseFiles;
        // A new list and map on each call, so a stop after a second call reaches only the second
        // batch's executors.
        tasks4stop = new ArrayList<CaseExecutor>();
        caseExecuteManager_taskObject_map = new LinkedHashMap<CaseExecutor, TaskObject>();
        taskObject_list = caseParser.parseFilesToTaskObjects(this.caseFiles);
        List<File> caseFilesInOnePlan;
        for (TaskObject taskObject : taskObject_list) {
            caseFilesInOnePlan = new ArrayList<File>();

            // DebugCTPType 4 takes the files from taskItemListV3, and any other value takes them
            // from taskItemList; only one list is read.
            if (GlobalConfEngine.DebugCTPType == 4) {
                for (TaskObject.TaskItemV3 ti : taskObject.taskItemListV3) {
                    if (ti.scriptFile != null) {
                        caseFilesInOnePlan.add(ti.scriptFile);
                    }
                }
            } else {
                for (TaskObject.TaskItem ti : taskObject.taskItemList) {
                    if (ti.scriptFile != null) {
                        caseFilesInOnePlan.add(ti.scriptFile);
                    }
                }
            }

            CaseExecutor caseExecuteManager = new CaseExecutor(context.get(),
                    true, caseFilesInOnePlan, taskObject, engineManager);
            tasks4stop.add(caseExecuteManager);
            caseExecuteManager_taskObject_map.put(caseExecuteManager,
                    taskObject);

        }

        //开启远程用例执行任务的线程
        Thread t = new Thread(this);
        t.start();
    }

    public void stopTasks() {
        // Set before the executors are stopped so the loop starts no further task. Only init()
        // clears it, so later runs of this instance start no task either.
        this.isTasksInterrupt = true;
        for (CaseExecutor caseExecutor : tasks4stop) {
            caseExecutor.stopLocalCases();
        }
        // Polls every 50 ms until the loop thread sets isTasksFinish; with no run active the flag
        // is already true and this returns at once.
        while(true){
            if(isTaskFinish()){
                break;
            }else{
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public synchronized boolean isTaskFinish() {
        return isTasksFinish;
    }

    private void init(Context context) {
        this.context = new WeakReference<Context>(context);
        // engineManager is still null here when the one-argument constructor was used.
        caseParser = new CaseFileParser(context, null, engineManager);
        String executeDir = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL);
        caseParser.setExecutePath(executeDir);
        String reportDir = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT);
        caseParser.setReportPath(reportDir);
        statusReporter = new TaskStatusRepoter(context);
        isTasksFinish = true;
        isTasksInterrupt = false;
        tasks4stop = new ArrayList<CaseExecutor>();
        caseExecuteManager_taskObject_map = new LinkedHashMap<CaseExecutor, TaskObject>();
    }

    /**
     * 方法说明： 执行远程模式下的用例
     *
     * @param taskMap 存放执行任务的管理对象跟任务的映射
     */
    private void executeMoreTask(Map<CaseExecutor, TaskObject> taskMap) {
        isTasksFinish = false;
        CaseExecutor caseExecuteManager;
        TaskObject taskObject;
        int task_execute_index = 1;

        // Observers hear the task count first. With an empty map, or an interrupt already set,
        // only this start notice and the final finish notice go out.
        AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskStart(engineManager, taskMap.size());
        Iterator<Map.Entry<CaseExecutor, TaskObject>> iter = taskMap.entrySet()
                .iterator();
        while (iter.hasNext() && !isTasksInterrupt) {
            Map.Entry<CaseExecutor, TaskObject> entry = iter.next();
            caseExecuteManager = entry.getKey();
            taskObject = entry.getValue();

            AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskStart(engineManager, taskObject, task_execute_index, taskMap.size());
            String caseID="";
            // caseID is the first item's scriptitem, or "" when the list is null or empty; the
            // same value goes into the 101, 102 and 103 reports.
            if (GlobalConfEngine.DebugCTPType == 4) {
                if(taskObject.taskItemListV3!=null&&!taskObject.taskItemListV3.isEmpty()){
                    caseID=taskObject.taskItemListV3.get(0).scriptitem;
                }
            }else{
                if(taskObject.taskItemList!=null&&!taskObject.taskItemList.isEmpty()){
                    caseID=taskObject.taskItemList.get(0).scriptitem;
                }
            }
            statusReporter.sendExecuteStatus(taskObject.getTaskname(),
                    taskObject.getExcuteid() + "", "101",
                    taskObject.getTaskID() + "",
                    caseID, engineManager.getUid(), engineManager.getProbeid(),
                    engineManager.getAuthcookie());
            // A stop that arrives during the 101 report skips this task before its cases start, so
            // no 103 is sent for it.
            if (isTasksInterrupt) {
                break;
            }
            // Starts the cases and returns; the 1000 ms sleep comes before the heartbeat is set
            // up.
            caseExecuteManager.startRemoteCases();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // With heartbeat 1, a 102 status string is built once and handed to
            // startReportStatusTask together with getInterval().
            if (taskObject.getHeartbeat() == 1) {
                String status = statusReporter.getStatusString(
                        taskObject.getTaskname(), taskObject.getExcuteid()
                                + "", "102",
                        taskObject.getTaskID() + "",
                        caseID,
                        engineManager.getUid(), engineManager.getProbeid(),
                        engineManager.getAuthcookie());
                statusReporter.startReportStatusTask(status,
                        taskObject.getInterval());
            }

            // Blocks until this task's cases end; the heartbeat is stopped only after that.
            caseExecuteManager.waitForAllCaseExecuteEnd();
            if (taskObject.getHeartbeat() == 1) {
                statusReporter.stopReportStatusTask();
            }

            statusReporter.sendExecuteStatus(taskObject.getTaskname(),
                    taskObject.getExcuteid() + "", "103",
                    taskObject.getTaskID() + "",  caseID, engineManager.getUid(),
                    engineManager.getProbeid(), engineManager.getAuthcookie());
            AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleTaskFinish(engineManager, taskObject);

            // The index is 1-based and matches the one given to notifyOnSingleTaskStart for the
            // next task.
            task_execute_index++;
            try {
                // The interval sleep follows every task, the last one included, so the finish
                // notice comes getInterval() after the last 103.
                Thread.sleep(taskObject.getInterval());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }
        // Set even when the loop left early, so the wait in stopTasks ends.
        isTasksFinish = true;
        AutoEngineExecutionStateNotifier.getInstance().notifyOnTaskFinish(engineManager);
    }

}
