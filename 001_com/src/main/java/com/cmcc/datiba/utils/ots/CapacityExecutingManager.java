/*
 * Shows a progress dialog that cannot be cancelled while a list of test cases runs on the auto
 * test engine, and reports results to a registered listener. startTest sets up the engine with an
 * app id, a language, a hashed plan id and a project code. It then registers a
 * CapacityExecutingObserver that posts Messages to the shared handler, starts a ten-second network
 * refresh timer and shows the dialog. The handler updates the case name, KPI labels, overall
 * percentage and a strip with one cell per case, using caseIndex and mExecuteListSize as shared
 * state. isTestFinished blocks a second run until CASE_FINISH arrives.
 */
package com.cmcc.datiba.utils.ots;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.ScreenUtil;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.DecimalFormatUtil;
import com.chinamobile.ots.util.jcommon.MD5Builder;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.view.CircleProgress;
import com.example.datiba.servey.R;

import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Held as a process-wide singleton created by getInstance. The dialog and all its views are built
 * once in the constructor and reused for every run.
 */
public class CapacityExecutingManager {

    /**
     * Sent unchanged to setProjectCode at the start of every run.
     */
    private static final String OTS_ENGINE_INFO_PROJECT_CODE = "700087";
    /**
     * Placed before the uid and timestamp when the plan id is built, before hashing.
     */
    private static final String PROBE_ID = "1012";
    /**
     * Report paths from the latest SINGLE_CASE_FINISH message that carried a String array; they
     * are passed straight to the listener.
     */
    private String[] mReportPath;
    /**
     * 当前用例索引
     */
    private int caseIndex;

    /**
     * What codes posted by CapacityExecutingObserver and handled by the handler below, so each
     * value must stay distinct.
     */
    public static final int SINGLE_CASE_FINISH = 8;
    public static final int TEST_INTERRUPT = 10;
    public static final int CASE_FINISH = 9;
    /**
     * Passed to the observer's setNotShowKPI, where 1 flags section KPIs as hidden. Their
     * REFRESH_VALUE messages then carry arg2 = 1, equal to this constant, and are skipped, while
     * final and progress KPIs carry 0 and are shown.
     */
    public static final int NOT_SHOW_KPI = 1;

    /**
     * Posted before each case starts; the handler resets all KPI labels to placeholders.
     */
    public static final int CASE_PRE_START = 6;


    // 正在测试用例名称
    public static final int REFRESH_NAME = 3;
    // 测试KPI情况的
    public static final int REFRESH_VALUE = 2;

    /**
     * Posted by the timer every 10 seconds to refresh the network label while the dialog is
     * showing.
     */
    public static final int REFRESH_NETWORK = 4;
    /**
     * Carries the elapsed seconds that the observer counts for "03001" cases.
     */
    public static final int REFRESH_HTTP = 5;

    /**
     * 当前测试网络
     */
    private TextView networkText;

    /**
     * 测试用例名称
     */
    private TextView textExampleName;

    /**
     * 测试用例个数
     */
    private TextView exampleValue;

    /**
     * Holds the segment strip. Child j is a horizontal row whose child 0 is case j's cell and
     * child 1 is a 2dp separator, which the handler recolours by caseIndex.
     */
    private LinearLayout layoutProgress;

    /**
     * 正在测试指标名称
     */
    private TextView leftOne;
    /**
     * Four label/value pairs are filled from the parser's indicators. leftOne also shows elapsed
     * time for "03001" cases.
     */
    private TextView leftOneValue;

    private TextView leftTwo;
    private TextView leftTwoValue;

    private TextView rightOne;
    private TextView rightOneValue;

    private TextView rightTwo;
    private TextView rightTwoValue;

    /**
     * Overall progress across all cases, 0 to 100.
     */
    private ProgressBar mProgressBar;
    private TextView textProgress;

    private static CapacityExecutingManager instance;
    private OTSHelper.OTSTestListener mOTSTestListener;
    private Dialog mDialog;
    private Context mContext;
    /**
     * Network refresh timer. It is cancelled before a new one starts, on CASE_FINISH and in close.
     */
    private Timer mTimer;
    private TimerTask timerTask;
    /**
     * Last overall percentage string computed by getProgress.
     */
    private String progressValue;

    /**
     * Taken from the engine again on each startTest.
     */
    private AutoEngineManager mAutoEngineManager;
    private CapacityExecutingObserver mCapacityExecutingObserver;

