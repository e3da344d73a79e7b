/*
 * Timer job that resends the login request, choosing the Mos or standard form from the static flag
 * LoginManager sets on each login.
 */
package com.chinamobile.ots.saga.login;

import java.util.TimerTask;

final class ReloginTask extends TimerTask {

    private ReloginUtil reloginUtil;

    ReloginTask(ReloginUtil reloginUtil) {

        this.reloginUtil = reloginUtil;
    }

    public final void run() {
        if (ReloginUtil.isLoginForMosInvoke) {
            reloginUtil.loginManager.reLoginForMos();
        } else {
            reloginUtil.loginManager.reLogin();
        }
    }
}
