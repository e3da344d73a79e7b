/*
 * Sends the three project-sync requests. Access info and description go through the shared async
 * HTTP client with a SyncProjectMsgDispatch, which decodes the reply and forwards it to the given
 * observer. Case sync starts a SyncProjectCaseDownloader thread instead. Each URL is a SagaUrl
 * base plus query values, encoded with OTSCTPEncryptionUtil before sending. The methods are
 * synchronized on the instance, but each returns as soon as its request or thread has started, so
 * results arrive later through the observer.
 */
package com.chinamobile.ots.saga.syncprojec.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectEntityObserver;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectRequestObserver;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.jlog.OTSLog;

/**
 * 同步项目获取，封装项目信息获取，用例同步功能
 */
public class SyncProjectEntity {
  
	/**
	 * 同步项目的接入信息
	 */
	public synchronized void syncProjectAccessInfo(String prjcode, String region, SyncProjectRequestObserver observer){
		String urlStr = SagaUrl.SyncProjectUrl.SYNCACCESSINFO+"prjcode="+prjcode+"&region="+region;
		String encodeUrl = OTSCTPEncryptionUtil.encodeUrl(urlStr);
		OTSLog.e("","111---sync project-access url-->"+urlStr);
		OTSLog.e("","111---sync project-access url--enctyption-->"+encodeUrl);
		// The unencoded base URL goes to the dispatcher, which passes it to
		// OTSCTPEncryptionUtil.decode together with the reply body.
		OTSHttpClientManager.getAsyncHttpClient().get(encodeUrl, new SyncProjectMsgDispatch(SagaUrl.SyncProjectUrl.SYNCACCESSINFO, observer));
	}
	
	/**
	 * 同步项目用例
	 */
	public synchronized void syncProjectCases(String prjcode, String prjver, String stype, String group, String[] tcnames, String targetDirectory, SyncProjectEntityObserver observer){
		new SyncProjectCaseDownloader(observer, tcnames, prjcode, prjver, stype, group, targetDirectory).start();
	}

	/**
	 * 获取同步项目的项目描述
	 * 本接口不分析服务端返回数据，只进行解密
	 */
	public synchronized void syncProjectDesc(String prjcode, SyncProjectRequestObserver observer) {
		String encodePrjDescUrl = OTSCTPEncryptionUtil.encodeUrl(SagaUrl.SyncProjectUrl.SYNCPRJDESC+prjcode);
		OTSLog.e("","111---sync project-desc url-->"+SagaUrl.SyncProjectUrl.SYNCPRJDESC+prjcode);
		OTSLog.e("","111---sync project-desc url--enctyption-->"+encodePrjDescUrl);
		OTSHttpClientManager.getAsyncHttpClient().get(encodePrjDescUrl, new SyncProjectMsgDispatch(SagaUrl.SyncProjectUrl.SYNCPRJDESC, observer));
	}
}
