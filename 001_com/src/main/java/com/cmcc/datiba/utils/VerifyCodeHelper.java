/*
 * Drives a send-code button: it checks the phone number, asks the shared task engine for an SMS
 * code and disables the button behind a per-second countdown. Two fields gate new requests:
 * mTaskId is -1 when no request is pending, and mCountDownTimer is null when no countdown runs; a
 * request starts only when both are idle. Engine callbacks clear the pending id, and an error also
 * stops the countdown so the user can retry at once.
 */
package com.cmcc.datiba.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

/**
 * 获取短信验证码：校验手机号，请求验证码，按钮倒计时60秒后可再次获取。
 * 验证码类型：1 注册，2 找回密码，3 绑定手机
 */
public class VerifyCodeHelper implements DTBEngineListener {
	private static final String TAG = VerifyCodeHelper.class.getSimpleName();
	private static final int TYPE_FORGET_PASSWORD = 2;
	private static final long COUNT_DOWN_MILLIS = 60 * 1000L;

	private final Context mContext;
	private final TextView mButton;
	private final int mType;
	/**
	 * Captured at construction, so the original label can be restored after the countdown.
	 */
	private final CharSequence mButtonText;
	private CountDownTimer mCountDownTimer;
	private int mTaskId = -1;

	public VerifyCodeHelper(Context context, TextView button) {
		this(context, button, TYPE_FORGET_PASSWORD);
	}

	public VerifyCodeHelper(Context context, TextView button, int type) {
		mContext = context;
		mButton = button;
		mType = type;
		mButtonText = button.getText();
	}

	public void startGetVerifyCodeTask(String phoneNum) {
		if (TextUtils.isEmpty(phoneNum)) {
			SystemInfo.Toast(mContext, R.string.phone_number_is_empty);
		} else if (!CommonUtils.isMobileNO(phoneNum)) {
			SystemInfo.Toast(mContext, R.string.phone_number_is_incorrect);
		} else if (mTaskId == -1 && mCountDownTimer == null) {
			mTaskId = DTBTaskEngine.getInstance().doGetSMSVerifyCodeTask(phoneNum, mType, this);
			startCount();
			LogTracer.printLogLevelDebug(TAG, "GetSMSVerifyCodeTask start, type = " + mType);
		}
	}

	private void startCount() {
		mButton.setEnabled(false);
		mCountDownTimer = new CountDownTimer(COUNT_DOWN_MILLIS, 1000L) {
			@Override
			public void onTick(long millisUntilFinished) {
				// Integer division drops the fraction, so 42,500 ms left shows as 42.
				mButton.setText(mContext.getString(R.string.label_verify_code_count_down,
						(int) (millisUntilFinished / 1000)));
			}

			@Override
			public void onFinish() {
				resetButton();
			}
		}.start();
	}

	private void resetButton() {
		// Clearing the timer is what lets the next request start.
		mCountDownTimer = null;
		mButton.setEnabled(true);
		mButton.setText(mButtonText);
	}

	/**
	 * Stops both the countdown and the pending engine task, leaving the helper ready for a new
	 * request.
	 */
	public void cancelCount() {
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
			resetButton();
		}
		if (mTaskId != -1) {
			DTBTaskEngine.getInstance().cancelTask(mTaskId);
			mTaskId = -1;
		}
	}

	@Override
	public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
		if (taskType == DTBTaskType.GET_SMS_VERIFY_CODE_TASK) {
			// Success only clears the pending id; the countdown keeps running, so the next request
			// waits for it to end.
			mTaskId = -1;
			SystemInfo.Toast(mContext, R.string.toast_verify_code_sent);
		}
	}

	@Override
	public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
		if (taskType == DTBTaskType.GET_SMS_VERIFY_CODE_TASK) {
			mTaskId = -1;
			if (mCountDownTimer != null) {
				mCountDownTimer.cancel();
				resetButton();
			}
			// The toast is picked in order: code 3 shows the network failure text, otherwise a
			// non-empty server message, otherwise the generic failure text.
			if (errorCode == 3) {
				SystemInfo.Toast(mContext, R.string.network_connect_failed);
			} else if (!TextUtils.isEmpty(errorMsg)) {
				SystemInfo.Toast(mContext, errorMsg);
			} else {
				SystemInfo.Toast(mContext, R.string.toast_get_verify_code_failed);
			}
		}
	}

	@Override
	public void onDTBEngineInProgress(int taskType, Object extraData) {
	}
}
