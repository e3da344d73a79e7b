/*
 * Fetches a list of sample records for a project code, a user id and an ssid value, and parses
 * each array element into an AccessSampleInfo. prepareRequest at step 0 queues the single request.
 * handleResponse expects the reply body to be a bare JSON array and completes with the parsed
 * list. It reports code 3 for network errors or timeouts and GET_JSON_LOOKEDSAMPLE_FAILED for
 * other failed responses.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.AccessSampleInfo;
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

public class GetJsonLookedSampleTask extends BaseTask {
    /**
     * Request parameters are set once in the constructor and passed to the form helper in the
     * order prCode, uid, ssid.
     */
    private String mUid, mPrCode,mSsid;

    public GetJsonLookedSampleTask(String prCode, String Uid,String ssid) {
        super(DTBTaskType.GET_JSON_LOOKEDSAMPLE);
        mPrCode = prCode;
        mUid = Uid;
        mSsid = ssid;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);

        switch (step) {
            case 0:
                DTBHttpRequest req = new DTBHttpRequest();
                String url = SerUrlS.SERVER_URL5 + "getJosnLookedSample.action";
                LogTracer.printLogLevelCritical("DTBHttpRequest", "Send URL: " + url);
                req.setUrl(url);
                req.setFormParam(NetworkJsonHelper.generateGetJsonLookedSampleJson(mPrCode, mUid,mSsid));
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
                    // Created before parsing so that elements which parse are collected even when
                    // others fail.
                    List<AccessSampleInfo> list = new ArrayList<AccessSampleInfo>();
                    String jsonStr = httpResponse.getJsonStr();
                    try {
                        JSONArray jarray = new JSONArray(jsonStr);
                        for (int i = 0; i < jarray.length(); i++) {
                            // Inner try: a bad element is logged and skipped, so an array of 5
                            // with one malformed object completes with 4 entries.
                            try {
                                JSONObject jobject = jarray.getJSONObject(i);
                                AccessSampleInfo info = new AccessSampleInfo();
                                info.parseJSON(jobject);
                                list.add(info);
                            } catch (JSONException e) {
                                LogTracer.printException(e);
                            }
                        }
                        // An empty array completes with an empty list rather than an error.
                        notifyTaskCompleted(0, list);
                        return;

                    } catch (JSONException e) {
                        LogTracer.printException(e);
                        return;
                    }
                } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                        || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                    notifyTaskError(3, null);
                    return;
                }
            }

        }
        // Covers null or non-HTTP responses and any other transport result, passing the response's
        // error text.
        notifyTaskError(DTBTaskResult.GET_JSON_LOOKEDSAMPLE_FAILED, errorMessage);
    }

}
