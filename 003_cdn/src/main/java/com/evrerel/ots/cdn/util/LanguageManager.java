/*
 * Loads a language properties resource and serves its texts by key. getInstance hands out one
 * shared object; init must run first to fill its properties, and getString only reads them
 * afterwards. setInstance drops the shared object, so the next getInstance starts again with
 * nothing loaded.
 */
package com.evrerel.ots.cdn.util;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {

    private  static LanguageManager instance;

    private Properties pro =null;

    private LanguageManager() {}

    public static LanguageManager getInstance() {
        if (instance == null)
            instance = new LanguageManager();
        return instance;
    }


    public void init(Class<?> c, String language) {
        String file_language = "_zh_CN";
        // Only "en" switches the file. "zh" and any other code keep the _zh_CN file.
        if (language.equals("en")) {
            file_language = "_en_US";
        }else if (language.equals("zh")) {
            file_language = "_zh_CN";
        }
        try {
            pro =  new Properties();
            // For "en" the resource read is /assets/otsCDNSnifferLanguage_en_US.properties. The
            // class passed in decides which resources are visible.
            try (InputStream in = c.getResourceAsStream("/assets/otsCDNSnifferLanguage"+file_language+".properties")) {
                pro.load(in);
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Returns "" when the key is missing or decoding fails, because the exception is caught and
     * printed.
     */
    public String getString(String key) {
        String res="";
        try {
            String temp = pro.getProperty(key);
            // Properties.load(InputStream) reads bytes as ISO-8859-1. Re-encoding with that
            // charset and decoding as UTF-8 turns raw UTF-8 text in the file back into proper
            // characters.
            res = new String(temp.getBytes("ISO-8859-1"),"utf-8");
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return res;
    }

    public String getString(String key, Object...param) {
        String res = this.getString(key);
        // Placeholders are filled by MessageFormat, so a text "{0} done" with "ping" gives "ping
        // done".
        return MessageFormat.format(res, param);
    }

    public static void setInstance() {
        if (instance != null)
            instance = null;
    }
}
