/*
 * Drives RegisterActivity and ForgetPasswordActivity under Robolectric against a SurveyServer that
 * starts fresh for each test. Tests type into EditTexts with set, choose province and city through
 * pick, and click the real buttons. Server replies arrive on other threads, so every step that
 * depends on one goes through waitFor, which pumps the main looper until a toast, a finishing
 * activity or a showing dialog appears. Results are checked on three sides: the screen's toasts
 * and result code, the user name stored on the device, and the users and sms records the server
 * writes to its db.json.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.datiba.utils.AppSettingManager;
import com.example.datiba.servey.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.survey.SurveyServer;

import static com.cmcc.datiba.activity.ScreenTestSupport.smsCode;
import static com.cmcc.datiba.activity.ScreenTestSupport.touch;
import static com.cmcc.datiba.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (SMS code, province and city pickers) and forget password. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * A new folder per test gives the server an empty data directory, so an SMS code or a
     * registered user never carries over from one test to another.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;

    @Before
    public void start() throws Exception {
        // Must run before any activity is built, because startServer points the app's host at this
        // server.
        server = ScreenTestSupport.startServer(tmp.newFolder("survey"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** Picks an entry of the pinyin-grouped picker dialog the field opens on a touch. */
    private static void pick(Activity a, int fieldId, String name) throws InterruptedException {
        touch(a.findViewById(fieldId));
        // Both checks are needed. The dialog must be showing and not just created, because during
        // the city pick the dismissed province dialog can still be the latest one. The entry's
        // text is part of the condition because the list may fill in after the dialog appears.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), name) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        View row = findText(dialog.getWindow().getDecorView(), name);
        ((View) row.getParent()).performClick();
        assertTrue(!dialog.isShowing());
    }

    /**
     * Depth-first search that returns the first TextView whose whole text equals text, or null.
     * For example, "广东" does not match a view reading "广东省".
     */
    private static View findText(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
            return v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                View found = findText(((android.view.ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void newUserRegistersWithTheSmsCodeAndPickedProvinceAndCity() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are looked up.
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        set(a, R.id.editText_mobile_phone, "13900000001");
        a.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
        // As soon as the code is sent, the button switches to its 60-second countdown text.
        assertEquals("60秒后重新获取", ((TextView) a.findViewById(R.id.btn_get_verify_code)).getText().toString());

        set(a, R.id.editText_verify_code, smsCode(server, "13900000001"));
        set(a, R.id.editText_password, "secret123");
        pick(a, R.id.editText_province, "广东");
        pick(a, R.id.editText_city, "深圳");
        a.findViewById(R.id.btn_register).performClick();
        // The activity finishes only once the server has accepted the registration.
        waitFor(a::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("13900000001", AppSettingManager.readUserName(a));
        // The server stores the picked names, not ids, as pname and city.
        assertEquals("广东", ScreenTestSupport.user(server, "13900000001").get("pname").getAsString());
        assertEquals("深圳", ScreenTestSupport.user(server, "13900000001").get("city").getAsString());
    }

    @Test
    public void emptyOrTakenPhoneAndShortPasswordGiveTheScreensMessages() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // These toasts are read without waitFor, so the empty-phone check happens on the screen
        // before any request is made.
        a.findViewById(R.id.btn_get_verify_code).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());

        set(a, R.id.editText_mobile_phone, "13800000000");
        set(a, R.id.editText_verify_code, "000000");
        set(a, R.id.editText_password, "short");
        // "short" has five characters, so the length check rejects it before the server is asked.
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("密码不能少于8位", ShadowToast.getTextOfLatestToast());

        set(a, R.id.editText_password, "secret123");
        pick(a, R.id.editText_province, "北京");
        pick(a, R.id.editText_city, "北京");
        a.findViewById(R.id.btn_register).performClick();
        // With every field valid on the screen, the server rejects the seeded phone 13800000000
        // with the made-up code 000000. The test waits for whatever toast replaces the
        // short-password one and only checks that the screen stays open.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !"密码不能少于8位".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetWithTheSmsCode() throws Exception {
        ForgetPasswordActivity a = Robolectric.buildActivity(ForgetPasswordActivity.class).setup().get();
        set(a, R.id.editText_phone_number, ScreenTestSupport.PHONE);
        a.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor(() -> "验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));

        set(a, R.id.editText_verify_code, "999999");
        set(a, R.id.editText_password, "newpass99");
        a.findViewById(R.id.btn_register).performClick();
        // The wrong code 999999 must produce some other toast and leave the screen open.
        waitFor(() -> !"验证码已发送，请查收短信".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!a.isFinishing());

        set(a, R.id.editText_verify_code, smsCode(server, ScreenTestSupport.PHONE));
        a.findViewById(R.id.btn_register).performClick();
        waitFor(a::isFinishing);
        assertEquals("重置密码成功", ShadowToast.getTextOfLatestToast());
        // The server keeps the password exactly as the screen sent it, so the new text shows up in
        // db.json.
        assertEquals("newpass99", ScreenTestSupport.user(server, ScreenTestSupport.PHONE).get("password").getAsString());
        assertNotNull(RuntimeEnvironment.getApplication());
    }
}
