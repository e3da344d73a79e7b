/*
 * Writes app usage events to the debug log instead of sending them anywhere. Each public hook
 * passes a fixed event name, and sometimes a value from the caller, to the private track method.
 * track builds one line and hands it to LogTracer at debug level. No state is kept between calls,
 * so hooks can be called in any order, any number of times, from any context. Whether a line
 * actually appears depends on the level LogTracer was last set to.
 */
package com.cmcc.datiba.utils.analysis;

import android.content.Context;

import com.cmcc.framework.log.LogTracer;

/**
 * 移动统计埋点帮助类
 * 统计SDK不随应用发布：各埋点事件写入本地日志。
 */
public class MATrackHelper {
	/**
	 * Tag on every line written by track; filter the log on it to see only these events.
	 */
	private final static String TAG = "MATrackHelper";

	/**
	 * Keeps no state and needs no earlier call; it only logs the name init, so calling it twice
	 * gives two lines.
	 */
	public static void init(Context context) {
		track(context, "init", null);
	}

	/**
	 * Writes one debug line and registers nothing, so repeat calls only add more lines.
	 */
	public static void startCatchCrashLog(Context context) {
		track(context, "startCatchCrashLog", null);
	}

	public static void onEvent(Context context, String eventId) {
		track(context, "onEvent", eventId);
	}

	public static void onChangePasswordEnd(Context context) {
		track(context, "onChangePasswordEnd", null);
	}

	public static void onChangePasswordStart(Context context) {
		track(context, "onChangePasswordStart", null);
	}

	public static void onEventAlreadyRegistered(Context context) {
		track(context, "onEventAlreadyRegistered", null);
	}

	/**
	 * The hooks whose names end in ClickTime or ReuqestTime carry no timestamp or duration; only
	 * the name is logged, so any timing has to come from the times the log itself records.
	 */
	public static void onEventChangePasswordClickTime(Context context) {
		track(context, "onEventChangePasswordClickTime", null);
	}

	public static void onEventChangePasswordOtherError(Context context) {
		track(context, "onEventChangePasswordOtherError", null);
	}

	public static void onEventChangePasswordReuqestTime(Context context) {
		track(context, "onEventChangePasswordReuqestTime", null);
	}

	public static void onEventChangePasswordSuccess(Context context) {
		track(context, "onEventChangePasswordSuccess", null);
	}

	public static void onEventFeedbackClickTime(Context context) {
		track(context, "onEventFeedbackClickTime", null);
	}

	public static void onEventFeedbackFailed(Context context) {
		track(context, "onEventFeedbackFailed", null);
	}

	public static void onEventFeedbackReuqestTime(Context context) {
		track(context, "onEventFeedbackReuqestTime", null);
	}

	public static void onEventFeedbackSuccess(Context context) {
		track(context, "onEventFeedbackSuccess", null);
	}

	public static void onEventLoginClickTime(Context context) {
		track(context, "onEventLoginClickTime", null);
	}

	public static void onEventLoginOtherError(Context context) {
		track(context, "onEventLoginOtherError", null);
	}

	public static void onEventLoginRequestTime(Context context) {
		track(context, "onEventLoginRequestTime", null);
	}

	public static void onEventLoginSuccess(Context context) {
		track(context, "onEventLoginSuccess", null);
	}

	public static void onEventOldPasswordError(Context context) {
		track(context, "onEventOldPasswordError", null);
	}

	public static void onEventRegisterClickTime(Context context) {
		track(context, "onEventRegisterClickTime", null);
	}

	public static void onEventRegisterOtherError(Context context) {
		track(context, "onEventRegisterOtherError", null);
	}

	public static void onEventRegisterRequestTime(Context context) {
		track(context, "onEventRegisterRequestTime", null);
	}

	public static void onEventRegisterSuccess(Context context) {
		track(context, "onEventRegisterSuccess", null);
	}

	public static void onEventResetPasswordClickTime(Context context) {
		track(context, "onEventResetPasswordClickTime", null);
	}

	public static void onEventResetPasswordOtherError(Context context) {
		track(context, "onEventResetPasswordOtherError", null);
	}

	public static void onEventResetPasswordReuqestTime(Context context) {
		track(context, "onEventResetPasswordReuqestTime", null);
	}

	public static void onEventResetPasswordSuccess(Context context) {
		track(context, "onEventResetPasswordSuccess", null);
	}

	/**
	 * Passes the caller's value through unchanged: value "timeout" logs "onEventSubmitResultFailed
	 * timeout" plus the context suffix, and a null value drops the space as well.
	 */
	public static void onEventSubmitResultFailed(Context context, String value) {
		track(context, "onEventSubmitResultFailed", value);
	}

	public static void onEventSubmitResultReuqestTime(Context context) {
		track(context, "onEventSubmitResultReuqestTime", null);
	}

	/**
	 * Same form as the failed hook, with the value placed between the name and the context suffix.
	 */
	public static void onEventSubmitResultSuccess(Context context, String value) {
		track(context, "onEventSubmitResultSuccess", value);
	}

	public static void onFeedbackEnd(Context context) {
		track(context, "onFeedbackEnd", null);
	}

	public static void onFeedbackStart(Context context) {
		track(context, "onFeedbackStart", null);
	}

	/**
	 * The Start, End, Success and Failed hooks of each family below write independent lines;
	 * nothing here pairs a Start with its End or checks the order in which they arrive.
	 */
	public static void onGetJsonProjectListEnd(Context context) {
		track(context, "onGetJsonProjectListEnd", null);
	}

