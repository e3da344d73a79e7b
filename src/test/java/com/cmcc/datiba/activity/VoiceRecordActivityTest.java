/*
 * Opens VoiceRecordActivity with an intent from its own generateIntent and records one clip by
 * clicking the RecorderButton twice, 1.5 seconds apart. It waits for the clip to show in the list,
 * then presses complete. The result intent must carry exactly that one Recorder, with its length
 * and a file on disk.
 */
package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import cn.evrerel.cmcc.recordlibrary.bean.Recorder;
import cn.evrerel.cmcc.recordlibrary.view.RecorderButton;

import com.example.datiba.servey.R;

/** A voice answer is recorded with the record button, listed, and handed back on "complete". */
@RunWith(RobolectricTestRunner.class)
public class VoiceRecordActivityTest {

    @Test
    public void recordingIsListedAndReturned() throws Exception {
        // The list starts empty, so the single row after recording must be the new clip. The third
        // argument becomes the title text.
        Intent intent = VoiceRecordActivity.generateIntent(RuntimeEnvironment.getApplication(), new ArrayList<Recorder>(), "说说网络");
        ActivityController<VoiceRecordActivity> controller = Robolectric.buildActivity(VoiceRecordActivity.class, intent).setup();
        VoiceRecordActivity activity = controller.get();
        assertEquals("说说网络", ((TextView) activity.findViewById(R.id.textView_question_title)).getText().toString());

        RecorderButton button = (RecorderButton) activity.findViewById(R.id.recorder_button);
        button.performClick();
        // The 1500 ms between start and stop is why the recorded time must be at least 1.5.
        SystemClock.sleep(1500);
        button.performClick();
        // The list fills asynchronously, so the looper is pumped until it has one row.
        ScreenTestSupport.waitFor(() -> ((ListView) activity.findViewById(R.id.list_view)).getCount() == 1);

        activity.findViewById(R.id.textView_complete).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The clips come back under the "intent_key_voice_list" extra as parcelable Recorders.
        ArrayList<Recorder> list = shadowOf(activity).getResultIntent().getParcelableArrayListExtra("intent_key_voice_list");
        assertEquals(1, list.size());
        assertTrue(list.get(0).getTime() >= 1.5f);
        assertTrue(new File(list.get(0).getFilePath()).isFile());
    }
}
