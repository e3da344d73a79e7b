/*
 * Runs a one-key network test and shows its progress, then hands the collected results back to the
 * caller. onCreate reads the test type and question number from the launching Intent, registers
 * OneKeyTestHandler with the OneKeyTestHelper singleton and starts SDK initialisation; the
 * init-succeed message then starts the test 500 ms later. Later messages drive the screen:
 * REFRESH_NAME picks the current case index, REFRESH_VALUE updates the history list and that
 * case's progress row, and SINGLE_CASE_FINISH parses that case's summary report. CASE_FINISH adds
 * network and device info and shows the completion dialog 20 seconds later; dismissing that dialog
 * returns mTestResult and mOneKeyTestDataBean through setResult.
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
import com.cmcc.datiba.adapter.OTSTestHistoryAdapter;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.datiba.utils.ots.CapacityExecutingManager;
import com.cmcc.datiba.utils.ots.OneKeyTestHelper;
import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.datiba.utils.ots.parser.CvsParser;
import com.cmcc.datiba.view.OneKeyTestCompleteDialog;
import com.cmcc.framework.log.LogTracer;
import com.evrerel.browse.popui.WebBrowers1;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;

import java.util.List;

/**
 * Only the back button is wired to onClick; all test progress arrives as messages on
 * OneKeyTestHandler, which is created in onCreate and so runs on the main thread.
 */
public class OneKeyTestActivity extends FragmentActivity implements View.OnClickListener
{
    private static final String TAG = OneKeyTestActivity.class.getSimpleName();

    /**
     * Result extra holding the text built in mTestResult: per-case parse results, then network
     * info, ";" and device info.
     */
    public static final String TEST_RESULT = "test_result";

    /**
     * Result extra holding mOneKeyTestDataBean; putExtra accepts it as an object, so the bean type
     * must be Serializable or Parcelable.
     */
    public static final String TEST_RESULT_JSON = "test_result_json";

    /**
     * Written by generateIntent and read back in receiveTestType; both must use this same key.
     */
    private static final String INTENT_KEY_ONE_KEY_TEST_TYPE = "intent_key_one_key_test_type";

    private static final String INTENT_KEY_ONE_KEY_TEST_NUM = "intent_key_one_key_test_num";

    /**
     * Marks the summary report among the paths sent with SINGLE_CASE_FINISH; only the first path
     * containing it is parsed.
     */
    private static final String TARGET_SIGN = ".summary.";

    private static final String FILE_NOT_FOUND = "file_not_found";

    private static final String FILE_PARSE_FAILED = "file_parse_failed";

    // 下载
    private static final int TEST_INDEX_DOWNLOAD_FILE = 0;

    // 上传
    private static final int TEST_INDEX_UPLOAD_FILE = 1;

    // 页面浏览
    private static final int TEST_INDEX_WEB_SCAN = 2;

    // 单独视频测试
    private static final int TEST_INDEX_VIDEO_TEST = 3;

    /**
     * Created lazily and used both for helper messages and for the delayed 20-second completion
     * runnable; onDestroy clears everything queued on it.
     */
    private Handler mOneKeyTestHandler;

    /**
     * Shared singleton; onDestroy closes it and sets this field to null, so later runnables must
     * check it for null.
     */
    private OneKeyTestHelper mOneKeyTestHelper;

    /**
     * May be null if the launching Intent lacks the extra; launchTestDisplay only reacts to
     * "02001" (web browse) and "02011" (video).
     */
    private String mTestType;

    /**
     * Set from msg.arg1 on REFRESH_NAME and read by the progress, history and CSV code, so it must
     * use the TEST_INDEX numbering 0 to 3; before any REFRESH_NAME it is 0, the download row.
     */
    private int mCurrentCaseIndex;

    /**
     * Per-case results are appended with no separator between them; only the network and device
     * parts are joined with ";".
     */
    private StringBuffer mTestResult;

    /**
     * Keeps the screen on, dimmed, while the activity is in the foreground: acquired in onResume
     * and released in onPause, so the two calls stay balanced.
     */
    private PowerManager.WakeLock mWakeLock;

