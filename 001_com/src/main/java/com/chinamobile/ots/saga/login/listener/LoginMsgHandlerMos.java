/*
 * Handles the result of a mode login request like the standard handler, but with a different reply
 * layout and success rule. onSuccess parses the JSON, which pushes each field it finds to
 * LoginProxy, then accepts the login only for loginstatus "0" with licensestate "100". Acceptance
 * starts uploading, optionally the heartbeat, and cancels pending relogins. Any other outcome
 * reports a failure to the optional LoginListener and requests a relogin. Unlike the standard
 * handler, it does not touch the report URLs and runs no license check.
 */
package com.chinamobile.ots.saga.login.listener;

import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.ReloginUtil;
import com.chinamobile.ots.saga.login.bean.LoginResponseMos;
import com.chinamobile.ots.saga.login.callback.LoginProxy;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import org.json.JSONObject;

/**
 * 模式登录回调处理类
 */
public class LoginMsgHandlerMos implements LoginResultListener {
	
	private boolean reloginEnabled = true;
	private boolean heartbeatEnabled = true;
	private boolean loginSuccess = false;
	private LoginListener loginListener = null;
	private ReloginUtil reloginUtil;
	
	/**
	 * licenseCheckEnabled is accepted but neither stored nor used.
	 */
	public LoginMsgHandlerMos(LoginManager loginManager, boolean heartbeatEnabled,boolean licenseCheckEnabled){
		this.heartbeatEnabled = heartbeatEnabled;
		reloginUtil = new ReloginUtil(loginManager);
	}
	
	@Override
	public void onSuccess(int reqCode, String response) {
	    // Logs a length of 0 for a null reply, before the emptiness check.
	    OTSLog.e("", "111--login-onSuccess-response-length-->"+(response == null ? 0 : response.length()));
		if (response != null && !response.equals("")) {
		    
			//登录返回结果
			if(loginListener != null) {
			    loginListener.loginResonse(reqCode, response);
			}
			
			LoginResponseMos loginResponse = parseLoginResponse(response);
			if (loginResponse == null) {
				// A null parse means invalid JSON, or a detail or config key that did not hold an
				// object.
				retryLogin();
			} else {
				String loginstatus = loginResponse.getLoginstatus();
				String licstate = loginResponse.getLicensestate();
				
				// Only the exact pair "0" and "100" passes; for example, licensestate "200", which
				// the standard handler accepts, fails here.
				if (!TextUtils.isEmpty(loginstatus) && loginstatus.equals("0") 
				        && !TextUtils.isEmpty(licstate) && licstate.equals("100")) {

					LoginProxy.getInstance().startUploadModel();
					
					if (heartbeatEnabled) {
					    LoginProxy.getInstance().startHeartbeat();
					}
					
					loginSuccess = true;
					reloginUtil.cancelReloginWhenLoginSuccess();
					if(loginListener != null) {
					    loginListener.onLoginSuccess();
					}
				} else {
				    // The failure message carries loginstatus, or "null" when the reply lacked it.
				    LoginProxy.getInstance().applyLicense();
					notifyLoginFailure("登录状态："+loginstatus);
					retryLogin();
				}
				
			}
		} else {
			// Retries only while reloginEnabled is set, unlike the branches above, which call
			// retryLogin directly.
			onFailure("empty login response");
		}
	}

