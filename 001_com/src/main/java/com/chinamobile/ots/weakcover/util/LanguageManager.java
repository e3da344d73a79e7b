/*
 * Lazily created singleton that loads one properties file of titles and returns values by key;
 * init must run before getString, which returns "" until then.
 */
package com.chinamobile.ots.weakcover.util;

import java.io.InputStream;
import java.util.Properties;

/**
 * 说 明：中英文管理类 (report titles of the weak-coverage test, from
 * /assets/otsWeakCoverLanguage_<locale>.properties, UTF-8)
 */
public class LanguageManager {

	private static LanguageManager instance;
	private Properties pro = null;

	public static synchronized LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	private LanguageManager() {
	}

	public void init(Class<?> clazz, String language) {
		String file_language = "";
		// Codes other than "en" and "zh" keep the empty suffix; a missing resource makes load
		// throw, leaving pro empty so every key returns "".
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		}
		pro = new Properties();
		try {
			InputStream in = clazz.getResourceAsStream("/assets/otsWeakCoverLanguage" + file_language + ".properties");
			pro.load(in);
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getString(String key) {
		String res = "";
		try {
			if (pro != null) {
				// Properties.load reads bytes as ISO-8859-1, so re-encoding with that charset
				// recovers the raw bytes, which are then decoded as UTF-8; a missing key throws
				// here and yields "".
				res = new String(pro.getProperty(key).getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