	public static void onGetJsonProjectListFailed(Context context) {
		track(context, "onGetJsonProjectListFailed", null);
	}

	public static void onGetJsonProjectListStart(Context context) {
		track(context, "onGetJsonProjectListStart", null);
	}

	public static void onGetJsonProjectListSuccess(Context context) {
		track(context, "onGetJsonProjectListSuccess", null);
	}

	public static void onGetMessageListEnd(Context context) {
		track(context, "onGetMessageListEnd", null);
	}

	public static void onGetMessageListFailed(Context context) {
		track(context, "onGetMessageListFailed", null);
	}

	public static void onGetMessageListStart(Context context) {
		track(context, "onGetMessageListStart", null);
	}

	public static void onGetMessageListSuccess(Context context) {
		track(context, "onGetMessageListSuccess", null);
	}

	public static void onGetReturnListEnd(Context context) {
		track(context, "onGetReturnListEnd", null);
	}

	public static void onGetReturnListFailed(Context context) {
		track(context, "onGetReturnListFailed", null);
	}

	public static void onGetReturnListStart(Context context) {
		track(context, "onGetReturnListStart", null);
	}

	public static void onGetReturnListSuccess(Context context) {
		track(context, "onGetReturnListSuccess", null);
	}

	public static void onGetRewardBalanceEnd(Context context) {
		track(context, "onGetRewardBalanceEnd", null);
	}

	public static void onGetRewardBalanceFailed(Context context) {
		track(context, "onGetRewardBalanceFailed", null);
	}

	public static void onGetRewardBalanceStart(Context context) {
		track(context, "onGetRewardBalanceStart", null);
	}

	public static void onGetRewardBalanceSuccess(Context context) {
		track(context, "onGetRewardBalanceSuccess", null);
	}

	public static void onGetTempSaveListEnd(Context context) {
		track(context, "onGetTempSaveListEnd", null);
	}

	public static void onGetTempSaveListFailed(Context context) {
		track(context, "onGetTempSaveListFailed", null);
	}

	public static void onGetTempSaveListStart(Context context) {
		track(context, "onGetTempSaveListStart", null);
	}

	public static void onGetTempSaveListSuccess(Context context) {
		track(context, "onGetTempSaveListSuccess", null);
	}

	/**
	 * Launch, login, register and the other Start/End pairs log only their names, so a duration
	 * must be read from the log's own time stamps.
	 */
	public static void onLaunchEnd(Context context) {
		track(context, "onLaunchEnd", null);
	}

	public static void onLaunchStart(Context context) {
		track(context, "onLaunchStart", null);
	}

	public static void onLoginEnd(Context context) {
		track(context, "onLoginEnd", null);
	}

	public static void onLoginStart(Context context) {
		track(context, "onLoginStart", null);
	}

	/**
	 * The OtsTest families log no file name, size or URL, only the event name and the context
	 * suffix.
	 */
	public static void onOtsTestDownloadFileEnd(Context context) {
		track(context, "onOtsTestDownloadFileEnd", null);
	}

	public static void onOtsTestDownloadFileFailed(Context context) {
		track(context, "onOtsTestDownloadFileFailed", null);
	}

	public static void onOtsTestDownloadFileStart(Context context) {
		track(context, "onOtsTestDownloadFileStart", null);
	}

	public static void onOtsTestDownloadFileSuccess(Context context) {
		track(context, "onOtsTestDownloadFileSuccess", null);
	}

	public static void onOtsTestUploadFileEnd(Context context) {
		track(context, "onOtsTestUploadFileEnd", null);
	}

	public static void onOtsTestUploadFileFailed(Context context) {
		track(context, "onOtsTestUploadFileFailed", null);
	}

	public static void onOtsTestUploadFileStart(Context context) {
		track(context, "onOtsTestUploadFileStart", null);
	}

	public static void onOtsTestUploadFileSuccess(Context context) {
		track(context, "onOtsTestUploadFileSuccess", null);
	}

	public static void onOtsTestWebScanEnd(Context context) {
		track(context, "onOtsTestWebScanEnd", null);
	}

	public static void onOtsTestWebScanFailed(Context context) {
		track(context, "onOtsTestWebScanFailed", null);
	}

	public static void onOtsTestWebScanStart(Context context) {
		track(context, "onOtsTestWebScanStart", null);
	}

	public static void onOtsTestWebScanSuccess(Context context) {
		track(context, "onOtsTestWebScanSuccess", null);
	}

	public static void onRegisterEnd(Context context) {
		track(context, "onRegisterEnd", null);
	}

	public static void onRegisterStart(Context context) {
		track(context, "onRegisterStart", null);
	}

	public static void onResetPasswordEnd(Context context) {
		track(context, "onResetPasswordEnd", null);
	}

	public static void onResetPasswordStart(Context context) {
		track(context, "onResetPasswordStart", null);
	}

	public static void onSubmitResultEnd(Context context) {
		track(context, "onSubmitResultEnd", null);
	}

	public static void onSubmitResultStart(Context context) {
		track(context, "onSubmitResultStart", null);
	}

	private static void track(Context context, String event, String value) {
		LogTracer.printLogLevelDebug(TAG, event + (value == null ? "" : " " + value)
				+ (context == null ? "" : " @" + context.getClass().getSimpleName()));
	}
}
