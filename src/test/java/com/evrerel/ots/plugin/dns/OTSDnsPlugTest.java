/*
 * Starts a small DNS server on a loopback UDP port that answers from an in-memory zone, and points
 * the Robolectric Wi-Fi DHCP DNS at 127.0.0.1. It then runs a DNS case for three names through the
 * engine against the server's port. The summary and detail texts are matched row by row, and the
 * engine's parser for case 04003 reads the final and last section KPIs.
 */
package com.evrerel.ots.plugin.dns;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.chinamobile.ots.engine.auto.casefilecreator.DnsCaseCreator;
import com.chinamobile.ots.engine.auto.control.EngineCaseRun;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.xbill.DNS.Flags;
import org.xbill.DNS.Message;
import org.xbill.DNS.Name;
import org.xbill.DNS.RRset;
import org.xbill.DNS.Rcode;
import org.xbill.DNS.Record;
import org.xbill.DNS.Section;
import org.xbill.DNS.SetResponse;
import org.xbill.DNS.Type;
import org.xbill.DNS.Zone;

import java.io.ByteArrayInputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;

/**
 * A DNS case run by the engine asks the phone's DNS server (here the Wi-Fi DHCP one, a loopback zone) for
 * each name; a name the zone lacks gives the failure row. The engine's parser reads its KPIs.
 */
@RunWith(RobolectricTestRunner.class)
public class OTSDnsPlugTest {

	/** Answers A queries from a zone on a free loopback port, following a CNAME inside it. */
	private static DatagramSocket startDns() throws Exception {
		String text = "$TTL 60\n@ IN SOA ns.ots.test. admin.ots.test. 1 60 60 60 60\n@ IN NS ns.ots.test.\n"
				+ "ns IN A 127.0.0.1\nwww IN CNAME cdn.ots.test.\ncdn IN A 127.0.0.5\nxn--fiqs8s IN A 127.0.0.6\n";
		final Zone zone = new Zone(Name.fromString("ots.test."), new ByteArrayInputStream(text.getBytes("UTF-8")));
		// Port 0 picks a free port, read later through getLocalPort.
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			// 512 bytes is the classic limit of a DNS message over UDP; the buffer is reused for
			// every query.
			byte[] buf = new byte[512];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					// Only the received length is parsed, since the reused buffer may hold bytes
					// of an earlier, longer query.
					Message query = new Message(Arrays.copyOf(buf, p.getLength()));
					// The reply keeps the query's ID and sets QR, so the client can match it to
					// its query as a response.
					Message answer = new Message(query.getHeader().getID());
					answer.getHeader().setFlag(Flags.QR);
					answer.addRecord(query.getQuestion(), Section.QUESTION);
					SetResponse r = zone.findRecords(query.getQuestion().getName(), Type.A);
					// One CNAME step is followed: the CNAME record goes into the answer, then the
					// target's A records, so www gives the CNAME and then 127.0.0.5.
					if (r.isCNAME()) {
						answer.addRecord(r.getCNAME(), Section.ANSWER);
						r = zone.findRecords(r.getCNAME().getTarget(), Type.A);
					}
					if (r.isSuccessful()) {
						for (RRset set : r.answers()) {
							for (Record rec : set.rrs()) {
								answer.addRecord(rec, Section.ANSWER);
							}
						}
					} else {
						// A failed lookup sends NXDOMAIN with no answer records.
						answer.getHeader().setRcode(Rcode.NXDOMAIN);
					}
					byte[] out = answer.toWire();
					socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
				} catch (Exception e) {
					// closed
				}
			}
		});
		// As a daemon the thread cannot keep the JVM alive; its loop ends once the socket is
		// closed.
		t.setDaemon(true);
		t.start();
		return socket;
	}

	@Test
	public void resolvesThroughThePhonesDnsServerAndReportsUnknownNameAsFailure() throws Exception {
		// The engine's native SDK library is loaded before the case runs.
		System.loadLibrary("OTSCapacitySDK");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Wi-Fi is made the active connected network, which the summary rows show as WIFI.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.dns1 = 0x0100007f; // 127.0.0.1, low byte first
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

		EngineCaseRun run;
		// The server lives only for the case run; leaving the try closes the socket and ends its
		// thread.
		try (DatagramSocket dns = startDns()) {
			DnsCaseCreator creator = new DnsCaseCreator();
			// Three names, the settings 2, 1 and 60, and the server's port, which differs from the
			// standard DNS port.
			creator.setParamJsonStr(new String[] { "www.ots.test", "xn--fiqs8s.ots.test", "none.ots.test" }, "2", "1", "60",
					String.valueOf(dns.getLocalPort()));
			run = new EngineCaseRun(app, creator.createCaseJson());
		}
		// time, network, address, delay, servers, IPs, aliases, NX, success rate, codes, then the engine's columns
		assertTrue(run.summary, run.summary.contains("测试时间,网络类型,目标地址,解析时延(ms),DNS服务器,解析IP,别名,NX,解析成功率"));
		assertTrue(run.summary, run.summary.matches(
				"(?s).*\r\n[0-9: -]+,WIFI,\"www\\.ots\\.test\",\\d+,\"127\\.0\\.0\\.1\",\"127\\.0\\.0\\.5\",\"cdn\\.ots\\.test\",--,100%,--,--,.*"));
		// an encoded international name holds "--" and is still asked for
		assertTrue(run.summary, run.summary.matches(
				"(?s).*\r\n[0-9: -]+,WIFI,\"xn--fiqs8s\\.ots\\.test\",\\d+,\"127\\.0\\.0\\.1\",\"127\\.0\\.0\\.6\",--,--,100%,--,--,.*"));
		// The unknown name shows no delay, N/A as its IP, NXDOMAIN and 0%.
		assertTrue(run.summary, run.summary.matches(
				"(?s).*\r\n[0-9: -]+,WIFI,\"none\\.ots\\.test\",--,\"127\\.0\\.0\\.1\",\"N/A\",--,NXDOMAIN,0%,--,--,.*"));
		assertTrue(run.detail, run.detail.matches("(?s).*\n[0-9: -]+,www\\.ots\\.test,127\\.0\\.0\\.5,.*"));
		assertTrue(run.detail, run.detail.matches("(?s).*\n[0-9: -]+,none\\.ots\\.test,无,.*"));

		// The final KPI counts 3 names with 2 resolved, 2/3 = 66.7%, shown as 66(%) and progress
		// 66.
		ExecutingResultParser parser = run.manager.createResultParser("04003");
		parser.parseKPI(run.finalKPI, 2);
		assertEquals("3", parser.getPropertyValue1());
		assertEquals("66(%)", parser.getPropertyValue3());
		assertEquals("66", parser.getTotalProgress());
		parser.parseKPI(run.sectionKPIs.get(run.sectionKPIs.size() - 1), 1);
		assertEquals("none.ots.test", parser.getPropertyValue2());
		assertEquals("127.0.0.1", parser.getPropertyValue3());
		assertEquals("100", parser.getTotalProgress());
	}
}
