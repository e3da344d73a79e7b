/*
 * Reports device details to the server in a single request built at step 0: version code, release,
 * IMEI, model, scode, GPS, jzId, signal and utype. The reply is only checked for "result" equal to
 * "1", which completes with null data. A rejection, a parse failure or another transport failure
 * reports error code 2. Network error or timeout report 3.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交手机日志的任务类
 */
public class SubmitPhoneLogTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    /**
     * All nine fields are strings stored unchanged and sent only once, at step 0.
     */
    private String mCurrentVersionCode;
    private String mRelease;
    private String mImei;
    private String mModel;
    private String mScode;
    private String mGps;
    private String mJzId;
    private String mSignal;
    private String mUtype;

    public SubmitPhoneLogTask(String currentVersionCode, String release, String imei, String model, String scode, String gps, String jzId, String signal, String utype) {
        super(DTBTaskType.SUBMIT_PHONE_LOG_TASK);
        mCurrentVersionCode = currentVersionCode;
        mRelease = release;
        mImei = imei;
        mModel = model;
        mScode = scode;
        mGps = gps;
        mJzId = jzId;
        mSignal = signal;
        mUtype = utype;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "submitPhoneLog.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            // The argument order must match generateSubmitPhoneLogJson, because the compiler
            // cannot catch two swapped String values.
            req.setFormParam(NetworkJsonHelper.generateSubmitPhoneLogJson(mCurrentVersionCode, mRelease, mImei, mModel,
                    mScode, mGps, mJzId, mSignal, mUtype));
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
                        // Nothing from the reply is passed on, since the caller only learns that
                        // the upload was accepted.
                        notifyTaskCompleted(0, null);
                    } else {
                        // A server rejection uses the same code 2 as the fallback; only the
                        // message differs (errorInfo here, the response's error info below).
                        notifyTaskError(2, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Invalid JSON is logged, then falls through to error 2.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network error or timeout give code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // errorMsg is null when the response is not a DTBHttpResponse.
        notifyTaskError(2, errorMsg);
    }
}
