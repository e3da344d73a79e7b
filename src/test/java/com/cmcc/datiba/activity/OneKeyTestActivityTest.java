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
import android.widget.TextView;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.cmcc.datiba.bean.SampleInfo;
import com.cmcc.datiba.utils.DTBConstants;
import com.cmcc.datiba.utils.ots.CaseZips;
import com.cmcc.datiba.view.OneKeyTestCompleteDialog;
import com.example.datiba.servey.R;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.time.Duration;
import java.util.function.BooleanSupplier;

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

import standin.saga.SagaServer;
import standin.saga.SagaServerForApp;
import standin.survey.SurveyServer;

/**
 * The one-key test from a question whose title asks for a test: the one-key screen runs its use cases
 * through the SDK against the survey stand-in, shows progress, and the parsed result goes into the
 * answer and the test-data upload.
 */
@RunWith(RobolectricTestRunner.class)
public class OneKeyTestActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;
    private SagaServer saga;
    private String defaultIP;
    private String defaultPort;
    private ActivityController<QuestionActivity> question;
    private ActivityController<? extends Activity> test;
    // the helper's SDK init sets these report flags for the whole process
    private final boolean[] engineFlags = {OTSEngineConf.isDeleteSrcReportFile, OTSEngineConf.isCTP_3_1, OTSEngineConf.isDebug};

    @After
    public void tearDown() {
        for (ActivityController<?> c : new ActivityController<?>[] {test, question}) {
            if (c != null && !c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        if (saga != null) {
            saga.stop();
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            OTSEngineConf.defaultIP = defaultIP;
            OTSEngineConf.defaultPort = defaultPort;
        }
        if (server != null) {
            server.stop();
        }
        OTSEngineConf.isDeleteSrcReportFile = engineFlags[0];
        OTSEngineConf.isCTP_3_1 = engineFlags[1];
        OTSEngineConf.isDebug = engineFlags[2];
    }

    private static String paper(String type) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<paper>\n<questions>\n"
                + "<question type=\"open\" id=\"Q1\" ismust=\"true\" israndom=\"false\" max=\"0\" min=\"0\" validate=\"1\">\n"
                + "<title>请做一次网络测试[s," + type + ",OneKey,e]</title>\n</question>\n</questions>\n</paper>\n";
    }

    /** Signs in, points the SDK at the platform stand-in and presses the question's test button. */
    private Intent pressTestButton(String type) throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("data"));
        ScreenTestSupport.signIn();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        saga = SagaServer.start(tmp.newFolder("saga"));
        defaultIP = OTSEngineConf.defaultIP;
        defaultPort = OTSEngineConf.defaultPort;
        SagaServerForApp.pointAt(saga);

        Intent intent = QuestionActivity.generateIntent(RuntimeEnvironment.getApplication(),
                QuestionActivityTest.project("P1001", "移动网络体验调查"), (SampleInfo) null, paper(type), true);
        question = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        QuestionActivity q = question.get();
        ScreenTestSupport.waitFor(() -> q.findViewById(R.id.layout_waiting).getVisibility() != View.VISIBLE);
        q.findViewById(R.id.button_start_test).performClick();
        return shadowOf(q).getNextStartedActivityForResult().intent;
    }

    /**
     * The use cases in assets aim at the manifest's server address (loopback, port 8090); the
     * copies that the helper made are aimed at this test's stand-in port instead.
     */
    private void aimCasesAt(int port) throws Exception {
        for (File zip : new File(DTBConstants.OTS_FOLDER_NAME).listFiles()) {
            CaseZips.aimAt(zip, port);
        }
    }

    private static void waitLong(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /**
     * Runs the screen to its completion dialog, closes it, hands the result to the question and
     * confirms the submit; returns the test-data upload that follows.
     */
    private JsonObject runAndSubmit(Intent intent, Class<? extends Activity> screen) throws Exception {
        test = Robolectric.buildActivity(screen, intent).setup();
        aimCasesAt(server.getPort());
        Activity a = test.get();
        waitLong(() -> ShadowDialog.getLatestDialog() instanceof OneKeyTestCompleteDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.button_ok).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(question.get()).receiveResult(intent, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // a debug package asks before it submits
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ScreenTestSupport.waitFor(question.get()::isFinishing);
        // the test data go up on a task of their own as the question finishes
        JsonObject[] uploaded = new JsonObject[1];
        ScreenTestSupport.waitFor(() -> (uploaded[0] = uploadedSample()) != null);
        JsonObject sample = uploaded[0];
        // the answer comes back without its spaces
        answer = sample.get("ResultValues").getAsString().replace(" ", "");
        JsonObject upload = sample.getAsJsonArray("oneKeyTest").get(0).getAsJsonObject()
                .getAsJsonArray("content").get(0).getAsJsonObject();
        assertEquals("Q1", upload.get("questionNumber").getAsString());
        return upload.getAsJsonObject("value");
    }

    private String answer;

    private JsonObject uploadedSample() {
        try {
            for (JsonElement e : ScreenTestSupport.db(server).getAsJsonArray("samples")) {
                if (e.getAsJsonObject().has("oneKeyTest")) {
                    return e.getAsJsonObject();
                }
            }
            return null;
        } catch (java.nio.file.NoSuchFileException e) {
            return null; // the stand-in replaces its file as it saves
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String progress(int id) {
        return ((TextView) test.get().findViewById(id)).getText().toString();
    }

    @Test
    public void oneKeyTestOfAQuestionGoesIntoTheAnswerAndTheUpload() throws Exception {
        Intent intent = pressTestButton("9");
        assertEquals(OneKeyTestActivity.class.getName(), intent.getComponent().getClassName());
        JsonObject value = runAndSubmit(intent, OneKeyTestActivity.class);

        // every case ran to its end; browse and video are parsed from their summary CSVs
        assertEquals("100%", progress(R.id.textView_progress_value_third_test));
        assertEquals("100%", progress(R.id.textView_progress_value_fourth_test));
        assertTrue(answer, answer.contains("测试类型:视频播放测试;"));
        assertTrue(answer, answer.contains("厂商:robolectric;"));
        assertTrue(answer, answer.endsWith("注册手机号：13800000000'"));
        assertNotNull(value.get("web1SuccessRate"));
        // download and upload run through the HTTP stand-in against the survey stand-in
        assertEquals("100%", value.get("downloadSuccessRate").getAsString());
        assertEquals("100%", value.get("uploadSuccessRate").getAsString());
        assertNotNull(value.get("videoBuffCount"));
        assertEquals("robolectric", value.get("deviceModel").getAsString());
        assertEquals("13800000000", value.get("phoneNumber").getAsString());
    }
}
