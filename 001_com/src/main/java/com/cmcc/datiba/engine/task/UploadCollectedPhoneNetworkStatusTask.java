/*
 * Uploads one PhoneNetworkStatusInfo snapshot collected on the phone and reports whether the
 * server accepted it. When param is 0, prepareRequest serializes the snapshot through
 * NetworkJsonHelper. handleResponse treats a JSON "result" of "1" as success and every other
 * outcome as an error.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.PhoneNetworkStatusInfo;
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
 * 上传采集到的手机网络状态信息的任务类。
 */
public class UploadCollectedPhoneNetworkStatusTask extends BaseTask {

    /** 结果语义：提交成功 */
    private static final String RESULT_SUCCESS = "1";

    /** 手机采集到的网络状态信息 */
    private PhoneNetworkStatusInfo mPhoneNetworkStatusInfo;

    /**
     * 构造
     * 
     * @param phoneNetworkStatusInfo 手机采集到的网络状态信息
     */
    public UploadCollectedPhoneNetworkStatusTask(PhoneNetworkStatusInfo phoneNetworkStatusInfo) {
        // The info object is held by reference and only read when the form is generated, so
        // changes made to it before prepareRequest runs are what gets sent.
        super(DTBTaskType.UPLOAD_COLLECTED_PHONE_NETWORK_STATUS_TASK);

        mPhoneNetworkStatusInfo = phoneNetworkStatusInfo;
    }

    @Override
    protected void prepareRequest(int param) {
        super.prepareRequest(param);
        if (param == 0) {
            DTBHttpRequest mRequest = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + SerUrlS.UPLOAD_COLLECTED_PHONE_NETWORK_STATUS_ACTION;
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            mRequest.setUrl(url);
            mRequest.setFormParam(NetworkJsonHelper.generatePhoneStatusCollectJson(mPhoneNetworkStatusInfo));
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
                String responseJson = httpResponse.getJsonStr();
                try {
                    JSONObject jsonObject = new JSONObject(responseJson);
                    String resultCode = jsonObject.optString("result");
                    // Only "1" succeeds. Any other code, or "" for a missing key, reports code 2
                    // with the HTTP-layer message, because the reply's own error text is not read.
                    if (RESULT_SUCCESS.equals(resultCode)) {
                        notifyTaskCompleted(0, null);
                        return;
                    } else {
                        notifyTaskError(2, errorMsg);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only on invalid JSON, with the same code 2 and HTTP-layer message as a
                // rejected upload.
                notifyTaskError(2, errorMsg);
                return;
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network errors and timeouts report code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Other HTTP results, a null response or another response type also report code 2;
        // errorMsg is null unless a DTBHttpResponse was received.
        notifyTaskError(2, errorMsg);
    }

}
