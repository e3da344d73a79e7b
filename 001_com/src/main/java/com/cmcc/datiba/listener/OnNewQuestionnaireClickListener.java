/*
 * Handles a tap on a questionnaire list row by deciding whether the user may take that
 * questionnaire and, if so, downloading its XML paper and opening QuestionActivity with it. For
 * questionnaires that may not be answered twice, it first runs a server check keyed by project
 * code and user id, with the device IMEI used when the id is empty. A clear result from that check
 * chains into the paper download. For repeatable ones, it checks the answer quota locally and goes
 * straight to the download. One progress dialog and two task ids are shared across both steps; the
 * dialog is closed on errors, on an already-answered result and after the paper download succeeds.
 */
package com.cmcc.datiba.listener;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.QuestionActivity;
import com.cmcc.datiba.adapter.QuestionnaireListAdapter;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class OnNewQuestionnaireClickListener implements AdapterView.OnItemClickListener {
    private static final String TAG = OnNewQuestionnaireClickListener.class.getSimpleName();
    /**
     * Values compared with ProjectInfo.getIschongfudati(): "0" triggers the server repeat check,
     * while "1" or an empty value skips it.
     */
    private static final String CAN_ANSWER_AGAIN = "1";
    private static final String CAN_NOT_ANSWER_AGAIN = "0";

    /**
     * Row tapped last; the async callbacks read it again for the project code and to build the
     * intent, so a later tap replaces it.
     */
    private ProjectInfo mProjectInfo;
    /**
     * Non-null while this listener's progress dialog is open; both start methods reuse it instead
     * of opening a second one, and dismissDialog clears it.
     */
    private ProgressDialog mProgressDialog;
    private Context mContext;

    private IsAgainAnswerListener mIsAgainAnswerListener;
    private GetXmlPaperListener mGetXmlPaperListener;

    /**
     * -1 means idle; any other value blocks starting the same kind of task again until a listener
     * resets it.
     */
    private int mIsAgainAnswerTaskId = -1; // 是否重复答题的Task Id
    private int mGetXmlPagerTaskId = -1; // 答题内容的Task Id

    public OnNewQuestionnaireClickListener(Context context) {
        mContext = context;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view,
                            int position, long id) {

        final Adapter adapter = parent.getAdapter();
        // Only rows of a QuestionnaireListAdapter are handled; taps on any other adapter do
        // nothing.
        if (adapter instanceof QuestionnaireListAdapter) {
            mProjectInfo = ((QuestionnaireListAdapter)adapter).getItem(position);
            String uid = DaTiBaApplication.getUserInfo().getUserId();
            // Three outcomes: "0" runs the server check, "1" or empty/null goes to the quota
            // check, and any other value does nothing.
            final String isAnswerAgain = mProjectInfo.getIschongfudati();
            if (CAN_NOT_ANSWER_AGAIN.equals(isAnswerAgain)) { // 不可重复答题需要做请求
                // A user with no id is identified to the repeat check by the device IMEI instead.
                if (TextUtils.isEmpty(uid)) {
                    uid = CommonUtils.getImei(mContext);
                }
                startIsAgainAnswerTask(mProjectInfo.getPr_Code(), uid);
            } else if (CAN_ANSWER_AGAIN.equals(isAnswerAgain) ||
                    TextUtils.isEmpty(isAnswerAgain)) { // 可重复答题, 则获取答题内容
                
                // Both counts must be integer strings; Integer.parseInt throws
                // NumberFormatException on anything else, including null.
                int maxCount = Integer.parseInt(mProjectInfo.getMaxcnt());
                int answerCount = Integer.parseInt(mProjectInfo.getPr_AnswerCount());
                
                // maxCount 为 0 表示不限名额
                if (maxCount != 0) {
                    // Example: maxcnt 50 with 50 answers gives last 0, so the quota toast shows
                    // and no download starts; with 49 answers last is 1 and the download proceeds.
                    int last = maxCount - answerCount;
                    if (last <= 0) {
                        SystemInfo.Toast(mContext, R.string.toast_the_questionnaire_quote_is_full);
                        return;
                    }
                }
                
                startGetXmlPagerTask(mProjectInfo.getPr_Code());
            }
        }

    }

    private IsAgainAnswerListener getIsAgainAnswerListener() {
        if (mIsAgainAnswerListener == null) {
            mIsAgainAnswerListener = new IsAgainAnswerListener();
        }
        return mIsAgainAnswerListener;
    }

    /**
     * Does nothing while a repeat check is already in flight, so repeated taps send one request.
     */
    private void startIsAgainAnswerTask(String prCode, String uid) {
        if (mIsAgainAnswerTaskId == -1) {
            if (mProgressDialog == null) {
                mProgressDialog = DialogManager.showProgressDialog(mContext,
                        R.string.dialog_progress_download_paper_wait_please);
            }
            // The returned id is kept until IsAgainAnswerListener sees a matching success or error
            // and sets it back to -1.
            mIsAgainAnswerTaskId = DTBTaskEngine.getInstance().doIsAggainAnswerTask(prCode, uid, getIsAgainAnswerListener());
            LogTracer.printLogLevelDebug(TAG, "IsAgainAnswerTask Task Started!");
        }
    }

    /**
     * The download request is posted one second later through a Handler bound to the calling
     * thread's Looper, while the progress dialog is shown immediately.
     */
    private void startGetXmlPagerTask(final String prCode) {
        if (mGetXmlPagerTaskId == -1) {
            // User type, user id and IMEI are read now and captured by the Runnable, not read
            // again when it runs; the uid is sent as-is even when empty, with the IMEI passed
            // separately.
            final String userType = DaTiBaApplication.getUserInfo().getUserType();
            final String uid = DaTiBaApplication.getUserInfo().getUserId();
            final String imei = CommonUtils.getImei(mContext);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mGetXmlPagerTaskId = DTBTaskEngine.getInstance().doGetXmlPager(prCode, userType,
                            imei, uid, "0", getGetXmlPaperListener());
                }
            }, 1000);
            if (mProgressDialog == null) {
                mProgressDialog = DialogManager.showProgressDialog(mContext,
                        R.string.dialog_progress_download_paper_wait_please);
            }
            LogTracer.printLogLevelDebug(TAG, "GetXmlPagerTask start.");
        }

    }

    private GetXmlPaperListener getGetXmlPaperListener() {
        if (mGetXmlPaperListener == null) {
            mGetXmlPaperListener = new GetXmlPaperListener();
        }
        return mGetXmlPaperListener;
    }

    /**
     * 是否重复回答问卷的任务
     */
    private class IsAgainAnswerListener implements DTBEngineListener{

        @Override
        public void onDTBEngineInProgress(int taskType, Object extra) {
        }

        @Override
        public void onDTBEngineSucceed(int taskType, int successCode, Object extra) {
            LogTracer.printLogLevelDebug(TAG, "IsAgainAnswerListener onDTBEngineSucceed");
            // Only success code 0 for the repeat-check task is acted on; the reply body then
            // decides whether the paper is fetched.
            if (taskType == DTBTaskType.IS_AGGAIN_ANSWER_TASK && successCode == 0) {
                // Reset before handling the reply, so a later tap can start a new check whatever
                // the reply says.
                mIsAgainAnswerTaskId = -1;
                try {
                    handleIsAgainAnswer(extra);
                } catch (JSONException e) {
                    // If the response is not valid JSON, it is logged and treated like a server
                    // error. The dialog is closed and no paper is fetched.
                    LogTracer.printException(e);
                    SystemInfo.Toast(mContext, R.string.server_busy);
                    dismissDialog();
                }
            }

        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String error) {
            LogTracer.printLogLevelDebug(TAG, "IsAgainAnswerListener onDTBEngineError");
            // Callbacks for other task types are ignored, leaving the id and dialog untouched.
            if (taskType == DTBTaskType.IS_AGGAIN_ANSWER_TASK) {
                mIsAgainAnswerTaskId = -1;
                if (errorCode == 3) { // 网络错误
                    SystemInfo.Toast(mContext, R.string.network_connect_failed);
                } else { // 其他错误
                    SystemInfo.Toast(mContext, R.string.server_busy);
                }
                dismissDialog();
            }
        }
    }


    /**
     * Decides from the repeat-check reply whether to continue; the dialog stays open when the
     * download is chained, since startGetXmlPagerTask reuses it.
     */
    private void handleIsAgainAnswer(Object extra) throws JSONException {
        if (extra == null || extra.equals("")) {
            startGetXmlPagerTask(mProjectInfo.getPr_Code());
            return;
        }

        String object = extra.toString();
        JSONObject jsonObject = new JSONObject(object);
        // optString returns "" for a missing key, so result is never null and a missing field
        // counts as allowed.
        String result = jsonObject.optString("result");

        // Example: {"result":"0"} or {} continue to the download; {"result":"1"} closes the dialog
        // and shows the already-answered toast.
        if (result.equals("0") || TextUtils.isEmpty(result)) {

            startGetXmlPagerTask(mProjectInfo.getPr_Code());
        } else {
            dismissDialog();
            SystemInfo.Toast(mContext, R.string.you_have_answered_this_question);
        }
    }

    private class GetXmlPaperListener implements DTBEngineListener {

        @Override
        public void onDTBEngineInProgress(int taskType, Object extra) {

        }

        @Override
        public void onDTBEngineSucceed(int taskType, int successCode, Object extra) {
            LogTracer.printLogLevelDebug(TAG, "GetXmlPaperListener onDTBEngineSucceed");
            // The dialog is dismissed after handling even when the payload is not a String, in
            // which case no activity opens.
            if (taskType == DTBTaskType.DOWNLOAD_XML_PAPER_TASK) {
                mGetXmlPagerTaskId = -1;
                handleGetXmlPagerSucceed(extra);
                dismissDialog();
            }

        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String error) {
            LogTracer.printLogLevelDebug(TAG, "GetXmlPaperListener onDTBEngineError");
            if (taskType == DTBTaskType.DOWNLOAD_XML_PAPER_TASK) {
                mGetXmlPagerTaskId = -1;
                // A non-empty server error text is shown as-is; an empty one falls back to the
                // generic busy message.
                if (errorCode == 3) { // 网络错误
                    SystemInfo.Toast(mContext, R.string.network_connect_failed);
                } else if (TextUtils.isEmpty(error)) { // 其他错误

                    SystemInfo.Toast(mContext, R.string.server_busy);
                } else {
                    SystemInfo.Toast(mContext, error);
                }

                dismissDialog();
            }

        }
    }

    /**
     * Opens QuestionActivity only for a String payload; any other type is ignored.
     */
    private void handleGetXmlPagerSucceed(Object extra) {
        if (extra instanceof String) {
            // 还原被转义的 XML 字符
            String xmlPagerStr = ((String) extra).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "'");

            Intent intent = QuestionActivity.generateIntent(mContext, mProjectInfo, null, xmlPagerStr, true);
            mContext.startActivity(intent);
        }

    }

    /**
     * Safe to call repeatedly; after the first call the field is null and later calls do nothing.
     */
    private void dismissDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }
}
