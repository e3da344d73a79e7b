/*
 * Logging wrapper over Android Log whose output is gated by isDebug, which starts false, so by
 * default nothing is printed or written. The three-argument i also appends a timestamped line to a
 * per-run log file through WriteFile.
 */
package com.evrerel.ping.util;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;

/**
 * 日志输出类
 * 
 */
public class OTSLog {

  public static boolean isDebug = false;
  public static boolean isWriteDebug = true;
  private static String wgwString = "";

  public static SimpleDateFormat formater = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");

  /**
   * 检测项的打印信息，这里为写日志
   * 
   * @param tag
   * @param msg
   * @param uuid
   * @return void
   */
  public static void i(String tag, String msg, String uuid) {
    if (isDebug) {
      Log.i(tag, msg);

      String s = formater.format(System.currentTimeMillis()) + "=====>" + msg;

      String filepath = File.separator + TestSettings.OTS_LOG_PATH;
      // The log file name comes from the summary report's name, e.g. abstractReportFilePath
      // "/r/run1_summary.csv" gives "run1_Ping.log" inside the directory "/" + OTS_LOG_PATH.
      String fileName = new File(TestSettings.abstractReportFilePath).getName().replace("summary.csv", "Ping.log");
      // Each entry looks like "<yyyy-MM-dd HH:mm:ss:SSS>=====>msg," followed by CRLF, added after
      // existing content.
      WriteFile(filepath, fileName, s + ",\r\n", true);
    }
  }

  public static void e(String tag, String msg) {
    if (isDebug) {
      Log.e(wgwString + tag, msg);
    }
  }

  public static void d(String tag, String msg) {
    if (isDebug) {
      Log.d(wgwString + tag, msg);
    }
  }

  public static void i(String tag, String msg) {
    if (isDebug) {
      Log.i(wgwString + tag, msg);
    }
  }

  public static void out(String msg) {
    if (isDebug) {
      System.out.println(wgwString + msg);
    }
  }

  /**
   * Creates the directory if needed, adds a "/" separator only when filePath lacks one, and writes
   * or appends the text; errors are printed and swallowed, and the directory File is returned, not
   * the written file.
   */
  public static File WriteFile(String filePath, String fileName, String contentStr, boolean isAppend) {
    File path = null;
    OutputStream os = null;
    try {

      path = new File(filePath);

      if (!path.exists())
        path.mkdirs();

      os = new FileOutputStream(filePath + (filePath.endsWith("/") ? "" : "/") + fileName, isAppend);
      try {
        OutputStreamWriter osw = new OutputStreamWriter(os);
        osw.write(contentStr);
        osw.close();
      } finally {
        os.close();
      }
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return path;
  }

}