    private ProgressBar mProgressBarDownloadFile;

    private ProgressBar mProgressBarUploadFile;

    private ProgressBar mProgressBarWebScan;

    private ProgressBar mProgressBarVideoTest;

    private TextView mTextViewDownloadFile;

    private TextView mTextViewUploadFile;

    private TextView mTextViewWebScan;

    private TextView mTextViewVideoTest;

    private ImageView mViewStateInit;

    private ImageView mViewStateFirstTest;

    private ImageView mViewStateSecondTest;

    private ImageView mViewStateThirdTest;

    private ImageView mViewStateFourthTest;

    private ListView mListViewResultHistory;

    private OTSTestHistoryAdapter mOTSTestHistoryAdapter;

    /**
     * Filled in stages: question number from the Intent, then each CSV parser, then network and
     * device info, before it is returned as TEST_RESULT_JSON.
     */
    private OneKeyTestDataBean mOneKeyTestDataBean = new OneKeyTestDataBean();

    /**
     * Shown while the 20-second wait before the completion dialog runs; dismissed by the delayed
     * runnable.
     */
    private ProgressDialog mProgressDialog;

    /**
     * 生成携带测试类型和题号的Intent对象
     * @param context
     * @param testType    测试类型
     * @param questionNum 题号
     * @return Intent
     */
    public static Intent generateIntent(Context context, String testType, String questionNum)
    {
        // The result set on completion reaches the caller only if it starts this activity for a
        // result.
        Intent intent = new Intent(context, OneKeyTestActivity.class);
        intent.putExtra(INTENT_KEY_ONE_KEY_TEST_TYPE, testType);
        intent.putExtra(INTENT_KEY_ONE_KEY_TEST_NUM, questionNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_key_test);
        // Views are bound first because the handler registered below updates them.
        findViews();
        // Must run before setTestType so the helper receives the type from the Intent rather than
        // null.
        receiveTestType();
        mOneKeyTestHelper = OneKeyTestHelper.getInstance();
        mOneKeyTestHelper.setTestHandler(getOneKeyTestHandler());
        mOneKeyTestHelper.setTestType(mTestType);
        mOneKeyTestHelper.setContext(this);
        // Called after the handler, type and context are set on the helper; the
        // HANDLER_INIT_SUCCEED message handled below is what starts the actual test.
        mOneKeyTestHelper.initSDK();
        mTestResult = new StringBuffer();
        PowerManager powerManager = (PowerManager)getSystemService(POWER_SERVICE);
        // Created here but not held until onResume acquires it.
        mWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, TAG);
    }

    private void receiveTestType()
    {
        mTestType = getIntent().getStringExtra(INTENT_KEY_ONE_KEY_TEST_TYPE);
        // getStringExtra returns null when the caller did not supply a question number.
        mOneKeyTestDataBean.setQuestionNum(getIntent().getStringExtra(INTENT_KEY_ONE_KEY_TEST_NUM));
    }

    private void findViews()
    {
        TextView barTitle = (TextView)findViewById(R.id.text_view_title_bar);
        barTitle.setText(R.string.title_activity_one_key_test);
        View backView = findViewById(R.id.btn_back);
        backView.setVisibility(View.VISIBLE);
        // The title-bar back button shares the same quit confirmation as the hardware back key.
        backView.setOnClickListener(this);

        mProgressBarDownloadFile = (ProgressBar)findViewById(R.id.progressBar_download_file);
        mProgressBarUploadFile = (ProgressBar)findViewById(R.id.progressBar_upload_file);
        mProgressBarWebScan = (ProgressBar)findViewById(R.id.progressBar_web_scan);
        mProgressBarVideoTest = (ProgressBar)findViewById(R.id.progressBar_video_test);
        mTextViewDownloadFile = (TextView)findViewById(R.id.textView_progress_value_first_test);
        mTextViewUploadFile = (TextView)findViewById(R.id.textView_progress_value_second_test);
        mTextViewWebScan = (TextView)findViewById(R.id.textView_progress_value_third_test);
        mTextViewVideoTest = (TextView)findViewById(R.id.textView_progress_value_fourth_test);
        mViewStateInit = (ImageView)findViewById(R.id.imageView_sdk_init_state);
        mViewStateFirstTest = (ImageView)findViewById(R.id.imageView_first_test_state);
        mViewStateSecondTest = (ImageView)findViewById(R.id.imageView_second_test_state);
        mViewStateThirdTest = (ImageView)findViewById(R.id.imageView_third_test_state);
        mViewStateFourthTest = (ImageView)findViewById(R.id.imageView_fourth_test_state);
        mListViewResultHistory = (ListView)findViewById(R.id.listView_test_message);
        // Collects the progress lines added on each REFRESH_VALUE message.
        mOTSTestHistoryAdapter = new OTSTestHistoryAdapter(this);
        mListViewResultHistory.setAdapter(mOTSTestHistoryAdapter);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if (mOneKeyTestHandler != null)
        {
            // Drops pending callbacks such as the 3-second fragment launch and the 20-second
            // completion dialog, so they never touch a destroyed activity.
            mOneKeyTestHandler.removeCallbacksAndMessages(null);
        }
        if (mOneKeyTestHelper != null)
        {
            // The observer is unregistered before close, matching the order used in
            // handleTestFinished.
            mOneKeyTestHelper.unregisterObserver();
            mOneKeyTestHelper.close();
            // Setting null makes the pending 500 ms start runnable, posted on a separate Handler
            // not cleared above, skip starting the test.
            mOneKeyTestHelper = null;
        }
        OTSEngine.close();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.btn_back:
            exitTest();
            break;
        default:
            break;
        }

    }

    /**
     * Called once from onCreate; later uses read mOneKeyTestHandler directly.
     */
    private Handler getOneKeyTestHandler()
    {
        if (mOneKeyTestHandler == null)
        {
            mOneKeyTestHandler = new OneKeyTestHandler();
        }
        return mOneKeyTestHandler;
    }

    /**
     * Builds one history line: a label for download or upload cases, then the raw progress and
     * "%". For example index 1 with progress "45.0" gives the upload label plus "45.0%"; web scan
     * and video get no label, and a null info gives an empty string.
     */
    private String combineResult(ExecutingResultParser info)
    {
        StringBuilder result = new StringBuilder("");
        if (info != null)
        {
            if (mCurrentCaseIndex == TEST_INDEX_DOWNLOAD_FILE)
            {
                result.append(getString(R.string.ots_test_history_download_file));
            }
            else if (mCurrentCaseIndex == TEST_INDEX_UPLOAD_FILE)
            {
                result.append(getString(R.string.ots_test_history_upload_file));
            }
            result.append(info.getTotalProgress());
            result.append("%");
        }
        return result.toString();
    }

    /**
     * Finishes the run: marks the helper finished and stops its updates, appends network info, ";"
     * and device info (both also given the bean), then closes the helper. The completion dialog is
     * shown 20 seconds later behind a progress dialog; the dialog field is set after posting, but
     * the runnable only reads it once the delay has passed.
     */
    private void handleTestFinished()
    {
        mOneKeyTestHelper.setTestFinished();
        mOneKeyTestHelper.unregisterObserver();
        mTestResult.append(mOneKeyTestHelper.getNetInfo(mOneKeyTestDataBean));
        mTestResult.append(";");
        mTestResult.append(mOneKeyTestHelper.getDeviceInfo(mOneKeyTestDataBean));
        mOneKeyTestHelper.close();
        // 等待20秒后再显示测试完成弹窗
        mOneKeyTestHandler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                dismissProgressDialog();
                showTestFinishDialog();
            }
        }, 20000);
        mProgressDialog = DialogManager.showProgressDialog(this, R.string.ots_test_updating_result);
    }

    private void dismissProgressDialog()
    {
        // Guards against the runnable running without a progress dialog having been created.
        if (mProgressDialog != null)
        {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Parses only the first summary path. For example ["x.detail.csv", "x.summary.csv"] parses the
     * second entry with the current case index; if no path matches, nothing is appended for this
     * case.
     */
    private void extractSingleTestResult(String[] reportPaths)
    {
        for (String filePathStr : reportPaths)
        {
            LogTracer.printLogLevelRelease(TAG, "reportPaths = " + filePathStr);
            if (filePathStr.contains(TARGET_SIGN))
            {
                mTestResult.append(setTestResult(mCurrentCaseIndex, filePathStr));
                break;
            }
        }
    }

    /**
     * Swaps the live test view into layout_container for browse ("02001") and video ("02011")
     * cases and hides the history list, which then stays hidden; any other type leaves the screen
     * unchanged.
     */
    private void launchTestDisplay(String testType)
    {
        // 页面浏览测试
        if ("02001".equals(testType))
        {
            LogTracer.printLogLevelDebug(TAG, "mHandler receive msg, OTS_CAPABILITY_ID_BROWSE");
            Fragment switchFragment = new WebBrowers1();
            testInCurrentActivity(switchFragment);
            mListViewResultHistory.setVisibility(View.GONE);
            // 视频播放测试
        }
        else if ("02011".equals(testType))
        {
            LogTracer.printLogLevelDebug(TAG, "mHandler receive msg, OTS_CAPABILITY_ID_VIDEO");
            Fragment switchFragment = new VideoTestPopFragment();
            Bundle bundle = new Bundle(); // 用来传递app包名
            // VideoTestPopFragment receives the host package name through its arguments.
            bundle.putString("app_package_name", getPackageName());
            switchFragment.setArguments(bundle);
            testInCurrentActivity(switchFragment);
            mListViewResultHistory.setVisibility(View.GONE);
        }
    }

    private void testInCurrentActivity(Fragment switchFragment)
    {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        // replace removes whatever fragment the container held before, so switching between browse
        // and video shows only the newest one.
        transaction.replace(R.id.layout_container, switchFragment);
        // commitAllowingStateLoss()：它允许提交的Fragment Transaction在Activity状态被保存之后，也不会抛出异常，程序Crash。
        transaction.commitAllowingStateLoss();
    }

    /**
     * Truncates the decimal progress toward zero, so "87.9" gives 87. Null, empty or non-numeric
     * input makes parseDouble throw, and the catch turns that into 0.
     */
    private int getIntegerValue(String totalProgress)
    {
        if (TextUtils.isEmpty(totalProgress))
        {
            LogTracer.printLogLevelDebug(TAG, "getIntegerValue, totalProgress is null!");
        }
        int result = 0;
        try
        {
            result = (int)Double.parseDouble(totalProgress);
        }
        catch (Exception e)
        {
            LogTracer.printException(e);
        }
        return result;
    }

    /*
     * 更新对应测试项的进度条和进度值，进度为100时显示完成状态
     */
    private void setProgressBar(int index, int value)
    {
        // Out-of-range values are only logged and still applied; ProgressBar clamps the bar
        // itself, but the text shows the raw value, such as "120%".
        if (value > 100 || value < 0)
        {
            LogTracer.printLogLevelDebug(TAG, "setProgressBar, value is invalid!");
        }

        String progressValue = value + "%";
        switch (index)
        {
        case TEST_INDEX_DOWNLOAD_FILE:
            mProgressBarDownloadFile.setProgress(value);
            mTextViewDownloadFile.setText(progressValue);
            // The complete icon appears only at exactly 100, which SINGLE_CASE_FINISH forces even
            // if the last progress report was lower.
            if (value == 100)
            {
                mViewStateFirstTest.setImageResource(R.drawable.icon_test_state_complete);
            }
            break;
        case TEST_INDEX_UPLOAD_FILE:
            mProgressBarUploadFile.setProgress(value);
            mTextViewUploadFile.setText(progressValue);
            if (value == 100)
            {
                mViewStateSecondTest.setImageResource(R.drawable.icon_test_state_complete);
            }
            break;
        case TEST_INDEX_WEB_SCAN:
            mProgressBarWebScan.setProgress(value);
            mTextViewWebScan.setText(progressValue);
            if (value == 100)
            {
                mViewStateThirdTest.setImageResource(R.drawable.icon_test_state_complete);
            }
            break;
        case TEST_INDEX_VIDEO_TEST:
            mProgressBarVideoTest.setProgress(value);
            mTextViewVideoTest.setText(progressValue);
            if (value == 100)
            {
                mViewStateFourthTest.setImageResource(R.drawable.icon_test_state_complete);
            }
            break;
        default:
            break;
        }
    }

    /**
     * Delegates to parseCsv; the returned text is appended to mTestResult by
     * extractSingleTestResult.
     */
    private String setTestResult(int index, String csvPath)
    {
        return parseCsv(index, csvPath);
    }

    /**
     * Picks the parser matching the case index; each one also writes its figures into
     * mOneKeyTestDataBean. An index outside 0 to 3 returns "" and parses nothing.
     */
    private String parseCsv(int index, String filePath)
    {
        String result = "";
        switch (index)
        {
        case TEST_INDEX_DOWNLOAD_FILE:
            result = CvsParser.parseDownloadTestCsv(filePath, mOneKeyTestDataBean);
            break;
        case TEST_INDEX_UPLOAD_FILE:
            result = CvsParser.parseUploadTestCsv(filePath, mOneKeyTestDataBean);
            break;
        case TEST_INDEX_WEB_SCAN:
            result = CvsParser.parseWebScanCsv(filePath, mOneKeyTestDataBean);
            break;
        case TEST_INDEX_VIDEO_TEST:
            result = CvsParser.parseVideoTestCsv(filePath, mOneKeyTestDataBean);
            break;
        default:
            break;
        }
        return result;
    }

    private void showTestFinishDialog()
    {
        // The dialog is given the test type so it can match the kind of test that ran.
        OneKeyTestCompleteDialog dialog = new OneKeyTestCompleteDialog(this, mTestType);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener()
        {
            // Results are returned only when the dialog is dismissed, however that happens;
            // setResult must come before finish so the caller receives them.
            @Override
            public void onDismiss(DialogInterface arg0)
            {
                Intent intent = new Intent();
                intent.putExtra(TEST_RESULT, mTestResult.toString());
                intent.putExtra(TEST_RESULT_JSON, mOneKeyTestDataBean);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
        dialog.show();
    }

    /**
     * Confirming quits without calling setResult, so the caller gets the default RESULT_CANCELED
     * and no result extras.
     */
    private void exitTest()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.dialog_confirm_quit_one_key_test));
        builder.setTitle(R.string.dialog_tips);
        builder.setPositiveButton(R.string.dialog_button_ok, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                finish();
            }
        });
        // A null listener means Cancel only closes the dialog and the test keeps running.
        builder.setNegativeButton(R.string.dialog_button_cancel, null);
        builder.create().show();
    }

    /**
     * Non-static inner class, so it can reach the activity's fields and views directly; message
     * codes come from CapacityExecutingManager and OneKeyTestHelper.
     */
    private class OneKeyTestHandler extends Handler
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case CapacityExecutingManager.CASE_PRE_START:
                LogTracer.printLogLevelDebug(TAG, "mHandler receive msg, CASE_PRE_START");
                // The test type arrives in msg.obj; the 3-second delay is posted on this handler,
                // so onDestroy removes it if the activity closes first.
                if (msg.obj instanceof String)
                {
                    final String testType = (String)msg.obj;
                    postDelayed(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 延时展示对应的测试界面
                            launchTestDisplay(testType);
                        }
                    }, 3000);
                }
                break;
            case CapacityExecutingManager.REFRESH_VALUE:
                LogTracer.printLogLevelDebug(TAG, "OneKeyTestHandler, REFRESH_VALUE");
                // Messages flagged NOT_SHOW_KPI in arg2 update neither the history list nor the
                // progress bar.
                if (CapacityExecutingManager.NOT_SHOW_KPI == msg.arg2)
                {
                    break;
                }
                // A null obj is handled below, but an object of another type would fail this cast.
                ExecutingResultParser info = (ExecutingResultParser)msg.obj;
                // 需要在此处区分当前是哪一项，根据不同index显示不同的State;
                String history = combineResult(info);
                mOTSTestHistoryAdapter.addItem(history);
                // Scrolls the list to the newest line.
                mListViewResultHistory.setSelection(mOTSTestHistoryAdapter.getCount() - 1);
                if (info != null)
                {
                    int value = getIntegerValue(info.getTotalProgress());
                    setProgressBar(mCurrentCaseIndex, value);
                }
                break;
            case CapacityExecutingManager.REFRESH_NAME:
                LogTracer.printLogLevelDebug(TAG, "OneKeyTestHandler, REFRESH_NAME");
                // arg1 decides which progress row, history label and CSV parser the following
                // messages use.
                mCurrentCaseIndex = msg.arg1;
                break;
            case OneKeyTestHelper.HANDLER_INIT_SUCCEED:
                LogTracer.printLogLevelDebug(TAG, "Handler handle init succeed!");
                SystemInfo.Toast(OneKeyTestActivity.this, R.string.ots_test_init_success);
                mViewStateInit.setImageResource(R.drawable.icon_test_state_complete);

                // Created on the main thread here; the 500 ms gap lets the init toast and icon
                // show before the test starts.
                new Handler().postDelayed(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        if (mOneKeyTestHelper != null)
                        {
                            mOneKeyTestHelper.startOneKeyTest();
                        }
                    }
                }, 500);
                break;
            case CapacityExecutingManager.TEST_INTERRUPT:
                LogTracer.printLogLevelDebug(TAG, "OneKeyTestHandler, TEST_INTERRUPT");
                // Interruption only shows a toast; progress, index and results are left as they
                // are.
                SystemInfo.Toast(OneKeyTestActivity.this, R.string.ots_test_interrupted);
                break;
            case CapacityExecutingManager.SINGLE_CASE_FINISH:
                LogTracer.printLogLevelDebug(TAG, "OneKeyTestHandler, SINGLE_CASE_FINISH");
                // Marks the case complete before parsing, so the row shows 100% even if the report
                // has no summary path.
                setProgressBar(mCurrentCaseIndex, 100);
                if (msg.obj instanceof String[])
                {
                    String[] reportPaths = (String[])msg.obj;
                    extractSingleTestResult(reportPaths);
                }
                break;
            case CapacityExecutingManager.CASE_FINISH:
                LogTracer.printLogLevelDebug(TAG, "OneKeyTestHandler, CASE_FINISH");
                // Ends the whole run; any later progress messages are not expected once the helper
                // is closed there.
                handleTestFinished();
                break;
            case OneKeyTestHelper.HANDLER_TOAST_CODE:
                // 提示消息
                if (msg.obj != null)
                {
                    // Shows any text the helper sends, using the object's toString.
                    Toast.makeText(OneKeyTestActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
                break;
            case OneKeyTestHelper.HANDLER_TASK_DOWNLOAD_CODE:
                // 下载任务列表
                if (msg.obj != null)
                {
                    // Unchecked cast: the helper is expected to send a list of DownloadTaskObject;
                    // the list is passed to a helper dialog with a fixed title.
                    List<DownloadTaskObject> taskObjects = (List<DownloadTaskObject>)msg.obj;
                    mOneKeyTestHelper.createDownloadTaskDialog("任务列表", taskObjects);
                }
                break;
            default:
                break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Returning true consumes the back key so the activity only closes after the quit
        // confirmation.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            // 询问是否要退出测试
            exitTest();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        if (mWakeLock != null)
        {
            // Paired with the release in onPause, so the default reference counting stays at zero
            // while the activity is in the background.
            mWakeLock.acquire();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        if (mWakeLock != null)
        {
            mWakeLock.release();
        }
    }
}
