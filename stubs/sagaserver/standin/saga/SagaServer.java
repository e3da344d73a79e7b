/*
 * Stand-in for the test platform's server (stubs/sagaserver). A small program on the JDK's HTTP
 * server: it answers the platform client's calls (login, MOS login, licence, organisation,
 * heartbeat, device info, case and project sync, task push and task status, IP search, report and
 * WAV uploads, MOS scores) from the files of its data folder and writes what it receives there. Requests sent through the client's URL
 * encoding are decoded, and their replies encoded the same way. Its licence endpoints always
 * refuse: each application is recorded as refused, and the licence state that login reports comes
 * from those records, so no login passes the licence check.
 */
package standin.saga;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Answers the platform client's calls from flat files in a data folder and appends what it
 * receives to those files. Unlike the platform's server, it never grants a licence, and it scores
 * MOS from the loudness of the uploaded WAV rather than from voice quality.
 */
public class SagaServer {

    /** The seed that a new data folder starts from (relative to the project folder). */
    static final File SEED = new File("stubs/sagaserver/data");

    private final List<HttpServer> servers = new ArrayList<>();
    private final File data;

    private SagaServer(File data, int port) throws IOException {
        this.data = data;
        listen(port);
    }

    /** Answers on one more loopback port as well (0: a free one). */
    public void listen(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "saga-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        servers.add(server);
    }

    /**
     * Starts the stand-in on a free loopback port. A data folder that does not exist yet is made
     * from the seed.
     */
    public static SagaServer start(File dataDir) throws IOException {
        if (!dataDir.exists()) {
            copy(SEED, dataDir);
        }
        return new SagaServer(dataDir, 0);
    }

    /** Arguments: [port (0 = free)] [data folder]. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        File dir = new File(args.length > 1 ? args[1] : "target/sagaserver-data");
        if (!dir.exists()) {
            copy(SEED, dir);
        }
        SagaServer s = new SagaServer(dir, port);
        System.out.println("saga stand-in on 127.0.0.1:" + s.getPort() + ", data " + dir.getAbsolutePath());
    }

    public int getPort() {
        return servers.get(0).getAddress().getPort();
    }

    public File getDataDir() {
        return data;
    }

    public void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
    }

    // ------------------------------------------------------------------ requests

    /** One request: path and query after the URL decoding, body, and where it came from. */
    static final class Call {
        final HttpExchange ex;
        final String method;
        String path;
        final Map<String, String> query = new HashMap<>();
        boolean encoded;
        final byte[] body;
        final String host;
        final String remote;

        Call(HttpExchange ex) throws IOException {
            this.ex = ex;
            method = ex.getRequestMethod();
            host = ex.getRequestHeaders().getFirst("Host");
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            String raw = ex.getRequestURI().getRawPath();
            String rawQuery = ex.getRequestURI().getRawQuery();
            String target = rawQuery == null ? raw : raw + "?" + rawQuery;
            if (!isPlain(raw)) {
                String decoded = decode(target.substring(1));
                if (decoded != null && isPlain("/" + decoded.split("\\?")[0])) {
                    target = "/" + decoded;
                    encoded = true;
                }
            }
            int q = target.indexOf('?');
            path = q < 0 ? target : target.substring(0, q);
            if (q >= 0) {
                for (String pair : target.substring(q + 1).split("&")) {
                    int e = pair.indexOf('=');
                    if (e > 0) {
                        query.put(pair.substring(0, e), urlDecode(pair.substring(e + 1)));
                    }
                }
            }
            body = readAll(ex.getRequestBody());
        }

        static boolean isPlain(String path) {
            return path.startsWith("/v2/") || path.startsWith("/v3/") || path.startsWith("/ctp/")
                    || path.endsWith(".action") || path.endsWith(".upload");
        }

        String param(String key) {
            String v = query.get(key);
            return v == null ? "" : v;
        }

