package com.evrerel.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.engine.auto.casefilecreator.PingCaseCreator;
import com.chinamobile.ots.engine.auto.control.EngineCaseRun;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * A ping case run by the engine pings loopback with the system ping command, and a name that
 * does not resolve gives the failure row; the engine's parser reads its KPIs.
 */
@RunWith(RobolectricTestRunner.class)
public class OTSPingPlugTest {

	@Test
	public void pingsLoopbackAndReportsUnknownNameAsFailure() throws Exception {
		PingCaseCreator creator = new PingCaseCreator();
		creator.setParamJsonStr(new String[] { "127.0.0.1", "nosuch.invalid" }, "64", "2", "1", "2", "32");
		EngineCaseRun run = new EngineCaseRun(RuntimeEnvironment.getApplication(), creator.createCaseJson());
		// time, network, address, IP, size, TTL, sent, received, success, loss, min, avg, max, then the engine's columns
		assertTrue(run.summary, run.summary.contains("测试时间,网络类型,目标地址,目标IP,包大小(byte),TTL,发送次数,接收次数,成功率,丢包率"));
		assertTrue(run.summary, run.summary.matches("(?s).*\r\n[0-9: -]+,\\w+,\"127\\.0\\.0\\.1\",127\\.0\\.0\\.1,64,32,2,2,100%,0%,[0-9.]+,[0-9.]+,[0-9.]+,.*"));
		assertTrue(run.summary, run.summary.matches("(?s).*\r\n[0-9: -]+,\\w+,\"nosuch\\.invalid\",--,64,32,0,0,0%,100%,--,--,--,.*"));
		assertTrue(run.detail, run.detail.matches("(?s).*\n[0-9: -]+,\"127\\.0\\.0\\.1\",127\\.0\\.0\\.1,2,64,[0-9.]+,成功,.*"));
		assertTrue(run.detail, run.detail.matches("(?s).*\n[0-9: -]+,\"nosuch\\.invalid\",--,--,--,--,失败,.*"));

		ExecutingResultParser parser = run.manager.createResultParser("04002");
		parser.parseKPI(run.finalKPI, 2);
		assertEquals("2", parser.getPropertyValue1());
		assertEquals("2", parser.getPropertyValue2());
		// the packets of the name that sent none count as lost
		assertEquals("50%", parser.getPropertyValue3());
		parser.parseKPI(run.sectionKPIs.get(run.sectionKPIs.size() - 1), 1);
		assertEquals("nosuch.invalid", parser.getPropertyValue1());
		assertEquals("0%", parser.getPropertyValue2());
		assertEquals("100", parser.getTotalProgress());
	}
}
