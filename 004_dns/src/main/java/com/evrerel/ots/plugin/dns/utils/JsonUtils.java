/*
 * Turns a configuration file into a DNSConfiguration. parseFile2Cfg reads the file into a string,
 * and parseJson2Cfg parses that string, reading its settings from the "taskitempara" object. The
 * isExtDns flag decides how "addr" is read: either as one string stored with setUrl, or as an
 * array of objects that parseJsonDns turns into DNSURLInfo entries. File read errors and missing
 * JSON keys end in a null result instead of an exception.
 */
package com.evrerel.ots.plugin.dns.utils;

import android.text.TextUtils;

import com.chinamobile.ots.util.jlog.OTSLog;
import com.evrerel.ots.plugin.doman.DNSConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName: JsonUtils
 * @Description:解析JSON
 */
public class JsonUtils {
    private static final String TAG = "JsonUtils";

    /**
     * 解析对象
     */
    public static DNSConfiguration parseJson2Cfg(String jsonText) {
        // Logs the whole input text at error level before parsing.
        OTSLog.e(TAG, jsonText);
        DNSConfiguration dnsConfig = new DNSConfiguration();
        JSONObject jsonObj;
        try {
            jsonObj = new JSONObject(jsonText);


            // A missing taskitempara, port, timeout, repeat, taskinterval, addrtype or addr throws
            // JSONException, which is caught below, so the method returns null.
            JSONObject taskitempara_obj = jsonObj.getJSONObject("taskitempara");
            //测试端口
            int port = taskitempara_obj.getInt("port");
            //超时时间
            String timeout = taskitempara_obj.getString("timeout");
            //重复次数
            String repeat = taskitempara_obj.getString("repeat");
            //间隔时间
            String interval = taskitempara_obj.getString("taskinterval");
            //测试类型
            String addrtype = taskitempara_obj.getString("addrtype");

            //dns解析机制
            boolean isExtDns = false;
            // isExtDns is optional: if reading it fails for any reason, the default false is kept
            // and addr is read as one string.
            try {
                 isExtDns = taskitempara_obj.getBoolean("isExtDns");
            }catch (Exception e){

            }
            //保存到对象中
            dnsConfig.setPort(port);
            // timeout, repeat, taskinterval and addrtype are read as strings and converted with
            // Integer.parseInt; text that is not an integer throws NumberFormatException, which
            // the JSONException handler does not catch.
            dnsConfig.setTimeOut(Integer.parseInt(timeout));
            //dns解析
            if (isExtDns) {
                JSONArray dns = taskitempara_obj.getJSONArray("addr");
                ArrayList<DNSURLInfo> urlList = parseJsonDns(dns);
                // parseJsonDns also returns null for an empty array, so only a null from a
                // non-empty array counts as a failure; an empty array stores a null list.
                if (urlList == null && dns.length() > 0) {
                    OTSLog.e(TAG, "dns addr list can not be parsed");
                    return null;
                }
                dnsConfig.setDnsUrlInfoList(urlList);
            } else {
                //默认解析
                String ip = taskitempara_obj.getString("addr");
                dnsConfig.setUrl(ip);
            }

            dnsConfig.setExtDns(isExtDns);
            dnsConfig.setRepeat(Integer.parseInt(repeat));
            dnsConfig.setInterval(Integer.parseInt(interval));
            dnsConfig.setAddrtype(Integer.parseInt(addrtype));
            dnsConfig.setOtsVersionName(null);

            return dnsConfig;

        } catch (JSONException j) {
            OTSLog.e(TAG, "json target key is not found" + j);
        }
        return null;
    }


    /**
     * Null or empty input returns null, not an empty list, and so does an element that cannot be
     * read. Each array element must be a JSON object.
     */
    private static ArrayList<DNSURLInfo> parseJsonDns(JSONArray dns) {
        if (dns == null || dns.length() == 0) {
            return null;
        }
        ArrayList<DNSURLInfo> urlInfoList = new ArrayList<>();
        try {
            for (int i = 0; i < dns.length(); i++) {
                DNSURLInfo urlInfo = new DNSURLInfo();
                ArrayList<String> list = new ArrayList<>();

                // Every key of an element adds its array values to the same list, and url0 is
                // overwritten for each key, so {"x":["a"],"y":["b"]} ends with whichever key the
                // iterator yields last and the list [a, b]; an element with no keys gives url0 ""
                // and a null list.
                JSONObject temp = (JSONObject) dns.get(i);
                Iterator<?> iteratorout = temp.keys();
                while (iteratorout.hasNext()) {
                    String keyout = (String) iteratorout.next();
                    JSONArray urlDns = temp.getJSONArray(keyout);
                    for (int j = 0; j < urlDns.length(); j++) {
                        list.add(urlDns.get(j).toString());
                    }
                    urlInfo.setUrl0(keyout);
                    urlInfo.setUrl1List(list);
                }
                urlInfoList.add(urlInfo);
            }
        } catch (JSONException e) {
            // One unreadable element discards the whole list.
            e.printStackTrace();
            return null;
        }
        return urlInfoList;
    }


    /**
     * 解析文件
     */
    public static String parseFile2Cfg(String currentConfigName) {
        String otsConfigFile = currentConfigName;
        FileInputStream fileInputStream = null;
        String jsonText = "";
        try {
            File file = new File(otsConfigFile);
            fileInputStream = new FileInputStream(file);

            // The buffer is sized from available() and filled by a single read, and the bytes are
            // decoded with the platform default charset.
            byte[] inputBuffer = new byte[fileInputStream.available()];
            fileInputStream.read(inputBuffer);
            jsonText = new String(inputBuffer);
        } catch (FileNotFoundException f) {
            f.printStackTrace();
        } catch (IOException i) {
            i.printStackTrace();
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException o) {
                    OTSLog.e(TAG, "fileInputStream can not close" + o);
                }
            }
        }
        // A missing or unreadable file leaves jsonText as "", which this turns into null, just as
        // it does for an empty file.
        if (TextUtils.isEmpty(jsonText)) {
            OTSLog.e(TAG, "jsonText is empty");
            jsonText = null;
        }
        return jsonText;
    }
}
