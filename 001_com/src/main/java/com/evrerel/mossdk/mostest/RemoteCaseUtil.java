/*
 * Runs one remote voice-call quality test through an automated test engine and turns its output
 * into recordings, CSV packages and database rows for upload. A caller gets the shared instance,
 * sets an onTestStateListener, then calls init(), which checks storage, network, GPS and the phone
 * model and wires up a call-state listener and an engine observer; after that, start() queues the
 * bundled case file. While an outgoing call is connected, the phone listener raises call volume
 * and starts a handler loop that keeps re-muting the microphone. When the engine reports a summary
 * log, the observer picks the newest call recording, checks the call duration, splits the detail
 * CSV and copies the wav to save and upload folders. stop() detaches everything and clears the
 * singleton, and the observer, phone listener and handler share many instance fields.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.upload.wav.db.Mos_Database;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Single shared instance reached through getRemoteCaseUtil; stop() clears it so that the next
 * lookup builds a fresh object.
 */
public class RemoteCaseUtil {

	public static final String PREFERENCES_NAME_SETTING = "setting";
	public static final String SETTING_KEY_TESTTIMES = "testTimes";
	public static final String tag = "com.evrerel.phone";
	/**
	 * Overwritten on every getRemoteCaseUtil call and set to null by stop, so the handler, the
	 * observer and file helpers use whichever context was passed most recently.
	 */
	private static Context context;
	/**
	 * Rebuilt by init from the case paths in number, one entry per path.
	 */
	public static List<CaseObject> listcase;
	private static RemoteCaseUtil remoteCaseUtil = null;
	/**
	 * Set to "0" for dial cases and "1" for answer cases in onSingleCasePreStart; any other case
	 * type leaves the previous value in place.
	 */
	public static String requestType = "";
	public static TestSettings settings;
	private AudioManager aManager;
	/* Config 路径参数 */
	public static final String SD_PATH = Environment
			.getExternalStorageDirectory().getAbsolutePath();
	public static final String OTS_VERSION_CODE = OTSEngineConf.VERSION_CODE;
	public static final String OTS_ROOT_DIR = OTSDirManager.OTS_ROOT_DIR;
	public static final String OTS_VERSION_DIR = OTS_ROOT_DIR + File.separator
			+ OTS_VERSION_CODE;
	public static final String OTS_LOG_DIR = OTS_VERSION_DIR + File.separator
			+ "log";
	public static final String OTS_VideoMedia = SD_PATH + OTS_LOG_DIR
			+ File.separator + "voicemedia";
	public static final String OTS_uploadReceivewav = SD_PATH + OTS_VERSION_DIR
			+ File.separator + "uploadReceivewav";

	private AutoEngineManager manager;
	private onTestStateListener Mylistener;
	private SharedPreferences MyState;
	private TelephonyManager manager1;

	/**
	 * Case file paths handed to the engine; start clears this list and puts only TESTPATH in it,
	 * while setNumber swaps in a different list object.
	 */
	private static ArrayList<String> number = new ArrayList<String>();
	private String model;
	private String timeStart = "";
	/**
	 * lastCallState and currCallState together let the phone listener react to transitions such as
	 * idle to offhook, not just to the new state.
	 */
	private int lastCallState = TelephonyManager.CALL_STATE_IDLE;
	private int currCallState = TelephonyManager.CALL_STATE_IDLE;
	private final int SHOWTOAST = 1;

	/**
	 * 测试设置的呼叫次数
	 */
	private int setting_testtimes = 1;
	/**
	 * 测试次数
	 */
	private int testtimes = 1;
	/**
	 * Cleared after the first "|startrecordtime" progress entry is read, so later progress
	 * callbacks keep that first start time.
	 */
	private boolean isfresh = true;
	private boolean isfirst = true;
	private String childFileName = "";
	public static int count = 0;
	private String audiosampleid = "";
	private int time;
	/**
	 * While true, message 6 mutes the microphone again every 500 ms; the phone listener and stop
	 * set it to false to end that loop.
	 */
	private boolean shutdown;
	private boolean ISMAIN = false;
	private boolean CHECKISMAIN = false;
	private boolean HASSUMMARY = false;
	private boolean IsYiJian = false;
	private String csvName;
	private boolean Is180 = true;
	private boolean IsServer = true;
	private boolean ISRINGING = false;

