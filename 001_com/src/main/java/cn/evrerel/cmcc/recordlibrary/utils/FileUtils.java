/*
 * Loads a whole audio file into a byte array sized from the stream's available() count.
 */
package cn.evrerel.cmcc.recordlibrary.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
    public static byte[] readAudioFile(String filename) {
        try {
            File audioFile = new File(filename);
            InputStream ins = new FileInputStream(audioFile);
            byte[] tempint = new byte[ins.available()];
            ins.read(tempint);
            ins.close();
            return tempint;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        // Reached when opening or reading fails, including a missing file, so callers must handle
        // null.
        return null;
    }
}
