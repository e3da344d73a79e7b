/*
 * Runs two independent timeouts: one per tested address and one for the whole test. Each start
 * method cancels its own earlier timer, clears its flag, and schedules a java.util.Timer task that
 * sets the flag when it fires. The whole-test timeout also sets CDNMainActivity.isFinish. The
 * flags are static and are polled by other code, while the timers belong to each instance.
 */
package com.evrerel.ots.cdn.util;

import com.evrerel.ots.cdn.CDNMainActivity;
import com.evrerel.ots.cdn.enity.TestSettings;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 单个地址（singleurltimeout）与整个测试（finaltimeout）的超时计时，单位秒。
 * 超时后置对应的静态标志；整个测试超时同时结束测试
 */
public class TimerUtil {
	/**
	 * Static, so every TimerUtil instance and any reader share one value. It stays true until the
	 * next start call resets it.
	 */
	public static boolean isSinglerTimeOut = false;
	public static boolean isFinaltimeout = false;
	private Timer singleTimer;
	private Timer finalTimer;

	/**
	 * 开始单个地址的超时计时
	 */
	public void isSinglerTimeOut() {
		// Cancels a still-pending single timer first, so only the latest address's timeout can
		// fire.
		destroyTimer();
		isSinglerTimeOut = false;
		singleTimer = new Timer();
		singleTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				OTSLog.i("222--", "单个地址测试超时", CDNMainActivity.uuid1);
				isSinglerTimeOut = true;
			}
		}, seconds(TestSettings.getSingleurltimeout()) * 1000);
	}

	public void destroyTimer() {
		if (singleTimer != null) {
			singleTimer.cancel();
			singleTimer = null;
		}
	}

	/**
	 * 开始整个测试的超时计时
	 */
	public void isFinaltimeout() {
		destroyFinishTimer();
		isFinaltimeout = false;
		finalTimer = new Timer();
		finalTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				OTSLog.i("222--", "整个测试超时", CDNMainActivity.uuid1);
				isFinaltimeout = true;
				// Besides the flag, the whole-test timeout asks the activity to finish.
				CDNMainActivity.isFinish = true;
			}
		}, seconds(TestSettings.getFinaltimeout()) * 1000);
	}

	public void destroyFinishTimer() {
		if (finalTimer != null) {
			finalTimer.cancel();
			finalTimer = null;
		}
	}

	/**
	 * Parses a seconds value after trimming. Null, empty or non-numeric text all fall back to 600,
	 * which is 10 minutes.
	 */
	private long seconds(String value) {
		try {
			return Long.parseLong(value.trim());
		} catch (Exception e) {
			return 600;
		}
	}
}
