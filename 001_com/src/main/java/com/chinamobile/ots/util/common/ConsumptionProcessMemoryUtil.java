package com.chinamobile.ots.util.common;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.HashMap;

/**
 * Memory and CPU use of one process, from /proc. CPU use is the share of all CPU time that the
 * process took between two readings, so the first reading after initPMUtil gives "0.00%".
 */
public class ConsumptionProcessMemoryUtil {

	private long lastProcessTime = -1;
	private long lastTotalTime = -1;

	/** Takes the first CPU reading unless one was taken before. */
	public void initPMUtil() {
		if (lastTotalTime < 0) {
			lastTotalTime = readTotalCpuTime();
			lastProcessTime = readProcessCpuTime(android.os.Process.myPid());
		}
	}

	/**
	 * Keys "memory" (resident memory in KB, "0" when unreadable) and "cpu" (e.g. "3.25%", or
	 * "--" when /proc/stat cannot be read).
	 */
	public HashMap<String, String> getMemInfoByPid(int pid) {
		HashMap<String, String> res = new HashMap<String, String>();
		res.put("memory", String.valueOf(readRss(pid)));

		long total = readTotalCpuTime();
		long process = readProcessCpuTime(pid);
		String cpu = "--";
		if (total > 0 && process >= 0) {
			if (lastTotalTime > 0 && total > lastTotalTime && lastProcessTime >= 0) {
				double percent = (process - lastProcessTime) * 100.0 / (total - lastTotalTime);
				cpu = String.format(java.util.Locale.US, "%.2f%%", percent < 0 ? 0 : percent);
			} else {
				cpu = "0.00%";
			}
			lastTotalTime = total;
			lastProcessTime = process;
		}
		res.put("cpu", cpu);
		return res;
	}

	private static long readRss(int pid) {
		String status = readFirstLineStartingWith("/proc/" + pid + "/status", "VmRSS:");
		if (status == null) {
			return 0;
		}
		try {
			return Long.parseLong(status.replaceAll("[^0-9]", ""));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Sum of the jiffies on the "cpu" line of /proc/stat, or -1. */
	private static long readTotalCpuTime() {
		String line = readFirstLineStartingWith("/proc/stat", "cpu ");
		if (line == null) {
			return -1;
		}
		long sum = 0;
		String[] parts = line.trim().split("\\s+");
		try {
			for (int i = 1; i < parts.length; i++) {
				sum += Long.parseLong(parts[i]);
			}
		} catch (NumberFormatException e) {
			return -1;
		}
		return sum;
	}

	/** utime + stime of /proc/<pid>/stat, or -1. */
	private static long readProcessCpuTime(int pid) {
		String line = readFirstLineStartingWith("/proc/" + pid + "/stat", "");
		if (line == null) {
			return -1;
		}
		// The command name in brackets may hold spaces; the fields are counted after it.
		String[] parts = line.substring(line.lastIndexOf(')') + 2).split("\\s+");
		try {
			return Long.parseLong(parts[11]) + Long.parseLong(parts[12]);
		} catch (Exception e) {
			return -1;
		}
	}

	private static String readFirstLineStartingWith(String path, String prefix) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(path));
			String line;
			while ((line = br.readLine()) != null) {
				if (line.startsWith(prefix)) {
					return line;
				}
			}
		} catch (Exception e) {
			// unreadable on this device
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (Exception e) {
				}
			}
		}
		return null;
	}
}
