/*
 * Builds per-case capacity reports and rewrites status lines with live network details. Each
 * writeReportInfo call takes a CPU and a memory sample, creates the detail, summary and optional
 * sub-summary report files through CapacityReportCreator on its first call, and writes any
 * supplied rows with the average of the samples taken since the last write of that kind.
 * addShowListNetMsg turns a network marker in each status line into text from getNetwork or
 * getMosphoneStr, and caches each result per line. The report path setters must be called before
 * the first writeReportInfo, because the files are created only once.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.jcommon.support.EngineReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.videotest.util.TrafficStatsUtil;
import com.chinamobile.ots.util.jcommon.DecimalFormatUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * @classPath com.chinamobile.ots.engine.report.EngineReportManager
 * @className EngineReportManager
 */
public class EngineReportManager {
	/**
	 * Stays true until the first writeReportInfo creates the reports and is never reset, so one
	 * instance creates its report files only once.
	 */
	private boolean isCreate = true;
	private Context context = null;
	/**
	 * Stays true until a sub-summary report has been created, so later calls keep retrying while
	 * the sub-capacity is still empty.
	 */
	private boolean isSubCreate = true;
	private String language = "zh";
	private CapacityReportCreator rmanager = null;
	/**
	 * Maps a normalised status line to its network-annotated form; it is never cleared, so a
	 * repeated line keeps the network text from when it was first seen.
	 */
	private HashMap<String, String> signalMap = new HashMap<String, String>();
	/**
	 * Result of the last header add; when it is false, the summary header is added again before
	 * rows are written.
	 */
	private boolean sumHeaderCreate = false;
	/**
	 * Together with lastFlux, sets the WiFi traffic baseline so that the first WiFi reading
	 * reports zero traffic.
	 */
	private boolean isfirst = true;
	private long lastFlux = 0L;
	private String detailReportPath = "";
	private String summaryReportPath = "";
	private String subSummaryReportPath = "";
	/**
	 * Multiline pattern that matches each line without its terminator, so joining all matches
	 * removes the line breaks.
	 */
	private Pattern linePattern = Pattern.compile("(?m)^.*$");
	/**
	 * The summary lists hold samples taken since the last summary write, and the detail lists hold
	 * samples since the last detail write; each pair is cleared on its own.
	 */
	private ArrayList<Float> cpuSystemTotal_summary = new ArrayList<Float>();
	private ArrayList<Float> cpuSystemTotal_detail = new ArrayList<Float>();
	private ArrayList<Float> memorySystemTotal_summary = new ArrayList<Float>();
	private ArrayList<Float> memorySystemTotal_detail = new ArrayList<Float>();
	/**
	 * The last CPU value that parsed; it is reused when parsing fails and starts at 0.
	 */
	private float cpu_float_pre;
	private float memory_float_pre;

	public EngineReportManager(Context context, String language) {
		this.context = context;
		this.language = language;
	}

	public void setDetailReportPath(String detailReportPath) {
		this.detailReportPath = detailReportPath;
	}

	public void setSummaryReportPath(String summaryReportPath) {
		this.summaryReportPath = summaryReportPath;
	}

