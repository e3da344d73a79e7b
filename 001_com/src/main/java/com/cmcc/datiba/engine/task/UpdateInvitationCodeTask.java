/*
 * Changes the invitation code stored for a user on the server. When param is 0, prepareRequest
 * posts the user id and new code, formatted by NetworkJsonHelper, to the update action.
 * handleResponse reads the JSON "result" and issues exactly one completion or error notification.
 * Parse failures are reported from inside the catch block, so nothing after it runs for an OK
 * response.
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
 * 用于修改邀请码的任务
 */
public class UpdateInvitationCodeTask extends BaseTask {

    /** 服务端JSON属性 */
    private static final String KEY_RESULT = "result";

    /** 服务端JSON属性 */
    private static final String KEY_ERROR_INFO = "errorInfo";

    /** 结果语义-成功 */
    private static final String UPDATE_SUCCEED = "1";

    /** 结果语义-失败 */
    private static final String UPDATE_FAILED = "-1";

    /** 用户id */
    private String mUserId;

    /** 用户填写的邀请码 */
    private String mInvitationCode;

    /**
     * Both values are kept as given and read only when the request form is built.
     */
    public UpdateInvitationCodeTask(String userId, String invitationCode) {
        super(DTBTaskType.UPDATE_INVITATION_CODE_TASK);

        mUserId = userId;
        mInvitationCode = invitationCode;
    }

    @Override
    protected void prepareRequest(int param) {
        super.prepareRequest(param);
        if (param == 0) {
            DTBHttpRequest mRequest = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "updateInvitationCode.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            mRequest.setUrl(url);
            mRequest.setFormParam(NetworkJsonHelper.generateUpdateInvitationCodeJson(mUserId, mInvitationCode));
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
                String responseJson = httpResponse.getJsonStr();
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    String resultCode = jsonObject.optString(KEY_RESULT);

                    if (UPDATE_SUCCEED.equals(resultCode)) {
                        // Success passes an empty string rather than null as the completion
                        // payload.
                        notifyTaskCompleted(0, "");
                        return;
                    } else if (UPDATE_FAILED.equals(resultCode)) {
                        String eMessage = jsonObject.optString(KEY_ERROR_INFO);
                        notifyTaskError(DTBTaskResult.UPDATE_INVATION_CODE_FAILED, eMessage);
                        return;
                    } else {
                        notifyTaskError(DTBTaskResult.UPDATE_INVATION_CODE_FAILED, "");
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // Invalid JSON reports UPDATE_INVATION_CODE_FAILED with an empty message
                    // rather than the HTTP-layer text.
                    notifyTaskError(DTBTaskResult.UPDATE_INVATION_CODE_FAILED, "");
                    return;
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network errors and timeouts report code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Every other case ends here: other HTTP results, a null response or another response
        // type. It reports LOGIN_FAILED with the HTTP-layer message, which is null when no
        // DTBHttpResponse arrived.
        notifyTaskError(DTBTaskResult.LOGIN_FAILED, errorMsg);
    }

}
