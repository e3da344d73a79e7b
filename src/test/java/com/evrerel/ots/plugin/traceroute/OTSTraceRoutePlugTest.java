/*
 * Runs the plug-in's native traceroute on loopback and checks the lines it adds to the list
 * registered with the TraceRouteTaskInfo singleton. The static ThreadId decides which call's
 * output is kept. The list must be registered before tracing, and the singleton is cleared
 * afterwards.
 */
package com.evrerel.ots.plugin.traceroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evrerel.ots.plugin.traceroute.report.CreateReportInfo;
import com.evrerel.ots.plugin.traceroute.report.TraceRouteInfo;
import com.evrerel.ots.plugin.traceroute.utils.TraceRouteTaskInfo;

import org.junit.Test;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The traceroute plug-in's native trace, reporting through TracerouteCallback into the task
 * info, on loopback.
 */
public class OTSTraceRoutePlugTest {

	@Test
	public void tracesLoopbackHopByHop() {
		// The native library has to be loaded before the first native traceroute call.
		System.loadLibrary("OTSCapacitySDK");
		CopyOnWriteArrayList<String> results = new CopyOnWriteArrayList<String>();
		TraceRouteTaskInfo.getInstance().addExcueteResult(results);
		OTSTraceRoutePlug.ThreadId = "7";
		try {
			new OTSTraceRoutePlug().traceroute("127.0.0.1", "30", "1", "7");
			// Results under another id are dropped.
			new OTSTraceRoutePlug().traceroute("127.0.0.1", "30", "1", "8");
		} finally {
			// Clearing in finally stops the registered list from reaching other tests, even when a
			// trace throws.
			TraceRouteTaskInfo.getInstance().clear();
		}
		List<String> lines = results;
		// Two lines: a hop line from the trace under id 7, then a line holding only the target
		// address.
		assertEquals(2, lines.size());
		// Hop line: hop number, hop IP, then four slash-separated delays.
		assertTrue(lines.get(0), lines.get(0).matches("1 127\\.0\\.0\\.1 [0-9.]+/[0-9.]+/[0-9.]+/[0-9.]+"));
		// The "--" arguments stand in for the values the parser is not given here.
		TraceRouteInfo hop = CreateReportInfo.pasreTraceRouteIp(lines.get(0), "--", "--");
		assertEquals("127.0.0.1", hop.getTraceRouteIp());
		assertTrue(Double.parseDouble(hop.getMinDelay()) >= 0);
		assertEquals("127.0.0.1", lines.get(1));
	}
}
