/*
 * Fetches a user's reward detail records and completes with a list of RewardDetailInfo.
 * prepareRequest at step 0 queues one request whose form holds only the user id. handleResponse
 * parses the body as a bare JSON array, element by element. Network errors and timeouts report
 * code 3; null, non-HTTP or other failed responses report ACCOUNTTASK_FAILED with the transport
 * error text.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.RewardDetailInfo;
import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskResult;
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

public class GetRewardInfoTask extends BaseTask {

    /**
     * User id given at construction and sent in step 0.
     */
    private String mUid;

    public GetRewardInfoTask(String user_id) {
        super(DTBTaskType.GET_REWARD_INFO_TASK);
        mUid = user_id;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);

        switch (step) {
            case 0:
                DTBHttpRequest req = new DTBHttpRequest();
                String url = SerUrlS.SERVER_URL5 + "queryProjectToIntegral.action";
                LogTracer.printLogLevelCritical("DTBHttpRequest", "Send URL: " + url);
                req.setUrl(url);
                // Only the user id goes into the form; the queryProjectToIntegral action path
                // selects what the server returns.
                req.setFormParam(NetworkJsonHelper.generateAccountJson(mUid));
                addRequest(req);
                break;
            default:
                break;
        }

    }

    @Override
    public void handleResponse(BaseRequest request, BaseResponse response) {
        super.handleResponse(request, response);

        String errorMessage = null;
        if (response != null) {
            if (response instanceof DTBHttpResponse) {
                DTBHttpResponse httpResponse = (DTBHttpResponse) response;
                errorMessage = httpResponse.getDTBErrorInfo();

                if (httpResponse.getResult() == DTBHttpResponse.RESULT_OK) {
                    List<RewardDetailInfo> list = new ArrayList<RewardDetailInfo>();
                    String jsonStr = httpResponse.getJsonStr();
                    JSONArray jarray;
                    try {
                        // Parsed on its own so that element failures in the loop below can be
                        // caught one by one.
                        jarray = new JSONArray(jsonStr);
                    } catch (JSONException e) {
                        LogTracer.printException(e);
                        return;
                    }
                    
                    for (int i = 0; i < jarray.length(); i++) {
                        try {
                            JSONObject jobject = jarray.getJSONObject(i);
                            RewardDetailInfo info = new RewardDetailInfo();
                            info.parseJson(jobject);
                            list.add(info);
                        } catch (JSONException e) {
                            // A malformed element is logged and skipped; for example, 3 records
                            // with one bad one complete with 2.
                            LogTracer.printException(e);
                        }
                    }
                    // An empty array completes with an empty list.
                    notifyTaskCompleted(0, list);
                    return;

                } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                        || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                    notifyTaskError(3, null);
                    return;
                }
            }

        }
        notifyTaskError(DTBTaskResult.ACCOUNTTASK_FAILED, errorMessage);
    }

}