	private final int CHECKVOLUME = 666;
	private final int COMPUTEVOLUME = 777;
	/**
	 * The only case file that start queues for the engine.
	 */
	public static final String TESTPATH = OTSDirManager.SD_PATH + "/cmri.ots/"
			+ OTSEngineConf.VERSION_CODE
			+ "/plan/casefile/dialmos/OSQ.V1.0-05006.5000.zip";
	private final int STARTRECORD = 888;
	private final int STARTRECORD_ELSE = 999;
	private final int PLAYFOOT = 16;
	private final int PAUSE = 17;

	private final int CALLFAIL = 18;

	private List<Long> timeList;
	private String endName = "";
	private String recordPath = "";
	private final String ROOTPATH = OTSDirManager.SD_PATH + "/";
	private final String ROOTNAME = ".record";
	/**
	 * Number of files in the recording folder at init; a larger count when the summary arrives is
	 * taken to mean that this call produced a new recording.
	 */
	private int lastFileNum = 0;
	/**
	 * Loaded from the model configuration in getPhoneType; the exact value "TRUE" selects the
	 * shorter toast text.
	 */
	private String AUTOMUTE = "";

	private final String wavUploadPath = OTSDirManager.SD_PATH + "/cmri.ots/"
			+ OTSEngineConf.VERSION_CODE + "/uploadReceivewav/";
	private final String csvUploadPath = OTSDirManager.SD_PATH + "/cmri.ots/"
			+ OTSEngineConf.VERSION_CODE + "/upload/";
	private final String wavsavePath = OTSDirManager.SD_PATH + "/cmri.ots/"
			+ OTSEngineConf.VERSION_CODE + "/log/voicemedia/";
	private final String TOASTMESS_1 = "请先点击静音按钮，再点击录音按钮！！！";
	private final String TOASTMESS_2 = "请点击录音按钮！！！";
	private String toastMess = "";

	/**
	 * Handles two message types on the thread that created the handler: 6 for the repeating
	 * microphone mute and SHOWTOAST for the recording prompt.
	 */
	Handler handlerUpdateUI = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {

			// Message 6 posts itself again with a 500 ms delay only while shutdown is true, so
			// clearing shutdown ends the loop after at most one more mute.
			if (msg.what == 6) {
				if (shutdown) {

					aManager.setMicrophoneMute(true);
					handlerUpdateUI.sendEmptyMessageDelayed(6, 500);
				}

			} else if (msg.what == SHOWTOAST) {
				// The comparison is case-sensitive, so any value other than exactly "TRUE",
				// including the empty default, shows the longer two-step prompt.
				if (AUTOMUTE.equals("TRUE")) {
					toastMess = TOASTMESS_2;
				} else {
					toastMess = TOASTMESS_1;
				}
				try {
					Toast.makeText(context, toastMess, Toast.LENGTH_LONG).show();
					Toast.makeText(context, toastMess, Toast.LENGTH_LONG).show();
					Toast.makeText(context, toastMess, Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					MyLog.log(e.toString());
					FileUtil.writeLog(e.toString());
				}

			}

		}
	};

	long idleime = 0;
	private CopyFileAndWavUtil util;
	private boolean MODLE_A2 = false;
	private boolean Ishutdown = true;
	private boolean IisMute = true;
	private boolean OFFHOOK = true;
	private int runingTime = 0;
	private boolean timeFlag = false;

	/**
	 * Creates the instance lazily on first use, but it replaces the static context on every call,
	 * even when the instance already exists.
	 */
	public static RemoteCaseUtil getRemoteCaseUtil(Context ctx) {
		
		context = ctx;
		if (remoteCaseUtil == null) {
			remoteCaseUtil = new RemoteCaseUtil();
			MyLog.log("newremoteCaseUtil");
		}
		return remoteCaseUtil;
	}

	/**
	 * Depends on util, which onSingleCaseFinish creates and configures just before it calls this
	 * method.
	 */
	private void startSplitCsv(String csvPath, int wavTime) {
		MyLog.log("startSplitCsv");
		util.splitCsv(csvPath, context, requestType, childFileName, endName,
				wavTime);
	}

