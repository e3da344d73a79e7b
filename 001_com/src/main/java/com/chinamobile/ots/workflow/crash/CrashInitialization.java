/*
 * Builds a crash report file from an exception's text, uploads a report file by path, and closes
 * the engine after a crash. handleCrashCreateReport writes a gb2312 CSV into the log directory and
 * returns its full path, which is the form of input handleCrashUploadReport takes. The report
 * header and app version come from mContext, so a handler made with the no-argument constructor
 * writes those parts empty.
 */
package com.chinamobile.ots.workflow.crash;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.crash.callback.ICrashCallback;
import com.chinamobile.ots.engine.report.CapacityReportCreator;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.io.File;

public class CrashInitialization implements ICrashCallback{
	/**
	 * Null when the no-argument constructor is used; handleCrashCreateReport checks this before
	 * any call that needs a context.
	 */
	private Context mContext;

	public CrashInitialization(){

	}
	public CrashInitialization(Context context){
		this.mContext = context;
	}
	/** 功能: 生成异常上报文件
	 * 输入: 运行异常信息
	 * 输出: 异常上报文件 */
	@Override
	public String handleCrashCreateReport(String exception) {
		// These empty defaults stay when there is no context, so the report then opens with a bare
		// line break and an "APP版本," line with nothing after the comma.
		String header = "";
		String appVersion = "";
		if (mContext != null) {
			CapacityReportCreator capacityReportCreator = new CapacityReportCreator(mContext,mContext.getPackageName());
			header = capacityReportCreator.generateSummaryHeader();
			// Drops the header's closing blank line; the line break below puts it back.
			header = header.substring(0, header.length()-"\r\n".length());
			appVersion = ComponentUtil.getAPPVersionName(mContext, mContext.getPackageName());
		}

		StringBuffer content = new StringBuffer();
		content.append(header + "\r\n");
		content.append("APP版本," + appVersion + "\r\n");
		// The exception name is the text before the first "\n":
		// "java.lang.NullPointerException\n\tat x" gives "java.lang.NullPointerException". Text
		// with no newline is used whole, and a null exception throws here.
		content.append("异常名称," + exception.split("\n")[0] + "\r\n\r\n");
		content.append(exception);
		OTSLog.e("", "Exception--->" + content.toString());
		// The name is a fixed prefix, a timestamp from DateFormater.format6 and "-crash.csv", so
		// two crashes whose times format alike get the same name.
		String filename = "00000000_000_0-" + DateFormater.format6(System.currentTimeMillis()) + "-crash" + ".csv";
		String dir = OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR);
		FileUtils.WriteFile(dir, filename, content.toString(), "gb2312", true);
		// The returned path joins the directory and the name with the platform separator.
		return dir + File.separator + filename;
	}

	/** 功能: 上传异常上报文件
	 * 输入: 异常上报文件路径
	 * 输出: 无 */
	@Override
	public void handleCrashUploadReport(String filepath) {
		// The upload target folder sits under the external storage root.
		String monitor_path_upload_path = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL + File.separator;
		String appid = DataCenter.getInstance().getAppid();
		// The app id is read from the DataCenter singleton at call time, and an empty project code
		// is passed.
		UploadController.getInstance().uploadResultFile(appid,filepath, monitor_path_upload_path, true, true, false, "");
	}

	@Override
	public void handleCrashCloseSDK(){
		OTSEngine.closeWhenCrash();
	}
}
