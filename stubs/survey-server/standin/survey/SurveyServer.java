/*
 * Stand-in for the survey app's server (the real one can't be had): a small program on the JDK's
 * HTTP server. Its state lives in a data folder: db.json (users, provinces and cities, projects,
 * samples with their results, scores and their history, sign-ins, banners, inbox messages,
 * invitation codes, SMS codes issued, feedback and uploaded reports), papers/<project code>.xml
 * (the paper of each project), zips/ (uploaded test report zips) and www/ (served as files:
 * datiba.txt, uploadimg/ with the uploaded pictures, the web pages). A new data folder is seeded
 * from stubs/survey-server/seed (or -Dsurvey.seed=<folder>).
 *
 * Requests: POST <action> with the form field jsonInfo (JSON text; Base64 of JSON for
 * submitResult.action), as the app's DTBHttpRequest and HttpUtils_Clint send them. Answers are
 * UTF-8 text with no charset named (HttpUtils_Clint's callers re-decode ISO-8859-1 as UTF-8).
 * Actions named in the app's code: getJsonProject, getTaskAssigned, getUserPauseProject,
 * getTaskBack, getProejctforChecking, getTaskSuccess, getTaskFailure, getRecommendProject,
 * getJosnLookedSample, queryProjectToIntegral, signInDraw, queryScore, forgetPassword,
 * tokenValidate, updateInvitationCode, submitMonitorResult, uploadOneKeyTestParsedData,
 * uploadVolteParsedData, getJsonShen, getJsonShi, modifyPassword, feedBack (all ".action"),
 * p/file.action and setOTS.action (multipart uploads). Actions chosen here, where the code names
 * none: register, uploadCollectedPhoneNetworkStatus, login, getAccountInfo, setUserInfo,
 * getSMSVerifyCode, bindPhoneNumber, inbox, isAgainAnswer, getXmlPaper, getSampleInfo,
 * submitResult, submitPhoneLog, getBannerInfo, inviteFriend, queryScoreHistory, scoreExchange,
 * getIntegralAllList, getAllTaskTagged (all ".action"). phone.asmx answers the server time.
 *
 * Sample states: 2 finished (awaiting review), 3 temp-saved, 5 screened out, 6 quota full,
 * 9 returned, 7 approved, 8 rejected (2, 3, 5 and 6 come from the app; 7, 8 and 9 are set in
 * the data). SMS codes are random, printed on stdout and kept in db.json ("sms"). Single sign-on
 * tokens (tokenValidate) are never known here: that sign-in service is not rebuilt.
 *
 * Run: java -cp <classes>:<gson jar> standin.survey.SurveyServer [data folder] [port]; the start
 * driver starts it through SurveyServerForApp.
 */
package standin.survey;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Every request goes to handle on one of four pool threads. A GET reads a file under www, a
 * multipart POST goes to upload, and any other request goes to action with its jsonInfo field. All
 * state lives in the db tree loaded once at construction. Each changing action edits that tree in
 * memory and then rewrites db.json whole through save.
 */
public class SurveyServer {
    /**
     * Pretty printing affects only db.json as written by save; answers are built with
     * JsonElement.toString and stay compact.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Source of the six-digit SMS verify codes issued by smsCode.
     */
    private static final SecureRandom RANDOM = new SecureRandom();

    private final File dataDir;
    private final File dbFile;
    /**
     * The whole database, parsed once in the constructor. Actions read and edit this tree, not the
     * file, so edits made to db.json by hand while the server runs are overwritten at the next
     * save.
     */
    private final JsonObject db;
    private final HttpServer http;

    /**
     * The file is parsed before HttpServer.create binds the port, so a missing or malformed
     * db.json throws here before any port is bound.
     */
    private SurveyServer(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        this.dbFile = new File(dataDir, "db.json");
        // The top level of db.json must be a JSON object; getAsJsonObject throws for anything
        // else.
        this.db = JsonParser.parseString(new String(Files.readAllBytes(dbFile.toPath()), StandardCharsets.UTF_8))
                .getAsJsonObject();
        // Binds to loopback only. A backlog of 0 lets the system choose the queue length.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        // A single context for the root catches every path, and handle dispatches on the path
        // string itself.
        http.createContext("/", this::handle);
        // Up to four requests run at once. action is synchronized, so JSON actions run one at a
        // time, while GET and multipart requests do not take that lock.
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
    }

    /** Starts on the loopback address; port 0 takes a free one. The folder is seeded when it has no db.json. */
    public static SurveyServer start(File dataDir, int port) throws IOException {
        // Seeding depends only on db.json. A folder without it gets the seed tree copied in,
        // replacing same-named files, while a folder that has db.json is left as it is.
        if (!new File(dataDir, "db.json").exists()) {
            // The default seed path is relative, so it resolves against the working directory of
            // the JVM.
            copyTree(new File(System.getProperty("survey.seed", "stubs/survey-server/seed")).toPath(), dataDir.toPath());
        }
        return new SurveyServer(dataDir, port);
    }

    public static void main(String[] args) throws IOException {
        // With no arguments it uses the folder survey-data in the working directory and port 8090.
        // A non-numeric second argument makes parseInt throw.
        File dir = new File(args.length > 0 ? args[0] : "survey-data");
        SurveyServer server = start(dir, args.length > 1 ? Integer.parseInt(args[1]) : 8090);
        System.out.println("survey server on " + server.getBaseUrl() + ", data in " + dir.getAbsolutePath());
    }

