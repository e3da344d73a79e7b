/*
 * Helper state for one test run. It remembers which URLs were already tested and writes each
 * loaded page resource as one success row of the resource report.
 */
package com.evrerel.ots.cdn.util;

import com.evrerel.ots.cdn.report.CDNSReport;
import com.evrerel.ots.cdn.report.ResourceReportEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 测试类的辅助方法：资源地址去重，网页加载的资源写成资源报告行
 */
public class ToolUtil {
	/**
	 * Grows for the life of the instance. contains() scans the whole list on each check.
	 */
	private List<String> testedUrls = new ArrayList<String>();

	/**
	 * 地址第一次出现时返回true
	 */
	public boolean deRepeat(String url) {
		if (testedUrls.contains(url)) {
			return false;
		}
		testedUrls.add(url);
		return true;
	}

	/**
	 * 网页加载的资源（"yyyy-MM-dd HH:mm:ss:SSS,<url>\r\n"）每条写一行资源报告
	 */
	public void addElementReport(List<String> resourceList, ResourceReportEntity entity) {
		if (resourceList == null) {
			return;
		}
		for (String resource : resourceList) {
			// Lines without a comma cannot be split into time and URL, so they are skipped.
			if (!resource.contains(",")) {
				continue;
			}
			entity.setTestTime(resource.substring(0, resource.indexOf(",")));
			entity.setResUrl(resource.substring(resource.indexOf(",") + 1));
			entity.setIsSuccess("1");
			// The same entity object is changed and passed again for every row.
			CDNSReport.addResourceReport(entity);
		}
	}
}
