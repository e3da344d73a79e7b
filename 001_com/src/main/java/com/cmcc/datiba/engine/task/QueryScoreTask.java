/*
 * Queries a user's score by phone number and completes with the score string. prepareRequest at
 * step 0 puts the Base64-encoded phone number into the form. handleResponse completes only when
 * the reply's result field is "1". It reports code 3 for network errors or timeouts and
 * QUERY_SCORE_TASK_FAILED with the transport error text in all other cases.
 */
package com.cmcc.datiba.engine.task;

import android.text.TextUtils;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import org.json.JSONException;
import org.json.JSONObject;

public class QueryScoreTask extends BaseTask {

    private static final String RESULT_SUCCESS = "1";
    /**
     * Holds the raw phone number until step 0, which overwrites it with its Base64 form.
     */
    private String mPhoneNum;

    public QueryScoreTask(String phoneNum) {
        super(DTBTaskType.QUERY_SCORE_TASK);
        mPhoneNum = phoneNum;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        switch (step) {
            case 0:
                DTBHttpRequest req = new DTBHttpRequest();
                String url = SerUrlS.SERVER_URL5 + "queryScore.action";

                LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
                req.setUrl(url);
                // A null or empty number is replaced by an empty string, so the encoding below
                // never calls getBytes on null.
                if (TextUtils.isEmpty(mPhoneNum)) {
                    mPhoneNum = "";
                }
                mPhoneNum = new String(Base64.encode(mPhoneNum.getBytes()));
                req.setFormParam(NetworkJsonHelper.generateQueryScoreJson(mPhoneNum));
                addRequest(req);
                break;
        }
    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        super.handleResponse(request, response);
        String message = null;
        if (response != null) {
            if (response instanceof DTBHttpResponse) {
                DTBHttpResponse httpResponse = (DTBHttpResponse) response;
                message = httpResponse.getDTBErrorInfo();
                if (httpResponse.getResult() == DTBHttpResponse.RESULT_OK) {
                    String jsonStr = httpResponse.getJsonStr();
                    try {
                        JSONObject jobject = new JSONObject(jsonStr);
                        String resultString = jobject.optString("result");
                        
                        if (RESULT_SUCCESS.equals(resultString)) {
                            // The score is delivered as a string; optString gives an empty string
                            // if the key is absent, and that still counts as success.
                            String score = jobject.optString("score");
                            notifyTaskCompleted(0, score);
                            return;
                        }
                    } catch (JSONException e) {
                        // A parse failure falls through to the same error report as a non-success
                        // result.
                        e.printStackTrace();
                    }

                    // Reached both for a result other than "1" and for unparseable JSON.
                    notifyTaskError(DTBTaskResult.QUERY_SCORE_TASK_FAILED, message);
                    return;
                } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                        || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                    notifyTaskError(3, null);
                    return;
                }
            }

        }

        notifyTaskError(DTBTaskResult.QUERY_SCORE_TASK_FAILED, message);
    }

}