        /** The body as text, decoded when the request came through the URL encoding. */
        String text() {
            String t = new String(body, StandardCharsets.UTF_8).trim();
            if (encoded && !t.isEmpty() && !t.startsWith("{") && !t.startsWith("<")) {
                String d = decode(t);
                if (d != null) {
                    t = d;
                }
            }
            return t;
        }

        String base() {
            return "http://" + host;
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            Call c = new Call(ex);
            System.out.println("saga stand-in: " + c.method + " " + c.path + (c.encoded ? " (encoded) " : " ") + c.query);
            route(c);
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", ("{\"status\":500,\"message\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void route(Call c) throws IOException {
        String p = c.path;
        String type = c.param("type");
        String contentType = c.ex.getRequestHeaders().getFirst("Content-Type");
        if (p.equals("/v3/ots/manage/login")) {
            login(c);
        } else if (p.equals("/v2/ctp/service/loginCase.do")) {
            loginMos(c);
        } else if (p.equals("/v3/ots/manage/registration") || p.equals("/v3/ots/manage/license")
                || p.endsWith("/ctp/service/createLicenseFile.do") || p.equals("/ctp/loadLicenseUrl.do")) {
            licence(c);
        } else if (p.equals("/v3/ots/test/device") && type.equals("orginfo")) {
            orgInfo(c);
        } else if (p.equals("/v3/ots/test/device") && type.equals("standby")) {
            heartbeat(c);
        } else if (p.equals("/v3/ots/manage/update") && type.equals("deviceinfo")) {
            append("deviceinfo.txt", now() + "," + c.text());
            text(c, 200, ok().toString());
        } else if (p.equals("/v3/ots/remote/sync") && type.equals("testcase")) {
            caseList(c);
        } else if (p.equals("/v3/ots/remote/sync") && type.equals("caseDownload")) {
            caseZip(c);
        } else if (p.equals("/v3/ots/remote/sync") && type.equals("status")) {
            append("taskstatus.txt", now() + "," + c.query + "," + c.text());
            text(c, 200, ok().toString());
        } else if (p.equals("/v3/ots/remote/sync/prj/info")) {
            file(c, new File(project(c), "prj.desc"), "project not found");
        } else if (p.equals("/v3/ots/remote/sync/tc/list")) {
            access(c);
        } else if (p.equals("/v3/ots/remote/sync/tc/download")) {
            file(c, new File(new File(new File(project(c), "groups"), name(c.param("group"))), name(c.param("tcname"))),
                    "case not found");
        } else if (p.equals("/v3/ots/remote/push") && type.equals("task")) {
            task(c);
        } else if (p.startsWith("/v3/ots/iphelper/search")) {
            ipSearch(c);
        } else if (p.equals("/ctp/uploadSpecifiedFileApply")) {
            wavApply(c);
        } else if (p.equals("/ctp/getMOSFilesInfo")) {
            mosScores(c);
        } else if (contentType != null && contentType.startsWith("multipart/form-data")) {
            store(c, contentType);
        } else if (p.endsWith("/request") || p.endsWith("/uploadapply.action") || p.equals("/v3/ots/hb/upload/report")) {
            uploadCode(c);
        } else {
            text(c, 404, refusal(404, "no such endpoint").toString());
        }
    }

    // ------------------------------------------------------------------ login and licence

    /** devices.txt: uid,probeid,imei,orgid,orgname per line. */
    private String[] device(String uid, String probeId) throws IOException {
        for (String[] d : table("devices.txt")) {
            if (d.length >= 5 && d[0].equals(uid) && d[1].equals(probeId)) {
                return d;
            }
        }
        return null;
    }

    private String[] deviceByImei(String imei) throws IOException {
        for (String[] d : table("devices.txt")) {
            if (d.length >= 5 && d[2].equals(imei)) {
                return d;
            }
        }
        return null;
    }

    /**
     * The licence state from licences.txt (time,uid,probeid,imei,code,state): "403" when this
     * device's applications are on record (all refused), "404" when it never applied.
     */
    private String licenceState(String uid, String probeId, String imei) throws IOException {
        for (String[] l : table("licences.txt")) {
            if (l.length >= 6 && ((l[1].equals(uid) && l[2].equals(probeId)) || (!imei.isEmpty() && l[3].equals(imei)))) {
                return "403";
            }
        }
        return "404";
    }

    private void login(Call c) throws IOException {
        JsonObject req = json(c.text());
        String uid = str(req, "uid");
        String probeId = str(req, "probeid");
        String[] d = device(uid, probeId);
        String cookie = UUID.randomUUID().toString().replace("-", "");
        append("logins.txt", now() + "," + uid + "," + probeId + "," + str(req, "channel") + "," + str(req, "hav") + "," + cookie);
        JsonObject detail = new JsonObject();
        detail.addProperty("authcookie", cookie);
        detail.addProperty("pubIP", c.remote);
        detail.addProperty("sync_adrs", c.base());
        detail.addProperty("reportupload", c.base() + "/v3/ots/upload/request");
        detail.addProperty("hbupload", c.base() + "/v3/ots/hb/upload/report");
        String orgId = str(req, "orgid");
        detail.addProperty("orgidstate", d != null && (orgId.isEmpty() || orgId.equals(d[3])) ? "200" : "404");
        detail.addProperty("licstate", licenceState(uid, probeId, ""));
        detail.addProperty("uidstate", d != null ? "200" : "404");
        JsonObject res = ok();
        res.add("detail", detail);
        text(c, 200, res.toString());
    }

    private void loginMos(Call c) throws IOException {
        JsonObject req = json(c.text());
        JsonObject attr = req.has("attribute") ? req.getAsJsonObject("attribute") : new JsonObject();
        String imei = str(attr, "imei");
        String[] d = deviceByImei(imei);
        append("logins.txt", now() + ",mos," + imei + "," + str(attr, "appid") + "," + str(attr, "type"));
        JsonObject config = new JsonObject();
        config.addProperty("interval", "30");
        config.addProperty("privilege", "0");
        config.addProperty("server", c.base());
        config.addProperty("sync", c.base());
        config.addProperty("upload", c.base() + "/ctp");
        JsonObject detail = new JsonObject();
        detail.addProperty("authcookie", UUID.randomUUID().toString().replace("-", ""));
        detail.addProperty("clientid", d != null ? d[0] : "");
        detail.addProperty("licensestate", licenceState("", "", imei));
        detail.addProperty("loginstatus", d != null ? "0" : "1");
        detail.add("config", config);
        JsonObject res = ok();
        res.add("detail", detail);
        text(c, 200, res.toString());
    }

    /** Every licence request is recorded and refused. */
    private void licence(Call c) throws IOException {
        // Unlike a working licence service, this stub grants no application. It writes each one to
        // licences.txt as refused and answers 403. Because licenceState reads those rows, every
        // later login reports "403" for that device, or "404" if it never applied.
        JsonObject req = json(c.text());
        String uid = str(req, "uid");
        String probeId = str(req, "probeid");
        String imei = str(req, "unikey").replace("phone_imei_", "");
        String code = str(req, "code");
        if (req.has("attribute") && req.get("attribute").isJsonObject()) {
            JsonObject dev = req.getAsJsonObject("attribute").getAsJsonObject("device");
            imei = dev == null ? "" : str(dev, "imei");
        }
        append("licences.txt", now() + "," + uid + "," + probeId + "," + imei + "," + code + ",refused");
        text(c, 403, refusal(403, "licence application refused").toString());
    }

    private void orgInfo(Call c) throws IOException {
        String[] d = device(c.param("uid"), c.param("probeid"));
        if (d == null) {
            text(c, 200, refusal(404, "device not registered").toString());
            return;
        }
        JsonObject detail = new JsonObject();
        detail.addProperty("orgid", d[3]);
        detail.addProperty("name", d[4]);
        JsonObject res = ok();
        res.add("detail", detail);
        text(c, 200, res.toString());
    }

    /**
     * A heartbeat counts when its authcookie was issued by a login (logins.txt). Its reply names the
     * plans pushed to the device's probe (tasks/probe-<probeid>/<planid>) that this uid has not
     * downloaded yet (no "pushed" row in taskstatus.txt).
     */
    private void heartbeat(Call c) throws IOException {
        for (String[] l : table("logins.txt")) {
            if (l.length >= 6 && l[1].equals(c.param("uid")) && l[5].equals(c.param("authcookie"))) {
                append("heartbeats.txt", now() + "," + c.param("uid") + "," + c.param("probeid"));
                JsonArray tasks = new JsonArray();
                for (File plan : children(new File(new File(data, "tasks"), "probe-" + name(c.param("probeid"))))) {
                    String pushed = "pushed," + plan.getName() + "," + c.param("uid") + "," + c.param("probeid");
                    if (table("taskstatus.txt").stream().noneMatch(r -> String.join(",", r).endsWith(pushed))) {
                        JsonObject task = new JsonObject();
                        task.addProperty("planid", plan.getName());
                        task.addProperty("name", plan.getName());
                        task.addProperty("path", "tasks/" + plan.getName() + ".zip");
                        tasks.add(task);
                    }
                }
                JsonObject detail = new JsonObject();
                detail.add("tasks", tasks);
                JsonObject res = ok();
                res.add("detail", detail);
                text(c, 200, res.toString());
                return;
            }
        }
        text(c, 403, refusal(403, "not logged in").toString());
    }

    // ------------------------------------------------------------------ cases, projects, tasks

    /** The device's case folders: testcases/org-<orgid> (parent) and testcases/probe-<probeid> (self). */
    private File[] caseGroups(String[] d) {
        File cases = new File(data, "testcases");
        return new File[]{new File(cases, "org-" + d[3]), new File(cases, "probe-" + d[1])};
    }

    private void caseList(Call c) throws IOException {
        String[] d = device(c.param("uid"), c.param("probeid"));
        if (d == null) {
            text(c, 200, refusal(404, "device not registered").toString());
            return;
        }
        SimpleDateFormat version = new SimpleDateFormat("yyyyMMddHHmmss");
        JsonObject detail = new JsonObject();
        String[] names = {"parent", "self"};
        File[] groups = caseGroups(d);
        for (int i = 0; i < 2; i++) {
            JsonArray list = new JsonArray();
            for (File f : children(groups[i])) {
                list.add(f.getName() + "," + f.getName() + ".zip," + version.format(new Date(f.lastModified())));
            }
            JsonObject group = new JsonObject();
            group.add("testcases", list);
            detail.add(names[i], group);
        }
        JsonObject res = ok();
        res.add("detail", detail);
        text(c, 200, res.toString());
    }

    /** The requested cases, each zipped from its folder, in one zip. */
    private void caseZip(Call c) throws IOException {
        String[] d = device(c.param("uid"), c.param("probeid"));
        List<File> found = new ArrayList<>();
        if (d != null) {
            for (String id : c.param("caseid").split(",")) {
                for (File group : caseGroups(d)) {
                    File f = new File(group, name(id));
                    if (!id.isEmpty() && f.isDirectory()) {
                        found.add(f);
                    }
                }
            }
        }
        if (found.isEmpty()) {
            text(c, 404, refusal(404, "no such case").toString());
            return;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (File f : found) {
                ByteArrayOutputStream one = new ByteArrayOutputStream();
                try (ZipOutputStream inner = new ZipOutputStream(one)) {
                    zipFolder(inner, f, "");
                }
                zip.putNextEntry(new ZipEntry(f.getName() + ".zip"));
                zip.write(one.toByteArray());
                zip.closeEntry();
            }
        }
        send(c.ex, 200, "application/zip", out.toByteArray());
    }

    private File project(Call c) {
        return new File(new File(data, "projects"), name(c.param("prjcode")));
    }

    /** Access info from projects/<code>/groups/<group>/: release.properties and the case files. */
    private void access(Call c) throws IOException {
        File groups = new File(project(c), "groups");
        if (!groups.isDirectory()) {
            text(c, 404, refusal(404, "project not found").toString());
            return;
        }
        JsonArray releases = new JsonArray();
        for (File g : children(groups)) {
            Properties p = new Properties();
            try (InputStream in = Files.newInputStream(new File(g, "release.properties").toPath())) {
                p.load(in);
            }
            JsonArray tcs = new JsonArray();
            for (File f : children(g)) {
                if (!f.getName().equals("release.properties")) {
                    JsonObject tc = new JsonObject();
                    tc.addProperty("NAME", f.getName());
                    tc.addProperty("TC", f.getName());
                    tcs.add(tc);
                }
            }
            JsonObject r = new JsonObject();
            r.addProperty("GROUP", g.getName());
            for (String key : new String[]{"OS", "PROBEID", "PROBEVERSION", "EXEC_TIME"}) {
                r.addProperty(key, p.getProperty(key, ""));
            }
            r.addProperty("TC_NUMBER", String.valueOf(tcs.size()));
            r.add("TC_LIST", tcs);
            releases.add(r);
        }
        JsonObject res = new JsonObject();
        res.addProperty("regionCode", c.param("region"));
        res.add("RELEASE", releases);
        text(c, 200, res.toString());
    }

    /** The plan's folder tasks/probe-<probeid>/<planid> (case/ and task.conf), zipped. */
    private void task(Call c) throws IOException {
        File plan = new File(new File(new File(data, "tasks"), "probe-" + name(c.param("probeid"))), name(c.param("planid")));
        if (c.param("planid").isEmpty() || !plan.isDirectory()) {
            text(c, 404, refusal(404, "no such plan").toString());
            return;
        }
        append("taskstatus.txt", now() + ",pushed," + c.param("planid") + "," + c.param("uid") + "," + c.param("probeid"));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            zipFolder(zip, plan, "");
        }
        send(c.ex, 200, "application/zip", out.toByteArray());
    }

