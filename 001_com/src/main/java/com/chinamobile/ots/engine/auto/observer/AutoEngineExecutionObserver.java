/*
 * Defines the callbacks that AutoEngineExecutionStateNotifier invokes for one engine manager:
 * task-group events (start, each task's start and finish, interrupt, finish), batch case events,
 * per-case events carrying the CaseObject and KPI strings, and system events. Implementations are
 * called inside the notifier's synchronized methods, so a slow callback holds up notifications
 * from every other thread.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public interface AutoEngineExecutionObserver {

	/**
	 * Event names for incoming-call states; notifyOnSystemEvent forwards its eventName unchanged
	 * to onSystemEventCallback, so implementations can compare that argument with these constants.
	 */
	String SYSTEM_EVENT_IncomingCallIdle = "IncomingCallIdle";
	String SYSTEM_EVENT_IncomingCallOffhook = "IncomingCallOffhook";
	String SYSTEM_EVENT_IncomingCallRinging = "IncomingCallRinging";
	/**
	 * 任务开始
	 */
	 void onSingleTaskStart(TaskObject taskObject, int index, int totalSize);
	/**
	 * 任务完成
	 */
	 void onSingleTaskFinish(TaskObject taskObject);
	 /**
	  * 一组任务开始时调用这个接口
	  * @param totalTask 这一组任务总数
	  */
	 void onTaskStart(int totalTask);
	 /**
	  * 停止或中断整组执行任务时，调用这个接口
	  */
	 void onTaskInterrupt();
	 /**
	  * 整组任务的执行完成后调用
	  */
	 void onTaskFinish();
	
		/**
		 * 批量用例启动前，上传用例编号列表
		 */
		 void onCaseStart(List<File>caseNumfiles);

		/**
		 * 批量用例启动后，上传用例进度通知
		 */
		 void onCaseProgress();

		/**
		 * 批量用例停止
		 */
		 void onCaseInterrupt();

		/**
		 * 每个单条用例执行启动前，上传本单条用例执行信息
		 */
		 void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatus);

		/**
		 * 批量用例执行完成
		 */
		 void onCaseFinish();

		/**
		 * 每条用例开始运行时上传用例项目
		 */
		 void onSingleCaseProgress(CaseObject caseObject,
				ArrayList<String> executingRes);

		/**
		 * 单条用例
		 * 获得终点KPI
		 */
		 void onSingleCaseFinalKPI(CaseObject caseObject, String finalKPI);
		 /**
		  * 单条用例的流程信息
		  * @param caseObject
		  * @param sectionKPI
		  */
		 void onSingleCaseSectionKPI(CaseObject caseObject, String sectionKPI);
		 
		 /**
		  * 用例进度
		  * @param caseObject
		  * @param progress
		  */
		 void onSingleCaseProgressKPI(final CaseObject caseObject, final String progress);

		/**
		 * 本单条用例执行完成
		 */
		 void onSingleCaseFinish(String... args);

		/**
		 * 系统事件
		 */
		 void onSystemEventCallback(String eventName, CaseObject caseObject);
}
