/*
 * Toggle button that times a recording session and reports it through OnRecordStateListener. The
 * first click starts the session and stores the uptime; the second stops it and reports either the
 * elapsed seconds or a cancel. Volume levels are shown on the button only while recording. The
 * listener is optional, and without one the button still toggles its text.
 */
package cn.evrerel.cmcc.recordlibrary.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.Button;

import com.example.datiba.servey.R;

/**
 * 录音按钮：点按开始录音，再点按结束；不足一秒的录音取消。录音本身由监听者完成，按钮只通知状态并显示音量。
 */
public class RecorderButton extends Button {

    public interface OnRecordStateListener {
        void onRecordFinish(float seconds);

        void onRecordStart();

        void onRecordCancel();
    }

    /**
     * Sessions shorter than this are reported as cancelled instead of finished.
     */
    private static final long MIN_RECORD_MILLIS = 1000;

    private OnRecordStateListener mListener;
    private boolean mIsRecording = false;
    private long mStartTime;

    public RecorderButton(Context context) {
        this(context, null);
    }

    public RecorderButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setText(R.string.recorder_button_start);
    }

    public void setOnRecordStateListener(OnRecordStateListener listener) {
        mListener = listener;
    }

    /**
     * 音量等级0-30，录音时显示在按钮上
     */
    public void setVolumeLevel(int level) {
        if (mIsRecording) {
            setText(getContext().getString(R.string.recorder_button_recording, level));
        }
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        if (!mIsRecording) {
            mIsRecording = true;
            // uptimeMillis does not change when the wall clock is set, so the elapsed time stays
            // right if the clock changes mid-recording.
            mStartTime = SystemClock.uptimeMillis();
            setText(getContext().getString(R.string.recorder_button_recording, 0));
            if (mListener != null) {
                mListener.onRecordStart();
            }
        } else {
            mIsRecording = false;
            setText(R.string.recorder_button_start);
            long millis = SystemClock.uptimeMillis() - mStartTime;
            if (mListener != null) {
                if (millis < MIN_RECORD_MILLIS) {
                    mListener.onRecordCancel();
                } else {
                    // Elapsed milliseconds are converted to float seconds, e.g. 2350 ms gives
                    // 2.35.
                    mListener.onRecordFinish(millis / 1000f);
                }
            }
        }
        // Reports the click as handled whatever super returned.
        return true;
    }
}
