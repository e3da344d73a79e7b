/*
 * Sends local files to a URL as one multipart/form-data POST and returns the reply text. execute
 * wraps each File in an UploadFileBean named myFile0, myFile1 and so on, and encodes the URL
 * through OTSCTPEncryptionUtil unless isDirect is set. post writes one part per file, then a fixed
 * submit=Commit field and the closing boundary. On HTTP 200 it reads the body and decodes it, and
 * it returns "500" when the UploadFileResponse Status in that body is 500. Failures in post come
 * out as RuntimeException, which execute turns into a null result.
 */
package com.chinamobile.ots.upload.wav.moscheck;

import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @ClassName: UploadFile
 * @Description: wav上传信息
 * 
 */
public class UploadFile {

	String multipart_form_data = "multipart/form-data";// 数据类型，数据类型选择二进制数据
	String twoHyphens = "--"; // 前缀
	/**
	 * Shared by the request's Content-Type header and every part delimiter in the body; it must
	 * not appear inside any file's bytes.
	 */
	String boundary = "---------------------------104592755625663"; // 边界标识
																		// 随机生成,可以替换
																		// 分隔开每一个表单数据
	byte[] lineEndBytes = { (byte) '\r', (byte) '\n' };
	/**
	 * CRLF, which multipart bodies use to end header lines and parts.
	 */
	String lineEnd = new String(lineEndBytes);

	/**
	 * @Description: 添加文件内容
	 * @param files
	 * @param ds
	 */
	private void addFileContent(UploadFileBean[] files, DataOutputStream ds) {
				 
		// Each part is written as --boundary CRLF, a Content-Disposition line, a Content-Type
		// line, a blank line, the raw file bytes and a closing CRLF.
		for (UploadFileBean file : files) {
			StringBuilder split = new StringBuilder();
			split.append(twoHyphens + boundary + lineEnd);
			split.append("Content-Disposition: form-data; " + "name=\"" + file.getFormName() + "\"; filename=\""
					+ file.getFileName() + "\"" + lineEnd);
			OTSLog.e("999--",
					"999=======> Content-Disposition: form-data; " + "name=\"" + file.getFormName() + "\"; filename=\""
							+ file.getFileName() + "\"" + lineEnd);

			// A name ending in .mp4 gets a video type whatever the bean's contentType holds; every
			// other file uses contentType, which defaults to application/gzip.
			if (file.file.getName().endsWith(".mp4")) {
				split.append("Content-Type: video/mpeg4; charset=utf-8" + lineEnd);
			} else {
				split.append("Content-Type: " + file.getContentType() + lineEnd);
			}
			OTSLog.e("999--", "999=======> Content-Type: " + file.getContentType() + lineEnd);

			split.append(lineEnd);
			try {
				ds.writeBytes(split.toString());
				// Each getData call reads the whole file from disk into memory; an IOException is
				// rethrown unchecked, and post's catch wraps it again.
				ds.write(file.getData(), 0, file.getData().length);
				ds.writeBytes(lineEnd);
			} catch (IOException e) {
				throw new RuntimeException(e);
			}

		}
	}

