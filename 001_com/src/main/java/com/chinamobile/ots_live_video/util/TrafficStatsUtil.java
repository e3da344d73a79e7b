/*
 * Reads the device's network byte counters from android.net.TrafficStats, which count since boot,
 * and derives totals for mobile, Wi-Fi and single apps. Wi-Fi figures are never read directly;
 * they are always the total counter minus the mobile counter, taken in separate calls. The two
 * Context methods turn a byte sum into a human-readable size with Formatter.formatFileSize, while
 * the rest return raw byte counts. Per-app counts come from TrafficStats by uid, and when that
 * gives zero or less they come from the per-uid files under /proc/uid_stat.
 */
package com.chinamobile.ots_live_video.util;

import android.content.Context;
import android.net.TrafficStats;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class TrafficStatsUtil {
    /***
     * 获取手机上网总流量,手机流量
     * @param context
     * @return
     */
    public static String getMobileTotalFlux(Context context){
        String dflux = "";
        // A null context returns an empty string rather than a size.
        if (context!= null){
            long mobilesignel = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            // TrafficStats reports UNSUPPORTED (-1) when a counter is unavailable, so the sum can
            // be -2; any sum of zero or less is shown as a size of 0.
            if (mobilesignel >0){
                dflux = Formatter.formatFileSize(context,mobilesignel);
            }else {
                dflux = Formatter.formatFileSize(context,0);
            }
        }

        return dflux;
    }

    /***
     * 获取手机当前上网总流量,手机流量
     * @return
     */
    public static long getMobileFlux(){
        long mobilesignel = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
        return mobilesignel;
    }

    /***
     * 获取wifi上网总流量
     * @param context
     * @return
     */
    public static String getWifiTotalFlux(Context context){
        String dflux = "";
        if (context!= null){
            long totaldischarge = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
            long mobilesignel = TrafficStats.getMobileRxBytes() + TrafficStats.getMobileTxBytes();
            // Example: 5,000,000 total bytes and 3,000,000 mobile bytes give 2,000,000 formatted;
            // if the total does not exceed the mobile count, the result is formatted as 0.
            if (totaldischarge > mobilesignel){
                dflux = Formatter.formatFileSize(context,totaldischarge-mobilesignel);
            }else {
                dflux = Formatter.formatFileSize(context,0);
            }
        }

        return dflux;
    }


    /***
     * 获取当前wifi上网总流量
     * @return
     */
    public static long getWifiFlux(){
        // Unlike getWifiTotalFlux, the difference is not clamped, so the caller gets whatever sign
        // the subtraction yields.
        long mobilesignel = getTotleFlux() - getMobileFlux();
        return mobilesignel;
    }

    /***
     * 获取总上网流量
     * @return
     */
    public static long getTotleFlux(){
        long totaldischarge = TrafficStats.getTotalRxBytes() + TrafficStats.getTotalTxBytes();
        return totaldischarge;
    }

    /***
     * * 获取手机上网下载流量
     * @return
     */
    public static long getMobileDownFlux(){
        return TrafficStats.getMobileRxBytes();
    }


    /**
     * 获取手机上网上传流量
     * @return
     */
    public static long getMobileUpFlux(){
        return TrafficStats.getMobileTxBytes();
    }

    /***
     * * 获取wifi上网下载
     * @return
     */
    public static long getWifiDownFlux(){
        return TrafficStats.getTotalRxBytes() - TrafficStats.getMobileRxBytes();
    }


    /**
     * 获取wifi上网上传流量
     * @return
     */
    public static long getWifiUpFlux(){
        return TrafficStats.getTotalTxBytes() - TrafficStats.getMobileTxBytes();
    }


    /***
     * * 获取总上网下载流量
     * @return
     */
    public static long getTotalDownFlux(){
        return TrafficStats.getTotalRxBytes() ;
    }


    /**
     * 获取总上网上传流量
     * @return
     */
    public static long getTotalUpFlux(){
        return TrafficStats.getTotalTxBytes();
    }


    //---------------------------应用下载上传总流量-------------

    /***
     * 根据uid获取当前应用下载之和,为本次开机到当前的下载流量之和(单位:byte)
     * @param uid 应用uid
     * @return
     */
    public static long getDownlFluxByUid(int uid){
        // The fallback covers both an unsupported counter (-1) and a genuine zero, so an app with
        // no traffic still triggers a file read.
        long res = TrafficStats.getUidRxBytes(uid);
        if (res <=0){
            res = getRxBytesFromFile(uid);
        }

       return res;
    }

    /***
     * 根据uid获取当前应用上传之和,为本次开机到当前的上传流量之和(单位:byte)
     * @param uid 应用uid
     * @return
     */
    public static long getUpFluxByUid(int uid){
        long res =  TrafficStats.getUidTxBytes(uid);
        if (res <=0){
            res = getTxBytesFromFile(uid);
        }

        return res;
    }


    /**
     * 读取某app上传流量统计
     *
     * @param appuid
     * @return
     */
    public static long getTxBytesFromFile(int appuid) {
        long Txbyte = 0;
        // Each uid has its own directory of counter files; if that directory does not exist, the
        // method returns 0 without reading.
        File uidFileDir = new File("/proc/uid_stat/"
                + appuid);
        if (uidFileDir.isDirectory()) {
            File uidActualFile = new File(uidFileDir, "tcp_snd");
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(
                        uidActualFile));
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                // All lines are joined before parsing, so the file must hold a single decimal
                // number; any other content is caught and leaves the result at 0.
                Txbyte = Long.parseLong(text.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                // br is still null when opening the file failed, so only a reader that was
                // actually created gets closed.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        // A negative parsed value is returned as 0, so the result is never negative.
        return Txbyte>=0 ? Txbyte : 0;
    }

    /**
     * 读取某app下载流量统计
     *
     * @param appuid
     * @return
     */
    public static long getRxBytesFromFile(int appuid) {
        long Rxbyte = 0;
        File uidFileDir = new File("/proc/uid_stat/"
                + appuid);
        if (uidFileDir.isDirectory()) {
            // Same steps as getTxBytesFromFile, but reading the received-bytes counter file
            // tcp_rcv.
            File uidActualFile = new File(uidFileDir, "tcp_rcv");
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(
                        uidActualFile));
                StringBuilder text = new StringBuilder();
                String line;
                while ((line = br.readLine()) != null) {
                    text.append(line);
                }
                Rxbyte = Long.parseLong(text.toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return Rxbyte >= 0 ? Rxbyte : 0;
    }
}
