/*
 * Lazily created single instance that serves UI strings from a properties resource chosen by
 * language. init must run before getString, or every lookup returns an empty string.
 */
package com.chinamobile.ots.videotest.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

/**
 * 说 明：中英文管理类
 * 
 */
public class LanguageManager {

	private static LanguageManager instance;
	private Properties pro = null;

	public static LanguageManager getInstance() {
		if (instance == null) {
			instance = new LanguageManager();
		}
		return instance;
	}

	private LanguageManager() {
		
	}

	public void init(Class<?> clazz, String language) {
		String file_language = "";
		// Only "en" and "zh" pick a suffix; any other code loads the file with no suffix.
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		}
		pro = new Properties();
		try (InputStream in = clazz.getResourceAsStream("/assets/otsVideoLanguage" + file_language + ".properties")) {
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
				// Properties.load(InputStream) reads ISO-8859-1, so the bytes are decoded again as
				// UTF-8 to recover non-Latin text. A missing key leaves temp null, and the
				// resulting exception is caught, so "" is returned.
				res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return res;
	}
	
	public String getString(String key, Object... param) {
		String res = getString(key);
		if (!"".equals(res)) {
			res = MessageFormat.format(res, param);
		}
		return res;
	}
	
	/**
	 * After clear, getInstance builds a fresh instance that needs init again.
	 */
	public void clear(){
		instance = null;
		pro = null;
	}

}
