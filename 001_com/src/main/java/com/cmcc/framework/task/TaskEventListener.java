/*
 * Receives a task's outcome, identified by task ID and type; BaseTask posts completion and error
 * to these methods on the main thread.
 */
package com.cmcc.framework.task;

/**
 * 任务事件的监听者，回调在主线程执行
 */
public interface TaskEventListener {

	void handleTaskCompleted(int taskId, int taskType, int result, Object data);

	void handleTaskError(int taskId, int taskType, int errorCode, String errorString);

	void handleTaskMessage(int taskId, int taskType, Object msg);
}
