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

import com.chinamobile.ots.engine.auto.executor.kpiparser.DNSInfo;
import com.chinamobile.ots.nativemethod.CapacityRun;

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
 * F2: the DNS capacity asks the phone's DNS server (here the Wi-Fi DHCP one, a loopback zone) for
 * each name; a name the zone lacks gives the failure row. Its KPIs are read by the engine's DNSInfo.
 */
@RunWith(RobolectricTestRunner.class)
public class OTSDnsPlugTest {

	/** Answers A queries from a zone on a free loopback port, following a CNAME inside it. */
	private static DatagramSocket startDns() throws Exception {
		String text = "$TTL 60\n@ IN SOA ns.ots.test. admin.ots.test. 1 60 60 60 60\n@ IN NS ns.ots.test.\n"
				+ "ns IN A 127.0.0.1\nwww IN CNAME cdn.ots.test.\ncdn IN A 127.0.0.5\n";
		final Zone zone = new Zone(Name.fromString("ots.test."), new ByteArrayInputStream(text.getBytes("UTF-8")));
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[512];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					Message query = new Message(Arrays.copyOf(buf, p.getLength()));
					Message answer = new Message(query.getHeader().getID());
					answer.getHeader().setFlag(Flags.QR);
					answer.addRecord(query.getQuestion(), Section.QUESTION);
					SetResponse r = zone.findRecords(query.getQuestion().getName(), Type.A);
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
						answer.getHeader().setRcode(Rcode.NXDOMAIN);
					}
					byte[] out = answer.toWire();
					socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
				} catch (Exception e) {
					// closed
				}
			}
		});
		t.setDaemon(true);
		t.start();
		return socket;
	}

	@Test
	public void resolvesThroughThePhonesDnsServerAndReportsUnknownNameAsFailure() throws Exception {
		System.loadLibrary("OTSCapacitySDK");
		Application app = RuntimeEnvironment.getApplication();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		shadowOf(cm).setActiveNetworkInfo(wifi);
		DhcpInfo dhcp = new DhcpInfo();
		dhcp.dns1 = 0x0100007f; // 127.0.0.1, low byte first
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);

		CapacityRun run;
		try (DatagramSocket dns = startDns()) {
			run = new CapacityRun("com.evrerel.ots.plugin.dns.OTSDnsPlug", app,
					"{\"taskitemid\":\"04003\",\"taskitemname\":\"DNS\",\"taskitempara\": {\"addr\":\"www.ots.test,none.ots.test\","
							+ "\"repeat\":\"2\",\"taskinterval\":\"1\",\"timeout\":\"2\",\"addrtype\":\"0\",\"port\":\""
							+ dns.getLocalPort() + "\"}}");
		}
		assertEquals("success", run.setupResult);
		assertTrue(run.summary.get(0).endsWith("|summaryTitle"));
		// time, network, address, delay, servers, IPs, aliases, NX, success rate, codes
		String[] ok = run.summary.get(1).replace("|summaryContent", "").split(",");
		assertEquals("WIFI", ok[1]);
		assertTrue(Integer.parseInt(ok[3]) >= 0);
		assertEquals("\"www.ots.test\",\"127.0.0.1\",\"127.0.0.5\",\"cdn.ots.test\",--,100%",
				String.join(",", ok[2], ok[4], ok[5], ok[6], ok[7], ok[8]));
		String[] fail = run.summary.get(2).replace("|summaryContent", "").split(",");
		assertEquals("\"none.ots.test\",--,\"127.0.0.1\",\"N/A\",--,NXDOMAIN,0%",
				String.join(",", Arrays.copyOfRange(fail, 2, 9)));
		assertTrue(run.detail.get(1), run.detail.get(1).matches(".*,www\\.ots\\.test,127\\.0\\.0\\.5\\|detailContent"));
		assertTrue(run.detail.get(4), run.detail.get(4).endsWith(",none.ots.test,无|detailContent"));

		DNSInfo info = new DNSInfo();
		info.parseKPI(run.finalKPI, 2);
		assertEquals("2", info.getPropertyValue1());
		assertEquals("50(%)", info.getPropertyValue3());
		assertEquals("50", info.getTotalProgress());
		info.parseKPI(run.sectionKPI, 1);
		assertEquals("none.ots.test", info.getPropertyValue2());
		assertEquals("127.0.0.1", info.getPropertyValue3());
		assertEquals("100", info.getTotalProgress());
	}
}
