/*
 * Sets up and drives one CDN video test run for a host app. setup4test must run first: it stores
 * the context and the callback, copies paths, flags and the JSON task parameters into the static
 * fields of CDNVideoTestSetting, and registers MyBroadcastReceiver for the "ots_cdn_video" action.
 * executeTest then starts the test in the mode named by webviewtype. Results come back as
 * broadcasts, which the receiver hands to the callback. stopTask asks the running test to stop by
 * broadcast, and teardown4test unregisters the receiver.
 */
package com.fenvodex.ots.cdn.video;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;
import com.fenvodex.ots.cdn.video.utils.CDNVideoTestSetting;
import com.fenvodex.ots.cdn.video.utils.FileUtil;
import com.fenvodex.ots.cdn.video.view.CDNVideo;
import com.fenvodex.ots.cdn.video.view.CDNVideoFragmentActivity;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @ClassName: CDNVideoDoor 
 * @Description: 控制入口
 *
 */
public class CDNVideoDoor {
	
	/**
	 * Set only once setup4test reaches registration; teardown4test skips unregistering while this
	 * is still null.
	 */
	private MyBroadcastReceiver myBroadcastReceiver;
	private CDNVideoCapacityDataInterface capacityInterface;
	private Context context;
	
	/**
	 * Returns "success" or "fail". "fail" comes from a null context or bundle, or from an
	 * exception before registration ends. Errors while reading the Debug flag or the JSON
	 * parameters are caught inside and still give "success".
	 */
	public String setup4test(Context paramContext, Bundle paramBundle, CDNVideoCapacityDataInterface capacityInterface) {
		context = paramContext;
		String str = "success";
		this.capacityInterface = capacityInterface;
		try {
			if ((this.context != null) && (paramBundle != null)) {
				try {
					if (paramBundle.getString("taskItemOutputPath") != null) {

						String outputPath = paramBundle.getString("taskItemOutputPath");
						// Keeps the text from the last slash on, slash included:
						// "/sd/task/a.summary.csv" gives "/a.summary.csv". A path with no slash
						// makes substring(-1) throw, and setup returns "fail".
						CDNVideoTestSetting.screenShotDir = outputPath.substring(outputPath.lastIndexOf("/"));

						File file = new File(outputPath);
						//文件名
						String logFileName = file.getName();
						// With the same example path the log file name becomes "a", and
						// summaryPath below becomes "/sd/task".
						CDNVideoTestSetting.taskItemLogFileName = logFileName.replace(".summary.csv", "");
						String path = file.getParent();
						CDNVideoTestSetting.summaryPath = path;
					}
					if (paramBundle.getString("taskItemLogPath") != null) {
						CDNVideoTestSetting.taskItemLogPath = paramBundle
								.getString("taskItemLogPath");
					}

					try {
						// Bundle.getBoolean gives false when the key is absent, so Debug is off
						// unless the caller sets it.
						CDNVideoTestSetting.Debug = paramBundle
								.getBoolean("Debug");
					} catch (Exception e) {
						e.printStackTrace();
					}
					CDNVideoTestSetting.cdnVideoUrl = paramBundle.getString("addr");

					try {
						String jsonStr = "";
						// 参数内容为空时从文件中读取
						String paramContent = paramBundle
								.getString("taskItemParam");
						String paramsPath = paramBundle
								.getString("taskItemParamPath");
						// Inline parameter text wins over the file. If both are absent, reading or
						// parsing fails, the catch below swallows it, and the settings keep their
						// earlier values.
						if (!TextUtils.isEmpty(paramContent))
							jsonStr = paramContent;
						else {
							File paramFile = new File(paramsPath);
							if (paramFile.exists()) {
								String jsonStrs = FileUtil.ReadFile(paramFile);
								jsonStr = jsonStrs;
							}
						}
						// 解析参数
						getSettingFromJson(jsonStr);
					} catch (Exception e) {
						e.printStackTrace();
					}

					myBroadcastReceiver=new MyBroadcastReceiver();
					IntentFilter intentFilter=new IntentFilter("ots_cdn_video");
					// From Android 13 the export state must be given; not exported keeps other
					// apps from sending to this receiver. Before that, a signature permission that
					// only this app holds does the same.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
						context.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
					} else {
						context.registerReceiver(myBroadcastReceiver, intentFilter,
								context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
					}
					
				} catch (Exception e) {
					str = "fail";
					e.printStackTrace();
				}
			} else {
				str = "fail";
			}
			
		} catch (Exception e) {
			str = "fail";
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Must follow setup4test, which sets context and webviewtype. Mode "1" logs a line and builds
	 * a CDNVideo on this context, and mode "4" opens CDNVideoFragmentActivity. Mode "3" and any
	 * other value start nothing.
	 */
	public void executeTest() {
		if (CDNVideoTestSetting.webviewtype.equals("1")) { //静默方式
			FileUtil.WriteFile(CDNVideoTestSetting.taskItemLogPath,
	        		".cdnvideo.log",
					"启动静默模式测试,\r\n", true, CDNVideoTestSetting.taskItemLogFileName);
			CDNVideo cdnVideo = new CDNVideo();
			cdnVideo.initView(context);
		} else if (CDNVideoTestSetting.webviewtype.equals("3")) { //js脚本方式
			
		} else if (CDNVideoTestSetting.webviewtype.equals("4")) {
			  //android 界面方式
			Intent _It = new Intent(context, CDNVideoFragmentActivity.class);
			// NEW_TASK is needed because context may not be an Activity, and starting an activity
			// from a non-Activity context requires it.
			_It.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(_It);
		}
	}
	
	
	/** 
	 *  数据接收
	 */
	class MyBroadcastReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing flag counts as 2, and a missing isTestFinish counts as true, so an intent
			// with no extras reports a finished test.
			int flag=intent.getIntExtra("flag", 2);
			switch (flag) {
			    //接收测试汇总数据
			    case 1:
			    	VideoSummary videoSummaryInfo=(VideoSummary) intent.getSerializableExtra("videoSummary");
			    	capacityInterface.getVideoSummary(videoSummaryInfo);
			    	break;
                //接收网页浏览汇总数据
			    case 0:
			    	VideoBrowseSummary videoBrowseSummary=(VideoBrowseSummary) intent.getSerializableExtra("videoBrowseSummary");
			    	capacityInterface.getVideoBrowseSummary(videoBrowseSummary);
			    	break;
			    	
			     //接收测试状态
			    case 2:
			    	boolean isTestFinish=intent.getBooleanExtra("isTestFinish", true);//退出标识
			    	capacityInterface.isTestFinish(isTestFinish);
					break;
			    	
			    default:
				break;
			}
		}
	}
	
	
	/**
	 * Pairs with the registration in setup4test; call it once per setup, since Android throws when
	 * asked to unregister a receiver that is no longer registered.
	 */
	public void teardown4test() {
		if (myBroadcastReceiver != null) {
			context.unregisterReceiver(myBroadcastReceiver);
		}
	}
	/**
	 * 手动停止测试
	 */
	public void stopTask(){
		Log.i("==Video==", "==stopTask==");
		// Only sends the stop request. Whatever listens for "ots_cdn_video_stop_task" ends the
		// test, and its results still arrive through MyBroadcastReceiver.
		Intent intent = new Intent("ots_cdn_video_stop_task");
		intent.putExtra("stopTask", true);
		context.sendBroadcast(intent);
	}
	
