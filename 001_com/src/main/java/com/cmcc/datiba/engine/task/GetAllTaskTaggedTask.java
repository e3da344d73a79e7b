/*
 * Loads the projects a user has tagged from the getAllTaskTagged action and returns them as a list
 * of ProjectInfo. The request is built once at step 0 from the user id. handleResponse accepts
 * only a reply whose "result" is "1", then turns each element of the "data" array into a
 * ProjectInfo, in array order. Network errors and timeouts report code 3; every other failure
 * reports code 2.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.ProjectInfo;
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
 * 获取用户所有打了标签的项目的任务类
 */
public class GetAllTaskTaggedTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";
    private static final String KEY_DATA = "data";

    private String mUserId;

    public GetAllTaskTaggedTask(String userId) {
        super(DTBTaskType.GET_ALL_TASK_TAGEED_TASK);
        mUserId = userId;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "getAllTaskTagged.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateGetAllTaskTagged(mUserId));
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
                        // getJSONArray throws when "data" is missing or not an array, which lands
                        // in the catch and ends as code 2. An empty array still completes, with an
                        // empty list.
                        JSONArray jarray = jsonObject.getJSONArray(KEY_DATA);
                        List<ProjectInfo> list = new ArrayList<ProjectInfo>();
                        for (int i = 0; i < jarray.length(); i++) {
                            ProjectInfo info = new ProjectInfo();
                            // An element that is not a JSON object throws and abandons the whole
                            // list rather than being skipped.
                            info.parseJSON(jarray.getJSONObject(i));
                            list.add(info);
                        }
                        notifyTaskCompleted(0, list);
                    } else {
                        // A result other than "1" reports code 2 with the server's errorInfo, or
                        // an empty string if that key is absent.
                        notifyTaskError(2, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // After logging, control reaches the code 2 error with the transport error
                    // note.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // Covers HTTP status errors, parse failures and responses of another type.
        notifyTaskError(2, errorMsg);
    }
}
