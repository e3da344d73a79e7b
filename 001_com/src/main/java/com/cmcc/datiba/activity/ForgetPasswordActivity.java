/*
 * Resets a password from a phone number, an SMS verification code and a new password. The
 * verification code button hands the phone number to a lazily created VerifyCodeHelper. The submit
 * button validates the three fields, starts a forget-password task through DTBTaskEngine and shows
 * a progress dialog. The engine then reports back through the DTBEngineListener callbacks.
 * mForgetPasswordTaskId is -1 whenever no reset request is pending, and it blocks a second
 * submission until a callback clears it.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.VerifyCodeHelper;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.SerUrlS;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener,
        DTBEngineListener {
    private ProgressDialog mProgressDialog; // 进度提示框
    private TextView mVerifyCodeButton; // 获取验证码按钮
    private VerifyCodeHelper mVerifyCodeHelper; // 获取验证码的Helper
    /**
     * -1 means no reset request is in flight. It is set from the engine's return value and cleared
     * back to -1 in the callbacks.
     */
    private int mForgetPasswordTaskId = -1; // 忘记密码任务的Id
    private EditText mEditTextPhone; // 手机号码的input框
    private EditText mEditTextVerifyCode; // 验证码的input框
    private EditText mEditTextPassword; // 密码的input框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        findViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Calls cancelCount and drops the helper when the screen is destroyed.
        if (mVerifyCodeHelper != null) {
            mVerifyCodeHelper.cancelCount();
            mVerifyCodeHelper = null;
        }
    }

    private void findViews() {
        // 设置actionbar 标题
        ((TextView) findViewById(R.id.text_view_title_bar))
                .setText(R.string.title_activity_forget_password);
        // 返回键
        View backView = findViewById(R.id.btn_back);
        backView.setVisibility(View.VISIBLE);
        backView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForgetPasswordActivity.this.finish();
            }
        });
        // 获取验证码按钮
        mVerifyCodeButton = (TextView) findViewById(R.id.btn_get_verify_code);
        mVerifyCodeButton.setOnClickListener(this);

        findViewById(R.id.btn_register).setOnClickListener(this);

        // 手机号码
        mEditTextPhone = (EditText) findViewById(R.id.editText_phone_number);
        // 验证码
        mEditTextVerifyCode = (EditText) findViewById(R.id.editText_verify_code);
        // 密码
        mEditTextPassword = (EditText) findViewById(R.id.editText_password);
    }

    /**
     * The arguments are not validated themselves. checkIsComplete re-reads the same input fields,
     * and a pending task or a failed check makes the call do nothing.
     */
    private void startForgetPasswordTask(String phoneNum, String verifyCode, String newPassword) {
        if ((mForgetPasswordTaskId == -1) && checkIsComplete()) {
            mForgetPasswordTaskId = DTBTaskEngine.getInstance()
                    .doForgetPasswordTask(phoneNum, verifyCode, newPassword, this);

            LogTracer.printLogLevelDebug(TAG, "Forget Password task started!");

            // The dialog is shown only after the engine call, and it is closed in the success or
            // error callback.
            mProgressDialog = DialogManager.showProgressDialog(this,
                    R.string.dialog_progress_processing_wait_please);


            MATrackHelper.onEventResetPasswordReuqestTime(this);
            BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordReuqestTime(this);

            // 统计重置密码次数
            MATrackHelper.onResetPasswordStart(this);
            BaiduDataStatisticsHelper.getInstance(this).onResetPasswordStart(this);
        }
    }

    /**
     * The checks run in order, and the first one that fails shows its toast and returns false.
     * Password length is checked against 8, so "abc1234" (7 characters) fails and "abc12345"
     * passes. Any Chinese character in the password is rejected with the format message.
     */
    private boolean checkIsComplete() {
        String phoneNum = mEditTextPhone.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
            SystemInfo.Toast(this, R.string.phone_number_is_empty);
            return false;
        }

        if (!CommonUtils.isMobileNO(phoneNum)) {
            SystemInfo.Toast(this, R.string.phone_number_is_incorrect);
            return false;
        }

        String verifyCode = mEditTextVerifyCode.getText().toString();
        if (TextUtils.isEmpty(verifyCode)) {
            SystemInfo.Toast(this, R.string.verify_code_is_empty);
            return false;
        }

        String password = mEditTextPassword.getText().toString();
        if (TextUtils.isEmpty(password)) {
            SystemInfo.Toast(this, R.string.password_is_empty);
            return false;
        }

        if (password.length() < 8) {
            SystemInfo.Toast(this, R.string.password_must_be_longer_than_six_letter);
            return false;
        }
        if (SerUrlS.hasChinese(mEditTextPassword.getText().toString())) {
            SystemInfo.Toast(this, "密码8-20位，同时包含数字、大小写字母以及特殊字符!@#$%^&*()");
            return false;
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                // The number goes to the helper without the format checks used for the reset
                // request.
                String phoneNumber = mEditTextPhone.getText().toString();
                // One helper is kept per screen and reused by later clicks.
                if (mVerifyCodeHelper == null) {
                    mVerifyCodeHelper = new VerifyCodeHelper(this, mVerifyCodeButton);
                }
                mVerifyCodeHelper.startGetVerifyCodeTask(phoneNumber);
                break;
            case R.id.btn_register:
                // The click is counted before validation, so rejected attempts are counted too.
                MATrackHelper.onEventResetPasswordClickTime(this);
                BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordClickTime(this);
                String phoneNum = mEditTextPhone.getText().toString();
                String verifyCode = mEditTextVerifyCode.getText().toString();
                String newPassword = mEditTextPassword.getText().toString();
                startForgetPasswordTask(phoneNum, verifyCode, newPassword);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
        // A verification-code success does nothing here, but the task id below is still reset.
        switch (taskType) {
            case DTBTaskType.GET_SMS_VERIFY_CODE_TASK:
                // 获取验证码成功

                break;
            case DTBTaskType.FORGET_PASSWORD_TASK:
                SystemInfo.Toast(this, R.string.reset_password_success);
                dismissProgressDialog();
                // finish() does not end this method, so the analytics calls after it still run.
                finish();
                MATrackHelper.onEventResetPasswordSuccess(this);
                BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordSuccess(this);
                // 重置密码结束
                MATrackHelper.onResetPasswordEnd(this);
                BaiduDataStatisticsHelper.getInstance(this).onResetPasswordEnd(this);
                break;
            default:
                break;
        }
        // Runs for every task type, so any success callback allows a new reset request.
        mForgetPasswordTaskId = -1;
    }

    @Override
    public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
        // Errors for other task types are ignored, and the reset task id is left as it is.
        switch (taskType) {
            case DTBTaskType.FORGET_PASSWORD_TASK:
                if (errorCode == DTBTaskResult.FORGET_PASSWORD_TASK_FAILED) {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        SystemInfo.Toast(this, errorMsg);
                    } else {
                        SystemInfo.Toast(this, R.string.reset_password_failed);
                    }
                } else if (errorCode == 3) {
                    SystemInfo.Toast(this, R.string.check_network_please);
                }
                MATrackHelper.onResetPasswordEnd(this);
                BaiduDataStatisticsHelper.getInstance(this).onResetPasswordEnd(this);
                MATrackHelper.onEventResetPasswordOtherError(this);
                BaiduDataStatisticsHelper.getInstance(this).onEventResetPasswordOtherError(this);
                dismissProgressDialog();
                mForgetPasswordTaskId = -1;
                break;
            default:
                break;
        }
    }

    @Override
    public void onDTBEngineInProgress(int taskType, Object extraData) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
    }

    /**
     * Leaves the field set after dismissing, so a later call dismisses the same dialog again.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }
}