	/**
	 * Resets the per-run flags, replaces the case list with TESTPATH and reports the location as
	 * "addr;lon;lat"; for example, "X", 116.3 and 39.9 become "X;116.3;39.9". The manager is only
	 * created in init, so init must have returned true first.
	 */
	public void start(String addr, double lon, double lat) {
		MosHelper.cleanList();
		CHECKISMAIN = false;
		HASSUMMARY = false;
		MyLog.log("start");
		runingTime = 0;
		timeFlag = true;
		number.clear();
		number.add(TESTPATH);
		MosHelper.updateInfoToSDK(addr + ";" + lon + ";" + lat);
		if (!TextUtils.isEmpty(addr)) {
			FileUtil.getProvince(addr);
		}
		manager.startTestEngine("", number, false);

	}

	public void setNumber(ArrayList<String> number) {
		RemoteCaseUtil.number = number;
	}

	/**
	 * The model lookup gives 0 (no adaptation) and 2 (blacklisted), which report failure codes
	 * 0001 and 0002 and return false. Results 1 and 3 load the recording folder, the file suffix
	 * and the mute flag. Any other value returns true without setting recordPath.
	 */
	private boolean getPhoneType() {
		int tag = MosSdkUpdata.FindModleFromJson(model);
		if (tag == 0) {
			MyLog.log("没有该型号手机的适配");
			Mylistener.callFail("0001", "没有该型号" + model + "：手机的适配！！");
			return false;
		} else if (tag == 1) {
			MyLog.log("白名单");
			recordPath = ROOTPATH + MosSdkUpdata.recordPath;
			endName = ROOTNAME + MosSdkUpdata.recordName;
			AUTOMUTE = MosSdkUpdata.AUTOMUTE;

		} else if (tag == 2) {
			MyLog.log("黑名单");
			Mylistener.callFail("0002", "此手机不适合用于volte语音测试！！");
			return false;
		} else if (tag == 3) {
			MyLog.log("灰名单");
			recordPath = ROOTPATH + MosSdkUpdata.recordPath;
			endName = ROOTNAME + MosSdkUpdata.recordName;
			AUTOMUTE = MosSdkUpdata.AUTOMUTE;
		}
		return true;
	}

	private void uploadModelMess() {
		String modelMess = "手机型号：" + Build.MODEL + ",\nSDK版本：" + Build.VERSION.SDK_INT
				+ ",\n系统版本：" + Build.VERSION.RELEASE + ",\n品牌："
				+ Build.BRAND;
		FileUtil.writeModelMessFile(model, modelMess);

	}

