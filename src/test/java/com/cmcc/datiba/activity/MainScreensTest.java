/*
 * Robolectric tests of the launch, login and main screens against a fresh SurveyServer per test;
 * unlike the other screen tests, set-up does not sign in, so each test chooses to be a guest or
 * calls signIn itself. They cover auto-login from saved credentials and the clean-up on a version
 * change, the login form's checks, the guest's login prompts, a sign-in bonus given once (100 to
 * 105), answers that arrive after the home screen is destroyed, a single reward tab, the mine
 * tab's rows and logout, and a login that is kept across restarts until logout. Tests share state
 * through DaTiBaApplication's user info and the values kept by AppSettingManager.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.datiba.utils.AppSettingManager;
import com.example.datiba.servey.LaunchActivity;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.survey.SurveyServer;

import static com.cmcc.datiba.activity.ScreenTestSupport.PASSWORD;
import static com.cmcc.datiba.activity.ScreenTestSupport.PHONE;
import static com.cmcc.datiba.activity.ScreenTestSupport.b64;
import static com.cmcc.datiba.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start with auto-login, login, the main screen's home and mine tabs, and their chain. */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;

    @Before
    public void start() throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("survey"));
    }

    @After
    public void stop() {
        server.stop();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a button of the showing dialog, then idles the main looper so the work the click
     * posts, such as starting an activity, has run; with no dialog showing, dialog() returns null
     * and this throws NullPointerException.
     */
    private static void tapDialogButton(int which) {
        ((Button) dialog().findViewById(which)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /**
     * A dismissed dialog counts as none, which lets a test assert that no dialog is open.
     */
    private static Dialog dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    @Test
    public void savedLoginSignsInAutomaticallyAndANewVersionClearsTheUseCases() throws Exception {
        // A bare activity only supplies a Context for saving settings before LaunchActivity is
        // built.
        Activity app = Robolectric.buildActivity(Activity.class).get();
        AppSettingManager.saveUserName(app, PHONE);
        // The password is stored Base64-encoded, the same form the login screen saves it in.
        AppSettingManager.savePassword(app, b64(PASSWORD));
        // A saved version of "0.9" differs from the app's version name, so the launch treats this
        // start as a new version.
        AppSettingManager.saveLastVersionCode(app, "0.9");
        java.io.File useCase = new java.io.File(com.cmcc.datiba.utils.DTBConstants.OTS_FOLDER_NAME, "old.zip");
        useCase.getParentFile().mkdirs();
        // An old file in the use-case folder shows whether the launch removes the whole folder.
        useCase.createNewFile();
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(launch::isFinishing);
        assertFalse(useCase.getParentFile().exists());
        // The saved version is moved to the current name, so the next start does not clear the
        // folder again.
        assertEquals(com.cmcc.datiba.utils.CommonUtils.getAppVersionName(app), AppSettingManager.readLastVersionCode(app));
        assertEquals(MainActivity.class.getName(), shadowOf(launch).getNextStartedActivity().getComponent().getClassName());
        assertTrue(DaTiBaApplication.getUserInfo().isLogin());
        assertEquals(PHONE, DaTiBaApplication.getUserInfo().getMobilePhone());
    }

    @Test
    public void loginChecksItsFieldsAndTellsAWrongPassword() throws Exception {
        // The last-login IP is set to this server before the screen is built; in the debug build
        // that setting is where the application takes its server URLs from.
        AppSettingManager.saveLastLoginIp(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.findViewById(R.id.login_btn_login).performClick();
        // Empty fields are refused on the spot without a request, so these toasts are read without
        // waiting.
        assertEquals("请输入用户名", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.login_text_username)).setText(PHONE);
        a.findViewById(R.id.login_btn_login).performClick();
        assertEquals("请输入密码", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.login_text_pwd)).setText("wrongpass1");
        a.findViewById(R.id.login_btn_login).performClick();
        // A wrong password needs a round trip to the server, so its toast is polled for.
        waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.login_text_pwd)).setText(PASSWORD);
        a.findViewById(R.id.login_btn_login).performClick();
        waitFor(a::isFinishing);
        // A successful login finishes with RESULT_OK and saves the name and encoded password that
        // the next start signs in with.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(PHONE, AppSettingManager.readUserName(a));
        assertEquals(b64(PASSWORD), AppSettingManager.readPassword(a));
        assertTrue(DaTiBaApplication.getUserInfo().isLogin());
    }

    @Test
    public void guestSeesTheProjectsAndOtherTabsAskForLogin() throws Exception {
        // No signIn here, so the main screen opens as a guest.
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> a.findViewById(R.id.text_view_project_name) != null
                && ((android.widget.GridView) a.findViewById(R.id.grid_view_questionnaire_label)).getCount() == 2);
        assertEquals("未登录，点击登录", text(a, R.id.textView_nick_name));
        assertEquals("移动网络体验调查", text(a, R.id.text_view_project_name));

        // For a guest the reward tab does not switch: the main page stays checked and a dialog
        // asks for login, whose positive button opens LoginActivity.
        a.findViewById(R.id.radioButton_reward).performClick();
        assertTrue(((android.widget.RadioButton) a.findViewById(R.id.radioButton_main_page)).isChecked());
        assertEquals("您还没有登录，请先登录", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        tapDialogButton(android.R.id.button1);
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void signedInHomeShowsBalanceAndSignsInOnce() throws Exception {
        ScreenTestSupport.signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A signed-in start shows a dialog first; its negative button closes it before the checks.
        tapDialogButton(android.R.id.button2);
        waitFor(() -> "100".equals(text(a, R.id.textView_reward_balance))
                && ((android.widget.FrameLayout) a.findViewById(R.id.layout_banner)).getChildCount() > 0);
        assertEquals("答题用户", text(a, R.id.textView_nick_name));
        android.view.View banner = a.findViewById(R.id.layout_banner);
        // The click handler sits on a nested child of the banner, so the walk follows first
        // children down until it reaches a clickable view.
        while (!banner.isClickable()) {
            banner = ((android.view.ViewGroup) banner).getChildAt(0);
        }
        banner.performClick();
        assertEquals("活动", shadowOf(a).getNextStartedActivity().getStringExtra("intent_extra_title"));

        a.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("已签到", text(a, R.id.btn_sign_in));
        // A second tap on the same day is refused, so the server score stays 105 (100 + 5 once)
        // rather than 110.
        a.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> "今天已经签到过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(105, ScreenTestSupport.user(server, PHONE).get("score").getAsInt());

        a.findViewById(R.id.btn_invite_friend).performClick();
        // The invite screen starts only after a request returns, so the wait is on the recorded
        // intent; the failure message joins its data and extras.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent invite = shadowOf(a).getNextStartedActivity();
        assertEquals(InviteFriendActivity.class.getName(), invite.getComponent().getClassName());
        assertTrue(invite.getDataString() + invite.getExtras(), String.valueOf(invite.getExtras()).contains(server.getBaseUrl()));
    }

    /**
     * There are no assertions: the test passes when the late answers are handled without an
     * exception on the main thread.
     */
    @Test
    public void leavingTheHomeWhileItsRequestsRunDropsTheirAnswers() throws Exception {
        ScreenTestSupport.signIn();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // the screen is left right after its refresh has sent its requests
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(() -> home.pause().stop().destroy(), 500);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
        // the answers arrive after the screen is gone
        for (int i = 0; i < 12; i++) {
            Thread.sleep(250);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void tappingTheBalanceShowsOneRewardTabWithItsIncomeList() throws Exception {
        ScreenTestSupport.signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDialogButton(android.R.id.button2);
        // Signing in first gives the income list one row to show.
        a.findViewById(R.id.btn_sign_in).performClick();
        waitFor(() -> "签到成功".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.textView_reward_balance).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        java.util.List<android.support.v4.app.Fragment> rewards = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof com.cmcc.datiba.fragment.RewardFragment) {
                rewards.add(f);
            }
        }
        // Exactly one RewardFragment among the fragments shows the balance tap switches to the tab
        // without adding a second one.
        assertEquals(1, rewards.size());
        waitFor(() -> rewards.get(0).getView().findViewById(R.id.textView_reward_detail) != null);
        assertEquals("签到", ((TextView) rewards.get(0).getView().findViewById(R.id.textView_reward_detail)).getText().toString());
    }

    @Test
    public void mineTabOpensItsScreensAndLogsOut() throws Exception {
        ScreenTestSupport.signIn();
        // A password is saved first so that logout can be seen to clear it.
        AppSettingManager.savePassword(RuntimeEnvironment.getApplication(), b64(PASSWORD));
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapDialogButton(android.R.id.button2);
        a.findViewById(R.id.radioButton_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(PHONE, text(a, R.id.text_view_phone_num));
        int[] rows = {R.id.layout_my_account, R.id.layout_message, R.id.layout_setting, R.id.layout_feedback,
                R.id.layout_help, R.id.layout_about};
        Class<?>[] screens = {AccountInfoActivity.class, InboxMessageActivity.class, SettingActivity.class,
                FeedbackActivity.class, WebViewActivity.class, AboutActivity.class};
        // Rows and screens are paired by index; each click's intent is taken off the record before
        // the next one.
        for (int i = 0; i < rows.length; i++) {
            a.findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        }

        a.findViewById(R.id.btn_logout).performClick();
        // Confirming logout clears the login and the saved password, finishes this screen and
        // starts a new MainActivity.
        tapDialogButton(android.R.id.button1);
        assertFalse(DaTiBaApplication.getUserInfo().isLogin());
        assertEquals("", AppSettingManager.readPassword(a));
        assertTrue(a.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loginFromTheMainScreenIsKeptForTheNextStartUntilLogout() throws Exception {
        AppSettingManager.saveLastLoginIp(RuntimeEnvironment.getApplication(), "127.0.0.1:" + server.getPort());
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(launch::isFinishing);
        // The main screen is built from the intent the launch started; with no saved credentials
        // it opens as a guest.
        MainActivity a = Robolectric.buildActivity(MainActivity.class, shadowOf(launch).getNextStartedActivity()).setup().get();
        assertFalse(DaTiBaApplication.getUserInfo().isLogin());

        a.findViewById(R.id.radioButton_mine).performClick();
        // The mine tab asks a guest to log in, and the positive button starts LoginActivity for a
        // result.
        tapDialogButton(android.R.id.button1);
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(a).getNextStartedActivityForResult();
        LoginActivity l = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
        ((EditText) l.findViewById(R.id.login_text_username)).setText(PHONE);
        ((EditText) l.findViewById(R.id.login_text_pwd)).setText(PASSWORD);
        l.findViewById(R.id.login_btn_login).performClick();
        waitFor(l::isFinishing);
        // Robolectric does not pass results between activities, so the login's result is handed to
        // the main screen here.
        shadowOf(a).receiveResult(login.intent, shadowOf(l).getResultCode(), shadowOf(l).getResultIntent());
        waitFor(() -> "答题用户".equals(text(a, R.id.textView_nick_name)) && "100".equals(text(a, R.id.textView_reward_balance)));
        // After the login the start dialog shows again and is closed with its negative button.
        tapDialogButton(android.R.id.button2);
        a.findViewById(R.id.radioButton_participant).performClick();
        assertTrue(((android.widget.RadioButton) a.findViewById(R.id.radioButton_participant)).isChecked());
        // Once logged in, the participation tab opens without any login dialog.
        assertNull(dialog());

        // the next start of the app signs in with what the login saved
        DaTiBaApplication.clearUserInfo();
        LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(again::isFinishing);
        assertTrue(DaTiBaApplication.getUserInfo().isLogin());
        MainActivity b = Robolectric.buildActivity(MainActivity.class, shadowOf(again).getNextStartedActivity()).setup().get();
        b.findViewById(R.id.radioButton_mine).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        b.findViewById(R.id.btn_logout).performClick();
        tapDialogButton(android.R.id.button1);

        // after logout the app starts as a guest
        LaunchActivity guest = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        waitFor(guest::isFinishing);
        assertFalse(DaTiBaApplication.getUserInfo().isLogin());
        // With the password cleared by logout, the launch goes on to the main screen as a guest.
        assertEquals(MainActivity.class.getName(), shadowOf(guest).getNextStartedActivity().getComponent().getClassName());
    }
}
