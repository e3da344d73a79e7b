/*
 * Fetches a user's inbox from the inbox action and returns the messages as an ArrayList of
 * InboxMessageBean. Unlike the other tasks here, it reads the reply body as a bare JSON array with
 * no "result" wrapper. Success is decided only by whether at least one message was parsed. Network
 * errors and timeouts report code 3. An empty or unparsable reply, an HTTP status error or a
 * response of another type reports the inbox-failed code.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.bean.InboxMessageBean;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取消息列表的任务类。应答为消息对象的数组，没有消息时报告错误102
 */
public class InboxTask extends BaseTask {
    private String mUserId;

    public InboxTask(String userId) {
        super(DTBTaskType.INBOX);
        mUserId = userId;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "inbox.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateInboxJson(mUserId));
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
                // Created before the try so that messages parsed before a JSON error are still
                // kept.
                ArrayList<InboxMessageBean> list = new ArrayList<InboxMessageBean>();
                try {
                    JSONArray jarray = new JSONArray(httpResponse.getJsonStr());
                    for (int i = 0; i < jarray.length(); i++) {
                        JSONObject jobject = jarray.getJSONObject(i);
                        InboxMessageBean bean = new InboxMessageBean();
                        bean.parseJSON(jobject);
                        list.add(bean);
                    }
                } catch (JSONException e) {
                    // A failure midway stops the loop; the list keeps the messages parsed so far.
                    LogTracer.printException(e);
                }
                // Example: an array of three objects whose third is malformed completes with two
                // messages. An empty array [] ends in the inbox-failed error.
                if (!list.isEmpty()) {
                    notifyTaskCompleted(0, list);
                    return;
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // Carries the transport note as its message, including when the list came back empty.
        notifyTaskError(DTBTaskResult.INBOX_FAILED, errorMsg);
    }
}
