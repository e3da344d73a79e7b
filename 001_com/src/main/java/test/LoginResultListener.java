/*
 * Reports login results through OTSLog: success and failure are logged at error level with an
 * empty tag, and relogin and raw response notifications are ignored.
 */
package test;

import com.chinamobile.ots.saga.login.listener.LoginListener;
import com.chinamobile.ots.util.jlog.OTSLog;

final class LoginResultListener implements LoginListener {

	@Override
	public final void onLoginSuccess() {
		OTSLog.e("", "111---loginsuccess--");
	}

	@Override
	public final void onLoginFailure(final String message) {
		OTSLog.e("", "111---onLoginFailure-->" + message);
	}

	@Override
	public final void onRelogin() {
	}

	@Override
	public final void loginResonse(final int type, final String jsonStr) {
	}

}
