/*
 * Sends the waiting WAV tags to the MOS score service and turns its JSON reply into MosBean
 * objects. getMos posts one JSON body built from the IMEI, app id and tag list, reads the whole
 * reply as text and hands it to getMosList, which writes each score back through Mos_Database
 * before the list reaches the listener. Everything runs synchronously on the calling thread, so
 * callers such as the polling thread block for the full request.
 */
package com.chinamobile.ots.upload.wav;

import android.content.Context;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.upload.wav.db.Mos_Database;
import com.chinamobile.ots.upload.wav.moscheck.UpdateApplyReqJSONWav;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送http请求获取MOS结果
 * 
 *
 */

public class MosCheckHttpExecute {

	public static void getMos(Context mContext, String imei, String appid, List<String> listTemp, IMosCheckLoopListener listener) {
		String targetURL = SagaUrl.MosURL.URL_MOSCHECK_SCORE;
		String data = UpdateApplyReqJSONWav.BuildJSON(new Object[] { imei, appid, listTemp });
		URL url;
		HttpURLConnection connection = null;
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			url = new URL(targetURL);
			connection = (HttpURLConnection) url.openConnection();
			OutputStreamWriter dos;
			connection.addRequestProperty("Content-type", "application/json;");
			connection.addRequestProperty("Accept", "application/octet-stream");
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			// The body is written as UTF-8 and the writer closed before getResponseCode, which is
			// the call that sends the request and waits for the reply.
			dos = new OutputStreamWriter(connection.getOutputStream(), "utf8");
			dos.write(data);
			dos.flush();
			dos.close();
			// Only a 200 reply is parsed; any other code, and any I/O error caught below, ends the
			// call without notifying the listener.
			if (connection.getResponseCode() == 200) {
				is = connection.getInputStream();
				String jsonRes = inputStream2String(is);
				if (listener != null) {
					listener.onCheckFinish(getMosList(mContext, jsonRes));
				}
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Joins the reply lines with no separator, using the platform default charset, so line breaks
	 * inside the JSON are dropped.
	 */
	private static String inputStream2String(InputStream inStream) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(inStream));
		StringBuffer buffer = new StringBuffer();
		String line = "";
		while ((line = in.readLine()) != null) {
			buffer.append(line);
		}
		return buffer.toString();
	}

	public static List<MosBean> getMosList(Context mContext, String jsonRes) {
		List<MosBean> mosList = new ArrayList<MosBean>();
		try {
			JSONObject jo = new JSONObject(jsonRes);
			// The count value is read only so that a reply without an integer count throws and
			// yields an empty list.
			jo.getInt("count");
			String detail = jo.getString("detail");
			JSONArray joArray = new JSONArray(detail);

			for (int i = 0; i < joArray.length(); i++) {

				String score = "";
				String tag = "";
				// Entries missing score or tag are skipped instead of ending the whole parse.
				try {

					JSONObject mos = joArray.getJSONObject(i);
					score = mos.getString("score");
					tag = mos.getString("tag");
				} catch (JSONException e) {
					continue;
				}
				// 时间取自tag中"-"后的第二段
				String[] tagParts = tag.split("-");
				// Example: tag "rec-1234-5" splits into three parts and gives time "1234"; a tag
				// with no '-' is skipped.
				if (tagParts.length < 2) {
					continue;
				}
				String time = tagParts[1];

				MosBean mosbean = new MosBean();
				mosbean.setMosTag(tag);
				mosbean.setMosTime(time);
				mosbean.setMosScore(score);
				// The score is stored for this tag before the bean is added, so the database is
				// updated even if the listener later ignores the list.
				Mos_Database.getInstance(mContext).updatemosstatus(score, tag);

				mosList.add(mosbean);
			}
		} catch (JSONException e) {
			return mosList;
		}
		return mosList;
	}

}
