/*
 * Downloads a list of project test cases one at a time on its own thread and reports the outcome
 * to a SyncProjectEntityObserver. For each case name, run builds a query URL from the fixed
 * project fields and encodes it with OTSCTPEncryptionUtil. It downloads the file synchronously to
 * targetDirectory/group/name and sorts the case into a success or a failure list. The observer
 * gets onDownloadStart with the names first, then onDownloadFinish with both lists after every
 * download has ended. Both calls run on this downloader thread.
 */
package com.chinamobile.ots.saga.syncprojec.entity;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.syncprojec.entity.listener.SyncProjectEntityObserver;
import com.chinamobile.ots.util.jhttp.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

final class SyncProjectCaseDownloader extends Thread {
    private String prjcode;
    private String prjver;
    private String stype;
    private String group;
    private String targetDirectory;
    private String[] names;
    private SyncProjectEntityObserver observer;

    SyncProjectCaseDownloader(SyncProjectEntityObserver observer, String[] names, String prjcode, String prjver, String stype, String group, String targetDirectory) {
        this.observer = observer;
        this.names = names;
        this.prjcode = prjcode;
        this.prjver = prjver;
        this.stype = stype;
        this.group = group;
        this.targetDirectory = targetDirectory;
    }

    @Override
    public final void run() {
        // successList collects local file paths, while failList collects bare case names, so the
        // two lists hold different kinds of value.
        List successList = new ArrayList();
        List failList = new ArrayList();
        if (observer != null) this.observer.onDownloadStart(names);
        // A null or empty name array still produces both the start and the finish callbacks, with
        // both lists empty.
        if (names == null || names.length == 0) {
            if (observer != null) {
                observer.onDownloadFinish(successList, failList);
            }
            return;
        }

        for (String name : names) {
            // prjver is sent as the region parameter, and values are joined as given. For example,
            // prjcode P, prjver R, stype S, group G and name a.xml append
            // prjcode=P&region=R&stype=S&group=G&tcname=a.xml to SYNCPRJCASE.
            String urlStr = SagaUrl.SyncProjectUrl.SYNCPRJCASE + "prjcode=" + this.prjcode + "&region=" + this.prjver + "&stype=" + this.stype + "&group=" + this.group + "&tcname=" + name;
            String encodeUrl = OTSCTPEncryptionUtil.encodeUrl(urlStr);
            OTSLog.e("", "111---sync project-case url-->" + urlStr);
            OTSLog.e("", "111---sync project-case url--enctyption-->" + encodeUrl);
            String targetPath = this.targetDirectory + File.separator + this.group + File.separator + name;
            OTSLog.e("", "111---sync project-case path-->" + targetPath);
            String result = OTSHttpClientManager.getSyncHttpClient().download(encodeUrl, targetPath);
            OTSLog.e("", "111---sync project-case res-->" + result);
            // Only a result string equal to "200" counts as success. A null or any other result
            // puts the name in failList, and the loop goes on to the next name.
            if (result != null && result.equals("200")) {
                successList.add(targetPath);
            } else {
                failList.add(name);
            }
        }

        if (observer != null) {
            observer.onDownloadFinish(successList, failList);
        }

    }
}
