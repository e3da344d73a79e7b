/*
 * Robolectric tests that drive the invite and reward screens against a SurveyServer started for
 * each test in its own temporary folder, with a user signed in by ScreenTestSupport.signIn. The
 * invite test follows the share buttons to the face-to-face screen and reads its QR bitmap back
 * with ZXing to check the link it encodes. The reward tests first earn points through
 * DTBTaskEngine or the exchange screen, then check that the balance, income rows and expenditure
 * rows agree with the server's stored score. Most results arrive from background requests, so the
 * checks poll with waitFor until the views show the expected text.
 */
package com.cmcc.datiba.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.fragment.RewardFragment;
import com.cmcc.datiba.utils.DTBConstants;
import com.example.datiba.servey.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.lang.ref.Reference;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.survey.SurveyServer;

import static com.cmcc.datiba.activity.ScreenTestSupport.PHONE;
import static com.cmcc.datiba.activity.ScreenTestSupport.user;
import static com.cmcc.datiba.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Invite friend and its QR code; reward tab, income, exchange, expenditure and web page. */
@RunWith(RobolectricTestRunner.class)
public class InviteAndRewardScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;

    @Before
    public void start() throws Exception {
        // The server is rooted in a fresh subfolder of the per-test TemporaryFolder, and signIn
        // runs only once it is up; the balances checked below start from 100 points for this user.
        server = ScreenTestSupport.startServer(tmp.newFolder("survey"));
        ScreenTestSupport.signIn();
    }

    @After
    public void stop() {
        // Stopping the server after each test keeps its port and threads from reaching into the
        // next test.
        server.stop();
    }

    @Test
    public void faceToFaceShowsTheInviteLinkWithUidAndChannelAsQrCode() throws Exception {
        // getUrlIntent carries the invite page URL; the QR code checked at the end is built from
        // this same URL.
        InviteFriendActivity invite = Robolectric.buildActivity(InviteFriendActivity.class,
                InviteFriendActivity.getUrlIntent(RuntimeEnvironment.getApplication(), "http://127.0.0.1/inviteFriend.jsp")).setup().get();
        invite.findViewById(R.id.textView_we_chat_friend).performClick();
        // No matching app is present on the Robolectric device, so the WeChat share ends in an
        // error toast and starts no activity.
        assertEquals("没有找到微信", ShadowToast.getTextOfLatestToast());
        invite.findViewById(R.id.textView_more_way_to_share).performClick();
        // The "more ways" button opens a dialog; its mobile QQ item is reached through the latest
        // dialog and also ends in a toast.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.textView_mobile_qq).performClick();
        assertEquals("分享失败", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.textView_face_to_face).performClick();
        // Robolectric records started activities without launching them, so the QR screen is built
        // here by hand from the recorded intent.
        Intent qr = shadowOf(invite).getNextStartedActivity();
        Face2FaceShareActivity face = Robolectric.buildActivity(Face2FaceShareActivity.class, qr).setup().get();
        Bitmap bitmap = ((BitmapDrawable) ((ImageView) face.findViewById(R.id.image_qr_code)).getDrawable()).getBitmap();
        // The pixels are copied row by row with the bitmap width as stride, as RGBLuminanceSource
        // expects one int per pixel in that order.
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        // QRCodeReader.decode throws if the image holds no readable code, so a missing or blank
        // bitmap fails here rather than at the comparison.
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
        // The decoded link is the URL passed in above, plus the signed-in user's id (1) and a
        // channel value for the face-to-face share.
        assertEquals("http://127.0.0.1/inviteFriend.jsp?uid=1&channel=face_2_face", text);
    }

    @Test
    public void rewardTabShowsBalanceAndIncomeAndOpensItsScreens() throws Exception {
        // A one-element array lets the anonymous listener set a flag that the waitFor lambda can
        // read, since captured locals must be effectively final.
        final boolean[] signed = new boolean[1];
        DTBEngineListener listener = new DTBEngineListener() {
            @Override
            public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
                signed[0] = true;
            }

            @Override
            public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            }

            @Override
            public void onDTBEngineInProgress(int taskType, Object extraData) {
            }
        };
        // Signing in through the engine gives the account a +5 income record, so the tab below
        // shows 105 (100 + 5) and a sign-in row.
        DTBTaskEngine.getInstance().doSingInTask(DaTiBaApplication.getUserInfo().getUserId(), listener);
        waitFor(() -> signed[0]);
        // Without this fence the listener could be collected before its callback runs, and waitFor
        // would then wait until it times out.
        Reference.reachabilityFence(listener); // the engine holds its listeners weakly

        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // commitNow attaches the fragment at once, so its views exist before the polling begins.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RewardFragment()).commitNow();
        // Both the balance and the first income row are polled, as either may still be loading
        // when the other has already appeared.
        waitFor(() -> "105".equals(((TextView) host.findViewById(R.id.textView_reward_balance)).getText().toString())
                && host.findViewById(R.id.textView_reward_detail) != null);
        assertEquals("签到", ((TextView) host.findViewById(R.id.textView_reward_detail)).getText().toString());
        assertEquals("+5", ((TextView) host.findViewById(R.id.textView_reward_change_value)).getText().toString());

        host.findViewById(R.id.layout_reward_earn).performClick();
        // getNextStartedActivity also removes the recorded intent, so each later click is checked
        // against only its own intent.
        assertEquals(server.getBaseUrl() + "getIntegralTheWay.jsp",
                shadowOf(host).getNextStartedActivity().getStringExtra(DTBConstants.INTENT_EXTRA_WEB_URL));
        host.findViewById(R.id.layout_reward_exchange).performClick();
        assertEquals(RewardExchangeActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        host.findViewById(R.id.layout_reward_expenditure_record).performClick();
        assertEquals(RewardExpenditureDetailActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void pointsAreExchangedAndShowUpAsExpenditure() throws Exception {
        RewardExchangeActivity a = Robolectric.buildActivity(RewardExchangeActivity.class).setup().get();
        TextView balance = (TextView) a.findViewById(R.id.textView_reward_balance);
        // Before any exchange the balance is the starting 100, and the rules text must have loaded
        // too before the button is pressed.
        waitFor(() -> "100".equals(balance.getText().toString())
                && ((TextView) a.findViewById(R.id.textView_integral_rules)).getText().toString().contains("兑换话费"));
        a.findViewById(R.id.btn_exchange).performClick();
        // An empty amount is refused at once without a request, so this toast is read without
        // waiting.
        assertEquals("请输入兑换积分数", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.editText_exchange_amount)).setText("500");
        a.findViewById(R.id.btn_exchange).performClick();
        // 500 is more than the 100-point balance, so the server refuses it; 30 then succeeds and
        // leaves 100 - 30 = 70.
        waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) a.findViewById(R.id.editText_exchange_amount)).setText("30");
        a.findViewById(R.id.btn_exchange).performClick();
        waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("70", balance.getText().toString());
        // The score is read from the server's stored user as well as from the screen, so both
        // sides of the exchange are checked.
        assertEquals(70, user(server, PHONE).get("score").getAsInt());

        RewardExpenditureDetailActivity d = Robolectric.buildActivity(RewardExpenditureDetailActivity.class).setup().get();
        ListView list = (ListView) d.findViewById(R.id.list_view);
        // The exchange just made is the only expenditure, so the list waits for exactly one row.
        waitFor(() -> list.getAdapter().getCount() == 1);
        // getView builds the row straight from the adapter, so the list need not be laid out on
        // screen.
        android.view.View row = list.getAdapter().getView(0, null, list);
        assertTrue(((TextView) row.findViewById(R.id.textView_reward_detail)).getText().toString().startsWith("兑换"));
        assertEquals("-30", ((TextView) row.findViewById(R.id.textView_reward_change_value)).getText().toString());
    }

    @Test
    public void webPageScreenShowsTitleAndLoadsTheUrl() {
        Intent intent = WebViewActivity.generateParamIntent(RuntimeEnvironment.getApplication(), server.getBaseUrl() + "client_help.jsp", "帮助");
        WebViewActivity a = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("帮助", ((TextView) a.findViewById(R.id.text_view_title_bar)).getText().toString());
        // The WebView shadow records the URL it was asked to load without fetching anything.
        assertEquals(server.getBaseUrl() + "client_help.jsp",
                shadowOf((android.webkit.WebView) a.findViewById(R.id.webView)).getLastLoadedUrl());
        assertTrue(intent.hasExtra(DTBConstants.INTENT_EXTRA_WEB_TITLE));
    }
}