	public void writeReportInfo(List<String> detailinfo, List<String> summaryinfo, List<String> summarySubinfo,
			CaseObject caseObject) {
		// cpu
		try {
			// Strips "%" before parsing, e.g. "37.5%" gives 37.5; any exception keeps the previous
			// sample value.
			cpu_float_pre = Float.parseFloat(
					EnvironmentInfo.getInstance().getDeviceInfo().getCpuPercent().replace("%", ""));
		} catch (Exception e) {
		}

		cpuSystemTotal_summary.add(cpu_float_pre);
		cpuSystemTotal_detail.add(cpu_float_pre);
		// memory
		memory_float_pre = (float) (DeviceInfoUtil.getOccupyRAMMemory(context) * 100L)
				/ DeviceInfoUtil.getTotalRAMMemory();
		// The memory share is occupied*100/total as a float, e.g. 512 occupied of 2048 total gives
		// 25.0.
		memorySystemTotal_summary.add(memory_float_pre);
		memorySystemTotal_detail.add(memory_float_pre);
		// First call only: creates both report files at the paths set beforehand, and adds a MOS
		// detail header when the task item name contains "MOS".
		if (isCreate) {
			rmanager = new CapacityReportCreator(context, caseObject.getAppID());
			rmanager.createDetailReport(detailReportPath);
			rmanager.createSummaryReport(summaryReportPath);
			sumHeaderCreate = rmanager.addSummaryHeader();
			if (caseObject.getCaseItem().getTaskitemname().contains("MOS")) {
				rmanager.fillDetailMosHeader();
			}
			isCreate = false;
			// 创建头
		}

		if (isSubCreate) {
			if (summarySubinfo != null && summarySubinfo.size() > 0) {
				// A summary path containing "04011" forces the sub-capacity to "04012", so such
				// cases always get a sub-summary report.
				if (summaryReportPath.contains("04011")) {
					caseObject.setSubCapacity("04012");
				}
				if (!TextUtils.isEmpty(caseObject.getSubCapacity())) {
					// Replaces each occurrence of the base standard number before its first dot in
					// the summary file name; e.g. base "04011.1" and file "04011_r.csv" give
					// "04012_r.csv" in the same folder.
					String bsn = caseObject.getCaseItem().getBaseStandardNum().split("\\.")[0];
					File summaryReportFile = new File(summaryReportPath);
					String subSummaryReportName = summaryReportFile.getName().replace(bsn, caseObject.getSubCapacity());
					subSummaryReportPath = summaryReportFile.getParent() + File.separator + subSummaryReportName;
					rmanager.createSubSummaryReport(subSummaryReportPath);
					sumHeaderCreate = rmanager.addSubSummaryHeader();
					isSubCreate = false;
				}
			}
		}

		// Sub-summary rows use the summary samples and then clear them, so if summaryinfo is also
		// non-empty in the same call, its averages are computed from empty lists and come out as
		// "".
		if (summarySubinfo != null && summarySubinfo.size() > 0) {
			// Retries the header when the earlier add reported failure; the retry's result is not
			// stored, so it may run again on later calls.
			if (!sumHeaderCreate) {
				rmanager.addSummaryHeader();
			}
			rmanager.addSummaryReportInfo(summarySubinfo, calAvgOfFloatList(cpuSystemTotal_summary),
					calAvgOfFloatList(memorySystemTotal_summary));
			cpuSystemTotal_summary.clear();
			memorySystemTotal_summary.clear();
		}
		// 写汇总数据
		if (summaryinfo != null && summaryinfo.size() > 0) {
			if (!sumHeaderCreate) {
				rmanager.addSummaryHeader();
			}
			rmanager.addSummaryReportInfo(summaryinfo, calAvgOfFloatList(cpuSystemTotal_summary),
					calAvgOfFloatList(memorySystemTotal_summary));
			cpuSystemTotal_summary.clear();
			memorySystemTotal_summary.clear();
		}

		// 写明细数据
		if (detailinfo != null && detailinfo.size() > 0) {
			rmanager.addDetaiReportInfo(detailinfo, caseObject.getCaseItem().getTaskitemname(),
					calAvgOfFloatList(cpuSystemTotal_detail), calAvgOfFloatList(memorySystemTotal_detail));
			cpuSystemTotal_detail.clear();
			memorySystemTotal_detail.clear();
		}
	}

	/*
	 * 将“|detailContent”标识替换为当前网络信息，并缓存替换结果
	 */
	public List<String> addShowListNetMsg(List<String> orgList, String language, String taskItemID) {
		List<String> statues = new ArrayList<String>();
		// Works on a copy of orgList, so the caller's list is never changed; a null orgList throws
		// here.
		List<String> statuesTmp = new ArrayList<String>(orgList.size());
		statuesTmp.addAll(orgList);
		// 增加网络信息
		String networkStr = getNetwork(context);
		for (String s : statuesTmp) {
			// Null or empty lines are dropped from the output.
			if (TextUtils.isEmpty(s)) {
				continue;
			}
			// Renames the "|detailContent" marker, matched without regard to case, so that both
			// the cache key and the later network substitution use "|showNetworkMessageEnd".
			s = s.replaceAll("(?i)\\|detailContent", "|showNetworkMessageEnd");

			String s_tmp = "";
			Matcher m= linePattern.matcher(s);
			// 结果项需要特殊处理
			if (!s.contains("|result")) {
				// 非结果项，去掉换行
				while (m.find()) {
					// For non-result lines the matched lines are joined, e.g. "a\nb" becomes "ab";
					// result lines keep their breaks.
					s_tmp = s_tmp + m.group();
				}
				s = s_tmp;
			} else {
				if (s.contains("(midnetmsg)")) {
					// Only result lines get the MOS network block in place of "(midnetmsg)".
					s = s.replace("(midnetmsg)", getMosphoneStr());
				}
			}

			// A cache hit reuses the stored text and skips the network lookup done for new lines.
			if (signalMap.containsKey(s)) {
				statues.add(signalMap.get(s));
			} else {
				// On a cache miss, lines carrying |result, |kpi or |progress are added twice:
				// first unchanged, then again with network text.
				if (s.contains("|result") || s.contains("|kpi") || s.contains("|progress")) {
					statues.add(s);
				}

				// quoteReplacement keeps any "$" or "\" in the network text from being read as a
				// group reference.
				String res = s.replaceAll("(?i)\\|showNetworkMessageEnd", Matcher.quoteReplacement(networkStr));
				signalMap.put(s, res);
				statues.add(res);
			}
		}
		return statues;
	}

