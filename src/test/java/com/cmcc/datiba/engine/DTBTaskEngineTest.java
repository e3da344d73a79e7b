/*
 * Exercises DTBTaskEngine's server calls against a SurveyServer that each test starts on a fresh
 * temp folder, with the app's host pointed at it and the user info cleared. Every call goes
 * through run, which passes a new Outcome as the listener and pumps the main looper until a
 * success or error callback is recorded. The test then checks the payload, the numeric code or the
 * error message. Tests chain calls and read SMS codes and stored records from db.json between
 * them. Order matters: a code must be requested before it is read, and a sample temp-saved before
 * it is looked up or finally submitted.
 */
package com.cmcc.datiba.engine;

import android.os.Looper;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.bean.UserInfo;
import com.cmcc.datiba.utils.encrypt.Base64;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.Function;

import standin.survey.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The survey app's server calls through DTBTaskEngine against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DTBTaskEngineTest {
    /**
     * A fresh data folder per test, so each test sees only the server's seeded data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SurveyServer server;

    @Before
    public void startServer() throws Exception {
        server = SurveyServer.start(tmp.newFolder("survey"), 0);
        // Must come before any engine call. failuresReachTheListener changes the host later,
        // within its own test only.
        DaTiBaApplication.setHostIp(server.getBaseUrl());
        DaTiBaApplication.clearUserInfo();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What one task reported to its listener. */
    static class Outcome implements DTBEngineListener {
        /**
         * Set in both final callbacks and polled by run. In-progress callbacks leave it false, so
         * only a final answer ends the wait.
         */
        boolean done;
        int taskType;
        /**
         * Holds the success code or the error code, whichever callback arrived.
         */
        int code;
        /**
         * Stays false on errors, so asserting it proves the call succeeded.
         */
        boolean succeeded;
        Object data;
        String errorMsg;

        @Override
        public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
            this.taskType = taskType;
            code = succeedCode;
            data = extraData;
            succeeded = true;
            done = true;
        }

        @Override
        public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
            this.taskType = taskType;
            code = errorCode;
            this.errorMsg = errorMsg;
            done = true;
        }

        @Override
        public void onDTBEngineInProgress(int taskType, Object extraData) {
        }
    }

    static Outcome run(Function<DTBEngineListener, Integer> call) throws InterruptedException {
        Outcome outcome = new Outcome();
        // The call must return a non-negative Integer before waiting starts. After that, up to
        // 1000 rounds of 10 ms sleep plus a main-looper idle, about 10 seconds, let replies posted
        // to the main thread reach the Outcome.
        assertTrue(call.apply(outcome) >= 0);
        for (int i = 0; i < 1000 && !outcome.done; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("no answer", outcome.done);
        return outcome;
    }

    static String b64(String s) {
        return new String(Base64.encode(s.getBytes(StandardCharsets.UTF_8)));
    }

    private String smsCode(String phone) throws Exception {
        String db = new String(Files.readAllBytes(new File(server.getDataDir(), "db.json").toPath()), StandardCharsets.UTF_8);
        int at = db.indexOf("\"" + phone + "\"");
        // Searches the text instead of parsing the JSON. It finds the phone's first quoted
        // occurrence, then the first "code": " after it, skips those 9 characters and returns the
        // next 6. For "code": "123456" it returns 123456. This relies on db.json's spacing and on
        // six-character codes.
        int code = db.indexOf("\"code\": \"", at) + 9;
        return db.substring(code, code + 6);
    }

    @Test
    public void registerLoginAndAccountInfo() throws Exception {
        final DTBTaskEngine engine = DTBTaskEngine.getInstance();
        // On success, an SMS request of kind 1 reports task type 16.
        Outcome sms = run(l -> engine.doGetSMSVerifyCodeTask("13911112222", 1, l));
        assertTrue(sms.succeeded);
        assertEquals(16, sms.taskType);

        // "000000x" has seven characters, so it can never match the six-character code sent; the
        // server answers 114.
        Outcome wrongCode = run(l -> engine.doRegisterTask(b64("13911112222"), b64("secret123"), "1901", "19", "",
                "广东", "广州", "000000x", "imei", 6, "", l));
        assertEquals(114, wrongCode.code);
        // Read only after the SMS call, because that call is what writes the code into db.json.
        final String code = smsCode("13911112222");
        Outcome registered = run(l -> engine.doRegisterTask(b64("13911112222"), b64("secret123"), "1901", "19", "",
                "广东", "广州", code, "imei", 6, "", l));
        assertTrue(registered.succeeded);
        // Registering the same phone a second time gives 113.
        Outcome again = run(l -> engine.doRegisterTask(b64("13911112222"), b64("secret123"), "1901", "19", "",
                "广东", "广州", code, "imei", 6, "", l));
        assertEquals(113, again.code);

        // A wrong password gives 108. The phone 13900000000, which nobody registered, gives 107.
        assertEquals(108, run(l -> engine.doLogin(b64("13911112222"), b64("wrong"), l)).code);
        assertEquals(107, run(l -> engine.doLogin(b64("13900000000"), b64("secret123"), l)).code);
        Outcome login = run(l -> engine.doLogin(b64("13911112222"), b64("secret123"), l));
        assertTrue(login.succeeded);
        UserInfo loggedIn = (UserInfo) login.data;
        // The user type 6 passed at registration comes back as "6".
        assertEquals("6", loggedIn.getUserType());
        assertEquals("13911112222", loggedIn.getUserName());

        // This call fills DaTiBaApplication's shared UserInfo, which the asserts below read
        // instead of info.data.
        Outcome info = run(l -> engine.doGetAccountInfoTask(loggedIn.getUserId(), "6", l));
        assertTrue(info.succeeded);
        UserInfo user = DaTiBaApplication.getUserInfo();
        assertEquals(loggedIn.getUserId(), user.getUserId());
        assertEquals("13911112222", user.getMobilePhone());
        assertEquals("广州", user.getCity());
        // The "19" passed at registration comes back as provinceId 19, and the city comes back as
        // typed.
        assertEquals(19, user.getProvinceId());
    }

    @Test
    public void editProfileBindPhoneForgetPasswordAndInvitationCode() throws Exception {
        final DTBTaskEngine engine = DTBTaskEngine.getInstance();
        // seeded user 1: 13800000000 / datiba2024
        Outcome set = run(l -> engine.doSetUserInfoTask("1", "新名字", "10", "江苏", "1001", "南京", "a@example.com", "6", "x.jpg", l));
        assertTrue(set.succeeded);
        run(l -> engine.doGetAccountInfoTask("1", "6", l));
        assertEquals("新名字", DaTiBaApplication.getUserInfo().getUserName());
        assertEquals("南京", DaTiBaApplication.getUserInfo().getCity());
        // An unknown user id, 99, gives 111.
        assertEquals(111, run(l -> engine.doSetUserInfoTask("99", "n", "", "", "", "", "", "6", "", l)).code);

        run(l -> engine.doGetSMSVerifyCodeTask("13822223333", 3, l));
        // A kind-3 SMS was sent first; the bad code "nope" gives 117 along with its message.
        Outcome badBind = run(l -> engine.doBindPhoneNumberTask("13822223333", "nope", "1", l));
        assertEquals(117, badBind.code);
        assertEquals("验证码错误", badBind.errorMsg);
        final String bindCode = smsCode("13822223333");
        assertTrue(run(l -> engine.doBindPhoneNumberTask("13822223333", bindCode, "1", l)).succeeded);

        // A kind-2 SMS supplies the reset code for the phone bound above.
        run(l -> engine.doGetSMSVerifyCodeTask("13822223333", 2, l));
        final String resetCode = smsCode("13822223333");
        assertTrue(run(l -> engine.doForgetPasswordTask("13822223333", resetCode, "newpass99", l)).succeeded);
        // Reusing the same code gives 116, so a reset code works only once.
        assertEquals(116, run(l -> engine.doForgetPasswordTask("13822223333", resetCode, "newpass99", l)).code);
        assertTrue(run(l -> engine.doLogin(b64("13822223333"), b64("newpass99"), l)).succeeded);

        // "DTB1" is rejected with 123 and its message.
        Outcome invalid = run(l -> engine.doUpdateInvitationCodeTask("1", "DTB1", l));
        assertEquals(123, invalid.code);
        assertEquals("邀请码无效", invalid.errorMsg);
    }

    @Test
    public void answerTempSaveReturnAndSubmitAQuestionnaire() throws Exception {
        final DTBTaskEngine engine = DTBTaskEngine.getInstance();
        final android.content.Context ctx = DaTiBaApplication.getInstance();
        // The guest list of kind 1 holds three projects, with P1001 first.
        Outcome all = run(l -> engine.doGetJsonProject(ctx, "imei-guest", 1, "6", l));
        assertEquals(3, ((java.util.List<?>) all.data).size());
        com.cmcc.datiba.bean.ProjectInfo p1001 = (com.cmcc.datiba.bean.ProjectInfo) ((java.util.List<?>) all.data).get(0);
        assertEquals("P1001", p1001.getPr_Code());
        assertEquals("0", p1001.getIschongfudati());
        assertEquals(1, ((java.util.List<?>) run(l -> engine.doGetRecommendProjectTask("1", l)).data).size());

        // The raw JSON body is returned. result is "0" before user 7 has a finished sample and "1"
        // after the final submit below.
        assertEquals("{\"result\":\"0\"}", run(l -> engine.doIsAggainAnswerTask("P1001", "7", l)).data);
        String paper = (String) run(l -> engine.doGetXmlPager("P1001", "6", "imei", "7", "0", l)).data;
        // The paper comes back entity-escaped, with &lt; and &quot; in place of the XML's < and ".
        assertTrue(paper.startsWith("&lt;?xml version=&quot;1.0&quot;"));
        assertTrue(paper.contains("&lt;question type=&quot;rs&quot; id=&quot;Q1&quot;"));
        // An unknown project, P9999, gives code 2.
        assertEquals(2, run(l -> engine.doGetXmlPager("P9999", "6", "imei", "7", "0", l)).code);

        // temp save (state 3): a new sample code comes back
        final String values = java.net.URLEncoder.encode(",'2','慢'", "utf-8");
        Outcome temp = run(l -> engine.doSubmitResultTask("P1001", "True", "0", "3", "", "2024-06-01 10:00:00",
                "2024-06-01 10:05:00", "[Q1],[Q2_QOpen]", values, "0", "0.0,0.0", "", "0^2024-06-01 10:00:00;", "7", "0", l));
        // An empty sample code with state "3" makes the server create a new sample, and its code
        // comes back as an Integer.
        assertTrue(temp.data instanceof Integer);
        final String scode = String.valueOf(temp.data);
        Outcome paused = run(l -> engine.doGetJsonProject(ctx, "7", 3, "6", l));
        assertEquals(1, ((java.util.List<?>) paused.data).size());
        Outcome looked = run(l -> engine.doGetJsonLookedSample("P1001", "7", "3", l));
        com.cmcc.datiba.bean.AccessSampleInfo access = (com.cmcc.datiba.bean.AccessSampleInfo) ((java.util.List<?>) looked.data).get(0);
        assertEquals(scode, access.getS_Code());
        // The saved fields, the values and page "0" all come back for that sample.
        com.cmcc.datiba.bean.SampleInfo sample = (com.cmcc.datiba.bean.SampleInfo) run(l -> engine.doGetSampleInfoTask("P1001", scode, "6", l)).data;
        assertEquals("[Q1],[Q2_QOpen]", sample.getResultFields());
        assertEquals("'2','慢'", sample.getResultValues());
        assertEquals("0", sample.getCurrentPageId());

        // final submit of the same sample, then its follow-up reports
        Outcome done = run(l -> engine.doSubmitResultTask("P1001", "True", scode, "2", "", "2024-06-01 10:00:00",
                "2024-06-01 10:09:00", "[Q1],[Q2_QOpen],[Q3]", values + "%2C%271%27", "0", "0.0,0.0", "", "", "7", "1", l));
        // Submitting again with the same code and state "2" keeps the sample code. The appended
        // "%2C%271%27" is the encoded ",'1'" answer for Q3.
        assertEquals(Integer.valueOf(scode), done.data);
        assertEquals("{\"result\":\"1\"}", run(l -> engine.doIsAggainAnswerTask("P1001", "7", l)).data);
        assertTrue(run(l -> engine.doSubmitPhoneLogTask("1", "14", "imei", "Pixel", scode, "0.0;0.0", "", "", "6", l)).succeeded);
        assertTrue(run(l -> engine.doSubmitMoniterResultTask(scode, "0.0;0.0", "addr", "6", l)).succeeded);
        com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean bean = new com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean();
        bean.setDownloadMaxSpeed("12.5");
        assertTrue(run(l -> engine.doUploadOneKeyTestDataTask(java.util.Collections.singletonList(bean), scode, "P1001", l)).succeeded);
        // VoLTE data for sample 999, which does not exist, gives 117.
        assertEquals(117, run(l -> engine.doUploadVolteTestDataTask(
                java.util.Collections.singletonList(new com.cmcc.datiba.utils.ots.bean.VoLteTestDataBean()), "999", "P1001", l)).code);
        // Stored data is checked as plain text, relying on db.json's "key": "value" spacing.
        String db = new String(Files.readAllBytes(new File(server.getDataDir(), "db.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(db.contains("\"downloadMaxSpeed\": \"12.5\""));

        // the seeded returned sample of user 1
        Outcome back = run(l -> engine.doGetJsonProject(ctx, "1", 4, "6", l));
        assertEquals("P1001", ((com.cmcc.datiba.bean.ProjectInfo) ((java.util.List<?>) back.data).get(0)).getPr_Code());
    }

    @Test
    public void homeAndRewardCalls() throws Exception {
        final DTBTaskEngine engine = DTBTaskEngine.getInstance();
        java.util.List<?> banners = (java.util.List<?>) run(l -> engine.doGetBannerInfoTask("1", l)).data;
        com.cmcc.datiba.bean.BannerInfoBean banner = (com.cmcc.datiba.bean.BannerInfoBean) banners.get(0);
        // The banner image and link come back as absolute URLs under the server's base URL, while
        // the invite data below stays relative.
        assertEquals(server.getBaseUrl() + "uploadimg/banner1.png", banner.getImageName());
        assertEquals(server.getBaseUrl() + "getIntegralTheWay.jsp", banner.getUrl());
        assertEquals("inviteFriend.jsp", run(l -> engine.doInviteFriendTask("1", l)).data);
        assertEquals(2, ((java.util.List<?>) run(l -> engine.doInbox("1", l)).data).size());

        assertTrue(run(l -> engine.doSingInTask("1", l)).succeeded);
        // A second sign-in gives 121 and its message.
        Outcome twice = run(l -> engine.doSingInTask("1", l));
        assertEquals(121, twice.code);
        assertEquals("今天已经签到过了", twice.errorMsg);
        // The seeded phone holds 105 points; an unknown phone gives 118.
        assertEquals("105", run(l -> engine.doQueryScoreTask("13800000000", l)).data);
        assertEquals(118, run(l -> engine.doQueryScoreTask("13000000000", l)).code);

        // calls no screen makes yet
        assertEquals("85", run(l -> engine.doScoreExchangeTask("1", "13800000000", "fee20", "20", l)).data);
        // Asking for 500 when only 85 remain gives 120.
        assertEquals(120, run(l -> engine.doScoreExchangeTask("1", "13800000000", "fee20", "500", l)).code);
        // The first history entry is the 20-point exchange just made.
        java.util.List<?> exchanged = (java.util.List<?>) run(l -> engine.doQueryScoreHistoryTask("13800000000", 1, 1, 10, l)).data;
        assertEquals("20", ((com.cmcc.datiba.bean.RewardDetailInfo) exchanged.get(0)).getScore());
        assertEquals(3, ((java.util.List<?>) run(l -> engine.doGetIntegralAllListTask(l)).data).size());
        assertEquals(2, ((java.util.List<?>) run(l -> engine.doGetAllTaskTaggedTask("1", l)).data).size());
        assertEquals(0, ((java.util.List<?>) run(l -> engine.doAccountTask("1", l)).data).size());
        assertEquals(107, run(l -> engine.doCmccSsoTokenValidateTask("token", l)).code);
        assertTrue(com.example.datiba.tools.HttpUtils_Clint.getServerTime(server.getBaseUrl())
                .matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        final Object[] downloaded = new Object[1];
        // Download results arrive through this main-looper Handler rather than a listener.
        // Progress messages are skipped, and any other message's obj is taken as the result,
        // expected to be the saved file's path.
        android.os.Handler handler = new android.os.Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                if (msg.what != com.cmcc.datiba.engine.task.DownloadFileTask.DOWNLOAD_PROGRESS) {
                    downloaded[0] = msg.obj;
                }
            }
        };
        engine.doDownloadFileTask(server.getBaseUrl() + "datiba.txt", "v.txt", tmp.getRoot().getPath(), handler);
        // Up to 500 rounds of 10 ms, about 5 seconds.
        for (int i = 0; i < 500 && downloaded[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(new File(tmp.getRoot(), "v.txt").getPath(), downloaded[0]);
        assertTrue(new String(Files.readAllBytes(new File(tmp.getRoot(), "v.txt").toPath()), StandardCharsets.UTF_8)
                .contains("\"versionName\":\"1.0\""));

        com.cmcc.datiba.bean.PhoneNetworkStatusInfo status = new com.cmcc.datiba.bean.PhoneNetworkStatusInfo();
        status.setUserId("1");
        status.setDataNetworkType("LTE");
        // The uploaded status is stored in db.json with its network type.
        assertTrue(run(l -> engine.doUploadCollectPhoneNetworkStatusTask(status, l)).succeeded);
        String db = new String(Files.readAllBytes(new File(server.getDataDir(), "db.json").toPath()), StandardCharsets.UTF_8);
        assertTrue(db.contains("\"dataNetworkType\": \"LTE\""));
    }

    @Test
    public void failuresReachTheListener() throws Exception {
        final DTBTaskEngine engine = DTBTaskEngine.getInstance();
        // a request that cannot be built (no user id) and a body that is no list
        assertEquals(2, run(l -> engine.doInbox("", l)).code);
        // A full action URL ending in "?" sends the looked-sample request to the banner endpoint,
        // whose reply is not the expected list.
        DaTiBaApplication.setHostIp(server.getBaseUrl() + "getBannerInfo.action?");
        assertEquals(2, run(l -> engine.doGetJsonLookedSample("P1001", "1", "3", l)).code);
        // no server
        server.stop();
        // The host is reset after the previous change. With the server stopped, nothing answers at
        // that URL, so login fails with 3.
        DaTiBaApplication.setHostIp(server.getBaseUrl());
        assertEquals(3, run(l -> engine.doLogin(b64("13800000000"), b64("datiba2024"), l)).code);
    }
}
