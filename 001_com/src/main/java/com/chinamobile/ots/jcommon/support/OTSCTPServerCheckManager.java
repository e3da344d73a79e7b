/*
 * Picks or orders "host" or "host:port" server strings by how long a TCP connect takes, with a
 * 3-second timeout; a failed connect counts as -1. The three selectors fill in a missing port
 * differently: SagaUrl.PORT, 80 or 8484. Servers are probed one after another, so a call can take
 * up to about 3 seconds per unreachable server.
 */
package com.chinamobile.ots.jcommon.support;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * @Title: OTSCTPServerCheckManager
 * @Description:不同服务器的网络连接速度不同，使用时再自己选择要连接的地址。
 *
 */

public class OTSCTPServerCheckManager {

    /**
     * 通过TCP连接耗时，返回连接最快的可用服务器
     *
     * @param servers
     * @return
     */
    public static String getOptimumServer(List<String> servers) {
        // The first reachable server sets both the current best and its time. A later server
        // replaces it only if strictly faster, so ties keep the earlier one. With times 50, -1,
        // 30, the third server wins. An empty list or no reachable server returns "".
        String ip;
        String optimumServer = "";
        long time_preMin = -1;
        for (String server : servers) {
            if (server.contains(":")) {
                ip = server.split(":")[0].trim();
            } else {
                ip = server;
            }

            // Parsed on every pass even when the server string carries its own port. A non-numeric
            // SagaUrl.PORT or port throws NumberFormatException out of this method.
            int default_port = Integer.parseInt(SagaUrl.PORT);
            int port = server.contains(":") ? Integer.parseInt(server.split(":")[1].trim()) : default_port;
            long time_current = checkConnectionWithTcp(ip, port);


            if (time_current != -1) {
                if (time_preMin == -1) {
                    time_preMin = time_current;
                }
                if (optimumServer.equals("")) {
                    optimumServer = server;
                }
                if (time_current < time_preMin) {
                    time_preMin = time_current;
                    optimumServer = server;
                }
            }
        }
        return optimumServer;
    }

    /**
     * 返回第一个可连通的服务器
     *
     * @param servers
     * @return
     */
    public static String getAvailableServer(List<String> servers) {
        // Returns the first reachable server in list order, or "" if none answers.
        String ip;
        String optimumServer = "";
        for (String server : servers) {
            if (server.contains(":")) {
                ip = server.split(":")[0].trim();
            } else {
                ip = server;
            }

            int default_port = 80;
            int port = server.contains(":") ? Integer.parseInt(server.split(":")[1].trim()) : default_port;
            long time_current = checkConnectionWithTcp(ip, port);

            if (time_current != -1) {
                optimumServer = server;
                break;
            }
        }
        OTSLog.e("", "getAvailableServer--->" + optimumServer);
        return optimumServer;
    }

    /**
     * 按TCP连接耗时对服务器地址进行排序
     *
     * @param servers
     * @return
     */
    public static List<String> sortOptimumServer(List<String> servers) {
        // TreeMap keeps measured times in ascending order, and servers with equal times stay in
        // input order. Failed servers are appended last, also in input order. For example, A 40, B
        // -1, C 10, D 40 gives C, A, D, B.
        List<String> resServers = new ArrayList<String>();
        Map<Long, List<String>> map = new TreeMap<Long, List<String>>();
        List<String> failedServers = new ArrayList<String>();
        long time_current;
        for (String server : servers) {
            String ip = server.contains(":") ? server.split(":")[0].trim() : server;
            int port = server.contains(":") ? Integer.parseInt(server.split(":")[1].trim()) : 8484;
            //测试TCP连接的速度
            time_current = checkConnectionWithTcp(ip, port);
            if (time_current == -1) {
                failedServers.add(server);
                continue;
            }
            if (!map.containsKey(time_current)) {
                map.put(time_current, new ArrayList<String>());
            }
            map.get(time_current).add(server);
        }
        for (List<String> list : map.values()) {
            resServers.addAll(list);
        }
        resServers.addAll(failedServers);
        return resServers;
    }

    /**
     * 测试到服务器的TCP连接耗时，连接失败返回-1
     *
     * @param serverIP
     * @param port
     * @return
     */
    private static long checkConnectionWithTcp(String serverIP, int port) {
        long time = checkConnectionWithTcpAction(serverIP, port);
        return time;
    }

    /**
     * 使用Tcp进行socket连接测试 效率较高
     *
     * @param serverIP
     * @param port
     * @return
     */
    private static long checkConnectionWithTcpAction(String serverIP, int port) {
        // Stays -1 unless connect returns. Any exception is swallowed, so a timeout, refusal or
        // bad host all report -1. The elapsed wall-clock time can be 0 for a very fast connect.
        long time = -1l;
        Socket socket = null;
        SocketAddress remoteAddr;
        try {
            socket = new Socket();
            remoteAddr = new InetSocketAddress(serverIP, port);
            long startTime = System.currentTimeMillis();
            socket.connect(remoteAddr, 3000);
            if (socket.isConnected()) {
                long endTime = System.currentTimeMillis();
                time = endTime - startTime;
            }
        } catch (IOException e) {
        } catch (Exception e) {
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return time;
    }

}
