/*
 * Holds shared static configuration for the video test: storage paths, test parameters kept as
 * strings, numeric limits, result error codes, and the integer message codes that
 * CDNVideoWebViewClient puts in Message.what. The path and parameter fields are public and not
 * final, so any class can overwrite them at runtime and every reader then sees the new value.
 */
package com.fenvodex.ots.cdn.video.utils;

import android.os.Environment;

import java.io.File;
import java.text.DecimalFormat;

public class CDNVideoTestSetting {

	public final static String TAG = "==Video==";

	// SD卡路径
	public static String sdCard = Environment
			.getExternalStorageDirectory().getPath();

	// 测试的url
	public static String cdnVideoUrl = "http://m.v.qq.com/cover/4/41dicgms0277zoz.html";
	// 测试的测试运行时间
	public static String testTime = "120";

	// 是否开启Debug模式
	public static boolean Debug = true;

	// Log保存路径
	public static String summaryPath = sdCard + File.separator;
	/**
	 * Each of these paths starts out the same as summaryPath, the external storage root plus a
	 * separator, until it is reassigned.
	 */
	public static String screenShotDir = sdCard + File.separator;
	public static String taskItemLogPath = sdCard + File.separator;
	public static String taskItemLogFileName = sdCard + File.separator;
	
	//最短播放时长
	public static long minvideolen = 0;
	//网页浏览中主页面流量上限
	public static int maxflu = 0;
	
	/**
	 * Kept as a string, like testTime and pageTimeout, so readers must parse it before using it as
	 * a number.
	 */
	public static String webviewtype = "3";
	
	//播放时达到比例结束测试
	public static String showRateOfProgress = "90";
	public static String needservicetestfinish = "1";
	
	/**
	 * Always prints two decimals, so 3.14159 becomes "3.14" and 2 becomes "2.00".
	 */
	public static DecimalFormat df = new DecimalFormat("0.00");

	// 测试结果代码
	// 加载失败
	public final static String PAGE_LOAD_ERORR_CODE = "-1101";
	// 没有视频
	public final static String NO_VIDEO_ERORR_CODE = "-1102";
	// 没有播放
	public final static String NO_PLAY_ERORR_CODE = "-1103";
	// 没有进行触摸操作
	public final static String NO_TAUCH_ERORR_CODE = "-1104";
	// 缓冲超时
	public final static String BUFFER_ERORR_CODE = "-1106";
	// 通话
	public final static String CALL_ERORR_CODE = "-1107";
	// 中途断网
	public final static String CUT_DOWN_ERORR_CODE = "-1108";
	// 播放不能暂停
	public final static String PAUSE_ERORR_CODE = "-1109";
	// 视频没有广告
	public final static String VIDEO_ADVER_CODE = "-1160";
	// 网络异常  断网
	public final static String NET_WORK_ERORR_CODE = "-2010";
	// 未知异常,认为设备存在异常
	public final static String DEFAULT_ERORR_CODE = "-330";

	/**
	 * Message.what codes. CDNVideoWebViewClient sends 0 to 3 for resource, start, finish and error
	 * events, and every value up to 13 is distinct so a handler can switch on it.
	 */
	public final static int CDN_VIDE_BROWSE_LOAD_RESOURCE = 0;
	public final static int CDN_VIDE_BROWSE_LOAD_START = 1;
	public final static int CDN_VIDE_BROWSE_LOAD_FINISH = 2;
	public final static int CDN_VIDE_BROWSE_LOAD_ERROR = 3;
	public final static int CDN_VIDE_BROWSE_LOAD_PROGRESS = 4;
	public final static int CDN_VIDE_BROWSE_LOAD_TITLE = 5;
	public final static int CDN_VIDE_TO_PLAY = 6;
	public final static int CDN_VIDE_PLAY_TIME_OUT = 7;
	public final static int VIDEO_BUFFER_TIME_OUT = 8;
	public final static int TEST_FINISH = 9;

	/**
	 * Follows the browse and playback codes 0 to 9 without overlapping them.
	 */
	public final static int VIDEO_REAL_TIME_TYPE_INFO = 10;
	
	// 页面加载超时
	public final static int VIDEO_PAGE_LOAD_TIME_OUT = 11;
	/**
	 * The page-timeout codes continue the same sequence, 11 to 13.
	 */
	public final static int VIDEO_PAGE_LOAD_TIME_OUT_FINISH = 12;
	public final static int VIDEO_PAGE_LOAD_FINISH = 13;
	
	public static String pageTimeout = "30";
}
