package com.cmcc.datiba.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.cmcc.datiba.bean.ProjectInfo;
import com.cmcc.datiba.bean.SampleInfo;
import com.example.datiba.servey.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.survey.SurveyServer;

/**
 * The answer screen on the survey stand-in's all-types paper P1001: pages shown, the checks' refusals,
 * jumps, the fields and values that submit sends, temp save and restoring a saved sample.
 * View ids follow the questions' rules: question Id (2000 + n) then "0" and the option number.
 */
@RunWith(RobolectricTestRunner.class)
public class QuestionActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private SurveyServer server;
    /**
     * The restore test points this at the reopened screen, so tearDown destroys the second screen
     * too.
     */
    private ActivityController<QuestionActivity> controller;

    @After
    public void tearDown() {
        // The restore test destroys its first screen by hand, so only a screen still alive is torn
        // down here.
        if (controller != null && !controller.get().isDestroyed()) {
            controller.pause().stop().destroy();
        }
        if (server != null) {
            server.stop();
        }
    }

    /**
     * Goes through ProjectInfo's own parseJSON so the fields the screens read are set.
     * ischongfudati "0" gives the no-repeat case; the other screen tests reuse this.
     */
    static ProjectInfo project(String code, String name) throws Exception {
        ProjectInfo info = new ProjectInfo();
        info.parseJSON(new JSONObject().put("pr_code", code).put("pr_name", name).put("ischongfudati", "0"));
        return info;
    }

    /**
     * The path is relative to the working directory, so the tests expect to run from the directory
     * holding stubs/.
     */
    static String paper() throws Exception {
        return new String(Files.readAllBytes(new File("stubs/survey-server/seed/papers/P1001.xml").toPath()),
                StandardCharsets.UTF_8);
    }

    /**
     * A null sample opens a blank paper; a SampleInfo reopens its saved answers. The paper loads
     * off the main thread, so callers get the screen only after layout_waiting hides.
     */
    private QuestionActivity open(SampleInfo sample) throws Exception {
        Intent intent = QuestionActivity.generateIntent(RuntimeEnvironment.getApplication(),
                project("P1001", "移动网络体验调查"), sample, paper(), true);
        controller = Robolectric.buildActivity(QuestionActivity.class, intent).setup();
        final QuestionActivity a = controller.get();
        ScreenTestSupport.waitFor(() -> a.findViewById(R.id.layout_waiting).getVisibility() != View.VISIBLE);
        return a;
    }

    /**
     * Idling runs the work the click posted, so the next page or the refusal toast is in place
     * before the next assertion.
     */
    private static void click(QuestionActivity a, int id) {
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Sets the state directly and does not idle the looper; the check runs on the next click.
     */
    private static void check(QuestionActivity a, int id) {
        ((CompoundButton) a.findViewById(id)).setChecked(true);
    }

    private static void type(QuestionActivity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /**
     * Accepts the latest alert dialog, such as the submit or temp-save confirmation, then idles so
     * its handler runs.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void pagesRefuseWrongAnswersAndJump() throws Exception {
        QuestionActivity a = open(null);
        // Ids follow the class rule: 200001 is question block 2000 (Q1), then "0", then option 1.
        // 200104999 is option 4 of Q2 (2001) with 999 appended, the open text box that submits as
        // Q2_4_Open.
        assertNotNull(a.findViewById(200001));
        assertNotNull(a.findViewById(200104999));
        assertEquals(4, ((Spinner) a.findViewById(20020)).getCount());

        click(a, R.id.layout_next);
        assertEquals("提示：\"Q1\"\n还没有回答，请检查", toast());

        // One box in Q2 passes Q1's check but not Q2's minimum of two options.
        check(a, 200003);
        check(a, 200101);
        click(a, R.id.layout_next);
        assertEquals("提示：\"Q2至少要选择2项", toast());

        check(a, 200102);
        ((Spinner) a.findViewById(20020)).setSelection(1);
        click(a, R.id.layout_next);
        // Wi-Fi jumps over page 2 to page 3
        assertNull(a.findViewById(20030));
        assertNotNull(a.findViewById(2007101));
        // Index 1 of questionPages is the skipped second page, so it is flagged as not shown.
        assertFalse(a.mPaper.questionPages.get(1).isShow);

        click(a, R.id.layout_previous);
        assertNotNull(a.findViewById(200003));
        // Changing Q1 on the way back makes next raise the dialog_confirm_jump dialog rather than
        // switch the page.
        check(a, 200004);
        click(a, R.id.layout_next);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.dialog_confirm_jump), shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void answersAreSubmittedAsFieldsAndValues() throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("data"));
        ScreenTestSupport.signIn();
        QuestionActivity a = open(null);
        check(a, 200002);
        check(a, 200101);
        check(a, 200104);
        click(a, R.id.layout_next);
        // Option 4 of Q2 is checked while its text box is empty, so the page is refused until
        // 200104999 is filled.
        assertEquals("Q2选中的选项需要填写内容，\n\n不能为空", toast());
        type(a, 200104999, "看新闻");
        ((Spinner) a.findViewById(20020)).setSelection(2);
        click(a, R.id.layout_next);

        // Reaches question block 2004 through the root view and reads its title, which shows as
        // number 5.
        String title = ((TextView) a.findViewById(20040).getRootView().findViewById(2004)
                .findViewById(R.id.textView_title)).getText().toString();
        assertEquals("5. 您用 5G 上网时遇到过哪些问题？", title);
        type(a, 20030, "12345");
        click(a, R.id.layout_next);
        // "12345" fails the 11-digit phone check; the 11-digit number then passes.
        assertEquals("提示：\"Q4.请留下您的手机号码\"\n\n 输入的内容不正确。请输入11位手机号码", toast());
        type(a, 20030, "13800000000");
        type(a, 20040, "信号弱");
        click(a, R.id.layout_next);

        check(a, 2007101);
        check(a, 2007202);
        type(a, 200810, "2");
        type(a, 200820, "华为");
        type(a, 200910, "30");
        type(a, 200920, "60");
        type(a, 201010, "张三");
        type(a, 201020, "zs@example.com");
        ((Spinner) a.findViewById(201101)).setSelection(2);
        ((Spinner) a.findViewById(201102)).setSelection(1);
        click(a, R.id.layout_next);
        // Q10's two fields hold 30 + 60 = 90, so the sum rule refuses. Typing 70 makes 30 + 70 =
        // 100, and those are the '30','70' stored for Q10_1_Num and Q10_2_Num.
        assertEquals("提示：\"Q10各项之和必须等于100", toast());
        type(a, 200920, "70");
        click(a, R.id.layout_next);
        // Two more nexts reach the last page, where commit is pressed.
        click(a, R.id.layout_next);
        click(a, R.id.layout_commit);
        confirm();
        ScreenTestSupport.waitFor(a::isFinishing);
        assertEquals("提交成功", toast());
        // the phone log is a request of its own, sent after the result
        ScreenTestSupport.waitFor(() -> {
            try {
                return ScreenTestSupport.db(server).toString().contains("\"phoneLog\"");
            } catch (Exception e) {
                return false;
            }
        });

        JsonObject sample = null;
        // The loop keeps the last P1001 sample in the stored order.
        for (com.google.gson.JsonElement e : ScreenTestSupport.db(server).getAsJsonArray("samples")) {
            if ("P1001".equals(e.getAsJsonObject().get("prcode").getAsString())) {
                sample = e.getAsJsonObject();
            }
        }
        assertNotNull(sample);
        assertEquals("2", sample.get("state").getAsString());
        // Every field of the paper is listed, including those left blank, such as the picture
        // fields of Q13 and Q14.
        assertEquals("[Q1],[Q2],[Q2_4_Open],[Q3],[Q4_QOpen],[Q5_QOpen],[Q8_1],[Q8_2],"
                + "[Q9_1_1_Num],[Q9_1_2_QOpen],[Q9_2_1_Num],[Q9_2_2_QOpen],[Q10_1_Num],[Q10_2_Num],"
                + "[Q11_1_QOpen],[Q11_2_QOpen],[Q12_1],[Q12_2],[Q13_Open],[Q13_QPic],[Q14_Open],[Q14_QPic]",
                sample.get("ResultFields").getAsString());
        // Worked values: Q2's options 1 and 4 join as '1|4'. Q3's spinner index 2 gives '2'.
        // Checks 2007101 and 2007202 give Q8's '1','2'. Q9's unfilled second row gives '',''. The
        // comparison stops at the last field's opening bracket.
        assertTrue(sample.get("ResultValues").getAsString(), sample.get("ResultValues").getAsString().startsWith(
                "'2','1|4','看新闻','2','13800000000','信号弱','1','2','2','华为','','','30','70','张三','zs@example.com','2','1','','[]','','["));
        assertNotNull(sample.get("phoneLog"));
    }

    @Test
    public void tempSavedSampleReopensWithItsAnswers() throws Exception {
        server = ScreenTestSupport.startServer(tmp.newFolder("data"));
        ScreenTestSupport.signIn();
        QuestionActivity a = open(null);
        check(a, 200002);
        check(a, 200101);
        check(a, 200103);
        ((Spinner) a.findViewById(20020)).setSelection(3);
        click(a, R.id.layout_next);
        type(a, 20030, "13800000000");
        // Temp save runs from textView_complete after its confirmation, and the screen stays open.
        click(a, R.id.textView_complete);
        confirm();
        // Refusal toasts start with "提示", so the wait skips them until the save result arrives.
        ScreenTestSupport.waitFor(() -> toast() != null && !toast().startsWith("提示"));
        assertEquals("暂存成功", toast());
        assertFalse(a.isFinishing());
        // Destroyed by hand before the list screen is built; tearDown's isDestroyed check then
        // skips it.
        controller.pause().stop().destroy();

        // Stores the signed-in user's id in the app settings before the temp-sample list is built.
        com.cmcc.datiba.utils.AppSettingManager.saveUserId(a, DaTiBaApplication.getUserInfo().getUserId());
        ActivityController<ZanCunSampleActivity> list = Robolectric.buildActivity(ZanCunSampleActivity.class,
                new Intent().putExtra("intent_extra_name_project_info", project("P1001", "移动网络体验调查"))
                        .putExtra("intent_extra_name_xml_pager", paper())).setup();
        android.widget.ListView rows = ((com.handmark.pulltorefresh.library.PullToRefreshListView)
                list.get().findViewById(R.id.pullToRefresh_listView)).getRefreshableView();
        // PullToRefreshListView puts its own header at position 0, so the first saved sample is
        // row 1.
        ScreenTestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 1);
        rows.performItemClick(rows.getChildAt(1), 1, 1);
        ScreenTestSupport.waitFor(() -> shadowOf(list.get()).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(list.get()).getNextStartedActivityForResult().intent;
        SampleInfo sample = next.getParcelableExtra("intent_extra_name_sample_info");
        // The saved sample carries the field list up to the page where it was saved.
        assertTrue(sample.getResultFields().startsWith("[Q1],[Q2],[Q2_4_Open],[Q3],[Q4_QOpen]"));
        list.pause().stop().destroy();

        // Reassigned so tearDown destroys the reopened screen.
        controller = Robolectric.buildActivity(QuestionActivity.class, next).setup();
        final QuestionActivity b = controller.get();
        ScreenTestSupport.waitFor(() -> b.findViewById(R.id.layout_waiting).getVisibility() != View.VISIBLE);
        // The screen reopens on the page where the sample was saved, with Q4's number restored.
        assertEquals("13800000000", ((EditText) b.findViewById(20030)).getText().toString());
        // Back on page 1, the first page's checks must be restored exactly: Q1 option 2, Q2 option
        // 3 but not option 2, and Q3 spinner index 3.
        click(b, R.id.layout_previous);
        assertTrue(((CompoundButton) b.findViewById(200002)).isChecked());
        assertTrue(((CheckBox) b.findViewById(200103)).isChecked());
        assertFalse(((CheckBox) b.findViewById(200102)).isChecked());
        assertEquals(3, ((Spinner) b.findViewById(20020)).getSelectedItemPosition());
    }
}
