/*
 * The start driver's entry for the survey server stand-in (SurveyServer): runs it on a free
 * loopback port (or -Dsurvey.port=<port>) with its data in target/survey-data (or -Dsurvey.data=<folder>) and points the
 * app at it as the debug server box does: the saved last login address and the server URLs.
 */
package standin.survey;

import android.app.Application;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.utils.AppSettingManager;

import java.io.File;
import java.io.IOException;

public class SurveyServerForApp {
    public static String startForApp(Application app) throws IOException {
        SurveyServer server = SurveyServer.start(new File(System.getProperty("survey.data", "target/survey-data")), Integer.getInteger("survey.port", 0));
        String address = "127.0.0.1:" + server.getPort();
        AppSettingManager.saveLastLoginIp(app, address);
        DaTiBaApplication.setHostIp("http://" + address + "/");
        return "survey server on " + server.getBaseUrl() + ", data in " + server.getDataDir().getAbsolutePath();
    }
}
