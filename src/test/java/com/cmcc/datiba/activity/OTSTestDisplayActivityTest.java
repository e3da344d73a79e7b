package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.chinamobile.ots.conf.OTSEngine;
import com.chinamobile.ots.conf.OTSEngineConf;
import com.cmcc.datiba.bean.SampleInfo;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.ots.CaseZips;
import com.evrerel.browse.popui.WebBrowers1;
import com.example.datiba.paper.OpenQuestion;
import com.example.datiba.servey.R;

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
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import standin.saga.SagaServer;
import standin.saga.SagaServerForApp;
import standin.survey.SurveyServer;

/**
 * The test display window as the program opens it: a question's web test (type 1) runs the browse case, whose
 * observer opens the display window over the question; the window shows the running case's
 * browser and closes when the case ends.
 */
@RunWith(RobolectricTestRunner.class)
public class OTSTestDisplayActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;
    private SagaServer saga;
    private final String defaultIP = OTSEngineConf.defaultIP;
    private final String defaultPort = OTSEngineConf.defaultPort;
    private ActivityController<QuestionActivity> question;
    private ActivityController<OTSTestDisplayActivity> display;

    @After
    public void tearDown() throws Exception {
        for (ActivityController<?> c : new ActivityController<?>[] {display, question}) {
            if (c != null && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // the question closes the SDK as it goes; the engine lets go a second later
        ScreenTestSupport.waitFor(() -> !(Boolean) ReflectionHelpers.getStaticField(OTSEngine.class, "isInit"));
        OpenQuestion.mOTSHelper = null;
        OTSEngineConf.defaultIP = defaultIP;
        OTSEngineConf.defaultPort = defaultPort;
        if (saga != null) {
            saga.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }
        if (server != null) {
            server.stop();
        }
    }

    /** Opens a question whose title asks for this test type, presses its test button, aims the copied case. */
    private QuestionActivity pressTestButton(String type, String caseZip) throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("data"));
        ScreenTestSupport.signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saga = SagaServer.start(tmp.newFolder("saga"));
        SagaServerForApp.pointAt(saga);

        String paper = "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<paper>\n<questions>\n"
                + "<question type=\"open\" id=\"Q1\" ismust=\"true\" israndom=\"false\" max=\"0\" min=\"0\" validate=\"1\">\n"
                + "<title>请测一下[s," + type + ",e]</title>\n</question>\n</questions>\n</paper>\n";
        Intent open = QuestionActivity.generateIntent(RuntimeEnvironment.getApplication(),
                QuestionActivityTest.project("P1001", "移动网络体验调查"), (SampleInfo) null, paper, true);
        question = Robolectric.buildActivity(QuestionActivity.class, open).setup();
        QuestionActivity q = question.get();
        ScreenTestSupport.waitFor(() -> q.findViewById(R.id.layout_waiting).getVisibility() != View.VISIBLE);
        q.findViewById(R.id.button_start_test).performClick();
        // the SDK starts half a second later and copies its cases
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        CaseZips.aimAt(new File(DTBConstants.OTS_FOLDER_NAME, caseZip), server.getPort());
        return q;
    }

    @Test
    public void webTestOfAQuestionShowsItsBrowserInTheDisplayWindowUntilTheCaseEnds() throws Exception {
        QuestionActivity q = pressTestButton("1,Web", "OSQ.V2.0-02001.F30282.zip");
        String page = "http://127.0.0.1:" + server.getPort() + "/client_help.jsp";

        ScreenTestSupport.waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
        Intent opened = shadowOf(q).getNextStartedActivity();
        assertEquals(OTSTestDisplayActivity.class.getName(), opened.getComponent().getClassName());
        display = Robolectric.buildActivity(OTSTestDisplayActivity.class, opened).setup();
        OTSTestDisplayActivity d = display.get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.fragment_container_no_pop_test) instanceof WebBrowers1);
        WebView browser = d.findViewById(R.id.ots_brower_pop_web);
        ScreenTestSupport.waitFor(() -> page.equals(shadowOf(browser).getLastLoadedUrl()));
        // the case ends on its page timeout (Robolectric's browser finishes no page)
        awaitCaseEndAndReport(d);
    }

    @Test
    public void videoTestOfAQuestionRunsInTheDisplayWindowToItsAnswer() throws Exception {
        QuestionActivity q = pressTestButton("7,Video", "OSQ.V1.0-02011.F30276.zip");
        ScreenTestSupport.waitFor(() -> shadowOf(q).peekNextStartedActivity() != null);
        display = Robolectric.buildActivity(OTSTestDisplayActivity.class, shadowOf(q).getNextStartedActivity()).setup();
        OTSTestDisplayActivity d = display.get();
        // the progress dialog's handler reads each of the video case's KPIs
        awaitCaseEndAndReport(d);
        ScreenTestSupport.waitFor(() -> answer(q.getWindow().getDecorView()).contains("视频播放测试"));
    }

    /** Waits until the case ends and the display window closes; the question then sends the case's report to the server. */
    private void awaitCaseEndAndReport(OTSTestDisplayActivity d) throws Exception {
        for (long end = System.currentTimeMillis() + 90000; !d.isFinishing() && System.currentTimeMillis() < end; ) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue(d.isFinishing());
        File zips = new File(server.getDataDir(), "zips");
        ScreenTestSupport.waitFor(() -> zips.list() != null && zips.list().length == 1);
    }

    /** The question's answer text: what its result field shows. */
    private static String answer(View v) {
        if (v instanceof android.widget.EditText) {
            return ((android.widget.EditText) v).getText().toString();
        }
        String text = "";
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                text += answer(((android.view.ViewGroup) v).getChildAt(i));
            }
        }
        return text;
    }
}
