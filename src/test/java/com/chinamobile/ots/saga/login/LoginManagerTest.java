/*
 * Drives the LoginManager singleton against a local SagaServer started for each test under a
 * temporary folder, after the SagaUrl base, login and licence URLs are pointed at that server's
 * port. Each test calls login, loginForMos or reLogin and then reads, in order, the strings the
 * listener pushed into the events queue. Callback records what the manager hands back through its
 * Obtain methods and counts licence applications. setUp runs init only after the URLs are updated.
 * tearDown logs out, closes the shared manager and resets the static encryptIP, so no state
 * reaches the next test.
 */
package com.chinamobile.ots.saga.login;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.license.LicenseManager;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.callback.ILicenseCallback;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.saga.login.callback.ILoginCallbackMos;
import com.chinamobile.ots.saga.login.listener.LoginListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Platform login against the stand-in: the licence state it reports sends the client
 * down its failure path, which applies for a licence (refused) and schedules a relogin.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginManagerTest {

    /**
     * Gives each test a fresh root folder, deleted afterwards; the server's data folder lives
     * under it.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;
    /**
     * JUnit makes a new test-class instance per test method, so each test starts with an empty
     * values map and an applyCount of zero.
     */
    private final Callback callback = new Callback();
    /**
     * Listener notifications in arrival order; the helpers below turn a null from next() into
     * "timeout".
     */
    private final Events<String> events = new Events<>();
    /**
     * Turns each notification into a prefixed string so a whole sequence can be checked with
     * assertEquals; loginResonse keeps only the request code, not the body.
     */
    private final LoginListener listener = new LoginListener() {
        public void onLoginSuccess() {
            events.add("success");
        }

        public void onLoginFailure(String errMessage) {
            events.add("failure:" + errMessage);
        }

        public void onRelogin() {
            events.add("relogin");
        }

        public void loginResonse(int reqCode, String response) {
            events.add("response:" + reqCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The server is kept in a field because tests stop it early and read files from its data
        // folder.
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        // Login, licence and base URLs are separate static groups, and each gets the same host and
        // port; the first test expects the reportupload URL to carry this same port.
        SagaUrl.updateIPAndPort("127.0.0.1", String.valueOf(server.getPort()));
        SagaUrl.LoginUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
        SagaUrl.LicenseUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
        // LoginManager is a singleton shared by all tests, so it is bound to this test's callback
        // anew each time.
        LoginManager.getInstance().init(callback);
    }

    @After
    public void tearDown() {
        // Logout and close run before the server stops, and encryptIP is put back because the
        // URL-encoding test changes it.
        LoginManager.getInstance().logout();
        LoginManager.getInstance().close();
        GlobalConfCommon.encryptIP = "203.0.113.10";
        server.stop();
    }

    @Test
    public void loginReportsTheLicenceStateAndFails() throws Exception {
        // Both flags stay false in every call in this class.
        LoginManager.getInstance().login(false, false, listener);

        // The HTTP exchange itself answers 200, yet the reported state still sends the client to
        // failure, and a relogin follows; the three events come in exactly this order.
        assertEquals("response:200", next());
        assertEquals("failure:登录状态：200", next());
        assertEquals("relogin", next());
        // The states the manager passed to the callback: uid state 200, licence state 404.
        assertEquals("200", callback.values.get("uidstate"));
        assertEquals("404", callback.values.get("licstate"));
        assertEquals("http://127.0.0.1:" + server.getPort() + "/v3/ots/upload/request", callback.values.get("reportupload"));
        // One application shows the failure path asked for a licence once; the default callback
        // only counts it.
        assertEquals(1, callback.applyCount);
        assertFalse(LoginManager.getInstance().isLoginSuccess());
    }

    @Test
    public void licenceApplicationIsRefusedAndTheReloginReportsIt() throws Exception {
        final Events<String> licence = new Events<>();
        // Replaces the counting-only hook: when login's failure path calls applyLicense, a real
        // LicenseManager application is sent to the server and its outcome goes into the licence
        // queue.
        callback.onApply = new Runnable() {
            public void run() {
                OTSRegister register = new OTSRegister();
                register.setProjectCode("android");
                // LicenseCallback supplies the same imei and uid as Callback, so both managers
                // present one device.
                LicenseManager.getInstance().init(new LicenseCallback()).applyLicense(register, new LicenseListener() {
                    public void onSuccess(String content) {
                        licence.add("success:" + content);
                    }

                    public void onFailure(String reason) {
                        licence.add("failure:" + reason);
                    }
                });
            }
        };
        LoginManager.getInstance().login(false, false, listener);
        // The first application's outcome arrives before the test reads on.
        assertTrue(licence.next().contains("licence application refused"));
        // skipTo discards the response and failure events that precede the relogin.
        assertEquals("relogin", skipTo("relogin"));

        // what the relogin timer runs: the stand-in now reports the refused application
        LoginManager.getInstance().reLogin();
        assertEquals("relogin", skipTo("relogin"));
        // After the refused application the server reports licence state 403 instead of 404.
        assertEquals("403", callback.values.get("licstate"));
        assertTrue(licence.next().startsWith("failure:"));
        String records = new String(Files.readAllBytes(new File(server.getDataDir(), "licences.txt").toPath()), "UTF-8");
        // split drops trailing empty strings, so the count needs text after the last ",refused";
        // for example "a,refused\nb,refused\n" splits into three pieces, giving 3 - 1 = 2 records.
        assertEquals(2, records.split(",refused").length - 1);
    }

    @Test
    public void loginGoesThroughTheUrlEncoding() throws Exception {
        // With encryptIP set to the server's host, encodeUrl yields a login URL without "/v3/", as
        // the next line checks; the login still gets 200 and licence state 404, so the encoded
        // request reaches the server.
        GlobalConfCommon.encryptIP = "127.0.0.1";
        assertFalse(OTSCTPEncryptionUtil.encodeUrl(SagaUrl.LoginUrl.LOGIN).contains("/v3/"));

        LoginManager.getInstance().login(false, false, listener);

        assertEquals("response:200", next());
        assertEquals("failure:登录状态：200", next());
        assertEquals("404", callback.values.get("licstate"));
        // pubIP comes back equal to the host the URLs were pointed at.
        assertEquals("127.0.0.1", callback.values.get("pubIP"));
    }

    @Test
    public void stoppedServerGivesTheNetworkErrorAndARelogin() throws Exception {
        // With no server listening, the failure message carries the "errotMsg Throwable: " prefix,
        // and a relogin is still scheduled.
        server.stop();
        LoginManager.getInstance().login(false, false, listener);

        assertTrue(next().startsWith("failure:errotMsg Throwable: "));
        assertEquals("relogin", next());
    }

    @Test
    public void mosLoginReportsTheLicenceStateAndFails() throws Exception {
        // The MOS login is tested against the v2 loginCase path, so the shared LOGIN URL is
        // replaced with it for this test.
        SagaUrl.LoginUrl.LOGIN = "http://127.0.0.1:" + server.getPort() + "/v2/ctp/service/loginCase.do";
        LoginManager.getInstance().loginForMos(false, false, listener);

        assertEquals("response:200", next());
        // This path fails with status 0 and reports a client id equal to Callback.getUid and an
        // interval of 30.
        assertEquals("failure:登录状态：0", next());
        assertEquals("404", callback.values.get("licstate"));
        assertEquals("uid_00000000000000000000000000000000", callback.values.get("clientid"));
        assertEquals("30", callback.values.get("interval"));
        assertEquals(1, callback.applyCount);
    }

    /**
     * Mapping a null to "timeout" makes a missing event show up as a readable assertEquals failure
     * rather than a NullPointerException.
     */
    private String next() throws InterruptedException {
        String e = events.next();
        return e == null ? "timeout" : e;
    }

    /**
     * Reads until the wanted event or a timeout, so the loop cannot run forever; for response:200,
     * failure, relogin it returns "relogin" after three reads.
     */
    private String skipTo(String wanted) throws InterruptedException {
        String e;
        do {
            e = next();
        } while (!e.equals(wanted) && !e.equals("timeout"));
        return e;
    }

    /** The device identity of the stand-in's seed; obtained values are kept. */
    static class Callback implements ILoginCallbackMos {
        final Map<String, String> values = new HashMap<>();
        volatile int applyCount;
        Runnable onApply;

        public void close() {
        }

        public void checkLicenseState(String state) {
        }

        /**
         * Counts first, then runs the test's hook if one was set; without a hook an application is
         * only counted.
         */
        public void applyLicense() {
            applyCount++;
            if (onApply != null) {
                onApply.run();
            }
        }

        public void startHeartbeat() {
        }

        public void stopHeartbeat() {
        }

        public void startUploadModel() {
        }

        public void ObtainAuthcookie(String s) {
            values.put("authcookie", s);
        }

        public void ObtainPubIP(String s) {
            values.put("pubIP", s);
        }

        public void ObtainSync_adrs(String s) {
            values.put("sync_adrs", s);
        }

        public void ObtainReportupload(String s) {
            values.put("reportupload", s);
        }

        public void ObtainHBReportupload(String s) {
            values.put("hbupload", s);
        }

        public void ObtainOrgidstate(String s) {
            values.put("orgidstate", s);
        }

        public void ObtainLicstate(String s) {
            values.put("licstate", s);
        }

        public void ObtainUidstate(String s) {
            values.put("uidstate", s);
        }

        /**
         * The MOS test expects the client id reported back to equal this value.
         */
        public String getUid() {
            return "uid_00000000000000000000000000000000";
        }

        public String getOrgId() {
            return "1128";
        }

        public String getLicenseId() {
            return "";
        }

        public String getHav() {
            return "1.2";
        }

        public String getProbeId() {
            return "1006";
        }

        public String getChannel() {
            return "LM006";
        }

        public void ObtainPrivilege(String s) {
        }

        public void ObtainServer(String s) {
        }

        public void ObtainSync(String s) {
        }

        public void ObtainClientid(String s) {
            values.put("clientid", s);
        }

        public void ObtainInterval(String s) {
            values.put("interval", s);
        }

        public void ObtainUpload(String s) {
        }

        public String getType() {
            return "Mobile";
        }

        public String getImei() {
            return "000000000000000";
        }

        public String getDescription() {
            return "";
        }

        public String getAppid() {
            return "com.example.datiba.servey";
        }
    }

    /**
     * Used only by the refused-application test; every obtain method drops its value, so the
     * listener's outcome is the only result checked.
     */
    static class LicenseCallback implements ILicenseCallback {
        public String getAppid() {
            return null;
        }

        public String getAuthcookie() {
            return null;
        }

        public String getCliendID() {
            return null;
        }

        public String getImei() {
            return "000000000000000";
        }

        public String getLicenseId() {
            return null;
        }

        public String getProbeId() {
            return "1006";
        }

        public String getProberev() {
            return "r1";
        }

        public String getProbever() {
            return "2.5.3";
        }

        public String getUid() {
            return "uid_00000000000000000000000000000000";
        }

        public void obtainLicpath(String licpath) {
        }

        public void obtainOrgId(String orgid) {
        }

        public void obtainUid(String uid) {
        }

        public void obtainRegion(String region, String province, String city) {
        }
    }
}
