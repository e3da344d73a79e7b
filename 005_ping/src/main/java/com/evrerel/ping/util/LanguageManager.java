/*
 * Singleton string table: init loads a language-specific properties resource, and getString looks
 * up keys, repairs their encoding and can fill MessageFormat placeholders. init must run before
 * getString, since the table is null until then; release drops both the table and the instance, so
 * the next getInstance needs init again.
 */
package com.evrerel.ping.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {
	private static LanguageManager instance = null;
	private Properties pro = null;

	private LanguageManager() {
	}

	public static LanguageManager getInstance() {
		if (instance == null)
			instance = new LanguageManager();

		return instance;
	}

	public void init(Class<?> clazz, String language) {
		String file_language = "";
		// Languages other than "en" and "zh" keep an empty suffix and load
		// otsPingLanguage.properties.
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		}
		pro = new Properties();
		try (InputStream in = clazz.getResourceAsStream("/assets/otsPingLanguage" + file_language + ".properties")) {
			pro.load(in);
		} catch (IOException e) {
		}
	}

	public String getString(String key) {
		String temp = pro.getProperty(key);

		String res = "";
		try {
			if (temp != null) {
				// Properties.load from a stream decodes bytes as ISO-8859-1, so re-encoding and
				// decoding as UTF-8 recovers UTF-8 text stored raw in the file; a missing key
				// yields "".
				res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return res;
	}

	public String getString(String key, Object... param) {
		String res = getString(key);
		return MessageFormat.format(res, param);
	}

	public void release() {
		pro = null;
		instance = null;
	}
}
