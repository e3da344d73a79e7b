/*
 * Receives live-video test status as display strings: title, load detail, progress, time, speed
 * and buffer. It also receives a flag when the test ends.
 */
package com.chinamobile.ots_live_video.interfaces;

public interface LiveVideoTestDataInterface {
	
	void setVideoTitle(String title);
	
	void setLoadDetail(String load_detail);
	
	void setLoadProgress(String progress);
	
	void setVideoTimeInfo(String timeInfo);
	
	void setVideoSpeed(String speedInfo);
	
	void setVideoBufferInfo(String bufferInfo);
	
	void testFinish(boolean isFinish);
	
	

}
