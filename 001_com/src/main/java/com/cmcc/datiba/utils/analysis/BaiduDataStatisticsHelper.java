/*
 * Records analytics events as debug log lines through one shared instance. Every public method
 * passes a fixed event name to track, plus a caller value for the two submit-result methods, and
 * track writes the name, the optional value and the context's simple class name. Nothing is
 * counted or timed in this class; start, end, success and failure methods differ only in the text
 * they log.
 */
package com.cmcc.datiba.utils.analysis;

import android.content.Context;

import com.cmcc.framework.log.LogTracer;

/**
 * 百度统计埋点帮助类
 * 统计SDK不随应用发布：各埋点事件写入本地日志。
 */
public class BaiduDataStatisticsHelper {
	/**
	 * Prefix on every line that track writes, so filtering the log by it shows all events.
	 */
	private final static String TAG = "BaiduDataStatistics";

	/**
	 * Holds the single instance, created by getInstance and never reset afterwards.
	 */
	private static BaiduDataStatisticsHelper mInstance;

	private BaiduDataStatisticsHelper(Context context) {
	}

	/**
	 * Lazy, synchronized singleton: the first call creates the instance, and later calls return it
	 * whatever context they pass.
	 */
	public static synchronized BaiduDataStatisticsHelper getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BaiduDataStatisticsHelper(context);
		}
		return mInstance;
	}

	/**
	 * Although the name mentions a time, no clock is read; only the event name is logged.
	 */
	public void onEventSubmitResultRequestTime(Context context) {
		track(context, "onEventSubmitResultRequestTime", null);
	}

	/**
	 * Start and End pairs such as this one log two separate lines; pairing them and measuring the
	 * gap is left to whoever reads the log.
	 */
	public void onChangePasswordEnd(Context context) {
		track(context, "onChangePasswordEnd", null);
	}

	public void onChangePasswordStart(Context context) {
		track(context, "onChangePasswordStart", null);
	}

	public void onEventAlreadyRegistered(Context context) {
		track(context, "onEventAlreadyRegistered", null);
	}

	public void onEventChangePasswordClickTime(Context context) {
		track(context, "onEventChangePasswordClickTime", null);
	}

	public void onEventChangePasswordOtherError(Context context) {
		track(context, "onEventChangePasswordOtherError", null);
	}

	/**
	 * Each event string equals its method name exactly, so renaming a method leaves the logged
	 * text unchanged unless the literal is edited too.
	 */
	public void onEventChangePasswordReuqestTime(Context context) {
		track(context, "onEventChangePasswordReuqestTime", null);
	}

	public void onEventChangePasswordSuccess(Context context) {
		track(context, "onEventChangePasswordSuccess", null);
	}

	public void onEventFeedbackClickTime(Context context) {
		track(context, "onEventFeedbackClickTime", null);
	}

	public void onEventFeedbackFailed(Context context) {
		track(context, "onEventFeedbackFailed", null);
	}

	public void onEventFeedbackReuqestTime(Context context) {
		track(context, "onEventFeedbackReuqestTime", null);
	}

	public void onEventFeedbackSuccess(Context context) {
		track(context, "onEventFeedbackSuccess", null);
	}

	/**
	 * The click-time, request-time, success and error events for login are four independent lines;
	 * none depends on another having been logged.
	 */
	public void onEventLoginClickTime(Context context) {
		track(context, "onEventLoginClickTime", null);
	}

	public void onEventLoginOtherError(Context context) {
		track(context, "onEventLoginOtherError", null);
	}

	public void onEventLoginRequestTime(Context context) {
		track(context, "onEventLoginRequestTime", null);
	}

	public void onEventLoginSuccess(Context context) {
		track(context, "onEventLoginSuccess", null);
	}

	public void onEventOldPasswordError(Context context) {
		track(context, "onEventOldPasswordError", null);
	}

	public void onEventRegisterClickTime(Context context) {
		track(context, "onEventRegisterClickTime", null);
	}

	public void onEventRegisterOtherError(Context context) {
		track(context, "onEventRegisterOtherError", null);
	}

	public void onEventRegisterRequestTime(Context context) {
		track(context, "onEventRegisterRequestTime", null);
	}

	public void onEventRegisterSuccess(Context context) {
		track(context, "onEventRegisterSuccess", null);
	}

	public void onEventResetPasswordClickTime(Context context) {
		track(context, "onEventResetPasswordClickTime", null);
	}

	public void onEventResetPasswordOtherError(Context context) {
		track(context, "onEventResetPasswordOtherError", null);
	}

	public void onEventResetPasswordReuqestTime(Context context) {
		track(context, "onEventResetPasswordReuqestTime", null);
	}

	public void onEventResetPasswordSuccess(Context context) {
		track(context, "onEventResetPasswordSuccess", null);
	}

	public void onEventSubmitResultFailed(Context context, String value) {
		track(context, "onEventSubmitResultFailed", value);
	}

	/**
	 * A null value is allowed and just drops the space and the value from the line.
	 */
	public void onEventSubmitResultSuccess(Context context, String value) {
		track(context, "onEventSubmitResultSuccess", value);
	}

	public void onFeedbackEnd(Context context) {
		track(context, "onFeedbackEnd", null);
	}

	public void onFeedbackStart(Context context) {
		track(context, "onFeedbackStart", null);
	}

	/**
	 * The project-list, message-list, return-list, reward-balance and temp-save-list events all
	 * follow the same set of four: Start, End, Success and Failed.
	 */
	public void onGetJsonProjectListEnd(Context context) {
		track(context, "onGetJsonProjectListEnd", null);
	}

	public void onGetJsonProjectListFailed(Context context) {
		track(context, "onGetJsonProjectListFailed", null);
	}

	public void onGetJsonProjectListStart(Context context) {
		track(context, "onGetJsonProjectListStart", null);
	}

	public void onGetJsonProjectListSuccess(Context context) {
		track(context, "onGetJsonProjectListSuccess", null);
	}

	public void onGetMessageListEnd(Context context) {
		track(context, "onGetMessageListEnd", null);
	}

	public void onGetMessageListFailed(Context context) {
		track(context, "onGetMessageListFailed", null);
	}

	public void onGetMessageListStart(Context context) {
		track(context, "onGetMessageListStart", null);
	}

	public void onGetMessageListSuccess(Context context) {
		track(context, "onGetMessageListSuccess", null);
	}

	public void onGetReturnListEnd(Context context) {
		track(context, "onGetReturnListEnd", null);
	}

	public void onGetReturnListFailed(Context context) {
		track(context, "onGetReturnListFailed", null);
	}

	public void onGetReturnListStart(Context context) {
		track(context, "onGetReturnListStart", null);
	}

	public void onGetReturnListSuccess(Context context) {
		track(context, "onGetReturnListSuccess", null);
	}

	public void onGetRewardBalanceEnd(Context context) {
		track(context, "onGetRewardBalanceEnd", null);
	}

	public void onGetRewardBalanceFailed(Context context) {
		track(context, "onGetRewardBalanceFailed", null);
	}

	public void onGetRewardBalanceStart(Context context) {
		track(context, "onGetRewardBalanceStart", null);
	}

	public void onGetRewardBalanceSuccess(Context context) {
		track(context, "onGetRewardBalanceSuccess", null);
	}

	public void onGetTempSaveListEnd(Context context) {
		track(context, "onGetTempSaveListEnd", null);
	}

	public void onGetTempSaveListFailed(Context context) {
		track(context, "onGetTempSaveListFailed", null);
	}

	public void onGetTempSaveListStart(Context context) {
		track(context, "onGetTempSaveListStart", null);
	}

	public void onGetTempSaveListSuccess(Context context) {
		track(context, "onGetTempSaveListSuccess", null);
	}

	/**
	 * The context may be an activity or the application; only its class name reaches the log, and
	 * no reference to it is kept.
	 */
	public void onLaunchEnd(Context context) {
		track(context, "onLaunchEnd", null);
	}

	public void onLaunchStart(Context context) {
		track(context, "onLaunchStart", null);
	}

	public void onLoginEnd(Context context) {
		track(context, "onLoginEnd", null);
	}

	public void onLoginStart(Context context) {
		track(context, "onLoginStart", null);
	}

	/**
	 * The OTS test groups cover download, upload and web scan, each with the same four outcomes.
	 */
	public void onOtsTestDownloadFileEnd(Context context) {
		track(context, "onOtsTestDownloadFileEnd", null);
	}

	public void onOtsTestDownloadFileFailed(Context context) {
		track(context, "onOtsTestDownloadFileFailed", null);
	}

	public void onOtsTestDownloadFileStart(Context context) {
		track(context, "onOtsTestDownloadFileStart", null);
	}

	public void onOtsTestDownloadFileSuccess(Context context) {
		track(context, "onOtsTestDownloadFileSuccess", null);
	}

	public void onOtsTestUploadFileEnd(Context context) {
		track(context, "onOtsTestUploadFileEnd", null);
	}

	public void onOtsTestUploadFileFailed(Context context) {
		track(context, "onOtsTestUploadFileFailed", null);
	}

	public void onOtsTestUploadFileStart(Context context) {
		track(context, "onOtsTestUploadFileStart", null);
	}

	public void onOtsTestUploadFileSuccess(Context context) {
		track(context, "onOtsTestUploadFileSuccess", null);
	}

	public void onOtsTestWebScanEnd(Context context) {
		track(context, "onOtsTestWebScanEnd", null);
	}

	public void onOtsTestWebScanFailed(Context context) {
		track(context, "onOtsTestWebScanFailed", null);
	}

	public void onOtsTestWebScanStart(Context context) {
		track(context, "onOtsTestWebScanStart", null);
	}

	public void onOtsTestWebScanSuccess(Context context) {
		track(context, "onOtsTestWebScanSuccess", null);
	}

	/**
	 * Register has both this Start/End pair and the separate click, request, success and error
	 * events earlier in the class.
	 */
	public void onRegisterEnd(Context context) {
		track(context, "onRegisterEnd", null);
	}

	public void onRegisterStart(Context context) {
		track(context, "onRegisterStart", null);
	}

	public void onResetPasswordEnd(Context context) {
		track(context, "onResetPasswordEnd", null);
	}

	public void onResetPasswordStart(Context context) {
		track(context, "onResetPasswordStart", null);
	}

	public void onSubmitResultEnd(Context context) {
		track(context, "onSubmitResultEnd", null);
	}

	/**
	 * Submit result likewise has a Start/End pair plus the request-time, success and failed events
	 * above.
	 */
	public void onSubmitResultStart(Context context) {
		track(context, "onSubmitResultStart", null);
	}

	private void track(Context context, String event, String value) {
		LogTracer.printLogLevelDebug(TAG, event + (value == null ? "" : " " + value)
				+ (context == null ? "" : " @" + context.getClass().getSimpleName()));
	}
}