    // ------------------------------------------------------------------ IP search

    /** iptable.txt: ip,province,city,operator; "local" is the caller's own address. */
    private void ipSearch(Call c) throws IOException {
        String ip = c.param("ip");
        if (ip.isEmpty() || ip.equals("local")) {
            ip = c.remote;
        }
        JsonObject local = new JsonObject();
        local.addProperty("ip", ip);
        for (String[] row : table("iptable.txt")) {
            if (row.length >= 4 && row[0].equals(ip)) {
                local.addProperty("province", row[1]);
                local.addProperty("city", row[2]);
                local.addProperty("operator", row[3]);
            }
        }
        JsonObject res = new JsonObject();
        res.add("local", local);
        text(c, 200, res.toString());
    }

    // ------------------------------------------------------------------ report and WAV uploads

    private static String newCode() {
        return UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase();
    }

    /** An upload-code request: a new folder uploads/<code>, answered in the request's format. */
    private void uploadCode(Call c) throws IOException {
        String req = c.text();
        String code = newCode();
        File dir = new File(new File(data, "uploads"), code);
        dir.mkdirs();
        Files.write(new File(dir, "request.txt").toPath(), req.getBytes(StandardCharsets.UTF_8));
        if (req.startsWith("<")) {
            text(c, 200, "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><UploadApplyResponse Status=\"200\">"
                    + "<UploadCode>" + code + "</UploadCode></UploadApplyResponse>");
        } else {
            JsonObject detail = new JsonObject();
            detail.addProperty("authcode", code);
            detail.addProperty("uploadcode", c.base() + "/v3/ots/upload/" + code);
            JsonObject res = ok();
            res.add("detail", detail);
            text(c, 200, res.toString());
        }
    }

