/*
 * Receives the native libcurl download callbacks and stores each download's timing and outcome in
 * the HttpCallBackEntity singleton, in a record looked up by thread ID. TestSettings.isSum picks
 * the record: getHashMap when false, getLibHashMap when true. start, header and finish each check
 * the flag again, so one download's fields end up in one record only while the flag stays the
 * same. start stamps the start time, header fills the delay, IP, type and code fields, and finish
 * stamps the finish time and stores the size, raw headers and success flags. porgress reports are
 * dropped.
 */
package com.chinamobile.ots.nativemethod;

import android.util.Log;

import com.evrerel.ots.cdn.entity.TestSettings;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackEntity;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;

import java.text.DecimalFormat;

/**
 * libcurl HTTP下载的回调
 */
public class HttpDownloadCallback {

    public HttpDownloadCallback() {

    }

    public void start(String threadID, String url) {
        if (!TestSettings.isSum) {
            // The start time comes from the Java clock when the callback runs, not from libcurl,
            // so the finish time stamped in finish minus this value is wall time measured on the
            // Java side.
            HttpCallBackEntity.getInstance().getHashMap(threadID).setStartTime(System.currentTimeMillis());
            OTSLog.i("999--", "Libcurl 线程ID->" + threadID + "Libcurl start的时间->"
                    + HttpCallBackEntity.getInstance().getHashMap(threadID).getStartTime(), MainActivity.uuid1);
        } else {
            HttpCallBackEntity.getInstance().getLibHashMap(threadID).setStartTime(System.currentTimeMillis());
            OTSLog.i("999--", "Libcurl 线程ID->" + threadID + "Libcurl start的时间->"
                    + HttpCallBackEntity.getInstance().getLibHashMap(threadID).getStartTime(), MainActivity.uuid1);
        }
        OTSLog.d("888--", "start--threadID->" + threadID + "--开始执行curl->" + url, MainActivity.uuid1);
    }

    /**
     * The native side calls this once a second with the current rate, but nothing is recorded, so
     * only header and finish values reach the records.
     */
    public void porgress(String speed, String threadID, String url) {
    }

    /**
     * The arguments arrive as byte arrays and are decoded with the platform default charset.
     * libcurl calls this once per response, redirects included, so each call overwrites the record
     * and the last response's values remain.
     */
    public void header(byte[] threadID_byte, byte[] namelookup_time_byte, byte[] connect_time_byte,
            byte[] firstbyte_time_byte, byte[] total_time_byte, byte[] redirect_url_byte, byte[] primary_ip_byte,
            byte[] response_code_byte, byte[] content_type_byte) {
        try {
            String threadID = new String(threadID_byte);
            String namelookup_time = new String(namelookup_time_byte);
            String connect_time = new String(connect_time_byte);
            String firstbyte_time = new String(firstbyte_time_byte);
            String total_time = new String(total_time_byte);
            String redirect_url = new String(redirect_url_byte);
            String primary_ip = new String(primary_ip_byte);
            String response_code = new String(response_code_byte);
            String content_type = new String(content_type_byte);

            if (!TestSettings.isSum) {

                // The times are in milliseconds and are reformatted to two decimals, so "35" is
                // stored as "35.00". Double.parseDouble throws on text that is not a number. The
                // catch below then skips every setter after the failing one, so a bad total_time
                // leaves this whole branch unset.
                HttpCallBackEntity.getInstance().getHashMap(threadID)
                        .setResLoadTime(new DecimalFormat("0.00").format(Double.parseDouble(total_time)));
                HttpCallBackEntity.getInstance().getHashMap(threadID).setRedirect_url(redirect_url);
                HttpCallBackEntity.getInstance().getHashMap(threadID).setResType(content_type);
                HttpCallBackEntity.getInstance().getHashMap(threadID)
                        .setFirstPacketDelay(new DecimalFormat("0.00").format(Double.parseDouble(firstbyte_time)));
                HttpCallBackEntity.getInstance().getHashMap(threadID)
                        .setLinkDelay(new DecimalFormat("0.00").format(Double.parseDouble(connect_time)));
                HttpCallBackEntity.getInstance().getHashMap(threadID).setPrimary_ip(primary_ip);
                HttpCallBackEntity.getInstance().getHashMap(threadID).setRequestTypeCode(response_code);
            } else {
                // Sum mode keeps the raw libcurl field names (total, connect and first-byte time)
                // in place of the load-time and delay names used by the other branch.
                HttpCallBackEntity.getInstance().getLibHashMap(threadID)
                        .setTotal_time(new DecimalFormat("0.00").format(Double.parseDouble(total_time)));
                HttpCallBackEntity.getInstance().getLibHashMap(threadID)
                        .setConnect_time(new DecimalFormat("0.00").format(Double.parseDouble(connect_time)));
                HttpCallBackEntity.getInstance().getLibHashMap(threadID)
                        .setFirstbyte_time(new DecimalFormat("0.00").format(Double.parseDouble(firstbyte_time)));
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setContent_type(content_type);

                // In sum mode the primary IP is stored twice, as the test IP and as the primary
                // IP.
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setTestIP(primary_ip);
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setRedirect_url(redirect_url);
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setPrimary_ip(primary_ip);
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setRequestTypeCode(response_code);
            }

            OTSLog.i("999==header返回的信息", 
                    "--连接时延->" + connect_time + "--primary_ip->" + primary_ip + "--首包时延->" + firstbyte_time + "--资源加载时间->"
                    + total_time + "--请求代码->" + response_code + "--资源类型->"
                    + content_type + "--线程ID->" + threadID + "--跳转的url->" + redirect_url, MainActivity.uuid1);

        } catch (Exception e) {
            // Any decode or parse failure ends here with only its message logged, and the record
            // keeps whatever was set before the failure.
            Log.e("", "777--->" + e.getMessage());
        }
    }

