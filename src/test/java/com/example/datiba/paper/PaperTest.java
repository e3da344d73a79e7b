/*
 * Loads the seed paper P1001 into a Paper and checks its pages, question types, ids and details.
 * Further tests cover title media, the SumValue logic script, title scripts and a malformed paper.
 * Each test builds its own Paper through load, which takes an application context.
 */
package com.example.datiba.paper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.LinearLayout;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.example.datiba.utils.SerUrlS;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The survey stand-in's all-types paper parses into its pages of typed questions. */
@RunWith(RobolectricTestRunner.class)
public class PaperTest {

    /**
     * The path is relative to the working directory, so the tests must run from the project root.
     */
    static String seedPaper(String code) throws Exception {
        return new String(Files.readAllBytes(new File("stubs/survey-server/seed/papers/" + code + ".xml").toPath()),
                StandardCharsets.UTF_8);
    }

    @Test
    public void paperParsesIntoTypedPages() throws Exception {
        Paper paper = new Paper();
        paper.load("P1001", seedPaper("P1001"), RuntimeEnvironment.getApplication());
        // Five pages holding 3, 4, 5, 1 and 1 questions make 14, one for each entry of types.
        assertEquals(5, paper.questionPages.size());
        int[] sizes = {3, 4, 5, 1, 1};
        for (int i = 0; i < sizes.length; i++) {
            assertEquals(sizes[i], paper.questionPages.get(i).size());
        }
        QuestionType[] types = {QuestionType.rs, QuestionType.ms, QuestionType.ds, QuestionType.open, QuestionType.open,
                QuestionType.desc, QuestionType.medesc, QuestionType.table, QuestionType.mt, QuestionType.sum,
                QuestionType.mutiopen, QuestionType.md, QuestionType.pic, QuestionType.pic};
        int n = 0;
        for (QuestionPage page : paper.questionPages) {
            for (BaseQuestion q : page) {
                assertEquals(q.QTag, types[n], q.Type);
                // Ids run on from 2000 in page order, so the fifth question, n = 4, has id 2004.
                assertEquals(2000 + n, q.Id);
                n++;
            }
        }
        BaseQuestion q1 = paper.questionPages.get(0).get(0);
        assertEquals("Q1==3TODOJump[3];Q1==4TODOJumpEndD;", q1.JScript);
        assertEquals("4G", q1.Options.get(0).Title);
        assertEquals(2, ((MultiSelectQuestion) paper.questionPages.get(0).get(1)).min);
        assertTrue(paper.questionPages.get(0).get(1).Options.get(3).IsOpenity);
        // OldTitle keeps the @@Set@@ script as written, before it is replaced.
        assertTrue(paper.questionPages.get(1).get(1).OldTitle.contains("@@Set[Q1]@@"));
        BaseQuestion table = paper.questionPages.get(2).get(0);
        assertEquals("Q8_2", table.SubQuestion.get(1).QTag);
        assertEquals(3, table.SubQuestion.get(1).Options.size());
        BaseQuestion mt = paper.questionPages.get(2).get(1);
        assertEquals(4, mt.SubQuestion.size());
        assertEquals("Q9_2_1", mt.SubQuestion.get(2).QTag);
        assertEquals(ValidateType.Number, mt.SubQuestion.get(2)._validateType);
        assertEquals(100, paper.questionPages.get(2).get(2).Width);
        assertEquals("Q11_2", paper.questionPages.get(2).get(3).SubQuestion.get(1).QTag);
        assertEquals(2, paper.questionPages.get(2).get(4).OptionValues.size());
    }

    @Test
    public void titleMediaPlaysInAViewerOfItsAddress() throws Exception {
        String server = SerUrlS.SERVER_URL5;
        SerUrlS.SERVER_URL5 = "http://127.0.0.1:8090/";
        try {
            Paper paper = new Paper();
            // The embed tag goes in escaped as &lt; and &gt;, as it would appear inside the XML
            // text.
            paper.load("P1001", seedPaper("P1001").replace("（本页说明到此结束）",
                    "（本页说明到此结束）&lt;embed src=\"/media/clip.mp4\"&gt;"), RuntimeEnvironment.getApplication());
            BaseQuestion media = paper.questionPages.get(1).get(3);
            Activity a = Robolectric.buildActivity(Activity.class).setup().get();
            LinearLayout view = media.showQuestion(a);
            // The question view's last child is the media control; clicking it starts the viewer.
            view.getChildAt(view.getChildCount() - 1).performClick();
            Intent play = shadowOf(a).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, play.getAction());
            assertEquals("http://127.0.0.1:8090/media/clip.mp4", play.getDataString());
        } finally {
            SerUrlS.SERVER_URL5 = server;
        }
    }

    @Test
    public void sumComparedWithANumberIsWorkedOut() throws Exception {
        Paper paper = new Paper();
        paper.load("P1001", seedPaper("P1001"), RuntimeEnvironment.getApplication());
        paper.questionPages.get(0).get(0).Value = "3";
        // Parse runs on its own daemon thread with a 20-second limit, so a Parse that never
        // returns fails the test rather than hanging the run.
        FutureTask<String> parse = new FutureTask<>(() -> LogicExpression.Parse(paper, 0, "SumValue[Q1]>2"));
        Thread thread = new Thread(parse);
        thread.setDaemon(true);
        thread.start();
        // With Q1's Value set to "3", SumValue[Q1] is replaced by 3.
        assertEquals("3>2", parse.get(20, TimeUnit.SECONDS));
    }

    @Test
    public void titleWithOpenValueBeforeSetShowsTheAnswer() throws Exception {
        Paper paper = new Paper();
        paper.load("P1001", seedPaper("P1001"), RuntimeEnvironment.getApplication());
        paper.questionPages.get(0).get(0).Value = "2";
        // Value "2" makes Set[Q1] give "5G". The expected "A  B" shows that OpenValue[Q1] adds no
        // text of its own.
        assertEquals("A  B 5G C", ParseTitleScript.exec(paper, 0, "A@@OpenValue[Q1]@@B@@Set[Q1]@@C"));
    }

    @Test
    public void brokenPaperGivesNoPages() {
        Paper paper = new Paper();
        paper.load("P0", "<paper><questions><question type='rs'", RuntimeEnvironment.getApplication());
        // A truncated paper leaves questionPages null rather than throwing.
        assertNull(paper.questionPages);
    }
}
