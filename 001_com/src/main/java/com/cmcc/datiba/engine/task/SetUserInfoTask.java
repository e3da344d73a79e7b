/*
 * Sends a user's profile fields to the server and reports only success or failure. All nine values
 * are stored at construction and passed in one form built at step 0. handleResponse completes with
 * no data when "result" is "1". Otherwise it reports SET_USER_INFO_FAILED with the server's
 * errorInfo, the response's error info or null. Network error or timeout report 3 instead.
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
 * 设置用户信息的任务类
 */
public class SetUserInfoTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    private String mUid;
    private String mUname;
    private String mPid;
    private String mProvince;
    private String mCityId;
    private String mCity;
    private String mEmail;
    private String mUtype;
    private String mUImagName;

    /**
     * Every argument is stored as given; nulls are not checked here and are passed on to
     * generateSetUserInfoJson.
     */
    public SetUserInfoTask(String uid, String uname, String pid, String province, String cityId, String city, String email, String utype, String uImagName) {
        super(DTBTaskType.SET_USER_INFO_TASK);
        mUid = uid;
        mUname = uname;
        mPid = pid;
        mProvince = province;
        mCityId = cityId;
        mCity = city;
        mEmail = email;
        mUtype = utype;
        mUImagName = uImagName;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "setUserInfo.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            // The argument order must match generateSetUserInfoJson; all nine are Strings, so
            // swapping two of them still compiles but sends wrong fields.
            req.setFormParam(NetworkJsonHelper.generateSetUserInfoJson(mUid, mUname, mPid, mProvince, mCityId, mCity, mEmail, mUtype, mUImagName));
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
                        // The completion data is null, so listeners get nothing to read back on
                        // success.
                        notifyTaskCompleted(0, null);
                    } else {
                        // A rejection carries errorInfo from the reply, or "" when that field is
                        // absent.
                        notifyTaskError(DTBTaskResult.SET_USER_INFO_FAILED, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // A malformed body is only logged, and the method then reaches the fallback
                    // error below.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network error and timeout are reported apart from other failures so that callers
                // can show a connection message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Covers non-DTBHttpResponse objects (null message), parse failures and unhandled HTTP
        // results.
        notifyTaskError(DTBTaskResult.SET_USER_INFO_FAILED, errorMsg);
    }
}
