/*
 * Runs a one-key network test sequence on demand and returns the collected results to the calling
 * screen. In onCreate the shared OneKeyLiveVideoTestHelper is given this activity's handler, the
 * test type and the context, and then starts the SDK. From then on the helper's messages drive
 * everything through OneKeyTestHandler. REFRESH_NAME picks the current case index. REFRESH_VALUE
 * and SINGLE_CASE_FINISH update that case's progress row and append its parsed summary to
 * mTestResult. CASE_FINISH appends network and device info, waits, and shows the completion
 * dialog. Dismissing that dialog sets RESULT_OK with the text and the data bean, then finishes the
 * activity.
 */
package com.cmcc.datiba.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.engine.auto.executor.kpiparser.ExecutingResultParser;
import com.chinamobile.ots.videotest.popui.VideoTestPopFragment;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.chinamobile.ots_live_video.ui.LiveVideoFragment;
import com.cmcc.datiba.adapter.OTSTestHistoryAdapter;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.ots.CapacityExecutingManager;
import com.cmcc.datiba.utils.ots.OneKeyLiveVideoTestHelper;
import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.datiba.utils.ots.parser.CvsParser;
import com.cmcc.datiba.view.OneKeyTestCompleteDialog;
import com.cmcc.framework.log.LogTracer;
import com.evrerel.browse.popui.WebBrowers1;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.List;

/**
 * Screen that hosts the test run. The progress rows are in the layout, and the test's own UI
 * fragment is placed into layout_container when a case is about to start.
 */
