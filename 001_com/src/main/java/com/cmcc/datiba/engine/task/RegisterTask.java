/*
 * Sends a new user's registration to the server and turns the reply into a task outcome. The
 * constructor only stores the form values. When param is 0, prepareRequest posts them, formatted
 * by NetworkJsonHelper. handleResponse then maps the HTTP result and the JSON "result" code to a
 * single notifyTaskCompleted or notifyTaskError call.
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
 * @Description: 注册的任务类
 */
public class RegisterTask extends BaseTask {

    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    /**
     * "1" means registered and "-3" means the name is taken. Any other value, including the ""
     * that optString gives for a missing key, is a general failure.
     */
    private static final String RESULT_CODE_REGISTER_SUCCESS = "1";
    private static final String RESULT_CODE_REGISTER_NAME_EXIST = "-3";

    private String mPhone;
    private String mPassword;
    private String mProvinceId;
    private String mCityId;
    private String mName;
    private String mProvinceName;
    private String mCityName;
    private String mVerifyCode;
    private String mIMEI;
    private int mUserType;
    private String mInvitationCode;

    /**
     * City id comes before province id in this signature, and that city-then-province order is
     * kept when the values reach generateRegisterJson.
     */
    public RegisterTask(String phone, String password, String cityId, String provinceId, String name,
            String provinceName, String cityName, String verifyCode, String imei, int userType, String invitationCode) {
        super(DTBTaskType.USER_REGISTER_TASK);
        mPhone = phone;
        mPassword = password;
        mCityId = cityId;
        mProvinceId = provinceId;
        mName = name;
        mProvinceName = provinceName;
        mCityName = cityName;
        mUserType = userType;
        mVerifyCode = verifyCode;
        mIMEI = imei;
        mInvitationCode = invitationCode;
    }

    @Override
    protected void prepareRequest(int param) {
        super.prepareRequest(param);
        // Other param values build no request here.
        if (param == 0) {
            DTBHttpRequest mRequest = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + SerUrlS.REGISTER_ACTION;
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            mRequest.setUrl(url);
            mRequest.setFormParam(NetworkJsonHelper.generateRegisterJson(mPhone, mPassword, mCityId, mProvinceId,
                    mName, mProvinceName, mCityName, mVerifyCode, mIMEI, mUserType, mInvitationCode));
            addRequest(mRequest);
        }
    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        super.handleResponse(request, response);
        String errorMsg = null;
        if (response != null && response instanceof DTBHttpResponse) {
            DTBHttpResponse httpResponse = (DTBHttpResponse) response;
            // Read before branching so the fallbacks below can report it.
            errorMsg = httpResponse.getDTBErrorInfo();
            if (httpResponse.getResult() == DTBHttpResponse.RESULT_OK) {
                String jsonStr = httpResponse.getJsonStr();
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(jsonStr);
                    jsonStr = jsonObject.optString(KEY_RESULT);
                    if (RESULT_CODE_REGISTER_SUCCESS.equals(jsonStr)) {
                        notifyTaskCompleted(0, null);
                        return;
                    } else if (RESULT_CODE_REGISTER_NAME_EXIST.equals(jsonStr)) {
                        notifyTaskError(DTBTaskResult.REGISTER_FAILED_WITH_USERNAME_EXIST, errorMsg);
                        return;
                    } else {
                        String eMsg = jsonObject.optString(KEY_ERROR_INFO);
                        notifyTaskError(DTBTaskResult.REGISTER_FAILED_GENERAL, eMsg);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when the body is not valid JSON, because each parsed branch
                // returns; the HTTP-layer message is reported.
                notifyTaskError(DTBTaskResult.REGISTER_FAILED_GENERAL, errorMsg);
                return;
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network errors and timeouts both report code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Other HTTP results, a null response or another response type end here; errorMsg is null
        // unless a DTBHttpResponse arrived.
        notifyTaskError(DTBTaskResult.REGISTER_FAILED_GENERAL, errorMsg);
    }

}
