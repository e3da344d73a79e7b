/*
 * Runs a CDN test session for a host framework through the CDNCapacityAdapter callbacks.
 * setup4test reads the bundle and the case's JSON parameters into the static TestSettings, builds
 * the address lists and the script path, and resets the report lists. executeTest waits for
 * addresses, checks the network and starts ExecuteThread. That thread resolves each address,
 * through a cloud lookup when needed, and hands it to the test class chosen by hotrestype for
 * urlruntimes runs. The host polls progress, KPI strings, status lines, report deltas and
 * isTestFinish, then calls stopTask and teardown4test; most state is static and shared with the
 * worker thread.
 */
package com.evrerel.ots.cdn;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.cdn.browse.WebCdnDoor;
import com.chinamobile.ots.nativemethod.CDNCapacityAdapter;
import com.chinamobile.ots.nativemethod.LibcurlNativeMethod;
import com.evrerel.ots.cdn.enity.SectionKPIEnity;
import com.evrerel.ots.cdn.enity.TestSettings;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackEntity;
import com.evrerel.ots.cdn.report.CDNSReport;
import com.evrerel.ots.cdn.testmode.AudioTestClass;
import com.evrerel.ots.cdn.testmode.HttpTestClass;
import com.evrerel.ots.cdn.testmode.MGAudioTestClass;
import com.evrerel.ots.cdn.testmode.OtherTestClass;
import com.evrerel.ots.cdn.testmode.VideoTestClass;
import com.evrerel.ots.cdn.testmode.WebTestClass;
import com.evrerel.ots.cdn.thread.ServiceGetRemoteurlInterface;
import com.evrerel.ots.cdn.thread.ServiceGetRemoteurlThread;
import com.evrerel.ots.cdn.util.FileUtil;
import com.evrerel.ots.cdn.util.LanguageManager;
import com.evrerel.ots.cdn.util.NetworkUtil;
import com.evrerel.ots.cdn.util.OTSLog;
import com.evrerel.ots.cdn.util.TimerUtil;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

public class CDNMainActivity extends CDNCapacityAdapter {
	/**
	 * Set true by stopTask, by failures and at the end of a run; the worker loop and the
	 * cloud-lookup wait both stop once it is true, and isTestFinish needs it together with
	 * isAllFinish.
	 */
	public static boolean isFinish = false;
	private static List<String> status = null;
	/**
	 * Result codes read outside this class; failure paths set specific codes, and completed runs
	 * and teardown4test set both back to "200".
	 */
	public static String businessProcess = "200", testProcess = "200";
	public static int dolls = 1;
	public static int progressdoll = 2;
	/**
	 * Random id created in each setup4test and passed with every log line; teardown4test sets it
	 * to null.
	 */
	public static String uuid1 = "";
	public static boolean isAllFinish = false;
	public static String obtainSectionKPI = "";
	public static String obtainFinalKPI = "";
	public static String obtainProgressKPI = "";
	public static String TestType = "web";
	public static int webLoadSucCount = 0;
	public static int TestCount = 0;
	public static int TestUrlCount = 0;
	public static int TestSum = 0;
	/**
	 * Suffix appended to the section and final KPI percentages, e.g. "50$".
	 */
	public static String doll = "$";
	private Context mContext;
	private Bundle testBundle;
	private String strResult = null;
	private WebCdnDoor webCdnDoor = null;

	private LibcurlNativeMethod nativeMethod = null;

	/**
	 * Addresses to test, in order; filled by splitting the address parameter on commas or by
	 * reading a file line by line, and executeTest waits for it to be non-empty.
	 */
	public static List<String> addrFileList;

	/**
	 * Formats section percentages with at most two decimals, e.g. 1/3 of the addresses gives
	 * 33.33.
	 */
	private DecimalFormat df33 = new DecimalFormat("#.##");

	/**
	 * Fallback addresses read from local.txt beside the parameter file; a random one replaces a
	 * cloud lookup that returns "failed".
	 */
	public static ArrayList<String> localFileList;

	public static String taskItemParamPath;

	private String taskItemParam;

	/**
	 * Any address containing this marker is resolved through a cloud lookup instead of being
	 * tested directly.
	 */
	private static final String URLKEY = "getCtpHTTPUrl";// 获取url

