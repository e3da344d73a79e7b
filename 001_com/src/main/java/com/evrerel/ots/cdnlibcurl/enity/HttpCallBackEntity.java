/*
 * Keeps one process-wide registry of per-resource results, keyed by a thread id string, in two
 * concurrent maps: ResourceReportEntity reports and HttpCallBackInfoEntity callback data. Both get
 * methods return the stored entry, or create, store and return a default one, so a missing key
 * never yields null. The set methods replace an entry. clear empties and drops both maps and the
 * instance, so the next getInstance starts afresh.
 */
package com.evrerel.ots.cdnlibcurl.enity;

import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.report.ResourceReportEntity;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;

import java.util.concurrent.ConcurrentHashMap;

/**
 * 
 * 存储测试报告的单例类，按线程id存储每个资源的测试数据；
 * 
 * 
 */
public class HttpCallBackEntity {
	private static HttpCallBackEntity instance;
	/**
	 * Report per thread id, read and written through getHashMap and setHashMap.
	 */
	private ConcurrentHashMap<String, ResourceReportEntity> hashMap = new ConcurrentHashMap<String, ResourceReportEntity>();
	/**
	 * Callback data per thread id, read and written through getLibHashMap and setLibHashMap.
	 */
	private ConcurrentHashMap<String, HttpCallBackInfoEntity> LibHashMap = new ConcurrentHashMap<String, HttpCallBackInfoEntity>();//单个资源

	/**
	 *单例模式懒汉式
	 */
	public static synchronized HttpCallBackEntity getInstance() {
		// The method is synchronized so that concurrent first calls build only one instance.
		if (instance == null) {
			instance = new HttpCallBackEntity();
		}
		return instance;
	}

	public void clear() {
		if (hashMap != null) {
			hashMap.clear();
			hashMap = null;
		}
		if (LibHashMap != null) {
			LibHashMap.clear();
			LibHashMap = null;
		}
	
		// Callers must call getInstance again after clear, because an instance kept from before
		// now has null maps.
		instance = null;
	}

	/**
	 * 取得单个资源对象的存储信息，不存在时新建一个。
	 * 
	 * @param threadid
	 *            当前线程id.对应任意单个资源；
	 * @return 资源对象的存储信息。
	 */
	public HttpCallBackInfoEntity getLibHashMap(String threadid) {
		HttpCallBackInfoEntity hcie;
		// A new entry comes from the no-argument constructor, so it has no redirect list or
		// download-process object. setLibHashMap can store one built with the two-argument
		// constructor instead.
		if (LibHashMap.get(threadid) != null) {
			hcie = LibHashMap.get(threadid);
		} else {
			OTSLog.i("111--", "hashMap.get(threadid)为空", MainActivity.uuid1);
			LibHashMap.put(threadid, new HttpCallBackInfoEntity());
			hcie = LibHashMap.get(threadid);
		}
		return hcie;
	}

	/**
	 * 储存单个资源对象的信息。
	 * 
	 * @param threadid
	 *            当前线程id.对应任意单个资源；
	 * @param resourceReportEntity
	 *            当前资源对象存储的信息值。
	 */
	public void setLibHashMap(String threadid,
			HttpCallBackInfoEntity resourceReportEntity) {
		// ConcurrentHashMap rejects a null key or value with a NullPointerException.
		LibHashMap.put(threadid, resourceReportEntity);
	}

	
	
	/**
	 * 取得单个资源对象的测试报告，不存在时新建一个。
	 * 
	 * @param threadid
	 *            当前线程id.对应任意单个资源；
	 * @return 资源对象的存储信息。
	 */
	public ResourceReportEntity getHashMap(String threadid) {
		ResourceReportEntity resourceReportEntity;
		// Uses the same create-on-miss pattern as getLibHashMap, but on the report map.
		if (hashMap.get(threadid) != null) {
			resourceReportEntity = hashMap.get(threadid);
		} else {
			OTSLog.i("111--", "hashMap.get(threadid)为空", MainActivity.uuid1);
			hashMap.put(threadid, new ResourceReportEntity());
			resourceReportEntity = hashMap.get(threadid);
		}
		return resourceReportEntity;
	}

	/**
	 * 储存单个资源对象的测试报告。
	 * 
	 * @param threadid
	 *            当前线程id.对应任意单个资源；
	 * @param resourceReportEntity
	 *            当前资源对象存储的信息值。
	 */
	public void setHashMap(String threadid,
			ResourceReportEntity resourceReportEntity) {
		hashMap.put(threadid, resourceReportEntity);
	}

}
