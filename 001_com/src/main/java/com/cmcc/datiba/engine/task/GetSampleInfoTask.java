/*
 * Fetches one stored sample for a project code, sample code and user type from the getSampleInfo
 * action and returns it as a SampleInfo. The request is built once at step 0. handleResponse needs
 * a successful transport result and a JSON "result" of "1", then lets SampleInfo parse the whole
 * reply object rather than a nested field. Network errors and timeouts report code 3; every other
 * failure reports code 2.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.SampleInfo;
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
 * 获取样本（已作答结果）信息的任务类
 */
public class GetSampleInfoTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    private String mPrCode;
    private String mSCode;
    private String mUType;

    public GetSampleInfoTask(String prCode, String sCode, String uType) {
        super(DTBTaskType.GET_SAMPLE_INFO_TASK);
        mPrCode = prCode;
        mSCode = sCode;
        mUType = uType;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        // Requests are added only at step 0, so later steps send nothing.
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "getSampleInfo.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateGetSampleInfoJson(mPrCode, mSCode, mUType));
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
                        SampleInfo sampleInfo = new SampleInfo();
                        // The top-level object, including its "result" key, is handed to the
                        // parser.
                        sampleInfo.parseJSON(jsonObject);
                        notifyTaskCompleted(0, sampleInfo);
                    } else {
                        // A refusal from the server reports code 2 with errorInfo, or an empty
                        // string when that key is absent.
                        notifyTaskError(2, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Logged; control then falls to the code 2 error with the transport note.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // Also the outcome for HTTP status errors and for responses that are not DTBHttpResponse.
        notifyTaskError(2, errorMsg);
    }
}
