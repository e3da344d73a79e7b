/*
 * Validates a single-sign-on token with the server for automatic login and turns the server's
 * result code into either a parsed UserInfo or a typed login error. The task framework calls
 * prepareRequest with step 0 to queue one form request built from the token, then passes the reply
 * to handleResponse. Each path through handleResponse makes one notifyTaskCompleted or
 * notifyTaskError call and then returns.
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
 * 主要功能：{手机验证自动登陆}
 */
public class CmccSsoTokenValidateTask extends BaseTask {
    /**
     * JSON key in the reply whose string value selects the outcome; the constants below are the
     * values it is compared against.
     */
    private static final String LOGIN_RESULT = "result";
    private static final String LOGIN_USERNAME_NOT_EXIST = "-1";// 用户名不存在
    private static final String LOGIN_PASSWORD_ERROR = "-2";// 密码错误
    private static final String LOGIN_ACCOUNT_NOT_ACTIVED = "-3";// 用户未激活
    private static final String LOGIN_NOT_ALLOWED = "-4";// 用户登录受限
    private static final String NEED_REGISTER = "-5";// 该用户需要注册
    private static final String LOGIN_SUCCEED = "1";// token有效,登陆成功
    /**
     * Token given at construction; it is sent unchanged in step 0.
     */
    private String mToken;

    public CmccSsoTokenValidateTask(String token) {
        super(DTBTaskType.CMCC_SSO_TOKEN_VALIDATE_TASK);
        mToken = token;

    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);

        // Only step 0 adds a request, so the task makes a single round trip; any other step adds
        // nothing.
        switch (step) {
            case 0:
                DTBHttpRequest req = new DTBHttpRequest();
                String url = SerUrlS.SERVER_URL5 + "tokenValidate.action";
                LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
                req.setUrl(url);
                req.setFormParam(NetworkJsonHelper.generateCmccSsoTokenValidateJson(mToken));
                addRequest(req);
                break;
            default:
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
                // Read before the result check so the generic fallback at the end can pass on the
                // response's own error text.
                errorMessage = httpResponse.getDTBErrorInfo();

                if (httpResponse.getResult() == DTBHttpResponse.RESULT_OK) {
                    String jsonStr = httpResponse.getJsonStr();
                    try {
                        JSONObject jobject = new JSONObject(jsonStr);
                        // optString returns an empty string when the key is missing, so a reply
                        // without result matches no constant and falls to the final else, which
                        // reports code 2.
                        String resultString = jobject.optString(LOGIN_RESULT);
                        if (LOGIN_SUCCEED.equals(resultString)) {
                            UserInfo userInfo = new UserInfo();
                            // The whole reply object is parsed into UserInfo, which becomes the
                            // completion payload with code 0.
                            userInfo.parseData(jobject);
                            notifyTaskCompleted(0, userInfo);
                        } else if (LOGIN_USERNAME_NOT_EXIST.equals(resultString)) {
                            notifyTaskError(DTBTaskResult.LOGIN_USERNAME_NOT_EXIST, null);
                        } else if (LOGIN_PASSWORD_ERROR.equals(resultString)) {
                            notifyTaskError(DTBTaskResult.LOGIN_PASSWORD_ERROR, null);
                        } else if (LOGIN_ACCOUNT_NOT_ACTIVED.equals(resultString)) {
                            notifyTaskError(DTBTaskResult.LOGIN_ACCOUNT_NOT_ACTIVED, null);
                        } else if (LOGIN_NOT_ALLOWED.equals(resultString)) {
                            notifyTaskError(DTBTaskResult.LOGIN_NOT_ALLOWED, null);
                        } else if (NEED_REGISTER.equals(resultString)) {
                            // In this case the phone number from the reply is passed as the error
                            // payload instead of null; optString gives an empty string if it is
                            // absent.
                            String phoneNum = jobject.optString("phoneNum");
                            notifyTaskError(DTBTaskResult.NEED_REGISTER, phoneNum);
                        } else {
                            notifyTaskError(2, null);
                        }
                        // Every branch above has already notified, so returning here skips the
                        // fallback error below.
                        return;

                    } catch (JSONException e) {
                        e.printStackTrace();
                        // Malformed JSON is reported with the response's error text.
                        notifyTaskError(DTBTaskResult.BING_PHONE_NUMBER_TASK_FAILED, errorMessage);
                        return;
                    }
                } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR ||
                        httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                    // Network error and timeout share code 3 with no message, separate from the
                    // code 2 used for other failures.
                    notifyTaskError(3, null);
                    return;
                }
            }

        }

        // 其他错误情况，或者无消息，都通用报一个服务端错误
        notifyTaskError(2, errorMessage);
    }

}
