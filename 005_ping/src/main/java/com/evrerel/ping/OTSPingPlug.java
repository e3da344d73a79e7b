/*
 * Runs a ping test as a CapacityInterface plugin. setup4test stores the paths and flags in static
 * settings and parses the task parameters into PingURLInfo entries. executeTest runs runTest on a
 * worker thread, which starts the system ping once per host and streams its output into
 * PingTaskInfo, the status list and the progress KPI. It then re-reads the collected lines to
 * build the detail rows, summary rows and the section KPI, and finally the final KPI. The engine
 * polls the getters meanwhile. stopTask kills the running ping, and teardown4test releases the
 * shared settings.
 */
package com.evrerel.ping;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.nativemethod.CapacityInterface;
import com.evrerel.ping.report.PingReport;
import com.evrerel.ping.util.FileUtilInApk;
import com.evrerel.ping.util.LanguageManager;
import com.evrerel.ping.util.OTSLog;
import com.evrerel.ping.util.PingTaskInfo;
import com.evrerel.ping.util.PingURLInfo;
import com.evrerel.ping.util.TestSettings;
import com.evrerel.ping.util.TestSettings.PingSetting;
import com.evrerel.ping.util.UtilsMethod;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * PING能力(04002)入口, 引擎从 OTS_Ping.jar 加载后按方法名反射调用。每个地址用系统 ping 命令发送 repeat 个
 * 包(间隔 taskinterval 秒, 包大小 packetsize, TTL ttl, 每个应答最多等 timeout 秒), 由输出得出成功率、
 * 时延和丢包率, 生成详细报告、摘要报告和KPI。
 */
public class OTSPingPlug implements CapacityInterface {
	private static final String TAG = "OTSPingPlug";

	/**
	 * Matches the header line "PING host (address)" and captures the address inside the
	 * parentheses.
	 */
	private static final Pattern PING_IP = Pattern.compile("^PING \\S+ \\(([^)]+)\\)");
	/**
	 * "icmp_seq=3 ttl=52 time=12.4" captures 3 as the sequence, 52 as the TTL and 12.4 as the
	 * delay in ms.
	 */
	private static final Pattern PING_REPLY = Pattern.compile("icmp_seq=(\\d+) ttl=(\\d+) time=([\\d.]+)");
	/**
	 * "4 packets transmitted" in ping's statistics gives 4 as the sent count.
	 */
	private static final Pattern PING_SENT = Pattern.compile("(\\d+) packets transmitted");

	private Context context;
	private List<PingURLInfo> pingUrlInfos = new ArrayList<PingURLInfo>();
	private volatile boolean isFinish = false;
	private volatile boolean isStop = false;
	/**
	 * Written by the worker and read by stopTask on the engine's thread, so the process being
	 * killed is the current one.
	 */
	private volatile Process pingProcess;
	private List<String> statusList = new CopyOnWriteArrayList<String>();
	private int summaryIndex = 0;
	private int detailIndex = 0;
	private String progressKPI = "";
	private String sectionKPI = "";
	private String finalKPI = "";

	/**
	 * Returns "success", or "PING test param error|fail" when parsing throws for any reason,
	 * including missing text or keys. The static paths and debug flag are set before parsing, so
	 * they apply even on failure.
	 */
	@Override
	public String setup4test(Context context, Bundle data) {
		this.context = context;
		OTSLog.isDebug = data.getBoolean("Debug");
		TestSettings.OTS_LOG_PATH = data.getString("taskItemLogPath");
		TestSettings.abstractReportFilePath = data.getString("taskItemOutputPath");
		TestSettings.detailReportFilePath = data.getString("taskItemOutputDetailReportPath");
		String language = data.getString("OTSLanguageCode");
		LanguageManager.getInstance().init(getClass(), language == null ? "zh" : language);
		String jsonText = data.getString("taskItemParam");
		if (TextUtils.isEmpty(jsonText) && !TextUtils.isEmpty(data.getString("taskItemParamPath"))) {
			jsonText = FileUtilInApk.ReadFile(data.getString("taskItemParamPath"));
		}
		try {
			parseParam(jsonText);
		} catch (Exception e) {
			OTSLog.e(TAG, "ping param error: " + e);
			return "PING test param error|fail";
		}
		TestSettings.summaryReport = new CopyOnWriteArrayList<String>();
		TestSettings.detailReport = new CopyOnWriteArrayList<String>();
		PingReport.createReportTitle();
		return "success";
	}

