/*
 * Callback contract that delivers a list of URLs, a single failed URL, or raw JSON text.
 */
package com.chinamobile.ots_live_video.interfaces;

import java.util.List;

public interface GetUrlInterface {
	
	public  void getUrlList(List<String> urlList);
	
	public void getUrlError(String url);
	
	public void getUrlJson(String json);
}
