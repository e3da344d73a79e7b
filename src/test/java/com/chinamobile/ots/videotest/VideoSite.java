package com.chinamobile.ots.videotest;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Video pages on loopback for the video, live-video and CDN-video tests: a channel page linking two
 * play pages (the first one's video source redirects (302) to the clip on host "localhost", the
 * second one's is on 127.0.0.2, where nothing answers), a page without a video, the clip, and the
 * cloud URL lookup (getCtpHTTPUrl) answering with the channel, or 404 for type=none.
 */
public class VideoSite {
    public final HttpServer server;
    public final String base;
    public final int port;
    /**
     * Each request's URI, query included, is appended in arrival order. The copy-on-write list
     * lets tests read it from their own thread while the server thread adds to it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public VideoSite() throws IOException {
        // Port 0 lets the system choose a free port and backlog 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        port = server.getAddress().getPort();
        base = "http://127.0.0.1:" + port;
        // The root context matches every path, so all requests reach handle.
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        // Delay 0 stops at once, without waiting for exchanges in progress.
        server.stop(0);
    }

    /** The address a play page gives as its video source. */
    public String videoSrc() {
        return "http://localhost:" + port + "/media/redirect.mp4";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(ex.getRequestURI().toString());
        String type = "text/html; charset=utf-8";
        // Each branch sets either page (HTML text) or body (raw bytes); if body is still null
        // after the chain, the answer is 404.
        String page = null;
        byte[] body = null;
        if (path.equals("/channel.html")) {
            page = "<html><head><title>Video channel</title></head><body><img src=\"/img/logo.png\">"
                    + "<a href=\"/play/one.html\">One</a><a href=\"/play/two.html\">Two</a><a href=\"/about\">About</a>"
                    + "</body></html>";
        } else if (path.startsWith("/play/")) {
            // /play/one.html gives the title "Clip one": the substring starts at index 6, just
            // past "/play/", and ends at the first dot. getPath is decoded, so
            // /play/one%2Ctwo.html gives "Clip one,two".
            page = "<html><head><title>Clip " + path.substring(6, path.indexOf('.')) + "</title></head><body>"
                    + "<img src=\"/img/logo.png\"><video src=\"" + (path.equals("/play/two.html")
                    ? "http://127.0.0.2:" + port + "/media/clip.mp4" : videoSrc()) + "\" controls></video></body></html>";
        } else if (path.equals("/novideo.html")) {
            page = "<html><head><title>No video</title></head><body><img src=\"/img/logo.png\"><p>text only</p>"
                    + "</body></html>";
        } else if (path.equals("/media/redirect.mp4")) {
            ex.getResponseHeaders().add("Location", "http://localhost:" + port + "/media/clip.mp4");
            // Length -1 sends no body; the exchange is closed and the method returns before the
            // 404 and 200 code below.
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        } else if (path.equals("/media/clip.mp4") || path.equals("/img/logo.png")) {
            // The clip is 65536 zero bytes and the logo 2048; only the length and content type
            // differ.
            body = new byte[path.endsWith(".mp4") ? 65536 : 2048];
            type = path.endsWith(".mp4") ? "video/mp4" : "image/png";
        } else if (path.startsWith("/ctp/ipauto/getCtpHTTPUrl") && !"type=none".equals(ex.getRequestURI().getQuery())) {
            // The lookup answers with the channel page's full URL as plain text unless the query
            // is exactly type=none. That query falls through to 404, like any unmatched path.
            body = (base + "/channel.html").getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        }
        if (page != null) {
            // Pages are encoded as UTF-8, matching the charset in the default content type.
            body = page.getBytes(StandardCharsets.UTF_8);
        }
        if (body == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        // Content-Length is the exact body length; try-with-resources closes the body stream,
        // which ends the exchange.
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
