/*
 * Downloads a list of Saga task files one after another on the thread started by
 * DownloadTaskManager.downloadTask. It reports through the listener: onPreDownload with the count
 * when the list is not empty, onDownloading after each request with a 1-based index, and
 * onDownloadFinish with a map from each successful request to its local zip path. It iterates over
 * a copy, so changes to the caller's list during the run do not affect the loop.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.downloadtask.listener.IDownloadTaskListener;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载线程
 * <p>
 * 　　实现了执行文件下载任务功能
 * 
 * 
 */
final class DownloadTaskRunnable implements Runnable {

    private ArrayList requests;
    private IDownloadTaskListener listener;
    private String uid;
    private String probeId;
    private String savePath;

    // 构造方法
    DownloadTaskRunnable(ArrayList requests, IDownloadTaskListener listener,
            String uid, String probeId, String savePath) {
        this.requests = requests;
        this.listener = listener;
        this.uid = uid;
        this.probeId = probeId;
        this.savePath = savePath;
    }

    // 执行文件下载任务
    @Override
    public final void run() {
        // Download result.
        Map<DownloadTaskRequest, String> resultMap = new HashMap<DownloadTaskRequest, String>();
        ArrayList failedRequest = new ArrayList();
        ArrayList requestCopy = new ArrayList(requests);
        if (requestCopy.size() > 0) {
            listener.onPreDownload(requestCopy.size());
        }
        for (int i = 0; i < requestCopy.size(); i++) {
            boolean isSucceed = false;
            DownloadTaskRequest request = (DownloadTaskRequest) requestCopy.get(i);
            // The local file name is the last segment of the request path, so "a/b/task.zip" is
            // saved as "task.zip". The download URL itself is built from the plan ID, not from the
            // path.
            String pathArr[] = request.getPath().split("/");
            String localPath = null;
            String remoteTaskUrl = SagaUrl.apprendUrlUidProbeid(uid, probeId, SagaUrl.TaskUrl.TASK_DOWNLOAD
                    + "&planid=" + request.getPlanid());
            try {
                localPath = DownloadTaskManager.downloadTaskFile(OTSCTPEncryptionUtil.encodeUrl(remoteTaskUrl),
                        pathArr[pathArr.length - 1], savePath);

                // null means a status other than "200" or a zip that failed to unzip. Such
                // requests are left out of resultMap.
                if (localPath != null) {
                    isSucceed = true;
                    resultMap.put(request, localPath);
                }
            } catch (Exception e) {
                failedRequest.add(localPath);
                OTSLog.e("", "111---task file download fail->"
                        + e.getLocalizedMessage());
            }
            // Called for every request, failed or not. localPath is null on failure, and i + 1
            // gives positions 1 to size.
            listener.onDownloading(request.getPlanid(), i + 1, localPath,
                    isSucceed);
        }
        // Also called when the list is empty, with an empty map and no earlier onPreDownload.
        listener.onDownloadFinish(resultMap);
    }
}
