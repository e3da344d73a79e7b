package com.evrerel.ots.cdn.report;

/**
 * 插件包中的名称，与宿主libcurl能力的资源报告实体相同
 */
public class ResourceReportEntity extends com.evrerel.ots.cdnlibcurl.report.ResourceReportEntity {
}