    public void finish(String success, String savePath, String threadID, String url, String avg_speed, String total_size,
            byte[] headerInfo_byte) {
        // headerInfo stays "" when the array cannot be decoded, for example when it is null, so
        // the finish data is still recorded without headers.
        String headerInfo = "";
        try {
            headerInfo = new String(headerInfo_byte);
        } catch (Exception e) {

        }
        OTSLog.i("111--", "libcurl 调用停止 ==Finish回调=> 是否成功-->" + success + "---线程ID->" + threadID + "--测试地址->" + url
                + "--平均速率->" + avg_speed, MainActivity.uuid1);

        // The finish time is stamped before the size is parsed, so it is set even if total_size is
        // not a number. That parse is not caught here, so such an exception leaves finish and the
        // later setters do not run.
        if (!TestSettings.isSum) {
            HttpCallBackEntity.getInstance().getHashMap(threadID).setFinishiTime(System.currentTimeMillis());
            HttpCallBackEntity.getInstance().getHashMap(threadID).setResSize(new DecimalFormat("0.00").format(Double.parseDouble(total_size)));
            HttpCallBackEntity.getInstance().getHashMap(threadID).setHeaderInfo(headerInfo);
            // The whole "code:message" string is kept as the failure cause, even on success, so
            // readers must check isSuccess rather than whether the cause is empty.
            HttpCallBackEntity.getInstance().getHashMap(threadID).setFailedCause(success);
            // Only error code 0 ("0:No error") counts as success.
            if (success.startsWith("0:")) {
                HttpCallBackEntity.getInstance().getHashMap(threadID).setIsSuccess("1");
            } else {
                HttpCallBackEntity.getInstance().getHashMap(threadID).setIsSuccess("0");
            }
            OTSLog.i("", 
                    "是否成功-->" + success + "---线程ID->" + threadID + "--测试地址->" + url + "--平均速率->"
                            + avg_speed + "--文件大小->" + total_size + "--headerInfo->"
                            + headerInfo + "testfinishtime->" + HttpCallBackEntity.getInstance().getHashMap(threadID).getFinishiTime(), MainActivity.uuid1);
        } else {
            HttpCallBackEntity.getInstance().getLibHashMap(threadID).setFinishTime(System.currentTimeMillis());
            HttpCallBackEntity.getInstance().getLibHashMap(threadID).setTotal_size(new DecimalFormat("0.00").format(Double.parseDouble(total_size)));
            HttpCallBackEntity.getInstance().getLibHashMap(threadID).setHeaderInfo(headerInfo);
            // Unlike the other branch, isSuccess here holds the raw "code:message" string. The
            // separate count fields carry the outcome.
            HttpCallBackEntity.getInstance().getLibHashMap(threadID).setIsSuccess(success);
            // Each record covers a single download, so the counts are either 1/0 with rate "100%"
            // or 0/1 with rate "0.00%".
            if (success.startsWith("0:")) {
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setSuccessCount("1");
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setFaileCount("0");
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setSuccessRate("100%");
            } else {
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setSuccessCount("0");
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setFaileCount("1");
                HttpCallBackEntity.getInstance().getLibHashMap(threadID).setSuccessRate("0.00%");
            }
            OTSLog.i("", 
                    "是否成功-->" + success + "---线程ID->" + threadID + "--测试地址->" + url + "--平均速率->"
                            + avg_speed + "--文件大小->" + total_size + "--headerInfo->"
                            + headerInfo + "testfinishtime->" + HttpCallBackEntity.getInstance().getLibHashMap(threadID).getFinishTime(), MainActivity.uuid1);
        }

        OTSLog.d("888--", "finish--threadID->" + threadID + "--执行结束url->" + url, MainActivity.uuid1);
    }
}
