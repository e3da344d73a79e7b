/*
 * Callbacks through which the receiver in WebCdnDoor hands the scene finish flags, summaries and
 * resource URLs.
 */
package com.chinamobile.cdn.browse;

import com.chinamobile.cdn.browse.enity.Sunmmary;

/**
 * 
 *         场景能力工程提供给场景的接口：获取摘要信息，下载链接等
 * */
public interface CapacityDataInterface {

	boolean isTestFinish(boolean flag);

	String getWebBrowseSummary(Sunmmary timeMessage);

	String getAudioPlayUrl(String urlStr);
}