	private String OTSLanguageCode = "zh";
	/**
	 * Rows returned by the previous obtain*ReportInfo call, so the next call can drop them from
	 * the shared lists and return only new rows.
	 */
	private List<String> tempDetailReport;
	private List<String> tempSummaryReport;
	private List<String> tempSubSummaryReport;

	/**
	 * Loads one test case into TestSettings and returns strResult. On any exception inside the try
	 * it sets error codes and both finish flags, so executeTest and isTestFinish end the session
	 * without testing. The report lists are created after the try block, so they exist even when
	 * setup fails.
	 */
	@Override
	public String setup4test(Context context, Bundle bundle) {
		try {
			uuid1 = UUID.randomUUID().toString();
			this.mContext = context;
			this.webCdnDoor = new WebCdnDoor();
			this.testBundle = bundle;
			this.status = new ArrayList<String>();
			this.nativeMethod = new LibcurlNativeMethod();
			// Paired with globalCleanup in teardown4test.
			this.nativeMethod.globalInit();
			this.OTSLanguageCode = bundle.getString("OTSLanguageCode");
			// An absent or empty language code falls back to "zh".
			if ("".equals(this.OTSLanguageCode) || this.OTSLanguageCode == null) {
				this.OTSLanguageCode = "zh";
			}
			LanguageManager.getInstance().init(CDNMainActivity.class, this.OTSLanguageCode);

			addrFileList = new ArrayList<String>();

			// The host passes its class loader in the bundle; it is kept in TestSettings and
			// cleared in teardown4test.
			DexClassLoader classLoader = (DexClassLoader) (bundle.getSerializable("DexClassLoader"));
			TestSettings.dexClassLoader = classLoader;

			if (bundle.getString("taskItemOutputPath") != null)
				TestSettings.setReportDir(bundle.getString("taskItemOutputPath"));

			if (bundle.getString("orientation") != null)
				TestSettings.setOrientation(bundle.getString("orientation"));
			// The detail report path comes from its own key when present; otherwise it is derived
			// from the summary path, e.g. ".../summary.csv" becomes ".../detail.csv".
			if (bundle.getString("taskItemOutputDetailReportPath") != null)
				TestSettings.setResourceReportDir(
						bundle.getString("taskItemOutputDetailReportPath").replace("summary.csv", "detail.csv"));
			else
				TestSettings.setResourceReportDir(TestSettings.getReportDir().replace("summary.csv", "detail.csv"));
			if (bundle.getString("taskItemTempPath") != null)
				TestSettings.setTempDir(bundle.getString("taskItemTempPath"));
			if (bundle.getString("OTSCloudServerIP") != null)
				TestSettings.OTSCloudServerIP = bundle.getString("OTSCloudServerIP");
			if (bundle.getString("OTSCloudServerPort") != null)
				TestSettings.OTSCloudServerPort = bundle.getString("OTSCloudServerPort");
			if (bundle.getString("taskItemChildFileName") != null)
				TestSettings.taskItemChildFileName = bundle.getString("taskItemChildFileName");
			if (bundle.getString("DetailReportPath") != null)
				TestSettings.OTSDetailReportDir = bundle.getString("DetailReportPath");
			// summary汇总文件获取测试省份
			if (bundle.getString("TestProvince") != null)
				TestSettings.setTestProvince(bundle.getString("TestProvince"));

			// Version names become integers by removing dots, e.g. "2.3.1" gives 231; a value that
			// still does not parse leaves the earlier setting unchanged.
			try {
				if (bundle.getString("OTSVersionName") != null)
					TestSettings.OTSVersionName = Integer
							.parseInt(bundle.getString("OTSVersionName").replace(".", "").trim());
			} catch (Exception e) {
			}
			try {
				if (bundle.getString("OTSSDKVersionName") != null)
					TestSettings.OTSSDKVersionName = Integer
							.parseInt(bundle.getString("OTSSDKVersionName").replace(".", "").trim());
			} catch (Exception e) {
			}

			if (bundle.getString("taskItemLogPath") != null)
				TestSettings.OTS_LOG_PATH = bundle.getString("taskItemLogPath");
			OTSLog.isDebug = bundle.getBoolean("Debug");

			// An empty description is stored as "N/A"; a missing one leaves the earlier value.
			String testLocation = bundle.getString("TestDescription");
			if (testLocation != null) {
				if (testLocation.equals("")) {
					TestSettings.testLocation = "N/A";
				} else {
					TestSettings.testLocation = testLocation;
				}
			}
			// 参数解析
			taskItemParam = bundle.getString("taskItemParam");
			taskItemParamPath = bundle.getString("taskItemParamPath");

			// When a path segment contains "OSQ", the last such segment becomes the case number,
			// e.g. "/cases/OSQ-12/p.json" gives "OSQ-12"; otherwise it is built from
			// baseStandardNum when that is present.
			if (!"".equals(taskItemParamPath)) {
				if (taskItemParamPath.contains("OSQ")) {
					String[] CaseId = taskItemParamPath.split("/");
					for (int i = 0; i < CaseId.length; i++) {
						if (CaseId[i].contains("OSQ")) {
							TestSettings.setCasenumber(CaseId[i]);
						}
					}
				} else {
					if (bundle.getString("baseStandardNum") != null)
						TestSettings.setCasenumber("OSQ-" + bundle.getString("baseStandardNum"));
				}
			} else {
				if (bundle.getString("baseStandardNum") != null) {
					TestSettings.setCasenumber("OSQ-" + bundle.getString("baseStandardNum"));
				}
			}

			String params = "";
			// Inline parameters take priority; the file at taskItemParamPath is read only when
			// they are empty.
			if (!TextUtils.isEmpty(taskItemParam)) {
				params = taskItemParam;
			} else {// 从路径读取
				File dir = new File(taskItemParamPath);
				params = FileUtil.ReadFile(dir);
			}
			// Parsing is skipped while isFinish is still true.
			if (!isFinish)
				this.parseParams(params);

			// 未配置脚本路径时到用例目录下查找脚本
			if (TestSettings.getUrlscriptpath() == null || "".equals(TestSettings.getUrlscriptpath())) {
				// Scans the parameter file's directory for a name containing "CDNScript_" plus the
				// hotrestype; if several match, the last one listed wins.
				File dir = new File(taskItemParamPath);
				File[] files = new File(dir.getParentFile().getAbsolutePath()).listFiles();

				for (int i = 0; i < files.length; i++) {
					if (files[i].getName().contains("CDNScript_" + TestSettings.getHotrestype())) {
						TestSettings.setUrlscriptpath(files[i].getAbsolutePath());
					}
				}
			}
			// 目录下仍未找到脚本时，使用默认脚本路径
			if (TestSettings.getUrlscriptpath() == null || "".equals(TestSettings.getUrlscriptpath())) {

				// "other" maps to the "others" file name; every other type uses its own name, e.g.
				// video gives cdn_script/CDNScript_video_v1.0.0.json.
				if (TestSettings.getHotrestype().equals("other"))
					TestSettings.setUrlscriptpath("cdn_script/CDNScript_others_v1.0.0.json");
				else
					TestSettings.setUrlscriptpath("cdn_script/CDNScript_" + TestSettings.getHotrestype() + "_v1.0.0.json");
			}
			OTSLog.i("222--", "===正则匹配的json路径=" + TestSettings.getUrlscriptpath(), uuid1);

			if (this.status != null)
				this.status.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(
						Long.valueOf(System.currentTimeMillis())) + " " + LanguageManager.getInstance().getString("config_read_success") + "\n");

		} catch (Exception e) {
			// Codes and flags set here make executeTest skip testing and let isTestFinish report
			// done at once.
			e.printStackTrace();
			OTSLog.i("222--", "====用例解析出现错误=======", uuid1);
			testProcess = "2202";
			businessProcess = "200";
			e.printStackTrace();
			this.strResult = "fail";
			this.isFinish = true;
			this.isAllFinish = true;
			
		}
		// Fresh shared report lists for this session; the temp lists start empty, so the first
		// obtain*ReportInfo call returns every row.
		TestSettings.detailReport = new CopyOnWriteArrayList<>();
		TestSettings.summaryReport = new CopyOnWriteArrayList<>();
		TestSettings.subSummaryReport = new CopyOnWriteArrayList<>();
		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();
		tempSubSummaryReport = new ArrayList<String>();
		
