package com.chinamobile.ots.util.jdatasharing.service;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Key-value store kept in a properties file on shared storage, so that it outlives the app's own
 * data and can be read by other apps of the SDK. Values are strings; booleans are kept as
 * "true"/"false".
 */
public class SharedPreferences {

	private final File file;
	private final Properties props = new Properties();

	public SharedPreferences(File file) {
		this.file = file;
		load();
	}

	private synchronized void load() {
		if (!file.isFile()) {
			return;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			props.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public synchronized String getString(String key, String defValue) {
		return props.getProperty(key, defValue);
	}

	public Editor edit() {
		return new Editor();
	}

	private synchronized boolean save(Map<String, String> changes) {
		props.putAll(changes);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream os = null;
		try {
			os = new FileOutputStream(file);
			props.store(os, null);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Collects changes; commit writes them to the file. */
	public class Editor {
		private final Map<String, String> changes = new HashMap<String, String>();

		public Editor putString(String key, String value) {
			changes.put(key, value == null ? "" : value);
			return this;
		}

		public Editor putBoolean(String key, boolean value) {
			changes.put(key, String.valueOf(value));
			return this;
		}

		public boolean commit() {
			return save(changes);
		}
	}
}
