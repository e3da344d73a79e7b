/*
 * Test helper that runs one case JSON through a new AutoEngineManager with auto upload off,
 * registered as that manager's observer, and blocks in its constructor until onCaseFinish arrives
 * or 60 s pass. The KPI callbacks keep the latest progress and final KPI and collect every section
 * KPI, while onSingleCaseFinish reads the first two report files as GB2312 text into detail and
 * summary. Callers read the public fields once the constructor returns.
 */
package com.chinamobile.ots.engine.auto.control;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Runs one case through the engine's start call (AutoEngineManager.startTestEngine with the case
 * JSON a creator made) and keeps what its observer hears: the KPIs and the report files.
 */
public class EngineCaseRun implements AutoEngineExecutionObserver {
	/**
	 * Public so that a caller can inspect or stop the manager that ran the case.
	 */
	public final AutoEngineManager manager;
	public final List<String> sectionKPIs = Collections.synchronizedList(new ArrayList<String>());
	public volatile String progressKPI;
	public volatile String finalKPI;
	public volatile String summary;
	public volatile String detail;
	/**
	 * Volatile because it is set in an engine callback and read by the constructor's loop on the
	 * test thread.
	 */
	private volatile boolean finished;

	public EngineCaseRun(Context context, CaseJsonBean caseJson) throws Exception {
		manager = new AutoEngineManager(context);
		manager.registerObserver(this);
		manager.setUploadReportAuto(false);
		manager.startTestEngine(new ArrayList<CaseJsonBean>(Arrays.asList(caseJson)), false);
		long end = System.currentTimeMillis() + 60000;
		// Reaching 60 s ends the loop without an error; the case has then not finished, and fields
		// such as summary may still be null.
		while (!finished && System.currentTimeMillis() < end) {
			// Runs due main-looper tasks so that engine work posted there can go on while the
			// constructor waits.
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(path).toPath()), Charset.forName("gb2312"));
	}

	public void onSingleCaseFinish(String... reportPaths) {
		try {
			// Index 0 is the detail report and 1 the summary; a read failure is rethrown unchecked
			// so the callback needs no throws clause.
			detail = read(reportPaths[0]);
			summary = read(reportPaths[1]);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public void onCaseFinish() {
		// The only signal the constructor's loop waits for.
		finished = true;
	}

	public void onSingleCaseProgressKPI(CaseObject caseObject, String progress) {
		progressKPI = progress;
	}

	public void onSingleCaseSectionKPI(CaseObject caseObject, String sectionKPI) {
		// Every section KPI is kept in arrival order in a synchronized list, while the progress
		// and final KPIs keep only the latest value.
		sectionKPIs.add(sectionKPI);
	}

	public void onSingleCaseFinalKPI(CaseObject caseObject, String finalKPI) {
		this.finalKPI = finalKPI;
	}

	public void onSingleTaskStart(TaskObject taskObject, int index, int totalSize) {
	}

	public void onSingleTaskFinish(TaskObject taskObject) {
	}

	public void onTaskStart(int totalTask) {
	}

	public void onTaskInterrupt() {
	}

	public void onTaskFinish() {
	}

	public void onCaseStart(List<File> caseNumfiles) {
	}

	public void onCaseProgress() {
	}

	public void onCaseInterrupt() {
	}

	public void onSingleCasePreStart(CaseExecuteStatusObject caseExecuteStatus) {
	}

	public void onSingleCaseProgress(CaseObject caseObject, ArrayList<String> executingRes) {
	}

	public void onSystemEventCallback(String eventName, CaseObject caseObject) {
	}
}