	/**
	 * Throws if the text is not JSON or has no "taskitempara" object. Each key after that is read
	 * in its own try, so a missing or bad key leaves that setting at its earlier value while the
	 * rest still load.
	 */
	private void getSettingFromJson(String OrgJson) throws JSONException{
		
		JSONObject mainObj = new JSONObject(OrgJson);
		JSONObject videoPara = mainObj.getJSONObject("taskitempara");
		
		try {
			CDNVideoTestSetting.testTime = videoPara.getString("singleurltimeout"); //测试时长
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			CDNVideoTestSetting.pageTimeout = videoPara.getString("channelpagetimeout"); //加载页面时长
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			CDNVideoTestSetting.webviewtype = videoPara.getString("webviewtype");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// A value that is not a whole number, such as "5s", throws here, and maxflu keeps its
			// earlier value.
			CDNVideoTestSetting.maxflu = Integer.parseInt(videoPara.getString("maxflu"));  //kpi
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			CDNVideoTestSetting.minvideolen = Integer.valueOf(videoPara
				.getString("minvideolen")).intValue(); //播放时长
		} catch (Exception e) {
			e.printStackTrace();
		}
        
		
		try {
			CDNVideoTestSetting.showRateOfProgress = videoPara
				.getString("kpipercent");
		} catch (Exception e) {
			e.printStackTrace();
		}
			try {
				// Overwrites the string read above with the int form when getInt succeeds, so a
				// value of 80.0 ends up as "80". If getInt fails, the string from above stays.
				CDNVideoTestSetting.showRateOfProgress = Integer.toString(videoPara
					.getInt("kpipercent"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		try {
			CDNVideoTestSetting.needservicetestfinish = videoPara
				.getString("needservicetestfinish");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	
}
