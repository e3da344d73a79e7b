package com.chinamobile.ots_live_video;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * Lifecycle driven by the OTS host: setup4test reports "success" or "fail" before executeTest
 * runs, status, reports and KPIs are polled while the task runs, and teardown4test ends it.
 */
public interface MonitorInterface {

	/**
	 * 执行任务前做的初始化工作
	 * 若初始化工作执行成功，返回字符串success，否则返回fail
	 * @param context 上下文
	 * @param params 启动参数
	 * @return 初始化结果
	 */
	public String setup4test(Context context, Bundle params);
	
	/**
	 * 执行任务的入口
	 */
	public void executeTest();
	
	/**
	 * 停止执行任务
	 */
	public void stopTask();
	
	/**
	 * 任务结束后做的结束工作
	 */
	public void teardown4test();
	
	/**
	 * 查询任务执行状态
	 * */
	public List<String> checkStatus2();
	/**
	 * OTS检测任务是否结束。如果返回true，说明需要拉取测试结果
	 * */
	public boolean isTestFinish();
	
	/**
	 * 获取KPI数据
	 * @return KPI数据
	 */
	public String obtainFinalKPI();
	
	/**
	 * Progress and section KPI strings, read the same way as obtainFinalKPI.
	 */
	public String obtainProgressKPI();
	
	public String obtainSectionKPI();
	
	/**
	 * 获取流程详细信息。
	 * */
	public List<String> obtainDetailReportInfo();
	
	/**
	 * 获取项目汇总信息。
	 */
	public List<String> obtainSummaryReportInfo();
	
	
}
