/*
 * Static HTTP helpers for the survey server. Each request method packs its arguments into a map,
 * turns it into a JSON string, and hands it to CallDotNetService. That method POSTs the JSON as a
 * single form field, jsonInfo, to the base URL with the method name appended. It returns the
 * response body for HTTP 200 and null otherwise. Several requests add the user type read from the
 * global user info. isEmail is a standalone regex check.
 */
package com.example.datiba.tools;

import com.cmcc.datiba.activity.DaTiBaApplication;
import com.cmcc.datiba.utils.encrypt.Base64;
import com.cmcc.framework.log.LogTracer;
import com.example.datiba.utils.SerUrlS;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class HttpUtils_Clint {

    private static final String TAG = "HttpUtils_Clint";

    /**
     * Appended to the caller's base URL only in getServerTime.
     */
    public static String pageName = "phone.asmx?wsdl";

    public static String resetPass(String oldpass, String newpass, String uid) throws Exception {
        String jsoninfo = null;
        Map<String, String> map = new HashMap<String, String>();
        // Both passwords are Base64-encoded from default-charset bytes before sending.
        map.put("oldPassword", new String(Base64.encode(oldpass.getBytes())));
        map.put("uid", uid);
        map.put("newPassword", new String(Base64.encode(newpass.getBytes())));
        map.put("utype", DaTiBaApplication.getUserInfo().getUserType());
        // If conversion fails, jsoninfo stays null and the request is still sent.
        try {
            jsoninfo = new JSONObject(map).toString();
        } catch (Exception e) {
            LogTracer.printException(e);
        }
        return (String) CallDotNetService(SerUrlS.SERVER_URL5, "modifyPassword.action", jsoninfo);
    }

    public static String Feedbacknew(String content, String userId, String publish_code, String phoneCode, String systemCode, String imeiCode)
            throws Exception {

        Map<String, String> map = new HashMap<String, String>();
        map.put("content", content);
        map.put("userId", userId);
        map.put("publish_code", publish_code);
        map.put("phoneCode", phoneCode);
        map.put("systemCode", systemCode);
        map.put("imeiCode", imeiCode);
        map.put("utype", DaTiBaApplication.getUserInfo().getUserType());

        JSONObject jsoninfo = new JSONObject(map);
        String json_info = jsoninfo.toString();
        return (String) CallDotNetService(SerUrlS.SERVER_URL5, "feedBack.action", json_info);
    }

    /**
     * The empty map serialises to "{}", so the request carries no parameters.
     */
    public static String getJsonSheng() throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        JSONObject jsoninfo = new JSONObject(map);
        String json_info = jsoninfo.toString();
        return (String) CallDotNetService(SerUrlS.SERVER_URL5, "getJsonShen.action", json_info);
    }

    public static String getJsonShi(String pid, String type) throws Exception {
        Map<String, String> map = new HashMap<String, String>();
        map.put("provinceId", pid);
        map.put("type", type);
        JSONObject jsoninfo = new JSONObject(map);
        String json_info = jsoninfo.toString();
        return (String) CallDotNetService(SerUrlS.SERVER_URL5, "getJsonShi.action", json_info);
    }

    public static boolean isEmail(String email) {
        // 电子邮件
        String regex = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(email);
        return m.matches();
    }

    public static String getServerTime(String strUrl) throws Exception {
        // Sends no JSON. The final URL is strUrl, then pageName, then "getServerTime", joined with
        // no separator.
        return (String) CallDotNetService(strUrl + pageName, "getServerTime", null);
    }

    private static Object CallDotNetService(String strUrl, String methodName, String jsoninfo) throws Exception {
        String result = null;
        // No separator is added, so strUrl must already end where the method name begins.
        String url = strUrl + methodName;
        HttpPost httppost = new HttpPost(url);

        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("jsonInfo", jsoninfo));
        LogTracer.printLogLevelDebug(TAG, "request url = " + url);

        HttpClient cline = new DefaultHttpClient();
        // Sets a 10-second connect timeout and a 10-second read timeout, using the literal
        // HttpClient parameter names.
        cline.getParams().setParameter("http.connection.timeout", 10000);
        cline.getParams().setParameter("http.socket.timeout", 10000);

        // The body is form-encoded in UTF-8 and holds the single field jsonInfo.
        httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
        try {
            HttpResponse response = cline.execute(httppost);

            // 检验状态码，如果成功接收数据
            int statusCode = response.getStatusLine().getStatusCode();
            LogTracer.printLogLevelDebug(TAG, "Status code = " + statusCode);
            // A non-200 status returns null rather than throwing. I/O errors propagate to the
            // caller after the finally block runs.
            if (statusCode == HttpStatus.SC_OK) {
                result = EntityUtils.toString(response.getEntity());
                LogTracer.printLogLevelDebug(TAG, "result = " + result);
            }
        } finally {
            // A new client is built for each call, so it is shut down here every time to release
            // its connections, even on failure.
            cline.getConnectionManager().shutdown();
        }

        return result;
    }
}
