/*
 * Callback that receives the MOS results parsed from one polling request.
 */
package com.chinamobile.ots.upload.wav;

import java.util.List;

/**
 * 循环查询MOS返回结果的接口
 */

public interface IMosCheckLoopListener {
	void onCheckFinish(List<MosBean> mosList);
}
