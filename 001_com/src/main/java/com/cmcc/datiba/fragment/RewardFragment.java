/*
 * Shows the user's reward balance, links to the earn, exchange and spending-record screens, and
 * hosts an income list as a child fragment. Only one balance query runs at a time.
 * startQueryScoreTask stores the task id the engine returns. QueryScoreListener puts it back to -1
 * when the engine reports success or error for the query task type. Until then, calls from
 * onCreateView, onResume or a tap on the balance area only log. onDestroy cancels a query that is
 * still pending.
 */
package com.cmcc.datiba.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.activity.RewardExchangeActivity;
import com.cmcc.datiba.activity.RewardExpenditureDetailActivity;
import com.cmcc.datiba.activity.WebViewActivity;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.engine.DTBTaskType;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.utils.SerUrlS;

public class RewardFragment extends Fragment implements View.OnClickListener {

    private static final String TAG = RewardFragment.class.getSimpleName();
    /**
     * -1 means no balance query is pending; any other value is the engine's id for the running
     * query, used both to block a second start and to cancel it in onDestroy.
     */
    private int mQueryScoreTaskId = -1;
    /**
     * Created on first use by getQueryScoreListener and then reused, so every query reports to
     * this one instance.
     */
    private QueryScoreListener mQueryScoreListener;
    private TextView mTextViewRewardBalance;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_reward, container, false);
        initView(view);
        // onResume also calls startQueryScoreTask. If the query started here has not finished when
        // onResume runs, the id is still set, so that second call only logs and no duplicate query
        // is sent.
        startQueryScoreTask();

        return view;
    }

    private void initView(View view) {
        mTextViewRewardBalance = (TextView) view.findViewById(R.id.textView_reward_balance);

        view.findViewById(R.id.layout_reward_exchange).setOnClickListener(this);
        view.findViewById(R.id.layout_reward_earn).setOnClickListener(this);
        view.findViewById(R.id.layout_reward_expenditure_record).setOnClickListener(this);

        // A tap on the balance area asks for a fresh balance. While a query is still pending, the
        // tap does nothing beyond a log line.
        view.findViewById(R.id.layout_reward).setOnClickListener(this);

        initExchangeDetailFragment();
    }

    private void initExchangeDetailFragment() {
        // This uses the child fragment manager, and commit() runs asynchronously. A
        // RewardIncomeFragment is added only if none is registered under the tag yet.
        if (getChildFragmentManager().findFragmentByTag("Reward income") != null) {
            return;
        }
        final FragmentTransaction ft = getChildFragmentManager().beginTransaction();

        Fragment fragment = new RewardIncomeFragment();
        ft.add(R.id.layout_list_container, fragment, "Reward income");

        ft.commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_reward_earn:
                String title = getString(R.string.title_activity_earn_reward);
                // The page address is the base server constant plus the page name, and
                // WebViewActivity gets it together with the localized title.
                String url = SerUrlS.SERVER_URL5 + "getIntegralTheWay.jsp";
                Intent intent = WebViewActivity.generateParamIntent(getActivity(), url, title);
                startActivity(intent);
                break;
            case R.id.layout_reward_exchange:
                Intent balanceIntent = new Intent(getActivity(), RewardExchangeActivity.class);
                startActivity(balanceIntent);
                break;
            case R.id.layout_reward_expenditure_record:
                startActivity(new Intent(getActivity(), RewardExpenditureDetailActivity.class));
                break;
            case R.id.layout_reward:
                startQueryScoreTask();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startQueryScoreTask();
    }

    private QueryScoreListener getQueryScoreListener() {
        if (mQueryScoreListener == null) {
            mQueryScoreListener = new QueryScoreListener();
        }

        return mQueryScoreListener;
    }

    private void startQueryScoreTask() {
        // The phone number is read on every call, even when a query is already pending and nothing
        // new starts.
        String phoneNum = DaTiBaApplication.getUserInfo().getMobilePhone();
        if (mQueryScoreTaskId == -1) {
            mQueryScoreTaskId = DTBTaskEngine.getInstance().doQueryScoreTask(phoneNum, getQueryScoreListener());
            LogTracer.printLogLevelDebug(TAG,"QueryScoreTask start! PhoneNum = " + phoneNum);

            // Start events are sent only when a query really starts, so each is matched by one end
            // event from the success or error callback.
            MATrackHelper.onGetRewardBalanceStart(getActivity());
            BaiduDataStatisticsHelper.getInstance(getActivity()).onGetRewardBalanceStart(getActivity());

        } else {
            LogTracer.printLogLevelDebug(TAG,"QueryScoreTask has already start");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Only a pending query is cancelled. Resetting the id keeps the fragment's state
        // consistent with no query in flight.
        if (mQueryScoreTaskId != -1) {
            DTBTaskEngine.getInstance().cancelTask(mQueryScoreTaskId);
            mQueryScoreTaskId = -1;
        }
    }

    /**
     * Being an inner class, the listener reads and writes the fragment's task id and balance view
     * directly. Callbacks for other task types are only logged.
     */
    private class QueryScoreListener implements DTBEngineListener {

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            LogTracer.printLogLevelDebug(TAG,"onDTBEngineSucceed");
            // 38 is the query score task type
            if (taskType == DTBTaskType.QUERY_SCORE_TASK) {
                // Cleared before the analytics calls so that the next tap or resume can start
                // a new query, whatever the code or payload.
                mQueryScoreTaskId = -1;
                MATrackHelper.onGetRewardBalanceEnd(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetRewardBalanceEnd(getActivity());
                // A nonzero code or non-String payload is otherwise ignored.
                if (succeedCode == 0 && extraData instanceof String) {
                    String balance = (String) extraData;

                    // The balance is stored in the shared user info as well as shown here, so code
                    // that reads the user info later gets the new value.
                    DaTiBaApplication.getUserInfo().setRewardBalance(balance);
                    mTextViewRewardBalance.setText(balance);

                    MATrackHelper.onGetRewardBalanceSuccess(getActivity());
                    BaiduDataStatisticsHelper.getInstance(getActivity()).onGetRewardBalanceSuccess(getActivity());
                }
            }
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            LogTracer.printLogLevelDebug(TAG,"onDTBEngineError");
            if (taskType == DTBTaskType.QUERY_SCORE_TASK) {
                // The id is cleared on error just as on success, so the next tap or resume tries
                // the query again.
                mQueryScoreTaskId = -1;

                MATrackHelper.onGetRewardBalanceEnd(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetRewardBalanceEnd(getActivity());

                // An error sends both the end and the failed events. A success with a nonzero code
                // or a non-String payload sends only the end event.
                MATrackHelper.onGetRewardBalanceFailed(getActivity());
                BaiduDataStatisticsHelper.getInstance(getActivity()).onGetRewardBalanceFailed(getActivity());
            }
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
            // Progress reports change nothing in the view.
            LogTracer.printLogLevelDebug(TAG,"onDTBEngineInProgress");
        }
    }
}
