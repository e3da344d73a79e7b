package com.fenvodex.ots.cdn.video.viewInterface;

import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;

/**
 * CDNVideoView向承载它的界面(CDNVideoTestFragment)或静默测试(CDNVideo)回传进度、结果与操作
 */
public interface CDNVideoTestInterface {

	/**
	 * 页面加载进度(0-100)
	 */
	void setWebViewProgress(int progress);

	/**
	 * 网页浏览汇总数据
	 */
	void sendVideoBrowseData(VideoBrowseSummary videoBrowseSummary);

	/**
	 * 视频测试汇总数据
	 */
	void sendVideoData(VideoSummary videoSummary);

	/**
	 * 测试完成
	 */
	void videoTestFinish(boolean isFinish);

	/**
	 * 测试出错时截图
	 */
	void takeScreenShot();

	/**
	 * 关闭测试界面
	 */
	void closeView();
}
