package com.evrerel.ping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.engine.auto.executor.kpiparser.PingInfo;
import com.chinamobile.ots.nativemethod.CapacityRun;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/**
 * F1: the ping capacity pings loopback with the system ping command, and a name that does not
 * resolve gives the failure row; its KPIs are read by the engine's PingInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class OTSPingPlugTest {

	@Test
	public void pingsLoopbackAndReportsUnknownNameAsFailure() throws Exception {
		CapacityRun run = new CapacityRun("com.evrerel.ping.OTSPingPlug", RuntimeEnvironment.getApplication(),
				"{\"taskitemid\":\"04002\",\"taskitemname\":\"PING\",\"taskitempara\": {\"addr\":\"127.0.0.1,nosuch.invalid\","
						+ "\"addrtype\":\"0\",\"packetsize\":\"64\",\"repeat\":\"2\",\"taskinterval\":\"1\",\"timeout\":\"2\",\"ttl\":\"32\"}}");
		assertEquals("success", run.setupResult);
		assertTrue(run.summary.get(0).endsWith("|summaryTitle"));
		// time, network, address, IP, size, TTL, sent, received, success, loss, min, avg, max
		String[] ok = run.summary.get(1).replace("|summaryContent", "").split(",");
		assertEquals("\"127.0.0.1\",127.0.0.1,64,32,2,2,100%,0%", String.join(",", Arrays.copyOfRange(ok, 2, 10)));
		assertTrue(Double.parseDouble(ok[11]) >= 0);
		String[] fail = run.summary.get(2).replace("|summaryContent", "").split(",");
		assertEquals("\"nosuch.invalid\",--,64,32,0,0,0%,100%,--,--,--",
				String.join(",", Arrays.copyOfRange(fail, 2, 13)));
		assertEquals(4, run.detail.size());
		assertTrue(run.detail.get(1), run.detail.get(1).matches(".*,\"127\\.0\\.0\\.1\",127\\.0\\.0\\.1,1,64,[0-9.]+,成功\\|detailContent"));
		assertTrue(run.detail.get(3), run.detail.get(3).endsWith(",\"nosuch.invalid\",--,--,--,--,失败|detailContent"));

		PingInfo info = new PingInfo();
		info.parseKPI(run.finalKPI, 2);
		assertEquals("2", info.getPropertyValue1());
		assertEquals("2", info.getPropertyValue2());
		assertEquals("100%", info.getPropertyValue3());
		assertEquals("100", info.getSingleProgress());
		info.parseKPI(run.sectionKPI, 1);
		assertEquals("nosuch.invalid", info.getPropertyValue1());
		assertEquals("0%", info.getPropertyValue2());
		assertEquals("100%", info.getPropertyValue5());
		assertEquals("100", info.getTotalProgress());
	}
}
