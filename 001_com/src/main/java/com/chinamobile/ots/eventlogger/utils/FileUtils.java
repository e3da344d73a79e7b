/*
 * Writes a string to a file encoded as GB2312, replacing or appending, and makes missing parent
 * folders first. Failures are logged and not rethrown, so callers cannot tell whether the write
 * happened.
 */
package com.chinamobile.ots.eventlogger.utils;

import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 以GB2312编码写文件, creating the parent folders.
 */
public class FileUtils {

    private static final String TAG = "FileUtils";

    public static void gb2312Write(String dir, String fileName, String content, boolean append) {
        gb2312Write(dir + File.separator + fileName, content, append);
    }

    /**
     * Synchronized on the class, so two writes through this method never mix their bytes.
     */
    public static synchronized void gb2312Write(String filePath, String content, boolean append) {
        File file = new File(filePath);
        // A bare file name has no parent, which is why the null check is needed.
        if (file.getParentFile() != null && !file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, append);
            // Characters GB2312 cannot encode become the charset's replacement byte instead of
            // raising an error.
            out.write(content.getBytes("gb2312"));
        } catch (Exception e) {
            OTSLog.e(TAG, "gb2312Write failed: " + filePath + " " + e.getMessage());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                }
            }
        }
    }
}
