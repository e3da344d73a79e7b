/*
 * Declares the lifecycle a capacity test case offers its caller: setup from a Context and Bundle,
 * running and stopping the test, polling for status events and completion, fetching report rows
 * and KPI strings, then teardown.
 */
package com.chinamobile.ots.weakcover;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * 测试用例管理接口
 */
public interface CapacityInterface {

	/**
	 * 测试前准备
	 */
	public String setup4test(Context context, Bundle bundle);

	/**
	 * 执行测试行为
	 */
	public void executeTest();

	/**
	 * 停止任务，主动
	 * 
	 */
	public void stopTask();

	/**
	 * 循环检查结果
	 */
	public List<String> checkStatus2();

	public boolean isTestFinish();

	/**
	 * 测试后清除操作
	 */
	public void teardown4test();

	public List<String> obtainDetailReportInfo();

	public List<String> obtainSummaryReportInfo();

	public String obtainFinalKPI();

	public String obtainSectionKPI();

	/**
	 * 获取前台实时显示测试过程的测试结果
	 * 
	 */
	public String obtainProgressKPI();

}
