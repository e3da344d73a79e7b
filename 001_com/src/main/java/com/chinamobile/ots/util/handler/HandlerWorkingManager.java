/*
 * Runs an OnHandlerWorking callback on an argument array and returns its result. On the main
 * looper it runs the callback directly; otherwise it runs it on a HandlerWorkThread and waits on
 * that thread for up to waittime. The static count goes up for each thread work starts and down
 * each time quite reports a successful quit, both under the class lock. Field t holds only the
 * last thread started, so quite acts on that one alone.
 */
package com.chinamobile.ots.util.handler;

import android.os.Looper;

/**
 * @ClassName: HandlerWorkingManager
 * @Description: 对主线程，UI线程的管理类
 * 
 */
public class HandlerWorkingManager {

	private HandlerWorkThread t = null;

	private OnHandlerWorking onHandlerWorking = null;

	public static int count = 0;

	public HandlerWorkingManager(OnHandlerWorking onHandlerWorking) {
		this.onHandlerWorking = onHandlerWorking;
	}

	public HandlerWorkingManager() {

	}

	public void setOnHandlerWorking(OnHandlerWorking onHandlerWorking) {
		this.onHandlerWorking = onHandlerWorking;
	}

	public boolean quite() {
		boolean res = false;

		if (t != null) {
			t.close();
			res = t.quit();

			if (res) {
				synchronized (HandlerWorkingManager.class) {
					// Decremented only when quit reports success.
					count--;
				}
			}
		}
		return res;
	}

	/**
	 * @Description: 设置超时的方法
	 * @param waittime
	 * @param objs
	 * @return
	 */
	public <T> T work(long waittime, Object[] objs) {
		return work(waittime, true, objs);
	}

	/**
	 * @Description: 获取的功能
	 * @param waittime
	 * @param isLoopQuit
	 * @param objs
	 * @return
	 */
	public <T> T work(long waittime, boolean isLoopQuit, Object[] objs) {
		T res = null;

		// The do-while(false) lets break jump straight to returning null when no callback is set.
		do {
			if (onHandlerWorking == null) {
				break;
			}
			// On the main looper the callback runs inline and waittime is ignored.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				res = (T) onHandlerWorking.handlerWorking(objs);
			} else {
				synchronized (HandlerWorkingManager.class) {
					count++;
				}
				t = new HandlerWorkThread("", onHandlerWorking, objs);
				t.start();
				t.waitForEnd(waittime);
				res = (T) t.getRes_t();

				// With isLoopQuit false the thread stays open and count stays raised until quite
				// is called.
				if (isLoopQuit) {
					quite();
				}
			}
		} while (false);

		return res;
	}

	/**
	 * @Description: 生成新线程
	 * @param waittime
	 * @param objs
	 * @return
	 */
	public <T> T workInNewThread(long waittime, Object... objs) {
		T res = null;
		// Unlike work, this always starts a new thread, even on the main looper, and never changes
		// count.
		do {
			if (onHandlerWorking == null) {
				break;
			}
			t = new HandlerWorkThread("", onHandlerWorking, objs);
			t.start();
			t.waitForEnd(waittime);
			res = (T) t.getRes_t();
			t.quit();
			t.close();
			// t is cleared, so a later quite call does nothing.
			t = null;
		} while (false);

		return res;
	}

}
