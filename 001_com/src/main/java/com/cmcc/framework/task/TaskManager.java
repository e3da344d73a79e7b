/*
 * Gives each task a rising ID, keeps it in a map by that ID and runs it on a cached thread pool.
 * cancelTask marks the task canceled and drops it from the map, while deleteTask only drops it.
 */
package com.cmcc.framework.task;

import android.util.SparseArray;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 任务管理器：为任务分配ID，并在工作线程池中执行任务
 */
public class TaskManager {

	private final ExecutorService mExecutor = Executors.newCachedThreadPool();
	private final SparseArray<BaseTask> mTasks = new SparseArray<BaseTask>();
	/**
	 * IDs start at 0 and are never reused while this manager lives.
	 */
	private int mNextTaskId = 0;

	/**
	 * 加入并开始执行任务
	 * @return 分配给任务的ID（>=0）
	 */
	public synchronized int addTask(BaseTask task) {
		int taskId = mNextTaskId++;
		task.setTaskId(taskId);
		mTasks.put(taskId, task);
		mExecutor.execute(task);
		return taskId;
	}

	/**
	 * 取消任务，任务之后不再通知结果
	 */
	public synchronized void cancelTask(int taskId) {
		BaseTask task = mTasks.get(taskId);
		if (task != null) {
			// This only sets a flag; a request that is already executing runs to its end, but no
			// result is reported.
			task.cancel();
			mTasks.delete(taskId);
		}
	}

	/**
	 * 从管理器中删除已结束的任务
	 */
	public synchronized void deleteTask(int taskId) {
		mTasks.delete(taskId);
	}
}
