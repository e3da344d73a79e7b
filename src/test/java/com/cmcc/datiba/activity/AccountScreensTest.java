/*
 * Exercises the account, settings, about and feedback screens under Robolectric against a
 * SurveyServer started in a temporary folder, with a user signed in before each test. Each test
 * builds one activity, types into its fields and clicks its buttons. It then checks the screen,
 * the latest toast or dialog, and what the server stored, read through user(server, PHONE) or
 * db(server). Results that depend on a request are awaited with waitFor, not checked at once.
 * Failed requests are produced by stopping the server partway through a test.
 */
package com.cmcc.datiba.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.cmcc.datiba.utils.AppSettingManager;
import com.example.datiba.servey.R;
import com.example.datiba.tools.Combox;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import standin.survey.SurveyServer;

import static com.cmcc.datiba.activity.ScreenTestSupport.PHONE;
import static com.cmcc.datiba.activity.ScreenTestSupport.smsCode;
import static com.cmcc.datiba.activity.ScreenTestSupport.user;
import static com.cmcc.datiba.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** About, the account and settings screens of a signed-in user, against the survey stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;

    @Before
    public void start() throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("survey"));
        ScreenTestSupport.signIn();
        // Copies the signed-in user's id into the saved app settings before any screen is built.
        AppSettingManager.saveUserId(RuntimeEnvironment.getApplication(), DaTiBaApplication.getUserInfo().getUserId());
    }

    @After
    public void stop() {
        server.stop();
    }

    private static void set(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static boolean toast(String text) {
        // Compares with the latest toast only; an earlier toast with the same text does not count.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void accountInfoShowsTheUserAndRefillsWhenAnEditReturnsOk() {
        // setup() takes the activity through create, start and resume, so the fields below are
        // already filled from the signed-in user.
        AccountInfoActivity a = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        assertEquals("答题用户", text(a, R.id.account_name));
        assertEquals("user@example.com", text(a, R.id.account_em));
        assertEquals("广东", text(a, R.id.account_sheng));
        assertEquals("广州", text(a, R.id.account_shi));
        a.findViewById(R.id.account_emails).performClick();
        // Clicking the email row must start ResetEmailActivity for a result.
        ShadowActivity.IntentForResult edit = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ResetEmailActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The email is changed before any result arrives, so the two results below show when the
        // screen rereads the user.
        DaTiBaApplication.getUserInfo().setEmail("other@example.com");
        // A cancelled result leaves the old email on screen; only RESULT_OK refills it.
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_CANCELED, null);
        assertEquals("user@example.com", text(a, R.id.account_em));
        shadowOf(a).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("other@example.com", text(a, R.id.account_em));
    }

    @Test
    public void theCityListOpensItsDialogAndAFailedRequestEndsWithAToast() throws Exception {
        AccountInfoActivity a = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        List<Combox> cities = new ArrayList<Combox>();
        String province = String.valueOf(DaTiBaApplication.getUserInfo().getProvinceId());
        // ShiTask is an inner class, so it is created through the activity instance; the province
        // is the signed-in user's province id.
        a.new ShiTask(a, null, cities, province, "1").execute();
        // the progress dialog is an AlertDialog too
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog));
        // The task fills the list it was given with the cities it received.
        assertFalse(cities.isEmpty());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // With the server stopped, the next request fails.
        server.stop();
        AsyncTask<Void, Void, Void> failed = a.new ShiTask(a, null, new ArrayList<Combox>(), province, "1").execute();
        // Waits for the task to finish, then for the timeout toast.
        waitFor(() -> failed.getStatus() == AsyncTask.Status.FINISHED);
        waitFor(() -> toast(a.getString(R.string.network_connect_timeout)));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // decodes the picked file as the phone does
    public void pickedPictureIsCroppedUploadedAndSetAsAvatar() throws Exception {
        AccountInfoActivity a = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        a.findViewById(R.id.layout_my_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_local_photo).performClick();
        ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A 40x40 PNG is built with ImageIO and registered as the content of the picked gallery
        // URI, so reading that URI returns real image bytes.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", png);
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(a.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop intent's data path names the photo file; below, the server's uImagName and the
        // cached user info must both use that file name.
        File photo = new File(crop.intent.getData().getPath());
        assertEquals(300, crop.intent.getIntExtra("outputX", 0));
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888)));
        // The upload completes asynchronously; if a server read throws, the wait ends at once with
        // an AssertionError.
        waitFor(() -> {
            try {
                return photo.getName().equals(user(server, PHONE).get("uImagName").getAsString());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertTrue(new File(server.getDataDir(), "www/uploadimg/" + photo.getName()).isFile());
        assertEquals(photo.getName(), DaTiBaApplication.getUserInfo().getImageName());
        // After the avatar changes, the screen reports RESULT_OK to its caller.
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }

    @Test
    public void photoTakenWithTheCameraIsCropped() throws Exception {
        AccountInfoActivity a = Robolectric.buildActivity(AccountInfoActivity.class).setup().get();
        a.findViewById(R.id.layout_my_account).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.textView_take_photo).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera intent names its output file in EXTRA_OUTPUT. A 40x30 JPEG is written there
        // before the camera result arrives with no data.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", new File(output.getPath()));
        shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, null);

        ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The crop must work on the camera's output URI itself.
        assertEquals(output, crop.intent.getData());
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Only containment is checked, so any label around the version passes.
        assertTrue(text(a, R.id.textView_version).contains(com.cmcc.datiba.utils.CommonUtils.getAppVersionName(a)));
    }

    @Test
    public void nicknameIsCheckedThenChangedAndReloaded() throws Exception {
        ResetNickNameActivity a = Robolectric.buildActivity(ResetNickNameActivity.class).setup().get();
        set(a, R.id.editText_nickName, "<b>");
        // A name containing < and > is refused with an error text on the screen.
        a.findViewById(R.id.button_commit).performClick();
        assertEquals("用户不能有特殊字符", ((TextView) a.findViewById(R.id.textView_errorMsg)).getText().toString());
        set(a, R.id.editText_nickName, "新昵称");
        a.findViewById(R.id.button_commit).performClick();
        // On success the screen finishes with RESULT_OK; the new name must then be on the server
        // and in the cached user info.
        waitFor(a::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals("新昵称", user(server, PHONE).get("uname").getAsString());
        assertEquals("新昵称", DaTiBaApplication.getUserInfo().getUserName());
    }

    @Test
    public void emailIsCheckedThenChanged() throws Exception {
        ResetEmailActivity a = Robolectric.buildActivity(ResetEmailActivity.class).setup().get();
        set(a, R.id.editText_email, "not-an-email");
        // An address without @ is refused and the screen stays open.
        a.findViewById(R.id.btn_commit).performClick();
        assertFalse(a.isFinishing());
        set(a, R.id.editText_email, "new@example.com");
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(a::isFinishing);
        assertEquals("new@example.com", user(server, PHONE).get("email").getAsString());
        assertEquals("new@example.com", DaTiBaApplication.getUserInfo().getEmail());
    }

    @Test
    public void passwordChangeNeedsTheOldPassword() throws Exception {
        ResetPassActivity a = Robolectric.buildActivity(ResetPassActivity.class).setup().get();
        set(a, R.id.reset_old_pass, "wrongpass1");
        set(a, R.id.reset_new_pass, "newpass123");
        // A wrong old password is reported by a toast once the server answers.
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> toast("原密码错误"));
        set(a, R.id.reset_old_pass, ScreenTestSupport.PASSWORD);
        // The same new password is sent again with the right old one; afterwards the server record
        // must hold newpass123.
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(a::isFinishing);
        assertTrue(toast("修改成功"));
        assertEquals("newpass123", user(server, PHONE).get("password").getAsString());
    }

    @Test
    public void phoneIsBoundWithItsSmsCode() throws Exception {
        BindPhoneActivity a = Robolectric.buildActivity(BindPhoneActivity.class).setup().get();
        assertEquals("当前绑定手机：" + PHONE, ((TextView) a.findViewById(R.id.textView_phone_num)).getText().toString());
        set(a, R.id.editText_phone_number, "13700000007");
        a.findViewById(R.id.btn_submit).performClick();
        // Submitting without a code is refused with a toast.
        assertTrue(toast("请输入验证码"));
        // Asking for a code makes the server issue one for the typed number; smsCode reads it back
        // for the field below.
        a.findViewById(R.id.btn_get_verify_code).performClick();
        waitFor(() -> toast("验证码已发送，请查收短信"));
        set(a, R.id.editText_verify_code, smsCode(server, "13700000007"));
        a.findViewById(R.id.btn_submit).performClick();
        waitFor(a::isFinishing);
        assertTrue(toast("绑定手机成功"));
        // After binding, the new number must lead to the record with uid 1.
        assertEquals("1", user(server, "13700000007").get("uid").getAsString());
    }

    @Test
    public void invitationCodeIsUpdatedOrRefused() throws Exception {
        UpdateInvitationCodeActivity a = Robolectric.buildActivity(UpdateInvitationCodeActivity.class).setup().get();
        a.findViewById(R.id.btn_commit).performClick();
        // An empty code is refused with a toast.
        assertTrue(toast("请输入邀请码"));
        set(a, R.id.editText_invitation_code, "NOSUCH");
        a.findViewById(R.id.btn_commit).performClick();
        // A change of toast shows the server answered; an unknown code leaves the screen open.
        waitFor(() -> !toast("请输入邀请码"));
        assertFalse(a.isFinishing());
        // a request that fails on the network is told, and the next tap is sent again
        server.stop();
        a.findViewById(R.id.btn_commit).performClick();
        waitFor(() -> toast(a.getString(R.string.toast_invitation_code_update_failed_default)));
    }

    @Test
    public void feedbackIsSentAndCounted() throws Exception {
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The counter starts at 400 and follows the text as it changes: five characters typed
        // leave 395.
        assertEquals("还可以输入400个字", ((TextView) a.findViewById(R.id.textView_letter_left)).getText().toString());
        set(a, R.id.editText_feedback_info, "答题很方便");
        assertEquals("还可以输入395个字", ((TextView) a.findViewById(R.id.textView_letter_left)).getText().toString());
        a.findViewById(R.id.btn_feedback).performClick();
        waitFor(a::isFinishing);
        assertTrue(toast("反馈成功"));
        // The feedback must be stored as the first entry of the server's feedback array.
        assertEquals("答题很方便", ScreenTestSupport.db(server).getAsJsonArray("feedback").get(0)
                .getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndTheToggleKeepsThePreference() {
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // rows and screens are parallel arrays: clicking the i-th row must start the i-th screen.
        int[] rows = {R.id.layout_bind_phone, R.id.layout_change_password, R.id.layout_update_invitation_code,
                R.id.layout_network_type_monitor};
        Class<?>[] screens = {BindPhoneActivity.class, ResetPassActivity.class, UpdateInvitationCodeActivity.class,
                SettingMonitorToggleActivity.class};
        for (int i = 0; i < rows.length; i++) {
            s.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes each started intent in turn, so each click is checked
            // against its own intent.
            Intent started = shadowOf(s).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }

        // The preference is set to false first, so the click can be seen turning it on.
        AppSettingManager.saveIsCollectNetworkType(s, false);
        SettingMonitorToggleActivity t = Robolectric.buildActivity(SettingMonitorToggleActivity.class).setup().get();
        ToggleButton toggle = (ToggleButton) t.findViewById(R.id.toggleButton_is_collect_data);
        assertFalse(toggle.isChecked());
        toggle.performClick();
        assertTrue(AppSettingManager.readIsCollectNetworkType(t));
    }
}
