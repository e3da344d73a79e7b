/*
 * Runs one login against a server: it enables debug logging, sets the server address, initializes
 * LoginManager with the callback, then logs in with the result listener.
 */
package test;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.saga.login.listener.LoginListener;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

/**
 * For test
 */
public class TestLogin {
	private static ILoginCallback loginCallback = new AuthLogCallback();
	private static LoginListener loginListener = new LoginResultListener();

	public static void main(String[] args) {
		IOTSLoggerConf.DEBUG = true;
		// Override these with -Dsaga.ip and -Dsaga.port; otherwise the defaults shown are used.
		SagaUrl.updateIPAndPort(System.getProperty("saga.ip", "203.0.113.10"), System.getProperty("saga.port", "80"));
		LoginManager.getInstance().init(loginCallback);
		LoginManager.getInstance().login(false, false, loginListener);
	}
}
