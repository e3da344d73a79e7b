/*
 * Downloads a questionnaire's XML for a project from the getXmlPaper action. It passes the project
 * code, user type, device IMEI, user id and a flag string through to the form body, in one request
 * built at step 0. handleResponse completes with the text of the "paper" field when the JSON
 * "result" is "1". It reports code 3 on network errors and timeouts, and code 2 otherwise.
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
 * 下载问卷XML的任务类。flag: "0" 新答卷，"1" 暂存或退回的答卷
 */
public class GetXmlPaperTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";

    private String mPrCode;
    private String mUserType;
    private String mImei;
    private String mUid;
    /**
     * Passed as given; this class does not validate it.
     */
    private String mFlag;

    public GetXmlPaperTask(String prCode, String userType, String imei, String uid, String flag) {
        super(DTBTaskType.DOWNLOAD_XML_PAPER_TASK);
        mPrCode = prCode;
        mUserType = userType;
        mImei = imei;
        mUid = uid;
        mFlag = flag;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        // Only step 0 adds a request.
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "getXmlPaper.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateGetXmlPaperJson(mPrCode, mUserType, mImei, mUid, mFlag));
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
                    // On "1", a missing "paper" key still completes the task, delivering an empty
                    // string because optString is used.
                    if (RESULT_SUCCESS.equals(resultCode)) {
                        // 问卷XML中的 < > " 由服务器转义为 &lt; &gt; &quot;
                        notifyTaskCompleted(0, jsonObject.optString("paper"));
                    } else {
                        // A refusal reports code 2 with the server's errorInfo, or an empty string
                        // when that key is absent.
                        notifyTaskError(2, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Logged; the fallback then reports code 2 with the transport note.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // Covers HTTP status errors, bad JSON and responses of another type.
        notifyTaskError(2, errorMsg);
    }
}