    /**
     * Case count of the current run and the divisor in every progress calculation. startTest only
     * sets it when the count is above zero.
     */
    private int mExecuteListSize = 0;
    private CircleProgress mProgressView;

    /**
     * True when idle. It becomes false on a successful startTest and true again only when
     * CASE_FINISH is handled.
     */
    private boolean isTestFinished = true;

    public boolean isTestFinished(){
        return isTestFinished;
    }

    /**
     * Drops the singleton so the next getInstance builds new views with a new context. The timer
     * task checks handler for null before posting, so nulling it stops the network refreshes.
     */
    public void close(){
        instance = null;
        if (mTimer != null)
            mTimer.cancel();
        handler = null;
        mContext = null;
    }
    /**
     * Asks the engine to stop and cancels the observer's one-second timer. isTestFinished is not
     * touched here and stays false until the engine reports CASE_FINISH.
     */
    public void stopTest(){
        if(mAutoEngineManager != null) {
            mAutoEngineManager.stopTestEngine();
        }
        if(mCapacityExecutingObserver != null) {
            mCapacityExecutingObserver.stopTest();
        }
    }
    /**
     * Builds the views and dialog at once from the given context, so that context is the one the
     * dialog is attached to.
     */
    private CapacityExecutingManager(Context context){
        mContext = context;
        initViews();
    }

