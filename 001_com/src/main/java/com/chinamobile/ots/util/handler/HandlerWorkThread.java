package com.chinamobile.ots.util.handler;

import android.os.HandlerThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * A thread with its own Looper that runs one OnHandlerWorking once the Looper is ready and keeps
 * its result. The Looper keeps running until quit(), so handlers made by the work still receive
 * messages.
 */
public class HandlerWorkThread extends HandlerThread {

	private OnHandlerWorking onHandlerWorking;
	private Object[] args;
	private volatile Object res_t = null;
	private final CountDownLatch end = new CountDownLatch(1);

	public HandlerWorkThread(String name, OnHandlerWorking onHandlerWorking, Object[] args) {
		super(name == null || name.length() == 0 ? "HandlerWorkThread" : name);
		this.onHandlerWorking = onHandlerWorking;
		this.args = args;
	}

	@Override
	protected void onLooperPrepared() {
		try {
			if (onHandlerWorking != null) {
				res_t = onHandlerWorking.handlerWorking(args);
			}
		} finally {
			end.countDown();
		}
	}

	/**
	 * Blocks until the work has returned, or for at most waittime ms; a waittime of 0 or less
	 * waits without limit.
	 */
	public void waitForEnd(long waittime) {
		try {
			if (waittime > 0) {
				end.await(waittime, TimeUnit.MILLISECONDS);
			} else {
				end.await();
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The value the work returned, or null while it has not returned. */
	public Object getRes_t() {
		return res_t;
	}

	/** Drops the work and its arguments; the result stays readable. */
	public void close() {
		onHandlerWorking = null;
		args = null;
	}
}
