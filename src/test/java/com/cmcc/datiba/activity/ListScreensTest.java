/*
 * Robolectric tests of the category, participation and message screens against a SurveyServer
 * started per test with a signed-in user. The category test fetches the home project list through
 * DTBTaskEngine with projects(), passes it with two labels to the all-categories screen, and
 * follows a grid click into the per-category list, which must be ordered by end time. The
 * participation test checks that its radio tabs and view pager move each other, and the inbox test
 * waits for the user's first message to load.
 */
package com.cmcc.datiba.activity;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.QuestionnaireLabelInfo;
import com.cmcc.datiba.engine.DTBEngineListener;
import com.cmcc.datiba.engine.DTBTaskEngine;
import com.cmcc.datiba.fragment.ParticipantFragment;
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

import java.lang.ref.Reference;
import java.util.ArrayList;
import java.util.Arrays;

import standin.survey.SurveyServer;

import static com.cmcc.datiba.activity.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Category lists, participation tabs, message center. */
@RunWith(RobolectricTestRunner.class)
public class ListScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;

    @Before
    public void start() throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("survey"));
        ScreenTestSupport.signIn();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The home tab's project list (type 1). */
    @SuppressWarnings("unchecked")
    private static ArrayList<ProjectInfo> projects() throws InterruptedException {
        // got receives either the project list or the error text, so waitFor also ends when the
        // request fails; in that case the cast on return throws ClassCastException instead of
        // waiting out the timeout.
        final Object[] got = new Object[1];
        DTBEngineListener listener = new DTBEngineListener() {
                    @Override
                    public void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData) {
                        got[0] = extraData;
                    }

                    @Override
                    public void onDTBEngineError(int taskType, int errorCode, String errorMsg) {
                        got[0] = errorMsg;
                    }

                    @Override
                    public void onDTBEngineInProgress(int taskType, Object extraData) {
                    }
                };
        DTBTaskEngine.getInstance().doGetJsonProject(RuntimeEnvironment.getApplication(),
                DaTiBaApplication.getUserInfo().getUserId(), 1, DaTiBaApplication.getUserInfo().getUserType(), listener);
        waitFor(() -> got[0] != null);
        // The fence keeps the listener reachable until the result has arrived, as the engine would
        // not keep it alive by itself.
        Reference.reachabilityFence(listener); // the engine holds its listeners weakly
        return (ArrayList<ProjectInfo>) got[0];
    }

    @Test
    public void allCategoriesLeadToTheProjectsOfOneCategoryByEndTime() throws Exception {
        // Two labels give the grid exactly two cells; the second constructor argument is left
        // empty for both.
        ArrayList<QuestionnaireLabelInfo> labels = new ArrayList<>(Arrays.asList(
                new QuestionnaireLabelInfo("网络", ""), new QuestionnaireLabelInfo("生活", "")));
        ProjectCategoryAllActivity all = Robolectric.buildActivity(ProjectCategoryAllActivity.class,
                ProjectCategoryAllActivity.newInstance(RuntimeEnvironment.getApplication(), projects(), labels)).setup().get();
        GridView grid = (GridView) all.findViewById(R.id.grid_view_questionnaire_label);
        assertEquals(2, grid.getCount());
        // The click passes no view, only position 0, which selects the first label and opens the
        // project list for it.
        grid.performItemClick(null, 0, 0);
        Intent category = shadowOf(all).getNextStartedActivity();

        QuestionnaireActivity list = Robolectric.buildActivity(QuestionnaireActivity.class, category).setup().get();
        assertEquals("网络", ((TextView) list.findViewById(R.id.text_view_title_bar)).getText().toString());
        ListView listView = (ListView) list.findViewById(R.id.list_view);
        // Two of the fetched projects fall in the first category; the comparison below allows
        // equal end times with "<= 0".
        assertEquals(2, listView.getCount());
        ProjectInfo first = (ProjectInfo) listView.getItemAtPosition(0);
        ProjectInfo second = (ProjectInfo) listView.getItemAtPosition(1);
        assertTrue(first.getPr_EndTime().compareTo(second.getPr_EndTime()) <= 0);
    }

    @Test
    public void participationTabsAndPagesFollowEachOther() {
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ParticipantFragment()).commitNow();
        ViewPager pager = (ViewPager) host.findViewById(R.id.viewPager);
        // The hold tab is checked when the fragment first shows.
        assertTrue(((RadioButton) host.findViewById(R.id.radioButton_hold)).isChecked());
        host.findViewById(R.id.radioButton_record).performClick();
        // Idling the main looper runs the work posted by the click, so the pager has moved before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getCurrentItem());
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Setting the pager to page 1 checks the return tab, so the link works from pager to tabs
        // as well as from tabs to pager.
        assertTrue(((RadioButton) host.findViewById(R.id.radioButton_return)).isChecked());
    }

    @Test
    public void messageCenterListsTheUsersMessages() throws Exception {
        InboxMessageActivity a = Robolectric.buildActivity(InboxMessageActivity.class).setup().get();
        // The message row appears only once the server's answer has been shown, hence the wait
        // before reading its title.
        waitFor(() -> a.findViewById(R.id.textView_message_title) != null);
        assertEquals("欢迎使用答题吧", ((TextView) a.findViewById(R.id.textView_message_title)).getText().toString());
    }
}
