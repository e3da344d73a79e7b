/*
 * Uploads a network test result, identified by an sCode plus location, address and user type, and
 * checks the server's acknowledgement. prepareRequest builds the form only when param is 0.
 * handleResponse Base64-decodes the body before parsing it as JSON, and only a "result" of "1"
 * counts as success.
 */
package com.cmcc.datiba.engine.task;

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

/**
 * @Description: 网络测速任务
 */

public class SubmitMoniterResultTask extends BaseTask {

    private static final String KEY_RESULT = "result";
    private static final String RESULT_CODE_REGISTER_SUCCESS = "1";
     
    private String mScode;
    private String mLocation;
    private String mAddress;
    private String mUserType;
    
    /**
     * Fields are assigned in a different order from the parameters, but each argument lands in its
     * matching field; utype goes to mUserType.
     */
    public SubmitMoniterResultTask(String sCode, String location, String address, String utype) {
        super(DTBTaskType.SUBMIT_MONITER_RESULT_TASK);
        mScode = sCode;
        mLocation = location;
        mUserType = utype;
        mAddress = address;
    }

    @Override
    protected void prepareRequest(int param) {
        super.prepareRequest(param);
        if (param == 0) {
            DTBHttpRequest mRequest = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "submitMonitorResult.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            mRequest.setUrl(url);
            mRequest.setFormParam(NetworkJsonHelper.generateSubmitMonitorResultJson(mScode, mLocation, mAddress,
                    mUserType));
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
                String jsonStr = httpResponse.getJsonStr();
                try {
                    // 服务端返回的是Base64编码后的JSON
                    String tt = new String(Base64.decode(jsonStr.getBytes()));
                    JSONObject jsonObject = new JSONObject(tt);
                    jsonStr = jsonObject.optString(KEY_RESULT);
                    if (RESULT_CODE_REGISTER_SUCCESS.equals(jsonStr)) {
                        notifyTaskCompleted(0, null);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Every non-success from an OK response, whether another result code or invalid
                // JSON, reports REGISTER_FAILED_GENERAL with the HTTP-layer message; the reply's
                // errorInfo is not read here.
                notifyTaskError(DTBTaskResult.REGISTER_FAILED_GENERAL, errorMsg);
                return;
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network errors and timeouts report code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Remaining HTTP results, a null response or another response type report
        // REGISTER_FAILED_GENERAL; errorMsg is null unless a DTBHttpResponse was received.
        notifyTaskError(DTBTaskResult.REGISTER_FAILED_GENERAL, errorMsg);
    }
}
