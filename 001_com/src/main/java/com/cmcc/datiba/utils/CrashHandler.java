/*
 * Installs one process-wide uncaught-exception handler that logs the throwable, writes its stack
 * trace to a time-stamped file and then hands the crash to the handler that was installed before.
 * getInstance must be followed by init for anything to happen; until then the handler is not
 * registered.
 */
package com.cmcc.datiba.utils;

import com.cmcc.framework.log.LogTracer;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 程序未捕获异常的处理类：将异常堆栈写入日志目录，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private final static String TAG = "CrashHandler";

	private static CrashHandler mInstance;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (mInstance == null) {
			mInstance = new CrashHandler();
		}
		return mInstance;
	}

	public void init() {
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// Comparing against this stops a second init from recording this handler as the previous
		// one, which would make uncaughtException call itself without end.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		LogTracer.printLogLevelCritical(TAG, "uncaught exception in " + thread.getName());
		LogTracer.printException(ex);
		saveCrashLog(ex);
		// If no handler was installed before init, the crash goes no further than the log and the
		// file.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	// 崩溃日志：logs/crash-yyyyMMddHHmmss.log
	private void saveCrashLog(Throwable ex) {
		File dir = new File(DTBConstants.LOG_FILE_FOLDER_NAME);
		String time = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(new Date());
		PrintWriter writer = null;
		try {
			dir.mkdirs();
			writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			ex.printStackTrace(writer);
		} catch (Exception e) {
			LogTracer.printException(e);
		} finally {
			if (writer != null) {
				writer.close();
			}
		}
	}
}
