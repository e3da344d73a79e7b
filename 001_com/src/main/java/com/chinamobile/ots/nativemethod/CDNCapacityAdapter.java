package com.chinamobile.ots.nativemethod;

import java.util.List;

/**
 * CDN嗅探能力插件（OTS_CDNSniffer.jar）的基类：在能力接口之外增加子汇总（资源）报告
 */
public abstract class CDNCapacityAdapter implements CapacityInterface {

	/**
	 * 测试数据上报-子汇总（资源）
	 * 
	 * @return
	 */
	public abstract List<String> obtainSubSummaryReportInfo();
}
