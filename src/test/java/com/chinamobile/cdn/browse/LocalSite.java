/*
 * Serves every path from one handler on a free loopback port and logs each request path in
 * requests. It answers with fixed HTML pages, a 302 redirect, a plain-text lookup answer, and
 * zero-filled bodies for resources, media and files. Tests create one site per test, read base to
 * build URLs and call stop afterwards.
 */
package com.chinamobile.cdn.browse;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A web site on loopback for the browse and CDN tests: a home page with resources and links, two
 * sub-pages (each with an absolute video source), a redirect to the home page, an audio, a video and an app file, and the cloud URL
 * lookup (getCtpHTTPUrl), which answers with the home page's address. Under a music.migu.cn path the
 * home page plays a "listen" stream.
 */
public class LocalSite {
    public final HttpServer server;
    public final String base;
    /**
     * Written on the server's dispatcher thread and read by the test thread, hence a copy-on-write
     * list.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    public static final List<String> RESOURCES = Arrays.asList("/img/logo.png", "/js/app.js", "/css/site.css");

    public LocalSite() throws IOException {
        // Port 0 lets the system pick a free port, and backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /**
     * The home page has five non-anchor references (css, js, png, mp3, mp4) and three anchors, and
     * the stylesheet comes first.
     */
    public static String home() {
        return "<html><head><title>Local home</title><link rel=\"stylesheet\" href=\"/css/site.css\">"
                + "<script src=\"/js/app.js\"></script></head><body><img src=\"/img/logo.png\">"
                + "<a href=\"/sub/news.html\">news</a><a href=\"/sub/sport.html\">sport</a>"
                + "<a href=\"/files/app.apk\">app</a><audio src=\"/media/song.mp3\"></audio>"
                + "<video src=\"/media/clip.mp4\"></video></body></html>";
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        requests.add(path);
        if (path.equals("/redirect")) {
            ex.getResponseHeaders().add("Location", base + "/index.html");
            // Length -1 sends the 302 with no body.
            ex.sendResponseHeaders(302, -1);
            ex.close();
            return;
        }
        byte[] body;
        String type = "text/html; charset=utf-8";
        // Any path ending in /index.html gets the home page, so /music.migu.cn/index.html swaps
        // song.mp3 for listen.mp3 while /music.163.com/index.html keeps song.mp3.
        if (path.equals("/") || path.endsWith("/index.html")) {
            body = (path.contains("music.migu.cn") ? home().replace("song.mp3", "listen.mp3") : home())
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/sub/")) {
            // The video source here is absolute, built from base, unlike the home page's relative
            // ones.
            body = ("<html><head><title>" + path + "</title></head><body><img src=\"/img/logo.png\"><video src=\"" + base
                    + "/media/clip.mp4\"></video></body></html>")
                    .getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/ctp/ipauto/getCtpHTTPUrl")) {
            body = (base + "/index.html").getBytes(StandardCharsets.UTF_8);
            type = "text/plain";
        } else if (RESOURCES.contains(path) || path.startsWith("/media/") || path.startsWith("/files/")) {
            // Bodies are all zero bytes: 2048 for /img/, /js/ and /css/, and 65536 for /media/ and
            // /files/.
            body = new byte[path.startsWith("/img/") || path.startsWith("/js/") || path.startsWith("/css/") ? 2048 : 65536];
            type = path.endsWith(".mp3") ? "audio/mpeg" : path.endsWith(".mp4") ? "video/mp4" : "application/octet-stream";
        } else {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        ex.getResponseHeaders().add("Content-Type", type);
        // Added to every 200 response.
        ex.getResponseHeaders().add("X-Cache", "HIT from local");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