	/**
	 * @Description: 添加附加信息
	 * @param ds
	 */
	private void addFormField(DataOutputStream ds) {
		StringBuilder sb = new StringBuilder();
		sb.append(twoHyphens + boundary + lineEnd);
		// Written after all file parts and before the closing delimiter.
		sb.append("Content-Disposition: form-data; name=\"submit\"" + lineEnd);
		sb.append(lineEnd);
		sb.append("Commit" + lineEnd);

		try {
			ds.writeBytes(sb.toString());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * @Description: 执行wav上传
	 * @param actionUrl
	 * @param files
	 * @return
	 */
	public String post(String actionUrl, UploadFileBean[] files) {
		HttpURLConnection conn = null;
		DataOutputStream ds = null;
		BufferedReader reader = null;
		String res = "";
		try {
			URL url = new URL(actionUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			conn.setDoInput(true); // 允许输入流
			conn.setDoOutput(true); // 允许输出流
			conn.setUseCaches(false); // 不允许使用缓存
			conn.setRequestMethod("POST"); // 请求方式
			conn.setRequestProperty("Connection", "keep-alive");
			// This boundary must match the one written between parts in the body.
			conn.setRequestProperty("Content-Type", multipart_form_data + "; boundary=" + boundary);
			conn.connect();
			ds = new DataOutputStream(conn.getOutputStream());

			addFileContent(files, ds);
			addFormField(ds);

			// 请求结束标志
			String end_data = twoHyphens + boundary + twoHyphens + lineEnd;
			ds.writeBytes(end_data);
			ds.flush();
			int code = conn.getResponseCode();
			OTSLog.e("", "111---uploadreport post code-->" + code);
			// Any status other than 200 throws, so the body of an error reply is never read.
			if (code == HttpURLConnection.HTTP_OK) {
				reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			} else {
				throw new RuntimeException("请求‘" + actionUrl + "’失败！");

			}
			StringBuilder resBuffer = new StringBuilder();
			String tempLine;
			while ((tempLine = reader.readLine()) != null) {
				// readLine strips line endings, so each line is rejoined with CRLF and the text
				// gains a trailing CRLF.
				resBuffer.append(tempLine + lineEnd);
			}
			res = resBuffer.toString();

			// Decoded with the same, possibly encoded, URL that the request used.
			res = OTSCTPEncryptionUtil.decode(actionUrl, res);

			OTSLog.e("", "111---uploadreport response-->" + res);

			String value = UploadXMLUtil.parseServiceStatus(res, "UploadFileResponse", "Status");
			if (!TextUtils.isEmpty(value)) {
				// Only a Status of 500 replaces the result; any other value leaves the decoded
				// body as it is.
				if (value.equals("500")) {
					res = "500";
				}
			}
		} catch (Exception e) {
			OTSLog.e("", "111---uploadreport Exception-->" + e.getMessage());
			throw new RuntimeException(e);
		} finally {
			try {
				if (ds != null)
					ds.close();
				if (reader != null)
					reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
			if (conn != null)
				conn.disconnect();
		}
		return res;
	}

	/**
	 * @Description: WAV文件加载执行
	 * @param actionUrl
	 * @param myFile
	 * @param isDirect
	 * @return
	 */
	public String execute(String actionUrl, File[] myFile, boolean isDirect) {
		String newActionUrl;
		String res = null;
		if (!isDirect) {
			newActionUrl = OTSCTPEncryptionUtil.encodeUrl(actionUrl);
		} else {
			newActionUrl = actionUrl;
		}
		// One bean per file, in array order; a null myFile array throws here, before the try.
		UploadFileBean[] files = new UploadFileBean[myFile.length];
		for (int i = 0; i < files.length; i++) {
			files[i] = new UploadFileBean();
			files[i].setFormName("myFile" + i);
			files[i].setFile(myFile[i]);
		}
		try {
			res = post(newActionUrl, files);
		} catch (Exception e) {
			// res is still null at this point, so any failure in post reaches the caller as null,
			// not as an exception.
			return res;
		}
		return res;
	}

	/**
	 * @ClassName
	 * @Description: 文件类
	 * 
	 */
	public class UploadFileBean {
		String formName = "";
		File file = null;
		String contentType = "application/gzip";

		/**
		 * @Description: 数据格式设点
		 * @return
		 */
		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public UploadFileBean() {

		}

		public UploadFileBean(String formName, File file) {
			this.formName = formName;
			this.file = file;
		}

		public String getFileName() {
			return file.getName();
		}

		public String getFilePath() {
			return file.getAbsolutePath();
		}

		public String getFormName() {
			return formName;
		}

		public void setFormName(String formName) {
			this.formName = formName;
		}

		public File getFile() {
			return file;
		}

		public void setFile(File file) {
			this.file = file;
		}

		/**
		 * @Description: 信息获取
		 * @return
		 */
		public byte[] getData() {
			FileInputStream fis = null;
			try {
				if (file != null) {
					fis = new FileInputStream(file);
					if (fis != null) {
						// Sized by available(), which for a newly opened FileInputStream gives the
						// bytes left in the file.
						byte[] data = new byte[fis.available()];
						fis.read(data);
						return data;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			// null when no file is set or when opening or reading it failed.
			return null;
		}

	}
}
