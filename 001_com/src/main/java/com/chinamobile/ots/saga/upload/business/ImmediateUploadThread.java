/*
 * Uploads a list of report entries one after another on its own thread, building each upload
 * address from configuration instead of first requesting an upload code. For each entry it settles
 * the package name, project code and parameter format, and derives a fresh upload code from the
 * probe ID, app UID, upload tag and current time. It turns that code into an address with
 * getUploadURL3 and passes everything to the shared service's uploadReportImmediately.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.saga.upload.UploadImmediateCallBack;
import com.chinamobile.ots.saga.upload.domain.ReportModeImmediate;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;

final class ImmediateUploadThread extends Thread {
    private ArrayList immediateList;
    private String packageName;
    private boolean isXmlUpload;
    private boolean isRetry;
    private String uploadTag;
    private String prjCode;
    private UploadService service;
    private UploadImmediateCallBack callBack;

    ImmediateUploadThread(UploadService service, ArrayList immediateList, String packageName,
                                 String prjCode, String uploadTag, boolean isXmlUpload, boolean isRetry,
                                 UploadImmediateCallBack callBack) {
        this.service = service;
        this.immediateList = immediateList;
        this.packageName = packageName;
        this.prjCode = prjCode;
        this.uploadTag = uploadTag;
        this.isXmlUpload = isXmlUpload;
        this.isRetry = isRetry;
        this.callBack = callBack;
    }

    @Override
    public final void run() {

        String uploadCode = null;
        UploadServiceHelp help = new UploadServiceHelp();
        // The list size is read on every pass and the thread returns once i reaches it, so an
        // empty list ends the thread at once.
        for (int i = 0; true; ++i) {
            if (i >= this.immediateList.size()) {
                return;
            }
            ReportModeImmediate mode = (ReportModeImmediate) this.immediateList.get(i);
            String pkgName = packageName;
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = "com.chinamobile.ots";
            }
            // Entries whose test mode is planinfo, in any letter case, always use non-XML
            // parameters whatever the configuration says.
            boolean isUploadParamIsXML = this.service.uploadConfig.isUploadParamIsXML()
                    && !mode.getTestMode().equalsIgnoreCase("planinfo");
            // strip the "uid_" prefix from the app uid
            String appUID = this.service.uploadConfig.getAppUID();
            // replace removes every occurrence of "uid_", not only a leading one, and then trims;
            // "uid_42" becomes "42".
            if (appUID.contains("uid_")) {
                appUID = appUID.replace("uid_", "").trim();
            }
            String pjCode = prjCode;
            // A null or empty project code falls back to GlobalConfCommon.PRJ_CODE_DEFALUT.
            if (pjCode == null || "".equals(pjCode)) {
                pjCode = GlobalConfCommon.PRJ_CODE_DEFALUT;
            }
            OTSLog.e("UploadService", "111----uploadFileImmediately-upload code before uploadCode-->" + this.service.uploadConfig.getProbeID() + appUID + this.uploadTag + System.currentTimeMillis());
            uploadCode = UploadService.generateUploadCode(this.service.uploadConfig.getProbeID() + appUID + this.uploadTag + System.currentTimeMillis());
            String uploadURL = help.getUploadURL3(mode.getTestMode(), this.service.uploadConfig, pjCode, uploadCode);
            // isXmlUpload and isRetry fill the same argument slots that the response threads fill
            // with isFinal and isSecondary.
            this.service.uploadReportImmediately(uploadURL, this.isXmlUpload, this.isRetry, this.callBack, mode, help, uploadCode, pkgName, isUploadParamIsXML);

        }
    }

}
