package com.chinamobile.ots.util.jdatasharing;

import com.chinamobile.ots.util.jdatasharing.service.SharedPreferences;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands out the file-backed stores of the SDK, one per folder and name, kept open until
 * release().
 */
public class DataSharingManager {

	private static DataSharingManager instance = null;

	private final Map<String, SharedPreferences> stores = new HashMap<String, SharedPreferences>();

	public static synchronized DataSharingManager getInstance() {
		if (instance == null) {
			instance = new DataSharingManager();
		}
		return instance;
	}

	/** The store kept in the file dir/name; the folder is made on the first commit. */
	public synchronized SharedPreferences getSharedPreferences(String dir, String name) {
		String path = dir + File.separator + name;
		SharedPreferences sp = stores.get(path);
		if (sp == null) {
			sp = new SharedPreferences(new File(path));
			stores.put(path, sp);
		}
		return sp;
	}

	/** Forgets the open stores; the next request reads its file again. */
	public synchronized void release() {
		stores.clear();
	}
}
