/*
 * Extends the download capability's summary report with one slot for each result source: the web
 * browse Sunmmary, the engine BrowseData, the download HttpCallBackInfoEntity, and the video and
 * video browse summaries. Each slot is a plain reference that its setter fills in.
 */
package com.evrerel.ots.cdn.report;

import com.chinamobile.cdn.browse.enity.Sunmmary;
import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;
import com.fenvodex.ots.cdn.video.enity.VideoBrowseSummary;
import com.fenvodex.ots.cdn.video.enity.VideoSummary;

/**
 * CDN嗅探一次测试的汇总：宿主libcurl能力的汇总字段，加上各测试能力回传的结果
 * （网页Sunmmary、引擎BrowseData、下载HttpCallBackInfoEntity、视频VideoSummary/VideoBrowseSummary）
 */
public class SumReportEntity extends com.evrerel.ots.cdnlibcurl.report.SumReportEntity {
	/**
	 * Each slot stays null until its setter runs, so a report may carry only some of the results.
	 */
	private Sunmmary sunmmary;
	private BrowseData browseData;
	private HttpCallBackInfoEntity backInfoEntity;
	private VideoSummary videoSummary;
	private VideoBrowseSummary videoBrowseSummary;

	public Sunmmary getSunmmary() {
		return sunmmary;
	}

	public void setSunmmary(Sunmmary sunmmary) {
		this.sunmmary = sunmmary;
	}

	public BrowseData getBrowseData() {
		return browseData;
	}

	public void setBrowseData(BrowseData browseData) {
		this.browseData = browseData;
	}

	public HttpCallBackInfoEntity getBackInfoEntity() {
		return backInfoEntity;
	}

	public void setBackInfoEntity(HttpCallBackInfoEntity backInfoEntity) {
		this.backInfoEntity = backInfoEntity;
	}

	public VideoSummary getVideoSummary() {
		return videoSummary;
	}

	public void setVideoSummary(VideoSummary videoSummary) {
		this.videoSummary = videoSummary;
	}

	public VideoBrowseSummary getVideoBrowseSummary() {
		return videoBrowseSummary;
	}

	public void setVideoBrowseSummary(VideoBrowseSummary videoBrowseSummary) {
		this.videoBrowseSummary = videoBrowseSummary;
	}
}
