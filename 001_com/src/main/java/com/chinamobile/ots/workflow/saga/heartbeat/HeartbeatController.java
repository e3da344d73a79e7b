/*
 * A lazily created singleton owns at most one daemon Timer; startHeartbeat does nothing while one
 * exists, and stopHeartbeat, init and close cancel it and clear the field so a later start builds
 * a fresh timer. Start, stop and isHeartbeat are synchronized on the instance, while beat runs on
 * the timer thread, one beat at a time. Each beat is a GET whose reply, when the status is 200, is
 * turned into download requests.
 */
package com.chinamobile.ots.workflow.saga.heartbeat;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.downloadtask.DownloadTaskRequest;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.synctask.DownloadTaskController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 心跳: while started, tells the platform every DataCenter interval that this device is standing
 * by (GET DEVICESTANDBY_QUERY with uid, probe id and auth cookie). The reply names the plans
 * pushed to this device (detail.tasks: planid, name, path), which are downloaded through
 * DownloadTaskController for its task listener.
 */
public class HeartbeatController {

	private static final String TAG = "HeartbeatController";

	private static HeartbeatController instance;

	private Timer heartbeatTimer;

	public static synchronized HeartbeatController getInstance() {
		if (instance == null) {
			instance = new HeartbeatController();
		}
		return instance;
	}

	private HeartbeatController() {
	}

	public HeartbeatController init() {
		stopHeartbeat();
		return this;
	}

	public synchronized void startHeartbeat() {
		if (heartbeatTimer != null) {
			return;
		}
		// The interval is read only when the timer starts, so a new DataCenter interval takes
		// effect after a stop and start.
		long interval = DataCenter.getInstance().getInterval();
		heartbeatTimer = new Timer("Heartbeat", true);
		// The first beat runs at once, then one every interval milliseconds; zero or negative
		// falls back to 15000, so an interval of 0 beats every 15 seconds.
		heartbeatTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				beat();
			}
		}, 0, interval > 0 ? interval : 15000);
	}

	public synchronized void stopHeartbeat() {
		if (heartbeatTimer != null) {
			// Cancelling lets a beat already running finish but schedules no more.
			heartbeatTimer.cancel();
			heartbeatTimer = null;
		}
	}

	public synchronized boolean isHeartbeat() {
		return heartbeatTimer != null;
	}

	public void close() {
		stopHeartbeat();
	}

	private void beat() {
		HttpURLConnection connection = null;
		try {
			String url = SagaUrl.apprendUrlUidProbeid(DataCenter.getInstance().getUid(),
					DataCenter.getInstance().getProbeid(), SagaUrl.DevicestandbyUrl.DEVICESTANDBY_QUERY)
					+ "&authcookie=" + URLEncoder.encode(String.valueOf(DataCenter.getInstance().getAuthcookie()), "utf-8");
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			OTSLog.e(TAG, "heartbeat -> " + connection.getResponseCode());
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				// The \A delimiter makes Scanner return the whole body as one token; a reply
				// without a detail object yields no tasks.
				JSONObject detail = new JSONObject(new Scanner(connection.getInputStream(), "utf-8").useDelimiter("\\A").next()).optJSONObject("detail");
				JSONArray tasks = detail == null ? null : detail.optJSONArray("tasks");
				ArrayList<DownloadTaskRequest> requests = new ArrayList<DownloadTaskRequest>();
				// A task missing planid or path throws and ends the whole beat in the catch, so no
				// plan from that reply is downloaded.
				for (int i = 0; tasks != null && i < tasks.length(); i++) {
					JSONObject task = tasks.getJSONObject(i);
					requests.add(new DownloadTaskRequest(task.getString("planid"), task.optString("name"), task.getString("path")));
				}
				if (!requests.isEmpty()) {
					DownloadTaskController.downloadTask(DataCenter.getInstance().getUid(), DataCenter.getInstance().getProbeid(), requests);
				}
			}
		} catch (Exception e) {
			OTSLog.e(TAG, "heartbeat not sent: " + e.getMessage());
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
