/*
 * Checks the licence client against a SagaServer on loopback. Applications are refused with status
 * 403 and logged to the server's licences.txt, a state check throws unless a licence file
 * verifies, and the group query answers by uid. LicenseManager is a singleton, so setUp
 * initialises it with this test's Callback and tearDown closes it. Results arrive through one
 * listener as strings prefixed success: or failure:.
 */
package com.chinamobile.ots.saga.license;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.license.callback.ILicenseCallbackMos;
import com.chinamobile.ots.saga.license.listener.LicenseListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Licence apply (always refused), licence state check and group query.
 */
@RunWith(RobolectricTestRunner.class)
public class LicenseManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;
    private final Callback callback = new Callback();
    private final Events<String> results = new Events<>();
    private final LicenseListener listener = new LicenseListener() {
        public void onSuccess(String content) {
            results.add("success:" + content);
        }

        public void onFailure(String reason) {
            results.add("failure:" + reason);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        SagaUrl.LicenseUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
        // init must come before any call below. The callback instance is kept, which is why later
        // changes to its uid are seen.
        LicenseManager.getInstance().init(callback);
    }

    @After
    public void tearDown() {
        // The singleton outlives each test, so the close here is followed by the next setUp's
        // init.
        LicenseManager.getInstance().close();
        server.stop();
    }

    @Test
    public void licenceApplicationIsRefused() throws Exception {
        OTSRegister register = new OTSRegister();
        register.setProjectCode("1128");
        register.setProvince("P");
        register.setCity("C");

        LicenseManager.getInstance().applyLicense(register, listener);

        String result = results.next();
        assertTrue(result, result.startsWith("failure:errotMsg content: "));
        // The JSON body starts at the first brace, after the client's failure prefix.
        assertEquals(403, new JSONObject(result.substring(result.indexOf('{'))).getInt("status"));
        // The server logs each application as a line. This tail joins the callback's uid, probe ID
        // and IMEI with the register's project code 1128 and the outcome.
        assertTrue(records().contains(",uid_00000000000000000000000000000000,1006,000000000000000,1128,refused"));
    }

    @Test
    public void mosLicenceApplicationIsRefused() throws Exception {
        // An empty register is enough for the MOS form, whose logged line ends with the callback's
        // IMEI, its getCode value and the outcome.
        LicenseManager.getInstance().applyLicenseForMos(new OTSRegister(), listener);

        assertTrue(results.next().startsWith("failure:errotMsg content: "));
        assertTrue(records().contains(",000000000000000,mos-project,refused"));
    }

    @Test
    public void licenceStateCheckFailsWithoutAVerifiedLicenceFile() throws Exception {
        try {
            // With no licence file given to init, the check throws.
            LicenseManager.getInstance().checkLicenseState("100");
            fail("no licence file");
        } catch (Exception expected) {
        }
        File licence = tmp.newFile("licence");
        // The sign value cannot verify against the empty key file, so the check must still throw.
        Files.write(licence.toPath(), "uid=uid_00000000000000000000000000000000\nprobeid=1006\nstate=100\nsign=AAAA\n".getBytes());
        LicenseManager.getInstance().init(licence.getPath(), tmp.newFile("key").getPath(), callback);
        try {
            LicenseManager.getInstance().checkLicenseState("100");
            fail("signature does not verify");
        } catch (Exception expected) {
        }
    }

    @Test
    public void groupQueryGivesTheOrganisation() throws Exception {
        LicenseManager.getInstance().queryLicenseGroup(listener);
        String result = results.next();
        assertTrue(result, result.startsWith("success:"));
        // substring(8) drops the eight-character success: prefix, leaving JSON whose name for the
        // default uid is public-1128.
        assertEquals("public-1128", new JSONObject(result.substring(8)).getString("name"));

        // The callback is read at query time, so an unknown uid makes the same call fail.
        callback.uid = "uid_unknown";
        LicenseManager.getInstance().queryLicenseGroup(listener);
        assertTrue(results.next().startsWith("failure:"));
    }

    /**
     * Reads the server's application log from its data directory as UTF-8 text.
     */
    private String records() throws Exception {
        return new String(Files.readAllBytes(new File(server.getDataDir(), "licences.txt").toPath()), "UTF-8");
    }

    /**
     * Supplies the same device and project details to every test; only uid can change. The obtain
     * callbacks discard what they are given.
     */
    static class Callback implements ILicenseCallbackMos {
        String uid = "uid_00000000000000000000000000000000";

        public String getAppid() {
            return "com.example.datiba.servey";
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
            return uid;
        }

        public void obtainLicpath(String licpath) {
        }

        public void obtainOrgId(String orgid) {
        }

        public void obtainUid(String uid) {
        }

        public void obtainRegion(String region, String province, String city) {
        }

        public String getDescription() {
            return "mos";
        }

        public String getModel() {
            return "model";
        }

        public String getMemorytotal() {
            return "1024";
        }

        public String getMfr() {
            return "mfr";
        }

        public String getCpu() {
            return "cpu";
        }

        public String getResolution() {
            return "720x1280";
        }

        public String getImsi() {
            return "460000000000000";
        }

        public String getType() {
            return "Mobile";
        }

        public String getPhoneno() {
            return "";
        }

        public String getToolsversion() {
            return "1";
        }

        public String getRevision() {
            return "r1";
        }

        public String getRelease() {
            return "15";
        }

        public String getDriver() {
            return "";
        }

        public String getCode() {
            return "mos-project";
        }

        public String getLicenseid() {
            return "";
        }

        public String getOrg() {
            return "1128";
        }

        public String getDistrict() {
            return "";
        }

        public String getBelonglocation() {
            return "";
        }

        public void obtainMessage(String message) {
        }

        public void obtainStatus(String status) {
        }

        public void obtainDetailMessage(String message) {
        }

        public void obtainDetailResult(String result) {
        }

        public void obtainDetailSuccess(String success) {
        }
    }
}
