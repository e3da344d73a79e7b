/*
 * Lazily created singleton that serves localized text from a properties file on the classpath,
 * chosen by language code. init must run before getString; until then every lookup returns "".
 * getString takes the Latin-1 text that Properties.load gives and decodes its bytes again as
 * UTF-8. The varargs overload then fills {n} placeholders through MessageFormat.
 */
package com.evrerel.browse.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * 语言资源管理 单例模式
 */
public class LanguageManager {
	private static LanguageManager instance;
	private Properties pro = null;

	private LanguageManager() {

	}

	public static LanguageManager getInstance() {
		// The instance is created without synchronization on the first call.
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public void init(Class<?> context, String language) {
		String file_language = "_zh_CN";
		// Only "en" picks the en_US file; every other code, including "zh", loads zh_CN.
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		}
		pro = new Properties();
		InputStream in = null;
		try {
			in = context.getResourceAsStream("/assets/otsBrowseLanguage"
					+ file_language + ".properties");
			pro.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public String getString(String key) {
		String res = "";
		try {
			if (pro != null) {
				String temp = pro.getProperty(key);
				if (temp != null) {
					// A missing key, or a call before init, returns "".
					res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
				}
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return res;
	}

	public String getString(String key, Object... param) {
		String res = getString(key);
		try {
			// For example, the pattern "{0}% time" with "90" gives "90% time".
			res = MessageFormat.format(res, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public void clear() {
		// After clear, getInstance builds a new instance, which needs init again before lookups
		// return text.
		instance = null;
		pro = null;
	}

}
