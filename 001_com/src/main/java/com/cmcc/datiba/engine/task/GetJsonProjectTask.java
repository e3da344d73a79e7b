/*
 * Loads one of several project lists for a user; the integer project type chooses both the server
 * action and the label stamped on every parsed ProjectInfo. prepareRequest at step 0 builds the
 * URL through getAciton and picks one of two form builders by type. handleResponse parses the
 * reply as a JSON array, tags each item with getModelType for the same type, and completes with
 * the list. Types 1 to 7 are mapped; any other value gives an empty action and an empty label.
 */
package com.cmcc.datiba.engine.task;

import android.content.Context;

import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.engine.DTBHttpRequest;
import com.cmcc.datiba.engine.DTBHttpResponse;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.DTBConstants;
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

public class GetJsonProjectTask extends BaseTask {

    private String mUId;
    /**
     * Selector in 1..7, read by both prepareRequest and handleResponse; it is fixed at
     * construction, so the action and the label always agree.
     */
    private int mProjectType;
    /**
     * Sent only for types 1 and 3; the Context passed to the constructor is not kept.
     */
    private String mUserType;

    public GetJsonProjectTask(Context context, String uid, int projecttype, String type) {
        super(DTBTaskType.GET_JSON_PROJECT);
        mUId = uid;
        mProjectType = projecttype;
        mUserType = type;
    }

    @Override
    protected void prepareRequest(int step) {
        super.prepareRequest(step);
        switch (step) {
            case 0:
                DTBHttpRequest req = new DTBHttpRequest();
                // Example: type 2 gives SERVER_URL5 + "getTaskAssigned.action"; an unmapped type
                // gives the bare base URL.
                String url = SerUrlS.SERVER_URL5 + getAciton(mProjectType);
                LogTracer.printLogLevelCritical(TAG, "Send URL: " + url);
                req.setUrl(url);
                // Types 1 and 3 send the uid plus the user type; every other type, including
                // unmapped ones, sends only the uid.
                if (mProjectType == 1 || mProjectType == 3) {
                    req.setFormParam(NetworkJsonHelper.generateGetJsonPorjectJson(mUId, mUserType));
                } else {
                    req.setFormParam(NetworkJsonHelper.generateGetZhiPaiJsonPorjectJson(mUId));
                }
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

                    List<ProjectInfo> list = new ArrayList<ProjectInfo>();
                    String jsonStr = httpResponse.getJsonStr();
                    JSONArray jarray;
                    try {
                        // In its own try so that a reply which is not a JSON array reports
                        // GET_JSON_PROJECT_FAILED with the transport error text and stops instead
                        // of completing.
                        jarray = new JSONArray(jsonStr);
                    } catch (JSONException e) {
                        notifyTaskError(DTBTaskResult.GET_JSON_PROJECT_FAILED, errorMessage);
                        LogTracer.printException(e);
                        return;
                    }

                    // Computed once outside the loop because the label is the same for every item.
                    String project_type = getModelType(mProjectType);

                    for (int i = 0; i < jarray.length(); i++) {

                        try {
                            JSONObject jobject = jarray.getJSONObject(i);
                            ProjectInfo info = new ProjectInfo();
                            info.parseJSON(jobject);
                            // Each item is tagged with the list it was requested from; for
                            // example, type 4 stamps ModelType.tuihui's string.
                            info.setPr_ProjectType(project_type);
                            list.add(info);
                        } catch (JSONException e) {
                            // A malformed element is logged and skipped; the remaining items still
                            // complete.
                            LogTracer.printException(e);
                        }
                    }
                    notifyTaskCompleted(0, list);
                    return;

                } else if (httpResponse.getResult() == DTBHttpResponse.RESULT_NETWORK_ERROR
                        || httpResponse.getResult() == DTBHttpResponse.RESULT_TIMEOUT) {
                    notifyTaskError(3, null);
                    return;
                }
            }
        }
        notifyTaskError(DTBTaskResult.GET_JSON_PROJECT_FAILED, errorMessage);
    }

    /**
     * Maps the project type to the ModelType enum's toString form; an unmapped type returns an
     * empty string, not null.
     */
    private String getModelType(int projecttype) {
        String model_type = "";
        switch (projecttype) {
            case 1:
                model_type = DTBConstants.ModelType.ceshi.toString();
                break;
            case 2:
                model_type = DTBConstants.ModelType.zhipai.toString();
                break;
            case 3:
                model_type = DTBConstants.ModelType.zancun.toString();
                break;
            case 4:
                model_type = DTBConstants.ModelType.tuihui.toString();
                break;
            case 5:
                model_type = DTBConstants.ModelType.shenhe.toString();
                break;
            case 6:
                model_type = DTBConstants.ModelType.chenggong.toString();
                break;
            case 7:
                model_type = DTBConstants.ModelType.shibai.toString();
                break;

            default:
                break;
        }
        return model_type;
    }

    /**
     * Maps the project type to the action path appended to SERVER_URL5, using the same 1..7
     * numbering as getModelType; an unmapped type returns an empty string.
     */
    private String getAciton(int projecttype) {
        String aciton = "";
        switch (projecttype) {
            case 1:
                aciton = "getJsonProject.action";
                break;
            case 2:
                aciton = "getTaskAssigned.action";
                break;
            case 3:
                aciton = "getUserPauseProject.action";
                break;
            case 4:
                aciton = "getTaskBack.action";
                break;
            case 5:
                aciton = "getProejctforChecking.action";
                break;
            case 6:
                aciton = "getTaskSuccess.action";
                break;
            case 7:
                aciton = "getTaskFailure.action";
                break;
            default:
                break;
        }
        return aciton;

    }
}
