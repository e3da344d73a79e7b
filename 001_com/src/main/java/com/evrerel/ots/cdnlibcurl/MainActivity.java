/*
 * Runs a URL download test for a host that drives it through CapacityInterface. setup4test copies
 * Bundle values and the JSON case parameters into the static TestSettings, then builds the URL
 * list, either inline or from a file beside the parameter file. executeTest waits for that list,
 * checks the network and starts ExecuteThread. ExecuteThread submits one libcurl runnable per URL
 * per run to MyThreadPool, first resolving URLs that contain getCtpHTTPUrl through a remote-lookup
 * thread. The static isFinish flag, set by stopTask or by failures, stops every loop. Callers must
 * call setInterfaces, then setup4test, then executeTest, and finish with teardown4test, which
 * resets the shared static state for the next run.
 */
package com.evrerel.ots.cdnlibcurl;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.chinamobile.ots.nativemethod.CapacityInterface;
import com.chinamobile.ots.nativemethod.LibcurlNativeMethod;
import com.evrerel.ots.cdn.dnslibcurl.BreakSumInfoInter;
import com.evrerel.ots.cdn.entity.SectionKPIEnity;
import com.evrerel.ots.cdn.entity.TestSettings;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackEntity;
import com.evrerel.ots.cdnlibcurl.thread.ResElementRunnable;
import com.evrerel.ots.cdnlibcurl.thread.ServiceGetRemoteurlInterface;
import com.evrerel.ots.cdnlibcurl.thread.ServiceGetRemoteurlThread;
import com.evrerel.ots.cdnlibcurl.thread.SumElementRunnable;
import com.evrerel.ots.cdnlibcurl.util.FileUtil;
import com.evrerel.ots.cdnlibcurl.util.LanguageManager;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;
import com.evrerel.ots.cdnlibcurl.util.UtilsMethod;

