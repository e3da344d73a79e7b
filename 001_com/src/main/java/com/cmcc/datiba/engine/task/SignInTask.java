/*
 * Submits a sign-in for one user and reports how the server answered. When param is 0,
 * prepareRequest posts the user id, formatted by NetworkJsonHelper, to the sign-in action.
 * handleResponse reads the JSON "result" code and ends with a single notifyTaskCompleted or
 * notifyTaskError call.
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
 * 提交签到信息的任务类。
 */
public class SignInTask extends BaseTask {

    /** 结果语义-已签到 */
    private static final String RESULT_ALREADY_SIGNED_IN = "0";

    /** 结果语义-签到成功 */
    private static final String RESULT_SUCCESS = "1";

    /** 结果语义-签到失败 */
    private static final String RESULT_FAILED = "-1";

    /** 服务端JSON属性 */
    private static final String RESULT_ERROR_INFO = "errorInfo";

    /** 签到请求参数 */
    private String mUserId;

    /**
     * The user id is the only request input and is stored unchanged until prepareRequest runs.
     */
    public SignInTask(String userId) {
        super(DTBTaskType.SIGN_IN_TASK);

        mUserId = userId;
    }

    @Override
    protected void prepareRequest(int param) {
        super.prepareRequest(param);
        if (param == 0) {
            DTBHttpRequest mRequest = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "signInDraw.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            mRequest.setUrl(url);
            mRequest.setFormParam(NetworkJsonHelper.generateSignInJson(mUserId));
            addRequest(mRequest);
        }
    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        super.handleResponse(request, response);
        String errorMsg = null;
        if (response != null && response instanceof DTBHttpResponse) {
            DTBHttpResponse httpResponse = (DTBHttpResponse) response;
            errorMsg = httpResponse.getDTBErrorInfo();
            if (httpResponse.getResult() == DTBHttpResponse.RESULT_OK) {
                String jsonStr = httpResponse.getJsonStr();
                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    String resuleCode = null;
                    resuleCode = jsonObject.optString("result");
                    // "1" completes with no payload. "0" reports ALREADY_SIGNED with the server's
                    // errorInfo text. Any other code, including "" from a missing key, reports
                    // code 2 with that same errorInfo.
                    if (RESULT_SUCCESS.equals(resuleCode)) {

                        notifyTaskCompleted(0, null);
                        return;

                    } else if (RESULT_ALREADY_SIGNED_IN.equals(resuleCode)) {

                        String eMsg = jsonObject.optString(RESULT_ERROR_INFO);
                        notifyTaskError(DTBTaskResult.ALREADY_SIGNED, eMsg);
                        return;
                    } else {

                        String eMsg = jsonObject.optString(RESULT_ERROR_INFO);
                        notifyTaskError(2, eMsg);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when the body fails to parse as JSON; the HTTP-layer message is
                // used because no errorInfo could be read.
                notifyTaskError(2, errorMsg);
                return;
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network errors and timeouts report code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Other HTTP results, a null response or a response of another type fall through to code
        // 2; in the last two cases errorMsg stays null.
        notifyTaskError(2, errorMsg);
    }
}
