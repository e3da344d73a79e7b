/*
 * Stand-in for the HTTP capacity (file OTS_Http.apk, test type 03001, task items "httpdownload" and
 * "httpupload"), which is not in the repository. The engine loads it by class name and calls it by
 * reflection like any capacity. It does the transfer for real, "runtime" times (Case<taskitemname>.json:
 * "url", "runtime", "timeout" in ms, "filesize" in MB for an upload):
 *   download: a GET of the url, the body read to its end;
 *   upload: a POST of a generated file of "filesize" MB (random bytes, in the case's temp folder) as
 *     multipart/form-data in the form of the server's file action (text part "picname", file part
 *     "img"); success is an HTTP 2xx answer.
 * It times each run (delay to the first byte or to the answer, duration, bytes) and writes
 *   status lines: "<t> 开始下载|上传 <url>", "<t> 下载|上传完成 <bytes>B <ms>ms" or "<t> 下载|上传失败 <reason>",
 *     and a "|result" line at the end;
 *   detail rows: a "|detailTitle" row, then one "|detailContent" row per run (time, url, bytes, delay,
 *     duration, speed, result), to which the engine adds its network columns;
 *   the summary, one "|summaryTitle" row and one "|summaryContent" row for the whole case:
 *     测试时间,测试类型,下载地址|上传地址,文件大小(MB),时延(ms),测试时长(s),平均速率(Mbps),最大速率(Mbps),成功率
 *     (the engine adds the CPU, memory, GPS and network columns);
 *   KPIs as HttpInfo reads them: progress "<url>$<s>(s)$<Mbps>(Mbps)$<n>(%)" (n of this run, each
 *     second and at its end), section "<url>$<delay>(ms)$<Mbps>(Mbps)$<success rate>$<n>(%)" (n of the
 *     runs; "--" and 0 before the first run ends, so the screens have a total progress from the start),
 *     final "1$<success rate>$<delay>(ms)$<Mbps>(Mbps)".
 * Speeds are in Mbps (10^6 bits a second); the maximum is the best whole second, or the average when
 * a run lasts less than a second. stopTask ends the transfer early.
 */