	/**
	 * taskitempara: addr 为逗号分隔的地址; isExtPing 时为 [{url0:[url1,...]}], 依次PING各 url1
	 */
	private void parseParam(String jsonText) throws Exception {
		JSONObject para = new JSONObject(jsonText).getJSONObject("taskitempara");
		PingSetting.repeat = para.getInt("repeat");
		PingSetting.interval = para.getInt("taskinterval");
		PingSetting.size = para.getInt("packetsize");
		PingSetting.ttlSize = para.getInt("ttl");
		PingSetting.timeout = para.getInt("timeout");
		PingSetting.isExtPing = para.optBoolean("isExtPing", false);
		// Clearing first keeps a repeated setup from appending hosts to the previous list.
		pingUrlInfos.clear();
		List<String> ips = new ArrayList<String>();
		if (PingSetting.isExtPing) {
			JSONArray addr = para.getJSONArray("addr");
			for (int i = 0; i < addr.length(); i++) {
				JSONObject item = addr.getJSONObject(i);
				Iterator<String> keys = item.keys();
				while (keys.hasNext()) {
					PingURLInfo urlInfo = new PingURLInfo();
					urlInfo.setUrl0(keys.next());
					ArrayList<String> url1List = new ArrayList<String>();
					JSONArray url1s = item.getJSONArray(urlInfo.getUrl0());
					for (int j = 0; j < url1s.length(); j++) {
						url1List.add(url1s.getString(j));
					}
					urlInfo.setUrl1List(url1List);
					pingUrlInfos.add(urlInfo);
					ips.addAll(url1List);
				}
			}
		} else {
			for (String addr : para.getString("addr").split(",")) {
				if (!"".equals(addr.trim())) {
					PingURLInfo urlInfo = new PingURLInfo();
					urlInfo.setUrl0(addr.trim());
					ArrayList<String> url1List = new ArrayList<String>();
					url1List.add(addr.trim());
					urlInfo.setUrl1List(url1List);
					pingUrlInfos.add(urlInfo);
					ips.add(addr.trim());
				}
			}
		}
		// ip lists every host to ping, in order. Its length, ipCount, is the denominator of the
		// section progress.
		PingSetting.ip = ips.toArray(new String[ips.size()]);
		PingSetting.ip0 = PingSetting.ip.clone();
		PingSetting.ipCount = PingSetting.ip.length;
	}

