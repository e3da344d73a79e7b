/*
 * Told the number of plans when downloading begins and the resulting plan objects when it ends.
 */
package com.chinamobile.ots.workflow.saga.synctask.listener;

import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;

import java.util.List;

/**
 * 远程任务下载监听
 */
public interface DownloadTaskListener {

	void onTaskDownloadStart(int count);

	void onTaskDownloadEnd(List<DownloadTaskObject> taskObjects);
}
