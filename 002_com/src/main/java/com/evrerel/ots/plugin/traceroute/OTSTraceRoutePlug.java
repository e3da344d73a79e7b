/*
 * Runs traceroute tests for an engine that drives it through CapacityInterface. setup4test parses
 * the case JSON into routeConfig and resets the shared report lists, and executeTest then starts a
 * worker thread. The engine polls isTestFinish, the KPI getters, checkStatus2 and the report
 * getters. The worker traces every address repeat times with the native traceroute, whose results
 * land in the list registered with TraceRouteTaskInfo, and turns those lines into detail rows,
 * summary rows, sectionKPI and finalKPI.
 */
package com.evrerel.ots.plugin.traceroute;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.nativemethod.CapacityInterface;
import com.evrerel.ots.plugin.domain.RouteConfiguration;
import com.evrerel.ots.plugin.traceroute.report.CreateReportInfo;
import com.evrerel.ots.plugin.traceroute.report.ReportInfo;
import com.evrerel.ots.plugin.traceroute.utils.LanguageManager;
import com.evrerel.ots.plugin.traceroute.utils.TraceRouteTaskInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Traceroute plug-in entry (04004), loaded by the engine from OTS_TraceRoute.jar and called by
 * method name. Traces each address in turn and turns the hop lines into detail and summary report
 * lines and KPIs. Its native trace lives in the OTSCapacitySDK library.
 */
public class OTSTraceRoutePlug implements CapacityInterface {

	/**
	 * Id of the running trace; TracerouteCallback keeps only the results reported under it.
	 */
	public static String ThreadId = "";

	private static SimpleDateFormat sdFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

	private RouteConfiguration routeConfig;
	/**
	 * The worker sets this when runTest ends, whether normally or by exception; it is volatile so
	 * the polling thread sees the change.
	 */
	private volatile boolean isFinish = false;
	/**
	 * Set by stopTask or teardown4test on the engine's thread, and read by the worker between
	 * traces.
	 */
	private volatile boolean isStop = false;
	/**
	 * Copy-on-write because the worker appends while checkStatus2 copies the list from another
	 * thread.
	 */
	private List<String> statusList = new CopyOnWriteArrayList<String>();
	/**
	 * A fresh list replaces this one for each trace, so obtainProgressKPI sees only the current
	 * trace's lines.
	 */
	private CopyOnWriteArrayList<String> traceResult = new CopyOnWriteArrayList<String>();
	/**
	 * Count of summary lines already handed out; obtainSummaryReportInfo returns only the lines
	 * after it, and detailIndex does the same for detail lines.
	 */
	private int summaryIndex = 0;
	private int detailIndex = 0;
	/**
	 * Number of traces finished before the current one, used as the numerator of the progress
	 * percentage.
	 */
	private int traceIndex = 0;
	private String sectionKPI = "";
	private String finalKPI = "";

	/**
	 * Traces the route to host with UDP probes, three per hop, up to maxHop hops, waiting timeOut
	 * seconds for each answer. Reports through TracerouteCallback under threadID:
	 * tracerouteExecuting once per hop with "hop ip min/avg/max/mdev" (ms) or "hop *",
	 * tracerouteError with the cause when the trace cannot run, and tracerouteFinish with the
	 * target's address at the end.
	 */
	public native void traceroute(String host, String maxHop, String timeOut, String threadID);

	@Override
	public String setup4test(Context context, Bundle data) {
		String language = data.getString("OTSLanguageCode");
		LanguageManager.getInstance().init(getClass(), language == null ? Constance.defaultLanguage : language);
		try {
			String jsonText = data.getString("taskItemParam");
			if (TextUtils.isEmpty(jsonText)) {
				FileInputStream in = new FileInputStream(new File(data.getString("taskItemParamPath")));
				byte[] buffer = new byte[in.available()];
				in.read(buffer);
				in.close();
				jsonText = new String(buffer, "utf-8");
			}
			routeConfig = parseConfig(jsonText);
		} catch (Exception e) {
			e.printStackTrace();
			// Any read or parse error, including a missing taskitempara object, ends setup with
			// this fail string and leaves the report lists unchanged.
			return "traceroute param error|fail";
		}
		// The lists are replaced before the header is written, so each test's reports start with
		// its own header and none of the previous test's lines remain.
		Constance.summaryReport = new CopyOnWriteArrayList<String>();
		Constance.detailReport = new CopyOnWriteArrayList<String>();
		CreateReportInfo.createReportHeader();
		return "success";
	}

