/*
 * Holds localized labels loaded from a properties resource chosen by language code, shared through
 * one instance created on first use. init must run before any lookup, because getString calls
 * pro.getProperty outside its try block.
 */
package com.evrerel.ots.plugin.dns.utils;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {
    private Properties pro = null;

    private static LanguageManager instance = null;

    private LanguageManager() {

    }

    public static LanguageManager getInstance() {
        if (instance == null) {
            instance = new LanguageManager();
        }
        return instance;
    }

    public void init(Class<?> clazz, String language) {
        String file_language = "";
        // Any code other than "en" falls back to the zh_CN file.
        if (language.equals("en")) {
            file_language = "_en_US";
        } else if (language.equals("zh")) {
            file_language = "_zh_CN";
        } else {
            file_language = "_zh_CN";
        }

        pro = new Properties();
        try (InputStream in = clazz.getResourceAsStream("/assets/otsDNSLanguage" + file_language + ".properties")) {
            pro.load(in);
        } catch (IOException e) {
        }
    }

    /**
     * 得到一个字符串
     */
    public String getString(String key) {
        // A missing key makes temp null; the exception this causes below is caught and "" is
        // returned.
        String temp = pro.getProperty(key);
        String res = "";
        try {
            // Properties.load reads bytes as ISO-8859-1, so turning the text back into those bytes
            // and decoding them as UTF-8 recovers labels stored in UTF-8.
            res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return res;
    }

    /**
     * 得到一个字符串--- 设定一个模版. 比如， this is my {0} string; >>>>
     * getString("label.logonName") = 填充{0} logon Name;
     */
    public String getString(String key, Object... param) {
        String res = getString(key);
        // MessageFormat treats single quotes as quoting, so a literal apostrophe in a template
        // must be doubled.
        return MessageFormat.format(res, param);
    }
}
