/*
 * Exchanges a user's points for a product and reports the score the server returns. One request at
 * step 0 carries the uid, phone number, product id and amount. When "result" is "1" the task
 * completes with the "score" field as a string. Any other code gives SCORE_EXCHANGE_TASK_FAILED
 * with the server's errorInfo. Network error or timeout report 3, and parse or other transport
 * failures report SCORE_EXCHANGE_TASK_FAILED with the response's error info.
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
 * 积分兑换奖品的任务类，成功时返回剩余积分
 */
public class ScoreExchangeTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    private String mUid;
    private String mPhoneNum;
    private String mProductId;
    /**
     * Kept as a string and forwarded without any parsing or range check.
     */
    private String mAmount;

    public ScoreExchangeTask(String uid, String phoneNum, String productId, String amount) {
        super(DTBTaskType.SCORE_EXCHANGE_TASK);
        mUid = uid;
        mPhoneNum = phoneNum;
        mProductId = productId;
        mAmount = amount;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "scoreExchange.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateScoreExchangeJson(mUid, mPhoneNum, mProductId, mAmount));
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
                        // optString returns "" when "score" is absent, so a successful exchange
                        // can carry an empty score; callers should not assume it is a number.
                        notifyTaskCompleted(0, jsonObject.optString("score"));
                    } else {
                        notifyTaskError(DTBTaskResult.SCORE_EXCHANGE_TASK_FAILED, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Invalid JSON is logged, and control then falls to the
                    // SCORE_EXCHANGE_TASK_FAILED fallback.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                // No message is given for network error or timeout, so the listener must pick the
                // text from code 3.
                return;
            }
        }
        // Reached for a non-DTBHttpResponse (null message), after a parse failure, or for any HTTP
        // result not handled above.
        notifyTaskError(DTBTaskResult.SCORE_EXCHANGE_TASK_FAILED, errorMsg);
    }
}
