/*
 * Exercises the capacity library's JNI calls against loopback peers. These are a TCP ping to a
 * listening port and to a closed one, DNS lookups through a small UDP server built on dnsjava, and
 * timed download and upload runs against the JDK HTTP server. Ping and throughput results come
 * back through a Listener, whose calls list keeps one string per callback in arrival order and is
 * read as soon as the native call returns. DNS answers come back as a DNSResult.
 */
package com.chinamobile.ots.nativemethod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chinamobile.ots.nativemethod.struct.DNSResult;
import com.sun.net.httpserver.HttpServer;

import org.junit.BeforeClass;
import org.junit.Test;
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
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * libOTSCapacitySDK's TCP ping, DNS query and throughput run against loopback peers.
 */
public class OTSCapacityNativeMethodTest {

	/**
	 * Records each callback as a single string. Ping results are finish or error followed by ip,
	 * port and value, separated by spaces; throughput reports are status, time and bytes,
	 * separated by bars.
	 */
	public static class Listener {
		final List<String> calls = new ArrayList<String>();

		public void tcppingFinish(String targetIp, String port, String delay) {
			calls.add("finish " + targetIp + " " + port + " " + delay);
		}

		public void tcppingError(String targetIp, String port, String error) {
			calls.add("error " + targetIp + " " + port + " " + error);
		}

		public void onData(String status, String time, String bytes) {
			calls.add(status + "|" + time + "|" + bytes);
		}
	}

	@BeforeClass
	public static void load() {
		System.loadLibrary("OTSCapacitySDK");
	}

