package com.chinamobile.ots.saga.upload.utils;

import com.chinamobile.ots.saga.upload.domain.UploadFileBean;
import com.chinamobile.ots.upload.wav.moscheck.UploadFile;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * HTTP calls of the report upload: the upload-code request and the multipart file upload.
 */
public class UploadUtils {

	/**
	 * Posts the request body.
	 *
	 * @return the raw reply, or "-1" when the request failed
	 */
	public static String getOriginalUploadCode(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(30 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log("UploadUtils-->error-->upload code request: " + connection.getResponseCode());
				return "-1";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) > 0) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			LogUtil.log("UploadUtils-->error-->upload code request: " + e.getMessage());
			return "-1";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Posts the files as multipart parts named by their beans, through UploadFile.
	 *
	 * @return the decoded reply, "500" on a service error
	 */
	public static String uploadFiles(String url, ArrayList beans) throws Exception {
		UploadFile uploadFile = new UploadFile();
		UploadFile.UploadFileBean[] files = new UploadFile.UploadFileBean[beans.size()];
		for (int i = 0; i < files.length; i++) {
			UploadFileBean bean = (UploadFileBean) beans.get(i);
			files[i] = uploadFile.new UploadFileBean(bean.getFormName(), bean.getFile());
		}
		return uploadFile.post(url, files);
	}
}
