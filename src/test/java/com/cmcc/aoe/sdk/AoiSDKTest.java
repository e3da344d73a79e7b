/*
 * Checks the push SDK under Robolectric. The first test confirms that starting the application
 * already launched BindAoeService. It then registers AoeService's binder for the bind, runs init,
 * postData and sendEvent, and checks what reached a recording AoiCallback. The main looper is
 * idled after each batch so that posted work runs before the assertions. The second test checks
 * that init throws on the wrong check number and that a different app id gets no callbacks.
 */
package com.cmcc.aoe.sdk;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.cmcc.aoe.AoeService;
import com.cmcc.aoe.BindAoeService;
import com.cmcc.aoe.util.AoeUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The push SDK starts its service, binds the push service and its callbacks arrive. */
@RunWith(RobolectricTestRunner.class)
public class AoiSDKTest {

    /** What the push service reported, in order. */
    static class Calls implements AoiCallback {
        /**
         * Each callback appends one line: onNotifyData records only its code, onPostData its data
         * as text, and setContext records nothing.
         */
        final List<String> calls = new ArrayList<String>();

        @Override
        public void setContext(Context context) {
        }

        @Override
        public void onInit(int code, String token) {
            calls.add("init " + code + " " + token);
        }

        @Override
        public void onNotifyData(int code, byte[] data) {
            calls.add("notify " + code);
        }

        @Override
        public void onUnregister(int code) {
            calls.add("unregister " + code);
        }

        @Override
        public void onPostData(int code, byte[] data) {
            // new String uses the platform charset; the posted data here is ASCII.
            calls.add("post " + code + " " + new String(data));
        }

        @Override
        public void onState(int state) {
            calls.add("state " + state);
        }

        @Override
        public void onFindToken(int code, String token) {
            calls.add("token " + code + " " + token);
        }
    }

    @Test
    public void startBindsThePushServiceAndItsRepliesReachTheCallback() {
        Application app = RuntimeEnvironment.getApplication();
        // the Application started the SDK's service (DaTiBaApplication.inityoutuiSDK)
        Intent started = shadowOf(app).getNextStartedService();
        // getNextStartedService takes the earliest started service not yet taken.
        assertEquals(BindAoeService.class.getName(), started.getComponent().getClassName());

        // A real AoeService is created so its own binder serves the bind.
        IBinder push = Robolectric.buildService(AoeService.class).create().get().onBind(new Intent());
        // Registers that binder as the one returned when the SDK binds to the AOE service
        // component of this package.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app.getPackageName(), AoeUtil.AOE_SERVICE), push);

        Calls calls = new Calls();
        AoiSDK sdk = AoiSDK.getInstance();
        // 10001 is the check number init accepts; the second test shows that 1 is refused.
        sdk.init(app, AoeUtil.getTaskId(app), calls, false, 10001);
        shadowOf(Looper.getMainLooper()).idle();
        sdk.postData("hello".getBytes());
        // Event 64 appears as "state 1" in the recorded calls.
        sdk.sendEvent(64);
        shadowOf(Looper.getMainLooper()).idle();

        String token = app.getPackageName() + "-datiba";
        // The order is init, then the posted data echoed back, then the state; nothing is recorded
        // for notify or unregister.
        assertEquals("[init 0 " + token + ", post 0 hello, state 1]", calls.calls.toString());

        // a report goes out as a broadcast
        sdk.dataReport(AoiSDK.APPTYPE_DATA_COST, "12");
        // Takes the most recent broadcast, the one dataReport just sent.
        Intent report = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.cmcc.aoe.business.report", report.getAction());
        assertEquals("12", report.getStringExtra("value"));
        sdk.destroy();
    }

    @Test
    public void initOutsideStartAndAnotherAppIdAreRefused() {
        Application app = RuntimeEnvironment.getApplication();
        Calls calls = new Calls();
        try {
            // A check number other than 10001 must throw, with a message naming aoisdk#start.
            AoiSDK.getInstance().init(app, "datiba", calls, false, 1);
            fail("init without the start's check number");
        } catch (RuntimeException expected) {
            assertTrue(expected.getMessage().contains("aoisdk#start"));
        }
        // The right check number with the app id "other" does not throw, yet no callback arrives
        // after idling.
        AoiSDK.getInstance().init(app, "other", calls, false, 10001);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(calls.calls.isEmpty());
    }
}