	/**
	 * The preconditions are checked in a fixed order, and only the first one that fails is
	 * reported through callFail, after which the method returns false. Mylistener must already be
	 * set, because each failure path calls it.
	 */
	public boolean init() {

		context.getSharedPreferences(PREFERENCES_NAME_SETTING,
				Context.MODE_PRIVATE);

		FileUtil.writeLog("init_time：" + DateUtil.getCurrentSystemTime());
		model = Build.MODEL;
		// The product is logged as MB; for example, a reported size of 0.4 gives 409.6, which is
		// below 500 and fails with code 0003.
		double localSize = FileUtil.getStorageSize(context) * 1024;
		MyLog.log("localSize::" + (localSize) + "MB");
		if (localSize < 500) {
			Mylistener.callFail("0003", "手机可用存储空间过小,请清理！！");
		} else if (!MosSdkUpdata.isNetworkAvailable(context)) {
			Mylistener.callFail("0401", "没有打开网络数据连接！！");
		} else if (!MosSdkUpdata.isOpenGPS(context)) {
			Mylistener.callFail("0402", "没有打开GPS！！");
		} else {
			if (!getPhoneType()) {
				return false;
			}
			// If the folder is missing, the baseline count is 0, so any files found later count as
			// new.
			File f = new File(recordPath);
			if (!f.exists()) {
				lastFileNum = 0;
			} else {
				String[] files = f.list();
				lastFileNum = files.length;
			}
			MyLog.log("lastFileNum：" + lastFileNum);
			FileUtil.writeLog("recordFileNum：" + lastFileNum);
			MyState = context.getSharedPreferences("STATE", Context.MODE_PRIVATE);
			shutdown = true;
			IntentFilter it = new IntentFilter();
			it.addAction(Intent.ACTION_NEW_OUTGOING_CALL);
			// Built from the case paths held at init time, which start later replaces with
			// TESTPATH.
			listcase = getCaseObject(number);
			manager1 = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			phoneStateListener = new MyPhoneStateListener();
			// Call-state callbacks begin here and continue until stop calls listen with
			// LISTEN_NONE.
			manager1.listen(phoneStateListener,
					PhoneStateListener.LISTEN_CALL_STATE);
			MyLog.log("listen....");

			aManager = (AudioManager) context
					.getSystemService(Context.AUDIO_SERVICE);
			// A new engine is created on every successful init, and the observer below is
			// registered on it.
			manager = new AutoEngineManager(context.getApplicationContext());
			manager.setAppID(MosHelper.APPID);

			manager.registerObserver(new AutoEngineExecutionObserver() {
				private boolean FINISH = false;
				// Progress lines already shown, so that the same line is not reported twice across
				// callbacks.
				ArrayList<String> infos = new ArrayList<String>();

				public void onCaseStart(List<File> arg0) {
				}

				public void onCaseProgress() {
				}

				public void onCaseInterrupt() {
				}

				@Override
				public void onCaseFinish() {
					// Both flags default to true; if either setter turns one off, case completion
					// is neither reported to the listener nor flagged to MosHelper.
					if (IsServer && Is180) {
						MyLog.log("呼叫中心180秒停止");
						manager.unregisterObserver();
						MyLog.log("case over ");
						FileUtil.writeLog("onCaseFinish："
								+ DateUtil.getCurrentSystemTime()
								+ "\n----------------");

						Mylistener.testFinish();
						MosHelper.remoteFinish_tag = true;
						MosHelper.getSourceId();
					}

				}

				public void onSingleCasePreStart(
						CaseExecuteStatusObject caseObj) {
					settings = new TestSettings();
					if (caseObj.getExecute_case_type().contains("DIAL")) {
						requestType = "0";
					} else if (caseObj.getExecute_case_type().contains(
							"ANSWER")) {
						requestType = "1";
					}
					// The engine's case index is kept in the static count.
					count = caseObj.getExecute_case_index();
				}

				public void onSingleCaseProgress(
						com.chinamobile.ots.engine.auto.model.CaseObject caseObj,
						ArrayList kipArr) {
					// Progress is used only when at least three entries exist. The first
					// '|'-separated part of entry 1 becomes the audio sample id and is also passed
					// to startLog.
					if (kipArr.size() >= 3) {
						String infobef = (String) kipArr.get(1);
						String[] infoarr = infobef.split("\\|");
						audiosampleid = infoarr[0];
						childFileName = caseObj.getCaseItem()
								.getChildFileName();
						if (isfirst) {
							isfirst = false;
						}
						Log.i("NANA", "第一次测试" + kipArr.size());
						// The scan stops at the report-generated entry and skips "progress" lines.
						// It rewrites "第1次" using testtimes, so with testtimes 3 it becomes "第3次".
						for (int i = 0; i < kipArr.size(); i++) {
							String kips = (String) kipArr.get(i);
							if (kips.indexOf("测试报告已生成") != -1) {
								break;
							}
							if (!kips.contains("progress")) {
								if (kips.indexOf("第1次") != -1) {
									kips = kips
											.replace("第1次", "第" + testtimes
													+ "次");
								}
								if (!infos.contains(kips)
										&& (kips.indexOf("呼叫中(") == -1)) {
									infos.add(kips);
									Mylistener
											.showDetailLog(model + "：测试中...");
									try {
										// Pauses the engine's callback thread for 500 ms after
										// each newly shown line.
										Thread.sleep(500);
									} catch (InterruptedException e) {
										e.printStackTrace();
									}
								}

							}

						}

						if (isfresh) {
							for (int i = 0; i < kipArr.size(); i++) {
								String kips = (String) kipArr.get(i);
								if (kips.contains("|startrecordtime")) {
									String[] timeArr = kips.split("\\|");
									timeStart = timeArr[0];
									MyLog.log("timeStart:" + timeStart);
									MosHelper.setStartTime(timeStart);
									MosHelper.startLog(
											timeStart, "" + caseObj.getCaseItem().getBaseStandardNum(),"" + infoarr[0],
											requestType, MosHelper.APPID);
									isfresh = false;
									break;
								}
							}
						}
						int k = kipArr.size();
						// Only when the last entry contains "result" are all entries scanned again
						// to show any lines not yet reported.
						String resultinfo = (String) kipArr.get(k - 1);
						if (resultinfo.contains("result")) {
							Log.i("NANA", "find result ----result");
							for (int i = 0; i < kipArr.size(); i++) {
								String kips = (String) kipArr.get(i);
								if (kips.contains("result")) {
									Log.i("copy", "enter result"
											+ System.currentTimeMillis());

									String remark = kips.split("\\|result")[0]
											.replace("测试 1次", "测试" + testtimes
													+ "次");
									String[] infoarr2 = remark.split(",");
								}

								else if (!kips.contains("progress")) {
									if (kips.indexOf("第1次") != -1) {
										kips = kips.replace("第1次", "第"
												+ testtimes + "次");
									}
									if (!infos.contains(kips)
											&& (kips.indexOf("呼叫中(") == -1)) {
										infos.add(kips);
										Mylistener
												.showDetailLog(model + "：测试中...");

									}
								}
							}
						}
					}
				}

				public void onSingleCaseProgressKPI(
						com.chinamobile.ots.engine.auto.model.CaseObject cse,
						String dataStr) {
				}

				@Override
				public void onSingleCaseFinalKPI(
						com.chinamobile.ots.engine.auto.model.CaseObject cse,
						String dataStr) {
				}

				@Override
				public void onSingleTaskStart(TaskObject task, int noticeID,
						int finishCaseCount) {
				}

				@Override
				public void onSingleTaskFinish(TaskObject task) {

				}

				@Override
				public void onTaskStart(int noticeID) {
				}

				@Override
				public void onTaskInterrupt() {
				}

				@Override
				public void onTaskFinish() {

				}

				@Override
				public void onSingleCaseSectionKPI(
						com.chinamobile.ots.engine.auto.model.CaseObject cse,
						String dataStr) {

				}

				@Override
				public void onSystemEventCallback(String event,
						com.chinamobile.ots.engine.auto.model.CaseObject cse) {
				}

				/**
				 * 监听执行single结束的方法
				 * 
				 * @param filePath
				 *            本次用例生成的日志文件路径
				 */

				public void onSingleCaseFinish(String... filePath) {

					// Only paths containing "summary" are processed; other log paths passed to
					// this callback are ignored.
					for (String string : filePath) {
						if (string.contains("summary")) {
							HASSUMMARY = true;
							timeList = new ArrayList<Long>();
							String wavPath = "";
							settings.setAbstractCSV(string);
							MyLog.log("childFileName=" + childFileName
									+ "  requestType=" + requestType);
							MyLog.log("CHECKISMAIN:" + CHECKISMAIN);
							String summary = FileUtils.ReadFile(string, "gbk");
							// Returning here also skips the engine stop at the end of the method.
							if (TextUtils.isEmpty(summary)) {
								Mylistener.callFail("0000",
										"summary日志为空，测试失败！请重启程序！！");
								return;
							}
							// The base name comes from the file name; for example,
							// ".../abc.summary.csv" gives lastpart "abc.record.wav" and csvName
							// "abc".
							String[] lastparts = string.split("/");
							String lastpart = lastparts[lastparts.length - 1];
							lastpart = lastpart.replace(".summary.csv",
									".record.wav");
							csvName = lastpart.replace(".record.wav", "");
							MyLog.log("lastpart:" + lastpart);
							MyLog.log("csvName:" + csvName);
							MosHelper.stopLog(childFileName, requestType, 2);
							MyLog.log("呼叫中心180");
							String[] split = settings.getAbstractCSV().split(
									"summary");
							// Takes the text before "summary" and appends "detail.csv", so
							// ".../abc.summary.csv" becomes ".../abc.detail.csv".
							String csv = split[0] + "detail.csv";
							util = new CopyFileAndWavUtil();
							util.setISSERVER(true);
							util.setISCUT(true);
							util.setTime(time);
							util.setISONCE(false);
							util.setMODLE_A2(MODLE_A2);
							MyLog.log("录音文件夹::" + recordPath);
							File f = new File(recordPath);
							// For model M823 only, a missing configured folder is replaced by a
							// fixed CallRecord folder before the existence check.
							if (model.equals("M823") && !f.exists()) {
								recordPath = "/storage/emulated/0/CallRecord";
								f = new File(recordPath);
							}
							if (!f.exists()) {
								Mylistener.callFail("0201","录音文件夹路径不存在，请检查json文件配置是否正确！");
								FileUtil.writeLog("The recording file path does not exist，check json file！");
							} else {
								File fl = null;
								String[] files = f.list();
								FileUtil.writeLog("recordFileNum：" + files.length);
								// When the count has grown, the modification times of all files
								// are sorted, and the first file whose time equals the largest one
								// becomes the recording to cut.
								if (files.length > lastFileNum) {
									for (int i = 0; i < files.length; i++) {
										MyLog.log("list:" + files[i] + "\n");
										fl = new File(recordPath + "/" + files[i]);
										timeList.add(fl.lastModified());
									}
									Collections.sort(timeList);
									for (int i = 0; i < files.length; i++) {
										if (new File(recordPath + "/" + files[i]).lastModified() == timeList.get(timeList.size() - 1)) {
											wavPath = recordPath + "/" + files[i];
											MyLog.log("要剪切的录音：" + wavPath);
											FileUtil.writeLog("the record file at：" + wavPath);
											break;
										}
									}

									File wavFile = new File(wavPath);
									if (wavFile.exists()) {
										/* 通话时长 */
										String values = ReportUtil.getValueMosReport("\n\r时间" + summary.split("\n\r时间")[1], "通话时长(s)");
										MyLog.log("通话时长:" + values);
										int callTime = 0;
										try {
											callTime = Integer.parseInt(values);
										} catch (Exception e) {
											MyLog.log("通话时长转换异常：：" + e.toString());
											FileUtil.writeLog("callTime NumberFormatException fail！");
										}
										// The recording is accepted if callTime is at least 9000
										// with a remainder mod 9000 of at most 3000, if callTime
										// reaches MosHelper.callTime, or if the raw text is "0".
										// For example, 10000 passes because 10000 % 9000 is 1000,
										// while 5000 passes only if MosHelper.callTime is 5000 or
										// less.
										if (((callTime % 9000)<=3000 && callTime >= 9000) || (callTime >= MosHelper.callTime)|| values.equals("0")) {
											// The player is used only to read the wav duration in
											// milliseconds, which the CSV split uses, and it is
											// released in finally whether or not preparation
											// succeeds.
											MediaPlayer mediaPlayer = new MediaPlayer();
											try {
												mediaPlayer.setDataSource(wavPath);
												mediaPlayer.prepare();
												int time = mediaPlayer.getDuration();
												MyLog.log("WAVtime::" + time);
												MyLog.log("开始剪切csv::" + csv);
												FileUtil.writeLog("start split csv："+ DateUtil.getCurrentSystemTime()+ "\n----------------");
												startSplitCsv(csv, time);
											} catch (Exception e) {
												e.printStackTrace();
												MyLog.log("开始剪切csv::"
														+ e.toString());
											} finally {
												mediaPlayer.release();
											}
											// For example, csvName "abc" with endName ".recordX"
											// gives "abc_1.recordX".
											String saveFileName = csvName + "_1"
													+ endName;
											FileUtil.writeLog("saveFileName："+saveFileName);
											String[] paras = new String[] {
													timeStart + "_1", "05006",
													"", "", MosHelper.APPID };
											// Records a status row keyed by timeStart plus "_1",
											// the same suffix that is used in the saved file name.
											Mos_Database
													.getInstance(context)
													.insertmosstatus(
															timeStart + "_1",
															"", "",
															MosHelper.APPID, "", "");
											MyLog.log("_1：" + timeStart + "_1");
											boolean copySavePath = FileUtil.copyFile(
													wavFile, new File(wavsavePath+ saveFileName));
											MyLog.log("是否copy成功：" + copySavePath);
											FileUtil.writeLog("copySavePath："+ copySavePath);
											boolean copyUploadPath = FileUtil.copyFile(	wavFile, new File(wavUploadPath+ saveFileName));
											FileUtil.writeLog("copyUploadPath："+ copyUploadPath);

											// The source recording is deleted only when the copy
											// to the save folder succeeded; the result of the
											// upload copy does not affect this.
											if (copySavePath) {
												wavFile.delete();
												FileUtil.writeLog("deleteRecordFile："+ wavFile.getAbsolutePath());
											}
										} else {
											MyLog.log("没有打满180秒");
											Mylistener.callFail("0101", "通话时间过短");

										}
									}
								} else {
									MyLog.log("录音文件没有增加");
									
									// With no new recording, a duration of "0" means the call
									// never connected, so a placeholder package is built and code
									// 0301 is reported; any other duration means recording was not
									// started, reported as code 0202.
									String values = ReportUtil.getValueMosReport("\n\r时间" + summary.split("\n\r时间")[1], "通话时长(s)");
									MyLog.log("通话时长:" + values);
									if (values.equals("0")) {
										MosHelper.stopLog(childFileName, requestType, 4);
										MyLog.log("呼叫失败");
										String[] split2 = settings
												.getAbstractCSV().split(
														"summary");
										createTestWav(split2[0]);
										Mylistener.callFail("0301",
												"通话时长为0，没有接通");

									} else {
										MyLog.log("录音文件没有增加");
										Mylistener.callFail("0202",
												"没有点击录音，录音文件没有增加");
									    FileUtil.writeLog(" recording file has not increased");
									}
								}
							}
						}

					}
					// Once any summary has been handled, the engine is stopped, which ends the run
					// after this single case.
					if (HASSUMMARY) {
						Log.i("GJQ", "testtimes++");

						Log.i("GJQ", "等待测试结束");
						FINISH = true;
						if (manager != null) {
							manager.stopTestEngine();
							Log.i("GJQ", "STOPTESTENGINE.....");
						}
					}
					MyLog.log("single走完了");
				}

			});
			return true;
		}
		return false;
	}