		this.strResult = "success";
		
		OTSLog.i("222--", "====用例解析完成=======", uuid1);

		return this.strResult;
	}

	/**
	 * Throws on invalid JSON, which setup4test's catch turns into a failure.
	 */
	private void parseParams(String params) throws Exception {

		JSONObject json = new JSONObject(params);

		this.parseCDNParams(json);

	}

	/**
	 * Reads the top-level name, id and nested taskitempara object, matching keys
	 * case-insensitively. Both timeout and finaltimeout set the final timeout, so whichever the
	 * iterator reaches later wins. Afterwards it builds the address list and the local fallback
	 * list from files beside the parameter file. Any exception, such as a non-numeric urlruntimes,
	 * sets testProcess to "2201" and is not rethrown.
	 */
	private void parseCDNParams(JSONObject json) {
		try {
			String keyouts;
			Iterator<?> iteratorin;
			Iterator<?> iteratorout;
			String keyout;
			JSONObject jsonObj = null;

			iteratorin = json.keys();
			while (iteratorin.hasNext()) {
				keyouts = (String) iteratorin.next();
				if (keyouts.equalsIgnoreCase("taskitemname")) {
					TestSettings.setTaskItemName(json.getString(keyouts));
				} else if (keyouts.equalsIgnoreCase("taskitemid")) {
					TestSettings.setTaskItemId(json.getString(keyouts));
				} else if (keyouts.equalsIgnoreCase("taskitempara")) {
					jsonObj = json.getJSONObject(keyouts);
				}
			}

			if (jsonObj != null) {
				iteratorout = jsonObj.keys();
				while (iteratorout.hasNext()) {
					keyout = (String) iteratorout.next();
					if (keyout.equalsIgnoreCase("singleurltimeout")) {
						TestSettings.setSingleurltimeout(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("timeout")) {
						TestSettings.setFinaltimeout(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("finaltimeout")) {
						TestSettings.setFinaltimeout(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("writelastresult")) {
						TestSettings.setWritelastresult(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("urlruntimes")) {
						TestSettings.setUrlruntimes(Integer.parseInt(jsonObj.getString(keyout)));
					} else if (keyout.equalsIgnoreCase("webviewtype")) {
						TestSettings.setWebviewtype(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("addrtype")) {
						TestSettings.setAddrtype(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("outputurltype")) {
						TestSettings.setOutputurltype(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("maxurlnumber")) {
						TestSettings.setMaxurlnumber(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("urllisttype")) {
						TestSettings.setUrllisttype(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("kpipercent")) {
						TestSettings.setKpipercent(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("channelpagetimeout")) {
						TestSettings.setChannelpagetimeout(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("servicetesttimeout")) {
						TestSettings.setServicetesttimeout(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("address")) {
						TestSettings.setLinkname(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("runtime")) {
						TestSettings.setRuntime(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("hotrestype")) {
						TestSettings.setHotrestype(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("resourcetype")) {
						TestSettings.setResourcetype(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("needservicetestfinish")) {
						TestSettings.setNeedservicetestfinish(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("maxthreadnumber")) {
						TestSettings.setOpenThreads(Integer.parseInt(jsonObj.getString(keyout)));
					} else if (keyout.equalsIgnoreCase("urlscriptpath")) {
						TestSettings.setUrlscriptpath(jsonObj.getString(keyout));
					} else if (keyout.equalsIgnoreCase("isdirectservicetest")) {
						TestSettings.setIsdirectservicetest(jsonObj.getString(keyout));
					}

				}
			}
			// Directory of the parameter file including the trailing slash, e.g. "/a/b/p.json"
			// gives "/a/b/".
			String caseRoot = taskItemParamPath.substring(0, taskItemParamPath.lastIndexOf("/") + 1);
			// With addrtype "0" the address setting itself is the comma-separated list; any other
			// value treats it as a file name under caseRoot.
			if (TestSettings.getAddrtype().equals("0")) {

				String[] addr = TestSettings.getLinkname().split(",");
				addrFileList = Arrays.asList(addr);
			} else {
				readDownFile(caseRoot, addrFileList);
			}

			readLocalFile(caseRoot);

		} catch (Exception e) {
			testProcess = "2201";
			businessProcess = "200";
			e.printStackTrace();
		}
	}

	/**
	 * Appends each line of the file named by the address setting under caseRoot to the given list,
	 * empty lines included; a missing or unreadable file is only logged and the list stays as it
	 * was.
	 */
	public void readDownFile(String caseRoot, List<String> addrFileLists) {
		String pathString;
		FileReader reader;
		try {
			reader = new FileReader(caseRoot + TestSettings.getLinkname());
			BufferedReader br = new BufferedReader(reader);
			while ((pathString = br.readLine()) != null) {
				addrFileLists.add(pathString);
			}
			br.close();
			reader.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Always replaces localFileList with a new list, so it is empty, not null, when local.txt is
	 * absent.
	 */
	private void readLocalFile(String caseRoot) {
		String pathString;
		FileReader reader;
		localFileList = new ArrayList<String>();
		try {
			File localFile = new File(caseRoot + "local.txt");
			if (localFile.exists()) {
				reader = new FileReader(localFile);
				BufferedReader br = new BufferedReader(reader);

				while ((pathString = br.readLine()) != null) {
					localFileList.add(pathString);
				}
				br.close();
				reader.close();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Polls once a second, up to 20 times, for addrFileList to be filled. When the wait runs out
	 * or the session is already finished, both flags are set so the host sees the test as done.
	 * Otherwise it checks the network and either ends with code "2010" or starts ExecuteThread and
	 * returns at once.
	 */
	@Override
	public void executeTest() {

		int executeWait = 0;
		while (addrFileList.size() == 0) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			executeWait++;
			if (executeWait >= 20) {
				break;
			}
		}
		if (!isFinish && executeWait != 20) {

			OTSLog.i("222--", "====executeTest===网络状态===" + NetworkUtil.isNetworkAvailable(mContext), uuid1);

			if (!NetworkUtil.isNetworkAvailable(mContext)) {
				// 网络不可用 ;
				testProcess = "2010";
				businessProcess = "200";
				this.isAllFinish = true;
				this.isFinish = true;
			} else {
				new ExecuteThread().start();
			}
		} else {
			this.isFinish = true;
			this.isAllFinish = true;
		}
	}

	/**
	 * Worker that tests the addresses in order and also receives cloud lookup results.
	 * remoteUrlDownResult is called from the lookup thread, and remoteDownloadUrl is volatile so
	 * the polling loop in obtainDownloadpath sees that write.
	 */
	private class ExecuteThread extends Thread implements ServiceGetRemoteurlInterface {

		/**
		 * Recreated for each address to publish progress; the code after the loop reuses the last
		 * instance for the final progress.
		 */
		private SectionKPIEnity enity;
		private volatile String remoteDownloadUrl;

		@Override
		public void run() {
			super.run();

			try {
				CDNSReport.createReportTitle();
				// 测试超时开始计时
				TimerUtil timerUtil = new TimerUtil();
				timerUtil.isFinaltimeout();
				// Shared start time handed to every test class created below.
				long startTestTime = System.currentTimeMillis();

				for (int i = 0; i < addrFileList.size(); i++) {
					enity = new SectionKPIEnity();
					// Progress before address i is i/size*100+1, e.g. with 4 addresses the first
					// shows 1 and the third (i=2) shows 51.
					enity.setTestWebRate(new DecimalFormat("0").format(((double) (i ) / addrFileList.size()) * 100 + 1));
					obtainProgressKPI = enity.toStrings();
					// Checked after publishing progress, so a stop still updates the display
					// before leaving the loop.
					if (isFinish) {
						break;
					}
					OTSLog.i("222--", "====正在测试网址=" + i + "个" + "==网址为===" + addrFileList.get(i), uuid1);
					// 根据网页地址内容获取url地址
					if (addrFileList.get(i).contains(URLKEY)) {// 从云平台取地址
						// Blocks until the lookup answers or the session finishes; a null result
						// makes the run loop below skip this address.
						obtainDownloadpath(addrFileList.get(i));
					} else {
						remoteDownloadUrl = addrFileList.get(i);
					}
					addstatus(LanguageManager.getInstance().getString("wait_test_url",remoteDownloadUrl));

					// 每个url按urlruntimes次数进行测试
					for (int j = 0; j < TestSettings.getUrlruntimes() && !isFinish && remoteDownloadUrl != null; j++) {
						// Reset before each run so the single-URL timeout flag starts false every
						// time.
						TimerUtil.isSinglerTimeOut = false;
						// 如果类型为音频，并且是咪咕音乐测试类型
						if (TestSettings.getHotrestype().equalsIgnoreCase("audio")
								&& remoteDownloadUrl.contains("music.migu.cn")) {
							// Audio addresses on one specific music host use a dedicated class;
							// this branch must stay before the generic audio branch, which would
							// otherwise take them.
							MGAudioTestClass mgAudioTest = new MGAudioTestClass(mContext, testBundle, webCdnDoor,
									startTestTime);
							mgAudioTest.StartMGAudio(remoteDownloadUrl);

						} else if (TestSettings.getHotrestype().equalsIgnoreCase("browse")) {
							WebTestClass webtest = new WebTestClass(mContext, testBundle, webCdnDoor, nativeMethod,
									startTestTime);
							webtest.startWebTest(remoteDownloadUrl);
						} else if (TestSettings.getHotrestype().equalsIgnoreCase("download")) {
							HttpTestClass httptest = new HttpTestClass(mContext, testBundle, webCdnDoor, nativeMethod,
									startTestTime);
							httptest.startHttpTest(remoteDownloadUrl);
						} else if (TestSettings.getHotrestype().equalsIgnoreCase("audio")) {
							AudioTestClass audioTest = new AudioTestClass(mContext, testBundle, webCdnDoor,
									startTestTime);
							audioTest.startAudioTest(remoteDownloadUrl);
						} else if (TestSettings.getHotrestype().equalsIgnoreCase("video")
								|| TestSettings.getHotrestype().equalsIgnoreCase("livevideo")) {
							VideoTestClass videtest = new VideoTestClass(mContext, testBundle, webCdnDoor, nativeMethod,
									startTestTime);
							videtest.startVideoTests(remoteDownloadUrl);
						} else {
							// Any type not matched above, including "other", is tested here.
							OtherTestClass otherTest = new OtherTestClass(mContext, testBundle, webCdnDoor,
									startTestTime);
							otherTest.startOtherTest(remoteDownloadUrl);
						}
						// A completed run sets both codes back to "200", so a code set earlier,
						// such as "2104" from a failed lookup, does not outlast a completed run.
						businessProcess = "200";
						testProcess = "200";
					}
					// obtainDownloadpath waits for remoteDownloadUrl to become non-null, so it
					// must be cleared after the runs of this address. Otherwise the next cloud
					// lookup would return at once with this address.
					remoteDownloadUrl = null;
					// Section KPI after address i, e.g. the second of 3 addresses (i=1) gives
					// "66.67$".
					obtainSectionKPI = df33.format(((double)(i+1)/addrFileList.size())*100)+doll;
				}
				
				// Final progress and KPI are forced to 100 even when the loop left early through
				// isFinish.
				enity.setCloseEngine(false);
				enity.setTestWebRate("100");
				obtainProgressKPI = enity.toStrings();
				obtainFinalKPI = "100"+doll;
				if (timerUtil != null) {
					timerUtil.destroyFinishTimer();
				}
				// 清空次数
				TestCount = 0;
				webLoadSucCount = 0;
				TestSum = 0;

				OTSLog.i("222--", "==全部测试完成=", uuid1);
				addstatus(LanguageManager.getInstance().getString("end_cdn_test"));
				// Both flags are set last, after the status line, so isTestFinish turns true only
				// when the run is fully closed.
				isFinish = true;
				isAllFinish = true;
			} catch (Exception e) {
				// Any failure ends the whole session: progress goes to 100 with an extra marker
				// text, the browser door task is stopped and both flags are set.
				enity.setCloseEngine(false);
				enity.setTestWebRate("100");
				obtainProgressKPI = enity.toStrings()+"关闭界面";
				obtainFinalKPI = "100"+doll;
				if (webCdnDoor != null)
					webCdnDoor.stopTask();
				e.printStackTrace();
				OTSLog.i("222--", "===ExecuteThread出现错误=" + e.getMessage(), uuid1);
				isFinish = true;
				isAllFinish = true;
			}
		}

		/**
		 * Resolves one address to the URL to test and stores it in TestSettings as the real
		 * server. Addresses without the marker are used as they are. Otherwise a lookup thread is
		 * started and this thread sleeps in 100 ms steps until the callback sets remoteDownloadUrl
		 * or isFinish turns true.
		 */
		public void obtainDownloadpath(String CDNPath) throws InterruptedException {

			if (!CDNPath.contains(URLKEY)) {
				this.remoteDownloadUrl = CDNPath;
				OTSLog.i("111--", "请求地址不包含getCtpHTTPUrl,使用默认地址下载URL：" + CDNPath, uuid1);
			} else {
				OTSLog.i("111--", "开始从云平台获取真实的下载地址， 网络类型：" + NetworkUtil.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext)
						+ "请求url: " + CDNPath, uuid1);
				ServiceGetRemoteurlThread getRemoteurlThread = new ServiceGetRemoteurlThread(CDNPath, this);
				getRemoteurlThread.start();

				while (remoteDownloadUrl == null && !isFinish) {
					Thread.sleep(100);
				}
				// A "failed" result is replaced by a random entry of localFileList, or by null
				// when that list is empty, and testProcess becomes "2104".
				if ("failed".equals(remoteDownloadUrl)) {
					OTSLog.i("111--", "地址获取失败，请求url中包含failed，url：" + remoteDownloadUrl, uuid1);
					if (localFileList != null && localFileList.size() > 0) {
						Random ran = new Random();
						remoteDownloadUrl = localFileList.get(ran.nextInt(localFileList.size()));
					} else {
						remoteDownloadUrl = null;
					}
					OTSLog.i("111--", "地址获取失败，从本地列表随机获取地址，url：" + remoteDownloadUrl, uuid1);
					testProcess = "2104";
					businessProcess = "200";
				} else {
					OTSLog.i("111--", "地址获成功，url：" + remoteDownloadUrl, uuid1);
				}
			}
			OTSLog.i("111--", "路径为" + remoteDownloadUrl, uuid1);
			TestSettings.setRealserver(remoteDownloadUrl);
		}

		/**
		 * Called by the lookup thread; any non-null value, "failed" included, ends the wait in
		 * obtainDownloadpath.
		 */
		@Override
		public void remoteUrlDownResult(String url) {
			this.remoteDownloadUrl = url;
		}
	}

	public String getHotrestypes() {
		return TestSettings.getHotrestypes();
	}

	/**
	 * Returns the live status list, not a copy, so the caller also sees lines added later; it is
	 * null after teardown4test.
	 */
	@Override
	public List<String> checkStatus2() {
		return status;
	}

	/**
	 * Static, so it can be called without an instance; each line gets a millisecond timestamp and
	 * a newline, and it is dropped while status is null, before setup or after teardown.
	 */
	public static void addstatus(String str) {
		if (status != null)
			status.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(Long.valueOf(System.currentTimeMillis()))
					+ " " + str + "\n");
	}

	@Override
	public String obtainSectionKPI() {
		return obtainSectionKPI;
	}

	@Override
	public String obtainFinalKPI() {
		return obtainFinalKPI;
	}

	@Override
	public String obtainProgressKPI() {
		return obtainProgressKPI;
	}

	/**
	 * True only when both flags are set; it then drops the browser door reference, so a later
	 * stopTask skips the door calls.
	 */
	@Override
	public boolean isTestFinish() {
		if (this.isFinish && this.isAllFinish) {
			OTSLog.i("111--", "isTestFinish方法被调用===条件满足能力退出=====》", uuid1);
			if (webCdnDoor != null) {
				webCdnDoor = null;
			}
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets only isFinish; isAllFinish is set by the worker when its loop or catch exits, so
	 * isTestFinish stays false until the worker is done.
	 */
	@Override
	public void stopTask() {
		OTSLog.i("111--", "stopTask方法被调用========》", uuid1);
		isFinish = true;
		businessProcess = "1170";
		if (webCdnDoor != null) {
			webCdnDoor.stopTask();
			webCdnDoor.teardown4test();
		}
	}

	/**
	 * Clears every shared list, counter, KPI string and flag so the static state is ready for the
	 * next setup4test. It must follow setup4test, because it calls globalCleanup on the native
	 * object created there.
	 */
	@Override
	public void teardown4test() {
		OTSLog.i("111--", "teardown4test方法被调用========》", uuid1);
		if (status != null) {
			status.clear();
			status = null;
		}
		if (localFileList != null) {
			localFileList.clear();
			localFileList = null;
		}

		if (TestSettings.detailReport != null) {
			TestSettings.detailReport.clear();
			TestSettings.detailReport = null;
		}
		if (TestSettings.summaryReport != null) {
			TestSettings.summaryReport.clear();
			TestSettings.summaryReport = null;
		}
		if (TestSettings.subSummaryReport != null) {
			TestSettings.subSummaryReport.clear();
			TestSettings.subSummaryReport = null;
		}
		if (tempDetailReport != null) {
			tempDetailReport.clear();
			tempDetailReport = null;
		}
		if (tempSummaryReport != null) {
			tempSummaryReport.clear();
			tempSummaryReport = null;
		}
		if (tempSubSummaryReport != null) {
			tempSubSummaryReport.clear();
			tempSubSummaryReport = null;
		}
		if (LanguageManager.getInstance() != null) {
			LanguageManager.setInstance();
		}
		if (HttpCallBackEntity.getInstance() != null) {
			HttpCallBackEntity.getInstance().clear();
		}

		TestSettings.dexClassLoader = null;
		// The script path is found again for the next case's type.
		TestSettings.setUrlscriptpath("");
		SectionKPIEnity.loadUrlCount = 0;
		SectionKPIEnity.loadElementCount = 0;
		SectionKPIEnity.provinceCount = 0;
		SectionKPIEnity.isCDNCoumt = 0;
		SectionKPIEnity.isMobileCount = 0;
		SectionKPIEnity.provinceCounts = 0;
		SectionKPIEnity.isCDNCoumts = 0;
		SectionKPIEnity.isMobileCounts = 0;

		obtainSectionKPI = "";
		obtainFinalKPI = "";
		obtainProgressKPI = "";
		mContext = null;
		// Paired with globalInit in setup4test.
		nativeMethod.globalCleanup();
		localFileList = null;
		businessProcess = "200";
		testProcess = "200";
		uuid1 = null;
		// Flags are cleared last, so isTestFinish returns false again until a new session ends.
		isAllFinish = false;
		isFinish = false;
	}

	/**
	 * Returns only rows added since the previous call. It clones the shared list, then walks
	 * backwards, removing from both the shared list and the copy every row returned last time;
	 * walking backwards keeps the indices of rows not yet visited unchanged. Example: shared [a,
	 * b] with temp [a] leaves [b] in both, and b is returned and remembered. A new row equal to
	 * one returned last time is treated as already returned.
	 */
	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> obtainDetailReport = (List<String>) TestSettings.detailReport.clone();
		for (int i = obtainDetailReport.size() - 1; i >= 0; i--) {
			if (tempDetailReport.contains(obtainDetailReport.get(i))) {
				TestSettings.detailReport.remove(i);
				obtainDetailReport.remove(i);
			}
		}
		tempDetailReport.clear();
		tempDetailReport.addAll(obtainDetailReport);
		return obtainDetailReport;
	}

	/**
	 * Same delta scheme as obtainDetailReportInfo, applied to the summary rows and
	 * tempSummaryReport.
	 */
	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> obtainSummaryReport = (List<String>) TestSettings.summaryReport.clone();
		for (int i = obtainSummaryReport.size() - 1; i >= 0; i--) {
			if (tempSummaryReport.contains(obtainSummaryReport.get(i))) {
				TestSettings.summaryReport.remove(i);
				obtainSummaryReport.remove(i);
			}
		}
		tempSummaryReport.clear();
		tempSummaryReport.addAll(obtainSummaryReport);
		return obtainSummaryReport;
	}

	/**
	 * Same delta scheme as obtainDetailReportInfo, applied to the sub-summary rows and
	 * tempSubSummaryReport.
	 */
	@Override
	public List<String> obtainSubSummaryReportInfo() {
		List<String> obtainSubSummaryReport = (List<String>) TestSettings.subSummaryReport.clone();
		for (int i = obtainSubSummaryReport.size() - 1; i >= 0; i--) {
			if (tempSubSummaryReport.contains(obtainSubSummaryReport.get(i))) {
				TestSettings.subSummaryReport.remove(i);
				obtainSubSummaryReport.remove(i);
			}

		}
		tempSubSummaryReport.clear();
		tempSubSummaryReport.addAll(obtainSubSummaryReport);
		return obtainSubSummaryReport;
	}

}
