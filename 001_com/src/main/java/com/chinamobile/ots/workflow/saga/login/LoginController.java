/*
 * Singleton that sets up login with LoginManager and, after a successful login, starts automatic
 * license registration. init must run before login: it keeps the init info, picks the MOS or
 * standard callback object by OTSEngineConf.isMosSDK, and hands that callback to LoginManager.
 * login makes the matching LoginManager call with the heartbeat and license-check flags. Its
 * listener calls LicenseController.registerCTPAuto when init info is set and
 * OTSEngineConf.isMiGuSDK is true.
 */
package com.chinamobile.ots.workflow.saga.login;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.callback.ILoginCallback;
import com.chinamobile.ots.saga.login.listener.LoginListener;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.license.LicenseController;

public class LoginController {
    private static LoginController instance = null;

    private LoginController() {

    }

    /**
     * Double-checked lock, so only the first caller creates the instance; once close clears it,
     * the next call builds a new controller.
     */
    public static LoginController getInstance() {
        if (instance == null) {
            synchronized (LoginController.class) {
                if (instance == null) {
                    instance = new LoginController();
                }
            }
        }
        return instance;
    }

    private ILoginCallback loginInitialization;
    private OTSEngineInitInfo mInitInfo;

    /**
     * 初始化
     */
    public LoginController init(OTSEngineInitInfo sdkInfo) {
        this.mInitInfo = sdkInfo;
        if(OTSEngineConf.isMosSDK) {
            loginInitialization = new LoginInitializationMos();
        }else{
            loginInitialization = new LoginInitialization();
        }

        LoginManager.getInstance().init(loginInitialization);
        // Returns the static instance rather than this, so the result can be chained into login.
        return instance;
    }

    public void login() {
        if(OTSEngineConf.isMosSDK){
            LoginManager.getInstance().loginForMos(OTSEngineConf.isHeartbeat, OTSEngineConf.isCheckLicense, loginListener);
        }else {
            LoginManager.getInstance().login(OTSEngineConf.isHeartbeat, OTSEngineConf.isCheckLicense, loginListener);
        }
    }

    public void logout() {
        LoginManager.getInstance().logout();
    }

    //回调函数：
    private LoginListener loginListener = new LoginListener() {

        @Override
        public void onLoginSuccess() {
            //登录成功之后自动调用注册方法
            if (null != mInitInfo && OTSEngineConf.isMiGuSDK) {
                OTSLog.e("", "111---loginsuccess--sendregister");
                LicenseController.getInstance().registerCTPAuto(mInitInfo);
            }
        }

        @Override
        public void onLoginFailure(String errMsg) {
        }

        @Override
        public void onRelogin() {


        }

        @Override
        public void loginResonse(int respCode, String respMsg) {

        }
    };

    public void close() {
        LoginManager.getInstance().close();
        if (loginInitialization != null) {
            loginInitialization.close();
        }
        // The next getInstance builds a fresh controller with no callback or init info, so init
        // must be called again before login.
        instance = null;
    }

}