    private void wavApply(Call c) throws IOException {
        String req = c.text();
        String code = newCode();
        File dir = new File(new File(data, "wav"), code);
        dir.mkdirs();
        Files.write(new File(dir, "apply.xml").toPath(), req.getBytes(StandardCharsets.UTF_8));
        text(c, 200, "<?xml version='1.0' encoding='utf-8' standalone='yes' ?><UploadApplyResponse Status=\"200\">"
                + "<UploadCode>" + code + "</UploadCode></UploadApplyResponse>");
    }

    /**
     * A multipart upload to .../<code>: the files are kept in uploads/<code> (wav/<code> for /ctp/).
     * The code must have been issued, except on the heartbeat report path, where the client makes
     * it itself.
     */
    private void store(Call c, String contentType) throws IOException {
        String[] parts = c.path.split("/");
        String code = name(parts[parts.length - 1].replace(".upload", ""));
        boolean hb = c.path.startsWith("/v3/ots/hb/");
        File dir = new File(new File(data, c.path.startsWith("/ctp/") ? "wav" : "uploads"), code);
        if (!dir.isDirectory() && !hb) {
            text(c, 404, refusal(404, "no such upload code").toString());
            return;
        }
        dir.mkdirs();
        int stored = 0;
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).trim();
        byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(c.body, sep, 0);
        while (at >= 0) {
            int head = at + sep.length + 2;
            int headEnd = indexOf(c.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), head);
            int next = indexOf(c.body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head);
            if (headEnd < 0 || next < 0 || headEnd > next) {
                break;
            }
            String headers = new String(c.body, head, headEnd - head, StandardCharsets.UTF_8);
            Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
            if (m.find() && !m.group(1).isEmpty()) {
                Files.write(new File(dir, name(m.group(1))).toPath(), Arrays.copyOfRange(c.body, headEnd + 4, next));
                stored++;
            }
            at = next + 2;
        }
        if (stored == 0) {
            text(c, 200, "<UploadFileResponse Status=\"500\">no file</UploadFileResponse>");
        } else {
            text(c, 200, "<UploadFileResponse Status=\"200\">Successed</UploadFileResponse>");
        }
    }

    /** Scores for the tags whose WAV (<tag>.record.wav) has been uploaded. */
    private void mosScores(Call c) throws IOException {
        JsonObject req = json(c.text());
        JsonArray detail = new JsonArray();
        JsonArray tags = req.has("tag") ? req.getAsJsonArray("tag") : new JsonArray();
        for (JsonElement t : tags) {
            String tag = t.getAsString();
            for (File code : children(new File(data, "wav"))) {
                File wav = new File(code, name(tag) + ".record.wav");
                if (wav.isFile()) {
                    JsonObject one = new JsonObject();
                    one.addProperty("score", score(wav));
                    one.addProperty("tag", tag);
                    detail.add(one);
                }
            }
        }
        JsonObject res = new JsonObject();
        res.addProperty("count", detail.size());
        res.add("detail", detail);
        text(c, 200, res.toString());
    }

    /**
     * A plain stand-in score from 1.0 to 5.0 that grows with the loudness (RMS) of the 16-bit PCM
     * samples after the 44-byte WAV header; a voice-quality algorithm is out of its scope.
     */
    static String score(File wav) throws IOException {
        // The score here is not a voice-quality measure. The RMS of the samples is scaled linearly
        // so that 0 gives 1.0 and 3000 or more gives 5.0. The tone that the dial-MOS stub writes
        // has an amplitude of 3000 and an RMS of about 2121, so it scores 1.0 + 4.0 × 0.707 ≈ 3.8.
        double sum = 0;
        long n = 0;
        try (RandomAccessFile f = new RandomAccessFile(wav, "r")) {
            byte[] b = new byte[(int) Math.max(0, f.length() - 44)];
            f.seek(Math.min(44, f.length()));
            f.readFully(b);
            for (int i = 0; i + 1 < b.length; i += 2) {
                short s = (short) ((b[i] & 0xff) | (b[i + 1] << 8));
                sum += (double) s * s;
                n++;
            }
        }
        double rms = n == 0 ? 0 : Math.sqrt(sum / n);
        return String.format(java.util.Locale.ROOT, "%.1f", 1.0 + 4.0 * Math.min(1.0, rms / 3000.0));
    }

    // ------------------------------------------------------------------ helpers

    /** The client's URL encoding: Base64 with its first three characters moved to the end, then "=". */
    static String encode(String s) {
        String b = Base64.getEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
        return b.substring(3) + b.substring(0, 3) + "=";
    }

    static String decode(String t) {
        try {
            t = t.trim();
            t = t.substring(0, t.length() - 1);
            String b = t.substring(t.length() - 3) + t.substring(0, t.length() - 3);
            return new String(Base64.getMimeDecoder().decode(b), StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void text(Call c, int status, String body) throws IOException {
        if (c.encoded && status == 200) {
            body = encode(body);
        }
        send(c.ex, status, "text/plain; charset=utf-8", body.getBytes(StandardCharsets.UTF_8));
    }

    private void file(Call c, File f, String missing) throws IOException {
        if (!f.isFile()) {
            text(c, 404, refusal(404, missing).toString());
        } else if (f.getName().endsWith(".desc")) {
            text(c, 200, new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
        } else {
            send(c.ex, 200, "application/octet-stream", Files.readAllBytes(f.toPath()));
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("status", 200);
        o.addProperty("message", "SUCCESS");
        return o;
    }

    private static JsonObject refusal(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static JsonObject json(String text) {
        try {
            return JsonParser.parseString(text).getAsJsonObject();
        } catch (RuntimeException e) {
            return new JsonObject();
        }
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** Comma-separated rows of a data file, comment lines (#) left out. */
    private List<String[]> table(String file) throws IOException {
        List<String[]> rows = new ArrayList<>();
        File f = new File(data, file);
        if (f.isFile()) {
            for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    rows.add(line.trim().split(",", -1));
                }
            }
        }
        return rows;
    }

    private synchronized void append(String file, String line) throws IOException {
        Files.write(new File(data, file).toPath(), (line + "\n").getBytes(StandardCharsets.UTF_8),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** A single file-name segment from a request value (no folders). */
    private static String name(String s) {
        String n = s.replace('\\', '/');
        n = n.substring(n.lastIndexOf('/') + 1);
        return n.equals("..") ? "" : n;
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static File[] children(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return new File[0];
        }
        Arrays.sort(files);
        return files;
    }

    /** A folder named *.zip becomes a zip entry of that name (a case zip in a plan's case/), as the build does. */
    private static void zipFolder(ZipOutputStream zip, File dir, String prefix) throws IOException {
        for (File f : children(dir)) {
            if (f.isDirectory() && f.getName().endsWith(".zip")) {
                ByteArrayOutputStream one = new ByteArrayOutputStream();
                try (ZipOutputStream inner = new ZipOutputStream(one)) {
                    zipFolder(inner, f, "");
                }
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(one.toByteArray());
                zip.closeEntry();
            } else if (f.isDirectory()) {
                zip.putNextEntry(new ZipEntry(prefix + f.getName() + "/"));
                zip.closeEntry();
                zipFolder(zip, f, prefix + f.getName() + "/");
            } else {
                zip.putNextEntry(new ZipEntry(prefix + f.getName()));
                zip.write(Files.readAllBytes(f.toPath()));
                zip.closeEntry();
            }
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            out.write(b, 0, n);
        }
        return out.toByteArray();
    }

    static void copy(File from, File to) throws IOException {
        if (from.isDirectory()) {
            to.mkdirs();
            for (File f : children(from)) {
                copy(f, new File(to, f.getName()));
            }
        } else if (from.isFile()) {
            Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }
}
