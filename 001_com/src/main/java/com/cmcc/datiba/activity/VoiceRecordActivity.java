/*
 * Records spoken answers to one survey question, turns each recording into text with the iFlytek
 * SpeechRecognizer, and lists the recordings for playback and removal. Pressing the RecorderButton
 * calls onRecordStart, which sets up the recognizer and a fresh audio file path and then starts
 * listening. Releasing it calls onRecordFinish, which stops listening and shows a progress dialog.
 * The recognizer then sends text segments to mRecognizerListener, and on the last segment a
 * Recorder is appended to mRecordList, up to 30 entries. "Complete" hands the list back to the
 * caller through setResult.
 */
package com.cmcc.datiba.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.evrerel.cmcc.recordlibrary.adapter.RecorderAdapter;
import cn.evrerel.cmcc.recordlibrary.bean.Recorder;
import cn.evrerel.cmcc.recordlibrary.utils.MediaManager;
import cn.evrerel.cmcc.recordlibrary.view.RecorderButton;

import com.cmcc.datiba.utils.CommonUtils;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.DialogManager;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.servey.R;
import com.example.datiba.tools.SystemInfo;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.RecognizerListener;
import com.iflytek.cloud.RecognizerResult;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechRecognizer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 录音的Activity
 */
public class VoiceRecordActivity extends BaseActivity implements RecorderButton.OnRecordStateListener {
    /**
     * List shown by the adapter; getExtraFromIntent replaces this initial empty list with the
     * caller's list, and the adapter is built on that same instance.
     */
    private ArrayList<Recorder> mRecordList = new ArrayList<>();
    private ListView mListView;
    private RecorderAdapter mAdapter;
    private RecorderButton mRecorderButton;

    /**
     * Duration passed in by RecorderButton.onRecordFinish, kept until the final recognition result
     * builds the Recorder.
     */
    private float mAudioLength;

    /**
     * Animation view of the item that was tapped last; it is reset to the static drawable when
     * another item is tapped or playback completes.
     */
    private View mAnimationView;

    /**
     * Launch keys written by generateIntent and read by getExtraFromIntent; the result sent back
     * in notifyPreviousActivity uses the separate key "intent_key_voice_list".
     */
    private static final String INTENT_KEY_RECORD_VOICE_LIST = "intent_key_record_voice_list";
    private static final String INTENT_KEY_QUESTION_TITLE = "intent_key_question_title";

    private String mQuestionTitle;

    private static final int MAX_RECORD_COUNTS = 30;//每个问题最多上传30次

    /**
     * 算初始化一个启动这个Activity的Intent
     *
     * @param context           上下文
     * @param recorderList      该问题已经录制的录音列表，需要展示在录音列表中
     * @param questionHeadTitle 问题标题
     * @return Intent
     */
    public static Intent generateIntent(Context context, ArrayList<Recorder> recorderList, String questionHeadTitle) {
        Intent intent = new Intent(context, VoiceRecordActivity.class);
        intent.putExtra(INTENT_KEY_QUESTION_TITLE, questionHeadTitle);
        intent.putParcelableArrayListExtra(INTENT_KEY_RECORD_VOICE_LIST, recorderList);

        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_voice_record);

