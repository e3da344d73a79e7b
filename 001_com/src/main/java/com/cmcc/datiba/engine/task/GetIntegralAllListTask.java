/*
 * Fetches the list of points explanation texts from the getIntegralAllList action and returns them
 * as a list of strings. The request takes the current user id from DaTiBaApplication.getUserInfo()
 * when prepareRequest runs, not at construction. handleResponse requires a successful transport
 * result and a "result" of "1", then copies each element of the "data" array as a string. Network
 * errors and timeouts report code 3; other failures report code 2.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取积分说明的任务类，返回各条说明文字
 */
public class GetIntegralAllListTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";
    private static final String KEY_DATA = "data";

    public GetIntegralAllListTask() {
        super(DTBTaskType.GET_INTEGRAL_ALL_LIST_TASK);
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "getIntegralAllList.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            // The form body is built by generateGetBannerInfoJson from the current user's id.
            // getUserInfo() must return an object here, because its id is read directly.
            req.setFormParam(NetworkJsonHelper.generateGetBannerInfoJson(DaTiBaApplication.getUserInfo().getUserId()));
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
                        JSONArray jarray = jsonObject.getJSONArray(KEY_DATA);
                        List<String> list = new ArrayList<String>();
                        for (int i = 0; i < jarray.length(); i++) {
                            // Elements are copied in array order. A failure on any element
                            // abandons the list and ends in code 2.
                            list.add(jarray.getString(i));
                        }
                        notifyTaskCompleted(0, list);
                    } else {
                        notifyTaskError(2, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // Only logged; the code 2 error below then reports the transport note.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // Catches HTTP status errors, parse failures and responses of another type.
        notifyTaskError(2, errorMsg);
    }
}
