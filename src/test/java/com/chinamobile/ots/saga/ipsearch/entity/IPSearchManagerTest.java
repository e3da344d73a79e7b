/*
 * Runs IP search against a SagaServer on loopback and checks the address in the reply's local
 * part. Successes and failures are queued as strings through one listener. A blank query is
 * answered with the caller's own address, and a stopped server yields the failure text.
 */
package com.chinamobile.ots.saga.ipsearch.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.Events;
import com.chinamobile.ots.saga.ipsearch.entity.listener.IPSearchListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import standin.saga.SagaServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * IP search: the stand-in's answer for an address, and for "local" the caller's own.
 */
@RunWith(RobolectricTestRunner.class)
public class IPSearchManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private SagaServer server;
    private final Events<String> results = new Events<>();
    /**
     * Adds only response.local.ip, so a success shows as a bare address and a failure carries the
     * failure: prefix.
     */
    private final IPSearchListener listener = new IPSearchListener() {
        public void onSuccess(IpSearchResponse response) {
            results.add(response.local.ip);
        }

        public void onFailure(String errorMsg) {
            results.add("failure:" + errorMsg);
        }
    };

    @Before
    public void setUp() throws Exception {
        server = SagaServer.start(new File(tmp.getRoot(), "data"));
        SagaUrl.IPSearchUrl.updateUrls("127.0.0.1", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void searchAnswersForTheAddress() throws Exception {
        IPSearchManager.search("198.51.100.7", listener);
        assertEquals("198.51.100.7", results.next());

        IPSearchManager.search("", listener);
        // An empty address asks for the caller's own, which over loopback is 127.0.0.1.
        assertEquals("127.0.0.1", results.next());
    }

    @Test
    public void stoppedServerGivesTheFailure() throws Exception {
        // Stopping the server first makes the request fail, and the listener receives the client's
        // errotMsg throwable text.
        server.stop();
        IPSearchManager.search("local", listener);
        assertTrue(results.next().startsWith("failure:errotMsg throwable: "));
    }
}
