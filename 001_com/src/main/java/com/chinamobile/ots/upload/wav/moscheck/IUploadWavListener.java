package com.chinamobile.ots.upload.wav.moscheck;

/**
 * @ClassName: IUploadWavListener
 * @Description: wav上传结果通知回调接口
 * 
 */
public interface IUploadWavListener {
	/**
	 * @Description: 上传完成返回
	 * @param flag   
	 * @param strings
	 */
	void onUploadFinish(boolean flag, String[] strings);
}
