/*
 * Uploads parsed VoLTE test records with their sample code and partition code and reports whether
 * the server accepted them. The constructor stores the list and codes. When param is 0,
 * prepareRequest hands them to NetworkJsonHelper and posts to the VoLTE upload action.
 * handleResponse accepts only a JSON "result" of "1", and failures other than network errors and
 * timeouts are reported as DTBTaskResult.BING_PHONE_NUMBER_TASK_FAILED.
 */
package com.cmcc.datiba.engine.task;

import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.ots.bean.VoLteTestDataBean;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseRequest;
import com.cmcc.framework.task.BaseResponse;
import com.cmcc.framework.task.BaseTask;
import com.example.datiba.utils.SerUrlS;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传VoLTE测试得到的数据的任务类。
 */
public class UploadVolteTestDataTask extends BaseTask {

    /** VoLTE的数据集 */
    private List<VoLteTestDataBean> mVoLteTestDataBeanList;

    /** 当前手机中采集的测试数据对应的样本ID */
    private String mSampleCode;

    /** 分区编号 */
    private String mPrCode;

    /** 结果语义-成功 */
    private static final String RESULT_SUCCESS = "1";

    /**
     * @param voLteTestDataBeanList VoLTE的数据集
     * @param sampleCode 当前手机中采集的测试数据对应的样本ID
     * @param prCode 分区编号
     */
    public UploadVolteTestDataTask(List<VoLteTestDataBean> voLteTestDataBeanList, String sampleCode, String prCode) {
        // The list is stored by reference and read only when the form is built, so edits made
        // before prepareRequest runs change what is sent.
        super(DTBTaskType.UPLOAD_VOLTE_PARSED_DATA_TASK);

        mVoLteTestDataBeanList = voLteTestDataBeanList;
        mSampleCode = sampleCode;
        mPrCode = prCode;
    }

    @Override
    protected void prepareRequest(int param) {
        super.prepareRequest(param);
        // Other param values build no request here.
        if (param == 0) {
            DTBHttpRequest mRequest = new DTBHttpRequest();
            String url = SerUrlS.SERVER_URL5 + "uploadVolteParsedData.action";
            LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
            mRequest.setUrl(url);
            mRequest.setFormParam(NetworkJsonHelper.generateUploadVolteTestDataJson(mVoLteTestDataBeanList, mSampleCode,
                    mPrCode));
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
                    // A missing "result" key yields "" from optString and lands in the failure
                    // branch. That branch reports the HTTP-layer message rather than any text in
                    // the reply.
                    if (RESULT_SUCCESS.equals(resultCode)) {
                        notifyTaskCompleted(0, null);
                        return;
                    } else {
                        notifyTaskError(DTBTaskResult.BING_PHONE_NUMBER_TASK_FAILED, errorMsg);
                        return;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Reached only when the body is not valid JSON.
                notifyTaskError(DTBTaskResult.BING_PHONE_NUMBER_TASK_FAILED, errorMsg);
                return;
            } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                    || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                // Network errors and timeouts report code 3 with no message.
                notifyTaskError(3, null);
                return;
            }
        }
        // Other HTTP results, a null response or another response type end here, with errorMsg
        // null in the last two cases.
        notifyTaskError(DTBTaskResult.BING_PHONE_NUMBER_TASK_FAILED, errorMsg);
    }

}
