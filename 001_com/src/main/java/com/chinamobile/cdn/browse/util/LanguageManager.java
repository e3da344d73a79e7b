/*
 * A lazily created singleton that loads one localized properties file from the class path and
 * returns its strings, optionally filled in with MessageFormat. init must run before getString.
 * Until then, and after clear, every lookup returns an empty string. clear drops both the shared
 * instance and its table, so the next getInstance builds a fresh manager that has not been
 * initialized.
 */
package com.chinamobile.cdn.browse.util;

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
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	public void init(Class<?> clazz, String language) {
		// Any language other than "en" ends up with the Chinese file. The explicit "zh" branch
		// chooses the same default.
		String file_language = "_zh_CN";
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		}

		pro = new Properties();
		// For example, "en" reads /assets/otsCDNBrowseLanguage_en_US.properties. Each call
		// replaces the previous table.
		try (InputStream in = clazz.getResourceAsStream("/assets/otsCDNBrowseLanguage"
				+ file_language + ".properties")) {
			pro.load(in);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

	}

	public String getString(String key) {
		String res = "";
		try {
			if (pro != null) {
				String temp = pro.getProperty(key);
				if (temp != null) {
					// Properties.load(InputStream) decodes bytes as ISO-8859-1. Re-encoding them
					// that way and decoding as UTF-8 recovers UTF-8 text stored raw in the file.
					res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
				}
			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		return res;
	}

	public String getString(String key, Object... param) {
		String res = getString(key);
		try {
			// Placeholders are filled in by position, e.g. "Speed {0}" with 5 gives "Speed 5". A
			// missing key gives "", which formats to "".
			res = MessageFormat.format(res, param);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
	
	public void clear(){
		instance = null;
		pro = null;
	}

}
