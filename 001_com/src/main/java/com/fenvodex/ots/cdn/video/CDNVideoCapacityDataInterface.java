package com.fenvodex.ots.cdn.video;

import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;

/**
 * @Description: cdnvideo能力接口，主要
 *               完成汇总数据返回获取
 */
public interface CDNVideoCapacityDataInterface {

	/**
	 * 获取汇总数据
	 * @param videoSummaryInfo
	 */
	void getVideoSummary(VideoSummary videoSummaryInfo);
	/**
	 * gettest 完成控制标示
	 * @param isTestFinish
	 */
	boolean isTestFinish(boolean isTestFinish);
	/**
	 * 获取网页浏览汇总数据
	 */
	void getVideoBrowseSummary(VideoBrowseSummary videoBrowseSummary);
}
