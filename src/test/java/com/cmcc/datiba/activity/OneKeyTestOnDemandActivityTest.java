package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.videotest.VideoBrowser;
import com.chinamobile.ots.videotest.VideoSite;
import com.chinamobile.ots_live_video.GetUrlList;
import com.chinamobile.ots_live_video.ui.LiveVideoFragment;
import com.cmcc.datiba.bean.SampleInfo;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.ots.CaseZips;
import com.cmcc.datiba.view.OneKeyTestCompleteDialog;
import com.example.datiba.servey.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import standin.saga.SagaServer;
import standin.saga.SagaServerForApp;
import standin.survey.SurveyServer;

/**
 * The on-demand one-key test from a question whose title asks for it (type 16): the screen runs its
 * use cases through the SDK, the live-video case on its own fragment against a loopback video site,
 * and the parsed result goes into the answer and the test-data upload. Robolectric's WebView
 * loads and plays nothing, so the video tests' {@link VideoBrowser} plays the browser's part.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyTestOnDemandActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;
    private SagaServer saga;
    private VideoSite site;
    private VideoBrowser browser;
    private final String defaultIP = OTSEngineConf.defaultIP;
    private final String defaultPort = OTSEngineConf.defaultPort;
    private final boolean[] engineFlags = {OTSEngineConf.isDeleteSrcReportFile, OTSEngineConf.isCTP_3_1,
            OTSEngineConf.isDebug};
    private ActivityController<QuestionActivity> question;
    private ActivityController<OneKeyTestOnDemandActivity> test;

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : new ActivityController<?>[] {test, question}) {
            if (c != null && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // the screen closes the SDK as it goes; the engine lets go a second later
        ScreenTestSupport.waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(OTSEngine.class, "isInit"));
        OTSEngineConf.isDeleteSrcReportFile = engineFlags[0];
        OTSEngineConf.isCTP_3_1 = engineFlags[1];
        OTSEngineConf.isDebug = engineFlags[2];
        OTSEngineConf.defaultIP = defaultIP;
        OTSEngineConf.defaultPort = defaultPort;
        if (browser != null) {
            browser.close();
            site.stop();
        }
        if (saga != null) {
            saga.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * The use cases in assets aim at the manifest's server address (loopback, port 8090); the
     * copies that the helper made are aimed at this test's stand-ins: the live-video case at the
     * video site's channel, the others at the survey stand-in.
     */
    private void aimCasesAt(String channel, int port) throws Exception {
        for (File zip : new File(DTBConstants.OTS_FOLDER_NAME).listFiles()) {
            if (zip.getName().contains("F22803")) {
                CaseZips.replace(zip, "http://127.0.0.1:8090/client_help.jsp", channel);
            }
            CaseZips.aimAt(zip, port);
        }
    }

    @Test
    public void onDemandTestOfAQuestionPlaysTheLiveRoomIntoTheAnswerAndTheUpload() throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("data"));
        ScreenTestSupport.signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saga = SagaServer.start(tmp.newFolder("saga"));
        SagaServerForApp.pointAt(saga);
        site = new VideoSite();
        browser = new VideoBrowser();

        String paper = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<paper>\n<questions>\n"
                + "<question type=\"open\" id=\"Q1\" ismust=\"true\" israndom=\"false\" max=\"0\" min=\"0\" validate=\"1\">\n"
                + "<title>请做一次点播测试[s,16,OnDemand,e]</title>\n</question>\n</questions>\n</paper>\n";
        Intent open = QuestionActivity.generateIntent(RuntimeEnvironment.getApplication(),
                QuestionActivityTest.project("P1001", "移动网络体验调查"), (SampleInfo) null, paper, true);
        question = Robolectric.buildActivity(QuestionActivity.class, open).setup();
        QuestionActivity q = question.get();
        ScreenTestSupport.waitFor(() -> q.findViewById(R.id.layout_waiting).getVisibility() != View.VISIBLE);
        q.findViewById(R.id.button_start_test).performClick();
        Intent intent = shadowOf(q).getNextStartedActivityForResult().intent;
        assertEquals(OneKeyTestOnDemandActivity.class.getName(), intent.getComponent().getClassName());

        test = Robolectric.buildActivity(OneKeyTestOnDemandActivity.class, intent).setup();
        aimCasesAt(site.base + "/channel.html", server.getPort());
        OneKeyTestOnDemandActivity a = test.get();
        // the room list is scraped in a hidden view, the room is played on the screen's fragment
        browser.watch(() -> (WebView) ReflectionHelpers.getStaticField(GetUrlList.class, "webView"));
        browser.watch(() -> (WebView) a.findViewById(R.id.live_video_web_view));
        long end = System.currentTimeMillis() + 150000;
        while (!(ShadowDialog.getLatestDialog() instanceof OneKeyTestCompleteDialog)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            browser.step();
            ShadowSystemClock.advanceBy(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        // the live-video case ran last, on the screen's own fragment
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.layout_container) instanceof LiveVideoFragment);
        assertEquals("100%", ((TextView) a.findViewById(R.id.textView_progress_value_fourth_test1)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        shadowOf(q).receiveResult(intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // a debug package asks before it submits
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.waitFor(q::isFinishing);
        // the test data is a request of its own, sent after the result
        ScreenTestSupport.waitFor(() -> {
            try {
                return ScreenTestSupport.db(server).toString().contains("\"oneKeyTest\"");
            } catch (Exception e) {
                return false;
            }
        });

        JsonObject sample = null;
        for (JsonElement e : ScreenTestSupport.db(server).getAsJsonArray("samples")) {
            if (e.getAsJsonObject().has("oneKeyTest")) {
                sample = e.getAsJsonObject();
            }
        }
        assertNotNull(sample);
        // the answer comes back without its spaces
        String answer = sample.get("ResultValues").getAsString();
        assertTrue(answer, answer.contains("测试类型:直播播放测试;地址:" + site.base + "/play/one.html;"));
        JsonObject value = sample.getAsJsonArray("oneKeyTest").get(0).getAsJsonObject()
                .getAsJsonArray("content").get(0).getAsJsonObject().getAsJsonObject("value");
        assertEquals(site.base + "/play/one.html", value.get("liveWebAddress").getAsString());
        assertNotNull(value.get("liveFirstBuffTime"));
        assertEquals("13800000000", value.get("phoneNumber").getAsString());
    }
}
