/*
 * Uploads one finished answer sheet, with its questionnaire code, sample data, timings, locations
 * and user, and returns the sample number the server assigns. The fifteen constructor values are
 * stored and sent together in a single form request at step 0. When "result" is "1", the integer
 * "scode" field becomes the task result. Other codes report 2 with errorInfo. Network error or
 * timeout report 3, and parse or other failures report 2 with the response's error info.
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
 * 提交答卷的任务类，成功时返回样本编号（Integer）
 */
public class SubmitResultTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    private String mPrCode;
    private String mIsTag;
    private String mSCode;
    private String mSampleState;
    private String mIpAddress;
    private String mBeginTime;
    private String mEndTime;
    private String mResultField;
    private String mResultValue;
    private String mSampleId;
    private String mSLocation;
    private String mELoaction;
    private String mPerPageTime;
    private String mUserId;
    private String mInterruptPageId;

    /**
     * Fifteen parameters of the same type, so callers must follow this exact order; the compiler
     * cannot catch swapped arguments.
     */
    public SubmitResultTask(String prCode, String isTag, String sCode, String sampleState, String ipAddress, String beginTime, String endTime, String resultField, String resultValue, String sampleId, String sLocation, String eLoaction, String perPageTime, String userId, String interruptPageId) {
        super(DTBTaskType.SUBMIT_RESULT_TASK);
        mPrCode = prCode;
        mIsTag = isTag;
        mSCode = sCode;
        mSampleState = sampleState;
        mIpAddress = ipAddress;
        mBeginTime = beginTime;
        mEndTime = endTime;
        mResultField = resultField;
        mResultValue = resultValue;
        mSampleId = sampleId;
        mSLocation = sLocation;
        mELoaction = eLoaction;
        mPerPageTime = perPageTime;
        mUserId = userId;
        mInterruptPageId = interruptPageId;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "submitResult.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            // The order here must match generateSubmitResultJson's parameters one for one.
            req.setFormParam(NetworkJsonHelper.generateSubmitResultJson(mPrCode, mIsTag, mSCode, mSampleState,
                    mIpAddress, mBeginTime, mEndTime, mResultField, mResultValue, mSampleId, mSLocation,
                    mELoaction, mPerPageTime, mUserId, mInterruptPageId));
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
                        // 成功时返回样本编号
                        notifyTaskCompleted(0, Integer.valueOf(jsonObject.getInt("scode")));
                    } else {
                        notifyTaskError(2, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Both an invalid body and a bad "scode" are logged here before the fallback
                    // error is reported.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Code 3 with no message marks a network error or timeout.
                notifyTaskError(3, null);
                return;
            }
        }
        // Reached for a non-DTBHttpResponse (null message), after a parse failure, or for an
        // unhandled HTTP result.
        notifyTaskError(2, errorMsg);
    }
}
