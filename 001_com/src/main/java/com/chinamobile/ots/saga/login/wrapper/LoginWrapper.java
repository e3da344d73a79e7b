/*
 * Runs a login as a blocking POST on a fresh thread and reports the decoded reply, or a prefixed
 * error, to the listener set beforehand. It also keeps a login flag that loginAction sets and
 * logout clears; the flag does not depend on the request's outcome.
 */
package com.chinamobile.ots.saga.login.wrapper;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.login.listener.LoginResultListener;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 登录请求封装: posts the login JSON to SagaUrl.LoginUrl.LOGIN on its own thread and hands the
 * decoded reply to the result listener.
 */
public class LoginWrapper {

	private LoginResultListener loginResultListener;

	/**
	 * True from the first login request until logout.
	 */
	private boolean isLogin = false;

	public boolean isLogin() {
		return isLogin;
	}

	public void setLoginResultListener(LoginResultListener loginResultListener) {
		this.loginResultListener = loginResultListener;
	}

	public void loginAction(final String request) {
		// Set before the request is sent, so isLogin reads true even if this login later fails.
		isLogin = true;
		final String loginUrl = SagaUrl.LoginUrl.LOGIN;
		// The listener is captured now, so a later setLoginResultListener does not redirect a
		// request already in flight; if it is null the request still runs but nobody is told.
		final LoginResultListener listener = loginResultListener;
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					String url = OTSCTPEncryptionUtil.encodeUrl(loginUrl);
					OTSLog.e("", "111---login url-->" + url);
					connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(30 * 1000);
					connection.setReadTimeout(30 * 1000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.addRequestProperty("Content-type", "application/json");
					OutputStream out = connection.getOutputStream();
					out.write(OTSCTPEncryptionUtil.encode(loginUrl, request).getBytes("UTF-8"));
					out.close();
					int code = connection.getResponseCode();
					// Error statuses (400 and up) carry their body on the error stream; read turns
					// a null stream into an empty string.
					InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
					String content = read(in);
					if (listener != null) {
						// Only status 200 is decoded and passed as success; other statuses report
						// the raw body.
						if (code == HttpURLConnection.HTTP_OK) {
							listener.onSuccess(code, OTSCTPEncryptionUtil.decode(loginUrl, content));
						} else {
							listener.onFailure("errotMsg content: " + content);
						}
					}
				} catch (Exception e) {
					if (listener != null) {
						listener.onFailure("errotMsg Throwable: " + e.getMessage());
					}
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	public void logout() {
		isLogin = false;
	}

	private static String read(InputStream in) throws Exception {
		if (in == null) {
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}
}
