/*
 * Schedules login retries for a LoginManager on a java.util.Timer, each run executing a
 * ReloginTask.
 */
package com.chinamobile.ots.saga.login;

import java.util.Timer;

public class ReloginUtil {
    LoginManager loginManager;
    private Timer timer = null;

    /**
     * Failed attempts since the last success; cancelReloginWhenLoginSuccess resets it to zero.
     */
    private int attemptCount = 0;
    private boolean isNeedLBOfLogin = true;

    public static boolean isLoginForMosInvoke = false;

    public ReloginUtil(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    /**
     * Cancelling the old timer first keeps at most one retry pending; a cancelled Timer cannot
     * take new tasks, so a new one is created.
     */
    private void scheduleRelogin(long delay) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
        timer = new Timer();
        ReloginTask loginTask = new ReloginTask(this);
        timer.schedule(loginTask, delay);
    }

    public void cancelRelogin() {
        if (timer != null) {
            timer.cancel();
            timer.purge();
            timer = null;
        }
    }

    public void cancelReloginWhenLoginSuccess() {
        attemptCount = 0;
        cancelRelogin();
    }

    public void doRelogin() {
        if (isNeedLBOfLogin) {
            ++attemptCount;
            // Backoff by attempt: the first retry comes after 30 s, the second after 60 s, and the
            // third and every later one after 5 minutes (300000 ms).
            switch (attemptCount) {
                case 1:
                    scheduleRelogin(30 * 1000L);
                    break;
                case 2:
                    scheduleRelogin(60 * 1000L);
                    break;
                case 3:
                    scheduleRelogin(5 * 60L * 1000L);
                    break;
                default:
                    scheduleRelogin(5 * 60L * 1000L);
                    break;
            }
        } else {
            // Otherwise a repeating task starts 30 ms from now and runs every 15 s until
            // cancelRelogin; a timer already running is left as it is.
            if (timer == null) {
                timer = new Timer();
                ReloginTask loginTask = new ReloginTask(this);
                timer.schedule(loginTask, 30, 15 * 1000L);
            }
        }
    }

}
