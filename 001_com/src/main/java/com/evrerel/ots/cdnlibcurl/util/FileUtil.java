/*
 * Two small file helpers: one reads a whole text file into a single string, and one creates a file
 * of a set length only if it does not exist yet. Errors are printed and swallowed, never thrown to
 * the caller.
 */
package com.evrerel.ots.cdnlibcurl.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 文件、压缩文件相关工具类
 *
 */
public class FileUtil {

    /**
     * 读取指定文件的内容，如果文件路径为空或者文件不存在返回null
     * @param path 指定文件路径
     * @return 返回读取文件内容
     */
    public static String ReadFile(File path){
        try {
            String contentStr = "";
            // A missing file skips straight to the final return, so callers get null rather than
            // an empty string.
            if(path.exists()){
                FileReader fr = new FileReader(path);
                BufferedReader br = new BufferedReader(fr);
                String line = "";
                while ((line = br.readLine()) != null) {
                    // Lines are joined with "\n\r" between them but not after the last one; for
                    // example lines "a" and "b" give "a\n\rb". An empty file gives "".
                    contentStr += (contentStr.equals("") ? "":"\n\r") + line;
                }

                br.close();
                return contentStr;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 文件不存在时创建指定长度的文件
     * @param fileName 文件路径
     * @param size 文件长度
     */
    public static void createdat(String fileName,int size) {
        try {
            long postfix = System.currentTimeMillis();
            File file = new File(fileName);
            // An existing file is left untouched, whatever its length.
            if(!file.exists()){
                RandomAccessFile raf = new RandomAccessFile(file, "rw");
                try {
                    // setLength extends the new file to size bytes, and the finally closes the
                    // file even if that call fails.
                    raf.setLength(size);
                } finally {
                    raf.close();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
