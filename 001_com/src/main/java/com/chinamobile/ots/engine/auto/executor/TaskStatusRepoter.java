/*
 * Builds a JSON status record from task, case and probe identifiers and POSTs it to the platform's
 * task state URL. sendExecuteStatus posts once on the caller's thread, while startReportStatusTask
 * posts repeatedly from a daemon Timer. Both start and stop share the one statusTimer field, so a
 * new start cancels the previous report. Failures are only logged.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.util.jlog.OTSLog;

import org.json.JSONObject;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 远程任务状态上报: POSTs a task's state (101 start, 102 running, 103 finish) as JSON to the
 * platform's task status URL, once or every interval.
 */
public class TaskStatusRepoter {

    private static final String TAG = "TaskStatusRepoter";

    private Context context;
    private Timer statusTimer;

    public TaskStatusRepoter(Context context) {
        this.context = context;
    }

    public String getStatusString(String taskname, String excuteid, String status, String taskID, String caseID,
            String uid, String probeid, String authcookie) {
        // Each argument becomes one key. With org.json, putting a null value removes the key, so a
        // null argument is left out of the body instead of being sent as null.
        JSONObject json = new JSONObject();
        try {
            json.put("taskname", taskname);
            json.put("excuteid", excuteid);
            json.put("status", status);
            json.put("taskid", taskID);
            json.put("caseid", caseID);
            json.put("uid", uid);
            json.put("probeid", probeid);
            json.put("authcookie", authcookie);
        } catch (Exception e) {
            OTSLog.e(TAG, "status json failed: " + e.getMessage());
        }
        return json.toString();
    }

    public void sendExecuteStatus(String taskname, String excuteid, String status, String taskID, String caseID,
            String uid, String probeid, String authcookie) {
        post(getStatusString(taskname, excuteid, status, taskID, caseID, uid, probeid, authcookie));
    }

    /**
     * Sends the status every interval ms until stopReportStatusTask.
     */
    public synchronized void startReportStatusTask(final String status, long interval) {
        // Cancelling first keeps a single timer alive, so a second start replaces the first report
        // instead of doubling the posts.
        stopReportStatusTask();
        statusTimer = new Timer("TaskStatusRepoter", true);
        // The first post goes out at once (delay 0), then at a period of at least 1000 ms: an
        // interval of 200 gives 1000, while 5000 stays 5000. The string is posted exactly as given
        // and is not passed through getStatusString.
        statusTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                post(status);
            }
        }, 0, Math.max(interval, 1000));
    }

    public synchronized void stopReportStatusTask() {
        if (statusTimer != null) {
            statusTimer.cancel();
            statusTimer = null;
        }
    }

    private void post(String body) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(SagaUrl.TaskUrl.TASK_STATE_UPLOAD).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.getBytes("utf-8"));
            out.close();
            // getResponseCode completes the exchange. The code is only logged and not checked, so
            // a 4xx or 5xx reply goes on the same as 200.
            OTSLog.e(TAG, "task status " + body + " -> " + connection.getResponseCode());
        } catch (Exception e) {
            // Timeouts and unreachable hosts end here with no retry. The periodic timer simply
            // tries again at its next tick.
            OTSLog.e(TAG, "task status not sent: " + e.getMessage());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
