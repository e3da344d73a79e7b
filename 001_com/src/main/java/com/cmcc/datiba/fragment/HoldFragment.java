/*
 * Handles the temp-saved list. It requests projects with list argument 3, and logs start, success,
 * failed and end events through both analytics helpers. When a paper download succeeds, it
 * unescapes the XML text and opens ZanCunSampleActivity with the paper and the selected project.
 */
package com.cmcc.datiba.fragment;

import android.content.Intent;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.ZanCunSampleActivity;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;

public class HoldFragment extends BaseHoldReturnFragment {

    private static final String TAG = HoldFragment.class.getSimpleName();

    @Override
    protected void startRefreshTask() {

        // Does nothing while a list request is still pending.
        if (mGetJsonProjectTaskId == -1) {
            String unType = DaTiBaApplication.getUserInfo().getUserType();
            String unCode = DaTiBaApplication.getUserInfo().getUserId();
            mGetJsonProjectTaskId = DTBTaskEngine.getInstance().doGetJsonProject(getActivity(), unCode, 3, unType, this);
            LogTracer.printLogLevelDebug(TAG, "GetJsonProject Task Started!");

            // The start event is logged only when a request really begins, not when the guard
            // skips it.
            MATrackHelper.onGetTempSaveListStart(getActivity());
            BaiduDataStatisticsHelper.getInstance(getActivity()).onGetTempSaveListStart(getActivity());
        }
    }

    @Override
    protected void handleGetXmlPagerSucceed(Object extraData) {

        if (extraData instanceof String) {
            String xmlPagerString = (String) extraData;
            // Three entities are replaced, and &quot; becomes a single quote. For example, "&lt;q
            // a=&quot;1&quot;&gt;" becomes "<q a='1'>".
            xmlPagerString = xmlPagerString.replace("&lt;", "<");
            xmlPagerString = xmlPagerString.replace("&gt;",
                    ">");
            xmlPagerString = xmlPagerString.replace("&quot;", "'");
            Intent intent = new Intent();
            intent.putExtra("intent_extra_name_xml_pager", xmlPagerString);
            intent.putExtra("intent_extra_name_project_info", mCurrentSelectedBean);
            intent.setClass(getActivity(), ZanCunSampleActivity.class);
            startActivity(intent);
            // The base callback calls dismissDialog again after this returns, which then does
            // nothing.
            dismissDialog();
        }
    }

    @Override
    protected void handleGetZanCunJsonProjectTaskSuccess(Object extraData) {

        super.handleGetZanCunJsonProjectTaskSuccess(extraData);

        // On success both a success event and an end event are logged; on the no-content error
        // onShowRetryView logs failed and end instead.
        MATrackHelper.onGetTempSaveListSuccess(getActivity());
        BaiduDataStatisticsHelper.getInstance(getActivity()).onGetTempSaveListSuccess(getActivity());

        MATrackHelper.onGetTempSaveListEnd(getActivity());
        BaiduDataStatisticsHelper.getInstance(getActivity()).onGetTempSaveListEnd(getActivity());
    }


    @Override
    protected void onShowRetryView() {
        // Runs only for the no-content error code; network and other errors log no failed or end
        // event.
        MATrackHelper.onGetTempSaveListFailed(getActivity());
        BaiduDataStatisticsHelper.getInstance(getActivity()).onGetTempSaveListFailed(getActivity());

        MATrackHelper.onGetTempSaveListEnd(getActivity());
        BaiduDataStatisticsHelper.getInstance(getActivity()).onGetTempSaveListEnd(getActivity());
    }
}
