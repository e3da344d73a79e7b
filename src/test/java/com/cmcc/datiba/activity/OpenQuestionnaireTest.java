package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.example.datiba.servey.R;

import java.lang.ref.Reference;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.survey.SurveyServer;

/** Tapping a project downloads its paper into the answer screen; a no-repeat project once answered is refused. */
@RunWith(RobolectricTestRunner.class)
public class OpenQuestionnaireTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void noRepeatProjectOpensOnceOnly() throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("data"));
        ScreenTestSupport.signIn();
        ArrayList<ProjectInfo> projects = new ArrayList<ProjectInfo>();
        // project() sets ischongfudati to "0", the no-repeat case this test needs.
        projects.add(QuestionActivityTest.project("P1001", "移动网络体验调查"));
        ActivityController<QuestionnaireActivity> controller = Robolectric.buildActivity(QuestionnaireActivity.class,
                QuestionnaireActivity.newInstance(RuntimeEnvironment.getApplication(), projects, "")).setup();
        final QuestionnaireActivity a = controller.get();
        ListView list = (ListView) a.findViewById(R.id.list_view);
        // The tap downloads the paper in the background, so the started intent only appears later,
        // hence the wait.
        list.performItemClick(list.getChildAt(0), 0, 0);
        ScreenTestSupport.waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        String xml = intent.getStringExtra("intent_extra_name_xml_pager");
        assertTrue(xml, xml.contains("<question type='rs' id='Q1' ismust='true' israndom='false'>"));

        final Object[] done = new Object[1];
        // The listener stores the success extra or the error message, so the wait below ends on
        // either outcome.
        DTBEngineListener listener = new DTBEngineListener() {
                    public void onDTBEngineSucceed(int t, int c, Object extra) { done[0] = extra; }
                    public void onDTBEngineError(int t, int c, String msg) { done[0] = msg; }
                    public void onDTBEngineInProgress(int t, Object extra) { }
                };
        // Submits a result for P1001 directly through the engine, so the project counts as
        // answered without going through the answer screen.
        DTBTaskEngine.getInstance().doSubmitResultTask("P1001", "True", "0", "2", "", "2024-05-01 10:00:00",
                "2024-05-01 10:05:00", "[Q1]", "%2C%272%27", "0", "0.0,0.0", "", "0^2024-05-01 10:00:00;",
                "1", "1", listener);
        ScreenTestSupport.waitFor(() -> done[0] != null);
        Reference.reachabilityFence(listener); // the engine holds its listeners weakly
        list.performItemClick(list.getChildAt(0), 0, 0);
        ScreenTestSupport.waitFor(() -> "您已经回答过这份问卷了".equals(ShadowToast.getTextOfLatestToast()));
        // Destroyed here because tearDown only stops the server.
        controller.pause().stop().destroy();
    }
}