	@Override
	public void executeTest() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// 出错时也结束测试, 引擎一直轮询到 isTestFinish
				try {
					runTest();
				} finally {
					isFinish = true;
				}
			}
		}).start();
	}

	/**
	 * Two passes per host: first read ping's output live for status and progress, then re-parse
	 * the saved lines for the reports. The totals feed the final KPI.
	 */
	private void runTest() {
		int done = 0;
		int sentAll = 0;
		int receivedAll = 0;
		double delayAll = 0;
		for (PingURLInfo urlInfo : pingUrlInfos) {
			for (String url1 : urlInfo.getUrl1List()) {
				// break leaves only the inner loop. Each later url0 breaks at its first host too,
				// so no more pings start.
				if (isStop) {
					break;
				}
				String host = obtainDomain(url1);
				String time = UtilsMethod.sdFormat.format(System.currentTimeMillis());
				long startTime = System.currentTimeMillis();
				// A fresh result list is registered before each host's ping. The lines read back
				// from getExcueteResult below are what the reports are built from.
				PingTaskInfo.getInstance().addExcueteResult(new CopyOnWriteArrayList<String>());
				try {
					// With repeat 4 and interval 1 the command is "ping -c 4 -i 1 -s size -t ttl
					// -W timeout host". Merging stderr means error text also reaches the status
					// list.
					pingProcess = new ProcessBuilder("ping", "-c", String.valueOf(PingSetting.repeat), "-i",
							String.valueOf(PingSetting.interval), "-s", String.valueOf(PingSetting.size), "-t",
							String.valueOf(PingSetting.ttlSize), "-W", String.valueOf(PingSetting.timeout), host)
							.redirectErrorStream(true).start();
					BufferedReader reader = new BufferedReader(new InputStreamReader(pingProcess.getInputStream()));
					String line;
					int count = 0;
					while ((line = reader.readLine()) != null) {
						PingTaskInfo.getInstance().setExcueteResult(line);
						OTSLog.i(TAG, line, "");
						statusList.add(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + " " + line);
						Matcher reply = PING_REPLY.matcher(line);
						if (reply.find()) {
							count++;
							// Fields: host, replies so far, ms since this host started, this
							// reply's delay, and progress such as 2*100/4 = 50(%).
							progressKPI = host + TestSettings.KPI_SKIP + count + TestSettings.KPI_SKIP
									+ (System.currentTimeMillis() - startTime) + "(ms)" + TestSettings.KPI_SKIP
									+ reply.group(3) + "(ms)" + TestSettings.KPI_SKIP
									+ count * 100 / PingSetting.repeat + "(%)";
						}
					}
					reader.close();
					pingProcess.waitFor();
				} catch (Exception e) {
					OTSLog.e(TAG, "ping " + host + " failed: " + e);
					statusList.add(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + " " + e.getMessage());
				}

				// 由 ping 的输出得出目标IP、发送次数和每个应答
				String ip = "--";
				int sent = 0;
				Map<Integer, String[]> replies = new HashMap<Integer, String[]>();
				for (String line : PingTaskInfo.getInstance().getExcueteResult()) {
					Matcher m = PING_IP.matcher(line);
					if (m.find()) {
						ip = m.group(1);
					}
					m = PING_REPLY.matcher(line);
					if (m.find()) {
						replies.put(Integer.parseInt(m.group(1)), new String[] { m.group(2), m.group(3) });
					}
					m = PING_SENT.matcher(line);
					if (m.find()) {
						sent = Integer.parseInt(m.group(1));
					}
				}
				// When no statistics line was seen, one failed detail row is written. The sequence
				// loop below then does nothing, and the summary reports 0 of 0.
				if (sent == 0) {
					PingReport.addDetailReport(time, urlInfo.getUrl0(), ip, "--", "--", "--", false);
				}
				int received = 0;
				double min = 0, max = 0, sum = 0;
				// Walks sequence numbers 1 to sent so that lost packets get rows too. Sent 4 with
				// replies 1, 2 and 4 gives a lost row for 3 and received 3.
				for (int seq = 1; seq <= sent; seq++) {
					String[] reply = replies.get(seq);
					if (reply == null) {
						PingReport.addDetailReport(time, urlInfo.getUrl0(), ip, String.valueOf(seq), "--", "--", false);
						continue;
					}
					double delay = Double.parseDouble(reply[1]);
					// The first reply always sets min. max can start at 0 because delays are not
					// negative.
					min = received == 0 || delay < min ? delay : min;
					max = delay > max ? delay : max;
					sum += delay;
					received++;
					PingReport.addDetailReport(time, urlInfo.getUrl0(), ip, String.valueOf(seq), reply[0], reply[1], true);
				}
				// Received 3 of sent 4 gives 75% success and 25% loss. With nothing sent, success
				// is 0 and loss 100.
				String successRate = UtilsMethod.decFormat.format(sent > 0 ? received * 100.0 / sent : 0) + "%";
				String lossRate = UtilsMethod.decFormat.format(sent > 0 ? 100 - received * 100.0 / sent : 100) + "%";
				String minDelay = received > 0 ? UtilsMethod.decFormat3.format(min) : "--";
				String avgDelay = received > 0 ? UtilsMethod.decFormat3.format(sum / received) : "--";
				String maxDelay = received > 0 ? UtilsMethod.decFormat3.format(max) : "--";
				PingReport.addSummaryReport(time, UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(context),
						urlInfo.getUrl0(), ip, sent, received, successRate, lossRate, minDelay, avgDelay, maxDelay);
				done++;
				sentAll += sent;
				receivedAll += received;
				delayAll += sum;
				// The last field is progress over all hosts: the second of 3 gives 2*100/3 =
				// 66(%).
				sectionKPI = host + TestSettings.KPI_SKIP + successRate + TestSettings.KPI_SKIP + avgDelay + "(ms)"
						+ TestSettings.KPI_SKIP + maxDelay + "(ms)" + TestSettings.KPI_SKIP + lossRate
						+ TestSettings.KPI_SKIP + done * 100 / PingSetting.ipCount + "(%)";
			}
		}
		// Fields: host count, total sent, success rate and mean delay. The success rate divides by
		// done*repeat, so 6 replies over 2 hosts with repeat 4 give 75%. The mean delay is over
		// all received replies, or "--" when there were none.
		finalKPI = PingSetting.ipCount + TestSettings.KPI_SKIP + sentAll + TestSettings.KPI_SKIP
				+ UtilsMethod.decFormat.format(sentAll > 0 ? receivedAll * 100.0 / (done * PingSetting.repeat) : 0) + "%"
				+ TestSettings.KPI_SKIP
				+ (receivedAll > 0 ? UtilsMethod.decFormat3.format(delayAll / receivedAll) : "--") + "(ms)";
	}

	/**
	 * 从URL中取出主机名(去掉协议、路径和端口)
	 */
	private String obtainDomain(String addr) {
		if (addr.toLowerCase().startsWith("http://") || addr.toLowerCase().startsWith("https://")) {
			addr = addr.split("/")[2];
		} else if (addr.contains("/")) {
			addr = addr.split("/")[0];
		}
		if (addr.contains(":")) {
			addr = addr.split(":")[0];
		}
		return addr;
	}

	@Override
	public List<String> checkStatus2() {
		return new ArrayList<String>(statusList);
	}

	@Override
	public void stopTask() {
		// Killing ping ends its output, so the read loop exits and the current host still gets
		// reports from the lines already read.
		isStop = true;
		if (pingProcess != null) {
			pingProcess.destroy();
		}
	}

	@Override
	public String obtainProgressKPI() {
		return progressKPI;
	}

	@Override
	public String obtainSectionKPI() {
		return sectionKPI;
	}

	@Override
	public String obtainFinalKPI() {
		return finalKPI;
	}

	@Override
	public boolean isTestFinish() {
		return isFinish;
	}

	@Override
	public List<String> obtainSummaryReportInfo() {
		// Returns only summary rows added since the previous call, then advances summaryIndex to
		// the list size. A null list yields an empty result.
		List<String> list = new ArrayList<String>();
		if (TestSettings.summaryReport != null) {
			List<String> all = new ArrayList<String>(TestSettings.summaryReport);
			list.addAll(all.subList(summaryIndex, all.size()));
			summaryIndex = all.size();
		}
		return list;
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		// Works like the summary getter, but over the detail list with its own index.
		List<String> list = new ArrayList<String>();
		if (TestSettings.detailReport != null) {
			List<String> all = new ArrayList<String>(TestSettings.detailReport);
			list.addAll(all.subList(detailIndex, all.size()));
			detailIndex = all.size();
		}
		return list;
	}

	@Override
	public void teardown4test() {
		// Stops any running ping first, then clears the status and releases the shared ping
		// settings and language data.
		stopTask();
		statusList.clear();
		PingSetting.release();
		LanguageManager.getInstance().release();
	}
}