    public int getPort() {
        // Reads the port actually bound, so a server started with port 0 reports the free port it
        // got.
        return http.getAddress().getPort();
    }

    /** Base URL with the trailing "/", as the app's SERVER_URL5. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    public File getDataDir() {
        return dataDir;
    }

    public void stop() {
        // stop(0) closes at once without waiting for open exchanges. The cast holds because the
        // constructor installed a fixed thread pool, which shutdownNow then interrupts.
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The leading "/" is dropped, so "/login.action" becomes "login.action", the key that
            // action and upload switch on. getPath excludes any query string.
            String path = ex.getRequestURI().getPath().substring(1);
            if ("GET".equals(ex.getRequestMethod())) {
                // getCanonicalFile resolves ".." and links, so GET /../db.json becomes the real
                // path of db.json in the data folder.
                File file = new File(new File(dataDir, "www"), path).getCanonicalFile();
                // Answers only with files whose canonical path begins with the canonical www path.
                // In the example above, db.json fails this test and gets a 404.
                if (file.isFile() && file.getPath().startsWith(new File(dataDir, "www").getCanonicalPath())) {
                    send(ex, 200, Files.readAllBytes(file.toPath()), contentType(file.getName()));
                } else {
                    send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
                }
                return;
            }
            // Any method other than GET, not only POST, reaches this point and has its body read
            // in full.
            byte[] body = readAll(ex.getRequestBody());
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            String answer;
            if (type != null && type.startsWith("multipart/form-data")) {
                answer = upload(path, Multipart.parse(body, type));
            } else {
                // Only the jsonInfo field of the urlencoded form is used. A missing field gives
                // null, which action turns into an empty object.
                String jsonInfo = form(new String(body, StandardCharsets.UTF_8)).get("jsonInfo");
                answer = action(path, jsonInfo);
            }
            // null comes back when neither action nor upload knows the path.
            if (answer == null) {
                send(ex, 404, "no such action".getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                send(ex, 200, answer.getBytes(StandardCharsets.UTF_8), "text/plain");
            }
        } catch (Exception e) {
            // Any exception, such as malformed JSON or Base64 in a request, becomes a 500 answer
            // whose body is the exception's toString. The stack trace goes to stderr.
            e.printStackTrace();
            send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        } finally {
            // Closing in finally ends the exchange even when send itself threw.
            ex.close();
        }
    }

    private static void send(HttpExchange ex, int status, byte[] data, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // For HttpServer, -1 means no body and 0 would mean a chunked body of unknown length. That
        // is why an empty answer is sent as -1 and the body stream is not opened.
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /**
     * The type is chosen by file-name suffix alone. Anything else, such as datiba.txt, goes out as
     * text/plain with no charset.
     */
    private static String contentType(String name) {
        if (name.endsWith(".png")) {
            return "image/png";
        } else if (name.endsWith(".jpg")) {
            return "image/jpeg";
        } else if (name.endsWith(".jsp") || name.endsWith(".html")) {
            return "text/html; charset=utf-8";
        } else if (name.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        }
        return "text/plain";
    }

