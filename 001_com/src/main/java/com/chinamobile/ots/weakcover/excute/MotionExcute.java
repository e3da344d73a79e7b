/*
 * Runs a timed weak-coverage test: one timer takes a network reading every 10 seconds, and
 * optional timers write periodic rows and end the test after a timeout. Each timer only posts a
 * message to a main-looper Handler, so reading, comparing and report writing all happen on the
 * main thread. Each reading fills shared fields (per-slot type, cell and signal, standby flags and
 * the signal threshold) and appends a detail row and an event line. It may then close a summary
 * segment when the configured change condition is met. The TestInfo object carries the open
 * segment's starting values between readings, and startTestTime marks where that segment began.
 */
package com.chinamobile.ots.weakcover.excute;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.chinamobile.ots.util.common.DevicestandbyManager;
import com.chinamobile.ots.weakcover.enity.TestInfo;
import com.chinamobile.ots.jcommon.support.EngineReportStringUtil;
import com.chinamobile.ots.weakcover.util.LanguageManager;
import com.chinamobile.ots.weakcover.util.UtilsMethod;
import com.chinamobile.ots.weakcover.util.WeakCoverSetting;

import java.util.Timer;
import java.util.TimerTask;

public class MotionExcute {
	/**
	 * Message codes posted to mHandler: periodic reading, end of test, delayed re-reading after a
	 * 3-second wait, and forced periodic report.
	 */
	private static final int NET_WORK = 0;
	private static final int TEST_TIME_OUT = 1;
	private static final int SLEEP_NET_WORK = 2;
	private static final int RECAORD_REPORT = 3;
	/**
	 * Column separator for both detail and summary rows.
	 */
	private String dot = ",";
	/**
	 * Holds the open summary segment: its net1 fields are the values at the segment's start, and
	 * readyToReport writes the closing reading into its net2 fields. Stays null until the first
	 * report is needed.
	 */
	private TestInfo mTestInfo;
	private Context context;

	private DevicestandbyManager.NetworkInfo net;
	private DevicestandbyManager.LTENetworkInfo letNetworkInfo = null;
	private DevicestandbyManager.GSMNetworkInfo g3NetworkInfo = null;
	private DevicestandbyManager.GSMNetworkInfo gsmNetworkInfo = null;
	/**
	 * Standby flags copied from the latest reading; they choose which radio's data fills the slot
	 * fields.
	 */
	private boolean isStandBy2G = false;
	private boolean isStandBy3G = false;
	private boolean isStandBy4G = false;

	/**
	 * startTestTime is the start of the open segment; testFinish moves it to endTestTime, so
	 * consecutive summary rows cover the time without gaps.
	 */
	private long startTestTime = 0, endTestTime = 0;

	private Timer netMotionTimer;
	private TimerTask netMotionTimerTask;

	private Timer testTimeOutTimer;
	private TimerTask testTimeOutTimerTask;

	private Timer recordReportTimer;
	private TimerTask recordReportTimerTask;

	/**
	 * Current values for slot 1 and slot 2; "--" and "--/--" mean no data, and the comparisons
	 * below test for these exact strings.
	 */
	private String tempNet1Cell = "--/--";
	private String tempNet1Type = "--";
	private String tempNet1Signal = "--";
	private String tempNet2Cell = "--/--";
	private String tempNet2Type = "--";
	private String tempNet2Signal = "--";
	/**
	 * Detail-row flags: "√" once that radio was seen, "×" otherwise.
	 */
	private String is4G = "×";
	private String is3G = "×";
	private String is2G = "×";

