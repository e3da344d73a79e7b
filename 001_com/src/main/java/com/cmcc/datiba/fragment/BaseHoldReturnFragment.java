/*
 * Shows a pull-to-refresh list of projects and, when a row is tapped, downloads that project's XML
 * paper through the task engine. Subclasses supply startRefreshTask, which onResume calls on every
 * resume, and they override the success and retry hooks. Engine results come back through the
 * DTBEngineListener callbacks, which reset the matching task id so a new request can start. The
 * two task-id fields guard against overlapping requests: -1 means idle and any other value means a
 * request is pending. A progress dialog is shown only for the paper download and is dismissed when
 * it succeeds or fails.
 */
package com.cmcc.datiba.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.adapter.QuestionnaireParticipantAdapter;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class BaseHoldReturnFragment extends BaseListFragment implements DTBEngineListener,
        AdapterView.OnItemClickListener {

    private static final String TAG = HoldFragment.class.getSimpleName();

    /**
     * Id of the pending project-list request, or -1 when none is running; subclasses check it
     * before starting one, and both engine callbacks reset it.
     */
    protected int mGetJsonProjectTaskId = -1;

    /**
     * The same guard for the paper download: a tap while a download is pending is ignored.
     */
    private int mGetXmlPagerTaskId = -1;

    protected QuestionnaireParticipantAdapter mAdapter;

    /**
     * Non-null only while a download dialog is showing; dismissDialog nulls it so the next
     * download creates a new one.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Row last tapped; subclasses pass it to the next screen once its paper has arrived.
     */
    protected ProjectInfo mCurrentSelectedBean;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        mAdapter = new QuestionnaireParticipantAdapter(getActivity());

        mPullToRefreshListView.setAdapter(mAdapter);
        // 设置刷新的模式
        mPullToRefreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        // Row taps go to onItemClick, which shifts the position by one before reading the adapter.
        mPullToRefreshListView.setOnItemClickListener(this);

        return view;
    }

    private void startGetXmlPagerTask(String pr_code) {

        // Allows only one download at a time; the id holds the engine's return value until a
        // callback resets it to -1.
        if (mGetXmlPagerTaskId == -1) {
            // The version is fixed at 1 and sent as the string "1".
            int un_ver = 1;
            String un_type = DaTiBaApplication.getUserInfo().getUserType();
            String un_code = DaTiBaApplication.getUserInfo().getUserId();
            String phoneId = CommonUtils.getImei(getActivity());
            mGetXmlPagerTaskId = DTBTaskEngine.getInstance().doGetXmlPager(pr_code, un_type, phoneId, un_code,
                    String.valueOf(un_ver), this);

            // The null check keeps a single dialog even if this method runs again before
            // dismissDialog.
            if (null == mProgressDialog) {
                mProgressDialog = DialogManager.showProgressDialog(getActivity(),
                        R.string.dialog_progress_download_paper_wait_please);
            }

            LogTracer.printLogLevelDebug(TAG, "GetXmlPagerTask start.");
        }
    }

    /**
     * Hook that runs right after showRetryView when the list request fails with
     * GET_JSON_PROJECT_FAILED; it does nothing here.
     */
    protected void onShowRetryView() {

    }

    /**
     * 处理获取项目列表成功后的数据展示
     * 
     * @param extraData
     *            json指令所带的数据
     */
    protected void handleGetZanCunJsonProjectTaskSuccess(Object extraData) {

        // Any payload that is not a List leaves the adapter's current rows unchanged.
        if (extraData instanceof List<?>) {
            List<ProjectInfo> projectInfoList = (ArrayList<ProjectInfo>) extraData;
            mAdapter.setProjectInfoList(projectInfoList);
        }
    }

    @Override
    public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {

        LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");

        // 1: project list task, 6: xml paper task
        if (taskType == DTBTaskType.GET_JSON_PROJECT) {
            // Only a zero code resets the guard, fills the list and ends the refresh.
            if (succeedCode == 0) {
                // The guard is cleared before the hook runs, so the hook could start another
                // refresh.
                mGetJsonProjectTaskId = -1;
                handleGetZanCunJsonProjectTaskSuccess(extraData);
                refreshFinished();
            }

        } else if (taskType == DTBTaskType.DOWNLOAD_XML_PAPER_TASK) {
            // The guard is cleared whatever the payload is; the subclass hook decides whether the
            // payload is usable.
            mGetXmlPagerTaskId = -1;
            handleGetXmlPagerSucceed(extraData);
            // Calling this again after a subclass has already dismissed the dialog does nothing,
            // because of the null check.
            dismissDialog();
        }
    }

    @Override
    public void onDTBEngineError(int taskType, int errorCode, String reason) {

        LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
        if (taskType == DTBTaskType.GET_JSON_PROJECT) {
            // Cleared first so that a retry is possible after every kind of error.
            mGetJsonProjectTaskId = -1;
            // 101: no content, 3: no network
            if (errorCode == DTBTaskResult.GET_JSON_PROJECT_FAILED) {
                showRetryView();
                onShowRetryView();
                // Emptied so that old rows do not stay in the adapter behind the retry view.
                mAdapter.clearProjectInfoList();
            } else if (errorCode == 3) {
                SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
            } else if (TextUtils.isEmpty(reason)) {
                SystemInfo.Toast(getActivity(), R.string.server_busy);
            } else {
                SystemInfo.Toast(getActivity(), reason);
            }
            // Stops the pull-to-refresh indicator for every list error, including the branches
            // that only show a toast.
            refreshFinished();
        } else if (taskType == DTBTaskType.DOWNLOAD_XML_PAPER_TASK) {
            mGetXmlPagerTaskId = -1;
            if (errorCode == 3) {
                SystemInfo.Toast(getActivity(), R.string.network_connect_failed);
            } else if (TextUtils.isEmpty(reason)) {
                SystemInfo.Toast(getActivity(), R.string.server_busy);
            } else {
                SystemInfo.Toast(getActivity(), reason);
            }
            dismissDialog();
        }
    }

    @Override
    public void onDTBEngineInProgress(int taskType, Object extraData) {

        LogTracer.printLogLevelDebug(TAG, "onDTBEngineInProgress");
    }

    /**
     * 处理在线问卷下载试题成功的业务逻辑
     * 
     * @param extraData
     */
    protected void handleGetXmlPagerSucceed(Object extraData) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Position 0 is ignored and position n reads adapter item n-1. For example, tapping
        // position 3 selects item 2.
        if (position != 0) {
            mCurrentSelectedBean = mAdapter.getItem(position - 1);
            startGetXmlPagerTask(mCurrentSelectedBean.getPr_Code());
        }

    }

    protected void dismissDialog() {

        if (null != mProgressDialog) {
            mProgressDialog.dismiss();
            // Nulled so that startGetXmlPagerTask shows a new dialog for the next download.
            mProgressDialog = null;
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        boolean isHaveTempSave = AppSettingManager.readIsHaveTempSave(getActivity());
        boolean isHaveCommitQuestion = AppSettingManager.readIsHaveCommitQuestion(getActivity());
        // If either flag is set, both are cleared together, so each flag is acted on only once.
        if (isHaveTempSave || isHaveCommitQuestion) {
            AppSettingManager.saveIsHaveTempSave(getActivity(), false);
            AppSettingManager.saveIsHaveCommitQuestion(getActivity(), false);
        }
        showListView();

        // A refresh is attempted on every resume; the subclass's task-id guard drops it while a
        // request is still pending.
        startRefreshTask();
    }
}
