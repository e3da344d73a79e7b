/*
 * Loads a language-specific properties file from the classpath and returns its strings, optionally
 * filled in with MessageFormat arguments. init must run before getString, which reads the
 * Properties that init fills.
 */
package com.evrerel.ots.plugin.traceroute.utils;

import java.io.InputStream;
import java.text.MessageFormat;
import java.util.Properties;

public class LanguageManager{
	private Properties pro = null;  
	private static LanguageManager instance = null; 

	private LanguageManager() {}
 
	public static LanguageManager getInstance() {   
	  if (instance == null) {    
	   instance = new LanguageManager();   
	  }   
	  return instance;  
	}  
 
	public void init(Class<?> clazz, String language){
		String file_language = null;
		// "en" selects the US English file, while "zh" and any other code fall back to the Chinese
		// file.
		if (language.equals("en")) {
			file_language = "_en_US";
		} else if (language.equals("zh")) {
			file_language = "_zh_CN";
		} else {
			file_language = "_zh_CN";
		}
		
		pro = new Properties();
		try (InputStream in = clazz.getResourceAsStream("/assets/otsTRLanguage" + file_language + ".properties")) {
			pro.load(in);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
	}
	
	
	public String getString(String key){
		String res = "";
		try {
			String temp = pro.getProperty(key);
			// Properties.load reads text as ISO-8859-1, so the characters are turned back into
			// bytes and decoded as UTF-8. A missing key makes temp null, and the method returns
			// the empty string.
			res = new String(temp.getBytes("ISO-8859-1"), "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return res;
	}  
	
	
	public String getString(String key, Object... param){
		String res = getString(key);
		// For example, a value "Hop {0}" with param 3 gives "Hop 3".
		return MessageFormat.format(res, param);
	} 
}