	/**
	 * taskitempara: addr is "a,b", or with isExtTraceRoute [{url0:[url1,...]}] where each url1 is
	 * traced under its url0; metric is the max hop count.
	 */
	private RouteConfiguration parseConfig(String jsonText) throws Exception {
		JSONObject para = new JSONObject(jsonText).getJSONObject("taskitempara");
		RouteConfiguration config = new RouteConfiguration();
		config.setExtTraceRoute(para.optBoolean("isExtTraceRoute", false));
		config.setRepeat(para.optInt("repeat", Constance.defaultRepeat));
		config.setTimeOut(para.optString("timeout", String.valueOf(Constance.defaluTimeOut)));
		config.setMaxHop(para.optString("metric", Constance.defaultMaxHop));
		config.setTaskinterval(para.optInt("taskinterval", Constance.defalutInterval));
		ArrayList<String> urls = new ArrayList<String>();
		ArrayList<String> url0s = new ArrayList<String>();
		// url0s and urls are parallel lists: index i holds the group address used in reports and
		// the address to trace. For example {"a.com":["x.com","y.com"]} gives url0s [a.com, a.com]
		// and urls [x.com, y.com].
		if (config.isExtTraceRoute()) {
			JSONArray addr = para.getJSONArray("addr");
			for (int i = 0; i < addr.length(); i++) {
				JSONObject item = addr.getJSONObject(i);
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					String url0 = keys.next();
					JSONArray url1s = item.getJSONArray(url0);
					for (int j = 0; j < url1s.length(); j++) {
						url0s.add(url0);
						urls.add(url1s.getString(j));
					}
				}
			}
		} else {
			// In the plain form, "a.com, ,b.com" puts a.com and b.com into both lists and drops
			// the blank entry.
			for (String addr : para.getString("addr").split(",")) {
				if (!"".equals(addr.trim())) {
					url0s.add(addr.trim());
					urls.add(addr.trim());
				}
			}
		}
		config.setUrl0s(url0s);
		config.setUrl(urls);
		return config;
	}

	@Override
	public void executeTest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// An error ends the test too: the engine polls until isTestFinish.
				try {
					runTest();
				} finally {
					isFinish = true;
				}
			}
		}).start();
	}

	private void runTest() {
		long startTime = System.currentTimeMillis();
		List<String> urls = routeConfig.getUrl();
		// Total number of traces, used for progress; for example 2 addresses repeated 3 times
		// gives 6.
		int traces = urls.size() * routeConfig.getRepeat();
		int successCount = 0;
		int hopSum = 0;
		int done = 0;
		for (int r = 0; r < routeConfig.getRepeat(); r++) {
			// isStop is checked before each trace, so a stop takes effect once the running trace
			// returns, and the outer loop then runs out without tracing.
			for (int i = 0; i < urls.size() && !isStop; i++) {
				if (done > 0) {
					sleep(routeConfig.getTaskinterval() * 1000L);
				}
				String address = routeConfig.getUrl0s().get(i);
				String host = obtainDomain(urls.get(i));
				String time = sdFormat.format(System.currentTimeMillis());
				long traceStart = System.currentTimeMillis();
				traceIndex = done;
				// A new list and a new ThreadId are set before the native call, so callbacks still
				// arriving under the previous id are discarded instead of mixed in.
				traceResult = new CopyOnWriteArrayList<String>();
				ThreadId = String.valueOf(System.nanoTime());
				TraceRouteTaskInfo.getInstance().addExcueteResult(traceResult);
				statusList.add(time + " traceroute " + host);
				// traceResult is read as soon as this returns, so the code treats the call as
				// blocking for the whole trace.
				traceroute(host, routeConfig.getMaxHop(), routeConfig.getTimeOut(), ThreadId);
				long duration = System.currentTimeMillis() - traceStart;

				// Hop lines start with the hop number; the finish line is the target's address, and
				// anything else is the error that stopped the trace.
				List<String> hopIps = new ArrayList<String>();
				String targetIp = "--";
				String lastHopIp = "";
				for (String line : traceResult) {
					statusList.add(sdFormat.format(System.currentTimeMillis()) + " " + line);
					if (line.matches("\\d+\\s.*")) {
						CreateReportInfo.addDetailReport(time, address, line, "--", "--");
						lastHopIp = line.split("\\s+")[1];
						hopIps.add(lastHopIp);
					} else if (line.matches("\\d+\\.\\d+\\.\\d+\\.\\d+")) {
						targetIp = line;
					}
				}
				ReportInfo reportInfo = new ReportInfo();
				reportInfo.setTime(time);
				reportInfo.setAddress(address);
				reportInfo.setTarget_ip(targetIp);
				reportInfo.setJumpTimes(hopIps.size());
				reportInfo.setTarget_ips(hopIps);
				reportInfo.setDuration(duration);
				reportInfo.setTimeOut(Integer.parseInt(routeConfig.getTimeOut()));
				// Success requires the last hop to be the target: with no finish line targetIp
				// stays "--", and with no hops lastHopIp is "", so both cases count as failures.
				reportInfo.setSuccess(targetIp.equals(lastHopIp));
				CreateReportInfo.addSummaryReport(reportInfo, reportInfo.getBusinessProcess(), reportInfo.getTestProcess());
				done++;
				if (reportInfo.isSuccess()) {
					successCount++;
				}
				hopSum += hopIps.size();
				sectionKPI = targetIp + "$" + hopIps.size() + "$" + duration + "(ms)$"
						+ (reportInfo.isSuccess() ? "100%" : "0%") + "$" + done * 100 / traces + "(%)";
			}
		}
		// Format is addresses$total ms$success rate$mean hops, using integer division and zeros
		// when nothing ran; for example 5 of 6 traces reaching the target with 50 hops in all
		// gives 83% and 8.
		finalKPI = urls.size() + "$" + (System.currentTimeMillis() - startTime) + "(ms)$"
				+ (done > 0 ? successCount * 100 / done : 0) + "%$" + (done > 0 ? hopSum / done : 0);
	}

	private String obtainDomain(String addr) {
		if (addr.toLowerCase().startsWith("http://") || addr.toLowerCase().startsWith("https://")) {
			addr = addr.split("/")[2];
		} else if (addr.contains("/")) {
			addr = addr.split("/")[0];
		}
		if (addr.contains(":")) {
			addr = addr.split(":")[0];
		}
		return addr;
	}

	private void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
		}
	}

	@Override
	public List<String> checkStatus2() {
		// Returns a copy of the whole history so far, because the list is never drained between
		// calls.
		return new ArrayList<String>(statusList);
	}

	@Override
	public void stopTask() {
		isStop = true;
	}

	/**
	 * The last hop of the running trace: hop$ip$avg delay$progress(%).
	 */
	@Override
	public String obtainProgressKPI() {
		List<String> result = new ArrayList<String>(traceResult);
		for (int i = result.size() - 1; i >= 0; i--) {
			String[] hop = result.get(i).split("\\s+");
			if (hop.length >= 2 && hop[0].matches("\\d+")) {
				String delay = hop.length >= 3 ? hop[2].split("/")[1] + "(ms)" : "*";
				int traces = routeConfig.getUrl().size() * routeConfig.getRepeat();
				return hop[0] + "$" + hop[1] + "$" + delay + "$" + (traceIndex * 100 / traces) + "(%)";
			}
		}
		return "";
	}

	@Override
	public String obtainSectionKPI() {
		return sectionKPI;
	}

	@Override
	public String obtainFinalKPI() {
		return finalKPI;
	}

	@Override
	public boolean isTestFinish() {
		return isFinish;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		// Returns only the lines added since the last call, so 3 lines and then 2 more come back
		// as 3 and then 2; taking a copy keeps the index and the sublist consistent while writers
		// append.
		List<String> list = new ArrayList<String>();
		if (Constance.summaryReport != null) {
			List<String> all = new ArrayList<String>(Constance.summaryReport);
			list.addAll(all.subList(summaryIndex, all.size()));
			summaryIndex = all.size();
		}
		return list;
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> list = new ArrayList<String>();
		if (Constance.detailReport != null) {
			List<String> all = new ArrayList<String>(Constance.detailReport);
			list.addAll(all.subList(detailIndex, all.size()));
			detailIndex = all.size();
		}
		return list;
	}

	@Override
	public void teardown4test() {
		isStop = true;
		statusList.clear();
		TraceRouteTaskInfo.getInstance().clear();
	}
}
