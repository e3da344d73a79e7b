/*
 * Runs a scripted page test in a WebView and reports the results by broadcasting Intents with
 * action "ots_cdn_engine". initView picks the test config, resets the shared state and loads the
 * first URL. Outcomes come back as messages to a main-looper Handler. After the first page, its
 * body HTML is pulled through a JavaScript bridge and filtered into resource URLs. Those URLs are
 * either broadcast at once or loaded one by one by a worker thread, which waits on a volatile flag
 * that the handler and bridge set. Many boolean fields are shared by the handler, the bridge
 * thread and the worker thread, and initView and TaskThread reset them before each run or URL.
 */
package com.chinamobile.ots.cdn.engine.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.chinamobile.ots.cdn.engine.enity.LoopEvent;
import com.chinamobile.ots.cdn.engine.enity.TestResultData;
import com.chinamobile.ots.cdn.engine.model.AnysyJsonData;
import com.chinamobile.ots.cdn.engine.utils.AcquireURLTools;
import com.chinamobile.ots.cdn.engine.utils.EngineSetting;
import com.chinamobile.ots.cdn.engine.utils.MyWebChromeClient;
import com.chinamobile.ots.cdn.engine.utils.MyWebViewClient;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class CDNEngine {
	/**
	 * Message "what" codes that handler switches on; the values only need to stay distinct from
	 * each other.
	 */
	private final int INIT_WEBVIEW=-9;//初始化
	private final int CLOSE_VIEW=-8;//关闭页面
	private final int LOAD_TIME_OUT_ERROR_TO_CLOSE=-7;//页面加载超时关闭
	private final int LOAD_TIME_OUT_ERROR=-4;//页面加载超时
	private final int LOAD_TEST_URL_ERROR = -5;// 加载测试URL终点页面失败
	private final int LOAD_TEST_URL_SUCESS= -1;//加载测试URL终点页面成功
	private final int LOAD_FINISH_ERROR = -6;// 页面加载失败救赎结束口
	private final int LOAD_FINISH_SUCESS=6;//页面加载成功结束口
	private final int LOAD_TEST_URL_FINISH_DATA = 1;// 加载测试终点完成
	private final int VIDEO_REAL_TEST_URL=2;//视频真实网络情况
	private final int LOAD_TEST_URL_BROWSE_GET = 3;// 加载BROWSEGET URL
	private final int TEST_FINISH=4;//测试终点完成
	private final int FIRST_PACKAGE_TIME=5;//测试URL第一次加载耗时
	private final int LAST_URL=-2;//获取当前URL
	public static final String TAG = "CDN_ENGINE";
	private Context mContext;
	private WebView mWebView;
	private String url_1;//第一条地址
	private TestResultData testResultData;
	/**
	 * Reset to 0 for each URL and pushed into myWebViewClient through setFinishCount; this class
	 * never reads it back.
	 */
	private int finishCount = 0;// 清理了多少次资源网址
	private boolean isFlag = true; // 检查加载是否完成或失败
	private String browseType;// 测试平台BBROWSE与GET的平台统一
	// 包含的URL关键字
	private String include;
	private String except;
	private String filterValue;//过滤值
	private String filterType;//过滤类型正则或关键字
	private String urlString = null;//测试URL
	private List<String> touch_url_list;// 过滤出来的资源URL
	private MyWebViewClient myWebViewClient = null;// 客户端
	/**
	 * Makes the first-level filtering in loadFinishSucess run only once per initView run.
	 */
	private boolean isFristLoad = true;//解决loadFinishSucess与过滤掉的URL第二次加载影响判断
	/**
	 * Reset by TaskThread for each URL, so the loop-event filter runs at most once per visited
	 * URL.
	 */
	private boolean isFristFilterLoad=true;//解决loadFinishSucess与过滤掉的URL第二次加载影响判断
	/**
	 * While true, readyToFinish builds BrowseData and resolves its IP; after that, later
	 * completions skip the broadcast.
	 */
	private boolean isFristUrl=true;//解决loadFinishSucess与过滤掉的URL第二次加载影响判断
	private TaskThread taskThread;//处理获取URL是可以避免调用伴随的WEBVIEW的退出
	private BrowseData mBrowseData;
	private AcquireURLTools mAcquireURLTools;
	private String testFlowCode;//最终的测试码，模拟出来的测试码
	private String workFlowCode;//解析出错的Code
	private long startTestTime;// 测试开始时间
	/**
	 * Byte counter baseline; getBrowseData subtracts it from the current total to get bytes moved
	 * during the test.
	 */
	private long startTestBytes;// 测试开始所端口的字节数量
	private List<String> browseSrcList;// BrowseSrc重定向的用作最后URL
	private long firstPakageDuration;//第一个包加载完毕耗时时间
	private PakageTimeThread pakageTimeThread;//获取第一次包加载完毕感觉耗时时间线程
	private List<String> url3Results;//loopevent 的GET的URL列表
	private List<String> url_2;
	private String lastUrl;//获取最后URL
	/**
	 * Set by the LOAD_FINISH_ERROR message, so loadFinishError closes the test instead of moving
	 * on to the next URL.
	 */
	private boolean  isEngineLoadError=false;//标识loadFinishError状态与loadFinishSucess状态冲突问题
	/**
	 * Set on LOAD_TIME_OUT_ERROR; loadFinishSucess then arms a 3-second fallback close in case
	 * getSource never calls back.
	 */
	private boolean isTimeout=false;//标识是否超时，防止jsevauator未返回
	/**
	 * Volatile because the handler and the JavaScript bridge thread write it while TaskThread
	 * polls it once a second.
	 */
	private volatile boolean isSingleUrlTestFinish;//单个URL访问完毕
	/**
	 * Cleared by getSource, which cancels the pending 3-second timeout close once the bridge has
	 * answered.
	 */
	private boolean isCloseWebView=true;//关闭WEBVIEW
	public void initView(Context context, WebView mWebView) {
		// Only the application context is kept, so the engine does not hold an Activity after it
		// closes.
		this.mContext = context.getApplicationContext();
		this.mWebView = mWebView;
		try {
			EngineSetting.WriteFile(EngineSetting.sdcard,".cdnengine.log",
					"开始调用initView=EngineSetting.url="+ EngineSetting.url + "\r\n", true);
			testResultData = AnysyJsonData.getMaxDataBean(EngineSetting.testType,
					EngineSetting.url, EngineSetting.mTestJsonBeans);
			testResultData = AnysyJsonData.getBrowseFilter(testResultData);
		} catch (Exception e) {
			// Failures are only logged; the null check below decides whether the test can go on.
			EngineSetting.WriteFile(EngineSetting.sdcard,
					".cdnengine.log",
					"开始调用initView=e.getMessage()=" + e.getMessage() + "\r\n",
					true);
			e.printStackTrace();
		}

		if (testResultData == null) {
			// No config matched the URL, so an error is broadcast and no WebView is set up.
			closeWebView("result_error", "没有找到与改URL匹配的正则", null, 0);
		} else {
			//初始化引擎共用变量
			isEngineLoadError=false;
			isFristUrl=true;
			isCloseWebView=true;
			isTimeout=false;
			this.firstPakageDuration=0;
			touch_url_list = new ArrayList<String>();
			this.browseSrcList = new ArrayList<String>();
			this.mBrowseData = new BrowseData();
			this.workFlowCode = "200";
			this.testFlowCode = "200";
			urlString = null;
			finishCount = 0;// 清理了多少次资源网址
			isFlag = true;// 检查加载是否完成或失败
			isFristLoad = true;
			isFristFilterLoad = true;
			url3Results = new ArrayList<String>();
			///初始化引擎共用变量 先后顺序不能乱
			url_1 = testResultData.getUrl_1();// 第一条地址
			browseType = testResultData.getBrowsePlatform();//平台=PC==每条都不一样,,不这么写平台切换时有问题
			filterValue = testResultData.getFilterValue();//过滤值
			include = testResultData.getInclude();
			except = testResultData.getExcept();
			// The config encodes '"' as '#' and '\' as '@'; for example "a#b@c" becomes a"b\c.
			if (filterValue != null) {
				filterValue = filterValue.replace("#", "\"");
				filterValue = filterValue.replace("@", "\\");
			}
			filterType = testResultData.getFilterType();// 过滤类型正则或关键字
			if(filterType==null){
				// With no filter type, the browse platform value is used as the filter type for
				// AcquireURLTools.
				filterType=testResultData.getBrowsePlatform();//这个是为过滤掉的URL是一个进行改用
			}
			if(mWebView==null){
				// The thread only posts INIT_WEBVIEW; the handler runs on the main looper, so the
				// WebView is created and set up on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(INIT_WEBVIEW);
					}
				}).start();
			}else{
				initWebView();
			}
			// getSource uses this tool, and getSource is only reached after a page load finishes,
			// later than this assignment.
			mAcquireURLTools = new AcquireURLTools();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		EngineSetting.WriteFile(EngineSetting.sdcard,
				".cdnengine.log", "开始调用initWebView=url=" + url_1
						+ "\r\n", true);
		try {
			mWebView.getSettings().setSupportZoom(true);
			mWebView.getSettings().setBuiltInZoomControls(true);
			mWebView.getSettings().setUseWideViewPort(true);
			mWebView.getSettings().setJavaScriptEnabled(true);
			mWebView.getSettings().setAppCacheEnabled(true);
			// The PC platform gets a desktop user agent, douban.fm gets a mobile one, and every
			// other site keeps the WebView default.
			if (browseType.equals("PC")) {
				mWebView.getSettings()
						.setUserAgentString(
								"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.0)");
			} else if (url_1.contains("douban.fm")) {
				mWebView.getSettings()
						.setUserAgentString(
								"Mozilla/5.0 (Linux; Android 5.1.1; Redmi 3 Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36");
			}
			 mWebView.getSettings().setDomStorageEnabled(true);
			// Exposed to page scripts as window.local_obj; the javascript: URLs in
			// loadFinishSucess call its getSource method.
			mWebView.addJavascriptInterface(new InJavaScriptLocalObj(),
					"local_obj");
			// 获取首包加载耗时
			pakageTimeThread = new PakageTimeThread(url_1);
			pakageTimeThread.start();
			// 初始化流量
			this.startTestTime = System.currentTimeMillis();
			this.startTestBytes = EngineSetting.getTotalBytes();
			// The client shares touch_url_list with this class, and getBrowseData later reports
			// that list as the resource list.
			myWebViewClient = new MyWebViewClient(handler, touch_url_list);
			myWebViewClient.setFinishCount(finishCount);
			myWebViewClient.setFlag(isFlag);
			mWebView.setWebViewClient(myWebViewClient);
			mWebView.setWebChromeClient(new MyWebChromeClient(null,
					mBrowseData, startTestTime, startTestBytes));
		} catch (Exception e) {
			EngineSetting.WriteFile(EngineSetting.sdcard,
					".cdnengine.log",
					"开始调用initWebView=url=777777==" + e.getMessage() + "\r\n",
					true);
		}
		mWebView.loadUrl(url_1);
		EngineSetting.WriteFile(EngineSetting.sdcard,
				".cdnengine.log", "开始调用initWebView=url=55555555==" + url_1
						+ "\r\n", true);
		// 解决测试过程中，数据加载有误滑动引起错误的问题。
		mWebView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
	}

	//正则表达式过滤网址登录页面，获取的访问URL
	private void resultData(List<String> results) {
		// An empty list from the filter ends the whole test with an error broadcast.
		if (results != null && results.size() <= 0) {
			EngineSetting.WriteFile(EngineSetting.sdcard,
					".cdnengine.log", "==resultData=111111=\r\n",
					true);
			closeWebView("result_error", "页面加载失败", null, 0);
			return;
		}
		EngineSetting.WriteFile(EngineSetting.sdcard,
				".cdnengine.log", "==resultData=222222=\r\n", true);
		List<String> resultDatas = getResultDatas(results);
		// Without a loop name, the chosen URLs are the final result (flag 1). Otherwise TaskThread
		// visits each one, but only if loop events are configured.
		if (testResultData.getLoopName() == null) {
			closeWebView("result_sucess", null, (ArrayList<String>) resultDatas,1);
		} else {
			// 如果结果访问点(TEST)，访问结果组装完毕启动线程去处理
			List<LoopEvent> loopEvents = testResultData.getLoopEvents();
			if(loopEvents!=null){
				startExcute(resultDatas);
			}
		}
	}

	// 按urllisttype配置从结果中选取要访问的URL
	private List<String> getResultDatas(List<String> results) {
		List<String> resultDatas = new ArrayList<String>();
		if ("1".equals(EngineSetting.urllisttype)) {
			resultDatas.add(results.get(0));
		} else if ("2".equals(EngineSetting.urllisttype)) {
			if (results.size() > 1) {
				resultDatas
						.add(results.get(new Random().nextInt(results.size())));
			} else if (results.size() == 1) {
				resultDatas.add(results.get(0));
			}
		} else if ("3".equals(EngineSetting.urllisttype)) {
			int maxCount = 0;
			try {
				maxCount = Integer.parseInt(EngineSetting.maxurlnumber);
			} catch (Exception e) {
			}
			if (maxCount <= results.size() && maxCount != 0) {
				for (int i = 0; i < maxCount; i++) {
					resultDatas.add(results.get(i));
				}
			} else {
				resultDatas.addAll(results);
			}
		}
		return resultDatas;
	}

	// 中心控制
	private void startExcute(List<String> results) {
		// Interrupting the old worker makes it return from its sleep loop without posting
		// TEST_FINISH.
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		taskThread = new TaskThread(results);
		taskThread.start();
	}

	// 所有URL测试完毕后汇总结果
	private void testStopForResult() {
		// 清除资源数据
		myWebViewClient.stopThread();// 让判断动态加入页面的线程结束,每清理一次就触发Finish方法一次。
		// Stops the client's work and broadcasts every URL gathered in url3Results as the success
		// result.
		myWebViewClient.stopTask();
		if (taskThread != null) {
			taskThread.interrupt();
			taskThread = null;
		}
		closeWebView("result_sucess", null, (ArrayList<String>) url3Results,1);
	}

	// 自动测试结束口,无论成功或失败，都触发次函数。
	private void readyToFinish(final int errorCount,final int sucessCount, final String sucessRate,final String workFlowCode, final String testFlowCode) {
		// Only the first completion of a run fills BrowseData and goes through the async DNS step.
		// Later completions call loadFinishError or loadFinishSucess directly with a null IP, so
		// they send no broadcast.
		EngineSetting.WriteFile(EngineSetting.sdcard,".cdnengine.log", 
				"开始调用readyToFinish=errorCount="+errorCount+"==workFlowCode=="+workFlowCode+"===isFristUrl==="+isFristUrl+"\r\n", true);
		if(isFristUrl){
			isFristUrl=false;
			getBrowseData(errorCount,sucessCount,sucessRate,workFlowCode,testFlowCode);
		}else{
			if(sucessCount==0){
				loadFinishError(null);
			}else{
				loadFinishSucess(null);
			}
		}
	}

	//获取与新代对接需要的字段数据
	private void getBrowseData(final int errorCount,final int sucessCount, final String sucessRate,final String workFlowCode,final String testFlowCode){
		mBrowseData.setErrorCount(errorCount);
		mBrowseData.setSucessCount(sucessCount);
		mBrowseData.setSuccessRate(sucessRate);
		mBrowseData.setWorkFlowCode(workFlowCode);
		mBrowseData.setTestFlowCode(testFlowCode);
		if (browseSrcList != null && browseSrcList.size() > 0) {
			String workFlowUrl = browseSrcList.get(browseSrcList .size() - 1);
			mBrowseData.setWorkFlowUrl(workFlowUrl);
		} else {
			mBrowseData.setWorkFlowUrl("--");
		}
		// Millisecond timestamp of when the result was assembled.
		mBrowseData.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(new Date()));
		mBrowseData.setUrl(url_1);

		mBrowseData.setTestFlowCode(testFlowCode);
		mBrowseData.setWorkFlowCode(workFlowCode);// 本次测试状态码
		// Speed is in bits per second; for example, 500000 bytes over 2000 ms gives
		// 8*500000/2000*1000 = 2000000.
		long duration=System.currentTimeMillis() - startTestTime;
		long testByte = EngineSetting.getTotalBytes() - startTestBytes;
		String speed = "0";
		if (duration != 0) {
			speed = EngineSetting.df.format((double) (8L * testByte) / duration * 1000.0);
		}
		mBrowseData.setDuration(duration);
		mBrowseData.setSpeed(speed);
		// The percent fields are only filled while still 0 or "0", so a value set earlier is kept.
		if (mBrowseData.getPercentDuration() == 0) {
			mBrowseData.setPercentDuration(duration);//防止无关的包再次加载时所使用的时间
		}
		if ("0".equals(mBrowseData.getPercentSpeed())) {
			mBrowseData.setPercentSpeed(speed);//防止无关的包再次加载时所使用的速度
		}

		if (touch_url_list != null && touch_url_list.size() > 0) {
			mBrowseData.setResourceCount(touch_url_list.size());
			mBrowseData.setResourceList(touch_url_list);
		} else {
			mBrowseData.setResourceCount(0);
			mBrowseData.setResourceList(null);
		}

		if (browseSrcList != null && browseSrcList.size() > 0) {
			String workFlowUrl = browseSrcList.get(browseSrcList.size() - 1);
			mBrowseData.setWorkFlowUrl(workFlowUrl);
		} else {
			mBrowseData.setWorkFlowUrl("--");
		}

		// Stays 0 when PakageTimeThread got no 200 response, or has not yet reported one.
		mBrowseData.setFirstPakageDuration(this.firstPakageDuration);
		EngineSetting.WriteFile(EngineSetting.sdcard,".cdnengine.log", "===getBrowseData===\r\n", true);
		// The DNS lookup is network I/O, so it runs off the main thread and posts its result back
		// through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String workFlowIp = "--";
				if (!"--".equals(mBrowseData.getWorkFlowUrl())) {
					workFlowIp = getIptoDNS(mBrowseData.getWorkFlowUrl());
				}
				Message msg = handler.obtainMessage();
				if (sucessCount == 0) {
					// "1100" is the code passed for LOAD_TIME_OUT_ERROR, so a timed-out page with
					// no successes still takes the success path.
					if("1100".equals(workFlowCode)){//视频播放中遇到的暂停报错情况,继续成功结束。
						msg.what = LOAD_FINISH_SUCESS;
					}else{
						msg.what =LOAD_FINISH_ERROR;
					}
				} else {
					msg.what = LOAD_FINISH_SUCESS;
				}
				msg.obj = workFlowIp;
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void loadFinishError(String workFlowIp) {
		// workFlowIp is only non-empty when it comes from getBrowseData ("--" or an address), so
		// only that path broadcasts BrowseData with flag 2.
		if (!TextUtils.isEmpty(workFlowIp)) {
			mBrowseData.setWorkFlowIp(workFlowIp);
			Intent resultIntent = new Intent("ots_cdn_engine");
			 Bundle bundle = new Bundle();
			 bundle.putSerializable("browseData", mBrowseData);
			 resultIntent.putExtra("flag", 2);
			 resultIntent.putExtras(bundle);
			 mContext.sendBroadcast(resultIntent);
		}
		myWebViewClient.stopTask();
		// In a loop test, a direct call (isEngineLoadError false) marks only this URL done and
		// lets TaskThread continue. Otherwise the flag is reset and the whole test closes with an
		// error.
		if (testResultData.getLoopName() != null&&isEngineLoadError==false) {// GET请求失败,判定该URL处理结束，结束异常
			myWebViewClient.stopThread();// 停止等待静态资源页面加载超时的定时器。
			isSingleUrlTestFinish = true;// 通知继续下一个。
		} else {
			isEngineLoadError=false;
			closeWebView("result_error", "页面加载失败", null, 0);
		}
	}

	/**
	 * Advances the test after a page loads successfully. On the first filtered load it extracts
	 * resource URLs; on loop pages it either runs the loop-event filter or records lastUrl and
	 * releases TaskThread.
	 */
	private void loadFinishSucess(String workFlowIp) {
		EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log",
				"==loadFinishSucess=workFlowIp=" + workFlowIp + "\r\n", true);
		if (!TextUtils.isEmpty(workFlowIp)) {
			mBrowseData.setWorkFlowIp(workFlowIp);
			Intent resultIntent = new Intent("ots_cdn_engine");
			Bundle bundle = new Bundle();
			bundle.putSerializable("browseData", mBrowseData);
			resultIntent.putExtra("flag", 2);
			resultIntent.putExtras(bundle);
			mContext.sendBroadcast(resultIntent);
		}
		myWebViewClient.stopTask();// 停止过滤出来URL与原始URL的过滤出来结果服务
		EngineSetting.WriteFile(EngineSetting.sdcard,
				".cdnengine.log", "==loadFinishSucess=11111=\r\n",
				true);
		// The first page of a run that has a filter value: its resource URLs must be extracted
		// before anything else happens.
		if (testResultData.getFilterValue() != null && isFristLoad) {
			EngineSetting.WriteFile(EngineSetting.sdcard,
					".cdnengine.log", "==loadFinishSucess=22222=\r\n",
					true);
			isFristLoad = false;
			// douban.fm skips HTML extraction, and url_1 itself is used as the only result.
			if (url_1.contains("douban.fm")) {
				EngineSetting.WriteFile(EngineSetting.sdcard,
						".cdnengine.log",
						"==loadFinishSucess=4444444=\r\n", true);
				List<String> geturl_2 = new ArrayList<String>();
				geturl_2.add(url_1);
				Message msg = handler.obtainMessage();
				msg.what = LOAD_TEST_URL_FINISH_DATA;
				msg.obj = geturl_2;
				handler.sendMessage(msg);
			} else {
				EngineSetting.WriteFile(EngineSetting.sdcard,
						".cdnengine.log",
						"==loadFinishSucess=5555555ddfhdhd=\r\n", true);
				// Wraps the body's innerHTML in head tags and hands it to getSource with key 1;
				// the result comes back asynchronously on the bridge thread.
				mWebView.loadUrl("javascript:window.local_obj.getSource('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>',1);");
				EngineSetting.WriteFile(EngineSetting.sdcard,
						".cdnengine.log",
						"==loadFinishSucess=5555sfasasavasvvdgsddsdda=\r\n", true);
				// After a timeout the bridge may never answer; if getSource has not cleared
				// isCloseWebView within 3 s, the test is closed as failed.
				if(isTimeout){
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(3*1000);
								if(isCloseWebView){
									isCloseWebView=false;
									handler.sendEmptyMessage(LOAD_TIME_OUT_ERROR_TO_CLOSE);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}	
					}).start();
				}
			}
		} else {
			EngineSetting.WriteFile(EngineSetting.sdcard,
					".cdnengine.log", "==loadFinishSucess=333333=\r\n",
					true);
			// A page reached inside the loop. If a loop-event filter exists and has not run for
			// this URL, the HTML is extracted with key 2. Otherwise the last reported URL is
			// recorded and this URL is done.
			testResultData = AnysyJsonData.getLoopEventBrowseFilter(testResultData);
			String loopEventFilterValue = testResultData.getLoopEventFilterValue();
			if (loopEventFilterValue!=null && isFristFilterLoad) {
				isFristFilterLoad=false;
				mWebView.loadUrl("javascript:window.local_obj.getSource('<head>'+document.getElementsByTagName('body')[0].innerHTML+'</head>',2);");				
			} else {
				url3Results.add(lastUrl);
				myWebViewClient.stopThread();// 让判断动态加入页面的线程结束,每清理一次就触发Finish方法一次。
				isSingleUrlTestFinish = true;// 通知继续下一个。
			}
		}
	}
	/**
	 * Loads one loop URL on the UI thread; cmread.com gets a mobile user agent, and that setting
	 * stays in place for the URLs loaded after it.
	 */
	private void initWebView(String url) {
		if(mWebView!=null){
			if(url.contains("cmread.com")){//阅读设置浏览器设置为手机模型
				mWebView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 5.1.1; Redmi 3 Build/LMY47V; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/51.0.2704.81 Mobile Safari/537.36");
			}
			mWebView.loadUrl(url);
		}
	}
	
	/**
	 * Bridge object whose getSource is called from page JavaScript on a WebView background thread,
	 * not the main thread. Its results go back to the UI thread as handler messages.
	 */
	class InJavaScriptLocalObj {
		@JavascriptInterface
		public void getSource(String html,int key) {
			// Tells the timeout fallback in loadFinishSucess that the bridge answered, so it must
			// not close the test.
			isCloseWebView=false;
			EngineSetting.WriteFile(EngineSetting.sdcard,".cdnengine.log", "==getSource==key="+key+"\r\n", true);
			List<String> texturl_2 = new ArrayList<String>();
			if (key==1) {
				EngineSetting.WriteFile(EngineSetting.sdcard,".cdnengine.log", "==getSource===\r\n", true);
				// music.migu.cn is not filtered; url_1 is passed on as the only result.
				if(url_1.contains("music.migu.cn")){
					texturl_2.add(url_1);
				}else{
					url_2 = mAcquireURLTools.getResourceUrlList(filterType,url_1, html, filterValue);
					String addurl = "";
					for (String url : url_2) {
						addurl = "";
						if (TextUtils.isEmpty(include)) {
							addurl = url;
						} else {
							if (url.contains(include)) {
								addurl = url;
							}
						}
						// 不包含的URL关键字
						if (!TextUtils.isEmpty(except)) {
							boolean isadd = true;
							String[] excepts = except.split(";");
							for (String info : excepts) {
								if (url.contains(info)) {
									isadd = false;
								}
							}
							if (!isadd) {
								addurl = "";
							}
						}
						if (!TextUtils.isEmpty(addurl)) {
							texturl_2.add(addurl);
						}
					}
				}
				EngineSetting.WriteFile(EngineSetting.sdcard,".cdnengine.log", "==getSource==11111111=\r\n", true);
				Message msg = handler.obtainMessage();
				msg.what = LOAD_TEST_URL_FINISH_DATA;
				msg.obj = texturl_2;
				handler.sendMessage(msg);
			} else if (key==2) {
				// Loop-event extraction, with relative matches resolved against the URL currently
				// being visited (urlString).
				String loopEventFilterValue = testResultData.getLoopEventFilterValue();
				String loopEventFilterType = testResultData.getLoopEventFilterType();
				loopEventFilterValue = loopEventFilterValue.replace("#", "\"").replace("@", "\\");
				List<String> url_2 = mAcquireURLTools
						.getResourceUrlList(loopEventFilterType, urlString,
								html, loopEventFilterValue);
				// With a browse-get step configured, only the first match is loaded next.
				// Otherwise all matches are recorded and this URL is finished; with no match,
				// nothing is recorded.
				if (url_2 != null && url_2.size() > 0) {
					testResultData = AnysyJsonData
							.getLoopEventBrowseGet(testResultData);
					if (testResultData.getLoopEventBrowseGetName() != null) {
						Message msg = handler.obtainMessage();
						msg.what = LOAD_TEST_URL_BROWSE_GET;
						msg.obj = url_2.get(0);
						handler.sendMessage(msg);
					} else {
						url3Results.addAll(url_2);
						myWebViewClient.stopThread();// 结束判定静态资源的线程。
						isSingleUrlTestFinish = true;// 通知继续下一个。
					}
				} else {
					myWebViewClient.stopThread();// 结束判定静态资源的线程。
					isSingleUrlTestFinish = true;// 通知继续下一个。
				}
			}
		}
	}
	/** 接收单个URL测试结束的信息*/
	Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case INIT_WEBVIEW:
				mWebView=new WebView(mContext);
				initWebView();
				break;
			case CLOSE_VIEW:
				
				break;
			case LOAD_TIME_OUT_ERROR_TO_CLOSE:
				closeWebView("result_error", "页面加载失败", null, 0);
				break;
			case LOAD_TIME_OUT_ERROR:
				// A timeout counts as one error with work code "1100", which getBrowseData still
				// routes to the success path.
				isTimeout=true;
				readyToFinish(1, 0, 0+"%", "1100","2301");
				break;
			case LOAD_TEST_URL_ERROR:
				isTimeout=false;
				readyToFinish(1, 0, 0+"%", "1101","2302");
				break;
			case LAST_URL:
				lastUrl=(String) msg.obj;
				// Duplicates and empty values are skipped; the last entry becomes the reported
				// workFlowUrl.
				if(!TextUtils.isEmpty(lastUrl)&&!browseSrcList.contains(lastUrl)){
					browseSrcList.add(lastUrl);
				}
				break;
			case LOAD_TEST_URL_SUCESS:
				EngineSetting.WriteFile(EngineSetting.sdcard,".cdnengine.log", 
						"====MyWebViewClient=555555=mWebView.getProgress()-=="+mWebView.getProgress()+"===view\r\n", true);
				// Only a load that has reached 100% progress counts as finished; earlier reports
				// of this message are ignored.
				if (mWebView.getProgress() == 100) {
					myWebViewClient.isFlag(false);
					isTimeout=false;
					readyToFinish(0, 1, 100+"%", "200","200");
				}
				break;
			case LOAD_TEST_URL_FINISH_DATA:
				resultData((List<String>) msg.obj);
				break;
			case VIDEO_REAL_TEST_URL:
				initWebView((String)msg.obj);
				break;
				
			case LOAD_TEST_URL_BROWSE_GET:
				// Resets the client's flag and count, as TaskThread does before each URL, before
				// loading the browse-get page.
				myWebViewClient.setFlag(true);
				myWebViewClient.setFinishCount(0);
				if(mWebView!=null){
					mWebView.loadUrl((String) msg.obj);
				}
				break;
			case TEST_FINISH:
				testStopForResult();
				break;
			case FIRST_PACKAGE_TIME:
				// Measured from when PakageTimeThread was built until the handler processes its
				// 200 message, so queueing delay is included.
				long time_end = System.currentTimeMillis();// 获取结束时间
				long time_start = (Long) msg.obj;
				firstPakageDuration=time_end-time_start;
				break;
			case LOAD_FINISH_ERROR:
				isEngineLoadError=true;
				loadFinishError((String)msg.obj);
				break;
			case LOAD_FINISH_SUCESS:
				isEngineLoadError=false;
				loadFinishSucess((String)msg.obj);
				break;
			}
		}
	};
	
	/**
	 * Resolves the host of a URL to an address, or returns "--" when there is no host or the
	 * lookup fails.
	 */
	private String getIptoDNS(String redirectUrl) {
		String dnsIp = "--";
		String urlHost = getUrlHost(redirectUrl);
		if(!"--".equals(urlHost)){
			// A cache TTL of 0 turns off JVM DNS caching, so each lookup reflects the current
			// resolution.
			Security.setProperty("networkaddress.cache.ttl", "0");
			try {
				dnsIp = InetAddress.getByName(urlHost).getHostAddress();
			} catch (UnknownHostException e) {
				e.printStackTrace();
			}
		}
		return dnsIp;
	}

	private String getUrlHost(String url) {
		String tempURL;
		if (url.toLowerCase().contains("http://")
				|| url.toLowerCase().contains("https://")) {
			tempURL = url.split("/")[2];
		} else {
			if (url.startsWith("/")) {
				tempURL = url.split("/")[1];
			} else {
				tempURL = url.split("/")[0];
			}
		}
		if (tempURL.contains(":")) {
			tempURL = tempURL.split(":")[0];
		}
		return tempURL;
	}
	/** 获取网站第一个包下载耗时的线程*/
	class PakageTimeThread extends Thread {
		String webUrl;
		long startFirstLoadPakageTime;

		public PakageTimeThread(String webUrl) {
			this.webUrl = webUrl;
			this.startFirstLoadPakageTime = System.currentTimeMillis();
		}

		public void run() {
			HttpURLConnection urlConnection = null;
			InputStream is = null;
			try {
				URL url = null;
				try {
					url = new URL(webUrl);
				} catch (Exception e) {
					e.printStackTrace();
					return;
				}
				try {
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setRequestMethod("GET");
					// Waits up to 15 s to connect and 20 s for reads before the failure is only
					// logged.
					urlConnection.setConnectTimeout(15 * 1000);
					urlConnection.setReadTimeout(20 * 1000);
					urlConnection.connect();
					if (urlConnection.getResponseCode() == 200) {
						Message msg = handler.obtainMessage();
						msg.what = FIRST_PACKAGE_TIME;
						msg.obj =(Long) startFirstLoadPakageTime;
						handler.sendMessage(msg);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} finally {
				try {
					if (is != null) {
						is.close();
					}
					if (urlConnection != null) {
						urlConnection.disconnect();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	/** 获取线程处理获取URL是可以避免调用伴随的WEBVIEW的退出*/
	class TaskThread extends Thread {
		List<String> results;

		// 构造函数
		public TaskThread(List<String> results) {
			this.results = results;
		}

		public void run() {
			// 判定该测试节点访问结束多少次等于该节点受访测试次数则停止节点测试。
			for (int i = 0; i < results.size(); i++) {
				isFristFilterLoad=true;
				finishCount = 0;// 最新访访问点的计数清零,
				isSingleUrlTestFinish = false;
				isFlag = true;
				isCloseWebView=true;
				isTimeout=false;
				// 给客户端赋值
				myWebViewClient.setFinishCount(finishCount);
				myWebViewClient.setFlag(isFlag);
				urlString = results.get(i);
				/**
				 * 这里有个问题，由于前一个URL要是等后一个URL开始时候赋值的。所以导致url只能初始化清零一次。
				 * 所以完成一个地址的测试时候，直接赋值本变量为 访问URL即可。
				 */
				Message msg = new Message();
				msg.what = VIDEO_REAL_TEST_URL;
				msg.obj = urlString;
				if(handler!=null){
					handler.sendMessage(msg);
				}
				while (!isSingleUrlTestFinish) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
				}
			}
			handler.sendEmptyMessage(TEST_FINISH);
		}
	}
	/**
	 * Destroys the WebView and drops the reference; calling it again does nothing because the
	 * field is null. closeWebView does not call it.
	 */
	public void clearWebView(){
		if(mWebView!=null){	
			EngineSetting.WriteFile(EngineSetting.sdcard,	".cdnengine.log", "==closeWebView=222222211111111=\r\n", true);
			mWebView.removeAllViews();
			mWebView.destroy();
			mWebView=null;
			EngineSetting.WriteFile(EngineSetting.sdcard,	".cdnengine.log","==closeWebView=333333333111111111=\r\n", true);
		}
	}
	//关闭WEBVIEW
	private void closeWebView(String isSucessKey,String isSucessValue,ArrayList<String> resultDatas,int isSucessFlag) {
		Intent resultIntent = new Intent("ots_cdn_engine");
		if(isSucessValue!=null){
			resultIntent.putExtra(isSucessKey, isSucessValue);
		}else{
			resultIntent.putExtra(isSucessKey, resultDatas);
		}
		resultIntent.putExtra("flag", isSucessFlag);
		mContext.sendBroadcast(resultIntent);
		if(myWebViewClient!=null){
			myWebViewClient.stopThread();
			myWebViewClient.stopTask();
		}
		if(taskThread!=null){
			taskThread.interrupt();
			taskThread=null;
		}
	}
}