    /**
     * Parses an application/x-www-form-urlencoded body. For example, "jsonInfo=%7B%7D&x=1" gives
     * jsonInfo "{}" and x "1". Pairs with no "=" or an empty name are dropped, and a repeated name
     * keeps its last value.
     */
    private static Map<String, String> form(String body) throws IOException {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            // eq > 0 rejects both a missing "=" (index -1) and an empty name (index 0).
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    // ---------------------------------------------------------------- actions

    private synchronized String action(String path, String jsonInfo) throws IOException {
        // Only submitResult sends Base64 here. The MIME decoder skips line separators and any
        // other characters outside the Base64 alphabet.
        if ("submitResult.action".equals(path)) {
            jsonInfo = new String(Base64.getMimeDecoder().decode(jsonInfo), StandardCharsets.UTF_8);
        }
        // An empty, absent or literal "null" jsonInfo becomes an empty object, so handlers then
        // read "" for every field through str and uid. Any other text must parse as a JSON object.
        JsonObject in = jsonInfo == null || jsonInfo.isEmpty() || "null".equals(jsonInfo)
                ? new JsonObject() : JsonParser.parseString(jsonInfo).getAsJsonObject();
        System.out.println("survey server: " + path + " " + in);
        String answer;
        // The second argument of projects is the sample state to filter by: 3 temp-saved, 9
        // returned, 2 finished, 7 approved, 8 rejected. 0 applies no filter.
        switch (path) {
            case "register.action": answer = register(in); break;
            case "login.action": answer = login(in); break;
            case "getAccountInfo.action": answer = accountInfo(in); break;
            case "setUserInfo.action": answer = setUserInfo(in); break;
            case "getSMSVerifyCode.action": answer = smsCode(in); break;
            case "bindPhoneNumber.action": answer = bindPhone(in); break;
            case "forgetPassword.action": answer = forgetPassword(in); break;
            case "modifyPassword.action": answer = modifyPassword(in); break;
            // No token is ever accepted: tokenValidate answers -1 for every input.
            case "tokenValidate.action": answer = result("-1", "token not known"); break;
            case "updateInvitationCode.action": answer = updateInvitationCode(in); break;
            case "getJsonShen.action": answer = provinces(); break;
            case "getJsonShi.action": answer = cities(in); break;
            case "feedBack.action": answer = record("feedback", in); break;
            case "getJsonProject.action": answer = projects(in, 0); break;
            case "getTaskAssigned.action": answer = assigned(in); break;
            case "getUserPauseProject.action": answer = projects(in, 3); break;
            case "getTaskBack.action": answer = projects(in, 9); break;
            case "getProejctforChecking.action": answer = projects(in, 2); break;
            case "getTaskSuccess.action": answer = projects(in, 7); break;
            case "getTaskFailure.action": answer = projects(in, 8); break;
            case "getRecommendProject.action": answer = recommended(); break;
            case "getAllTaskTagged.action": answer = tagged(in); break;
            case "isAgainAnswer.action": answer = isAgainAnswer(in); break;
            case "getXmlPaper.action": answer = paper(in); break;
            case "getJosnLookedSample.action": answer = lookedSamples(in); break;
            case "getSampleInfo.action": answer = sampleInfo(in); break;
            case "submitResult.action": answer = submitResult(in); break;
            // Phone logs name their sample by scode, while the two test uploads below use
            // sampleCode.
            case "submitPhoneLog.action": answer = toSample("phoneLog", in.get("scode"), in); break;
            case "submitMonitorResult.action":
                // The monitor answer is Base64 of the JSON text. For example, {"result":"1"} is
                // sent as eyJyZXN1bHQiOiIxIn0=.
                answer = Base64.getEncoder().encodeToString(toSample("monitor", in.get("scode"), in)
                        .getBytes(StandardCharsets.UTF_8));
                break;
            case "uploadOneKeyTestParsedData.action": answer = toSample("oneKeyTest", in.get("sampleCode"), in); break;
            case "uploadVolteParsedData.action": answer = toSample("volteTest", in.get("sampleCode"), in); break;
            case "uploadCollectedPhoneNetworkStatus.action": answer = record("networkStatus", in); break;
            case "inbox.action": answer = inbox(in); break;
            case "getBannerInfo.action": answer = banners(); break;
            case "inviteFriend.action": answer = invite(in); break;
            case "signInDraw.action": answer = signIn(in); break;
            case "queryScore.action": answer = queryScore(in); break;
            case "queryScoreHistory.action": answer = scoreHistory(in); break;
            case "scoreExchange.action": answer = scoreExchange(in); break;
            case "queryProjectToIntegral.action": answer = projectScores(in); break;
            case "getIntegralAllList.action": answer = integralRules(); break;
            // This path has no ".action" suffix, and its answer is the bare timestamp text rather
            // than JSON.
            case "phone.asmx": answer = now(); break; // getServerTime
            // Returning null here, not an answer string, is what makes handle send a 404.
            default: return null;
        }
        return answer;
    }

    /**
     * Only two upload paths are known; any other multipart path returns null and becomes a 404.
     * The client's file name is cut to its last path element, so "a/b/c.jpg" is saved as c.jpg. A
     * later upload with the same name replaces the earlier file.
     */
    private String upload(String path, Map<String, Multipart.Part> parts) throws IOException {
        if ("p/file.action".equals(path)) {
            Multipart.Part img = parts.get("img");
            String name = parts.containsKey("picname") ? parts.get("picname").text() : null;
            if (img == null || name == null || name.isEmpty()) {
                // The picture endpoint answers in plain text, while setOTS answers with result
                // JSON.
                return "Upload File Failed !";
            }
            // Pictures saved here can later be fetched with GET /uploadimg/<name>, because www is
            // the folder that handle serves.
            save(new File(new File(dataDir, "www/uploadimg"), new File(name).getName()), img.data);
            return "Upload File Success !";
        } else if ("setOTS.action".equals(path)) {
            Multipart.Part file = parts.get("file");
            String name = parts.containsKey("fileName") ? parts.get("fileName").text() : null;
            if (file == null || name == null || name.isEmpty()) {
                return result("-1", "no file");
            }
            save(new File(new File(dataDir, "zips"), new File(name).getName()), file.data);
            return result("1", null);
        }
        return null;
    }

    // ---- users

    private String register(JsonObject in) throws IOException {
        // Phone and password arrive Base64-encoded. b64 returns "" for invalid input, and
        // userByPhone never matches "", so a bad phone ends at the SMS check.
        String phone = b64(str(in, "phone"));
        String password = b64(str(in, "pwd"));
        // Checks run in a fixed order: phone already registered (-3), then SMS code, then password
        // length.
        if (userByPhone(phone) != null) {
            return result("-3", "该手机号已注册");
        }
        // A matching code is removed before the length test. A retry after the "too short" answer
        // therefore needs a new code.
        if (!takeSmsCode(phone, str(in, "verifyCode"))) {
            return result("-1", "验证码错误");
        }
        // The length is counted in characters of the decoded password.
        if (password.length() < 8) {
            return result("-1", "密码至少8位");
        }
        JsonObject user = new JsonObject();
        // nextId needs a numeric nextUid in db. For example, uid 12 gives the invitation code
        // "DTB12".
        int uid = nextId("nextUid");
        user.addProperty("uid", String.valueOf(uid));
        user.addProperty("phoneNum", phone);
        user.addProperty("password", password);
        user.addProperty("utype", str(in, "utype"));
        user.addProperty("uname", str(in, "name"));
        user.addProperty("email", "");
        user.addProperty("pid", str(in, "pid"));
        user.addProperty("pname", str(in, "pname"));
        user.addProperty("cityId", str(in, "cityid"));
        user.addProperty("city", str(in, "cityname"));
        user.addProperty("uImagName", "");
        user.addProperty("score", 0);
        user.addProperty("state", "active");
        user.addProperty("invitationCode", "DTB" + uid);
        // The inviter's code is stored as sent, without checking that any user holds it.
        user.addProperty("invitedBy", str(in, "invitationCode"));
        arr("users").add(user);
        save();
        return result("1", null);
    }

    private String login(JsonObject in) {
        // Both fields are Base64, as in register. The checks run in order: unknown user -1, wrong
        // password -2, state inactive -3, state forbidden -4. Any other state, such as active,
        // logs in.
        JsonObject user = userByPhone(b64(str(in, "phoneNum")));
        if (user == null) {
            return result("-1", "用户不存在");
        } else if (!str(user, "password").equals(b64(str(in, "password")))) {
            return result("-2", "密码错误");
        } else if ("inactive".equals(str(user, "state"))) {
            return result("-3", "用户未激活");
        } else if ("forbidden".equals(str(user, "state"))) {
            return result("-4", "用户登录受限");
        }
        JsonObject out = obj("result", "1");
        out.addProperty("uid", str(user, "uid"));
        out.addProperty("utype", str(user, "utype"));
        // the account the user logs in with
        out.addProperty("uname", str(user, "phoneNum"));
        return out.toString();
    }

    private String accountInfo(JsonObject in) {
        // Copies ten fields. Keys the user record lacks come out as "" through str.
        JsonObject user = userById(uid(in));
        if (user == null) {
            return result("-1", "用户不存在");
        }
        JsonObject out = obj("result", "1");
        for (String key : new String[] {"uid", "utype", "uname", "phoneNum", "email", "pid", "pname", "cityId", "city", "uImagName"}) {
            out.addProperty(key, str(user, key));
        }
        return out.toString();
    }

    private String setUserInfo(JsonObject in) throws IOException {
        JsonObject user = userById(uid(in));
        if (user == null) {
            return result("-1", "用户不存在");
        }
        // Only these seven keys can change. An absent or JSON null field keeps the stored value,
        // so phone, password and score are never touched here.
        for (String key : new String[] {"uname", "pid", "pname", "cityId", "city", "email", "uImagName"}) {
            if (in.has(key) && !in.get(key).isJsonNull()) {
                user.addProperty(key, str(in, key));
            }
        }
        save();
        return result("1", null);
    }

    private String smsCode(JsonObject in) throws IOException {
        // Unlike register and login, this phone number is sent as plain text, not Base64.
        String phone = str(in, "phoneNumber");
        // Requires 11 digits starting with 1.
        if (!phone.matches("1\\d{10}")) {
            return result("-1", "手机号码不正确");
        }
        // Zero-padded to six digits; for example, a draw of 4217 gives "004217".
        String code = String.format("%06d", RANDOM.nextInt(1000000));
        JsonObject sms = new JsonObject();
        sms.addProperty("code", code);
        sms.addProperty("type", str(in, "type"));
        sms.addProperty("time", now());
        // Codes are keyed by phone, so a new request replaces any earlier code for that number.
        // The type is stored, but takeSmsCode does not check it.
        db.getAsJsonObject("sms").add(phone, sms);
        save();
        System.out.println("survey server: SMS to " + phone + ": verify code " + code);
        return result("1", null);
    }

    /**
     * Needs an exact string match. On success the code is removed so it works only once; the
     * callers save db afterwards.
     */
    private boolean takeSmsCode(String phone, String code) {
        JsonObject sms = db.getAsJsonObject("sms").getAsJsonObject(phone);
        if (sms == null || !str(sms, "code").equals(code)) {
            return false;
        }
        db.getAsJsonObject("sms").remove(phone);
        return true;
    }

    private String bindPhone(JsonObject in) throws IOException {
        JsonObject user = userById(uid(in));
        // The phone is plain text here. Binding the number the user already owns passes, because
        // the owner is then the same object.
        String phone = str(in, "phoneNum");
        JsonObject owner = userByPhone(phone);
        if (user == null) {
            return result("-1", "用户不存在");
        } else if (owner != null && owner != user) {
            return result("-1", "该手机号已被绑定");
        } else if (!takeSmsCode(phone, str(in, "verifyCode"))) {
            return result("-1", "验证码错误");
        }
        user.addProperty("phoneNum", phone);
        save();
        return result("1", null);
    }

    private String forgetPassword(JsonObject in) throws IOException {
        // Phone and new password are Base64. No length or digit rule applies to the new password
        // here, unlike register and modifyPassword.
        String phone = b64(str(in, "phoneNum"));
        JsonObject user = userByPhone(phone);
        if (user == null) {
            return result("-1", "用户不存在");
        } else if (!takeSmsCode(phone, str(in, "verifyCode"))) {
            return result("-1", "验证码错误");
        }
        user.addProperty("password", b64(str(in, "newPassword")));
        save();
        return result("1", null);
    }

    private String modifyPassword(JsonObject in) throws IOException {
        JsonObject user = userById(uid(in));
        if (user == null) {
            // An unknown user gets "{}", with no result field at all.
            return "{}";
        } else if (!str(user, "password").equals(b64(str(in, "oldPassword")))) {
            return result("-2", "原密码错误");
        }
        String password = b64(str(in, "newPassword"));
        // Rejects short or all-digit passwords. For example, "12345678" has eight characters but
        // all are digits, so it gets -7, while "abc12345" passes.
        if (password.length() < 8 || password.chars().allMatch(Character::isDigit)) {
            return result("-7", "密码过于简单");
        }
        user.addProperty("password", password);
        save();
        return result("1", null);
    }

    private String updateInvitationCode(JsonObject in) throws IOException {
        JsonObject user = userById(uid(in));
        String code = str(in, "invitationCode");
        JsonObject inviter = null;
        // Scans every user, and the last user holding the code wins. The code is rejected for an
        // unknown user, an unknown code, or the user's own code.
        for (JsonElement e : arr("users")) {
            if (str(e.getAsJsonObject(), "invitationCode").equals(code)) {
                inviter = e.getAsJsonObject();
            }
        }
        if (user == null || inviter == null || inviter == user) {
            return result("-1", "邀请码无效");
        }
        // Replaces any earlier inviter, including one set at registration.
        user.addProperty("invitedBy", code);
        save();
        return result("1", null);
    }

    // ---- provinces and cities

    private String provinces() {
        // Sends only name and id for each province, leaving out the nested cities.
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("provinces")) {
            JsonObject p = new JsonObject();
            p.addProperty("province", str(e.getAsJsonObject(), "province"));
            p.addProperty("id", str(e.getAsJsonObject(), "id"));
            out.add(p);
        }
        return out.toString();
    }

