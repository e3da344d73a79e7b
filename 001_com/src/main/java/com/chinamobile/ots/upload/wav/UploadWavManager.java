/*
 * Starts and stops the single background FileSearchingWav thread that uploads WAV files,
 * configured with the device model, IMEI, upload server address and an MD5 of the app version
 * name. The isStartUploadWAV flag keeps repeated start calls from launching a second thread until
 * stop or init clears it.
 */
package com.chinamobile.ots.upload.wav;

import android.content.Context;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.upload.wav.moscheck.FileSearchingWav;
import com.chinamobile.ots.upload.wav.moscheck.IUploadWavListener;
import com.chinamobile.ots.upload.wav.moscheck.UploadWavFilewrapper;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.jcommon.MD5Builder;

/**
 * 上传WAV文件总控
 * 
 *控制上传线程的启动停止
 */
public class UploadWavManager{

	public static UploadWavManager instance = null;
	private boolean isStartUploadWAV = false;
	private Context context = null;
	private IUploadWavListener onUploadWavListener = null;
	
	private FileSearchingWav myFSWav;
	private HandlerWorkingManager receiveReportWorker = null;

	public static UploadWavManager getInstance() {
		if (instance == null) {
			synchronized (UploadWavManager.class) {
				if (instance == null) {
					instance = new UploadWavManager();
				}
			}
		}
		return instance;
	}

	/**
	 * Must be called before starting, since the start method reads context; it also clears the
	 * started flag.
	 */
	public UploadWavManager init(Context context) {
		this.context = context;
		this.isStartUploadWAV = false;
		return instance;
	}
	
	
	public void startTestReportUploadWavThread() {
		if (!isStartUploadWAV) {
			isStartUploadWAV = true;

			String md5Str = "";
			try {
				// If the version lookup or hashing throws, the upload proceeds with an empty
				// string.
				md5Str = MD5Builder.getMD5(ComponentUtil.getSelfVersionName(context, OTSDirManager.OTS_VERSION_CODE));
			} catch (Exception e) {
				e.printStackTrace();
			}

			UploadWavFilewrapper wrapper = new UploadWavFilewrapper(context, "Mobile",
                    DeviceInfoUtil.getDeviceModel(), DeviceInfoUtil.getIMEI(context),
                    SagaUrl.MosURL.MOS_IP_UPLOAD_WAV, SagaUrl.MosURL.MOS_PORT_UPLOAD_WAV, md5Str, onUploadWavListener);
			myFSWav = new FileSearchingWav(context, wrapper);
			myFSWav.start();
			
		}
	}

	/**
	 * The listener is captured when the wrapper is built, so it must be set before
	 * startTestReportUploadWavThread to take effect.
	 */
	public void checkMosWavUploadSate(IUploadWavListener onUploadWavListener) {
		this.onUploadWavListener = onUploadWavListener;
	}

	public void stopTestReportUploadThread() {
		isStartUploadWAV = false;
		if (myFSWav != null) {
			myFSWav.stopThread();
		}
		if (receiveReportWorker != null) {
			receiveReportWorker.quite();
		}
	}

}
