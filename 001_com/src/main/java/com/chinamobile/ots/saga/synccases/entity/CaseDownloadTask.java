/*
 * Downloads, on its own thread, one zip holding every case listed in a parsed sync response, then
 * reports the resulting files. run expects the parent group at index 0 and the self group at index
 * 1. It joins their case ids into a single request and unpacks the download through
 * SynccasesEntity. It then calls the observer's onDownloadFinish.
 */
package com.chinamobile.ots.saga.synccases.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.synccases.entity.listener.SynccasesEntityObserver;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class CaseDownloadTask implements Runnable {

	private List<ArrayList<SyncCaseBean>> list;// 所有需要下载的case对象
	private String savePath;// 下载保存地址
	private List<ArrayList<SyncCaseBean>> caseGroups;// 每次下载case对象的分组
	private SynccasesEntityObserver observer;// 下载回调
	private String uid;
	private String probeid;
	private SynccasesEntity entity;

	/**
	 * 用于下载case的Runnable
	 * 
	 * @param list
	 * @param savePath
	 * @param observer
	 */
	CaseDownloadTask(SynccasesEntity entity, List<ArrayList<SyncCaseBean>> list, String savePath, String uid,
			String probeid, SynccasesEntityObserver observer) {
		this.entity = entity;
		this.list = list;
		this.savePath = savePath;
		this.uid = uid;
		this.probeid = probeid;
		this.observer = observer;
		caseGroups = new ArrayList<ArrayList<SyncCaseBean>>();
	}

	@Override
	public final void run() {
		// Only the first two groups are read below, so the list needs at least two entries or
		// get(1) throws.
		caseGroups.addAll(list);
		// With the separator in place, the temp zip name can be concatenated straight onto the
		// path.
		if (!savePath.endsWith(File.separator)) {
			savePath += File.separator;
		}
		File file = new File(savePath);
		if (!file.exists()) {
			file.mkdirs();
		}
		int count = 0;
		ArrayList<String> parentFiles = new ArrayList<String>();
		ArrayList<String> selfFiles = new ArrayList<String>();
		String caseid = "";
		ArrayList<String> caseidarray = new ArrayList<String>();
		ArrayList<String> pcaseidarray = new ArrayList<String>();
		ArrayList<String> scaseidarray = new ArrayList<String>();
		// Builds one comma-joined id list across both groups: parent ids a and b and self id c
		// give "a,b,c". Ids that TextUtils.isEmpty rejects are skipped and add no comma.
		for (int i = 0; i < caseGroups.get(0).size(); i++) {
			SyncCaseBean temp = caseGroups.get(0).get(i);
			if (!TextUtils.isEmpty(temp.getCaseId())) {
				if (caseid.length() != 0 && !caseid.endsWith(",")) {
					caseid += ",";
				}
				caseid = caseid + temp.getCaseId();
				// Parent and self ids are also kept in separate lists so the unpacked files can be
				// sorted by the group they match.
				pcaseidarray.add(temp.getCaseId());
			}
		}
		for (int i = 0; i < caseGroups.get(1).size(); i++) {
			SyncCaseBean temp = caseGroups.get(1).get(i);
			if (!TextUtils.isEmpty(temp.getCaseId())) {
				if (caseid.length() != 0 && !caseid.endsWith(",")) {
					caseid += ",";
				}
				caseid = caseid + temp.getCaseId();
				scaseidarray.add(temp.getCaseId());
			}
		}

		String url = SagaUrl.apprendUrlUidProbeid(uid, probeid, SagaUrl.SyncCasesUrl.DOWNCASE + "&caseid="
				+ caseid.toString());

		url = OTSCTPEncryptionUtil.encodeUrl(url);
		// The millisecond timestamp gives each download's zip its own name in the save folder.
		String filePath = savePath + "temp_" + System.currentTimeMillis() + "_cases.zip";
		String resultStr = OTSHttpClientManager.getSyncHttpClient().download(url, filePath);
		OTSLog.e("", "111----synccases-down--url-->" + url);
		OTSLog.e("", "111----synccases-down--filepath-->" + filePath);
		OTSLog.e("", "111----synccases-down--result-->" + resultStr);
		// Only a result of "200" leads to unpacking; otherwise count stays 0 and both file lists
		// stay empty.
		if (resultStr != null && resultStr.equals("200")) {
			ArrayList<ArrayList<String>> temepfiles = SynccasesEntity.getFileListFromDownloadCasePath(entity, filePath,
					pcaseidarray, scaseidarray);
			count = temepfiles.size();
			parentFiles = temepfiles.get(0);
			selfFiles = temepfiles.get(1);
		}
		// The observer is told of the finish on success and failure alike, so it must check count
		// or the lists to tell them apart.
		if (observer != null) {
			observer.onDownloadFinish(count, parentFiles, selfFiles);
		}
	}

}