    private String cities(JsonObject in) {
        for (JsonElement e : arr("provinces")) {
            // Ids are compared as strings. An unknown province gives an empty array rather than an
            // error.
            if (str(e.getAsJsonObject(), "id").equals(str(in, "provinceId"))) {
                return e.getAsJsonObject().getAsJsonArray("cities").toString();
            }
        }
        return "[]";
    }

    // ---- projects, papers and samples

    /** state 0: every open project; else the projects where the user has samples in that state */
    private String projects(JsonObject in, int state) {
        // With state 0 no filter applies and each project in db is listed. Otherwise a project is
        // listed when this user has at least one sample in that state; for example, 9 lists the
        // projects with a returned sample.
        String uid = uid(in);
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("projects")) {
            JsonObject p = e.getAsJsonObject();
            if (state == 0 || !samples(str(p, "pr_code"), uid, String.valueOf(state)).isEmpty()) {
                out.add(projectOut(p));
            }
        }
        return out.toString();
    }

    private String assigned(JsonObject in) {
        String uid = uid(in);
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("projects")) {
            JsonObject p = e.getAsJsonObject();
            // The assignedTo entries must be uid strings. JsonPrimitive equality does not match
            // the number 5 with the string "5".
            if (p.has("assignedTo") && p.getAsJsonArray("assignedTo").contains(new com.google.gson.JsonPrimitive(uid))) {
                out.add(projectOut(p));
            }
        }
        return out.toString();
    }

    private String recommended() {
        JsonArray data = new JsonArray();
        for (JsonElement e : arr("projects")) {
            // Projects without a recommend key are skipped. A present key must be readable as a
            // boolean.
            if (e.getAsJsonObject().has("recommend") && e.getAsJsonObject().get("recommend").getAsBoolean()) {
                data.add(projectOut(e.getAsJsonObject()));
            }
        }
        JsonObject out = obj("result", "1");
        out.add("data", data);
        return out.toString();
    }

    private String tagged(JsonObject in) {
        String uid = uid(in);
        JsonArray data = new JsonArray();
        for (JsonElement e : arr("projects")) {
            // A null state counts samples in any state, so every project the user has a sample for
            // is listed.
            if (!samples(str(e.getAsJsonObject(), "pr_code"), uid, null).isEmpty()) {
                data.add(projectOut(e.getAsJsonObject()));
            }
        }
        JsonObject out = obj("result", "1");
        out.add("data", data);
        return out.toString();
    }

    /** The project as the app reads it, with the number of finished samples. */
    private JsonObject projectOut(JsonObject p) {
        // The deep copy lets the internal keys be removed and the count added without changing the
        // stored project.
        JsonObject out = p.deepCopy();
        out.remove("assignedTo");
        out.remove("recommend");
        // Counts finished samples (state 2) from all users. For example, samples in states 2, 2
        // and 7 give "2".
        out.addProperty("pr_answerCount", String.valueOf(samples(str(p, "pr_code"), null, "2").size()));
        return out;
    }

    private JsonObject project(String code) {
        for (JsonElement e : arr("projects")) {
            if (str(e.getAsJsonObject(), "pr_code").equals(code)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A null argument means "any" for that field. Values are compared through getAsString, so a
     * stored number 2 matches the state "2".
     */
    private java.util.List<JsonObject> samples(String prcode, String uid, String state) {
        java.util.List<JsonObject> list = new java.util.ArrayList<>();
        for (JsonElement e : arr("samples")) {
            JsonObject s = e.getAsJsonObject();
            if ((prcode == null || str(s, "prcode").equals(prcode)) && (uid == null || str(s, "uid").equals(uid))
                    && (state == null || str(s, "state").equals(state))) {
                list.add(s);
            }
        }
        return list;
    }

    private JsonObject sample(String scode) {
        for (JsonElement e : arr("samples")) {
            if (str(e.getAsJsonObject(), "scode").equals(scode)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private String isAgainAnswer(JsonObject in) {
        // Answers "1" when this user already has a finished (state 2) sample for the project, and
        // "0" otherwise.
        boolean answered = !samples(str(in, "prcode"), uid(in), "2").isEmpty();
        return obj("result", answered ? "1" : "0").toString();
    }

    private String paper(JsonObject in) throws IOException {
        String code = str(in, "pcode");
        File file = new File(new File(dataDir, "papers"), code + ".xml");
        // The code must name a known project and have papers/<code>.xml as well.
        if (project(code) == null || !file.isFile()) {
            return result("-1", "问卷不存在");
        }
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        JsonObject out = obj("result", "1");
        // The XML is sent inside the JSON with <, > and " turned into entities. For example, <a
        // href="x"> becomes &lt;a href=&quot;x&quot;&gt;. The & character is left as it is.
        out.addProperty("paper", xml.replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"));
        return out.toString();
    }

    private String lookedSamples(JsonObject in) {
        JsonArray out = new JsonArray();
        // ssid carries the state to filter by. An absent ssid gives "", not null, so it matches
        // only samples without a state rather than all samples.
        for (JsonObject s : samples(str(in, "prcode"), uid(in), str(in, "ssid"))) {
            JsonObject item = new JsonObject();
            item.addProperty("scode", str(s, "scode"));
            item.addProperty("sendtime", str(s, "sendtime"));
            out.add(item);
        }
        return out.toString();
    }

    private String sampleInfo(JsonObject in) {
        JsonObject s = sample(str(in, "scode"));
        // The sample must also belong to the given project. The stored InterruptPageId is returned
        // as currentPageId.
        if (s == null || !str(s, "prcode").equals(str(in, "prcode"))) {
            return result("-1", "样本不存在");
        }
        JsonObject out = obj("result", "1");
        out.addProperty("scode", str(s, "scode"));
        out.addProperty("currentPageId", str(s, "InterruptPageId"));
        out.addProperty("ResultFields", str(s, "ResultFields"));
        out.addProperty("ResultValues", str(s, "ResultValues"));
        return out.toString();
    }

    private String submitResult(JsonObject in) throws IOException {
        JsonObject project = project(str(in, "prcode"));
        if (project == null) {
            return result("-1", "问卷不存在");
        }
        String uid = str(in, "UId");
        // A scode of "0" or "" means a new sample. Any other code must exist and belong to the
        // same UId and prcode.
        JsonObject s = "0".equals(str(in, "scode")) || str(in, "scode").isEmpty() ? null : sample(str(in, "scode"));
        if (s != null && !(str(s, "uid").equals(uid) && str(s, "prcode").equals(str(in, "prcode")))) {
            return result("-1", "样本不存在");
        }
        if (s == null) {
            s = new JsonObject();
            // The new sample takes the next number from nextScode, stored as a string.
            s.addProperty("scode", String.valueOf(nextId("nextScode")));
            s.addProperty("prcode", str(in, "prcode"));
            s.addProperty("uid", uid);
            arr("samples").add(s);
        }
        // the values come URL-encoded, with a leading ","
        String values = URLDecoder.decode(str(in, "ResultValues"), "UTF-8");
        // The state is taken from the app as sent, so resubmitting can move a sample between
        // states 2, 3, 5 and 6.
        s.addProperty("state", str(in, "SampleState"));
        s.addProperty("ResultFields", str(in, "ResultFields"));
        s.addProperty("ResultValues", values.startsWith(",") ? values.substring(1) : values);
        for (String key : new String[] {"BeginTime", "EndTime", "Slocation", "Elocation", "perPageTime", "InterruptPageId", "IsTag"}) {
            s.addProperty(key, str(in, key));
        }
        s.addProperty("sendtime", now());
        // The project's score is added on each submit with state 2. A project without score awards
        // nothing, and an unknown UId gets nothing.
        if ("2".equals(str(in, "SampleState")) && project.has("score")) {
            JsonObject user = userById(uid);
            if (user != null) {
                addScore(user, project.get("score").getAsInt(), str(project, "pr_name"), 5);
            }
        }
        save();
        JsonObject out = obj("result", "1");
        out.addProperty("scode", str(s, "scode"));
        return out.toString();
    }

    /** Keeps what the app reports about a sample (phone log, monitor result, test data). */
    private String toSample(String key, JsonElement scode, JsonObject in) throws IOException {
        // scode may arrive as a string or a number. An absent or null scode, or an unknown one,
        // gives -1.
        JsonObject s = scode == null || scode.isJsonNull() ? null : sample(scode.getAsString());
        if (s == null) {
            return result("-1", "样本不存在");
        }
        if (!s.has(key)) {
            s.add(key, new JsonArray());
        }
        // The whole request object is kept, including its scode and user fields. Each report is
        // appended, so two phone logs leave a phoneLog array of two entries.
        s.getAsJsonArray(key).add(in);
        save();
        return result("1", null);
    }

    private String record(String key, JsonObject in) throws IOException {
        // The received timestamp is added to the request object itself, which then goes into a
        // top-level array of db named by key; that array is created if missing.
        in.addProperty("received", now());
        arr(key).add(in);
        save();
        return result("1", null);
    }

    // ---- messages, banners, invitations

    private String inbox(JsonObject in) {
        String uid = uid(in);
        JsonArray out = new JsonArray();
        for (JsonElement e : arr("messages")) {
            String to = str(e.getAsJsonObject(), "uid");
            // A uid of "*" addresses a message to every user.
            if ("*".equals(to) || to.equals(uid)) {
                out.add(e);
            }
        }
        return out.toString();
    }

    private String banners() {
        JsonArray data = new JsonArray();
        String base = "http://127.0.0.1:" + getPort() + "/";
        for (JsonElement e : arr("banners")) {
            JsonObject b = new JsonObject();
            b.addProperty("imageName", base + "uploadimg/" + str(e.getAsJsonObject(), "image"));
            b.addProperty("url", base + str(e.getAsJsonObject(), "page"));
            data.add(b);
        }
        JsonObject out = obj("result", "1");
        out.add("data", data);
        return out.toString();
    }

    private String invite(JsonObject in) {
        if (userById(uid(in)) == null) {
            return result("-1", "请先登录");
        }
        JsonObject out = obj("result", "1");
        // The URL is relative: "inviteFriend.jsp" with no host.
        out.addProperty("url", "inviteFriend.jsp");
        return out.toString();
    }

    // ---- scores

    private String signIn(JsonObject in) throws IOException {
        JsonObject user = userById(uid(in));
        // Today's date in the JVM's default time zone. A second sign-in on the same date answers
        // "0" and adds no score.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        if (user == null) {
            return result("-1", "用户不存在");
        } else if (today.equals(str(user, "signInDate"))) {
            return result("0", "今天已经签到过了");
        }
        user.addProperty("signInDate", today);
        // Needs a numeric signInScore at the top level of db.
        addScore(user, db.get("signInScore").getAsInt(), "签到", 5);
        save();
        return result("1", null);
    }

    private String queryScore(JsonObject in) {
        // Here phoneNumber is Base64, while scoreHistory below takes the same field as plain text.
        JsonObject user = userByPhone(b64(str(in, "phoneNumber")));
        if (user == null) {
            return result("-1", "用户不存在");
        }
        JsonObject out = obj("result", "1");
        out.addProperty("score", String.valueOf(user.get("score").getAsInt()));
        return out.toString();
    }

    private String scoreHistory(JsonObject in) {
        JsonObject user = userByPhone(str(in, "phoneNumber"));
        if (user == null) {
            return result("-1", "用户不存在");
        }
        // Pages start at 1, and values below 1 become 1. Non-numeric or missing values make
        // parseInt throw, which gives a 500. Example: page 2 with size 10 returns matching entries
        // 10 to 19.
        int page = Math.max(1, Integer.parseInt(str(in, "startPage")));
        int size = Math.max(1, Integer.parseInt(str(in, "pageSize")));
        JsonArray matching = new JsonArray();
        for (JsonElement e : history(user)) {
            // The type is matched as a string, "1" or "5" as written by addScore. Entries stay in
            // the order they were added.
            if (str(e.getAsJsonObject(), "type").equals(str(in, "type"))) {
                matching.add(e);
            }
        }
        JsonArray data = new JsonArray();
        for (int i = (page - 1) * size; i < matching.size() && i < page * size; i++) {
            data.add(matching.get(i));
        }
        JsonObject out = obj("result", "1");
        out.add("data", data);
        return out.toString();
    }

    private String scoreExchange(JsonObject in) throws IOException {
        JsonObject user = userById(uid(in));
        int amount;
        try {
            // The amount is parsed before the user is looked up, so a bad number answers first,
            // even for an unknown user.
            amount = Integer.parseInt(str(in, "amount"));
        } catch (NumberFormatException e) {
            return result("-1", "兑换数量不正确");
        }
        // The plain phone number must equal the stored one. For example, with score 50 an amount
        // of 50 leaves 0, while 51 answers -1.
        if (user == null || !str(user, "phoneNum").equals(str(in, "phoneNum"))) {
            return result("-1", "用户不存在");
        } else if (amount <= 0 || amount > user.get("score").getAsInt()) {
            return result("-1", "积分不足");
        }
        // The negative change lowers the balance, and the history stores it as type 1 with the
        // positive amount.
        addScore(user, -amount, "兑换 " + str(in, "productID"), 1);
        save();
        JsonObject out = obj("result", "1");
        out.addProperty("score", String.valueOf(user.get("score").getAsInt()));
        return out.toString();
    }

    private String projectScores(JsonObject in) {
        JsonObject user = userById(uid(in));
        JsonArray out = new JsonArray();
        if (user != null) {
            for (JsonElement e : history(user)) {
                // Lists earned entries except sign-ins, which in practice are the project awards
                // from submitResult.
                if (!"签到".equals(str(e.getAsJsonObject(), "pagerTitle")) && "5".equals(str(e.getAsJsonObject(), "type"))) {
                    out.add(e);
                }
            }
        }
        return out.toString();
    }

    private String integralRules() {
        JsonObject out = obj("result", "1");
        // The db array itself is attached to the answer and only serialized, never changed.
        out.add("data", arr("integralRules"));
        return out.toString();
    }

    /** type: 1 exchanged, 5 earned (the app's history types); the record's score is unsigned, the app signs it by type */
    private void addScore(JsonObject user, int score, String title, int type) {
        // score may be negative, as with an exchange. For example, -30 lowers the balance by 30
        // and records "30" with type 1.
        user.addProperty("score", user.get("score").getAsInt() + score);
        JsonObject entry = new JsonObject();
        entry.addProperty("date", now());
        entry.addProperty("score", String.valueOf(Math.abs(score)));
        entry.addProperty("pagerTitle", title);
        entry.addProperty("type", String.valueOf(type));
        history(user).add(entry);
    }

    /**
     * The array is created on the user record itself, so history is saved inside users.
     */
    private JsonArray history(JsonObject user) {
        if (!user.has("history")) {
            user.add("history", new JsonArray());
        }
        return user.getAsJsonArray("history");
    }

    // ---------------------------------------------------------------- state

    private JsonArray arr(String key) {
        // Missing arrays are created in memory and reach db.json only at the next save.
        if (!db.has(key)) {
            db.add(key, new JsonArray());
        }
        return db.getAsJsonArray(key);
    }

    private int nextId(String key) {
        // The key must exist with a numeric value, or this throws. The current value is returned
        // and the stored one raised; for example, nextUid 100 gives user 100 and stores 101.
        int id = db.get(key).getAsInt();
        db.addProperty(key, id + 1);
        return id;
    }

    private JsonObject userById(String uid) {
        for (JsonElement e : arr("users")) {
            if (str(e.getAsJsonObject(), "uid").equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonElement e : arr("users")) {
            // An empty phone never matches, so a failed b64 decode, which gives "", finds no user.
            if (!phone.isEmpty() && str(e.getAsJsonObject(), "phoneNum").equals(phone)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private void save() throws IOException {
        save(dbFile, GSON.toJson(db).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Parent folders are created first, for uploads into zips and www/uploadimg. The data goes to
     * a .tmp file and is then moved over the target in one atomic step, so the target holds either
     * the old or the new content.
     */
    private static void save(File file, byte[] data) throws IOException {
        file.getParentFile().mkdirs();
        File tmp = new File(file.getPath() + ".tmp");
        Files.write(tmp.toPath(), data);
        Files.move(tmp.toPath(), file.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
    }

    /** The user id under any of the spellings the app's requests use. */
    private static String uid(JsonObject in) {
        // The first key present wins, in this order. For example, {"userId":"7","uid":"3"} gives
        // "3". With none present the result is "".
        for (String key : new String[] {"uid", "uId", "u_id", "UId", "userId"}) {
            if (in.has(key) && !in.get(key).isJsonNull()) {
                return in.get(key).getAsString();
            }
        }
        return "";
    }

    private static String str(JsonObject o, String key) {
        // Gives "" for an absent or JSON null key. A nested object under the key makes getAsString
        // throw.
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String b64(String text) {
        try {
            // A string that is not valid Base64 gives "" instead of an exception.
            return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static JsonObject obj(String key, String value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }

    /**
     * Example: result("-1", "x") gives {"result":"-1","errorInfo":"x"}. A null errorInfo leaves
     * the field out.
     */
    private static String result(String code, String errorInfo) {
        JsonObject o = obj("result", code);
        if (errorInfo != null) {
            o.addProperty("errorInfo", errorInfo);
        }
        return o.toString();
    }

    private static String now() {
        // Local time in the JVM's default zone with a 24-hour clock. A new formatter is made on
        // each call, because SimpleDateFormat is not thread-safe.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private static void copyTree(Path from, Path to) throws IOException {
        // Files.walk visits each folder before its contents, so target folders exist before files
        // are copied into them. The root maps to the target folder itself.
        try (java.util.stream.Stream<Path> paths = Files.walk(from)) {
            for (Path p : (Iterable<Path>) paths::iterator) {
                // Going through toString lets paths from one file system resolve against another.
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** multipart/form-data bodies: the parts by field name. */
    static class Multipart {
        /**
         * Only the body bytes of a part are kept. Part headers other than the field name, such as
         * filename or Content-Type, are dropped.
         */
        static class Part {
            byte[] data;

            String text() {
                return new String(data, StandardCharsets.UTF_8);
            }
        }

        /**
         * Example: with boundary XyZ, the body --XyZ, CRLF, the headers naming picname, a blank
         * line, a.jpg, CRLF, --XyZ-- gives the part picname holding a.jpg. Its data runs from
         * after the blank line to two bytes before the next delimiter, and the trailing "--" then
         * stops the loop.
         */
        static Map<String, Part> parse(byte[] body, String contentType) {
            Map<String, Part> parts = new HashMap<>();
            // Everything after "boundary=" is taken as the boundary, with quotes removed and edges
            // trimmed.
            String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "").trim();
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length;
                // The closing delimiter is the boundary followed by "--", which ends the parts.
                if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                    break;
                }
                int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, delimiter, start);
                // A truncated body stops the loop but keeps the parts read so far.
                if (headerEnd < 0 || next < 0) {
                    break;
                }
                String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
                // A part with no name="..." in its headers is skipped.
                if (m.find()) {
                    Part part = new Part();
                    int end = next - 2; // the CRLF before the delimiter
                    // Math.max keeps the range valid for a part with an empty body.
                    part.data = java.util.Arrays.copyOfRange(body, headerEnd + 4, Math.max(headerEnd + 4, end));
                    // A repeated field name keeps the last part.
                    parts.put(m.group(1), part);
                }
                pos = next;
            }
            return parts;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
