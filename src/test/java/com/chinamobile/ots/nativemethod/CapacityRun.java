package com.chinamobile.ots.nativemethod;

import android.content.Context;
import android.os.Bundle;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a capacity plug-in as the engine's CaseExecutorImpl does: the entry class by name, its
 * declared setup4test and executeTest, then the public poll methods every 800 ms until
 * isTestFinish, keeping each report item, the last KPIs, then teardown4test.
 */
public class CapacityRun {
	public String setupResult;
	public final List<String> summary = new ArrayList<String>();
	public final List<String> detail = new ArrayList<String>();
	public String progressKPI = "";
	public String sectionKPI = "";
	public String finalKPI = "";

	@SuppressWarnings("unchecked")
	public CapacityRun(String className, Context context, String caseParam) throws Exception {
		Class<?> c = Class.forName(className);
		Object capacity = c.getConstructor().newInstance();
		Bundle bundle = new Bundle();
		bundle.putString("taskItemParam", caseParam);
		bundle.putString("OTSLanguageCode", "zh");
		setupResult = (String) c.getDeclaredMethod("setup4test", Context.class, Bundle.class)
				.invoke(capacity, context, bundle);
		c.getDeclaredMethod("executeTest").invoke(capacity);
		boolean finish = false;
		while (!finish) {
			Thread.sleep(800);
			finish = (Boolean) c.getMethod("isTestFinish").invoke(capacity);
			c.getMethod("checkStatus2").invoke(capacity);
			summary.addAll((List<String>) c.getMethod("obtainSummaryReportInfo").invoke(capacity));
			detail.addAll((List<String>) c.getMethod("obtainDetailReportInfo").invoke(capacity));
			progressKPI = last(progressKPI, (String) c.getMethod("obtainProgressKPI").invoke(capacity));
			sectionKPI = last(sectionKPI, (String) c.getMethod("obtainSectionKPI").invoke(capacity));
			finalKPI = last(finalKPI, (String) c.getMethod("obtainFinalKPI").invoke(capacity));
		}
		c.getMethod("teardown4test").invoke(capacity);
	}

	private static String last(String previous, String kpi) {
		return kpi == null || kpi.isEmpty() ? previous : kpi;
	}
}