package standin.http;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.nativemethod.CapacityInterface;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class HttpCapacity implements CapacityInterface {
	private static final String TAG = "HttpCapacity";
	private static final String BOUNDARY = "----OTSHttpBoundary";

	private boolean isUpload = false;
	private String url = "";
	private int runtime = 1;
	private int timeout = 30000;
	private double fileSizeMB = 1;
	private String tempPath = "";

	private volatile boolean isFinish = false;
	private volatile boolean isStop = false;
	private final List<String> statusList = new CopyOnWriteArrayList<String>();
	private final List<String> detailList = new CopyOnWriteArrayList<String>();
	private final List<String> summaryList = new CopyOnWriteArrayList<String>();
	private int detailIndex = 0;
	private int summaryIndex = 0;
	private String progressKPI = "";
	private String sectionKPI = "";
	private String finalKPI = "";

	/** The figures of one transfer (times in ns). */
	private long bytes;
	private long delay;
	private long duration;
	private double maxSpeed;

	@Override
	public String setup4test(Context context, Bundle data) {
		String json = data.getString("taskItemParam");
		if (TextUtils.isEmpty(json) && !TextUtils.isEmpty(data.getString("taskItemParamPath"))) {
			json = read(data.getString("taskItemParamPath"));
		}
		try {
			JSONObject caseJson = new JSONObject(json);
			isUpload = caseJson.optString("taskitemname").toLowerCase(Locale.US).contains("upload");
			JSONObject para = caseJson.getJSONObject("taskitempara");
			url = para.getString("url");
			runtime = Math.max(1, para.optInt("runtime", 1));
			timeout = para.optInt("timeout", 30000);
			fileSizeMB = para.optDouble("filesize", 1);
		} catch (Exception e) {
			Log.e(TAG, "http param error: " + e);
			return "http param error|fail";
		}
		tempPath = String.valueOf(data.getString("taskItemTempPath"));
		return "success";
	}

	@Override
	public void executeTest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					test();
				} catch (Exception e) {
					Log.e(TAG, "http test failed: " + e);
				}
				isFinish = true;
			}
		}).start();
	}

	private void test() throws IOException {
		String what = isUpload ? "上传" : "下载";
		String testTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		detailList.add("时间,地址,大小(Byte),时延(ms),时长(ms),速率(Mbps),结果|detailTitle");
		File file = isUpload ? generate() : null;
		int success = 0;
		long totalBytes = 0, totalDelay = 0, totalDuration = 0;
		double max = 0;
		sectionKPI = url + "$--(ms)$--(Mbps)$--$0(%)";
		for (int i = 1; i <= runtime && !isStop; i++) {
			statusList.add(now() + " 开始" + what + " " + url);
			bytes = 0;
			delay = 0;
			duration = 0;
			maxSpeed = 0;
			String result;
			try {
				if (isUpload) {
					upload(file);
				} else {
					download();
				}
				success++;
				totalBytes += bytes;
				totalDelay += delay;
				totalDuration += duration;
				max = Math.max(max, maxSpeed);
				result = "成功";
				statusList.add(now() + " " + what + "完成 " + bytes + "B " + ms(duration) + "ms");
			} catch (IOException e) {
				result = "失败";
				statusList.add(now() + " " + what + "失败 " + e.getMessage());
			}
			String speed = format(mbps(bytes, duration));
			detailList.add(now() + ",\"" + url + "\"," + bytes + "," + ms(delay) + "," + ms(duration) + "," + speed + ","
					+ result + "|detailContent");
			sectionKPI = url + "$" + ms(delay) + "(ms)$" + speed + "(Mbps)$" + success * 100 / i + "%$" + i * 100 / runtime
					+ "(%)";
		}
		if (file != null) {
			file.delete();
		}
		String rate = success * 100 / runtime + "%";
		String avgSpeed = format(mbps(totalBytes, totalDuration));
		String avgDelay = success == 0 ? "--" : String.valueOf(ms(totalDelay / success));
		String size = success == 0 ? "--" : String.format(Locale.US, "%.4f", totalBytes / (double) success / 1024 / 1024);
		summaryList.add("测试时间,测试类型," + what + "地址,文件大小(MB),时延(ms),测试时长(s),平均速率(Mbps),最大速率(Mbps),成功率"
				+ "|summaryTitle");
		summaryList.add(testTime + ",HTTP" + what + ",\"" + url + "\"," + size + "," + avgDelay + ","
				+ format(totalDuration / 1e9) + "," + avgSpeed + "," + format(max) + "," + rate + "|summaryContent");
		statusList.add(what + runtime + "次,成功率" + rate + ",平均速率" + avgSpeed + "Mbps|result");
		finalKPI = "1$" + rate + "$" + avgDelay + "(ms)$" + avgSpeed + "(Mbps)";
	}

	private void download() throws IOException {
		long start = System.nanoTime();
		HttpURLConnection conn = open();
		try {
			int code = conn.getResponseCode();
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code);
			}
			long length = conn.getContentLengthLong();
			InputStream in = conn.getInputStream();
			byte[] buf = new byte[8192];
			int n = in.read(buf);
			delay = System.nanoTime() - start;
			Meter meter = new Meter(start);
			while (n != -1 && !isStop) {
				bytes += n;
				meter.tick(length);
				n = in.read(buf);
			}
			in.close();
			if (isStop) {
				throw new IOException("stopped");
			}
			meter.end();
		} finally {
			conn.disconnect();
		}
	}

	private void upload(File file) throws IOException {
		String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"picname\"\r\n\r\n" + file.getName()
				+ "\r\n--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"" + file.getName()
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
		byte[] tail = ("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8");
		byte[] headBytes = head.getBytes("UTF-8");
		long start = System.nanoTime();
		HttpURLConnection conn = open();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			conn.setFixedLengthStreamingMode(headBytes.length + file.length() + tail.length);
			OutputStream out = conn.getOutputStream();
			out.write(headBytes);
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[8192];
			Meter meter = new Meter(start);
			for (int n; !isStop && (n = in.read(buf)) != -1; ) {
				out.write(buf, 0, n);
				bytes += n;
				meter.tick(file.length());
			}
			in.close();
			if (isStop) {
				throw new IOException("stopped");
			}
			out.write(tail);
			out.close();
			int code = conn.getResponseCode();
			meter.end();
			delay = duration;
			if (code / 100 != 2) {
				throw new IOException("HTTP " + code);
			}
		} finally {
			conn.disconnect();
		}
	}

	/** Per-second speeds and the progress KPI of one transfer. */
	private class Meter {
		private final long start;
		private long second;
		private long secondBytes;

		Meter(long start) {
			this.start = start;
			this.second = System.nanoTime();
		}

		void tick(long length) {
			long now = System.nanoTime();
			if (now - second >= 1000000000L) {
				maxSpeed = Math.max(maxSpeed, mbps(bytes - secondBytes, now - second));
				second = now;
				secondBytes = bytes;
				int percent = length > 0 ? (int) (bytes * 100 / length) : 0;
				progressKPI = url + "$" + (now - start) / 1000000000L + "(s)$" + format(mbps(bytes, now - start)) + "(Mbps)$"
						+ percent + "(%)";
			}
		}

		void end() {
			duration = System.nanoTime() - start;
			if (maxSpeed == 0) {
				maxSpeed = mbps(bytes, duration);
			}
			progressKPI = url + "$" + duration / 1000000000L + "(s)$" + format(mbps(bytes, duration)) + "(Mbps)$100(%)";
		}
	}

	private HttpURLConnection open() throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(timeout);
		conn.setReadTimeout(timeout);
		conn.setUseCaches(false);
		return conn;
	}

	/** The upload's file: "filesize" MB of random bytes in the case's temp folder. */
	private File generate() throws IOException {
		File dir = new File(tempPath);
		dir.mkdirs();
		File file = new File(dir, "ots_http_upload_" + System.currentTimeMillis() + ".dat");
		long size = (long) (fileSizeMB * 1024 * 1024);
		Random random = new Random();
		byte[] buf = new byte[8192];
		OutputStream out = new FileOutputStream(file);
		for (long left = size; left > 0; left -= buf.length) {
			random.nextBytes(buf);
			out.write(buf, 0, (int) Math.min(buf.length, left));
		}
		out.close();
		return file;
	}

	/** Mbps of bytes in ns. */
	private static double mbps(long bytes, long ns) {
		return ns <= 0 ? 0 : bytes * 8 * 1000.0 / ns;
	}

	private static long ms(long ns) {
		return ns / 1000000L;
	}

	private static String format(double value) {
		return String.format(Locale.US, "%.2f", value);
	}

	private static String now() {
		return new SimpleDateFormat("HH:mm:ss").format(new Date());
	}

	private static String read(String path) {
		try {
			InputStream in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] b = new byte[1024];
			for (int n; (n = in.read(b)) != -1; ) {
				out.write(b, 0, n);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (IOException e) {
			return "";
		}
	}

	@Override
	public void stopTask() {
		isStop = true;
	}

	@Override
	public List<String> checkStatus2() {
		return new ArrayList<String>(statusList);
	}

	@Override
	public boolean isTestFinish() {
		return isFinish;
	}

	@Override
	public void teardown4test() {
		statusList.clear();
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> list = new ArrayList<String>(detailList.subList(detailIndex, detailList.size()));
		detailIndex += list.size();
		return list;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> list = new ArrayList<String>(summaryList.subList(summaryIndex, summaryList.size()));
		summaryIndex += list.size();
		return list;
	}

	@Override
	public String obtainFinalKPI() {
		return finalKPI;
	}

	@Override
	public String obtainSectionKPI() {
		return sectionKPI;
	}

	@Override
	public String obtainProgressKPI() {
		return progressKPI;
	}
}
