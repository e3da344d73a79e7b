package com.evrerel.ots.cdn.dnslibcurl;

import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;

/**
 * libcurl下载能力向调用方回传结果的接口
 */
public interface BreakSumInfoInter {

	/**
	 * 一个地址下载完成的汇总信息（isSum模式），出错时为null
	 */
	public void getSumInfo(HttpCallBackInfoEntity httpCallBackInfoEntity);

	/**
	 * 一条资源报告行（"...|summaryContentSub"），出错时为null
	 */
	public void getResInfo(String resInfo);
}