	@Test
	public void tcppingTimesConnectsToOpenAndClosedPorts() throws Exception {
		OTSCapacityNativeMethod nativeMethod = new OTSCapacityNativeMethod();
		Listener listener = new Listener();
		int closed;
		try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			// The return value is the connect delay, bounded here by 1000 because a loopback
			// connect is quick. tcppingFinish also receives the port and a delay.
			int delay = nativeMethod.tcpping("127.0.0.1", "127.0.0.1", String.valueOf(open.getLocalPort()), listener);
			assertTrue(delay >= 0 && delay < 1000);
			String[] call = listener.calls.get(0).split(" ");
			assertEquals("finish", call[0]);
			assertEquals(String.valueOf(open.getLocalPort()), call[2]);
			assertTrue(Double.parseDouble(call[3]) >= 0);
			// This port is taken while the listening socket is still open, so the two ports
			// differ, and once it is released nothing listens on it.
			try (ServerSocket s = new ServerSocket(0)) {
				closed = s.getLocalPort();
			}
		}
		// A refused connect returns -1 and reports tcppingError with the system's message. It is
		// entry 1 because the first ping already added entry 0.
		assertEquals(-1, nativeMethod.tcpping("127.0.0.1", "", String.valueOf(closed), listener));
		assertEquals("error 127.0.0.1 " + closed + " Connection refused", listener.calls.get(1));
	}

	/** Answers A queries on loopback from a zone, following a CNAME inside it. */
	private static DatagramSocket startDns() throws Exception {
		// dnsjava accepts a zone only with an SOA and an NS record at the origin. Here www is a
		// CNAME to cdn, and cdn has two A records.
		String text = "$TTL 60\n"
				+ "@ IN SOA ns.ots.test. admin.ots.test. 1 60 60 60 60\n"
				+ "@ IN NS ns.ots.test.\n"
				+ "ns IN A 127.0.0.1\n"
				+ "www IN CNAME cdn.ots.test.\n"
				+ "cdn IN A 127.0.0.5\n"
				+ "cdn IN A 127.0.0.6\n";
		final Zone zone = new Zone(Name.fromString("ots.test."), new ByteArrayInputStream(text.getBytes("UTF-8")));
		final DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[512];
			while (!socket.isClosed()) {
				try {
					DatagramPacket p = new DatagramPacket(buf, buf.length);
					socket.receive(p);
					// Only the received length is parsed, because the buffer is reused for every
					// packet.
					Message query = new Message(Arrays.copyOf(buf, p.getLength()));
					Message answer = new Message(query.getHeader().getID());
					answer.getHeader().setFlag(Flags.QR);
					answer.getHeader().setFlag(Flags.AA);
					answer.addRecord(query.getQuestion(), Section.QUESTION);
					Name name = query.getQuestion().getName();
					// A lookup of www first yields the CNAME. Its record goes into the answer and
					// the lookup repeats for the target, so the reply carries the CNAME and both
					// cdn addresses.
					SetResponse r = zone.findRecords(name, Type.A);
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
					} else if (r.isNXDOMAIN()) {
						answer.getHeader().setRcode(Rcode.NXDOMAIN);
					}
					byte[] out = answer.toWire();
					socket.send(new DatagramPacket(out, out.length, p.getSocketAddress()));
				} catch (Exception e) {
					// closed
				}
			}
		});
		// The thread is a daemon so that one still blocked in receive does not keep the JVM alive.
		// Closing the socket makes receive throw, and the loop then sees isClosed and ends.
		t.setDaemon(true);
		t.start();
		return socket;
	}

	@Test
	public void runDResolvesThroughTheGivenServer() throws Exception {
		OTSCapacityNativeMethod nativeMethod = new OTSCapacityNativeMethod();
		try (DatagramSocket dns = startDns()) {
			int port = dns.getLocalPort();
			DNSResult result = nativeMethod.runD("127.0.0.1", port, 2, "www.ots.test");
			// The two A records may come back in either order, so the comma-separated result is
			// compared as a set.
			assertEquals(new HashSet<String>(Arrays.asList("127.0.0.5", "127.0.0.6")),
					new HashSet<String>(Arrays.asList(result.result.split(","))));
			// The CNAME target is reported without the trailing dot of its zone form.
			assertEquals("cdn.ots.test", result.cname);
			assertTrue(Integer.parseInt(result.delay) >= 0);

			// No such name: no address, which the Java side tells from a failure.
			result = nativeMethod.runD("127.0.0.1", port, 2, "none.ots.test");
			// An unknown name gives empty strings rather than -1, which is what marks a failure.
			assertEquals("", result.result);
			assertEquals("", result.cname);
		}
		int closed;
		try (DatagramSocket s = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
			closed = s.getLocalPort();
		}
		// Nothing answers on the released port, so the query fails and result is -1.
		assertEquals("-1", nativeMethod.runD("127.0.0.1", closed, 1, "www.ots.test").result);
	}

	@Test
	public void runTReportsEachSecondAndTheWholeRun() throws Exception {
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Sends for at most 10 s, or reads what is put.
		http.createContext("/stream", ex -> {
			// A PUT is read to the end before the reply, so the client can send its whole body.
			if ("PUT".equals(ex.getRequestMethod())) {
				InputStream in = ex.getRequestBody();
				byte[] buf = new byte[65536];
				while (in.read(buf) >= 0) {
				}
				ex.sendResponseHeaders(200, -1);
				ex.close();
				return;
			}
			// A GET streams 16 KB chunks with no declared length until 10 s pass or the client
			// goes away.
			ex.sendResponseHeaders(200, 0);
			long end = System.currentTimeMillis() + 10000;
			try (OutputStream out = ex.getResponseBody()) {
				byte[] chunk = new byte[16384];
				while (System.currentTimeMillis() < end) {
					out.write(chunk);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
		try {
			String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/stream";
			OTSCapacityNativeMethod nativeMethod = new OTSCapacityNativeMethod();
			// Each direction gets a fresh Listener, so its calls hold that run alone.
			for (String type : new String[] { "download", "upload" }) {
				String prefix = type.equals("upload") ? "UP" : "DOWN";
				Listener callback = new Listener();
				// 4000 kbit/s is 500000 bytes a second.
				nativeMethod.runT(url, "0", "4000", "2", type, "", callback);
				List<String> calls = callback.calls;
				// libcurl calls back about once a second, less often under a limit.
				assertTrue(calls.toString(), calls.size() >= 2);
				// Every report except the last two must be a per-second BEGIN. Then come one END
				// and one BEGINTOEND OVER that covers the whole run.
				for (String c : calls.subList(0, calls.size() - 2)) {
					assertTrue(c, c.startsWith(prefix + "_BEGIN|"));
				}
				assertTrue(calls.get(calls.size() - 2).startsWith(prefix + "_END|"));
				String[] over = calls.get(calls.size() - 1).split("\\|");
				assertEquals(prefix + "_BEGINTOEND OVER", over[0]);
				// The whole run should take 2 s, the value passed fourth, give or take 0.3 s.
				assertEquals(2.0, Double.parseDouble(over[1]), 0.3);
				// At 500000 bytes a second, 2 s carry about 1000000 bytes. The bounds checked
				// below allow from a tenth of that up to five times it.
				long sum = 0;
				// The OVER byte total must equal the sum of the bytes in every BEGIN and END
				// report.
				for (String c : calls.subList(0, calls.size() - 1)) {
					sum += Long.parseLong(c.split("\\|")[2]);
				}
				assertEquals(Long.parseLong(over[2]), sum);
				// libcurl keeps to the limit on average over some seconds; unlimited, loopback
				// carries far more.
				assertTrue(calls.toString(), sum > 100000 && sum < 5000000);
			}
		} finally {
			http.stop(0);
		}
	}
}
