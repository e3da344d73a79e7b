/*
 * Holds one shared instance that loads a language-specific properties resource in init and looks
 * up strings from it. init must run before getString, which otherwise returns "". clear drops both
 * the instance and the loaded properties.
 */
package com.chinamobile.ots_live_video.util;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager {
	private static LanguageManager instance = null;
	private Properties pro = null;

	private LanguageManager() {
	}

	public static LanguageManager getInstance() {
		if (null == instance) {
			instance = new LanguageManager();
		}
		return instance;
	}

	/**
	 * 初始化，加载对应语言的资源文件
	 * 
	 * @param clazz
	 * @param language
	 */
	public void init(Class<?> clazz, String language) {
		String file_language = "";
		// "en" and "zh" select a suffixed file; any other value loads the file with no suffix.
		if(language.equals("en")){
			file_language ="_en_US";
		}else if(language.equals("zh")){
			file_language ="_zh_CN";
		}
		pro = new Properties();
		try (InputStream in = clazz.getResourceAsStream("/assets/otsLiveVideoLanguage"+file_language+".properties")) {
			pro.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 根据键获取值
	 * 
	 * @param key
	 * @return 对应的值，取不到时为空串
	 */
	public String getString(String key) {
		String res = "";
		try {
			if (null != pro) {
				String temp = pro.getProperty(key);
				// Properties.load(InputStream) reads bytes as ISO-8859-1, so re-encoding and
				// decoding as UTF-8 recovers UTF-8 text stored in the file.
				res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * 根据键获取值 带参数
	 * 
	 * @param key
	 * @param param
	 * @return 格式化后的值
	 */
	public String getString(String key, Object... param) {
		String res = getString(key);
		if (!"".equals(res)) {
			// MessageFormat fills the {0}, {1}… slots: "Hi {0}" with "x" gives "Hi x".
			res = MessageFormat.format(res, param);
		}
		return res;
	}

	/**
	 * 清空全局变量，恢复默认
	 */
	public void clear() {
		// After this, getInstance creates a fresh instance with no properties, so init has to be
		// called again.
		instance = null;
		pro = null;
	}
}
