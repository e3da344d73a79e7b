/*
 * Fetches one page of score history records of a chosen type for a phone number and returns them
 * as a list of RewardDetailInfo. A single request at step 0 carries the phone number, type, start
 * page and page size. When "result" is "1", each element of the "data" array is parsed into its
 * own RewardDetailInfo, in array order. Network error or timeout report 3, and every other failure
 * reports QUERY_SCORE_HISTORY_TASK_FAILED.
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

/**
 * 查询积分兑换历史的任务类。type: 0 处理中，1 成功，2 失败，3 代办中，5 代办积分明细
 */
public class QueryScoreHistoryTask extends BaseTask {
    private static final String KEY_RESULT = "result";
    private static final String KEY_ERROR_INFO = "errorInfo";
    private static final String RESULT_SUCCESS = "1";
    private static final String KEY_DATA = "data";

    private String mPhoneNum;
    /**
     * A type filter forwarded to the server unchanged; RewardIncomeFragment passes 5.
     */
    private int mType;
    /**
     * The paging values are forwarded without checks; RewardIncomeFragment asks for page 1 with 20
     * rows.
     */
    private int mStartPage;
    private int mPageSize;

    public QueryScoreHistoryTask(String phoneNum, int type, int startPage, int pageSize) {
        super(DTBTaskType.QUERY_SCORE_HISTORY_TASK);
        mPhoneNum = phoneNum;
        mType = type;
        mStartPage = startPage;
        mPageSize = pageSize;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        if (step == 0) {
            DTBHttpRequest req = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "queryScoreHistory.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            req.setUrl(url);
            req.setFormParam(NetworkJsonHelper.generateQueryScoreHistoryJson(mPhoneNum, mType, mStartPage, mPageSize));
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
                        // getJSONArray throws when "data" is missing or is not an array, so a
                        // success code without data ends in the fallback error rather than in an
                        // empty list.
                        JSONArray jarray = jsonObject.getJSONArray(KEY_DATA);
                        List<RewardDetailInfo> list = new ArrayList<RewardDetailInfo>();
                        // An empty "data" array completes with an empty list, and the caller
                        // decides how to show that.
                        for (int i = 0; i < jarray.length(); i++) {
                            RewardDetailInfo info = new RewardDetailInfo();
                            info.parseJson(jarray.getJSONObject(i));
                            list.add(info);
                        }
                        // A new ArrayList is built on each response, so the receiver holds the
                        // only reference to it.
                        notifyTaskCompleted(0, list);
                    } else {
                        // A server-side rejection carries the server's errorInfo, or "" if that
                        // field is absent.
                        notifyTaskError(DTBTaskResult.QUERY_SCORE_HISTORY_TASK_FAILED, jsonObject.optString(KEY_ERROR_INFO));
                    }
                    return;
                } catch (JSONException e) {
                    // A parse failure, including one in a single array element, drops the whole
                    // page and falls through to the error below.
                    LogTracer.printException(e);
                }
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                notifyTaskError(3, null);
                return;
            }
        }
        // The message here comes from the response's error info, or is null for a response that is
        // not a DTBHttpResponse.
        notifyTaskError(DTBTaskResult.QUERY_SCORE_HISTORY_TASK_FAILED, errorMsg);
    }
}
