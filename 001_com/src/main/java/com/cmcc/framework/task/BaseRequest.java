package com.cmcc.framework.task;

/**
 * 任务中的一次请求，在任务的工作线程中执行
 */
public abstract class BaseRequest {

	/**
	 * 执行请求
	 * @return 请求的应答，不为null
	 */
	public abstract BaseResponse execute();
}
