/*
 * Asks the server to send an SMS verification code to a phone number, passing an int type through
 * to the getSMSVerifyCode action. One request is built at step 0. handleResponse reports
 * completion with no payload when the JSON "result" is "1". Network errors and timeouts report
 * code 3. A refusal reports the SMS-code-failed code with the server's errorInfo, and any other
 * failure reports the same code with the transport error note.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取短信验证码的任务类。type: 1 注册，2 找回密码，3 绑定手机
 */
public class GetSMSVerifyCodeTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    private String mPhoneNum;
    /**
     * Sent as given; this class does not check it against any set of values.
     */
    private int mType;

    public GetSMSVerifyCodeTask(String phoneNum, int type) {
        super(DTBTaskType.GET_SMS_VERIFY_CODE_TASK);
        mPhoneNum = phoneNum;
        mType = type;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "getSMSVerifyCode.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateGetSMSVerifyCodeJson(mPhoneNum, mType));
            addRequest(req);
        }
    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        super.handleResponse(request, response);
        String errorMsg = null;
        if (response instanceof DTBHttpResponse) {
            DTBHttpResponse httpResponse = (DTBHttpResponse) response;
            errorMsg = httpResponse.getDTBErrorInfo();
            if (httpResponse.getResult() == DTBHttpResponse.RESULT_OK) {
                try {
                    // A body that is not a JSON object throws here and goes to the catch.
                    JSONObject jsonObject = new JSONObject(httpResponse.getJsonStr());
                    String resultCode = jsonObject.optString(KEY_RESULT);
                    if (RESULT_SUCCESS.equals(resultCode)) {
                        notifyTaskCompleted(0, null);
                    } else {
                        notifyTaskError(DTBTaskResult.GET_SMS_VERIFY_CODE_TASK_FAILED, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Logged, then the fallback below reports the failure code with the transport
                    // note.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // Reached for HTTP status errors, unreadable JSON and responses of another type.
        notifyTaskError(DTBTaskResult.GET_SMS_VERIFY_CODE_TASK_FAILED, errorMsg);
    }
}