	/**
	 * Integer threshold compared with parsed signal values for the radio currently in slot 1; each
	 * reading resets it to the 4G, 3G or 2G setting.
	 */
	private int signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal4g);

	public MotionExcute(Context context) {
		super();
		this.context = context;

		// The header rows are added in init before any timer is started, and the timeout timer is
		// armed last, only for a positive value.
		WeakCoverSetting.events.add(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + "准备测试..." + "\r\n");
		init();
		startMotion();

		if (Integer.parseInt(WeakCoverSetting.timeout) > 0) {
			System.out.println("=======timeout======");
			testTimeOut();
		}
	}

	private void init() {
		WeakCoverSetting.events.add(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + "初始化数据..." + "\r\n");
		LanguageManager.getInstance().init(MotionExcute.class, "zh");
		createReportTitle();
	}

	private void createReportTitle() {
		if (WeakCoverSetting.summaryReport != null) {
			WeakCoverSetting.summaryReport
					.add(LanguageManager.getInstance().getString("summary_header_WithoutNet") + "|summaryTitle");
		}

		if (WeakCoverSetting.detailReport != null) {
			WeakCoverSetting.detailReport
					.add(LanguageManager.getInstance().getString("detail_header_WithoutNet") + "|detailTitle");
		}

	}

	private void startMotion() {
		startTestTime = System.currentTimeMillis();

		netMotionTimer = new Timer();
		netMotionTimerTask = new TimerTask() {

			@Override
			public void run() {
				mHandler.sendEmptyMessage(NET_WORK);
			}

		};
		// Delay 0 and period 10000 ms: the first reading is requested at once, then one every 10
		// seconds.
		netMotionTimer.schedule(netMotionTimerTask, 0, 10000);

		/**
		 * 周期获取测试过程中的测试数据
		 */
		if (Integer.parseInt(WeakCoverSetting.recordinterval) > 0) {
			System.out.println("=======record======");
			recordReport();
		}
	}

	/**
	 * Bound to the main looper, so the timers and the sleep thread only post here and all state
	 * changes run on one thread. Field initializers run before the constructor body, so the
	 * handler exists before startMotion schedules the first post.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NET_WORK:
				getNetWokeData();
				break;
			case TEST_TIME_OUT:
				stopTest();
				break;
			case SLEEP_NET_WORK:
				// A null netMotionTimer means stopTest already ran, so a delayed re-reading that
				// arrives afterwards is dropped.
				if (netMotionTimer != null) {
					sleepToGetData();
				}
				break;
			case RECAORD_REPORT:
				recordToReport();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Takes one reading; a null result skips this tick and keeps the previous values. After
	 * filling the slots it lets isSleep decide whether to report now or retry once after 3
	 * seconds.
	 */
	private synchronized void getNetWokeData() {
		net = DevicestandbyManager.getInstance().getNetworkInfo();
		if (net != null) {
			letNetworkInfo = net.letNetworkInfo;
			g3NetworkInfo = net.g3NetworkInfo;
			gsmNetworkInfo = net.gsmNetworkInfo;

			isStandBy2G = net.isStandBy2G();
			isStandBy3G = net.isStandBy3G();
			isStandBy4G = net.isStandByLTE();
		} else {
			return;
		}
		if (net.isDualStandby()) {
			compareDualStandbyData();
			isSleep();
		} else {
			compareSingleStandbyData();
			isSleep();
		}
	}

	/**
	 * With 4G standby, slot 1 takes the LTE TAC/PCI and slot 2 the GSM LAC/CID; otherwise slot 1
	 * takes 3G or 2G data and slot 2 is cleared. The threshold follows the slot-1 radio and stays
	 * at the 4G value when neither 3G nor 2G is on standby.
	 */
	private void compareDualStandbyData() {
		signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal4g);
		if (isStandBy4G) {
			tempNet1Cell = EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.tac) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.pci);
			tempNet1Type = EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.networkType);
			tempNet1Signal = EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.signal);
			is4G = "√";

			tempNet2Cell = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.lac) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.cid);
			tempNet2Type = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.networkType);
			tempNet2Signal = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.signal);
			is2G = "√";
			signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal4g);
		} else {
			if (isStandBy3G) {
				tempNet1Cell = EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.lac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.cid);
				tempNet1Type = EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
				tempNet1Signal = EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
				is3G = "√";
				signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal3g);
			} else if (isStandBy2G) {
				tempNet1Cell = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.lac) + "/"
						+ EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.cid);
				tempNet1Type = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.networkType);
				tempNet1Signal = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.signal);
				is2G = "√";
				signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal2g);
			} else {
				tempNet1Cell = "--/--";
				tempNet1Type = "--";
				tempNet1Signal = "--";
			}

			tempNet2Cell = "--/--";
			tempNet2Type = "--";
			tempNet2Signal = "--";
		}

		// Every reading adds one detail row, whether or not a summary segment closes.
		createDetailReport(is2G, is3G, is4G, tempNet1Type, tempNet2Type, tempNet1Cell, tempNet2Cell, tempNet1Signal,
				tempNet2Signal);

		WeakCoverSetting.events.add(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + "网络(1)制式:" + tempNet1Type
				+ "网络(2)制式:" + tempNet2Type + "小区信息(1):" + tempNet1Cell + "小区信息(2):" + tempNet2Cell + "信号强度(1):"
				+ tempNet1Signal + "信号强度(2):" + tempNet2Signal + "\r\n");
	}

	/**
	 * Only when slot 2 has a type is an unknown slot-2 signal or slot-1 cell treated as incomplete
	 * and re-read once after 3 seconds. The sleep runs on a separate thread so the main thread is
	 * not blocked. All other readings report at once.
	 */
	private void isSleep() {
		if (!"--".equals(tempNet2Type)) {
			if ("--".equals(tempNet2Signal) || "--/--".equals(tempNet1Cell)) {
				Thread recordThread = new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(3000);
							// Posting SLEEP_NET_WORK takes one new reading through sleepToGetData,
							// which reports it directly without repeating this check.
							mHandler.sendEmptyMessage(SLEEP_NET_WORK);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				recordThread.start();
			} else {
				startToReport();
			}
		} else {
			startToReport();
		}
	}

	/**
	 * Same reading steps as getNetWokeData, ending in startToReport instead of isSleep, so at most
	 * one retry follows each tick. A null reading drops the retry.
	 */
	private void sleepToGetData() {
		net = DevicestandbyManager.getInstance().getNetworkInfo();
		if (net != null) {
			letNetworkInfo = net.letNetworkInfo;
			g3NetworkInfo = net.g3NetworkInfo;
			gsmNetworkInfo = net.gsmNetworkInfo;

			isStandBy2G = net.isStandBy2G();
			isStandBy3G = net.isStandBy3G();
			isStandBy4G = net.isStandByLTE();
		} else {
			return;
		}
		if (net.isDualStandby()) {
			compareDualStandbyData();// 双卡网络类型对比
		} else {
			compareSingleStandbyData();
		}

		startToReport();
	}

	/**
	 * The first call captures the current values as the start of the first segment, so that
	 * reading compares equal to itself and closes nothing, unless it is a no-service reading,
	 * which createSummaryReport reports on first sight.
	 */
	private void startToReport() {
		if (mTestInfo == null) {
			mTestInfo = new TestInfo(tempNet1Cell, tempNet1Type, tempNet1Signal, tempNet2Cell, tempNet2Type,
					tempNet2Signal);
		}
		createSummaryReport(mTestInfo, tempNet1Cell, tempNet1Type, tempNet1Signal, signalStandard);
	}

	/**
	 * Parameter order is cell, signal, type. Writes the closing reading into the net2 fields,
	 * emits the summary row for the segment, then copies the same reading into the net1 fields so
	 * it starts the next segment.
	 */
	private void readyToReport(TestInfo mTestInfo, String tempNet1Cell, String tempNet1Signal, String tempNet1Type,
			int signalStandard) {
		mTestInfo.setNet2Cell(tempNet1Cell);
		mTestInfo.setNet2Signal(tempNet1Signal);
		mTestInfo.setNet2Type(tempNet1Type);

		testFinish(mTestInfo, signalStandard);

		mTestInfo.setNet1Type(tempNet1Type);
		mTestInfo.setNet1Cell(tempNet1Cell);
		mTestInfo.setNet1Signal(tempNet1Signal);
		mTestInfo.setNet1Type(tempNet1Type);
	}

	/**
	 * Fills slot 1 from the first radio on standby in the order 4G, 3G, 2G; slot 2 keeps its
	 * previous values. With no radio on standby all three flags are reset to "×".
	 */
	private void compareSingleStandbyData() {
		if (isStandBy4G) {
			tempNet1Cell = EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.tac) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.pci);
			tempNet1Type = EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.networkType);
			tempNet1Signal = EngineReportStringUtil.na_Unknown2Line(letNetworkInfo.signal);
			is4G = "√";
			signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal4g);
		} else if (isStandBy3G) {
			tempNet1Cell = EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.lac) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.cid);
			tempNet1Type = EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
			tempNet1Signal = EngineReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
			is3G = "√";
			signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal3g);
		} else if (isStandBy2G) {
			tempNet1Cell = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.lac) + "/"
					+ EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.cid);
			tempNet1Type = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.networkType);
			tempNet1Signal = EngineReportStringUtil.na_Unknown2Line(gsmNetworkInfo.signal);
			is2G = "√";
			signalStandard = Integer.parseInt(WeakCoverSetting.thresholdsignal2g);
		} else {
			tempNet1Cell = "--/--";
			tempNet1Type = "--";
			tempNet1Signal = "--";
			is4G = "×";
			is3G = "×";
			is2G = "×";
		}

		createDetailReport(is2G, is3G, is4G, tempNet1Type, tempNet2Type, tempNet1Cell, tempNet2Cell, tempNet1Signal,
				tempNet2Signal);

		WeakCoverSetting.events.add(UtilsMethod.sdFormat.format(System.currentTimeMillis()) + "网络(1)制式:" + tempNet1Type
				+ "网络(2)制式:" + tempNet2Type + "小区信息(1):" + tempNet1Cell + "小区信息(2):" + tempNet2Cell + "信号强度(1):"
				+ tempNet1Signal + "信号强度(2):" + tempNet2Signal + "\r\n");
	}

	/**
	 * Lets only the first of a run of no-service readings close a segment; any reading with
	 * service sets it back to true.
	 */
	boolean isFrist = true;

	/**
	 * Decides whether the new slot-1 reading closes the open segment. A change of network type
	 * always does. Otherwise condition "1" closes on a cell change, and "2" on a signal change
	 * where either value is "--" or below the threshold. Condition "3" applies the "2" rule when
	 * the signal changed and the cell rule when it did not. Any other condition value closes only
	 * on a type change.
	 */
	private void createSummaryReport(TestInfo mTestInfo, String tempNet1Cell, String tempNet1Type,
			String tempNet1Signal, int signalStandard) {
		if ("--/--".equals(tempNet1Cell) && "--".equals(tempNet1Type) && "--".equals(tempNet1Signal) && isFrist) {
			System.out.println("==============1111111111=============");
			isFrist = false;
			readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
		} else if (!("--/--".equals(tempNet1Cell) && "--".equals(tempNet1Type) && "--".equals(tempNet1Signal))) {
			System.out.println("==============2222222222=============");
			isFrist = true;
			if (!mTestInfo.getNet1Type().equals(tempNet1Type)) {
				readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
			} else {
				if ("1".equals(WeakCoverSetting.condition)) {
					if (!mTestInfo.getNet1Cell().equals(tempNet1Cell)) {
						readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
					}
				} else if ("2".equals(WeakCoverSetting.condition)) {
					if (!mTestInfo.getNet1Signal().equals(tempNet1Signal)) {
						// An unknown value on either side always counts. Example with threshold
						// -110: stored "-100" to new "-112" closes the segment because -112 <
						// -110, while "-100" to "-105" does not. Any signal other than "--" must
						// be an integer string or parseInt throws.
						if ("--".equals(mTestInfo.getNet1Signal()) || "--".equals(tempNet1Signal)) {
							readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
						} else if (Integer.parseInt(mTestInfo.getNet1Signal()) < signalStandard
								|| Integer.parseInt(tempNet1Signal) < signalStandard) {
							readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
						}
					}
				} else if ("3".equals(WeakCoverSetting.condition)) {
					if (!mTestInfo.getNet1Signal().equals(tempNet1Signal)) {
						if ("--".equals(mTestInfo.getNet1Signal()) || "--".equals(tempNet1Signal)) {
							readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
						} else if (Integer.parseInt(mTestInfo.getNet1Signal()) < signalStandard
								|| Integer.parseInt(tempNet1Signal) < signalStandard) {
							readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
						}
					} else {
						// Under condition "3" a cell change counts only when the signal string is
						// unchanged; a changed signal that stays at or above the threshold closes
						// nothing even if the cell changed too.
						if (!mTestInfo.getNet1Cell().equals(tempNet1Cell)) {
							readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
						}
					}
				}
			}
		}
	}

	/**
	 * Row layout: timestamp, 2G/3G/4G flags, slot types, slot cells, slot signals, joined with
	 * commas and tagged "|detailContent", as the header is tagged "|detailTitle".
	 */
	private void createDetailReport(String is2G, String is3G, String is4G, String tempNet1Type, String tempNet2Type,
			String tempNet1Cell, String tempNet2Cell, String tempNet1Signal, String tempNet2Signal) {
		StringBuffer detailSb = new StringBuffer();
		detailSb.append(UtilsMethod.sdFormat.format(System.currentTimeMillis())).append(dot);
		detailSb.append(is2G).append(dot);
		detailSb.append(is3G).append(dot);
		detailSb.append(is4G).append(dot);
		detailSb.append(tempNet1Type).append(dot);
		detailSb.append(tempNet2Type).append(dot);
		detailSb.append(tempNet1Cell).append(dot);
		detailSb.append(tempNet2Cell).append(dot);
		detailSb.append(tempNet1Signal).append(dot);
		detailSb.append(tempNet2Signal);
		WeakCoverSetting.detailReport
				.add(detailSb.toString() + "|detailContent");
	}

	/**
	 * Writes one summary row: segment start and end times, length in whole seconds (integer
	 * division, so 25999 ms gives 25), cover type from the segment's starting signal, then the
	 * start and end values for type, cell and signal.
	 */
	private void testFinish(TestInfo mTestInfo, int signalStandard) {
		endTestTime = System.currentTimeMillis();

		StringBuilder summSb = new StringBuilder();
		summSb.append(UtilsMethod.sdFormat.format(startTestTime)).append(dot);
		summSb.append(UtilsMethod.sdFormat.format(endTestTime)).append(dot);
		summSb.append(((endTestTime - startTestTime)/1000)).append(dot);
		summSb.append(getWeekCoverType(mTestInfo.getNet1Signal(), signalStandard)).append(dot);
		summSb.append(mTestInfo.getNet1Type()).append(dot);
		summSb.append(mTestInfo.getNet2Type()).append(dot);
		summSb.append(mTestInfo.getNet1Cell()).append(dot);
		summSb.append(mTestInfo.getNet2Cell()).append(dot);
		summSb.append(mTestInfo.getNet1Signal()).append(dot);
		summSb.append(mTestInfo.getNet2Signal());
		WeakCoverSetting.summaryReport
				.add(summSb.toString() + "|summaryContent");
		// The next segment starts where this one ended.
		startTestTime = endTestTime;
	}

	/**
	 * Returns "0" for an unknown signal, "1" at or above the threshold and "2" below it; with
	 * threshold -110, "-110" gives "1" and "-111" gives "2".
	 */
	private String getWeekCoverType(String netSignal, int signalStandard) {
		String weekCoverType = "0";
		if ("--".equals(netSignal)) {
			return weekCoverType;
		} else {
			if (Integer.parseInt(netSignal) >= signalStandard) {
				weekCoverType = "1";
			} else if (Integer.parseInt(netSignal) < signalStandard) {
				weekCoverType = "2";
			}
		}

		return weekCoverType;
	}

	/**
	 * Cancels all timers first, so no further readings or periodic reports start. The last known
	 * values then become one more detail row and close the final segment whatever the change
	 * condition, and isfinish is raised last.
	 */
	public void stopTest() {
		if (netMotionTimer != null) {
			netMotionTimer.cancel();
			netMotionTimer = null;
		}
		if (recordReportTimer != null) {
			recordReportTimer.cancel();
			recordReportTimer = null;
		}
		if (testTimeOutTimer != null) {
			testTimeOutTimer.cancel();
			testTimeOutTimer = null;
		}
		createDetailReport(is2G, is3G, is4G, tempNet1Type, tempNet2Type, tempNet1Cell, tempNet2Cell, tempNet1Signal,
				tempNet2Signal);
		// Without any reading yet, the segment starts from the "--" values.
		if (mTestInfo == null) {
			mTestInfo = new TestInfo(tempNet1Cell, tempNet1Type, tempNet1Signal, tempNet2Cell, tempNet2Type,
					tempNet2Signal);
		}
		readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
		WeakCoverSetting.isfinish = true;
	}

	public void testTimeOut() {
		testTimeOutTimer = new Timer();
		testTimeOutTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = TEST_TIME_OUT;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		};
		// The timeout setting is used directly as the millisecond delay of a one-shot timer.
		testTimeOutTimer.schedule(testTimeOutTimerTask, Integer.parseInt(WeakCoverSetting.timeout));
	}

	public void recordReport() {
		recordReportTimer = new Timer();
		recordReportTimerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.what = RECAORD_REPORT;
				if (mHandler != null) {
					mHandler.sendMessage(msg);
				}
			}
		};
		// recordinterval is in seconds: "30" gives a first report after 30000 ms and then one
		// every 30000 ms.
		recordReportTimer.schedule(recordReportTimerTask, Integer.parseInt(WeakCoverSetting.recordinterval) * 1000,
				Integer.parseInt(WeakCoverSetting.recordinterval) * 1000);
	}

	/**
	 * Writes the current values as a detail row and closes the open segment unconditionally, so
	 * summary rows also appear at a fixed interval when nothing changes.
	 */
	private void recordToReport() {
		createDetailReport(is2G, is3G, is4G, tempNet1Type, tempNet2Type, tempNet1Cell, tempNet2Cell, tempNet1Signal,
				tempNet2Signal);
		if (mTestInfo == null) {
			mTestInfo = new TestInfo(tempNet1Cell, tempNet1Type, tempNet1Signal, tempNet2Cell, tempNet2Type,
					tempNet2Signal);
		}
		readyToReport(mTestInfo, tempNet1Cell, tempNet1Signal, tempNet1Type, signalStandard);
	}
}