    /**
     * Double-checked creation. The context is used only on the first call; later calls return the
     * existing instance whatever context they pass.
     */
    public static CapacityExecutingManager getInstance(Context context){
        if(instance == null){
            synchronized (CapacityExecutingManager.class){
                if(instance == null)
                    instance = new CapacityExecutingManager(context);
            }
        }
        return instance;
    }
    /**
     * While a run is active, the request is rejected through onTestFailed. An empty list only
     * shows a toast and leaves all state unchanged.
     */
    public void startTest(ArrayList<String> execute) {
        if(!isTestFinished) {
            notifyTestFailed(mContext.getString(R.string.ots_test_waiting_for_test_finish));
            return;
        }
        ArrayList<String> executeList = execute;
        if (executeList.size() > 0) {
            // Recorded before the engine starts, because the handler's progress maths divides by
            // it as soon as messages arrive.
            mExecuteListSize = executeList.size();
            isTestFinished = false;
            mAutoEngineManager = OTSEngine.getAutoEngineManager();

            mAutoEngineManager
                    .setAppID(DaTiBaApplication.getInstance().getPackageName());
            mAutoEngineManager.setLanguage("zh");

            try {
                // The plan id is PROBE_ID + uid + a 14-digit yyyyMMddHHmmss timestamp, MD5-hashed
                // and prefixed "SP", so two starts in the same second by one uid give the same id.
                // If MD5 is unavailable, the trace is printed and no plan id is set.
                String planID = PROBE_ID + DataCenter.getInstance().getUid()
                        + DateFormater.format("yyyyMMddHHmmss", System.currentTimeMillis());
                planID = "SP" + MD5Builder.getMD5(planID);
                mAutoEngineManager.setPlanID(planID);
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            mAutoEngineManager.setProjectCode(OTS_ENGINE_INFO_PROJECT_CODE);

            // The observer receives this manager's handler, so every engine callback becomes a
            // message processed on the handler's thread.
            mCapacityExecutingObserver = new CapacityExecutingObserver(mContext,
                    mAutoEngineManager, handler);
            mCapacityExecutingObserver.setNotShowKPI(NOT_SHOW_KPI);
            // The observer is registered before startTestEngine, so it is in place when the engine
            // begins reporting.
            mAutoEngineManager.registerObserver(mCapacityExecutingObserver);
            mAutoEngineManager.startTestEngine("", executeList, false);

            // The timer's first tick has zero delay, so the network label is requested right away.
            launchTimer();
            showDialog(layoutProgress, executeList);
        }  else {
                // 测试用例集为空
                Toast.makeText(mContext, "请先选择用例！", Toast.LENGTH_LONG).show();
            }
    }
    public void setOTSListener(OTSHelper.OTSTestListener listener) {
        mOTSTestListener = listener;
    }
    /**
     * The dialog ignores back presses and outside touches. Only the remove button or a CASE_FINISH
     * message closes it.
     */
    private void initViews(){
        isTestFinished = true;
        View view = LayoutInflater.from(mContext).inflate(
                R.layout.show_result, null);
        mProgressView = (CircleProgress)view.findViewById(R.id.circleProgress);
        mProgressView.startAnim();
        layoutProgress = (LinearLayout) view
                .findViewById(R.id.layoutProgress);

        mDialog = new Dialog(mContext);

        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.setContentView(view);

        exampleValue = (TextView) view.findViewById(R.id.examplevalue);
        textProgress = (TextView) view.findViewById(R.id.progressbar_text);

        leftOne = (TextView) view.findViewById(R.id.left_one);
        leftOneValue = (TextView) view.findViewById(R.id.left_one_value);

        leftTwo = (TextView) view.findViewById(R.id.left_two);
        textExampleName = (TextView) view.findViewById(R.id.example_name);
        leftTwoValue = (TextView) view.findViewById(R.id.left_two_value);

        rightOne = (TextView) view.findViewById(R.id.right_one);
        rightOneValue = (TextView) view.findViewById(R.id.right_one_value);

        rightOne = (TextView) view.findViewById(R.id.right_one);
        rightTwo = (TextView) view.findViewById(R.id.right_two);
        rightTwoValue = (TextView) view.findViewById(R.id.right_two_value);

        networkText = (TextView) view.findViewById(R.id.network_text);

        mProgressBar = (ProgressBar) view.findViewById(R.id.progressbar_updown);
        ViewGroup.LayoutParams layoutParams = mProgressBar.getLayoutParams();
        // The bar is 3/5 of the screen width; for example, a 1080 px screen gives a 648 px bar.
        // The strip below uses the same width so the two line up.
        layoutParams.width = (ScreenUtil.getScreenWidth(mContext) * 3 / 5);
        mProgressBar.setLayoutParams(layoutParams);

        // Dismisses first, then stops the engine. Later REFRESH_VALUE messages are dropped because
        // the dialog is no longer showing.
        view.findViewById(R.id.logo_remove).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                stopTest();
            }
        });
    }

    /**
     * Resets every label to its placeholder, rebuilds the strip for this list's size and shows the
     * case count before displaying the dialog.
     */
    private void showDialog(LinearLayout view, ArrayList<String> executeList) {
        textExampleName.setText("正在获取....");
        networkText.setText("正在获取....");

        leftOne.setText("指标");
        leftOneValue.setText("--");

        leftTwo.setText("指标");
        leftTwoValue.setText("--");

        rightOne.setText("指标");
        rightOneValue.setText("--");

        rightTwo.setText("指标");
        rightTwoValue.setText("--");

        initProgress(view, executeList.size());

        exampleValue.setText("" + executeList.size());
        mDialog.show();
    }
    /**
     * Splits the strip width evenly across the cases. With a 648 px strip and 3 cases, each row is
     * a (216 − 2dp) px grey cell plus a 2dp separator, so each row totals 216 px. A single case
     * hides the strip but still builds its cell.
     */
    private void initProgress(LinearLayout layoutProgress, int size) {
        textProgress.setText("0%");
        mProgressBar.setProgress(0);

        if (size <= 1) {
            layoutProgress.setVisibility(View.GONE);
        } else {
            layoutProgress.setVisibility(View.VISIBLE);
        }
        // The dialog is reused, so segments from the previous run must be removed before new ones
        // are added.
        layoutProgress.removeAllViews();
        // 进度界面根据用例个数进行均分
        ViewGroup.LayoutParams layoutParams = layoutProgress.getLayoutParams();
        layoutParams.width = (ScreenUtil.getScreenWidth(mContext) * 3 / 5);
        layoutProgress.setLayoutParams(layoutParams);
        for (int j = 0; j < size; j++) {
            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.HORIZONTAL);

            TextView textFront = new TextView(mContext);
            textFront.setBackgroundResource(R.color.grayslate);
            textFront
                    .setWidth(((ScreenUtil.getScreenWidth(mContext) * 3 / 5) / size)
                            - (ScreenUtil.DipToPixels(mContext, 2)));
            layout.addView(textFront);

            TextView textlast = new TextView(mContext);
            if (size == 1) {
                textFront.setBackgroundResource(R.color.grayslate);
            } else {
                textlast.setBackgroundResource(R.color.yellow);
            }
            textlast.setWidth(ScreenUtil.DipToPixels(mContext, 2));
            layout.addView(textlast);
            // The last separator takes the cell colour, so only the gaps between cases are yellow.
            if (j == size - 1) {
                textlast.setBackgroundResource(R.color.grayslate);
            }
            layoutProgress.addView(layout);
        }
    }

    /**
     * Maps indicators 4, 2 and 1 to leftTwo, rightOne and rightTwo. Indicator 3 goes to leftOne
     * only when the test type is known and is not "03001". A null parser clears the labels only
     * once the test has finished.
     */
    private synchronized void updateTextView(ExecutingResultParser parser) {
        if (parser == null && isTestFinished()) {
            leftTwo.setText("指标");
            leftTwoValue.setText("--");

            rightOne.setText("指标");
            rightOneValue.setText("--");

            rightTwo.setText("指标");
            rightTwoValue.setText("--");

            leftOne.setText("指标");
            leftOneValue.setText("--");
        }
        if (parser != null) {
            leftTwo.setText(parser.getIndicators4());
            leftTwoValue.setText(parser.getPropertyValue4());

            rightOne.setText(parser.getIndicators2());
            rightOneValue.setText(parser.getPropertyValue2());
            // Keeps the right-hand value to one line so a long value does not push the layout
            // down.
            rightOneValue.setLines(1);

            rightTwo.setText(parser.getIndicators1());
            rightTwoValue.setText(parser.getPropertyValue1());

            String testType = parser.getTestType();
            // 03001 类用例在此位置显示测试时长
            if (testType != null && !testType.equals("03001")) {
                leftOne.setText(parser.getIndicators3());
                leftOneValue.setText(parser.getPropertyValue3());
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates the manager, so the
     * engine and timer threads reach the views only through messages processed here.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case CapacityExecutingManager.REFRESH_NETWORK:
                    if (mDialog.isShowing()) {
                        networkText
                                .setText(NetworkUtil
                                        .getCurrentNetwork(mContext));
                    }
                    break;

                case CapacityExecutingManager.REFRESH_NAME:// 更新正在测试用例名称
                    // arg1 is the engine's case index for the running case. Progress maths and
                    // strip colouring both read it.
                    caseIndex = msg.arg1;

                    // When the name equals the placeholder text, only the network label is
                    // refreshed and the case name is left alone.
                    if (msg.obj.toString().equals("正在获取...")){
                        if (mDialog.isShowing()) {
                            networkText
                                    .setText(NetworkUtil
                                            .getCurrentNetwork(mContext));
                        }
                    }else {
                        // Removes a fixed prefix from the case file name before showing it.
                        String str = msg.obj.toString().replace("和粉任务_", "");
                        textExampleName.setText(str);
                    }

                    break;

                case CapacityExecutingManager.REFRESH_VALUE:

                    // Skips KPI kinds that the observer marked hidden through arg2.
                    if (CapacityExecutingManager.NOT_SHOW_KPI != msg.arg2) {
                        ExecutingResultParser parser = (ExecutingResultParser) msg.obj;
                        if (parser == null || parser == null || mDialog == null)
                            return;
                        // Updates are dropped once the dialog has been dismissed, for example
                        // after the remove button.
                        if (!mDialog.isShowing())
                            return;
                        updateTextView(parser);

                        /***
                         * 进度包含100时视为当前用例测试结束
                         */
                        if (parser.getTotalProgress().contains("100") && caseIndex == mExecuteListSize - 1) {
                            // Reached when the last case reports total progress containing "100",
                            // so the bar shows exactly 100 instead of a rounded share.
                            textProgress.setText("100%");
                            mProgressBar.setProgress(100);
                        } else {
                            // Scales case-local progress into this case's share of the whole run;
                            // see getProgress for a worked example.
                            progressValue = getProgress(parser.getTotalProgress());
                            textProgress.setText(progressValue + "%");
                            mProgressBar.setProgress((int) Math
                                    .round(Double.parseDouble(progressValue)));
                        }
                        // Any case whose total progress contains "100" turns its strip cell blue,
                        // and the bar moves to the end of that case's share.
                        if (parser.getTotalProgress().contains("100")) {
                            int num = (int) Math.round(Double.parseDouble(getProgress("100")));
                            mProgressBar.setProgress(num);
                            ((LinearLayout) layoutProgress.getChildAt(caseIndex)).getChildAt(0)
                                    .setBackgroundResource(R.color.blue);
                        }

                    }
                    break;

                case CapacityExecutingManager.REFRESH_HTTP:
                    // Overrides leftOne, which updateTextView leaves alone for "03001" cases, so
                    // elapsed seconds stay visible there.
                    leftOne.setText("测试时长：");
                    leftOneValue.setText(msg.obj + "s");
                    break;

                case CapacityExecutingManager.CASE_PRE_START:
                    // obj here is the test type sent by the observer. Whatever branch runs, the
                    // name ends as the placeholder until the next REFRESH_NAME.
                    if (msg.obj.toString().equals("正在获取...")){
                        if (mDialog.isShowing()) {
                            networkText
                                    .setText(NetworkUtil
                                            .getCurrentNetwork(mContext));
                        }
                    }else {
                        String str = msg.obj.toString().replace("和粉任务_", "");
                        textExampleName.setText(str);
                    }
                    textExampleName.setText("正在获取...");
                    leftTwo.setText("指标");
                    leftTwoValue.setText("--");

                    rightOne.setText("指标");
                    rightOneValue.setText("--");

                    rightTwo.setText("指标");
                    rightTwoValue.setText("--");

                    leftOne.setText("指标");
                    leftOneValue.setText("--");


                    break;

                // Text uses integer division; for example, caseIndex 1 of 3 gives 2*100/3 = 66%.
                // The bar uses getProgress("100") = 66.667, which rounds to 67. Both the cell and
                // its separator turn blue, and an out-of-range index skips only the UI part.
                case CapacityExecutingManager.SINGLE_CASE_FINISH:
                    // 每条测试用例结束的消息处理，在这个里面可以实现进度的刷新
                    if (caseIndex <= (mExecuteListSize - 1) && caseIndex >= 0) {
                        textProgress.setText((caseIndex + 1) * 100/ mExecuteListSize + "%"); mProgressBar
                                .setProgress((int) Math.round(Double
                                        .parseDouble(getProgress("100"))));
                        ((LinearLayout) layoutProgress.getChildAt(caseIndex)).getChildAt(0)
                                .setBackgroundResource(R.color.blue);
                        ((LinearLayout) layoutProgress.getChildAt(caseIndex)).getChildAt(1)
                                .setBackgroundResource(R.color.blue);
                    }
                    // Report paths are forwarded to the listener after each case, not once at the
                    // end.
                    if (msg.obj instanceof String[]) {
                        mReportPath = (String[]) msg.obj;
                        notifyTestSuccess(mReportPath);
                    }
                    break;

                // Clears the busy flag, stops the network timer, detaches the observer and closes
                // the dialog. No listener callback is made here.
                case CapacityExecutingManager.CASE_FINISH:
                    isTestFinished = true;
                    if (mTimer != null)
                        mTimer.cancel();
                    mAutoEngineManager.unregisterObserver();
                    if(mDialog != null)
                        mDialog.dismiss();
                    break;
                // Only forwards the interruption to the listener; dialog and busy state are
                // unchanged.
                case CapacityExecutingManager.TEST_INTERRUPT:
                    notifyTestInterrupted();
                    break;

                default:
                    break;
            }
        };
    };

    /**
     * Each case owns 100/mExecuteListSize percent. For 3 cases, caseIndex 1 and str "50" give
     * 1*33.333 + 33.333*0.5 = 50.0, formatted by format3. It returns an empty string when
     * caseIndex is not below the case count, and str must parse as a double.
     */
    private String getProgress(String str) {
        int testCase = caseIndex; // 当前正在测试的用例索引
        String proValue = "";
        double dTestProgress = Double.parseDouble(str) / 100.0;
        double valuePer = 100.0 / mExecuteListSize;
        if(testCase < mExecuteListSize) {
            double itemTestPro = testCase * valuePer;
            proValue = DecimalFormatUtil.format3(itemTestPro + valuePer * dTestProgress);
            return proValue;
        }
        return proValue;

    }

    /**
     * 启动定时器
     */
    private void launchTimer() {

        // A running timer is cancelled first so repeated starts never leave two timers posting.
        if (mTimer != null)
            mTimer.cancel();
        mTimer = new Timer();
        timerTask = new TimerTask() {
            @Override
            public void run() {
                if (handler != null) {
                    handler.sendEmptyMessage(REFRESH_NETWORK);
                }
            }
        };
        // Fixed rate with zero delay: one refresh right away, then every 10 seconds until
        // cancelled.
        mTimer.scheduleAtFixedRate(timerTask, 0, 10000);
    }

    /**
     * Each notify helper does nothing when no listener has been set.
     */
    private void notifyTestSuccess(String... reportPath) {
        if (mOTSTestListener != null) {
            mOTSTestListener.onTestSucceed(reportPath);
        }
    }

    private void notifyTestFailed(String errorMesg) {
        if (mOTSTestListener != null) {
            mOTSTestListener.onTestFailed(errorMesg);
        }
    }

    private void notifyTestInterrupted() {
        if (mOTSTestListener != null) {
            mOTSTestListener.onTestInterrupted();
        }
    }
}
