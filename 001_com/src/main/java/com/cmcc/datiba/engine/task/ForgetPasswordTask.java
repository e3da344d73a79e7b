/*
 * Submits a password reset: the phone number, verification code and new password go to the server
 * in one request. The reply's result field decides between plain success and a failure that
 * carries the server's errorInfo text. prepareRequest at step 0 builds the request. handleResponse
 * reports either notifyTaskCompleted with no payload or notifyTaskError with
 * FORGET_PASSWORD_TASK_FAILED, except that a network error or timeout reports code 3.
 */
package com.cmcc.datiba.engine.task;

import android.util.Log;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordTask extends BaseTask {
    /**
     * Only this exact value in the reply's result field counts as success.
     */
    private static final String RESULT_SUCCESS = "1";
    /**
     * Key of the server-supplied failure text that is passed to the caller when result is not "1".
     */
    private static final String KEY_ERROR_INFO = "errorInfo";
    private String mPhoneNum;
    private String mVerifyCode;
    /**
     * Values come from the constructor; step 0 replaces mPhoneNum and mNewPassword with their
     * Base64 forms, while mVerifyCode is sent as given.
     */
    private String mNewPassword;

    public ForgetPasswordTask(String phone, String code, String pwd) {
        super(DTBTaskType.FORGET_PASSWORD_TASK);
        this.mPhoneNum = phone;
        this.mVerifyCode = code;
        this.mNewPassword = pwd;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        switch (step) {
            case 0:
                DTBHttpRequest req = new DTBHttpRequest();
                String url = SerUrlS.SERVER_URL5 + "forgetPassword.action";
                LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
                req.setUrl(url);
                // 手机号和新密码以Base64形式提交
                mPhoneNum = new String(Base64.encode(mPhoneNum.getBytes()));
                mNewPassword = new String(Base64.encode(mNewPassword.getBytes()));
                req.setFormParam(NetworkJsonHelper.generateForgetPasswordJson(mPhoneNum, mVerifyCode, mNewPassword));
                addRequest(req);
                break;
        }
    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        super.handleResponse(request, response);
        String errorMessage = null;
        if (response != null) {
            if (response instanceof DTBHttpResponse) {
                DTBHttpResponse httpResponse = (DTBHttpResponse) response;
                errorMessage = httpResponse.getDTBErrorInfo();
                if (httpResponse.getResult() == DTBHttpResponse.RESULT_OK) {
                    String jsonStr = httpResponse.getJsonStr();
                    try {
                        JSONObject jobject = new JSONObject(jsonStr);
                        String resultString = jobject.optString("result");
                        if (RESULT_SUCCESS.equals(resultString)) {
                            // Success carries no payload, so callers learn only that the reset
                            // went through.
                            notifyTaskCompleted(0, null);
                            return;
                        } else {
                            // Failure passes the reply's errorInfo text rather than the transport
                            // error message; optString gives an empty string if that key is
                            // missing.
                            String errorInfo = jobject.optString(KEY_ERROR_INFO);
                            notifyTaskError(DTBTaskResult.FORGET_PASSWORD_TASK_FAILED, errorInfo);
                            Log.e("errorInfo", String.valueOf(errorMessage));
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // An unparseable reply falls back to the transport error text.
                        notifyTaskError(DTBTaskResult.FORGET_PASSWORD_TASK_FAILED, errorMessage);
                        return;
                    }
                } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR ||
                        httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                    notifyTaskError(3, null);
                    return;
                }
            }

        }
        // Reached for a null response, a response that is not a DTBHttpResponse, or a result other
        // than OK, network error or timeout.
        notifyTaskError(DTBTaskResult.FORGET_PASSWORD_TASK_FAILED, errorMessage);
    }

}
