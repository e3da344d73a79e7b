/*
 * Drives the host's libcurl download capability for a list of addresses. setinter registers the
 * result callback, and setCDNLib builds a cdnsniffer case and setup Bundle from TestSettings and
 * runs setup4test. startCDNLib, isCDNLibFinish, stopTask and clearCDNLib each forward to the
 * capability's executeTest, isTestFinish, stopTask and teardown4test.
 */
package com.evrerel.ots.cdn.dnslibcurl;

import android.content.Context;
import android.os.Bundle;

import com.evrerel.ots.cdn.CDNMainActivity;
import com.evrerel.ots.cdn.enity.TestSettings;
import com.evrerel.ots.cdn.util.OTSLog;
import com.evrerel.ots.cdnlibcurl.MainActivity;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

/**
 * 用宿主的libcurl下载能力（cdnlibcurl.MainActivity）下载一组地址：
 * 按本插件的测试参数生成能力的用例，结果经BreakSumInfoInter回传（isSum：每个地址的汇总，否则资源报告行）
 */
public class DnsLibcurl {
	private MainActivity activity;
	private Context context;
	private List<String> urls;
	private String parentUrl;
	private boolean isSum;
	private BreakSumInfoInter inter;

	public DnsLibcurl(MainActivity activity, Context context, List<String> urls, String parentUrl, boolean isSum,
			BreakSumInfoInter inter) {
		this.activity = activity;
		this.context = context;
		this.urls = urls;
		this.parentUrl = parentUrl;
		this.isSum = isSum;
		this.inter = inter;
	}

	public void setinter() {
		activity.setInterfaces(inter);
	}

	public String setCDNLib() {
		// Joins the trimmed addresses with commas; for example [" a.com ", "b.com"] gives
		// "a.com,b.com", and an empty list gives "".
		StringBuilder linkname = new StringBuilder();
		for (String url : urls) {
			linkname.append(linkname.length() == 0 ? "" : ",").append(url.trim());
		}
		try {
			JSONObject para = new JSONObject();
			para.put("linkname", linkname.toString());
			// Address type "0" and one run per address are fixed here, whatever this plug-in's own
			// addrtype and urlruntimes settings hold.
			para.put("addrtype", "0");
			para.put("urlruntimes", "1");
			para.put("maxthreadnumber", String.valueOf(TestSettings.getOpenThreads()));
			para.put("servicetesttimeout", TestSettings.getServicetesttimeout());
			para.put("hotrestype", TestSettings.getHotrestype());
			para.put("needservicetestfinish", TestSettings.getNeedservicetestfinish());
			para.put("faBrowse", parentUrl);
			JSONObject param = new JSONObject();
			param.put("taskitemname", "cdnsniffer");
			param.put("taskitempara", para);

			Bundle bundle = new Bundle();
			bundle.putString("taskItemParam", param.toString());
			bundle.putString("taskItemParamPath", CDNMainActivity.taskItemParamPath);
			bundle.putString("taskItemOutputPath", TestSettings.getReportDir());
			// Detail reports go to the resource report directory with each "04011" replaced by
			// "04012".
			bundle.putString("taskItemOutputDetailReportPath", TestSettings.getResourceReportDir().replace("04011", "04012"));
			bundle.putString("taskItemTempPath", TestSettings.getTempDir());
			bundle.putString("taskItemLogPath", TestSettings.OTS_LOG_PATH);
			bundle.putString("OTSCloudServerIP", TestSettings.OTSCloudServerIP);
			bundle.putString("OTSCloudServerPort", TestSettings.OTSCloudServerPort);
			bundle.putString("TestProvince", TestSettings.getTestProvince());
			bundle.putSerializable("DexClassLoader", (Serializable) TestSettings.dexClassLoader);
			bundle.putBoolean("Debug", OTSLog.isDebug);
			// isSum chooses per-address summaries instead of resource report lines in the results
			// sent back to inter.
			bundle.putBoolean("isSum", isSum);
			bundle.putBoolean("isEnginStart", false);
			String result = activity.setup4test(context, bundle);
			// After setup, the case number is copied into the TestSettings class of the entity
			// package, which is a separate class from enity.TestSettings.
			com.evrerel.ots.cdn.entity.TestSettings.setCasenumber(TestSettings.getCasenumber());
			return result;
		} catch (Exception e) {
			OTSLog.i("222--", "=lib初始化出错=" + e.getMessage(), CDNMainActivity.uuid1);
			return "fail";
		}
	}

	public void startCDNLib() {
		activity.executeTest();
	}

	public boolean isCDNLibFinish() {
		return activity.isTestFinish();
	}

	public void stopTask() {
		activity.stopTask();
	}

	public void clearCDNLib() {
		activity.teardown4test();
	}
}
