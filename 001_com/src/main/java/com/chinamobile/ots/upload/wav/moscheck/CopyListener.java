package com.chinamobile.ots.upload.wav.moscheck;

/**
 * @ClassName: CopyListener
 * @Description: wav拷贝返回
 * 
 */
public interface CopyListener {

	/**
	 * @Description:返回回调
	 * @param flag
	 */
	void onCompleteCallback(boolean flag);
}
