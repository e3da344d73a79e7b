/*
 * Drives the libcurl JNI wrapper against loopback HTTP and FTP peers and checks the events it
 * reports. HTTP downloads are given LOADER, which resolves HttpDownloadCallback to Recorder, so
 * their callbacks land in the static EVENTS map under their thread ID, and awaitFinish polls that
 * map. FTP calls take a Recorder directly and are polled through its own list with awaitOwn. Each
 * event is an array whose first element names the callback and whose remaining elements are its
 * arguments, without the thread ID.
 */
package com.chinamobile.ots.nativemethod;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * libLibcurlTest against loopback peers (the JDK's HTTP server, Apache FtpServer), reporting
 * through the methods that HttpDownloadCallback defines.
 */
public class LibcurlNativeMethodTest {

	/** Stands where the program's loader hands the native side HttpDownloadCallback. */
	public static class Recorder {
		/**
		 * Shared by every Recorder and every test and keyed by thread ID, so IDs must differ
		 * across the whole class. Copy-on-write lists let the polling thread read while native
		 * threads append.
		 */
		static final Map<String, List<String[]>> EVENTS = new ConcurrentHashMap<String, List<String[]>>();
		final List<String[]> own = new CopyOnWriteArrayList<String[]>();

		private void add(String threadID, String... event) {
			own.add(event);
			EVENTS.computeIfAbsent(threadID, k -> new CopyOnWriteArrayList<String[]>()).add(event);
		}

		public void start(String threadID, String url) {
			add(threadID, "start", url);
		}

		public void porgress(String speed, String threadID, String url) {
			add(threadID, "porgress", speed);
		}

		/**
		 * Decodes each byte array with the platform charset and stores the event as [header,
		 * namelookup, connect, firstbyte, total, redirect, ip, code, type]. The tests therefore
		 * read the status code at index 7 and the redirect target at index 5.
		 */
		public void header(byte[] threadID, byte[] namelookup, byte[] connect, byte[] firstbyte, byte[] total,
				byte[] redirect, byte[] ip, byte[] code, byte[] type) {
			add(new String(threadID), "header", new String(namelookup), new String(connect), new String(firstbyte),
					new String(total), new String(redirect), new String(ip), new String(code), new String(type));
		}

		/**
		 * Stored as [finish, success, savePath, url, avgSpeed, totalSize, headers]. Index 1 holds
		 * a code and message such as 0:No error, and index 5 holds the byte count.
		 */
		public void finish(String success, String savePath, String threadID, String url, String avgSpeed,
				String totalSize, byte[] headers) {
			add(threadID, "finish", success, savePath, url, avgSpeed, totalSize, new String(headers));
		}
	}

	/**
	 * Answers HttpDownloadCallback with Recorder and hands every other name to the test's own
	 * loader. A lookup through this loader therefore gets a class that has the callback methods.
	 */
	private static final ClassLoader LOADER = new ClassLoader(LibcurlNativeMethodTest.class.getClassLoader()) {
		@Override
		protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
			if (name.equals("com.chinamobile.ots.nativemethod.HttpDownloadCallback")) {
				return Recorder.class;
			}
			return super.loadClass(name, resolve);
		}
	};

	private static final byte[] BODY = new byte[300000];
	private static HttpServer http;
	private static String base;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		System.loadLibrary("LibcurlTest");
		new Random(6).nextBytes(BODY);
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		base = "http://127.0.0.1:" + http.getAddress().getPort();
		http.createContext("/file", ex -> {
			ex.getResponseHeaders().add("Content-Type", "application/octet-stream");
			ex.getResponseHeaders().add("X-Cache", "HIT from loopback");
			ex.sendResponseHeaders(200, BODY.length);
			ex.getResponseBody().write(BODY);
			ex.close();
		});
		http.createContext("/moved", ex -> {
			ex.getResponseHeaders().add("Location", base + "/file");
			// Length -1 sends the 302 with no body, so all of the client's data comes from
			// following Location to /file.
			ex.sendResponseHeaders(302, -1);
			ex.close();
		});
		// Sends a little every 100 ms for at most 20 s.
		http.createContext("/slow", ex -> {
			// Length 0 gives chunked output with no declared size. The loop makes 200 writes of
			// 100 bytes, one every 100 ms, which comes to about 20 s and 20000 bytes.
			ex.sendResponseHeaders(200, 0);
			try (OutputStream out = ex.getResponseBody()) {
				for (int i = 0; i < 200; i++) {
					out.write(new byte[100]);
					out.flush();
					Thread.sleep(100);
				}
			} catch (Exception e) {
				// the client went away
			}
		});
		// The default executor runs every handler on the single dispatcher thread, so one /slow
		// request would hold up all the others. A cached pool lets the requests run side by side.
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	@AfterClass
	public static void stopServer() {
		http.stop(0);
	}

	private static List<String[]> awaitFinish(String threadID) throws InterruptedException {
		// Polls up to 300 times, 100 ms apart (about 30 s), and returns once the last event
		// recorded for the ID is a finish.
		for (int i = 0; i < 300; i++) {
			List<String[]> events = Recorder.EVENTS.get(threadID);
			if (events != null && "finish".equals(events.get(events.size() - 1)[0])) {
				return events;
			}
			Thread.sleep(100);
		}
		throw new AssertionError("no finish for " + threadID);
	}

	private static List<String[]> only(List<String[]> events, String kind) {
		List<String[]> r = new ArrayList<String[]>();
		for (String[] e : events) {
			if (e[0].equals(kind)) {
				r.add(e);
			}
		}
		return r;
	}

	@Test
	public void downloadsOverHttpOnSeveralThreadsReportingEachResponse() throws Exception {
		LibcurlNativeMethod nativeMethod = new LibcurlNativeMethod();
		nativeMethod.globalInit();
		List<File> files = new ArrayList<File>();
		// All three downloads start before any is awaited, so they run at the same time under the
		// IDs http-0 to http-2.
		for (int i = 0; i < 3; i++) {
			File f = new File(tmp.getRoot(), i + ".jpg");
			files.add(f);
			nativeMethod.doHttpDownload(base + "/moved", "OTS-UA", "10", f.getPath(), "false", "http-" + i, LOADER);
		}
		for (int i = 0; i < 3; i++) {
			List<String[]> events = awaitFinish("http-" + i);
			assertEquals("start", events.get(0)[0]);
			assertEquals(base + "/moved", events.get(0)[1]);
			List<String[]> headers = only(events, "header");
			// There is one header event per response: the 302 from /moved, then the 200 from
			// /file.
			assertEquals(2, headers.size());
			assertEquals("302", headers.get(0)[7]);
			assertEquals(base + "/file", headers.get(0)[5]);
			String[] last = headers.get(1);
			assertEquals("200", last[7]);
			// The final 200 has no redirect, so that field comes back empty, and index 6 holds the
			// peer address.
			assertEquals("", last[5]);
			assertEquals("127.0.0.1", last[6]);
			assertEquals("application/octet-stream", last[8]);
			// Indexes 1 to 4 are the name-lookup, connect, first-byte and total times, each a
			// non-negative number.
			for (int t = 1; t <= 4; t++) {
				assertTrue(Double.parseDouble(last[t]) >= 0);
			}
			String[] finish = only(events, "finish").get(0);
			assertEquals("0:No error", finish[1]);
			assertEquals(files.get(i).getPath(), finish[2]);
			assertEquals(String.valueOf(BODY.length), finish[5]);
			// The raw header text covers both responses: the 302 status line and the 200's X-Cache
			// line. The comparison is in lower case so it holds however the server cases the
			// header name.
			assertTrue(finish[6].contains("HTTP/1.1 302") && finish[6].toLowerCase().contains("x-cache: hit from loopback"));
			assertArrayEquals(BODY, Files.readAllBytes(files.get(i).toPath()));
		}
		nativeMethod.globalCleanup();
	}

	@Test
	public void downloadsAndUploadsOverFtp() throws Exception {
		File home = tmp.newFolder("home");
		File local = tmp.newFile("up.bin");
		Files.write(local.toPath(), BODY);
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listenerFactory = new ListenerFactory();
		listenerFactory.setServerAddress("127.0.0.1");
		listenerFactory.setPort(0);
		factory.addListener("default", listenerFactory.createListener());
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		BaseUser user = new BaseUser();
		user.setName("ots");
		user.setPassword("secret");
		user.setHomeDirectory(home.getPath());
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		users.save(user);
		factory.setUserManager(users);
		FtpServer server = factory.createServer();
		server.start();
		try {
			Listener listener = factory.getListener("default");
			String ip = "127.0.0.1:" + listener.getPort();
			LibcurlNativeMethod nativeMethod = new LibcurlNativeMethod();

			Recorder up = new Recorder();
			// This Recorder is passed in directly rather than found through LOADER, so its events
			// are read from own.
			nativeMethod.doFtpUpload(ip, "ots", "secret", local.getPath(), up);
			String[] finish = awaitOwn(up);
			assertEquals("0:No error", finish[1]);
			assertEquals(String.valueOf(BODY.length), finish[5]);
			// The start URL is the server address plus the local file's name, which is why the
			// upload is stored as up.bin in the home directory.
			assertEquals("ftp://" + ip + "/up.bin", up.own.get(0)[1]);
			assertArrayEquals(BODY, Files.readAllBytes(new File(home, "up.bin").toPath()));

			Recorder down = new Recorder();
			nativeMethod.doFtpDownload(ip, "ots", "secret", "/up.bin", down);
			finish = awaitOwn(down);
			assertEquals("0:No error", finish[1]);
			assertEquals(String.valueOf(BODY.length), finish[5]);
			// 226 is the FTP reply that closes a completed transfer, and it arrives in the code
			// field of the header event.
			assertEquals("226", only(down.own, "header").get(0)[7]);
		} finally {
			server.stop();
		}
	}

	private static String[] awaitOwn(Recorder r) throws InterruptedException {
		// Stops once the last own event is a finish, or after 300 polls. An empty list counts as
		// not finished.
		for (int i = 0; i < 300 && !"finish".equals(r.own.isEmpty() ? null : r.own.get(r.own.size() - 1)[0]); i++) {
			Thread.sleep(100);
		}
		List<String[]> f = only(r.own, "finish");
		assertEquals(1, f.size());
		return f.get(0);
	}

	/** The Java side counts a finish whose text holds a '0' as a success, one with "timeout" as a timeout. */
	@Test
	public void failedTimedOutAndStoppedDownloadsStillFinish() throws Exception {
		int closed;
		try (ServerSocket s = new ServerSocket(0)) {
			closed = s.getLocalPort();
		}
		LibcurlNativeMethod nativeMethod = new LibcurlNativeMethod();
		String path = new File(tmp.getRoot(), "x.apk").getPath();
		nativeMethod.doHttpDownload("http://127.0.0.1:" + closed + "/x", "OTS-UA", "5", path, "false", "refused", LOADER);
		// Both calls hit the slow endpoint with 1 as the third string argument. The first must
		// time out, while the second, which differs only by passing true, must still be running
		// 1.5 s later.
		nativeMethod.doHttpDownload(base + "/slow", "OTS-UA", "1", path + "1", "false", "timeout", LOADER);
		nativeMethod.doHttpDownload(base + "/slow", "OTS-UA", "1", path + "2", "true", "stopped", LOADER);

		List<String[]> refused = awaitFinish("refused");
		assertTrue(only(refused, "header").isEmpty());
		String success = only(refused, "finish").get(0)[1];
		assertEquals("7:Couldn't connect to server", success);
		// The success text must contain no '0', or the Java side would count this failure as a
		// success. Nothing was received, so index 5 is 0.
		assertFalse(success.contains("0"));
		assertEquals("0", only(refused, "finish").get(0)[5]);

		String timedOut = only(awaitFinish("timeout"), "finish").get(0)[1];
		assertTrue(timedOut, timedOut.toLowerCase().contains("timeout") && !timedOut.contains("0"));

		Thread.sleep(1500);
		List<String[]> running = Recorder.EVENTS.get("stopped");
		assertNotNull(running);
		assertFalse(only(running, "porgress").isEmpty());
		nativeMethod.stopAllHttpDownloadThread();
		String[] stopped = only(awaitFinish("stopped"), "finish").get(0);
		// Code 42 is the abort caused by a callback. A size above 0 in index 5 shows that the
		// bytes received before the stop are still reported.
		assertEquals("42:Operation was aborted by an application callback", stopped[1]);
		assertTrue(Long.parseLong(stopped[5]) > 0);
	}
}
