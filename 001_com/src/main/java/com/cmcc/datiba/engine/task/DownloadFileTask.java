/*
 * Downloads one URL into a file on whatever thread calls run, and reports through an optional
 * Handler. The body is streamed in 8 KB chunks, and a progress message is posted each time the
 * whole percentage changes. A success message with the absolute path follows. Any exception
 * deletes the partial file and posts a failure message with the exception text.
 */
package com.cmcc.datiba.engine.task;

import android.os.Handler;
import android.os.Message;

import com.cmcc.framework.log.LogTracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载文件的任务，在自己的线程中执行，通过Handler通知：
 * DOWNLOAD_PROGRESS（arg1为百分比），DOWNLOAD_SUCCESS（obj为文件路径），DOWNLOAD_FAILED（obj为错误信息）
 */
public class DownloadFileTask implements Runnable {
    private static final String TAG = DownloadFileTask.class.getSimpleName();

    public static final int DOWNLOAD_PROGRESS = 1;
    public static final int DOWNLOAD_SUCCESS = 2;
    public static final int DOWNLOAD_FAILED = 3;

    private String mUrl;
    private String mFileName;
    private String mSavePath;
    private Handler mHandler;

    public DownloadFileTask(String url, String fileName, String savePath, Handler handler) {
        mUrl = url;
        mFileName = fileName;
        mSavePath = savePath;
        mHandler = handler;
    }

    @Override
    public void run() {
        File file = new File(mSavePath, mFileName);
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(mUrl).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            // Any status other than 200 is turned into an exception, so it follows the same
            // cleanup and failure path.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new java.io.IOException("HTTP " + conn.getResponseCode());
            }
            // This is -1 when the server sends no length; then every chunk computes 0, so a single
            // progress message of 0 is sent before success.
            long total = conn.getContentLength();
            file.getParentFile().mkdirs();
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                long done = 0;
                int len;
                int lastPercent = -1;
                while ((len = in.read(buffer)) != -1) {
                    out.write(buffer, 0, len);
                    done += len;
                    // Example: 4096 of 16384 bytes gives 25. Keeping the product in long avoids
                    // int overflow on large files.
                    int percent = total > 0 ? (int) (done * 100 / total) : 0;
                    if (percent != lastPercent) {
                        lastPercent = percent;
                        send(DOWNLOAD_PROGRESS, percent, null);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            send(DOWNLOAD_SUCCESS, 0, file.getAbsolutePath());
        } catch (Exception e) {
            LogTracer.printException(e);
            file.delete();
            send(DOWNLOAD_FAILED, 0, e.toString());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Does nothing when no Handler was given, so the task can run silently; arg2 is always 0.
     */
    private void send(int what, int arg1, Object obj) {
        if (mHandler != null) {
            Message msg = mHandler.obtainMessage(what, arg1, 0, obj);
            mHandler.sendMessage(msg);
        }
    }
}