import dalvik.system.DexClassLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class MainActivity implements CapacityInterface {
	private Context mContext;
	private String OTSLanguageCode = "zh";
	private BreakSumInfoInter interfaces;
	/**
	 * Shared stop flag, polled by executeTest, ExecuteThread and obtainDownloadpath. Because it is
	 * static, a stop left over from an earlier run also makes setup4test skip parameter parsing,
	 * until teardown4test clears it.
	 */
	public static boolean isFinish = false;
	private List<String> status = null;
	private String strResult = null;
	private LibcurlNativeMethod libcurlNativeMethod;
	/**
	 * Target URLs in test order. setup4test recreates this list, and teardown4test sets it to
	 * null.
	 */
	public static  List<String>  addrFileList;
	public static  String obtainSectionKPI ;
	/**
	 * Result codes default to "200". Failure paths overwrite testProcess with a specific code.
	 */
	public static String businessProcess = "200";
	public static String testProcess = "200";
	/**
	 * Random id attached to every log line of this run.
	 */
	public static String uuid1 = "";
	/**
	 * Number of pool tasks that have completed. Only MyThreadPool.afterExecute increments it, and
	 * ExecuteThread compares it with the URL count to decide when to stop waiting.
	 */
	private int isThreadEnd = 0;
	private volatile String remoteDownloadUrl; //请求上云平台获取的下载链接
	private MyThreadPool myThreadPool = null;
	private static final String URLKEY = "getCtpHTTPUrl";
	/**
	 * Entries returned by the previous report call, so the next call can drop them and return only
	 * new lines.
	 */
	private List<String> tempDetailReport;
	private List<String> tempSummaryReport;
	/**
	 * Whether the whole run has ended. isTestFinish reports this flag rather than isFinish.
	 */
	private boolean isLibFinishi = false;
	private String taskItemParam;
	private String taskItemParamPath;
	/**
	 * Fallback URLs read from local.txt. A random one is used when remote URL lookup fails.
	 */
	public static ArrayList<String> localFileList;
	
	/**
	 * Must be called before setup4test and executeTest, because their failure paths call
	 * interfaces without a null check.
	 */
	public void setInterfaces(BreakSumInfoInter interfaces) {
		this.interfaces = interfaces;
	}

	@Override
	public String setup4test(Context context, Bundle bundle) {
		try {
			uuid1 = UUID.randomUUID().toString();
			mContext = context;
			status = new ArrayList<String>();
			OTSLanguageCode = bundle.getString("OTSLanguageCode");
			// Both a null and an empty language code fall back to "zh".
			if("".equals(OTSLanguageCode) || OTSLanguageCode == null){
				OTSLanguageCode = "zh";
			}
			LanguageManager.getInstance().init(MainActivity.class,
					OTSLanguageCode);
			addrFileList = new ArrayList<String>();
			DexClassLoader classLoader = (DexClassLoader) bundle
					.getSerializable("DexClassLoader");
			TestSettings.dexClassLoader = classLoader;

			// Each optional Bundle value is copied only when present, so a missing key keeps
			// whatever TestSettings already holds.
			if (bundle.getString("taskItemOutputPath") != null)
				TestSettings.setReportDir(bundle
						.getString("taskItemOutputPath"));
			
			if(bundle.getString("baseStandardNum") != null)
				TestSettings.setCasenumber("OSQ.V1.0-" + bundle.getString("baseStandardNum"));
			
			if(bundle.getString("orientation") != null)
				TestSettings.setOrientation(bundle.getString("orientation"));
			
            if(bundle.getString("taskItemOutputDetailReportPath") != null){
                String resourcePath = bundle.getString("taskItemOutputDetailReportPath");
                // A path that does not contain "04012" is rebuilt from its directory prefix plus
                // split element 12, with "04011" replaced by "04012". Split element 0 is the empty
                // string before a leading "/". A path with fewer than 13 elements throws here and
                // ends in the catch below.
                if (resourcePath.contains("04012")) {
                    TestSettings.setResourceReportDir(resourcePath);
                } else {
                    TestSettings.setResourceReportDir(resourcePath.substring(0,
                            resourcePath.lastIndexOf("/") + 1)
                            + resourcePath.split("/")[12].replace("04011",
                                    "04012"));
                }
            }else{
                String resourcePaths = TestSettings.getReportDir();
                if (resourcePaths.contains("04012")) {
                    TestSettings.setResourceReportDir(resourcePaths);
                } else {
                    TestSettings.setResourceReportDir(resourcePaths.substring(0,
                            resourcePaths.lastIndexOf("/") + 1)
                            + resourcePaths.split("/")[12].replace("04011",
                                    "04012"));
                }
            }
            
			if (bundle.getString("taskItemTempPath") != null)
				TestSettings.setTempDir(bundle.getString("taskItemTempPath"));
			
			if (bundle.getString("OTSCloudServerIP") != null)
				TestSettings.OTSCloudServerIP = bundle.getString("OTSCloudServerIP");
			if (bundle.getString("OTSCloudServerPort") != null)
				TestSettings.OTSCloudServerPort = bundle.getString("OTSCloudServerPort");

			if (bundle.getString("taskItemChildFileName") != null)
				TestSettings.taskItemChildFileName = bundle.getString("taskItemChildFileName");

            if(bundle.getString("DetailReportPath") != null)
                TestSettings.OTSDetailReportDir = bundle.getString("DetailReportPath");
			
			if (bundle.getString("TestProvince") != null)
				TestSettings.setTestProvince(bundle.getString("TestProvince"));

			// 软件版本
			try {
				// Dots are removed before parsing, so "1.2.3" becomes 123. Any parse failure is
				// ignored and the previous value is kept.
				if (bundle.getString("OTSVersionName") != null)
					TestSettings.OTSVersionName = Integer.parseInt(bundle
							.getString("OTSVersionName").replace(".", "")
							.trim());
			} catch (Exception e) {
			}

			// SDK软件版本
			try {
				if (bundle.getString("OTSSDKVersionName") != null)
					TestSettings.OTSSDKVersionName = Integer.parseInt(bundle
							.getString("OTSSDKVersionName").replace(".", "")
							.trim());
			} catch (Exception e) {
			}
			
			if (bundle.getString("taskItemLogPath") != null)
				TestSettings.OTS_LOG_PATH = bundle.getString("taskItemLogPath");
			
			// A WebView must be created on the main thread, so the user agent is read on the main
			// looper. It is filled in asynchronously, after this method may already have returned.
			handler.sendEmptyMessage(1);
			OTSLog.isDebug = bundle.getBoolean("Debug");
			TestSettings.isSum = bundle.getBoolean("isSum");
			TestSettings.isEnginStart = bundle.getBoolean("isEnginStart");
        	String testLocation = bundle.getString("TestDescription");
        	if (testLocation!=null) {
				if(testLocation.equals("")){
					TestSettings.testLocation = "N/A";
				}else{
					TestSettings.testLocation = testLocation;
				}
			} 
			taskItemParam = bundle.getString("taskItemParam");
			taskItemParamPath = bundle.getString("taskItemParamPath");

			// ===============================解析参数==========================================
			String params;
			// Inline parameters take priority. Otherwise the JSON is read from taskItemParamPath;
			// if that path is null as well, new File throws and the catch below runs.
			if(!TextUtils.isEmpty(taskItemParam))
				params = taskItemParam;
			else{
				File dir = new File(taskItemParamPath);
				params = FileUtil.ReadFile(dir);
			}
			
			OTSLog.i("111--", "DNSLib的     解析之前判断运行状态========》" + isFinish, uuid1);
			if (!isFinish)
				parseParams(params);
		
           if (status != null) {
				status.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
						.format(Long.valueOf(System.currentTimeMillis()))
						+ " "
						+ LanguageManager.getInstance().getString(
								"config_read_success") + "\n");
			}
		} catch (Exception e) {
			 e.printStackTrace();
			OTSLog.i("222--", "====用例解析出现错误=======", uuid1);
			MainActivity.testProcess = "2202";
			MainActivity.businessProcess = "200";
			e.printStackTrace();
			strResult = "fail";
			interfaces.getSumInfo(null);
			interfaces.getResInfo(null);
			isFinish = true;
			isLibFinishi = true;
		}
		// These run after both the success and the failure path, so report polling never finds
		// these lists missing.
		TestSettings.detailReport = new CopyOnWriteArrayList<String>();
		TestSettings.summaryReport = new CopyOnWriteArrayList<String>();
		tempDetailReport = new ArrayList<String>();
		tempSummaryReport = new ArrayList<String>();
		// Core size comes from maxthreadnumber with a maximum of 30. The queue is unbounded, so
		// the pool never grows past its core threads.
		myThreadPool = new MyThreadPool(Math.min(TestSettings.getOpenThreads(), 30), 30, 1L,
				TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>());
		strResult = "success";
		OTSLog.i("222--", "====用例解析完成=======", uuid1);
		return strResult;
	}

	/**
	 * JSON syntax errors propagate to setup4test's catch. Errors in the values are handled inside
	 * parseCDNParams.
	 */
	private void parseParams(String params) throws Exception {
		JSONObject json = new JSONObject(params);
		parseCDNParams(json);
	}

	/**
	 * Copies the top-level task name and id, then each known key of "taskitempara", into
	 * TestSettings. Key names are matched without regard to case. "timeout" and "finaltimeout"
	 * both set the final timeout, so whichever comes later in iteration order wins. A failing
	 * getString or Integer.parseInt stops the copy of later keys, sets testProcess to "2201" and
	 * is not rethrown.
	 */
	private void parseCDNParams(JSONObject json) {
		OTSLog.i("222--", "====DNSLib==解析json=====" + json.toString(),
				uuid1);
		try {

			Iterator<?> iteratorin = json.keys();
			JSONObject jsonObj = null;
			while (iteratorin.hasNext()) {
				String keyouts = (String) iteratorin.next();
				if (keyouts.equalsIgnoreCase("taskitemname")) {
					TestSettings.setTaskItemName(json.getString(keyouts));
					continue;
				}
				if (keyouts.equalsIgnoreCase("taskitemid")) {
					TestSettings.setTaskItemId(json.getString(keyouts));
					continue;
				}
				if (keyouts.equalsIgnoreCase("taskitempara")) {
					jsonObj = json.getJSONObject(keyouts);
					continue;
				}
			}
			if (jsonObj != null) {
				Iterator<?> iteratorout = jsonObj.keys();
				while (iteratorout.hasNext()) {
					String keyout = (String) iteratorout.next();
					if (keyout.equalsIgnoreCase("singleurltimeout")) {
						TestSettings.setSingleurltimeout(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("timeout")) {
						TestSettings.setFinaltimeout(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("finaltimeout")) {
						TestSettings.setFinaltimeout(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("writelastresult")) {
						TestSettings.setWritelastresult(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("urlruntimes")) {
						TestSettings.setUrlruntimes(Integer.parseInt(jsonObj
								.getString(keyout)));
						continue;
					}
					if (keyout.equalsIgnoreCase("webviewtype")) {
						TestSettings
								.setWebviewtype(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("addrtype")) {
						TestSettings.setAddrtype(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("outputurltype")) {
						TestSettings.setOutputurltype(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("maxurlnumber")) {
						TestSettings.setMaxurlnumber(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("urllisttype")) {
						TestSettings.setUrllisttype(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("kpipercent")) {
						TestSettings.setKpipercent(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("channelpagetimeout")) {
						TestSettings.setChannelpagetimeout(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("servicetesttimeout")) {
						TestSettings.setServicetesttimeout(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("linkname")) {
						TestSettings.setLinkname(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("runtime")) {
						TestSettings.setRuntime(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("hotrestype")) {
						TestSettings.setHotrestype(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("resourcetype")) {
						TestSettings
								.setResourcetype(jsonObj.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("needservicetestfinish")) {
						TestSettings.setNeedservicetestfinish(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("maxthreadnumber")) {
						TestSettings.setOpenThreads(Integer.parseInt(jsonObj
								.getString(keyout)));
						continue;
					}
					if (keyout.equalsIgnoreCase("urlscriptpath")) {
						TestSettings.setUrlscriptpath(jsonObj
								.getString(keyout));
						continue;
					}
					if (keyout.equalsIgnoreCase("faBrowse")) {
						TestSettings
								.setFaBrowse(jsonObj.getString(keyout));
						continue;
					}
				}

			}

			// caseRoot keeps the trailing slash, so link file names and "local.txt" are appended
			// directly.
			String caseRoot = taskItemParamPath.substring(0,
					taskItemParamPath.lastIndexOf("/") + 1);

			// 0--自定义URL地址,执行本地限定的地址；1-取文件
			if (TestSettings.getAddrtype().equals("0")) {
				// With addrtype "0", linkname is a comma-separated list, so "a,b" adds two URLs.
				// Any other addrtype treats linkname as a file under caseRoot.
				String[] addr = TestSettings.getLinkname().split(",");
				for (int i = 0; i < addr.length; i++) {
					addrFileList.add(addr[i]);
					OTSLog.i("222--", "===DNSLib用例解析准备测试的url======="
							+ addr[i].toString(), uuid1);
				}
			} else {

				readDownFile(caseRoot, addrFileList);
			}
			// Always attempted, whatever the addrtype. A missing local.txt just leaves the
			// fallback list empty.
			readLocalFile(caseRoot);
		} catch (Exception e) {
			MainActivity.testProcess = "2201";
			MainActivity.businessProcess = "200";
			e.printStackTrace();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					@SuppressWarnings("deprecation")
					WebView webview = new WebView(mContext);
					TestSettings.userAgent = webview.getSettings().getUserAgentString();
				} catch (Exception e) {
				}
				break;
			}
		}
	};

	/**
	 * Adds each line of the link file as one URL, blank lines included. A missing file is only
	 * logged, and the list stays empty, which later makes executeTest time out.
	 */
	public void readDownFile(String caseRoot, List<String> addrFileList) {
		try {
			FileReader reader = new FileReader(caseRoot
					+ TestSettings.getLinkname());
			BufferedReader br = new BufferedReader(reader);
			while (true) {
				String pathString;
				pathString = br.readLine();
				if (pathString == null) {
					break;
				}
				addrFileList.add(pathString);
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
     * Builds a new localFileList on every call, so URLs from an earlier case do not carry over.
     */
    private void readLocalFile(String caseRoot) {
        localFileList = new ArrayList<String>();
        try {
            File localFile = new File(caseRoot + "local.txt");
            if (localFile.exists()) {
                FileReader reader = new FileReader(localFile);
                BufferedReader br = new BufferedReader(reader);
                while (true) {
                    String pathString;
                    pathString = br.readLine();
                    if (pathString == null) {
                        break;
                    }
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

	@Override
	public void executeTest() {
		int executeWait = 0;
		while (addrFileList.size() == 0 && executeWait < 20) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			executeWait = executeWait + 1;
		}

		if (isFinish || executeWait == 20) {
			interfaces.getSumInfo(null);
			interfaces.getResInfo(null);
			isFinish = true;
			isLibFinishi = true;
		} else {
			OTSLog.i("222--", "====executeTest===网络状态==="
					+ UtilsMethod
							.isNetworkAvailable(mContext), uuid1);
			if (!UtilsMethod
					.isNetworkAvailable(mContext)) {
				MainActivity.testProcess = "2010";
				MainActivity.businessProcess = "200";
				interfaces.getSumInfo(null);
				interfaces.getResInfo(null);
				isFinish = true;
				isLibFinishi = true;
			} else {
				new ExecuteThread().start();
			}
		}

	}

	/**
	 * Also serves as the callback target for ServiceGetRemoteurlThread, so a resolved URL is
	 * written straight into remoteDownloadUrl.
	 */
	private class ExecuteThread extends Thread implements ServiceGetRemoteurlInterface {

		@Override
		public void run() {
			super.run();
			try {
				
				if (addrFileList != null && addrFileList.size() > 0) {
					// Each URL is submitted urlruntimes times. Each submission gets its own
					// LibcurlNativeMethod, but the field keeps only the last one, and that is the
					// one stopped later.
					for (int i = 0; i < addrFileList.size() && !isFinish; i++) {
						remoteDownloadUrl = addrFileList.get(i);
						OTSLog.i("222--", "====正在测试网址=" + i + "个==网址为==="
								+ remoteDownloadUrl, uuid1);
						// Only URLs containing getCtpHTTPUrl are resolved remotely. Others are
						// tested as listed.
						if(remoteDownloadUrl.contains(URLKEY)) {
							obtainDownloadpath(addrFileList.get(i));
						}
						addstatus(LanguageManager.getInstance().getString("wait_test_url",
								remoteDownloadUrl));

						for (int j = 0; j < TestSettings.getUrlruntimes() && !isFinish; j++){
							//每次循环开启一个
							libcurlNativeMethod = new LibcurlNativeMethod();
							if (!TestSettings.isSum) {
								myThreadPool.execute(new ResElementRunnable(TestSettings.getFaBrowse(),remoteDownloadUrl, mContext,interfaces,libcurlNativeMethod));
							} else {
								myThreadPool.execute(new SumElementRunnable(TestSettings.getFaBrowse(), remoteDownloadUrl,mContext, interfaces, libcurlNativeMethod));
							}
						}
					}

					boolean isFirst = false;
					// Waits until the finished-task count equals the URL count, checking every
					// second. With 3 URLs and urlruntimes 2, six tasks run, and the count can pass
					// 3 between checks; the greater-than check below then ends the loop.
					while (isThreadEnd != addrFileList.size()) {
						if (isFinish) {
							// isFirst makes the native stop and cleanup happen only once, while
							// the pool shutdown is repeated on every pass.
							if (libcurlNativeMethod != null && !isFirst) {
								libcurlNativeMethod.stopAllHttpDownloadThread();
								libcurlNativeMethod.globalCleanup();
								isFirst = true;
								OTSLog.i("111--",
										"libcurl 调用停止方法===333> ", uuid1);
								try {
									Thread.sleep(500);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (myThreadPool != null) {
								if (TestSettings.getHotrestype().equals("browse") || TestSettings.getHotrestype().equals("other")) {
									// shutdown lets tasks already queued still run. teardown4test
									// uses shutdownNow to interrupt them.
									myThreadPool.shutdown();
								} else {
									myThreadPool.shutdown();
								}
							}
						}
						try {
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (isThreadEnd > addrFileList.size()) {
							OTSLog.i("222--", "停止线程数大于开启数跳出====== ",
									uuid1);
							break;
						}
					}

				}
				OTSLog.i("222--", "=main=lib全部测试完成=", uuid1);
				addstatus(LanguageManager.getInstance().getString("end_cdn_test"));
				isFinish = true;
				isLibFinishi = true;

			} catch (Exception e) {
				isFinish = true;
				isLibFinishi = true;
				addstatus(LanguageManager.getInstance().getString("error_end_cdn"));
				e.printStackTrace();
				OTSLog.i("222--", "===主体流程出现错误=" + e.getMessage(), uuid1);
			}

		}
		
		/**
		 * Clears remoteDownloadUrl, then polls every 100 ms until the callback sets it or a stop
		 * arrives. A null callback result keeps the wait going until stopTask. On "failed" it
		 * picks a random URL from local.txt, or null when that list is empty, and sets testProcess
		 * to "2104". The chosen URL is also stored as the real server.
		 */
		public void obtainDownloadpath(String CDNPath) throws InterruptedException {

			if(!CDNPath.contains(URLKEY)) {
				remoteDownloadUrl = CDNPath;
				OTSLog.i("111--", "请求地址不包含getCtpHTTPUrl,使用默认地址下载URL："+CDNPath
						, uuid1);
				
			}else {
				OTSLog.i("111--", "开始从云平台获取真实的下载地址， "
						+"网络类型："+UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext) +  "请求url: " 
						+CDNPath, uuid1);
				// 清空旧地址，等待回调返回的新地址
				remoteDownloadUrl = null;
				ServiceGetRemoteurlThread getRemoteurlThread = new ServiceGetRemoteurlThread(CDNPath, this);
				getRemoteurlThread.start();
				while(remoteDownloadUrl == null && !isFinish) { 
					Thread.sleep(100);
				}
				if("failed".equals(remoteDownloadUrl)) {  //如果地址获取失败仍使用随机取值
					OTSLog.i("111--", "地址获取失败，请求url中包含failed，url："+remoteDownloadUrl, uuid1);
					if(localFileList != null && localFileList.size() > 0) {
						int len = new Random().nextInt(localFileList.size());
						remoteDownloadUrl = localFileList.get(len);
					}else {
						remoteDownloadUrl = null;
					}
					OTSLog.i("111--", "地址获取失败，从本地列表随机获取地址，url："+remoteDownloadUrl, uuid1);
					MainActivity.testProcess="2104";
					MainActivity.businessProcess = "200";
				}else {
					OTSLog.i("111--", "地址获成功，url："+remoteDownloadUrl, uuid1);
				}
				
			}
			OTSLog.i("111--", "路径为"+remoteDownloadUrl, uuid1);
			TestSettings.setRealserver(remoteDownloadUrl);			
		}

		@Override
		public void remoteUrlDownResult(String url) {
			remoteDownloadUrl = url;
		}
	}

	public String getHotrestypes() {
		return TestSettings.getHotrestypes();
	}

	/**
	 * Adds a millisecond timestamp to each line. The line is dropped once teardown4test has set
	 * status to null.
	 */
	public void addstatus(String str) {
		if (status != null) {
			status.add(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS")
					.format(Long.valueOf(System.currentTimeMillis())) + " "
					+ str + "\n");
		}
	}

	@Override
	public void stopTask() {
		OTSLog.i("111--", "=lib中=stopTask方法被调用========》", uuid1);
		isFinish = true;
	}

	@Override
	public List<String> checkStatus2() {
		return status;
	}

	@Override
	public String obtainSectionKPI() {
		return obtainSectionKPI;
	}

	@Override
	public String obtainFinalKPI() {
		return null;
	}

	@Override
	public String obtainProgressKPI() {
		return null;
	}

	@Override
	public boolean isTestFinish() {
		boolean isFinish = false;
		if (isLibFinishi) {
			OTSLog
					.i("111--",
							"DNSLib的  isTestFinish方法被调用===条件满足能力退出=====》",
							uuid1);
			isFinish = true;
		}
		return isFinish;
	}

	@Override
	public void teardown4test() {
		OTSLog.i("111--", "DNSLib的     teardown4test方法被调用========》",
				uuid1);
		if (interfaces != null) {
			interfaces = null;
		}
		if (mContext != null) {
			mContext = null;
		}
		if (handler != null) {
			handler = null;
		}
		if (status != null) {
			status.clear();
			status = null;
		}
		if (libcurlNativeMethod != null) {
			libcurlNativeMethod = null;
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
		if (tempDetailReport != null) {
			tempDetailReport.clear();
			tempDetailReport = null;
		}
		if (tempSummaryReport != null) {
			tempSummaryReport.clear();
			tempSummaryReport = null;
		}
		if(LanguageManager.getInstance() != null){
			LanguageManager.setInstance();
		}
		if (HttpCallBackEntity.getInstance() != null) {
			HttpCallBackEntity.getInstance().clear();
		}

		if(myThreadPool != null){
			myThreadPool.shutdownNow();
			myThreadPool = null;
		}
		TestSettings.dexClassLoader = null;
		SectionKPIEnity.loadUrlCount = 0;
		SectionKPIEnity.loadElementCount = 0;
		SectionKPIEnity.provinceCount = 0;
		SectionKPIEnity.isCDNCoumt = 0;
		SectionKPIEnity.isMobileCount = 0;
		SectionKPIEnity.provinceCounts = 0;
		SectionKPIEnity.isCDNCoumts=0;
		SectionKPIEnity.isMobileCounts=0;
		obtainSectionKPI = "";
		addrFileList = null;
		localFileList = null;
		businessProcess = null;
		testProcess = null;
		uuid1 = null;
		isLibFinishi = false;
		isFinish = false;
		
		OTSLog.i("111--", "DNSLib的     teardown4test方法===结束====="
				+ "》" + isFinish, uuid1);
	}

	@Override
	public List<String> obtainDetailReportInfo() {
		List<String> obtainDetailReport = (List<String>) TestSettings.detailReport
				.clone();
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

	@Override
	public List<String> obtainSummaryReportInfo() {
		List<String> obtainSummaryReport = (List<String>) TestSettings.summaryReport
				.clone();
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
	 * Adds completion counting to a standard pool. Other hooks only delegate.
	 */
	class MyThreadPool extends ThreadPoolExecutor {
        public MyThreadPool(int corePoolSize, int maximumPoolSize,
                            long keepAliveTime, TimeUnit unit,
                            BlockingQueue<Runnable> workQueue) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
        }

        @Override
        protected void beforeExecute(Thread t, Runnable r) {
            super.beforeExecute(t, r);
        }

        @Override
        protected void afterExecute(Runnable r, Throwable t) {
            super.afterExecute(r, t);
            isThreadEnd = isThreadEnd + 1;
        }

        @Override
        protected void terminated() {
            super.terminated();
        }
    }
}
