/*
 * Gathers identity values from DataCenter, the app version, IMSI, build fields and the third-party
 * user's phone, province and city into one JSON object, sends it as the body of a POST on a new
 * named thread, and reads the reply. The outcome goes to the optional listener as a success flag
 * plus either the reply body or the exception message. Nothing is retried and nothing is shared
 * between calls, so each call opens and closes its own connection.
 */
package com.chinamobile.ots.workflow.saga.device.update;

import android.content.Context;
import android.os.Build;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 设备信息更新: POSTs the device's identity, app and user info as JSON to the platform's device
 * info URL, on a thread of its own.
 */
public class UpdateDeviceController {

	private static final String TAG = "UpdateDeviceController";

	public interface UpdateDeviceListener {
		void onUpdateDevice(boolean isSuccess, String response);
	}

	public static void updateDeviceInfo(final Context context, final UpdateDeviceListener listener) {
		// A null context ends the call before any thread starts, so the listener is not called at
		// all.
		if (context == null) {
			return;
		}
		new Thread("UpdateDeviceInfo") {
			@Override
			public void run() {
				boolean isSuccess = false;
				String response = "";
				HttpURLConnection connection = null;
				try {
					EnvironmentInfo.ThirdPartUserInfo userInfo = EnvironmentInfo.getInstance().getThirdPartUserInfo();
					JSONObject json = new JSONObject();
					json.put("uid", DataCenter.getInstance().getUid());
					json.put("probeid", DataCenter.getInstance().getProbeid());
					json.put("authcookie", DataCenter.getInstance().getAuthcookie());
					json.put("appid", DataCenter.getInstance().getAppid());
					json.put("appversion", ComponentUtil.getAPPVersionName(context, context.getPackageName()));
					json.put("probever", DataCenter.getInstance().getProbever());
					json.put("imei", DataCenter.getInstance().getImei());
					json.put("imsi", SIMUtil.getIMSI(context));
					json.put("model", Build.MODEL);
					json.put("manufacturer", Build.MANUFACTURER);
					json.put("osversion", Build.VERSION.RELEASE);
					json.put("phonenumber", userInfo.getPhoneNum());
					json.put("province", userInfo.getProvince());
					json.put("city", userInfo.getCity());
					json.put("regioncode", DataCenter.getInstance().getRegionCode());

					connection = (HttpURLConnection) new URL(SagaUrl.UpdateDeviceUrl.DEVICEURL).openConnection();
					// Connecting and reading each give up after 5 seconds, throwing into the
					// catch, which reports failure.
					connection.setConnectTimeout(5000);
					connection.setReadTimeout(5000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
					OutputStream out = connection.getOutputStream();
					out.write(json.toString().getBytes("utf-8"));
					out.close();
					// Only status 200 counts as success; any other code, such as 201 or 500, is a
					// failure whose error body is still read.
					isSuccess = connection.getResponseCode() == HttpURLConnection.HTTP_OK;
					InputStream in = isSuccess ? connection.getInputStream() : connection.getErrorStream();
					// getErrorStream can return null when the server sent no body, which leaves
					// response empty.
					if (in != null) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int len;
						while ((len = in.read(buffer)) != -1) {
							bytes.write(buffer, 0, len);
						}
						in.close();
						response = bytes.toString("utf-8");
					}
				} catch (Exception e) {
					response = e.getMessage();
					OTSLog.e(TAG, "device info not updated: " + response);
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// The listener runs on this background thread after the connection is closed, once
				// per call, on success and failure alike.
				if (listener != null) {
					listener.onUpdateDevice(isSuccess, response);
				}
			}
		}.start();
	}
}
