/*
 * Appends single text lines to a CSV file. Missing parent directories are created first, and each
 * line is encoded as GB2312 and ended with CRLF. Failures are printed and swallowed, so callers
 * get no error back.
 */
package com.evrerel.mossdk.mostest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public class CSVUtil {
    private static final String WRAP = "\r\n";

    /**
     * 追加一行数据到CSV文件
     *
     * @param fileName  文件名称
     * @param dataList  数据
     */
    public synchronized static void outputLog(String fileName, String dataList) {

        // 写入文件

        File csvFile = new File(fileName);

        // 目录不存在

        if (!csvFile.getParentFile().exists()) {
            // 创建

            csvFile.getParentFile().mkdirs();

        }



        // The method is synchronized on the class, so concurrent calls within this process write
        // whole lines one after another.
        FileOutputStream csvFileOutputStream = null;
        try {
            csvFileOutputStream = new FileOutputStream(csvFile, true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // If the file cannot be opened, for example because the path names a directory, the
            // row is dropped without any further attempt.
            return;
        }
        gb2312Write((dataList + WRAP), csvFileOutputStream);

        if (csvFileOutputStream != null) {
            try {

                csvFileOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }


    }

    protected static void gb2312Write(String data,
                                    FileOutputStream csvFileOutputStream) {
        try {
            // Characters that GB2312 cannot encode become the charset's replacement byte, so that
            // text is not stored as written.
            csvFileOutputStream.write(data.toString().getBytes("GB2312"), 0,
                    data.toString().getBytes("GB2312").length);

            csvFileOutputStream.flush();
        } catch (UnsupportedEncodingException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

}
