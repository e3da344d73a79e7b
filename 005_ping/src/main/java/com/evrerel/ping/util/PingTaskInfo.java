/*
 * Process-wide holder for a list of execution result strings, shared through a synchronized lazy
 * singleton.
 */
package com.evrerel.ping.util;

import java.util.List;

public class PingTaskInfo {

	private static final String TAG = "PingTaskInfo";
	private List<String> excueteResult;

	private static PingTaskInfo instance = null;

	public synchronized static PingTaskInfo getInstance() {
		if (null == instance) {
			instance = new PingTaskInfo();
		}
		return instance;
	}

	/**
	 * 设置执行结果列表
	 * 
	 * @param excueteResult
	 * @return void
	 */
	public void addExcueteResult(List<String> excueteResult) {
	 // Replaces the stored reference with the caller's list; later appends go into that same list
	 // object.
	 this.excueteResult = excueteResult;
	}

	/**
	 * 获得执行结果列表
	 * 
	 * @return List<String>
	 */
	public List<String> getExcueteResult() {
		return excueteResult;
	}
	
	/**
	 * 添加一条结果
	 * 
	 * @param result
	 * @return void
	 */
	public void setExcueteResult(String result) {

		// Needs a prior addExcueteResult with a mutable list, since the field is null until then.
		excueteResult.add(result);
	}

}
