package com.chinamobile.ots.videotest;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.WebView;

import com.chinamobile.cdn.browse.BrowserPlayer;

import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the browser's part for the WebViews of the video tests, which Robolectric's WebView cannot:
 * it loads nothing, runs no script and plays no media. The test's main looper is run one task at a
 * time; WebViews are found through the handlers that post those tasks (their outer objects' WebView
 * fields) or are given with {@link #watch}. After each task, what the code loaded last into a view
 * is answered as a browser would: an http page is fetched from loopback and the view's clients get
 * page started (each redirect hop), each resource, the title, progress and page finished, or a
 * connection error; a script is run against the page: the body HTML to a source bridge, the video
 * element's source and state to a probe bridge, and a play script (listeners plus v.play()) starts
 * the element: play, then timeupdate every 250 ms after a start-up of 1.3 s, with one 3 s stall
 * from 3.3 s on when {@link #stalls} is set. Bridge calls run on a thread of their own, as on a
 * device. One step's three probe scripts (video, then the two youku button probes) are seen as the
 * last one only, which answers for the three.
 */
public class VideoBrowser {
    public boolean stalls = true;
    public final List<String> scripts = new CopyOnWriteArrayList<>();
    private final Map<WebView, Page> pages = new LinkedHashMap<>();
    private final List<Supplier<WebView>> extraViews = new ArrayList<>();
    private final ExecutorService bridgeThread = Executors.newSingleThreadExecutor();

    static class Page {
        String url;
        String html = "";
        String videoSrc;
        String pending;
        Thread player;
    }

    public void watch(WebView view) {
        if (view != null && !pages.containsKey(view)) {
            pages.put(view, new Page());
        }
    }

    /**
     * Watches a view whose page load happened while its screen was set up: Robolectric's setup runs
     * the looper, so later script loads may already stand in its place.
     */
    public void watch(WebView view, String loadedUrl) {
        watch(view);
        pages.get(view).pending = loadedUrl;
    }

    public void watch(Supplier<WebView> view) {
        extraViews.add(view);
    }

    public void close() {
        for (Page p : pages.values()) {
            stopPlayer(p);
        }
        bridgeThread.shutdownNow();
    }

    /** Runs the main looper and answers the views until the condition holds; fails after timeoutMs. */
    public void waitFor(BooleanSupplier condition, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            step();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            Thread.sleep(20);
        }
    }

    public void step() throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        while (!looper.isIdle()) {
            Message next = ReflectionHelpers.getField(Looper.getMainLooper().getQueue(), "mMessages");
            Object target = next == null ? null : next.getTarget();
            Object callback = next == null ? null : next.getCallback();
            discover(target);
            discover(callback);
            looper.runOneTask();
            discover(target);
            discover(callback);
            answer();
        }
        answer();
    }

    /** Adds the WebView fields of obj and of the objects enclosing it. */
    private void discover(Object obj) {
        for (int depth = 0; obj != null && depth < 4; depth++) {
            if (obj instanceof Handler && obj.getClass().getName().startsWith("android.")) {
                return;
            }
            for (Field f : obj.getClass().getDeclaredFields()) {
                if (WebView.class.isAssignableFrom(f.getType())) {
                    f.setAccessible(true);
                    try {
                        watch((WebView) f.get(Modifier.isStatic(f.getModifiers()) ? null : obj));
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            }
            Field outer = null;
            for (Field f : obj.getClass().getDeclaredFields()) {
                if (f.getName().startsWith("this$")) {
                    outer = f;
                }
            }
            if (outer == null) {
                return;
            }
            outer.setAccessible(true);
            try {
                obj = outer.get(obj);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        }
    }

    private void answer() throws Exception {
        for (Supplier<WebView> s : extraViews) {
            watch(s.get());
        }
        for (Map.Entry<WebView, Page> e : new ArrayList<>(pages.entrySet())) {
            WebView view = e.getKey();
            if (e.getValue().pending != null) {
                load(view, e.getValue(), e.getValue().pending);
                e.getValue().pending = null;
            }
            String url = shadowOf(view).getLastLoadedUrl();
            if (url == null) {
                continue;
            }
            ReflectionHelpers.setField(shadowOf(view), "lastUrl", null);
            if (url.startsWith("javascript:")) {
                scripts.add(url);
                script(view, e.getValue(), url);
            } else if (url.startsWith("http")) {
                load(view, e.getValue(), url);
            } else {
                stopPlayer(e.getValue());
                e.getValue().url = url;
                e.getValue().videoSrc = null;
            }
        }
    }

    private void load(WebView view, Page page, String url) throws Exception {
        stopPlayer(page);
        page.url = url;
        page.videoSrc = null;
        page.html = "";
        String current = url;
        HttpURLConnection c;
        try {
            while (true) {
                shadowOf(view).getWebViewClient().onPageStarted(view, current, null);
                c = (HttpURLConnection) new URL(current).openConnection();
                c.setInstanceFollowRedirects(false);
                int code = c.getResponseCode();
                if (code / 100 == 3 && c.getHeaderField("Location") != null) {
                    current = new URL(new URL(current), c.getHeaderField("Location")).toString();
                    c.disconnect();
                    continue;
                }
                break;
            }
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            page.html = in == null ? "" : read(in);
        } catch (java.io.IOException ex) {
            shadowOf(view).getWebViewClient().onReceivedError(view, -6, "net::ERR_CONNECTION_REFUSED", current);
            finish(view, current, 100);
            return;
        }
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
        for (String resource : BrowserPlayer.resources(current, page.html)) {
            shadowOf(view).getWebViewClient().onLoadResource(view, resource);
        }
        Matcher video = Pattern.compile("<video[^>]*src=\"([^\"]+)\"").matcher(page.html);
        if (video.find()) {
            page.videoSrc = new URL(new URL(current), video.group(1)).toString();
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(page.html);
        if (title.find()) {
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
        }
        finish(view, current, 100);
    }

    private void finish(WebView view, String url, int progress) throws Exception {
        if (view.getProgress() != progress) {
            BrowserPlayer.setProgress(view, progress);
        }
        shadowOf(view).getWebChromeClient().onProgressChanged(view, progress);
        shadowOf(view).getWebViewClient().onPageFinished(view, url);
    }

    private void script(WebView view, Page page, String js) {
        String body = page.html.replaceAll("(?s).*<body[^>]*>", "").replaceAll("(?s)</body>.*", "");
        if (js.contains("getSourceCode(")) {
            bridge(view, "videoSourceCode", "getSourceCode", "<head>" + body + "</head>");
        } else if (js.contains("showSource(")) {
            bridge(view, "local_obj", "showSource", body);
        }
        if (page.videoSrc == null) {
            // v is undefined: the scripts stop at their first use of v
            return;
        }
        if (js.contains("getRealUrl(") || js.contains("getVideoSate(") || js.contains("getYouKuBtn.")) {
            for (String[] probe : new String[][] {{"getUrl", "getRealUrl"}, {"videoTag", "getRealUrl"},
                    {"videoSate", "getVideoSate"}}) {
                if (shadowOf(view).getJavascriptInterface(probe[0]) != null) {
                    bridge(view, probe[0], probe[1], page.videoSrc, page.videoSrc, 30L, true, 4);
                }
            }
        }
        if (js.contains("getYouKuBtn.")) {
            bridge(view, "getYouKuBtn", "isYouKuVipVideoBtn");
            bridge(view, "getYouKuBtn", "isYouKuVipBtn");
        }
        Matcher listener = Pattern.compile("addEventListener\\('play',function\\(\\)\\{window\\.(\\w+)\\.play\\(\\);").matcher(js);
        if (listener.find() && js.contains("v.play();") && page.player == null) {
            final Object events = shadowOf(view).getJavascriptInterface(listener.group(1));
            page.player = new Thread(() -> play(events), "video element");
            page.player.start();
        }
    }

    private void play(Object events) {
        try {
            call(events, "play");
            long start = System.currentTimeMillis();
            Thread.sleep(1300);
            while (true) {
                long t = System.currentTimeMillis() - start;
                if (!stalls || t < 3300 || t > 6300) {
                    call(events, "timeupdate");
                }
                Thread.sleep(250);
            }
        } catch (InterruptedException e) {
            // the page was left
        }
    }

    private void stopPlayer(Page page) {
        if (page.player != null) {
            page.player.interrupt();
            page.player = null;
        }
    }

    /** Calls a bridge method as the page's script would; values are taken in order by parameter type. */
    private void bridge(WebView view, String name, String method, Object... values) {
        final Object target = shadowOf(view).getJavascriptInterface(name);
        if (target == null) {
            return;
        }
        bridgeThread.execute(() -> call(target, method, values));
    }

    private static void call(Object target, String method, Object... values) {
        for (Method m : target.getClass().getDeclaredMethods()) {
            if (!m.getName().equals(method)) {
                continue;
            }
            Class<?>[] types = m.getParameterTypes();
            Object[] args = new Object[types.length];
            List<Object> left = new ArrayList<>(java.util.Arrays.asList(values));
            for (int i = 0; i < types.length; i++) {
                for (Object v : left) {
                    if (types[i] == String.class && v instanceof String || types[i] == long.class && v instanceof Long
                            || types[i] == boolean.class && v instanceof Boolean || types[i] == int.class && v instanceof Integer) {
                        args[i] = v;
                        left.remove(v);
                        break;
                    }
                }
            }
            m.setAccessible(true);
            try {
                m.invoke(target, args);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return;
        }
    }

    private static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
