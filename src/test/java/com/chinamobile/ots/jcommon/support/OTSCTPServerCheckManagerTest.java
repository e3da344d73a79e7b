/*
 * Checks server selection by TCP connect. Of two loopback addresses, the first has a port that was
 * bound and then released, and the second has a listening socket. Both getOptimumServer and
 * getAvailableServer must return the listening one, so the unreachable entry has to be tried and
 * passed over.
 */
package com.chinamobile.ots.jcommon.support;

import org.junit.Test;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Server pick by TCP connect: a closed port is passed over for a listening one.
 */
public class OTSCTPServerCheckManagerTest {

    @Test
    public void reachableServerIsPicked() throws Exception {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        String down = "127.0.0.1:" + closed.getLocalPort();
        closed.close();
        try (ServerSocket open = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            String up = "127.0.0.1:" + open.getLocalPort();
            List<String> servers = Arrays.asList(down, up);

            assertEquals(up, OTSCTPServerCheckManager.getOptimumServer(servers));
            assertEquals(up, OTSCTPServerCheckManager.getAvailableServer(servers));
        }
    }
}
