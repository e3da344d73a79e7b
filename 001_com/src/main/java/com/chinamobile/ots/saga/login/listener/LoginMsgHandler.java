/*
 * Handles the result of a standard login request. onSuccess parses the JSON reply, and the parser
 * pushes each field it finds to LoginProxy as it goes. The login is accepted only for uidstate
 * "200" with licstate "100" or "200". Acceptance updates the report URLs, starts uploading and
 * optionally the heartbeat, and cancels pending relogins. Every other outcome reports a failure to
 * the optional LoginListener and asks ReloginUtil to log in again.
 */
package com.chinamobile.ots.saga.login.listener;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.ReloginUtil;
import com.chinamobile.ots.saga.login.bean.LoginResponse;
import com.chinamobile.ots.saga.login.callback.LoginProxy;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import org.json.JSONObject;

/**
 * 登陆返回参数信息
 */
public class LoginMsgHandler implements LoginResultListener {
	
	/**
	 * Cleared only by cancelReLogin; it gates the retry in onFailure, while the failure paths
	 * inside onSuccess call retryLogin without checking it.
	 */
	private boolean reloginEnabled = true;
	private boolean heartbeatEnabled = true;
	private boolean licenseCheckEnabled = false;
	private boolean loginSuccess = false;
	private LoginListener loginListener = null;
	private ReloginUtil reloginUtil;
	
	public LoginMsgHandler(LoginManager loginManager, boolean heartbeatEnabled,boolean licenseCheckEnabled){
		this.heartbeatEnabled = heartbeatEnabled;
		this.licenseCheckEnabled = licenseCheckEnabled; 
		reloginUtil = new ReloginUtil(loginManager);
	}
	
	@Override
	public void onSuccess(int reqCode, String response) {
		// A null or empty response counts as a failure.
		if (response != null && !response.equals("")) {
		    
			//登录返回结果
			if(loginListener != null) {
			    loginListener.loginResonse(reqCode, response);
			}
			
			OTSLog.e("", "111---login-onSuccess-response-length-->"+response.length());
			// Parsing already pushes the fields it finds to LoginProxy, so the host callback
			// receives them even when the checks below reject the login.
			LoginResponse loginResponse = parseLoginResponse(response);
			if (loginResponse == null) {
				// A null parse means the reply was not valid JSON or its detail key did not hold
				// an object.
				retryLogin();
			} else {
			    
				String uidstate = loginResponse.getUidstate();
				String licstate = loginResponse.getLicstate();
				
				//检查license状态
				if (licenseCheckEnabled && !TextUtils.isEmpty(licstate) 
				        && licstate.equals("100")) {
				    // An exception from the host's license check is treated as a failed login: a
				    // license is requested, the failure is reported, a relogin is scheduled, and
				    // the method returns before the state check.
				    try {
				        LoginProxy.getInstance().checkLicenseState(licstate);
				    }catch(Exception e) {
				        LoginProxy.getInstance().applyLicense();
				        notifyLoginFailure("license状态："+licstate);
				        retryLogin();
				        return;
				    }
				}

				if (!TextUtils.isEmpty(uidstate) && uidstate.equals("200") 
				        && !TextUtils.isEmpty(licstate) && (licstate.equals("100") || licstate.equals("200"))) {

				    // Every occurrence of "upload" in the reported address becomes "report", so a
				    // path ending in /data/upload is stored as /data/report.
				    SagaUrl.ReportUploadUrl.updateReportUrls(loginResponse.getReportupload().replace("upload", "report"));
					SagaUrl.ReportUploadUrl.updateHBReportUrls(loginResponse.getHbReportupload());
					
					LoginProxy.getInstance().startUploadModel();
					
					if (heartbeatEnabled) {
					    LoginProxy.getInstance().startHeartbeat();
					}
					
					// Set before the listener is told, so isLoginSuccess already reads true inside
					// onLoginSuccess; nothing here resets it to false.
					loginSuccess = true;
					reloginUtil.cancelReloginWhenLoginSuccess();
					
					if(loginListener != null) {
					    loginListener.onLoginSuccess();
					}
				} else {
				    // Reached for any other state pair, for example uidstate "200" with licstate
				    // "300"; a missing uidstate gives the message "登录状态：null".
				    LoginProxy.getInstance().applyLicense();
					notifyLoginFailure("登录状态："+uidstate);
					retryLogin();
				}
			}
		} else {
			// Routed through onFailure, so unlike the branches above, the retry here depends on
			// reloginEnabled.
			onFailure("empty login response");
		}
	}

