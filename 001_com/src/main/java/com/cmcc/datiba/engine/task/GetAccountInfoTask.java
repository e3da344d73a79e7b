/*
 * Fetches the account details for a user id and user type from the getAccountInfo action and
 * copies them into the application-wide UserInfo object. prepareRequest builds the single form
 * request at step 0. handleResponse checks the transport result, then the JSON "result" field, and
 * on "1" parses the reply into that UserInfo and hands the same object to the listener. Network
 * errors and timeouts report code 3; other failures report the user-info-failed code.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.activity.DaTiBaApplication;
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
 * 获取账户信息的任务类，结果写入DaTiBaApplication.getUserInfo()
 */
public class GetAccountInfoTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    private String mUid;
    private String mUserType;

    public GetAccountInfoTask(String uid, String userType) {
        super(DTBTaskType.GET_ACCOUNT_INFO_TASK);
        mUid = uid;
        mUserType = userType;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "getAccountInfo.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateGetAccountInfoJson(mUid, mUserType));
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
                    // Any other result value reports the server's errorInfo text, or an empty
                    // string when that key is missing.
                    if (RESULT_SUCCESS.equals(resultCode)) {
                        // 更新应用当前的用户信息
                        UserInfo userInfo = DaTiBaApplication.getUserInfo();
                        // The object from DaTiBaApplication.getUserInfo() is filled in place
                        // before the listener receives it.
                        userInfo.parseData(jsonObject);
                        notifyTaskCompleted(0, userInfo);
                    } else {
                        notifyTaskError(DTBTaskResult.GET_USER_INFO_FAILED, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Bad JSON is logged and drops to the user-info-failed error below, with the
                    // transport note.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // Also reached for HTTP status errors and for a response that is not a DTBHttpResponse.
        notifyTaskError(DTBTaskResult.GET_USER_INFO_FAILED, errorMsg);
    }
}
