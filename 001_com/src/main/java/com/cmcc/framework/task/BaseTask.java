/*
 * Runs a task as a series of steps on a worker thread. For step 0, 1, 2 and so on, run asks
 * prepareRequest for requests, executes them in order and passes each response to handleResponse.
 * The loop ends when a step adds none, when the task finishes or when it is canceled. Only the
 * first notifyTaskCompleted or notifyTaskError call takes effect, enforced by finish, and
 * listeners receive it on the main thread through a shared Handler. Ending the loop without a
 * notify and without cancel reports ERROR_TASK_EXCEPTION with a null message.
 */
package com.cmcc.framework.task;

import android.os.Handler;
import android.os.Looper;

import com.cmcc.framework.log.LogTracer;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务基类。<br/>
 * 任务按步骤执行：第step步调用prepareRequest(step)，子类在其中用addRequest加入请求；
 * 请求在工作线程中依次执行，每个应答交给handleResponse。任务以notifyTaskCompleted或
 * notifyTaskError结束，结束前没有再加入请求时进入下一步。监听者在主线程收到回调。
 */
public abstract class BaseTask implements Runnable {

	protected String TAG = getClass().getSimpleName();

	/** prepareRequest或handleResponse抛出异常时报告的错误码 */
	public static final int ERROR_TASK_EXCEPTION = 2;

	/**
	 * One Handler on the main looper, shared by every task, so listener callbacks always run on
	 * the main thread.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private final int mTaskType;
	private int mTaskId = -1;
	private final List<TaskEventListener> mListeners = new ArrayList<TaskEventListener>();
	private final List<BaseRequest> mRequests = new ArrayList<BaseRequest>();
	/**
	 * volatile because cancel and the notify calls may come from threads other than the one
	 * running the loop.
	 */
	private volatile boolean mIsCanceled = false;
	private volatile boolean mIsFinished = false;

	public BaseTask(int taskType) {
		mTaskType = taskType;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public int getTaskId() {
		return mTaskId;
	}

	void setTaskId(int taskId) {
		mTaskId = taskId;
	}

	public void addListener(TaskEventListener listener) {
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	/**
	 * 取消任务：之后的请求不再执行，结果不再通知
	 */
	public void cancel() {
		mIsCanceled = true;
	}

	public boolean isCanceled() {
		return mIsCanceled;
	}

	/**
	 * 准备第step步的请求，子类覆盖时先调用super
	 */
	protected void prepareRequest(int step) {
		LogTracer.printLogLevelDebug(TAG, "prepareRequest step " + step);
	}

	protected void addRequest(BaseRequest request) {
		if (request != null) {
			mRequests.add(request);
		}
	}

	/**
	 * 处理一个请求的应答，子类覆盖时先调用super
	 */
	public void handleResponse(BaseRequest request, BaseResponse response) {
		LogTracer.printLogLevelDebug(TAG, "handleResponse " + response);
	}

	@Override
	public void run() {
		int step = 0;
		try {
			while (!mIsFinished && !mIsCanceled) {
				// Cleared so that each step's list holds only the requests added for that step.
				mRequests.clear();
				prepareRequest(step);
				if (mRequests.isEmpty()) {
					break;
				}
				for (int i = 0; i < mRequests.size(); i++) {
					BaseRequest request = mRequests.get(i);
					if (mIsFinished || mIsCanceled) {
						break;
					}
					// A request that is already executing when cancel is called still runs to its
					// end; only its handling is skipped.
					BaseResponse response = request.execute();
					if (!mIsCanceled) {
						handleResponse(request, response);
					}
				}
				step++;
			}
		} catch (Exception e) {
			LogTracer.printException(e);
			notifyTaskError(ERROR_TASK_EXCEPTION, e.getMessage());
		}
		// For example, a subclass that adds a request at step 0, handles the response without
		// notifying, and adds nothing at step 1 ends here with error 2 and a null message.
		if (!mIsFinished && !mIsCanceled) {
			notifyTaskError(ERROR_TASK_EXCEPTION, null);
		}
	}

	protected void notifyTaskCompleted(final int result, final Object data) {
		if (!finish()) {
			return;
		}
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TaskEventListener listener : mListeners) {
					listener.handleTaskCompleted(mTaskId, mTaskType, result, data);
				}
			}
		});
	}

	protected void notifyTaskError(final int errorCode, final String errorString) {
		if (!finish()) {
			return;
		}
		LogTracer.printLogLevelDebug(TAG, "task error " + errorCode + " " + errorString);
		sMainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (TaskEventListener listener : mListeners) {
					listener.handleTaskError(mTaskId, mTaskType, errorCode, errorString);
				}
			}
		});
	}

	// 任务只结束一次；已取消的任务不再通知
	private synchronized boolean finish() {
		if (mIsFinished || mIsCanceled) {
			return false;
		}
		// synchronized so that two threads cannot both see the task as unfinished and both notify.
		mIsFinished = true;
		return true;
	}
}
