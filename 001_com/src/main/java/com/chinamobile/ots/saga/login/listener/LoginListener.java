package com.chinamobile.ots.saga.login.listener;

/**
 * 登录结果回调(对外接口)
 */
public interface LoginListener {

	void onLoginSuccess();

	void onLoginFailure(String errMessage);

	void onRelogin();

	/**
	 * The decoded reply text, before it is parsed.
	 */
	void loginResonse(int reqCode, String response);
}
