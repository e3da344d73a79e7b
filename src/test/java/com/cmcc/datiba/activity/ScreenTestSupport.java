/*
 * Holds the setup the activity tests share. startServer points the app at a fresh SurveyServer and
 * clears the signed-in user. waitFor pumps Robolectric's main looper until asynchronous replies
 * have landed, and signIn chains the engine's login and account-info tasks for the seeded user.
 * The other helpers read the server's db.json back as Gson objects, Base64-encode credentials and
 * send fake touches to views.
 */
package com.cmcc.datiba.activity;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.ref.Reference;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.survey.SurveyServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the screen tests share: the survey stand-in, a signed-in user, waiting for the server. */
final class ScreenTestSupport {
    /**
     * The seeded account that signIn and ForgetPassword tests use.
     */
    static final String PHONE = "13800000000";
    static final String PASSWORD = "datiba2024";

    private ScreenTestSupport() {
    }

    static SurveyServer startServer(File dataDir) throws Exception {
        SurveyServer server = SurveyServer.start(dataDir, 0);
        // Every later request from the app goes to this base URL, so this must run before any
        // activity or engine task starts.
        DaTiBaApplication.setHostIp(server.getBaseUrl());
        // Resets the process-wide user info, so a test never starts signed in from an earlier one.
        DaTiBaApplication.clearUserInfo();
        return server;
    }

    /** Lets the main looper run until the condition holds (server replies come on other threads). */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 800 rounds of 25 ms real sleep plus 25 ms of looper time, about 20 seconds.
        // idleFor also moves the looper clock forward, so delayed messages such as a countdown get
        // to fire.
        for (int i = 0; i < 800 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
        // Checks once more after the loop, so a condition that became true in the final idle still
        // passes.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Signs the seeded user in as LaunchActivity does: login, then the account info. */
    static void signIn() throws InterruptedException {
        // A one-element array lets the anonymous listener write a result that the waiting lambda
        // can read.
        final Object[] result = new Object[1];
        DTBEngineListener listener = new DTBEngineListener() {
            @Override
            public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
                // A type-7 reply carries a UserInfo. Its user type is copied, and the account-info
                // task starts with this same listener, so that task's reply lands in the else
                // branch.
                if (taskType == 7) {
                    UserInfo info = (UserInfo) extraData;
                    DaTiBaApplication.getUserInfo().setUserType(info.getUserType());
                    DTBTaskEngine.getInstance().doGetAccountInfoTask(info.getUserId(), info.getUserType(), this);
                } else {
                    // Any other successful reply ends the sign-in.
                    DaTiBaApplication.getUserInfo().setLogin(true);
                    result[0] = extraData;
                }
            }

            @Override
            public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
                // An error fills result so waitFor stops early, and the assert below then fails.
                result[0] = errorMsg;
            }

            @Override
            public void onDTBEngineInProgress(int taskType, Object extraData) {
            }
        };
        DTBTaskEngine.getInstance().doLogin(b64(PHONE), b64(PASSWORD), listener);
        waitFor(() -> result[0] != null || DaTiBaApplication.getUserInfo().isLogin());
        Reference.reachabilityFence(listener); // the engine holds its listeners weakly
        assertTrue(DaTiBaApplication.getUserInfo().isLogin());
    }

    static String b64(String text) {
        return new String(Base64.encode(text.getBytes()));
    }

    /** The SMS code the stand-in sent to a phone. */
    static String smsCode(SurveyServer server, String phone) throws Exception {
        // Reads the sms object keyed by phone and throws if no code was ever sent to that phone.
        return db(server).getAsJsonObject("sms").getAsJsonObject(phone).get("code").getAsString();
    }

    static JsonObject db(SurveyServer server) throws Exception {
        // db.json is read fresh on each call, so it shows whatever the server has written so far.
        String text = new String(Files.readAllBytes(new File(server.getDataDir(), "db.json").toPath()), StandardCharsets.UTF_8);
        return JsonParser.parseString(text).getAsJsonObject();
    }

    static JsonObject user(SurveyServer server, String phone) throws Exception {
        // Returns the first user whose phoneNum matches, or null when none does.
        for (com.google.gson.JsonElement e : db(server).getAsJsonArray("users")) {
            if (phone.equals(e.getAsJsonObject().get("phoneNum").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A finger down and up on the view (what the pickers' touch listeners wait for). */
    static void touch(View view) {
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The up event comes 50 ms after the down at the same point (1,1), making a quick tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
