/*
 * Abstract screen that lists previously accessed samples in a pull-to-refresh list and opens a
 * chosen sample's questionnaire. onCreate calls initData, binds the shared views, calls the
 * subclass hooks initView and initListView, then starts a refresh, whose pull-down callback calls
 * the subclass's startRefreshTask. When startTask's engine request succeeds, its result replaces
 * mSampleList and a fresh adapter is attached. initSampleInfo fetches one sample's details and
 * launches QuestionActivity for a result, and a RESULT_OK return reloads the list. Each engine
 * request has a task id field that is -1 when idle, is reset in the callbacks and is cancelled in
 * onDestroy.
 */
package com.cmcc.datiba.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.cmcc.datiba.adapter.AccessSamplesAdapter;
import com.cmcc.datiba.bean.AccessSampleInfo;
import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.SampleInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskResult;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 访问过的样本基类,用于显示历史样本入口.
 */
public abstract class BaseSampleActivity extends BaseActivity implements View.OnClickListener,
        DTBEngineListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Replaced as a whole by the list the engine returns; items are never appended here.
     */
    protected ArrayList<AccessSampleInfo> mSampleList = new ArrayList<AccessSampleInfo>();
    /**
     * Stays null until the first successful fetch, which is why onDTBEngineError null-checks it.
     */
    private AccessSamplesAdapter mAdapter;

    protected PullToRefreshListView mSampleListView;
    protected View mNoDataView;
    protected View mRetry;

    /**
     * Not assigned in this class, so the log calls below use whatever a subclass stores.
     */
    protected String TAG;
    /**
     * -1 means no history-list request is pending; any other value is the engine's task id, kept
     * so onDestroy can cancel it.
     */
    private int GetJsonLookedSampleTaskId = -1; // 获取消息的taskId
    private int mGetSampleInfoTaskId = -1;

    /**
     * Request code for the questionnaire opened from a sample; onActivityResult matches on it.
     */
    private static final int REQUEST_CODE_COMMITED_QUESTIONNAIRE = 99999;

    /**
     * Passed to each adapter built in handleGetJsonLookedSampleTaskSuccess.
     */
    protected String mProjectName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_samples);

        // initData runs before any view lookup, so subclass data setup cannot use mSampleListView
        // or the retry views yet.
        initData();

        mSampleListView = (PullToRefreshListView) findViewById(R.id.pullToRefresh_listView);
        // Starts with no adapter; one is attached only when sample data arrives.
        mSampleListView.setAdapter(null);
        mSampleListView.setOnRefreshListener(this);
        // Only pull-down is enabled, so refreshes come through onPullDownToRefresh.
        mSampleListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        mNoDataView = findViewById(R.id.layout_no_data_sample);
        mRetry = findViewById(R.id.textView_retry_sample);
        mRetry.setOnClickListener(this);
        // The subclass hooks run after the shared views are bound, so they may use them.
        initView();
        initListView();

        showListView();
        // setRefreshing shows the spinner and, through the refresh listener, leads to
        // startRefreshTask for the first load.
        mSampleListView.setRefreshing();
    }

    protected void showListView() {
        mSampleListView.setVisibility(View.VISIBLE);
        mNoDataView.setVisibility(View.GONE);
    }

    protected void showRetryView() {
        mSampleListView.setVisibility(View.GONE);
        mNoDataView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.textView_retry_sample:
                showListView();
                // The list is shown again before refreshing, so the spinner is visible and the
                // pull-down path reissues the request.
                mSampleListView.setRefreshing();
                break;
        }
    }

    /**
     * Ends the spinner; called on both success and error of the list request.
     */
    protected void stopRefresh() {
        mSampleListView.onRefreshComplete();
    }

    protected abstract void startRefreshTask();

    protected abstract void initView();
    protected abstract void initData();
    protected abstract void initListView();


    protected void initSampleInfo(String prCode,String sCode) {
        // While an earlier sample-info request is pending the call does nothing, so repeated taps
        // start only one task.
        if (mGetSampleInfoTaskId == -1) {
            String uType = DaTiBaApplication.getUserInfo().getUserType();
            mGetSampleInfoTaskId = DTBTaskEngine.getInstance().doGetSampleInfoTask(prCode, sCode, uType, this);
        }
    }

    // 实际初始化数据的task
    protected void startTask(String prCode, String user_id, String ssid) {
        // Same guard as initSampleInfo: a second call while the list request is pending is
        // ignored.
        if (GetJsonLookedSampleTaskId == -1) {
            GetJsonLookedSampleTaskId = DTBTaskEngine.getInstance().doGetJsonLookedSample(prCode, user_id, ssid, this);
            LogTracer.printLogLevelDebug(TAG, "开始获取消息了");
        }
    }

    private void handleGetJsonLookedSampleTaskSuccess(Object extraData) {
        if (extraData instanceof List) {
            mSampleList = (ArrayList<AccessSampleInfo>) extraData;
            // A new adapter is built for every result instead of updating the old one.
            mAdapter = new AccessSamplesAdapter(this, mSampleList, mProjectName);
            mSampleListView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineSucceed");
        if (taskType == DTBTaskType.GET_JSON_LOOKEDSAMPLE) {
            if (succeedCode == 0) {
                // The id is cleared before the result is handled, so a later refresh can start a
                // new request.
                GetJsonLookedSampleTaskId = -1;
                handleGetJsonLookedSampleTaskSuccess(extraData);
                stopRefresh();
            }
        } else if(taskType == DTBTaskType.GET_SAMPLE_INFO_TASK) {
            // Reset regardless of the payload type, so another sample can be requested.
            mGetSampleInfoTaskId = -1;
            handleGetSampleInfoSuccess(extraData);
        }
    }

    private void handleGetSampleInfoSuccess(Object extraData) {
        if (extraData instanceof SampleInfo) {
            SampleInfo sampleInfo = (SampleInfo)extraData;
            // The sample is also stored on this activity's own launch intent, and the project info
            // and questionnaire XML are read back from extras that the launching screen put there.
            Intent intent = getIntent();
            intent.putExtra("intent_extra_name_sample_info", sampleInfo);
            ProjectInfo projectInfo = intent.getParcelableExtra("intent_extra_name_project_info");
            String xmlPaper = intent.getStringExtra("intent_extra_name_xml_pager");
            Intent questionIntent = QuestionActivity.generateIntent(this, projectInfo, sampleInfo, xmlPaper, true);
            startActivityForResult(questionIntent, REQUEST_CODE_COMMITED_QUESTIONNAIRE);
        }
    }

    @Override
    public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineError");
        if (taskType == DTBTaskType.GET_JSON_LOOKEDSAMPLE) {
            GetJsonLookedSampleTaskId = -1;
            // Only this failure code switches to the retry panel and empties the adapter; for any
            // other code the list stays visible and only the spinner stops.
            if (errorCode == DTBTaskResult.GET_JSON_LOOKEDSAMPLE_FAILED) {
                showRetryView();
                if (mAdapter != null) {
                    mAdapter.clearDataList();
                }
            }
            stopRefresh();
        } else if(taskType == DTBTaskType.GET_SAMPLE_INFO_TASK) {
            mGetSampleInfoTaskId = -1;
            // Uses a fixed message when the engine supplies no text.
            if (TextUtils.isEmpty(errorMsg)) {
                SystemInfo.Toast(this, R.string.toast_get_sample_info_failed);
            } else {
                SystemInfo.Toast(this, errorMsg);
            }
        }
    }

    @Override
    public void onDTBEngineInProgress(int taskType, Object extraData) {
        LogTracer.printLogLevelDebug(TAG, "onDTBEngineInProgress");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pending requests are cancelled by id and their ids set back to the idle value.
        if (GetJsonLookedSampleTaskId != -1) {
            DTBTaskEngine.getInstance().cancelTask(GetJsonLookedSampleTaskId);
            GetJsonLookedSampleTaskId = -1;
        }
        if (mGetSampleInfoTaskId != -1) {
            DTBTaskEngine.getInstance().cancelTask(mGetSampleInfoTaskId);
            mGetSampleInfoTaskId = -1;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The subclass decides which request a pull-down issues.
        startRefreshTask();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (REQUEST_CODE_COMMITED_QUESTIONNAIRE == requestCode) {
            if (RESULT_OK == resultCode) {
                // After a committed questionnaire the list is reloaded; setRefreshing shows the
                // spinner and startRefreshTask is also called directly, and the task-id guard in
                // startTask keeps a second list request from starting while one is pending.
                mSampleListView.setRefreshing();
                startRefreshTask();
            }
        }
    }
}
