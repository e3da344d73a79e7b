/*
 * Process-wide singleton holding a map from string keys to DexClassLoader. setDexMaps replaces the
 * reference, and getDexMaps hands out that same map, not a copy, so callers can change it.
 */
package com.chinamobile.ots.engine.support;

import java.util.HashMap;
import java.util.Map;

import dalvik.system.DexClassLoader;

/**
 * 引擎数据中心: the class loaders of the capacities the engine loaded last.
 */
public class EngineDataCenter {

	private static EngineDataCenter instance;

	private Map<String, DexClassLoader> dexMaps = new HashMap<String, DexClassLoader>();

	/**
	 * Lazy creation is synchronized, so concurrent first calls share one instance.
	 */
	public static synchronized EngineDataCenter getInstance() {
		if (instance == null) {
			instance = new EngineDataCenter();
		}
		return instance;
	}

	private EngineDataCenter() {
	}

	public Map<String, DexClassLoader> getDexMaps() {
		return dexMaps;
	}

	public void setDexMaps(Map<String, DexClassLoader> dexMaps) {
		this.dexMaps = dexMaps;
	}
}