	@Override
	public void onFailure(String errMessage) {
		notifyLoginFailure(errMessage);
		OTSLog.e("", "111--login-onFailure-response-->"+errMessage);
		if (reloginEnabled) {
			retryLogin();
		}
	}
	
	
	
	
	//***start 解释登录返回结果
	private static LoginResponseMos parseLoginResponse(
			String loginResponseJson) {
		LoginResponseMos loginResponse = null;
		JSONObject jsonObject = null;
		
		if (loginResponseJson != null && !"".equals(loginResponseJson)) {
			try {
				jsonObject = new JSONObject(loginResponseJson);
			} catch (Exception e) {
				OTSLog.e("", "111---loginResponseJson ex->" + e.getMessage());
				return null;
			}
			loginResponse = new LoginResponseMos();
			
			try {
				String msg = "";
				if(jsonObject.has("message")) {
					msg = jsonObject.getString("message");
				}else if(jsonObject.has("msg")) {
					msg = jsonObject.getString("msg");
				}
				loginResponse.setMessage(msg);
			} catch (Exception e) {
			}
			
			try {
				if(loginResponseJson.contains("status")) {
					loginResponse.setStatus(""+jsonObject.getInt("status"));
				}
				
			} catch (Exception e) {
			}
			
			// 解析detail分集
			try {
				if(jsonObject.has("detail")) {
					jsonObject = jsonObject.getJSONObject("detail");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			// first
			try {
				String detail = jsonObject.getString("authcookie");
				LoginProxy.getInstance().ObtainAuthcookie(detail);
			} catch (Exception e) {
			}
			
			// second
			try {
				String detail = jsonObject.getString("clientid");
				loginResponse.setClientid(detail);
				
				// The cast inside this call throws ClassCastException for a callback that is not
				// an ILoginCallbackMos; the empty catch swallows it after the bean already holds
				// the value.
				LoginProxy.getInstance().ObtainClientid(detail);
			} catch (Exception e) {
			}
			
			// third
			try {
				// The mode reply's licensestate and loginstatus are passed to the base
				// ObtainLicstate and ObtainUidstate receivers.
				String detail = jsonObject.getString("licensestate");
				loginResponse.setLicensestate(detail);
				
				LoginProxy.getInstance().ObtainLicstate(detail);
			} catch (Exception e) {
			}
			
			// forth
			try {
				String detail = jsonObject.getString("loginstatus");
				loginResponse.setLoginstatus(detail);
				
				LoginProxy.getInstance().ObtainUidstate(detail);
			} catch (Exception e) {
			}
			
			//***start 配置信息
			try {
			    // Tests the raw text, so "config" appearing anywhere, even inside a message, makes
			    // the parser descend. If the current object then lacks a config object, the whole
			    // parse returns null and the login is retried. Without the word, the settings
			    // below are read from the same level as the fields above.
			    if(loginResponseJson.contains("config")) {
			        jsonObject = jsonObject.getJSONObject("config");
			    }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
            
            try {
                // Each setting is optional; a missing key leaves the bean field unset and skips
                // its callback.
                String detail = jsonObject.getString("interval");
                loginResponse.setInterval(detail);
                
                LoginProxy.getInstance().ObtainInterval(detail);
            } catch (Exception e) {
            }
            
            try {
                String detail = jsonObject.getString("privilege");
                loginResponse.setPrivilege(detail);
                
                LoginProxy.getInstance().ObtainPrivilege(detail);
            } catch (Exception e) {
            }
            
            try {
                String detail = jsonObject.getString("server");
                loginResponse.setServer(detail);
                
                LoginProxy.getInstance().ObtainServer(detail);
            } catch (Exception e) {
            }
            
            try {
                String detail = jsonObject.getString("sync");
                loginResponse.setSync(detail);
                
                LoginProxy.getInstance().ObtainSync(detail);
            } catch (Exception e) {
            }
            
            try {
                String detail = jsonObject.getString("upload");
                loginResponse.setUpload(detail);
                
                LoginProxy.getInstance().ObtainUpload(detail);
            } catch (Exception e) {
            }
            
            //***end 配置信息
		}
		return loginResponse;
	}
	
	private void retryLogin() {
		reloginUtil.doRelogin();
		if(loginListener != null)
			loginListener.onRelogin();
	}
	
	private void notifyLoginFailure(String errMessage) {
		if(loginListener != null)
			loginListener.onLoginFailure(errMessage);
	}
	
	public boolean isLoginSuccess() {
		return loginSuccess;
	}
	
	public void cancelReLogin() {
		// Cancels a pending relogin and disables only the retry in onFailure.
		reloginUtil.cancelRelogin();
		reloginEnabled = false;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}
}
