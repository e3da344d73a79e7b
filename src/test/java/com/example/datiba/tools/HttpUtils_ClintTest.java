/*
 * Checks the server calls the app makes directly, against a survey server started fresh for each
 * test with port 0 and its data in the rule's temporary folder. The app is pointed at that server
 * before each test, the calls run, and the replies are checked. Provinces arrive through an
 * asynchronous task and the main looper. The other calls return the body as a string, which the
 * test parses as JSON.
 */
package com.example.datiba.tools;

import android.os.Looper;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.engine.task.GetShengTask;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import standin.survey.SurveyServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The direct server calls (provinces, cities, change password, feedback). */
@RunWith(RobolectricTestRunner.class)
public class HttpUtils_ClintTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SurveyServer server;

    @Before
    public void startServer() throws Exception {
        // The data folder sits under the temporary folder, so the feedback check can read the
        // server's db.json, and JUnit deletes the folder after the test.
        server = SurveyServer.start(tmp.newFolder("survey"), 0);
        // Points the app at this test's server before any call is made.
        DaTiBaApplication.setHostIp(server.getBaseUrl());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The screens read the body as ISO-8859-1 and decode it again as UTF-8. */
    private static String screenText(String body) throws Exception {
        // Turns each ISO-8859-1 character back into one byte and decodes the bytes as UTF-8, so
        // Chinese names compare equal to the literals below.
        return new String(body.getBytes("ISO-8859-1"), "utf-8");
    }

    @Test
    public void provincesCitiesPasswordAndFeedback() throws Exception {
        List<Combox> provinces = new ArrayList<Combox>();
        new GetShengTask(DaTiBaApplication.getInstance(), provinces).execute();
        // The task's result comes through the main looper, which the test has to idle itself. It
        // tries every 10 ms for at most 500 rounds (about 5 s), and if that runs out, the empty
        // list fails the size check.
        for (int i = 0; i < 500 && provinces.isEmpty(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(3, provinces.size());
        assertEquals("广东", provinces.get(2).getText());
        assertEquals("19", provinces.get(2).getValue());

        // Asks for the cities with the value 19 that the third province carried.
        JSONArray cities = new JSONArray(screenText(HttpUtils_Clint.getJsonShi("19", "1")));
        assertEquals("深圳", cities.getJSONObject(1).getString("cityName"));

        // seeded user 1 with password datiba2024
        assertEquals("-2", new JSONObject(HttpUtils_Clint.resetPass("wrong", "newpassword", "1")).getString("result"));
        // These steps build on each other. A four-character new password gives -7, the valid
        // change gives 1, and after it the old password no longer matches, so -2 comes back again.
        assertEquals("-7", new JSONObject(HttpUtils_Clint.resetPass("datiba2024", "1234", "1")).getString("result"));
        assertEquals("1", new JSONObject(HttpUtils_Clint.resetPass("datiba2024", "newpassword", "1")).getString("result"));
        assertEquals("-2", new JSONObject(HttpUtils_Clint.resetPass("datiba2024", "other-pass", "1")).getString("result"));

        assertEquals("1", new JSONObject(HttpUtils_Clint.Feedbacknew("很好用", "1", "1.0", "Pixel", "14", "imei"))
                .getString("result"));
        // Reads the server's data file directly. The contains check needs the exact formatting
        // "content": "很好用", with one space after the colon.
        String db = new String(java.nio.file.Files.readAllBytes(new java.io.File(server.getDataDir(), "db.json").toPath()), "UTF-8");
        assertEquals(true, db.contains("\"content\": \"很好用\""));
    }
}
