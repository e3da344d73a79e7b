package com.evrerel.ots.plugin.traceroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.engine.auto.executor.kpiparser.TraceRouteInfo;
import com.chinamobile.ots.nativemethod.CapacityRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * F3: the traceroute capacity traces each visited host's address (the engine's ext case), one
 * detail line per hop; a name that does not resolve gives the failure row. Its KPIs are read by
 * the engine's TraceRouteInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceRouteCapacityTest {

	@Test
	public void tracesLoopbackAndReportsUnknownNameAsFailure() throws Exception {
		System.loadLibrary("OTSCapacitySDK");
		CapacityRun run = new CapacityRun("com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug",
				RuntimeEnvironment.getApplication(),
				"{\"taskitemid\":\"04004\",\"taskitemname\":\"TraceRoute\",\"taskitempara\": {\"addr\":"
						+ "[{\"http://127.0.0.1/\":[\"127.0.0.1\"]},{\"nosuch.invalid\":[\"nosuch.invalid\"]}],"
						+ "\"taskinterval\":1,\"timeout\":1,\"isExtTraceRoute\":true,\"metric\":\"30\"}}");
		assertEquals("success", run.setupResult);
		assertEquals(2, run.detail.size());
		assertTrue(run.detail.get(1), run.detail.get(1).matches(
				".*,http://127\\.0\\.0\\.1/,127\\.0\\.0\\.1,[0-9.]+,[0-9.]+,[0-9.]+,[0-9.]+\\|detailContent"));
		// time, address, target IP, hops, hop IPs, duration, timeout, result, codes, delays
		assertTrue(run.summary.get(1), run.summary.get(1).matches(
				".*,\"http://127\\.0\\.0\\.1/\",127\\.0\\.0\\.1,1,\"127\\.0\\.0\\.1\",\\d+,1,成功,--,--,\"[0-9.]+,[0-9.]+,[0-9.]+,[0-9.]+;\"\\|summaryContent"));
		assertTrue(run.summary.get(2), run.summary.get(2).matches(
				".*,\"nosuch\\.invalid\",--,0,\"\",\\d+,1,失败,--,--,\"\"\\|summaryContent"));

		TraceRouteInfo info = new TraceRouteInfo();
		info.parseKPI(run.finalKPI, 2);
		assertEquals("2", info.getPropertyValue1());
		assertEquals("50%", info.getPropertyValue3());
		info.parseKPI(run.sectionKPI, 1);
		assertEquals("--", info.getPropertyValue1());
		assertEquals("0%", info.getPropertyValue4());
		assertEquals("100", info.getTotalProgress());
	}
}