        // Order matters: the extras must be read before initView shows the title, and initView
        // must find mListView before data2View and initEvent use it.
        getExtraFromIntent();
        initSpeech();
        initView();
        data2View();
        initEvent();
    }

    /*语音识别相关*/
    private SpeechRecognizer mIat;// 语音听写对象
    // 用HashMap存储听写结果
    private HashMap<String, String> mIatResults = new LinkedHashMap<String, String>();

    /**
     * Supplies the language, end-point and punctuation settings to setParam; each read falls back
     * to a default when the key is absent.
     */
    private SharedPreferences mSharedPreferences;
    /**
     * Set anew in setParam for every recording; it is both the recognizer's audio save path and
     * the Recorder's file path, and it is deleted on error or when the list is full.
     */
    private String mCurrentFilePath;
    private static final String PREFER_NAME = "com.iflytek.setting";

    private void initSpeech() {
        // 初始化识别对象
        mIat = SpeechRecognizer.createRecognizer(VoiceRecordActivity.this, mInitListener);

        mSharedPreferences = getSharedPreferences(PREFER_NAME, MODE_PRIVATE);
    }
    /*语音识别相关结束*/

    private void getExtraFromIntent() {
        Intent intent = getIntent();
        // Null when the launching intent carries no list, so the fallback keeps mRecordList
        // non-null for the adapter and the size checks.
        mRecordList = intent.getParcelableArrayListExtra(INTENT_KEY_RECORD_VOICE_LIST);
        if (mRecordList == null) {
            mRecordList = new ArrayList<>();
        }
        mQuestionTitle = intent.getStringExtra(INTENT_KEY_QUESTION_TITLE);
    }

    /**
     * mProgressDialog stays null until the first onRecordFinish, so error callbacks before then
     * skip dismissal.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
    }

    private void initView() {
        mRecorderButton = (RecorderButton) findViewById(R.id.recorder_button);
        mRecorderButton.setOnRecordStateListener(this);

        TextView textViewQuestion = (TextView) findViewById(R.id.textView_question_title);
        textViewQuestion.setText(mQuestionTitle);

        mListView = (ListView) findViewById(R.id.list_view);

        TextView textView = (TextView) findViewById(R.id.text_view_title_bar);
        textView.setText(R.string.title_activity_voice_record);

        View backView = findViewById(R.id.btn_back);
        backView.setVisibility(View.VISIBLE);

        // Back finishes without setResult, so the caller gets no recording list.
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView textViewComplete = (TextView) findViewById(R.id.textView_complete);
        textViewComplete.setVisibility(View.VISIBLE);
        textViewComplete.setText(R.string.complete);

        textViewComplete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notifyPreviousActivity();
            }
        });
    }

    /**
     * 告知上一个Activity 录音的实体类列表
     */
    private void notifyPreviousActivity() {
        Intent intent = new Intent();
        // The same list instance, including recordings added here, goes back to the caller.
        intent.putParcelableArrayListExtra("intent_key_voice_list", mRecordList);
        setResult(RESULT_OK, intent);

        finish();
    }

    private void data2View() {
        mAdapter = new RecorderAdapter(this, mRecordList);
        //因为这个页面只是录音和删除录音了，所以都是要显示Cross的
        mAdapter.setIsShowCross(true);
        mListView.setAdapter(mAdapter);
    }

    private void initEvent() {
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Restores the previous item's static drawable so only one row animates at a time.
                if (mAnimationView != null) {
                    mAnimationView.setBackgroundResource(R.drawable.recorder_anim);
                    mAnimationView = null;
                }

                mAnimationView = view.findViewById(R.id.recorder_anim);

                mAnimationView.setBackgroundResource(R.drawable.play_anim);
                AnimationDrawable anim = (AnimationDrawable) mAnimationView.getBackground();
                anim.start();

                // The completion listener reads mAnimationView when playback ends, so it resets
                // whichever row was tapped last.
                MediaManager.playSound(mRecordList.get(position).getFilePath(), new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mAnimationView.setBackgroundResource(R.drawable.recorder_anim);
                    }
                });
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Playback is paused and resumed with the activity so sound does not continue in the
        // background.
        MediaManager.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MediaManager.resume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MediaManager.release();
        // cancel stops any session that is still running before destroy releases the recognizer.
        if (null != mIat) {
            // 退出时释放连接
            mIat.cancel();
            mIat.destroy();
        }
    }

    @Override
    public void onRecordFinish(float time) {
        // Stopping only ends audio input; the text arrives later through mRecognizerListener,
        // which dismisses this dialog in onResult with isLast or in onError.
        stopRecord();

        mAudioLength = time;

        //开始语音转换，需要提示等待
        mProgressDialog = DialogManager.showProgressDialog(this, R.string.dialog_progress_converting_voice_2_text);
    }

    @Override
    public void onRecordStart() {
        startRecord();
    }

    @Override
    public void onRecordCancel() {
        cancelRecord();
    }

    // 初始化监听器。
    private InitListener mInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            LogTracer.printLogLevelDebug(TAG, "SpeechRecognizer init() code = " + code);
            // A non-zero code only produces a toast; mIat is still used afterwards.
            if (code != 0) {
                SystemInfo.Toast(VoiceRecordActivity.this, "初始化失败，错误码：" + code);
            }
        }
    };

    /**
     * 听写监听器。
     */
    private RecognizerListener mRecognizerListener = new RecognizerListener() {

        @Override
        public void onBeginOfSpeech() {
            // 此回调表示：sdk内部录音机已经准备好了，用户可以开始语音输入
            LogTracer.printLogLevelDebug(TAG, "mRecognizerListener onBeginOfSpeech 开始说话");
        }

        @Override
        public void onError(SpeechError error) {
            //识别错误回调
            LogTracer.printLogLevelDebug(TAG, "mRecognizerListener onError!" + error.getPlainDescription(true));

            // On a failed recognition the dialog closes and the audio file written for this
            // attempt is removed, so no Recorder refers to it.
            dismissProgressDialog();
            SystemInfo.Toast(VoiceRecordActivity.this, "未能识别出文字，请重新尝试");

            deleteEmptyFile(mCurrentFilePath);
        }

        @Override
        public void onEndOfSpeech() {
            // 此回调表示：检测到了语音的尾端点，已经进入识别过程，不再接受语音输入
            LogTracer.printLogLevelDebug(TAG, "mRecognizerListener onEndOfSpeech 结束说话");
        }

        @Override
        public void onResult(RecognizerResult results, boolean isLast) {
            //识别结果回调

            Log.d(TAG, results.getResultString());

            // printResult returns the concatenation of every segment received so far, so at isLast
            // it holds the full transcript.
            String voiceText = printResult(results);

            if (isLast) {
                // At MAX_RECORD_COUNTS (30) entries the new recording is not added to the list;
                // its file is deleted and the toast is shown.
                if (mRecordList.size() < MAX_RECORD_COUNTS) {
                    //如果最后是录音的结果，加入mRecordList，并展示到界面中
                    Recorder recorder = new Recorder(mAudioLength, mCurrentFilePath, voiceText);
                    // Passing the same list refreshes the adapter, and setSelection scrolls to the
                    // new last row.
                    mRecordList.add(recorder);
                    mAdapter.setRecordList(mRecordList);
                    mListView.setSelection(mRecordList.size() - 1);
                } else {
                    deleteEmptyFile(mCurrentFilePath);
                    SystemInfo.Toast(VoiceRecordActivity.this, R.string.toast_voice_count_meet_max);
                }

                //不管是正确还是没有说话，都该结束dialog
                dismissProgressDialog();
            }
        }

        // Forwards the input level so the button can show the volume while recording.
        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            //更新音量，给RecorderButton
            mRecorderButton.setVolumeLevel(volume);
        }

        @Override
        public void onEvent(int eventType, int arg1, int arg2, Bundle obj) {
        }
    };

    /**
     * Parses one result, stores it in mIatResults under its "sn" value, and returns all stored
     * texts in insertion order; for example, sn "1" gives "你好" and sn "2" gives "世界", so the
     * result is "你好世界". A repeated sn overwrites its earlier text in place. If the JSON fails to
     * parse, sn stays null, which LinkedHashMap accepts as a key.
     */
    private String printResult(RecognizerResult results) {
        LogTracer.printLogLevelDebug(TAG, "printResult = " + results.toString());
        String text = parseIatResult(results.getResultString());

        String sn = null;
        // 读取json结果中的sn字段
        try {
            JSONObject resultJson = new JSONObject(results.getResultString());
            sn = resultJson.optString("sn");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        mIatResults.put(sn, text);

        StringBuffer resultBuffer = new StringBuffer();
        for (String key : mIatResults.keySet()) {
            resultBuffer.append(mIatResults.get(key));
        }

        return resultBuffer.toString();
    }


    /**
     * 参数设置
     */
    public void setParam() {
        // 清空参数
        mIat.setParameter("params", null);
        // 设置听写引擎
        mIat.setParameter("engine_type", "cloud");
        // 设置返回结果格式
        mIat.setParameter("result_type", "json");

        // 设置语言
        mIat.setParameter("language", "zh_cn");

        // Only "en_us" switches to English; any other value, including the default "mandarin",
        // keeps zh_cn and is passed on as the accent.
        String lag = mSharedPreferences.getString("iat_language_preference", "mandarin");
        if (lag.equals("en_us")) {
            // 设置语言
            mIat.setParameter("language", "en_us");
        } else {
            // 设置语言
            mIat.setParameter("language", "zh_cn");
            // 设置语言区域
            mIat.setParameter("accent", lag);
        }

        // A timestamp-based name gives each recording its own file under RECORD_DIRECTORY.
        mCurrentFilePath = DTBConstants.RECORD_DIRECTORY + CommonUtils.getTimeStampVoiceFileName();

        // 设置语音前端点:静音超时时间，即用户多长时间不说话则当做超时处理
        mIat.setParameter("vad_bos", mSharedPreferences.getString("iat_vadbos_preference", "60000"));

        // 设置语音后端点:后端点静音检测时间，即用户停止说话多长时间内即认为不再输入， 自动停止录音
        mIat.setParameter("vad_eos", mSharedPreferences.getString("iat_vadeos_preference", "60000"));

        // 设置标点符号,设置为"0"返回结果无标点,设置为"1"返回结果有标点
        mIat.setParameter("asr_ptt", mSharedPreferences.getString("iat_punc_preference", "1"));

        // 设置音频格式
        mIat.setParameter("audio_format", "wav");

        // 设置音频保存路径
        mIat.setParameter("asr_audio_path", mCurrentFilePath);
    }

    /**
     * Holds the code returned by startListening; startRecord treats 0 as success.
     */
    private int ret = 0;// 函数调用返回值

    /**
     * Builds text by taking the first candidate "w" of each "cw" array in "ws"; for example,
     * {"ws":[{"cw":[{"w":"你"}]},{"cw":[{"w":"好"}]}]} yields "你好". On any parse failure it returns
     * what it has collected so far, which may be empty.
     */
    private String parseIatResult(String json) {
        LogTracer.printLogLevelDebug(TAG, "parseIatResult = " + json);

        StringBuffer ret = new StringBuffer();
        try {
            JSONTokener tokener = new JSONTokener(json);
            JSONObject joResult = new JSONObject(tokener);

            JSONArray words = joResult.getJSONArray("ws");
            for (int i = 0; i < words.length(); i++) {
                // 转写结果词，默认使用第一个结果
                JSONArray items = words.getJSONObject(i).getJSONArray("cw");
                JSONObject obj = items.getJSONObject(0);
                ret.append(obj.getString("w"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret.toString();
    }

    /**
     * 开始录音
     */
    private void startRecord() {
        // 清空听写结果
        mIatResults.clear();
        // 设置参数
        setParam();

        // setParam must run first because it sets the save path that mCurrentFilePath later refers
        // to; clearing mIatResults keeps the previous recording's segments out of the new text.
        ret = mIat.startListening(mRecognizerListener);
        if (ret != 0) {
            SystemInfo.Toast(this, "听写失败,错误码：" + ret);
        } else {
            LogTracer.printLogLevelDebug(TAG, "startRecord, 开始录音");
        }

    }

    private ProgressDialog mProgressDialog;

    /**
     * 停止录音
     */
    private void stopRecord() {
        // Audio already captured is still recognized, and its results reach mRecognizerListener
        // afterwards.
        mIat.stopListening();
        LogTracer.printLogLevelDebug(TAG, "stopRecord, 停止听写");
    }

    /**
     * 取消听写
     */
    private void cancelRecord() {
        mIat.cancel();
        LogTracer.printLogLevelDebug(TAG, "stopRecord, 取消听写");
    }

    /**
     * The parameter shadows the field; nothing happens when the file does not exist.
     */
    private void deleteEmptyFile(String mCurrentFilePath) {
        File file = new File(mCurrentFilePath);
        if (file.exists()) {
            file.delete();
        }
    }
}
