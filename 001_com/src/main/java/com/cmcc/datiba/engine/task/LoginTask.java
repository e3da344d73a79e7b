/*
 * Logs a user in and turns the server's reply into a UserInfo. prepareRequest sends the stored
 * name and password at step 0. handleResponse maps "result": "1" builds a UserInfo from the whole
 * reply, and "-1" to "-4" each map to their own DTBTaskResult error. Any other code gives
 * LOGIN_FAILED with the server's errorInfo. On transport failure, network error or timeout report
 * 3, and every other failure reports LOGIN_FAILED.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.UserInfo;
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
 * 登录的任务类，用户名和密码由调用者做Base64编码。成功时返回服务器给出的用户信息
 */
public class LoginTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";
    private static final String LOGIN_USERNAME_NOT_EXIST = "-1";// 用户名不存在
    private static final String LOGIN_PASSWORD_ERROR = "-2";// 密码错误
    private static final String LOGIN_ACCOUNT_NOT_ACTIVED = "-3";// 用户未激活
    private static final String LOGIN_NOT_ALLOWED = "-4";// 用户登录受限

    /**
     * Passed to generateLoginJson exactly as received; this class does no encoding of the name or
     * the password.
     */
    private String mUserName;
    private String mPassword;

    public LoginTask(String userName, String password) {
        super(DTBTaskType.LOGIN_TASK);
        mUserName = userName;
        mPassword = password;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "login.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            // Name and password travel as form parameters of a single request built at step 0.
            req.setFormParam(NetworkJsonHelper.generateLoginJson(mUserName, mPassword));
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
                    JSONObject jsonObject = new JSONObject(httpResponse.getJsonStr());
                    String resultCode = jsonObject.optString(KEY_RESULT);
                    if (RESULT_SUCCESS.equals(resultCode)) {
                        UserInfo userInfo = new UserInfo();
                        // parseData reads from the same object that carried "result", so the user
                        // fields are expected at the top level of the reply.
                        userInfo.parseData(jsonObject);
                        notifyTaskCompleted(0, userInfo);
                    } else if (LOGIN_USERNAME_NOT_EXIST.equals(resultCode)) {
                        // The specific login errors pass a null message, so the caller has to
                        // choose the text from the error code alone.
                        notifyTaskError(DTBTaskResult.LOGIN_USERNAME_NOT_EXIST, null);
                    } else if (LOGIN_PASSWORD_ERROR.equals(resultCode)) {
                        notifyTaskError(DTBTaskResult.LOGIN_PASSWORD_ERROR, null);
                    } else if (LOGIN_ACCOUNT_NOT_ACTIVED.equals(resultCode)) {
                        notifyTaskError(DTBTaskResult.LOGIN_ACCOUNT_NOT_ACTIVED, null);
                    } else if (LOGIN_NOT_ALLOWED.equals(resultCode)) {
                        notifyTaskError(DTBTaskResult.LOGIN_NOT_ALLOWED, null);
                    } else {
                        // For example, {"result":"0","errorInfo":"..."} lands here with the server
                        // text; if errorInfo is missing, optString passes "".
                        notifyTaskError(DTBTaskResult.LOGIN_FAILED, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Malformed JSON is only logged, and the method then ends in the LOGIN_FAILED
                    // fallback below with the response's error info.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network error or timeout skip the fallback and report code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Also reached when the response is not a DTBHttpResponse, in which case the message is
        // null.
        notifyTaskError(DTBTaskResult.LOGIN_FAILED, errorMsg);
    }
}