public class OneKeyTestOnDemandActivity extends FragmentActivity implements
        View.OnClickListener {
    /**
     * Result extra keys filled in showTestFinishDialog. TEST_RESULT carries the accumulated text
     * and TEST_RESULT_JSON carries mOneKeyTestDataBean.
     */
    public static final String TEST_RESULT = "test_result";
    public static final String TEST_RESULT_JSON = "test_result_json";
    /**
     * Launch extra keys written by generateIntent and read back by receiveTestType.
     */
    private static final String INTENT_KEY_ONE_KEY_TEST_TYPE = "intent_key_one_key_test_type";
    private static final String INTENT_KEY_ONE_KEY_TEST_NUM = "intent_key_one_key_test_num";

    /**
     * Case indices that arrive as arg1 of REFRESH_NAME. The same value picks the progress row in
     * setProgressBar and the parser in parseCsv. Any other value leaves both untouched.
     */
    private static final int TEST_INDEX_DOWNLOAD_FILE = 0;
    private static final int TEST_INDEX_UPLOAD_FILE = 1;
    private static final int TEST_INDEX_WEB_SCAN = 2;
    private static final int TEST_INDEX_VIDEO_TEST = 3;
    private static final int TEST_INDEX_DEMAND_TEST = 4;

    private ProgressBar mProgressBarDownloadFile;
    private ProgressBar mProgressBarUploadFile;
    private ProgressBar mProgressBarWebScan;
    private ProgressBar mProgressBarVideoTest;
    private ProgressBar mProgressBarDemandTest;
    private TextView mTextViewDownloadFile;
    private TextView mTextViewUploadFile;
    private TextView mTextViewWebScan;
    private TextView mTextViewVideoTest;
    private TextView mTextViewDemandTest;
    private ImageView mViewStateInit;
    private ImageView mViewStateFirstTest;
    private ImageView mViewStateSecondTest;
    private ImageView mViewStateThirdTest;
    private ImageView mViewStateFourthTest;
    private ImageView mViewStateDemandTest;

    private static final String FILE_NOT_FOUND = "file_not_found";
    private static final String FILE_PARSE_FAILED = "file_parse_failed";
    private static final String TAG = OneKeyTestOnDemandActivity.class
            .getSimpleName();
    private Handler mOneKeyTestHandler;
    private ProgressDialog mProgressDialog;
    /**
     * Built up over the run: one parsed summary per finished case, then network info, ";" and
     * device info appended in handleTestFinished.
     */
    private StringBuffer mTestResult;
    /**
     * Index of the case now running. It is set only by REFRESH_NAME, so progress and summary
     * messages are credited to whichever case was named last.
     */
    private int mCurrentCaseIndex;
    private OneKeyLiveVideoTestHelper mOneKeyLiveVidemoTestHelper;
    private String mTestType;
    /**
     * Keeps the screen bright during the test. It is created in onCreate, acquired in onResume and
     * released in onPause.
     */
    private PowerManager.WakeLock mWakeLock;
    private ListView mListViewResultHistory;
    private OTSTestHistoryAdapter mOTSTestHistoryAdapter;

    /**
     * Builds the launch intent carrying the test type and the question number. The type is passed
     * on to the helper and the completion dialog, and the number is stored in the data bean.
     */
    public static Intent generateIntent(Context context, String testType,
            String questionNum) {
        Intent intent = new Intent(context, OneKeyTestOnDemandActivity.class);
        intent.putExtra(INTENT_KEY_ONE_KEY_TEST_TYPE, testType);
        intent.putExtra(INTENT_KEY_ONE_KEY_TEST_NUM, questionNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_test_on_demand);
        findViews();
        receiveTestType();
        mOneKeyLiveVidemoTestHelper = OneKeyLiveVideoTestHelper.getInstance();
        mOneKeyLiveVidemoTestHelper.setTestHandler(getOneKeyTestHandler());
        mOneKeyLiveVidemoTestHelper.setTestType(mTestType);
        mOneKeyLiveVidemoTestHelper.setContext(this);
        mOneKeyLiveVidemoTestHelper.initSDK();
        mTestResult = new StringBuffer();

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,
                TAG);
    }

    /**
     * mOneKeyTestDataBean is a field initializer, so it already exists when this runs from
     * onCreate.
     */
    private void receiveTestType() {
        mTestType = getIntent().getStringExtra(INTENT_KEY_ONE_KEY_TEST_TYPE);
        mOneKeyTestDataBean.setQuestionNum(getIntent().getStringExtra(INTENT_KEY_ONE_KEY_TEST_NUM));
    }

    /**
     * Binds the title, back button, progress rows, state icons and history list. The on-demand row
     * uses the layout ids with the "1" suffix.
     */
    private void findViews() {
        ((TextView) findViewById(R.id.text_view_title_bar))
                .setText(R.string.title_activity_one_key_test);
        View btnBack = this.findViewById(R.id.btn_back);
        btnBack.setVisibility(View.VISIBLE);
        btnBack.setOnClickListener(this);

        mProgressBarDownloadFile = (ProgressBar) findViewById(R.id.progressBar_download_file);
        mProgressBarUploadFile = (ProgressBar) findViewById(R.id.progressBar_upload_file);
        mProgressBarWebScan = (ProgressBar) findViewById(R.id.progressBar_web_scan);
        mProgressBarVideoTest = (ProgressBar) findViewById(R.id.progressBar_video_test);
        mProgressBarDemandTest = (ProgressBar) findViewById(R.id.progressBar_video_test1);
        mTextViewDownloadFile = (TextView) findViewById(R.id.textView_progress_value_first_test);
        mTextViewUploadFile = (TextView) findViewById(R.id.textView_progress_value_second_test);
        mTextViewWebScan = (TextView) findViewById(R.id.textView_progress_value_third_test);
        mTextViewVideoTest = (TextView) findViewById(R.id.textView_progress_value_fourth_test);
        mTextViewDemandTest = (TextView) findViewById(R.id.textView_progress_value_fourth_test1);

        mViewStateInit = (ImageView) findViewById(R.id.imageView_sdk_init_state);
        mViewStateFirstTest = (ImageView) findViewById(R.id.imageView_first_test_state);
        mViewStateSecondTest = (ImageView) findViewById(R.id.imageView_second_test_state);
        mViewStateThirdTest = (ImageView) findViewById(R.id.imageView_third_test_state);
        mViewStateFourthTest = (ImageView) findViewById(R.id.imageView_fourth_test_state);
        mViewStateDemandTest = (ImageView) findViewById(R.id.imageView_third_test_state1);

        mListViewResultHistory = (ListView) findViewById(R.id.listView_test_message);
        mOTSTestHistoryAdapter = new OTSTestHistoryAdapter(this);
        mListViewResultHistory.setAdapter(mOTSTestHistoryAdapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != mOneKeyTestHandler) {
            mOneKeyTestHandler.removeCallbacksAndMessages(null);
        }
        dismissProgressDialog();
        if (null != mOneKeyLiveVidemoTestHelper) {
            mOneKeyLiveVidemoTestHelper.unregisterObserver();
            mOneKeyLiveVidemoTestHelper.close();
            mOneKeyLiveVidemoTestHelper = null;
        }
        OTSEngine.close();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                exitTest();
                break;

            default:
                break;
        }
    }

    /**
     * Creates the handler lazily on first use. That first use is in onCreate, so the handler is
     * bound to the main thread's looper and all messages run on the UI thread.
     */
    private Handler getOneKeyTestHandler() {
        if (null == mOneKeyTestHandler) {
            mOneKeyTestHandler = new OneKeyTestHandler();
        }
        return mOneKeyTestHandler;
    }

    /**
     * Dispatches helper and executor messages. Each case updates the UI or advances the run;
     * unknown codes are ignored.
     */
    private class OneKeyTestHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case OneKeyLiveVideoTestHelper.HANDLER_TOAST_CODE:
                    if (msg.obj != null) {
                        Toast.makeText(OneKeyTestOnDemandActivity.this, msg.obj.toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                    break;

                case OneKeyLiveVideoTestHelper.HANDLER_INIT_SUCCEED:
                    LogTracer.printLogLevelDebug(TAG,
                            "Handler handle init succeed!");
                    SystemInfo.Toast(OneKeyTestOnDemandActivity.this,
                            R.string.ots_test_init_success);
                    mViewStateInit
                            .setImageResource(R.drawable.icon_test_state_complete);
                    // Starts the test half a second after init succeeds. It checks the helper for
                    // null because onDestroy may have released it in the meantime.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (null != mOneKeyLiveVidemoTestHelper) {
                                mOneKeyLiveVidemoTestHelper.startOneKeyTest();
                            }
                        }
                    }, 500);
                    break;

                case CapacityExecutingManager.CASE_FINISH:
                    LogTracer.printLogLevelDebug(TAG,
                            "OneKeyTestHandler, CASE_FINISH");
                    handleTestFinished();
                    break;

                case CapacityExecutingManager.TEST_INTERRUPT:
                    LogTracer.printLogLevelDebug(TAG,
                            "OneKeyTestHandler, TEST_INTERRUPT");
                    SystemInfo.Toast(OneKeyTestOnDemandActivity.this,
                            R.string.ots_test_interrupted);
                    break;

                case CapacityExecutingManager.SINGLE_CASE_FINISH:
                    LogTracer.printLogLevelDebug(TAG,
                            "OneKeyTestHandler, SINGLE_CASE_FINISH");
                    // A finished case is always shown as 100 %, whatever the last REFRESH_VALUE
                    // reported. Only a String[] payload is treated as report paths.
                    setProgressBar(mCurrentCaseIndex, 100);
                    if (msg.obj instanceof String[]) {
                        String[] reportPaths = (String[]) msg.obj;
                        extractSingleTestResult(reportPaths);
                    }
                    break;

                case OneKeyLiveVideoTestHelper.HANDLER_TASK_DOWNLOAD_CODE:
                    if (null != msg.obj) {
                        // The payload is cast unchecked, so the sender must put a
                        // List<DownloadTaskObject> in obj.
                        List<DownloadTaskObject> taskObjects = (List<DownloadTaskObject>) msg.obj;
                        mOneKeyLiveVidemoTestHelper.createDownloadTaskDialog("任务列表", taskObjects);
                    }
                    break;

                case CapacityExecutingManager.REFRESH_VALUE:
                    LogTracer.printLogLevelDebug(TAG,
                            "OneKeyTestHandler, REFRESH_VALUE");
                    // Progress messages flagged NOT_SHOW_KPI neither add a history line nor move a
                    // progress bar.
                    if (CapacityExecutingManager.NOT_SHOW_KPI == msg.arg2)
                        break;
                    ExecutingResultParser info = (ExecutingResultParser) msg.obj;
                    // A null parser still adds an empty history line, but leaves the progress bar
                    // unchanged.
                    String history = combineResult(info);
                    mOTSTestHistoryAdapter.addItem(history);
                    // Scrolls the history list to the newest line.
                    mListViewResultHistory.setSelection(mOTSTestHistoryAdapter.getCount() - 1);
                    if (info != null) {
                        int value = getIntegerValue(info.getTotalProgress());
                        setProgressBar(mCurrentCaseIndex, value);
                    }
                    break;

                case CapacityExecutingManager.REFRESH_NAME:
                    LogTracer.printLogLevelDebug(TAG,
                            "OneKeyTestHandler, REFRESH_NAME");
                    mCurrentCaseIndex = msg.arg1;
                    break;

                // The payload names the test type; after 3 s launchTestDisplay swaps in the
                // matching test fragment.
                case CapacityExecutingManager.CASE_PRE_START:
                    LogTracer.printLogLevelDebug(TAG,
                            "mHandler receive msg, CASE_PRE_START");
                    if (msg.obj instanceof String) {
                        final String testType = (String) msg.obj;
                        postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                launchTestDisplay(testType);
                            }
                        }, 3000);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Builds one history line. It adds the download or upload label only for those two indices,
     * then the raw total progress and "%". Example: index 0 with "45.5" gives the download label
     * followed by "45.5%".
     */
    private String combineResult(ExecutingResultParser info) {
        StringBuilder result = new StringBuilder("");
        if (info != null) {
            if (mCurrentCaseIndex == TEST_INDEX_DOWNLOAD_FILE) {
                result.append(getString(R.string.ots_test_history_download_file));
            } else if (mCurrentCaseIndex == TEST_INDEX_UPLOAD_FILE) {
                result.append(getString(R.string.ots_test_history_upload_file));
            }
            result.append(info.getTotalProgress());
            result.append("%");
        }
        return result.toString();
    }

    /**
     * Closes out the run. Network and device info are read from the helper before close(). A
     * progress dialog shows at once, and 20000 ms later it is replaced by the completion dialog.
     */
    private void handleTestFinished() {
        mOneKeyLiveVidemoTestHelper.setTestFinished();
        mOneKeyLiveVidemoTestHelper.unregisterObserver();
        mTestResult.append(mOneKeyLiveVidemoTestHelper
                .getNetInfo(mOneKeyTestDataBean));
        mTestResult.append(";");
        mTestResult.append(mOneKeyLiveVidemoTestHelper
                .getDeviceInfo(mOneKeyTestDataBean));
        mOneKeyLiveVidemoTestHelper.close();
        mOneKeyTestHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissProgressDialog();
                showTestFinishDialog();
            }
        }, 20000);
        mProgressDialog = DialogManager
                .showProgressDialog(this, R.string.ots_test_updating_result);
    }

    /**
     * Safe to call whether or not a dialog was ever shown; it only dismisses one that exists.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Parses only the first report path that contains ".summary.". Example: ["a.detail.csv",
     * "a.summary.csv"] parses only the second. With no such path nothing is appended.
     */
    private void extractSingleTestResult(String[] reportPaths) {
        for (String filePathStr : reportPaths) {
            LogTracer.printLogLevelRelease(TAG, "reportPaths = "
                    + filePathStr);
            if (filePathStr.contains(TARGET_SIGN)) {
                mTestResult.append(setTestResult(mCurrentCaseIndex, filePathStr));
                break;
            }
        }
    }

    /**
     * Maps the type code to a test UI fragment and hides the history list so the fragment has
     * room. Codes other than these three do nothing.
     */
    private void launchTestDisplay(String testType) {
        if ("02001".equals(testType)) {
            LogTracer.printLogLevelDebug(TAG,
                    "mHandler receive msg, OTS_CAPABILITY_ID_BROWSE");
            WebBrowers1 fragment2 = new WebBrowers1();
            testInCurrentActivity(fragment2);
            mListViewResultHistory.setVisibility(View.GONE);
        } else if ("02011".equals(testType)) {
            LogTracer.printLogLevelDebug(TAG,
                    "mHandler receive msg, OTS_CAPABILITY_ID_VIDEO");
            VideoTestPopFragment fragment2 = new VideoTestPopFragment();
            Bundle bundle = new Bundle();
            bundle.putString("app_package_name", getPackageName());
            fragment2.setArguments(bundle);
            testInCurrentActivity(fragment2);
            mListViewResultHistory.setVisibility(View.GONE);
        } else if ("02015".equals(testType)) {
            LogTracer.printLogLevelDebug(TAG,
                    "mHandler receive msg, OTS_CACAPABILITY_ID_LIVEVIDEO");
            LiveVideoFragment fragment3 = new LiveVideoFragment();
            Bundle bundle = new Bundle();
            bundle.putString("app_package_name", getPackageName());
            fragment3.setArguments(bundle);
            testInCurrentActivity(fragment3);
            mListViewResultHistory.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces whatever fragment is in the container. commitAllowingStateLoss is used because this
     * runs from a delayed runnable, possibly after state was saved, when a plain commit would
     * throw.
     */
    private void testInCurrentActivity(Fragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        transaction.replace(R.id.layout_container, fragment);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Truncates the progress text to an int. Example: "87.6" gives 87. Null, empty or non-numeric
     * text makes parseDouble throw; that is logged and 0 is returned.
     */
    private int getIntegerValue(String totalProgress) {
        if (TextUtils.isEmpty(totalProgress)) {
            LogTracer.printLogLevelDebug(TAG,
                    "getIntegerValue, totalProgress is null!");
        }
        int result = 0;
        try {
            result = (int) Double.parseDouble(totalProgress);
        } catch (Exception e) {
            LogTracer.printException(e);
        }
        return result;
    }

    /**
     * Out-of-range values are only logged and are still passed to the bar and label. The
     * completion icon is set only at exactly 100, and an unknown index changes nothing.
     */
    private void setProgressBar(int index, int value) {
        if (value > 100 || value < 0) {
            LogTracer.printLogLevelDebug(TAG,
                    "setProgressBar, value is invalid!");
        }
        String progressValue = value + "%";
        switch (index) {
            case TEST_INDEX_DOWNLOAD_FILE:
                mProgressBarDownloadFile.setProgress(value);
                mTextViewDownloadFile.setText(progressValue);
                if (value == 100) {
                    mViewStateFirstTest
                            .setImageResource(R.drawable.icon_test_state_complete);
                }
                break;
            case TEST_INDEX_UPLOAD_FILE:
                mProgressBarUploadFile.setProgress(value);
                mTextViewUploadFile.setText(progressValue);
                if (value == 100) {
                    mViewStateSecondTest
                            .setImageResource(R.drawable.icon_test_state_complete);
                }
                break;
            case TEST_INDEX_WEB_SCAN:
                mProgressBarWebScan.setProgress(value);
                mTextViewWebScan.setText(progressValue);
                if (value == 100) {
                    mViewStateThirdTest
                            .setImageResource(R.drawable.icon_test_state_complete);
                }
                break;
            case TEST_INDEX_VIDEO_TEST:
                mProgressBarVideoTest.setProgress(value);
                mTextViewVideoTest.setText(progressValue);
                if (value == 100) {
                    mViewStateFourthTest
                            .setImageResource(R.drawable.icon_test_state_complete);
                }
                break;
            case TEST_INDEX_DEMAND_TEST:
                mProgressBarDemandTest.setProgress(value);
                mTextViewDemandTest.setText(progressValue);
                if (value == 100) {
                    mViewStateDemandTest
                            .setImageResource(R.drawable.icon_test_state_complete);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Marker that picks out the summary report among the paths of a finished case.
     */
    private static final String TARGET_SIGN = ".summary.";
    /**
     * Shared result bean. It gets the question number at launch, is filled by each CSV parser, and
     * is returned to the caller as TEST_RESULT_JSON.
     */
    private OneKeyTestDataBean mOneKeyTestDataBean = new OneKeyTestDataBean();

    /**
     * Returns the parsed text for the given case, which extractSingleTestResult appends to
     * mTestResult.
     */
    private String setTestResult(int index, String csvPath) {
        return parseCsv(index, csvPath);
    }

    /**
     * Routes the summary file to the parser for the case type; each parser also fills
     * mOneKeyTestDataBean. An unknown index yields "".
     */
    private String parseCsv(int index, String filePath) {
        String result = "";
        switch (index) {
            case TEST_INDEX_DOWNLOAD_FILE:
                result = CvsParser.parseDownloadTestCsv(filePath,
                        mOneKeyTestDataBean);
                break;
            case TEST_INDEX_UPLOAD_FILE:
                result = CvsParser.parseUploadTestCsv(filePath,
                        mOneKeyTestDataBean);
                break;
            case TEST_INDEX_WEB_SCAN:
                result = CvsParser.parseWebScanCsv(filePath, mOneKeyTestDataBean);
                break;
            case TEST_INDEX_VIDEO_TEST:
                result = CvsParser.parseVideoTestCsv(filePath, mOneKeyTestDataBean);
                break;
            case TEST_INDEX_DEMAND_TEST:
                result = CvsParser.parseLiveVideoTestCsv(filePath, mOneKeyTestDataBean);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Any dismissal of the completion dialog returns RESULT_OK with both extras and closes the
     * screen.
     */
    private void showTestFinishDialog() {
        OneKeyTestCompleteDialog dialog = new OneKeyTestCompleteDialog(
                OneKeyTestOnDemandActivity.this, mTestType);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Intent intent = new Intent();
                intent.putExtra(TEST_RESULT, mTestResult.toString());
                intent.putExtra(TEST_RESULT_JSON, mOneKeyTestDataBean);
                OneKeyTestOnDemandActivity.this.setResult(RESULT_OK, intent);
                OneKeyTestOnDemandActivity.this.finish();
            }
        });
        dialog.show();
    }

    /**
     * Confirming quits without calling setResult, so the caller receives RESULT_CANCELED and no
     * results.
     */
    private void exitTest() {
        AlertDialog.Builder builder = new AlertDialog.Builder(OneKeyTestOnDemandActivity.this);
        builder.setMessage(getString(R.string.dialog_confirm_quit_one_key_test));
        builder.setTitle(R.string.dialog_tips);
        builder.setPositiveButton(R.string.dialog_button_ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        OneKeyTestOnDemandActivity.this.finish();
                    }
                });
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.create().show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key goes through the same quit confirmation as the title-bar back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitTest();
            // consume the key so the confirmation dialog decides whether to leave
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the release in onPause, so the screen stays lit only while this activity is
        // in the foreground.
        if(mWakeLock!=null){
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(mWakeLock!=null){
            mWakeLock.release();
        }
    }
}
