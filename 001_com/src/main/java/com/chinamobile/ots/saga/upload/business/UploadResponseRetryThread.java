/*
 * Uploads a list of report entries one after another on its own thread, asking the server for an
 * upload code for each one first. For every entry it settles the package name and parameter
 * format, then sends the code request through UploadServiceHelp.getuploadResponse. On a bad reply
 * it tells the callback that the entry's files failed; otherwise it parses the upload code,
 * derives the address with getUploadURL and passes both to the shared service's
 * uploadReportImmediately. A failed entry does not stop the loop.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.saga.upload.utils.UploadXMLUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;

final class UploadResponseRetryThread extends Thread {
    private ArrayList immediateList;
    private String packageName;
    private boolean isFinal;
    private boolean isSecondary;
    private UploadService service;
    private UploadImmediateCallBack callBack;


    UploadResponseRetryThread(UploadService service, ArrayList immediateList, String packageName,
                                     UploadImmediateCallBack callBack, boolean isFinal, boolean isSecondary) {
        this.service = service;
        this.immediateList = immediateList;
        this.packageName = packageName;
        this.callBack = callBack;
        this.isFinal = isFinal;
        this.isSecondary = isSecondary;
    }

    @Override
    public final void run() {
        UploadServiceHelp help = new UploadServiceHelp();
        // Returns once i reaches the list size, which is read on every pass, so an empty list ends
        // the thread immediately.
        for (int i = 0; true; ++i) {
            if (i >= this.immediateList.size()) {
                return;
            }
            ReportModeImmediate mode = (ReportModeImmediate) this.immediateList.get(i);
            String pkgName = this.packageName;
            // An empty package name falls back to "com.chinamobile.ots". getuploadResponse checks
            // this name for "com.evrerel.Mos".
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = "com.chinamobile.ots";
            }
            // planinfo entries, in any letter case, always use non-XML parameters regardless of
            // the configuration.
            boolean isUploadParamIsXML = this.service.uploadConfig.isUploadParamIsXML()
                    && !mode.getTestMode().equalsIgnoreCase("planinfo");
            String uploadResponse = help.getuploadResponse(pkgName, mode.getTestMode(), this.service.uploadConfig, isUploadParamIsXML);
            OTSLog.e("UploadService", "111----uploadFileImmediately---uploadResponse->" + uploadResponse);
            // On an error only the callback is notified, and no file upload is attempted for this
            // entry.
            if (UploadService.isUploadCodeError(this.service, uploadResponse)) {
                OTSLog.e("UploadService", "111-->error-->upload code service error");
                UploadService.notifyUploadFailed(this.callBack, mode.getFilePathes());
            } else {
                // The code is read from the reply in the same format, XML or JSON, that the
                // request body used.
                String uploadCode = UploadXMLUtil.getUploadCode(uploadResponse, isUploadParamIsXML);
                String uploadURL = help.getUploadURL(mode.getTestMode(), uploadResponse, this.service.uploadConfig, uploadCode);
                OTSLog.e("UploadService", "111----uploadFileImmediately--uploadURL-->" + uploadURL);
                // isFinal and isSecondary are forwarded unchanged for every entry.
                this.service.uploadReportImmediately(uploadURL, this.isFinal, this.isSecondary, this.callBack,
                        mode, help, uploadCode, pkgName, isUploadParamIsXML);
            }
        }
    }
}
