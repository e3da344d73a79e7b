/*
 * Lets the user type feedback of up to FEEDBACK_COUNT_LIMIT characters, shows how many are left,
 * and sends it with device and app details to the server. onCreate wires the views,
 * OnTextChangeWatcher keeps the remaining-count label current, and OnFeedBackClickListener
 * collects the text and device details and starts a FeedBackTask. The task sends the request on a
 * worker thread and stores the decoded reply in its results field. onPostExecute then reads that
 * field on the main thread. On success it closes the screen; otherwise it writes a message into
 * the error label, and each outcome is reported to both analytics helpers.
 */
package com.cmcc.datiba.activity;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.datiba.utils.AppSettingManager;
import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.analysis.BaiduDataStatisticsHelper;
import com.cmcc.datiba.utils.analysis.MATrackHelper;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.HttpUtils_Clint;
import com.example.datiba.tools.NetType;
import com.example.datiba.tools.SystemInfo;
import com.example.datiba.utils.SerUrlS;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 反馈的Activity类
 */

public class FeedbackActivity extends BaseActivity {
    /**
     * Used for the remaining-count label and for choosing the error text in the click handler.
     */
    private static final int FEEDBACK_COUNT_LIMIT = 400;
    private EditText mEditTextFeedback;
    private TextView mTextViewLetterLeft;
    private TextWatcher mOnFeedbackChangeWatcher;
    private TextView mTextViewFeedbackError;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_feedback);
        ((TextView) findViewById(R.id.text_view_title_bar)).setText(R.string.feedback);
        // 还可以输入的字数
        mTextViewLetterLeft = (TextView) findViewById(R.id.textView_letter_left);
        // Starts the label at the full limit, because afterTextChanged only runs once the text
        // first changes.
        mTextViewLetterLeft.setText(String.format(getString(R.string.label_letter_left),
                String.valueOf(FEEDBACK_COUNT_LIMIT)));
        // 反馈的内容
        mEditTextFeedback = (EditText) findViewById(R.id.editText_feedback_info);
        mEditTextFeedback.addTextChangedListener(getOnFeedbackChangeWatcher()); // 监听输入的字数变化
        mEditTextFeedback.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true for an Enter key event marks it as handled. Actions that come
                // without a key event (null) return false and get the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }

                return false;
            }
        });

        ImageView feedback_back = (ImageView) findViewById(R.id.btn_back);
        feedback_back.setVisibility(View.VISIBLE);
        feedback_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // 反馈错误提示
        mTextViewFeedbackError = (TextView) findViewById(R.id.feedback_error);
        // 反馈按钮
        findViewById(R.id.btn_feedback).setOnClickListener(new OnFeedBackClickListener());


    }

    /**
     * Creates the watcher the first time it is asked for and returns the same instance after that.
     */
    private TextWatcher getOnFeedbackChangeWatcher() {
        if (mOnFeedbackChangeWatcher == null) {
            mOnFeedbackChangeWatcher = new OnTextChangeWatcher();
        }

        return mOnFeedbackChangeWatcher;
    }

    private class OnTextChangeWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Remaining count is limit minus current length, so 25 characters gives "375". Past
            // the limit it goes negative: 410 characters gives "-10".
            String leftCount = String.valueOf(FEEDBACK_COUNT_LIMIT - s.length());
            leftCount = String.format(getString(R.string.label_letter_left), leftCount);
            mTextViewLetterLeft.setText(leftCount);
        }
    }

    private class OnFeedBackClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            try {
                // Click analytics are sent before the input is checked, so empty submissions are
                // counted too.
                MATrackHelper.onEventFeedbackClickTime(FeedbackActivity.this);
                BaiduDataStatisticsHelper.getInstance(FeedbackActivity.this)
                        .onEventFeedbackClickTime(FeedbackActivity.this);
                String feedback = mEditTextFeedback.getText().toString();
                String uid = AppSettingManager.readUserId(FeedbackActivity.this);
                // Text that is only whitespace counts as empty, but the untrimmed text is what
                // gets sent.
                if (!TextUtils.isEmpty(feedback.trim())) {
                    // 手机网络类型
                    SystemInfo.getNetType(FeedbackActivity.this);
                    // 服务器地址
                    SystemInfo.getServerUrl(FeedbackActivity.this);
                    // 手机型号
                    String phoneCode = Build.MODEL;
                    // 系统版本
                    String systemCode = Build.VERSION.RELEASE;
                    // imei code
                    String imeiCode = CommonUtils.getImei(FeedbackActivity.this);
                    // 应用的版本名
                    PackageManager manager = FeedbackActivity.this.getPackageManager();
                    // Stays "" if the package lookup fails, so the request still goes out without
                    // a version name.
                    String code = "";
                    try {
                        PackageInfo info = manager.getPackageInfo(FeedbackActivity.this.getPackageName(), 0);
                        code = info.versionName;
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }


                    // The version name goes into the constructor's publish_code position, the
                    // fourth argument.
                    FeedBackTask feedBackTask = new FeedBackTask(FeedbackActivity.this, feedback, uid, code,
                            phoneCode, systemCode, imeiCode);
                    feedBackTask.execute();
                } else {
                    // Reached only when the trimmed text is empty. Whitespace of 400 or more
                    // characters gets the too-long text; anything shorter gets the prompt to enter
                    // feedback.
                    if (feedback.length() >= FEEDBACK_COUNT_LIMIT) {
                        mTextViewFeedbackError.setText("输入内容过长，请重新输入。");
                    } else {
                        mTextViewFeedbackError.setText("请输入反馈意见");
                    }
                }
            } catch (Exception e) {
                // Any exception in the handler is only logged, and nothing is shown to the user.
                LogTracer.printException(e);
            }
        }
    }

    /**
     * 反馈与服务器交互关键代码
     */

    class FeedBackTask extends AsyncTask<Void, Void, Void> {
        private Context context;
        private String content;
        private String userId;
        private String phoneCode;
        private String systemCode;
        private String imeiCode;
        /**
         * Stays null unless the request and re-decoding both succeed. onPostExecute treats null as
         * "timeout already reported".
         */
        private String results;
        private String publish_code;
        private String strUrl;
        private NetType netType;

        public FeedBackTask(Context context, String content, String userId,
                            String publish_code, String phoneCode, String systemCode,
                            String imeiCode) {
            super();
            this.context = context;
            this.content = content;
            this.userId = userId;
            this.publish_code = publish_code;
            this.phoneCode = phoneCode;
            this.systemCode = systemCode;
            this.imeiCode = imeiCode;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Only warns. The task still runs, and the request then fails or succeeds on its own.
            if ((!SerUrlS.isNetworkConnected(context))) {
                Toast.makeText(context, R.string.network_connect_failed, Toast.LENGTH_LONG).show();
            }

        }

        @Override
        protected Void doInBackground(Void... params) {
            try {


                MATrackHelper.onFeedbackStart(FeedbackActivity.this);
                BaiduDataStatisticsHelper.getInstance(FeedbackActivity.this)
                        .onFeedbackStart(FeedbackActivity.this);

                MATrackHelper.onEventFeedbackReuqestTime(FeedbackActivity.this);
                BaiduDataStatisticsHelper.getInstance(
                        FeedbackActivity.this).onEventFeedbackReuqestTime(FeedbackActivity.this);

                results = HttpUtils_Clint.Feedbacknew(content, userId, publish_code, phoneCode, systemCode, imeiCode);
                // Takes the response's characters as ISO-8859-1 bytes and decodes those bytes as
                // UTF-8, turning text that was read byte-per-char back into UTF-8. A null response
                // throws here and goes to the catch.
                results = new String(results.getBytes("ISO-8859-1"), "utf-8");

            } catch (Exception e) {
                // Toast在主线程弹出
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, R.string.network_connect_timeout, Toast.LENGTH_LONG).show();
                    }
                });
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);

            // The end event is recorded before the null check, so timed-out requests also count as
            // ended.
            MATrackHelper.onFeedbackEnd(FeedbackActivity.this);
            BaiduDataStatisticsHelper.getInstance(FeedbackActivity.this)
                    .onFeedbackEnd(FeedbackActivity.this);

            JSONObject jsonObject = null;
            try {
                if (results == null) { // 无应答：已提示网络超时
                    return;
                }
                // An empty JSON object is taken as a failure without being parsed.
                if (results.equals("{}")) {
                    mTextViewFeedbackError.setText("反馈失败，请联系管理员。");

                    MATrackHelper.onEventFeedbackFailed(FeedbackActivity.this);
                    BaiduDataStatisticsHelper.getInstance(
                            FeedbackActivity.this).onEventFeedbackFailed(FeedbackActivity.this);
                } else {
                    jsonObject = new JSONObject(results);
                    String resultCode = jsonObject.optString("result");
                    // optString gives "" when "result" is missing, so a reply such as {"a":1}
                    // counts as success. Only an explicit "-1" counts as failure.
                    if (!resultCode.equals("-1")) {
                        SystemInfo.Toast(FeedbackActivity.this, "反馈成功");

                        MATrackHelper.onEventFeedbackSuccess(FeedbackActivity.this);
                        BaiduDataStatisticsHelper.getInstance(
                                FeedbackActivity.this).onEventFeedbackSuccess(FeedbackActivity.this);
                        finish();
                    } else {
                        mTextViewFeedbackError.setText("反馈失败，请联系管理员。");

                        MATrackHelper.onEventFeedbackFailed(FeedbackActivity.this);
                        BaiduDataStatisticsHelper.getInstance(
                                FeedbackActivity.this).onEventFeedbackFailed(FeedbackActivity.this);
                    }
                }

            } catch (JSONException e) {
                // A reply that is not valid JSON is reported as a failure in the same way as "-1".
                e.printStackTrace();
                mTextViewFeedbackError.setText("反馈失败，请联系管理员。");

                MATrackHelper.onEventFeedbackFailed(FeedbackActivity.this);
                BaiduDataStatisticsHelper.getInstance(
                        FeedbackActivity.this).onEventFeedbackFailed(FeedbackActivity.this);
            }
        }
    }

}
