/*
 * Checks with the server whether a user may answer a given questionnaire again. One request is
 * sent at step 0 with the questionnaire code and the uid. On an OK HTTP result the raw reply text
 * is passed on unparsed, so the caller must read "result" itself. Network error or timeout report
 * code 3, and any other failure reports IS_AGGAIN_ANSERTASK_FAILED.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

/**
 * 判断用户是否可以再次作答某问卷的任务类。成功时返回服务器的应答原文 {"result": ...}，
 * "0"表示可以作答，由调用者判断
 */
public class IsAggainAnswerTask extends BaseTask {
    private String mPrcode;
    private String mUid;

    public IsAggainAnswerTask(String prcode, String uid) {
        super(DTBTaskType.IS_AGGAIN_ANSWER_TASK);
        mPrcode = prcode;
        mUid = uid;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "isAgainAnswer.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateIsAggainAnswerTask(mPrcode, mUid));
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
                // The JSON is not checked here, so a reply whose result code means "not allowed"
                // still completes the task with code 0.
                notifyTaskCompleted(0, httpResponse.getJsonStr());
                return;
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Code 3 is what every task shown reports for network error or timeout, and it
                // carries no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // errorMsg is null when the response is not a DTBHttpResponse.
        notifyTaskError(DTBTaskResult.IS_AGGAIN_ANSERTASK_FAILED, errorMsg);
    }
}
