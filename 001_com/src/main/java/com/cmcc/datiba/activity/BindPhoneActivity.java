/*
 * Screen where the user binds a mobile number: it shows the number currently bound, requests a
 * verification code for the typed number, then submits number, code and user id to the engine.
 * Validation in checkIsPass runs only on submit; the code request goes to VerifyCodeHelper,
 * created on the first tap and reused afterwards. One bind request runs at a time, tracked by
 * mBindPhoneTaskId, with a progress dialog shown while it is pending and dismissed in the engine
 * callbacks or onDestroy. On success the activity closes; on failure it shows a toast and the id
 * is reset, so the user can submit again.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.VerifyCodeHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

/**
 * 绑定手机页面.
 * 1.校验手机号码
 * 2.获取验证码并提交绑定
 */
public class BindPhoneActivity extends BaseActivity implements View.OnClickListener, DTBEngineListener {
    private static final String TAG = BindPhoneActivity.class.getSimpleName();
    private EditText mEditTextPhoneNum; /* 电话号码 */
    private EditText mEditTextVerifyCode; /* 验证码编辑框 */
    /**
     * Null until the first code request; onDestroy cancels its count and drops it.
     */
    private VerifyCodeHelper mVerifyCodeHelper;
    private TextView mVerifyCodeButton;
    private ProgressDialog mProgressDialog;
    /**
     * -1 when no bind request is pending; otherwise the engine id used for cancelling.
     */
    private int mBindPhoneTaskId = -1; /* 绑定手机的task */

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bind_phone);

        findViews();
    }

    private void findViews() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        mVerifyCodeButton = (TextView) findViewById(R.id.btn_get_verify_code);
        mVerifyCodeButton.setOnClickListener(this);
        mEditTextVerifyCode = (EditText) findViewById(R.id.editText_verify_code);
        TextView titleBar = (TextView) findViewById(R.id.text_view_title_bar);
        titleBar.setText(R.string.phone_bind);
        mEditTextPhoneNum = (EditText) findViewById(R.id.editText_phone_number);

        ImageView viewBack = (ImageView) findViewById(R.id.btn_back);
        viewBack.setVisibility(View.VISIBLE);
        viewBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setCurrentPhoneNum();
    }

    /**
     * Shows either the not-bound label or the bound number formatted into a resource string, read
     * from the cached user info (getUserInfo returns an empty UserInfo if none is set).
     */
    private void setCurrentPhoneNum() {
        TextView textViewCurrentPhoneNum = (TextView) findViewById(R.id.textView_phone_num);
        String phone = DaTiBaApplication.getUserInfo().getMobilePhone();
        if (TextUtils.isEmpty(phone)) {
            textViewCurrentPhoneNum.setText(R.string.label_have_not_bind_phone);
        } else {
            phone = String.format(getString(R.string.label_current_bind_phone), phone);
            textViewCurrentPhoneNum.setText(phone);
        }
    }

    /**
     * Checks run in order and stop at the first failure, so only one toast appears: empty number,
     * then format via CommonUtils.isMobileNO, then empty code. For example, an empty number with a
     * filled-in code reports only the empty number.
     */
    private boolean checkIsPass() {
        boolean isPass = false;
        if (mEditTextPhoneNum.getText().length() <= 0) {
            SystemInfo.Toast(this, R.string.phone_number_is_empty);
        } else if (!CommonUtils.isMobileNO(mEditTextPhoneNum.getText().toString())) {
            SystemInfo.Toast(this, R.string.phone_number_is_incorrect);
        } else if (TextUtils.isEmpty(mEditTextVerifyCode.getText().toString())) {
            SystemInfo.Toast(this, R.string.verify_code_is_empty);
        } else {
            isPass = true;
        }

        return isPass;
    }

    /**
     * Null check needed because the dialog exists only after a bind task has started.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    @Override
    public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
        if(taskType == DTBTaskType.BIND_PHONE_NUMBER_TASK){
            if (succeedCode == 0) {
                SystemInfo.Toast(this, R.string.bind_phone_number_success);
                // The dialog is dismissed before finish, so it is closed before the screen goes
                // away.
                dismissProgressDialog();
                finish();
            }
            // Reset after handling, so a later submit can start another bind task.
            mBindPhoneTaskId = -1;
        }
    }

    @Override
    public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
        if(taskType == DTBTaskType.BIND_PHONE_NUMBER_TASK){
            // The engine's message is preferred, and the fixed failure text is used when it is
            // empty.
            if (errorCode == DTBTaskResult.BING_PHONE_NUMBER_TASK_FAILED) {
                if (TextUtils.isEmpty(errorMsg)) {
                    SystemInfo.Toast(this, R.string.bind_phone_number_failed);
                } else {
                    SystemInfo.Toast(this, errorMsg);
                }
            } else if (errorCode == 3) {
                SystemInfo.Toast(this, R.string.check_network_please);
            }
            dismissProgressDialog();
            mBindPhoneTaskId = -1;
        }
    }

    @Override
    public void onDTBEngineInProgress(int taskType, Object extraData) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineInProgress");
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the dialog, cancels a pending bind task and stops the helper's count before the
        // activity goes away.
        dismissProgressDialog();
        if (mBindPhoneTaskId != -1) {
            DTBTaskEngine.getInstance().cancelTask(mBindPhoneTaskId);
            mBindPhoneTaskId = -1;
        }
        if (mVerifyCodeHelper != null) {
            mVerifyCodeHelper.cancelCount();
            mVerifyCodeHelper = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_get_verify_code:
                String phoneNumber = mEditTextPhoneNum.getText().toString();

                // Created once and reused, so later taps go to the same helper.
                if (mVerifyCodeHelper == null) {
                    mVerifyCodeHelper = new VerifyCodeHelper(this, mVerifyCodeButton, 3);
                }
                // Unlike submit, no checkIsPass validation runs before the code is requested.
                mVerifyCodeHelper.startGetVerifyCodeTask(phoneNumber);
                break;
            case R.id.btn_submit:
                String phoneNum = mEditTextPhoneNum.getText().toString();
                // Read from the cached user info; if none is stored, getUserInfo supplies an empty
                // UserInfo.
                String userId = DaTiBaApplication.getUserInfo().getUserId();
                if (checkIsPass()) {
                    String verifyCode = mEditTextVerifyCode.getText().toString();
                    startBindPhoneTask(phoneNum, verifyCode, userId);
                }
                break;
        }
    }


    private void startBindPhoneTask(String phoneNum, String verifyCode, String userId) {
        // Submits are ignored while a bind request is pending, so double taps create one task and
        // one dialog.
        if (mBindPhoneTaskId == -1) {
            mBindPhoneTaskId = DTBTaskEngine.getInstance().doBindPhoneNumberTask(phoneNum, verifyCode, userId, this);
            LogTracer.printLogLevelDebug(TAG, "startBindPhoneTask!");
            mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_processing_wait_please);
        }
    }

}