	/**
	 * Copies the four CSV logs that share the given path prefix into a temporary folder under a
	 * fixed name, such as "00000000_05006.5000_0-" plus timeStart plus "_1", and zips them into
	 * the upload folder. It then deletes the copies, records a status row and copies the bundled
	 * test.mp3 asset as that case's upload audio.
	 */
	private void createTestWav(String sumaryName) {
		String path = OTSDirManager.SD_PATH + "/mosmp3test/";
		String rootName1 = "00000000_05006.5000_0-" + timeStart + "_1";
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		File sn1 = new File(path + rootName1 + ".detail.csv");
		File sn2 = new File(path + rootName1 + ".monitor.csv");
		File sn3 = new File(path + rootName1 + ".summary.csv");
		File sn4 = new File(path + rootName1 + ".deviceinfo.csv");
		FileUtils.copyFile(new File(sumaryName + "detail.csv"), sn1);
		FileUtils.copyFile(new File(sumaryName + "monitor.csv"), sn2);
		FileUtils.copyFile(new File(sumaryName + "summary.csv"), sn3);
		FileUtils.copyFile(new File(sumaryName + "deviceinfo.csv"), sn4);
		FileUtil.zipDIR(path, csvUploadPath + rootName1 + ".zip");
		sn1.delete();
		sn2.delete();
		sn3.delete();
		sn4.delete();
		// Removing the folder succeeds only if nothing else remains in it after the four file
		// deletions; the result is just logged.
		boolean del = file.delete();
		MyLog.log("删除temp文件夹：：" + del);
		String saveFileName = rootName1 + endName;
		Mos_Database.getInstance(context).insertmosstatus(timeStart + "_1", "",
				"", MosHelper.APPID, "", "");
		InputStream in = null;
		try {
			in = context.getAssets().open("test.mp3");
			FileUtils.copyFile(in, new File(wavUploadPath + saveFileName));
			MyLog.log("copy_MP3文件");
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 解析文件设置CaseObject对象
	 * 
	 * @param number 用例文件路径列表
	 * @return List<CaseObject>
	 */
	public List<CaseObject> getCaseObject(List<String> number) {
		// Each path is parsed with its list position as the case index, so the output order
		// matches the input order.
		List<CaseObject> listcase = new ArrayList<CaseObject>();
		int i;
		for (i = 0; i < number.size(); i++) {
			File value = new File(number.get(i));
			CaseObject caseObject = FileUtil.parseFile2CaseObject(value, i);
			listcase.add(caseObject);
		}
		return listcase;

	}

	private MyPhoneStateListener phoneStateListener;

	public void setTestTime(int times) {

		this.setting_testtimes = times;
	}

	public  void setISMAIN(boolean ismain) {
		ISMAIN = ismain;
	}

	/**
	 * Clearing shutdown ends the mute loop. Listeners and the observer are detached, and the
	 * singleton and context are set to null, so the next getRemoteCaseUtil builds a new instance
	 * that needs init again. Any exception is only logged.
	 */
	public synchronized void stop() {
		shutdown = false;
		try {
			if (manager1 != null) {
				MyLog.log("解除监听");
				manager1.listen(phoneStateListener,
						PhoneStateListener.LISTEN_NONE);
			}
			if (manager != null) {
				MyLog.log("stopEngine...");
				manager.stopTestEngine();
				manager.unregisterObserver();
			}
			setting_testtimes = 0;
			testtimes = 0;
			util = null;
			remoteCaseUtil = null;
			context=null;
			MyLog.log("释放资源");
			FileUtil.writeLog("release remote："
					+ DateUtil.getCurrentSystemTime()
					+ "\n----------------");
			MosHelper.remoteStop_tag=true;
		} catch (Exception e) {
			MyLog.log("Exception e" + e.toString());

		}
	}

	// 上传伪文件
	public void uploadFalseFile() {
		MyLog.log("recordPath::" + recordPath);
		MyLog.log("endName::" + endName);
		File file = new File(wavUploadPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		for (int i = 1; i < 8; i++) {
			String saveFileName = "00000000_05006.5000_0-" + timeStart + "_"
					+ (i + 1) + endName;
			File f = new File(wavUploadPath + saveFileName);
			if (!f.exists()) {
				try {
					f.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			String[] paras = new String[] { timeStart + "_" + (i + 1),
					"05006", "", "", MosHelper.APPID };
			Mos_Database.getInstance(context).insertmosstatus(
					timeStart + "_" + (i + 1), "", "", MosHelper.APPID, "", "");
		}
		MyLog.log("提前上传伪文件");
		FileUtil.writeLog("uploadFalseFile");

	}

	public void setIs180(boolean is180) {
		Is180 = is180;
	}

	/**
	 * testtimes is the count written into the rewritten "第N次" progress lines.
	 */
	public  void setNowTime(int nowTime) {
		testtimes = nowTime;
	}

	public void setIsYiJian(boolean is1) {
		IsYiJian = is1;
	}

	public void setIsServer(boolean isServer) {
		IsServer = isServer;
	}

	public void setTestFinishListener(onTestStateListener listener) {
		Mylistener = listener;
	}

	interface phoneStateChangeListener {
		boolean phoneStateChanged();
	}

	/**
	 * Callbacks the caller receives: progress text, case completion, hang-up, and failures
	 * carrying a four-digit code such as 0003 or 0301.
	 */
	public interface onTestStateListener {

		void showDetailLog(String report);

		void testFinish();

		void endCall();

		void callFail(String errorcode,String msg);
	}

	/**
	 * Reacts to call-state transitions using the previous state saved before each update.
	 */
	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			lastCallState = currCallState;
			currCallState = state;
			switch (state) {
			case TelephonyManager.CALL_STATE_RINGING:
				MyLog.log("CALL_STATE_RINGING");
				// Ringing right after offhook marks a second incoming call during an active one.
				if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
					ISRINGING = true;
				}

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				MyLog.log("CALL_STATE_OFFHOOK");
				// Moving from ringing to offhook means a call was answered, so the mute loop
				// stops; CHECKISMAIN is set only when no second ring has been flagged.
				if (lastCallState == TelephonyManager.CALL_STATE_RINGING) {
					shutdown = false;
					if (ISRINGING) {
						MyLog.log("又进入ISRINGING");
					} else {
						CHECKISMAIN = true;
						MyLog.log("发送播放语料指令......：");

					}

				}
				OFFHOOK = true;
				// Moving from idle to offhook means an outgoing call. Call volume is set to the
				// maximum, the mute loop starts and the recording prompt is shown.
				if (lastCallState == TelephonyManager.CALL_STATE_IDLE) {

					int maxVolume = aManager
							.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
					MyLog.log("streamMaxVolume:" + maxVolume);
					aManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
							maxVolume, AudioManager.FLAG_SHOW_UI);

					MyLog.log("主叫“”“”“");

					shutdown = true;
					handlerUpdateUI.sendEmptyMessage(6);// 静音
					handlerUpdateUI.sendEmptyMessage(SHOWTOAST);
					MyLog.log("静音");
					FileUtil.writeLog("start-call："
							+ DateUtil.getCurrentSystemTime());
				}
				break;
			case TelephonyManager.CALL_STATE_IDLE:
				MyLog.log("CALL_STATE_IDLE");
				shutdown = false;
				Log.i("GJQ", "PHONESTATE IS " + currCallState + "-----------"
						+ System.currentTimeMillis());
				Ishutdown = false;
				// A hang-up is reported if the phone was offhook or a second ring was flagged. The
				// flag is then cleared, and the fall-through into default only breaks.
				if (lastCallState == TelephonyManager.CALL_STATE_OFFHOOK || ISRINGING) {
					MyLog.log("挂电话！");
					Mylistener.endCall();
					FileUtil.writeLog("end-call："
							+ DateUtil.getCurrentSystemTime());
				}
				ISRINGING = false;
			default:
				break;
			}
		}

	}

}
