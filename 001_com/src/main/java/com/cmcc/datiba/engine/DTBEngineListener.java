package com.cmcc.datiba.engine;

/**
 * DTBTaskEngine任务结果的监听者，回调在主线程执行
 */
public interface DTBEngineListener {

	/**
	 * @param taskType 任务类型，见DTBTaskType
	 * @param succeedCode 成功码，一般为0
	 * @param extraData 任务结果数据
	 */
	void onDTBEngineSucceed(int taskType, int succeedCode, Object extraData);

	/**
	 * @param taskType 任务类型，见DTBTaskType
	 * @param errorCode 错误码：2 服务端错误，3 网络错误，其他见DTBTaskResult
	 * @param errorMsg 错误信息
	 */
	void onDTBEngineError(int taskType, int errorCode, String errorMsg);

	void onDTBEngineInProgress(int taskType, Object extraData);
}
