package com.evrerel.ots.plugin.traceroute;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.engine.auto.casefilecreator.TraceRouteCaseCreator;
import com.chinamobile.ots.engine.auto.control.EngineCaseRun;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A traceroute case as the engine makes it for visited hosts traces each host's address, one
 * detail line per hop; a name that does not resolve gives the failure row. The engine's parser
 * reads its KPIs.
 */
@RunWith(RobolectricTestRunner.class)
public class TraceRouteCapacityTest {

	@Test
	public void tracesLoopbackAndReportsUnknownNameAsFailure() throws Exception {
		System.loadLibrary("OTSCapacitySDK");
		TraceRouteCaseCreator creator = new TraceRouteCaseCreator();
		creator.setExtParamJsonStr("[{\"http://127.0.0.1/\":[\"127.0.0.1\"]},{\"nosuch.invalid\":[\"nosuch.invalid\"]}]",
				"1", "1", "30");
		EngineCaseRun run = new EngineCaseRun(RuntimeEnvironment.getApplication(), creator.createCaseJson());
		assertTrue(run.detail, run.detail.contains("测试时间,目标地址,路由IP,最小时延(ms),平均时延(ms),最大时延(ms),平均偏差(ms)"));
		assertTrue(run.detail, run.detail.matches(
				"(?s).*\n[0-9: -]+,http://127\\.0\\.0\\.1/,127\\.0\\.0\\.1,[0-9.]+,[0-9.]+,[0-9.]+,[0-9.]+,.*"));
		// time, address, target IP, hops, hop IPs, duration, timeout, result, codes, hop delays
		assertTrue(run.summary, run.summary.matches("(?s).*\r\n[0-9: -]+,\"http://127\\.0\\.0\\.1/\",127\\.0\\.0\\.1,1,"
				+ "\"127\\.0\\.0\\.1\",\\d+,1,成功,--,--,\"[0-9.]+,[0-9.]+,[0-9.]+,[0-9.]+;\",.*"));
		assertTrue(run.summary, run.summary.matches("(?s).*\r\n[0-9: -]+,\"nosuch\\.invalid\",--,0,\"\",\\d+,1,失败,--,--,\"\",.*"));

		ExecutingResultParser parser = run.manager.createResultParser("04004");
		parser.parseKPI(run.finalKPI, 2);
		assertEquals("2", parser.getPropertyValue1());
		assertEquals("50%", parser.getPropertyValue3());
		parser.parseKPI(run.sectionKPIs.get(run.sectionKPIs.size() - 1), 1);
		assertEquals("--", parser.getPropertyValue1());
		assertEquals("0%", parser.getPropertyValue4());
		assertEquals("100", parser.getTotalProgress());
	}
}