	/**
	 * Builds a labelled cell, type, signal and SINR block for the network type in use; every field
	 * defaults to "--", SINR is filled only for LTE, LTE cells show tac/pci and the others
	 * lac/cid. Returns "" if environment or network info is missing; labels are English only when
	 * language is "en".
	 */
	private String getMosphoneStr() {
		String mosResultNetStr = "";
		EnvironmentInfo eninfo = EnvironmentInfo.getInstance();
		if (eninfo == null) {
			return mosResultNetStr;
		}
		DevicestandbyManager.NetworkInfo net = eninfo.getNetworkInfo();
		if (net == null) {
			return mosResultNetStr;
		}
		String net1Type = NetworkUtil.getCurrentInUseNetworkType(context);
		String net1Cell = "--";
		String net1Signal = "--";
		String net1Sinr = "--";
		if (net1Type.equals("2G")) {
			if (net != null && net.gsmNetworkInfo != null) {
				net1Cell = EngineReportStringUtil.na_Unknown2Line(net.gsmNetworkInfo.lac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(net.gsmNetworkInfo.cid);
				net1Type = EngineReportStringUtil.na_Unknown2Line(net.gsmNetworkInfo.networkType);
				net1Signal = EngineReportStringUtil.na_Unknown2Line(net.gsmNetworkInfo.signal);
				net1Sinr = "--";
			} else {
				net1Cell = "--";
				net1Type = "--";
				net1Signal = "--";
				net1Sinr = "--";
			}

		} else if (net1Type.equals("3G")) {
			if (net != null && net.g3NetworkInfo != null) {
				net1Cell = EngineReportStringUtil.na_Unknown2Line(net.g3NetworkInfo.lac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(net.g3NetworkInfo.cid) + "";
				net1Type = EngineReportStringUtil.na_Unknown2Line(net.g3NetworkInfo.networkType) + "";
				net1Signal = EngineReportStringUtil.na_Unknown2Line(net.g3NetworkInfo.signal);
				net1Sinr = "--";
			} else {
				net1Cell = "--";
				net1Type = "--";
				net1Signal = "--";
				net1Sinr = "--";
			}
		} else if (net1Type.equals("LTE")) {
			if (net != null && net.letNetworkInfo != null) {
				net1Cell = EngineReportStringUtil.na_Unknown2Line(net.letNetworkInfo.tac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(net.letNetworkInfo.pci) + "";
				net1Type = EngineReportStringUtil.na_Unknown2Line(net.letNetworkInfo.networkType);
				net1Signal = EngineReportStringUtil.na_Unknown2Line(net.letNetworkInfo.signal);
				net1Sinr = EngineReportStringUtil.na_Unknown2Line(net.letNetworkInfo.sinr) + "";
			} else {
				net1Type = "--";
				net1Cell = "--";
				net1Signal = "--";
				net1Sinr = "--";
			}
		} else {
			net1Type = "--";
			net1Cell = "--";
			net1Signal = "--";
			net1Sinr = "--";
		}
		String languageCode = language;
		StringBuilder sbuilder = new StringBuilder();
		if ("en".equals(languageCode)) {
			sbuilder.append("Network Cell:").append(net1Cell).append("\nNetwork Type:").append(net1Type)
					.append("\nNetwork Signal Strength(dBm):").append(net1Signal).append("\nSINR(dB):").append(net1Sinr);
		} else {
			sbuilder.append("小区信息:").append(net1Cell).append("\n网络制式:").append(net1Type).append("\n信号强度(dBm):")
					.append(net1Signal).append("\nSINR(dB):").append(net1Sinr);
		}
		mosResultNetStr = sbuilder.toString();
		return mosResultNetStr;
	}

	/**
	 * Describes WiFi as SSID, signal and traffic since the previous call, and cellular by the
	 * in-use type, adding a second 2G line for dual standby on LTE. Any other type leaves the
	 * message empty, so the result is just "\n"; missing environment info returns "".
	 */
	private String getNetwork(Context context) {
		String currentNetworkStr = NetworkUtil.getCurrentNetwork(context);
		String networkMsg = "";
		EnvironmentInfo instance = EnvironmentInfo.getInstance();
		if (instance == null) {
			return networkMsg;
		}
		DevicestandbyManager.NetworkInfo networkInfo = instance.getNetworkInfo();
		if (networkInfo == null) {
			return networkMsg;
		}
		if ("WIFI".equals(currentNetworkStr)) {
			String ssid = NetworkUtil.getWifiSSID(context);
			String wifisignal = NetworkUtil.getWifiSingal(context);
			long crrrentWififlux = TrafficStatsUtil.getWifiFlux();
			long fluxDifferent = 0L;
			// The first WiFi call only records the baseline, so readings of 1000 and then 1500
			// bytes report 0 and then 500, formatted by Formatter.
			if (isfirst) {
				isfirst = false;
				fluxDifferent = 0;
				lastFlux = crrrentWififlux;
			} else {
				fluxDifferent = crrrentWififlux - lastFlux;
				lastFlux = crrrentWififlux;
			}
			networkMsg = "WIFI Network:" + ssid + ",WIFI Signal:" + wifisignal + "dBm"
					+ ",WIFI Traffic:" + Formatter.formatFileSize(context, fluxDifferent);
		} else {
			String currentNetwork = NetworkUtil.getNetWorkTypes(context, SIMUtil.getOperatorInfo(context));
			// Cell values may arrive as "key=value", so splitString keeps the value before the
			// unknown-value mapping is applied.
			String gsmCell = EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getLac(context))) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getCid(context)));
			String lteCell = EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getTac(context))) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(splitString(CellUtil.getPci(context)));
			String type = NetworkUtil.getCurrentInUseNetworkType(context);
			if (networkInfo.isDualStandby()) {
				if ("LTE".equals(type)) {
					networkMsg = "Network(1):" + currentNetwork + ",Cell:" + lteCell + ",RSRP:"
							+ (TextUtils.isEmpty(networkInfo.letNetworkInfo.signal) ? "--" : networkInfo.letNetworkInfo.signal)
							+ "dBm,SINR:" + networkInfo.letNetworkInfo.sinr + "\nNetwork(2):"
							+ "2G,Cell:" + gsmCell + ",Rxlev:"
							+ (TextUtils.isEmpty(networkInfo.gsmNetworkInfo.signal) ? "--" : networkInfo.gsmNetworkInfo.signal)
							+ "dBm";
				} else if ("2G".equals(type)) {
					networkMsg = "Network:" + currentNetwork + ",Cell:" + gsmCell + ",Rxlev:"
							+ (TextUtils.isEmpty(networkInfo.gsmNetworkInfo.signal) ? "--" : networkInfo.gsmNetworkInfo.signal)
							+ "dBm";
				} else if ("3G".equals(type)) {
					networkMsg = "Network:" + currentNetwork + ",Cell:" + gsmCell + ",RSCP:"
							+ (TextUtils.isEmpty(networkInfo.g3NetworkInfo.signal) ? "--" : networkInfo.g3NetworkInfo.signal)
							+ "dBm";
				}

			} else {
				if ("LTE".equals(type)) {
					networkMsg = "Network:" + currentNetwork + ",Cell:" + lteCell + ",RSRP:"
							+ (TextUtils.isEmpty(networkInfo.letNetworkInfo.signal) ? "--" : networkInfo.letNetworkInfo.signal)
							+ "dBm,SINR:" + networkInfo.letNetworkInfo.sinr;
				} else if ("2G".equals(type)) {
					networkMsg = "Network:" + currentNetwork + ",Cell:" + gsmCell + ",Rxlev:"
							+ (TextUtils.isEmpty(networkInfo.gsmNetworkInfo.signal) ? "--" : networkInfo.gsmNetworkInfo.signal)
							+ "dBm";
				} else if ("3G".equals(type)) {
					networkMsg = "Network:" + currentNetwork + ",Cell:" + gsmCell + ",RSCP:"
							+ (TextUtils.isEmpty(networkInfo.g3NetworkInfo.signal) ? "--" : networkInfo.g3NetworkInfo.signal)
							+ "dBm";
				}
			}
		}
		return "\n" + networkMsg;
	}

	/**
	 * Returns the part after the first "=", e.g. "lac=1234" gives "1234" and "a=b=c" gives "b";
	 * text without "=" is returned unchanged.
	 */
	public String splitString(String value) {
		return value.contains("=") ? value.split("=")[1] : value;
	}

	/**
	 * Averages the samples and formats them with DecimalFormatUtil.format2, e.g. 10, 20 and 45
	 * average to 25; a null or empty list gives "".
	 */
	private String calAvgOfFloatList(List<Float> list) {
		String result = "";
		if (list == null || list.isEmpty())
			return result;
		float res = 0;
		for (float f : list) {
			res += f;
		}
		res = res / list.size();
		return DecimalFormatUtil.format2(res);
	}

}
