/*
 * Keeps, in one process-wide instance, a list of AutoEngineExecutionObserver objects per
 * AutoEngineManager and fans each engine event out to the list registered for that manager.
 * register lazily creates a manager's list and skips duplicates, unregister removes one observer,
 * and unregisterAll empties everything. Each notify method looks up the manager's list, calls the
 * matching callback on every observer in registration order, and for case-level events then writes
 * a summary line to OTSLog. Every public method is synchronized on the same singleton, so
 * registrations and notifications from different threads never interleave.
 */
package com.chinamobile.ots.engine.auto.observer;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class AutoEngineExecutionStateNotifier {

	/**
	 * Keyed by manager through HashMap equality; each value is a CopyOnWriteArrayList, so if an
	 * observer registers or unregisters from inside a callback (the lock is reentrant on the same
	 * thread), the running loop keeps iterating its snapshot instead of failing with
	 * ConcurrentModificationException.
	 */
	private Map<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>> observerMap=new HashMap<>();
	
	/**
	 * Private so the only instance is the one held by the nested container class.
	 */
	private AutoEngineExecutionStateNotifier() {
	}
	
	/**
	 * 单例
	 * @return 初始化返回
	 */
	public static AutoEngineExecutionStateNotifier getInstance() {
		// Holder idiom: the JVM creates the instance once, when the container class is first
		// initialised, so no locking is needed here.
		return AutoEngineExecutionStateNotifierContainer.instance;
	}
	
	/**
	 * 注册监听
	 * @param autoEngineManager OBJ
	 * @param observer OBSERVERABLE
	 */
	public synchronized void register (AutoEngineManager autoEngineManager,AutoEngineExecutionObserver observer) {
		// getInstance() returns this same object, so these lookups all hit one map; a manager's
		// list is created on its first registration.
		if (getInstance().getObserverMap().get(autoEngineManager)==null) {
			getObserverMap().put(autoEngineManager, new CopyOnWriteArrayList<AutoEngineExecutionObserver>());
		}
		// Registering the same observer twice for one manager is ignored, so it receives each
		// event once; the same observer may still be registered under several managers.
		if (!getInstance().getObserverMap().get(autoEngineManager).contains(observer)) {
			getInstance().getObserverMap().get(autoEngineManager).add(observer);
		}
		
	}
	
	/**
	 * 删除OBS
	 * @param autoEngineManager OBJECT
	 * @param observer OBS
	 */
	public synchronized void unregister (AutoEngineManager autoEngineManager,AutoEngineExecutionObserver observer) {
		// Unknown managers or observers are ignored. The list stays in the map even once empty, so
		// later notifications for that manager still enter their branch and log with no callbacks
		// made.
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			if (getInstance().getObserverMap().get(autoEngineManager).contains(observer)) {
				getInstance().getObserverMap().get(autoEngineManager).remove(observer);
			}
		}
	}
	
	/**
	 * 清空所有OBS
	 */
	public synchronized void unregisterAll (){
		// Removes the lists of every manager, not just one.
		getInstance().getObserverMap().clear();
	}

	/**
	 * 批量用例的执行开始事件
	 */
	public synchronized void notifyOnCaseStart(
			AutoEngineManager autoEngineManager,List<File> files) {
		// A manager that never registered anyone has no list, so nothing is called and nothing is
		// logged.
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onCaseStart(files);
			}
			// The files list goes to observers as given, not copied; the log shows its size, or
			// "null", together with the manager's hash code to tell engines apart.
			OTSLog.e("", "onCaseStart--filesnum->"+(files==null?"null":files.size())+"-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}

	/**
	 * 批量用例的执行前进度通知
	 */
	public synchronized void notifyOnProgress(AutoEngineManager autoEngineManager) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onCaseProgress();
			}
		}
	}

	/**
	 * 批量用例执行中断
	 */
	public synchronized void notifyOnCaseInterrupt(
			AutoEngineManager autoEngineManager) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onCaseInterrupt();
			}
			OTSLog.e("", "notifyOnCaseInterrupt--->-hash-->"+autoEngineManager.hashCode()+"\r\n");
			
		}
	}

	/**
	 * 批量用例执行结束
	 */
	public synchronized void notifyOnCaseFinish(AutoEngineManager autoEngineManager) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onCaseFinish();
			}
			OTSLog.e("", " onCaseFinish--->-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}

	/**
	 * 单条用例执行开始前上传单条用例信息
	 */
	public synchronized void notifyOnSingleCasePreStart(
			AutoEngineManager autoEngineManager,CaseExecuteStatusObject caseExecuteStatus) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleCasePreStart(caseExecuteStatus);
			}
			OTSLog.e("", " onSingleCasePreStart--->"+(caseExecuteStatus==null?"null":caseExecuteStatus.toString())+"-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}

	/**
	 * 单条用例执行中间进度通知
	 */
	public synchronized void notifyOnSingleCaseProgress(AutoEngineManager autoEngineManager,CaseObject caseObject,ArrayList<String> executingRes) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			// Observers share one copy made here, so later changes to the caller's list do not
			// reach them, and a null input becomes an empty list so no observer receives null.
			// Example: executingRes ["a","b"] gives each observer the same new list [a, b].
			ArrayList<String> temp = executingRes==null?new ArrayList<String>():new ArrayList<>(executingRes);
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleCaseProgress(caseObject,temp);
			}
			// Logs "null" for a null input even though observers were handed an empty list.
			OTSLog.e("", " onSingleCaseProgress--->"+(executingRes==null?"null":temp.toString())+"-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}
	
	/**
	 * 单条用例流程性Kpi
	 * @param autoEngineManager EngineObject
	 * @param caseObject caseObject
	 * @param sectionKPI KPI
	 */
	public synchronized void notifyOnSingleCaseSectionKPI(AutoEngineManager autoEngineManager,CaseObject caseObject,String sectionKPI) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleCaseSectionKPI(caseObject, sectionKPI);
			}
			OTSLog.e("", " notifyOnSingleCaseSectionKPI--->"+(sectionKPI==null?"null":sectionKPI)+"-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}
	
	/**
	 * 单条用例结束KPI
	 * @param autoEngineManager EngineObject
	 * @param caseObject caseObject
	 * @param finalKPI KPI
	 */
	public synchronized void notifyOnSingleCaseFinalKPI(AutoEngineManager autoEngineManager,
			CaseObject caseObject, String finalKPI) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleCaseFinalKPI(caseObject, finalKPI);
			}
			OTSLog.e("", " notifyOnSingleCaseFinalKPI--->"+(finalKPI==null?"null":finalKPI)+"-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}
	
	/**
	 * 单条用例的进度
	 * @param autoEngineManager EngineObject
	 * @param caseObject caseObject
	 * @param progressKPI KPI
	 */
	public synchronized void notifyOnSingleCaseProgressKPI(AutoEngineManager autoEngineManager, 
			CaseObject caseObject, String progressKPI) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleCaseProgressKPI(caseObject, progressKPI);
			}
			OTSLog.e("", " notifyOnSingleCaseProgressKPI--->"+(progressKPI==null?"null":progressKPI)+"-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}
	
	/**
	 * 单条用例执行完成
	 */
	public synchronized void notifyOnSingleCaseFinish(AutoEngineManager autoEngineManager,String... reportPaths) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleCaseFinish(reportPaths);
			}
			// Joins the paths with a trailing comma, e.g. ("a.zip", "b.csv") logs "a.zip,b.csv,";
			// with no arguments the log shows an empty string, and a null element prints as
			// "null".
			String rep="";
			for (String report : reportPaths) {
				rep+=report+",";
			}
			OTSLog.e("", " onSingleCaseFinish--report->"+rep+"-hash-->"+autoEngineManager.hashCode()+"\r\n");
		}
	}


	/**
	 * 系统事件的通知
	 */
	public synchronized void notifyOnSystemEvent(
			AutoEngineManager autoEngineManager,CaseObject caseObject, String eventName) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSystemEventCallback(eventName,caseObject);
			}
			// The case number is logged only when both the case object and its case item are
			// non-null; otherwise an empty string is written. Unlike the other case events this
			// line omits the manager hash.
			OTSLog.e("", " notifyOnSystemEvent--->"+eventName+"--casenumber->"+(caseObject==null||caseObject.getCaseItem()==null?"":caseObject.getCaseItem().getCasenumber())+"\r\n");
		}
	}
	/**
	 * 任务开始事件
	 */
	public synchronized void notifyOnSingleTaskStart(
			AutoEngineManager autoEngineManager,TaskObject taskObject,int index,int totalSize) {
		// The task-group notifications from here on only dispatch callbacks and write no log line.
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleTaskStart(taskObject,index,totalSize);
			}
		}
	}
	/**
	 * 任务完成事件
	 */
	public synchronized void notifyOnSingleTaskFinish(
			AutoEngineManager autoEngineManager,TaskObject taskObject) {
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onSingleTaskFinish(taskObject);
			}
		}
	}
	
	/**
	 * 一组任务开始执行
	 * @param autoEngineManager 这一组的管理类
	 * @param totalTask 总数
	 */
	public synchronized void notifyOnTaskStart(AutoEngineManager autoEngineManager, int totalTask){
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onTaskStart(totalTask);
			}
		}
	}
	
	/**
	 * 一组任务被打断时调用
	 * @param autoEngineManager 这一组的管理类
	 */
	public synchronized void notifyOnTaskInterrupt(AutoEngineManager autoEngineManager){
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onTaskInterrupt();
			}
		}
	}
	
	/**
	 * 一组任务正常结束时调用
	 * @param autoEngineManager
	 */
	public synchronized void notifyOnTaskFinish(AutoEngineManager autoEngineManager){
		if (getInstance().getObserverMap().get(autoEngineManager)!=null) {
			for (AutoEngineExecutionObserver observer : getInstance().getObserverMap().get(autoEngineManager)) {
				observer.onTaskFinish();
			}
		}
	}
	
	private static class AutoEngineExecutionStateNotifierContainer {
		private static final AutoEngineExecutionStateNotifier instance=new AutoEngineExecutionStateNotifier();
	}

	/**
	 * Private accessor; the public methods already hold the monitor, and the reentrant lock lets
	 * them call it without blocking.
	 */
	private synchronized Map<AutoEngineManager, CopyOnWriteArrayList<AutoEngineExecutionObserver>> getObserverMap() {
		return observerMap;
	}
}
