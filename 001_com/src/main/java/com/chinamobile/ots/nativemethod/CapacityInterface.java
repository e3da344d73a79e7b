package com.chinamobile.ots.nativemethod;

import android.content.Context;
import android.os.Bundle;

import java.util.List;

/**
 * 
 * 4G赋值流量测试接口帮助类
 *
 */
public interface CapacityInterface {
	
	/** 
	 * 测试准备
	 * 
	 */
	public String setup4test(Context context,Bundle data);
	
	
	
	
	/** 
	 * 执行测试
	 */
	public void executeTest();
	
	
	
	/** 
	 * 检查测试状态(仅限TCP/UDP测试)
	 * 
	 * @return
	 * List<String>[0]//UP_BEGIN 开始上行测试数据 
	 *                  UP_END    结束上行测试数据 
	 *                  UP_BEGINTOEND OVER-上行测试完成 
	 *                  DOWN_BEGIN 开始下行测试数据 
	 *                  DOWN_END 结束下行测试数据 
	 *                  DOWN_BEGINTOEND OVER-下行测试完成
	 * List<String>[1] //测试结果时间：每秒结果 
	 * List<String>[2] //流量：每秒结果
	 */
	public List<String> checkStatus2();
	
	
	
	
	/** 
	 * 停止当前正在执行的测试任务
	 *
	 */
	public void stopTask();
	

	
	
	/** 
	 * 测试执行过程KPI
	 * 
	 * @return
	 */
	public String obtainProgressKPI();
	
	
	
	
	/** 
	 * 分段KPI  
	 * 
	 * @return 分段统计结果  
	 *         每条结果格式如下：
	 *         分段统计起始时间：分段统计起始时间 #分段统计结束时间：分段统计结束时间 #平均包长：平均包长 #平均速率：平均速率 #最大速率：最大速率 #最小速率：最小速率 #TCP 可靠性：重传率 #丢包率：丢包率 
	 * 
	 */
	public String obtainSectionKPI();
	
	
	
	
	/** 
	 * 测试最终KPI 
	 * 
	 * @return
	 */
	public String obtainFinalKPI();
	
	
	
	
	/** 
	 * 测试是否完成
	 * 
	 * @return
	 */
	public boolean isTestFinish();
	
	
	
	
	/** 
	 * 测试数据上报-测试概要
	 * 
	 * @return
	 */
	public List<String> obtainSummaryReportInfo();
	
	
	
	
	/** 
	 * 测试数据上报-明细
	 * 
	 * @return
	 */
	public List<String> obtainDetailReportInfo();
	
	
	
	
	/** 
	 * 测试执行结束后清理
	 */
	public void teardown4test();
}
