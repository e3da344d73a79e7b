/*
 * Requests recommended projects for a user and returns them as ProjectInfo objects. prepareRequest
 * at step 0 queues one request built from the user id. handleResponse expects a JSON object whose
 * result field is "1" and whose data field is an array of projects. A non-success result,
 * unparseable JSON or an unusable response is reported with code 2 and the transport error text;
 * network errors and timeouts use code 3 with a fixed message.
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

public class GetRecommendProjectTask extends BaseTask {
    private static final String RESULT_SUCCESS = "1";
    /**
     * Key of the project array in a successful reply.
     */
    private static final String DATA = "data";
    private String mUserId;

    public GetRecommendProjectTask(String id) {
        super(DTBTaskType.GET_RECOMMEND_PROJECT_TASK);
        mUserId = id;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        switch (step) {
            case 0:
                DTBHttpRequest req = new DTBHttpRequest();
                String url = SerUrlS.SERVER_URL5 + "getRecommendProject.action";

                LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
                req.setUrl(url);
                req.setFormParam(NetworkJsonHelper.generateGetRecommendProjectJson(mUserId));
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
                            // getJSONArray throws if data is missing or is not an array, which
                            // lands in the catch below and reports code 2 even though result was
                            // "1".
                            JSONArray jarray = jobject.getJSONArray(DATA);
                            List<ProjectInfo> list = new ArrayList<ProjectInfo>();
                            for (int i = 0; i < jarray.length(); i++) {
                                // Unlike the per-element handling in the other list tasks here,
                                // one bad element ends the whole parse: the exception leaves the
                                // loop, and no partial list is delivered.
                                JSONObject job = jarray.getJSONObject(i);

                                ProjectInfo info = new ProjectInfo();
                                info.parseJSON(job);
                                list.add(info);
                                // Prints the whole accumulated list to standard output on every
                                // iteration.
                                System.out.println(list.toString());
                            }
                            notifyTaskCompleted(0, list);
                            return;
                        } else {
                            // A result other than "1", including a missing one, is reported as
                            // code 2 with the transport error text.
                            notifyTaskError(2, message);
                            return;
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        notifyTaskError(2, message);
                        return;
                    }

                } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                        || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                    // This path passes a fixed message instead of null, unlike the other tasks'
                    // network-error reports.
                    notifyTaskError(3, "\u7f51\u7edc\u8fde\u63a5\u5931\u8d25, \u8bf7\u68c0\u67e5\u7f51\u7edc");
                    return;
                }
            }
        }

        notifyTaskError(2, message);
    }

}
