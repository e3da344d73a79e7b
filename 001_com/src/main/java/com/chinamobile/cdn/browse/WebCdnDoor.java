/*
 * Drives one CDN web-browse test for a host scene. setup4test copies Bundle entries and JSON task
 * parameters into static fields of BrowseCdnTestSettings, then registers a receiver for
 * "ots_cdn_browse" broadcasts. executeTest reads webviewtype from those statics, so it must follow
 * setup4test. The receiver forwards each broadcast, chosen by its integer "flag", to the
 * CapacityDataInterface given at setup, and teardown4test unregisters it.
 */
package com.chinamobile.cdn.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.cdn.browse.enity.Sunmmary;
import com.chinamobile.cdn.browse.popui.WebBrowseViewCdn;
import com.chinamobile.cdn.browse.popui.WebViewPopCdnActivity;
import com.chinamobile.cdn.browse.util.BrowseCdnTestSettings;
import com.chinamobile.cdn.browse.util.FileUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class WebCdnDoor {
	private Context context;
	private Bundle bundle;
	private MyBroadcastReceiver myBroadcastReceiver;
	String taskItemParamPath, taskItemParam;
	private CapacityDataInterface mCapacityInterface;

	/**
	 * Returns "success" unless an exception reaches the outer catch, which gives "fail".
	 * teardown4test runs before context is replaced because it unregisters through the stored
	 * context, so a repeated setup does not leave the earlier receiver registered.
	 */
	public String setup4test(Context context, Bundle bundle,
			CapacityDataInterface capacityInterface) {
		this.mCapacityInterface = capacityInterface;
		teardown4test();
		this.context = context;
		this.bundle = bundle;
		BrowseCdnTestSettings.isfinish = false;
		String result = "success";
		try {

			if (bundle.getString("taskItemOutputPath") != null) {
				BrowseCdnTestSettings.reportDir = bundle
						.getString("taskItemOutputPath");
				// Keeps the last path segment with its slash: "/sdcard/out/task1.summary.csv"
				// gives screenShotDir "/task1.summary.csv" and log file name "task1".
				BrowseCdnTestSettings.screenShotDir = BrowseCdnTestSettings.reportDir
						.substring(BrowseCdnTestSettings.reportDir
								.lastIndexOf("/"));
				File file = new File(BrowseCdnTestSettings.reportDir);
				BrowseCdnTestSettings.taskItemLogFileName = file.getName()
						.replace(".summary.csv", "");
			}
			if (bundle.getString("taskItemOutputDetailReportPath") != null) {
				BrowseCdnTestSettings.detailReportDir = bundle
						.getString("taskItemOutputDetailReportPath");
				// "a.detail.csv" becomes "a.resource.csv". The else branch turns every "summary"
				// in reportDir into "detail", using whatever reportDir holds; a null reportDir
				// throws and setup returns "fail".
				BrowseCdnTestSettings.taskItemResourceFileName = BrowseCdnTestSettings.detailReportDir
						.replace(".detail.csv", ".resource.csv");
			} else {
				BrowseCdnTestSettings.detailReportDir = BrowseCdnTestSettings.reportDir
						.replace("summary", "detail");
			}

			String scriptPath = bundle.getString("taskItemScriptPath");
			if (scriptPath != null) {
				// Puts protocol.txt beside the script: "/x/y/run.txt" gives "/x/y/protocol.txt",
				// and a path with no slash gives "protocol.txt", since lastIndexOf returns -1 and
				// the cut starts at 0.
				BrowseCdnTestSettings.protocolPath = scriptPath.substring(0,
						scriptPath.lastIndexOf("/") + 1)
						+ "protocol.txt";
			}

			if (bundle.getString("taskItemLogPath") != null) {
				BrowseCdnTestSettings.taskItemLogPath = bundle
						.getString("taskItemLogPath");
			}
			try {
				BrowseCdnTestSettings.Debug = bundle.getBoolean("Debug", false);
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				BrowseCdnTestSettings.orientation = bundle
						.getString("orientation");
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (TextUtils.isEmpty(BrowseCdnTestSettings.orientation))
				BrowseCdnTestSettings.orientation = "vertical";

			// Clears a stop requested through stopTask in an earlier run.
			BrowseCdnTestSettings.isMasulStopTask = false;
			try {
				BrowseCdnTestSettings.loadRealUrl = bundle.getString("addr");
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String taskitempara = bundle.getString("taskItemParam");
				String taskItemParamPath = bundle.getString("taskItemParamPath");
				// inline parameters take precedence over the parameter file
				String jsonPara = null;
				// A null parameter path, a missing file that leaves jsonPara null, or bad JSON is
				// caught below, so setup still returns "success" and the settings parseParams sets
				// keep their earlier values.
				if (!TextUtils.isEmpty(taskitempara)) {
					jsonPara = taskitempara;
				} else {
					File file = new File(taskItemParamPath);
					if (file.exists())
						jsonPara = FileUtil.ReadFile(file);
				}

				parseParams(jsonPara);
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Registered last, after all settings are in place; the reference is kept for
			// teardown4test.
			myBroadcastReceiver = new MyBroadcastReceiver();
			IntentFilter intentFilter = new IntentFilter("ots_cdn_browse");
			// The export flag exists only from API 33; not exported means only broadcasts from
			// this app reach the receiver. Before that, a signature permission that only this app
			// holds does the same.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				context.registerReceiver(myBroadcastReceiver, intentFilter,
						Context.RECEIVER_NOT_EXPORTED);
			} else {
				context.registerReceiver(myBroadcastReceiver, intentFilter,
						context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
			}

		} catch (Exception e) {
			BrowseCdnTestSettings.isfinish = true;
			e.printStackTrace();
			result = "fail";
		}
		return result;
	}

	/**
	 * "1" builds a WebBrowseViewCdn in this process, "3" only writes a start line to the task log,
	 * "4" opens WebViewPopCdnActivity; any other value does nothing.
	 */
	public void executeTest() {

		if (BrowseCdnTestSettings.webviewtype.equals("1")) {
			WebBrowseViewCdn customWebActivity = new WebBrowseViewCdn();
			customWebActivity.initView(null, context, null,null,null,null,null,null,null);
		} else if (BrowseCdnTestSettings.webviewtype.equals("3")) {
			FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log",
					"启动嵌入式模式测试,\r\n", true,BrowseCdnTestSettings.taskItemLogFileName);
			
		} else if (BrowseCdnTestSettings.webviewtype.equals("4")) {
			//独立页面
			Intent intent = new Intent(context,
					WebViewPopCdnActivity.class);
			// Needed because context need not be an Activity, and starting an activity from a
			// non-Activity context without this flag throws.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

	}

	public void stopTask() {
		BrowseCdnTestSettings.isMasulStopTask = true;
	}

	/**
	 * Unregisters the receiver of the last setup4test that reached registration; does nothing
	 * when none is registered.
	 */
	public void teardown4test() {
		if (myBroadcastReceiver == null) {
			return;
		}

		String str = "测试结束teardown";
		context.unregisterReceiver(myBroadcastReceiver);
		// Nulling the field makes later teardown calls return early, so unregisterReceiver, which
		// throws for a receiver not registered, is not called twice.
		myBroadcastReceiver = null;

		str += "==测试结束teardown111";
		FileUtil.WriteFile(BrowseCdnTestSettings.taskItemLogPath, ".cdnbrowse.log",
				str + "," + "\r\n", true,BrowseCdnTestSettings.taskItemLogFileName);

	}

	/**
	 * Expects a top-level object holding an object "taskitempara"; without it the JSONException
	 * reaches the caller. Each key is read in its own try, so {"taskitempara":{"webviewtype":"4"}}
	 * sets webviewtype to "4" and leaves the other four settings unchanged.
	 */
	public void parseParams(String jsonPara) throws JSONException {
		String data = jsonPara;
		JSONObject jsonObject = new JSONObject(data);
		JSONObject bundle = jsonObject.getJSONObject("taskitempara");

		
		try {
			BrowseCdnTestSettings.timeout = bundle.getString("channelpagetimeout");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			BrowseCdnTestSettings.webviewtype = bundle.getString("webviewtype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			BrowseCdnTestSettings.showRateOfProgress = bundle
					.getString("kpipercent");
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			BrowseCdnTestSettings.outputurltype = bundle
					.getString("outputurltype");
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			BrowseCdnTestSettings.hotrestype = bundle.getString("hotrestype");
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * 接受模块agent的广播消息，得到kpi指标。然后通过CapacityDataInterface传给场景
	 * */
	class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a "flag" extra counts as 1, a summary; flags other than 0, 1 and
			// 2 are ignored, and the callbacks' return values are discarded.
			int flag = intent.getIntExtra("flag", 1);

			if (flag == 1) {
				Sunmmary mSunmmary = (Sunmmary) intent.getSerializableExtra("sunmmary");
				mCapacityInterface.getWebBrowseSummary(mSunmmary);
			} else if (flag == 0) {
				boolean isTestFinish = intent.getBooleanExtra("isTestFinish", false);
				mCapacityInterface.isTestFinish(isTestFinish);
			} else if (flag == 2) {
				String resourceUrl = intent.getStringExtra("resourceUrl");
				mCapacityInterface.getAudioPlayUrl(resourceUrl);
			}

		}
	}
}
