package com.chinamobile.cdn.browse;

import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the browser's part for a WebView that the code under test loads: Robolectric's WebView
 * loads nothing, runs no JavaScript and always reports progress 0. The page the code asked for is
 * fetched from the loopback site, and the code's own WebViewClient and WebChromeClient get the
 * callbacks a browser would give (page started for each redirect hop, a resource load for each
 * src/stylesheet, the title, progress up to 100, page finished).
 */
public class BrowserPlayer {

    /** Idles the main looper until the condition holds; fails after timeoutMs. */
    public static void waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the code loads an http URL into the view, then plays that page. Returns the page's HTML. */
    public static String playNextLoad(WebView view, String previousUrl, long timeoutMs) throws Exception {
        waitFor(() -> {
            String u = shadowOf(view).getLastLoadedUrl();
            return u != null && u.startsWith("http") && !u.equals(previousUrl);
        }, timeoutMs);
        return play(view, shadowOf(view).getLastLoadedUrl());
    }

    /** Loads url as a browser would and feeds the view's clients. Returns the final page's HTML. */
    public static String play(WebView view, String url) throws Exception {
        String current = url;
        HttpURLConnection c;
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
        String html = read(c.getInputStream());
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 10);
        for (String resource : resources(current, html)) {
            shadowOf(view).getWebViewClient().onLoadResource(view, resource);
            read(new URL(resource).openStream());
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>").matcher(html);
        if (title.find()) {
            shadowOf(view).getWebChromeClient().onReceivedTitle(view, title.group(1));
        }
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 80);
        setProgress(view, 100);
        shadowOf(view).getWebChromeClient().onProgressChanged(view, 100);
        shadowOf(view).getWebViewClient().onPageFinished(view, current);
        return html;
    }

    /**
     * Runs the bridge call that the code injected last ("javascript:window.obj.method(...[,key]);") as
     * the page's script would: the method gets "<head>" + the page's body HTML + "</head>" (and the key).
     */
    public static void runBridgeScript(WebView view, String html, long timeoutMs) throws Exception {
        waitFor(() -> {
            String u = shadowOf(view).getLastLoadedUrl();
            return u != null && u.startsWith("javascript:");
        }, timeoutMs);
        Matcher js = Pattern.compile("window\\.(\\w+)\\.(\\w+)\\(.*?(?:,(\\d+))?\\);?$").matcher(shadowOf(view).getLastLoadedUrl());
        if (!js.find()) {
            throw new AssertionError("no bridge call in " + shadowOf(view).getLastLoadedUrl());
        }
        Object bridge = shadowOf(view).getJavascriptInterface(js.group(1));
        String body = "<head>" + html.replaceAll("(?s).*<body[^>]*>", "").replaceAll("(?s)</body>.*", "") + "</head>";
        if (js.group(3) == null) {
            Method method = bridge.getClass().getMethod(js.group(2), String.class);
            method.setAccessible(true);
            method.invoke(bridge, body);
            return;
        }
        Method method = bridge.getClass().getMethod(js.group(2), String.class, int.class);
        method.setAccessible(true);
        method.invoke(bridge, body, Integer.parseInt(js.group(3)));
    }

    /** The page's sub-resources as absolute URLs (src attributes and stylesheets), in page order. */
    public static List<String> resources(String pageUrl, String html) throws Exception {
        List<String> list = new ArrayList<>();
        Matcher m = Pattern.compile("(?:src|href)=\"([^\"]+)\"[^>]*>").matcher(html);
        while (m.find()) {
            String tag = html.substring(html.lastIndexOf('<', m.start()), m.end());
            if (tag.startsWith("<a ")) {
                continue;
            }
            list.add(new URL(new URL(pageUrl), m.group(1)).toString());
        }
        return list;
    }

    /** Makes WebView.getProgress() answer progress, as the browser engine would. */
    public static void setProgress(WebView view, int progress) throws Exception {
        Object provider = ReflectionHelpers.getField(view, "mProvider");
        Class<?> type = Class.forName("android.webkit.WebViewProvider");
        Object wrapped = Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
                (p, m, args) -> "getProgress".equals(m.getName()) ? progress : invoke(m, provider, args));
        ReflectionHelpers.setField(view, "mProvider", wrapped);
    }

    private static Object invoke(Method m, Object target, Object[] args) throws Exception {
        return m.invoke(target, args);
    }

    static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }
}
