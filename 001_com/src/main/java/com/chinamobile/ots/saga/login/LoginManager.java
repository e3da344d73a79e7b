/*
 * Process-wide entry point for logging in to the server, in either a standard or a Mos form. Each
 * login call installs a fresh result handler on the LoginWrapper and sends a JSON request built
 * from values the LoginProxy callback supplies. reLogin and reLoginForMos resend the same kind of
 * request, and the static ReloginUtil.isLoginForMosInvoke flag records which form was used last.
 * init must run before login, logout, isLogin or the reLogin methods, because they use
 * loginWrapper, which is null until then and again after close.
 */
package com.chinamobile.ots.saga.login;

import com.chinamobile.ots.saga.login.bean.LoginRequest;
import com.chinamobile.ots.saga.login.bean.LoginRequestMos;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.saga.login.callback.LoginProxy;
import com.chinamobile.ots.saga.login.listener.LoginListener;
import com.chinamobile.ots.saga.login.listener.LoginMsgHandler;
import com.chinamobile.ots.saga.login.listener.LoginMsgHandlerMos;
import com.chinamobile.ots.saga.login.wrapper.LoginWrapper;

public class LoginManager {
	private static LoginManager instance = null;

	private LoginMsgHandler loginMsgHandler = null;
	private LoginMsgHandlerMos loginMsgHandlerMos = null;
	private LoginWrapper loginWrapper = null;
	/**
	 * Last value passed to a login call; reLogin reads it to decide whether the rebuilt request
	 * carries the license id, and logout clears it.
	 */
	private boolean isNeedLicense = false;

	private LoginManager() {

	}

	private String buildLoginRequest() {

		LoginRequest loginRequest = new LoginRequest();

		loginRequest.setUid(LoginProxy.getInstance().getUid());
		loginRequest.setProbeid(LoginProxy.getInstance().getProbeId());
		loginRequest.setOrgid(LoginProxy.getInstance().getOrgId());
		// Without a license, the licid key is sent as an empty string instead of the callback's
		// value.
		loginRequest.setLicenseId(isNeedLicense ? LoginProxy.getInstance().getLicenseId() : "");
		loginRequest.setHav(LoginProxy.getInstance().getHav());
		loginRequest.setChannel(LoginProxy.getInstance().getChannel());

		return loginRequest.toString();
	}

	private static String buildMosLoginRequest() {

		LoginRequestMos loginRequestMos = new LoginRequestMos();

		loginRequestMos.setAppid(LoginProxy.getInstance().getAppid());
		loginRequestMos.setImei(LoginProxy.getInstance().getImei());
		loginRequestMos.setType(LoginProxy.getInstance().getType());
		loginRequestMos.setDescription(LoginProxy.getInstance().getDescription());

		return loginRequestMos.toString();
	}

	private void cancelReLogin() {

		if (loginMsgHandler != null) {
			loginMsgHandler.cancelReLogin();
		}
		if (loginMsgHandlerMos != null) {
			loginMsgHandlerMos.cancelReLogin();
		}
	}

	public static LoginManager getInstance() {
		if (instance == null) {
			synchronized (LoginManager.class) {
				if (instance == null) {
					instance = new LoginManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Clears the singleton, so the next getInstance returns a new manager that needs init again.
	 */
	public void close() {
		cancelReLogin();
		loginWrapper = null;
		instance = null;
	}

	public LoginManager init(ILoginCallback callback) {
		loginWrapper = new LoginWrapper();
		LoginProxy.getInstance().setCallback(callback);
		return instance;
	}

	public boolean isLogin() {
		return loginWrapper.isLogin();
	}

	/**
	 * Reflects only the standard login handler; a loginForMos result does not change it.
	 */
	public boolean isLoginSuccess() {
		return loginMsgHandler != null && loginMsgHandler.isLoginSuccess();
	}

	public void login() {
		this.isNeedLicense = true;
		login(true, true, null);
	}

	public void login(boolean isNeedRelogin, boolean isNeedLicense) {
		this.isNeedLicense = isNeedLicense;
		login(isNeedRelogin, isNeedLicense, null);
	}

	public void login(boolean isNeedRelogin, boolean isNeedLicense, LoginListener listener) {
		this.isNeedLicense = isNeedLicense;
		loginMsgHandler = new LoginMsgHandler(this, isNeedRelogin, isNeedLicense);
		loginMsgHandler.setLoginListener(listener);

		loginWrapper.setLoginResultListener(loginMsgHandler);
		loginWrapper.loginAction(buildLoginRequest());
		// Set after the request is handed to the wrapper; ReloginTask reads it to pick reLogin or
		// reLoginForMos.
		ReloginUtil.isLoginForMosInvoke = false;
	}

	public void loginForMos(boolean isNeedRelogin, boolean isNeedLicense, LoginListener listener) {
		this.isNeedLicense = isNeedLicense;
		loginMsgHandlerMos = new LoginMsgHandlerMos(this, isNeedRelogin, isNeedLicense);
		loginMsgHandlerMos.setLoginListener(listener);

		loginWrapper.setLoginResultListener(loginMsgHandlerMos);
		loginWrapper.loginAction(buildMosLoginRequest());
		ReloginUtil.isLoginForMosInvoke = true;
	}

	public void logout() {
		this.isNeedLicense = false;
		LoginProxy.getInstance().stopHeartbeat();
		cancelReLogin();
		loginWrapper.logout();
	}

	public void reLogin() {
		// Sends nothing unless the wrapper reports isLogin true.
		if (loginWrapper.isLogin()) {
			loginWrapper.loginAction(buildLoginRequest());
		}
	}

	public void reLoginForMos() {
		if (loginWrapper.isLogin()) {
			loginWrapper.loginAction(buildMosLoginRequest());
		}
	}

}