	@Override
	public void onFailure(String errMessage) {
		notifyLoginFailure(errMessage);
		OTSLog.e("", "111---login-onFailure-response-->"+errMessage);
		if (reloginEnabled) {
			retryLogin();
		}
	}

	
	private static LoginResponse parseLoginResponse(
			String loginResponseJson) {
		LoginResponse loginResponse = null;
		JSONObject jsonObject = null;
		
		if (loginResponseJson != null && !"".equals(loginResponseJson)) {
			try {
				jsonObject = new JSONObject(loginResponseJson);
			} catch (Exception e) {
				OTSLog.e("", "111---loginResponseJson ex->" + e.getMessage());
				return null;
			}
			loginResponse = new LoginResponse();
			
			try {
				String msg = "";
				// "message" is preferred over "msg" when both keys are present.
				if(jsonObject.has("message")) {
					msg = jsonObject.getString("message");
				}else if(jsonObject.has("msg")) {
					msg = jsonObject.getString("msg");
				}
				loginResponse.setMessage(msg);
			} catch (Exception e) {
			}
			
			try {
				// Tests the raw text, so the word appearing anywhere in the reply triggers the
				// read. getInt then throws when there is no integer top-level status key, and the
				// empty catch leaves status unset; a status of 0 is stored as "0".
				if(loginResponseJson.contains("status")) {
					loginResponse.setStatus(""+jsonObject.getInt("status"));
				}
				
			} catch (Exception e) {
			}
			
			// 解析detail分集
			try {
				// If a top-level "detail" key is present, it must be an object. Otherwise the
				// fields below are read from the top level.
				if(jsonObject.has("detail")) {
					jsonObject = jsonObject.getJSONObject("detail");
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			
			// first
			try {
				// Each field sits in its own try block, so a missing key skips only that field and
				// its callback. The cookie is only forwarded, not stored in the bean.
				String detail = jsonObject.getString("authcookie");
				LoginProxy.getInstance().ObtainAuthcookie(detail);
			} catch (Exception e) {
			}
			
			// second
			try {
				String detail = jsonObject.getString("pubIP");
				// The value is set before the forwarding call, so the bean keeps it even if the
				// callback throws; the empty catch swallows that exception.
				loginResponse.setPubIp(detail);
				
				LoginProxy.getInstance().ObtainPubIP(detail);
			} catch (Exception e) {
			}
			
			// third
			try {
				String detail = jsonObject.getString("sync_adrs");
				loginResponse.setSync_adrs(detail);
				
				LoginProxy.getInstance().ObtainSync_adrs(detail);
			} catch (Exception e) {
			}
			
			// forth
			try {
				String detail = jsonObject.getString("reportupload");
				loginResponse.setReportupload(detail);
				
				LoginProxy.getInstance().ObtainReportupload(detail);
			} catch (Exception e) {
			}
			
			// fifth
			try {
				String detail = jsonObject.getString("hbupload");
				loginResponse.setHbReportupload(detail);
				
				LoginProxy.getInstance().ObtainHBReportupload(detail);
			} catch (Exception e) {
			}
			
			// sixth
			try {
                String detail = jsonObject.getString("orgidstate");
                loginResponse.setOrgidstate(detail);
                
                LoginProxy.getInstance().ObtainOrgidstate(detail);
            } catch (Exception e) {
            }
            
            // seventh
            try {
                String detail = jsonObject.getString("licstate");
                loginResponse.setLicstate(detail);
                
                LoginProxy.getInstance().ObtainLicstate(detail);
            } catch (Exception e) {
            }
            
            
            // eighth
            try {
                String detail = jsonObject.getString("uidstate");
                loginResponse.setUidstate(detail);
                
                LoginProxy.getInstance().ObtainUidstate(detail);
            } catch (Exception e) {
            }
			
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
		reloginUtil.cancelRelogin();
		reloginEnabled = false;
	}

	public void setLoginListener(LoginListener loginListener) {
		this.loginListener = loginListener;
	}
}
