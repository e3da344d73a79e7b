/*
 * Builds the requests of an upload to the CTP service: an upload-code request, an upload address,
 * and a multipart file upload. The code request's address depends on the configured debug CTP
 * type, and its body is an XML or JSON device description carrying an MD5 digest. The reply is
 * decrypted and reduced to "500" when it reports failure. The upload address comes either from
 * that reply through getUploadURL or from the HB base URL through getUploadURL3. Replies are
 * decoded with the same URL the request went to. Empty or "-1" replies pass back unchanged, and
 * the class holds no state.
 */
package com.chinamobile.ots.saga.upload.business;

import com.chinamobile.ots.jcommon.support.OTSCTPEncryptionUtil;
import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.domain.UploadFileBean;
import com.chinamobile.ots.saga.upload.utils.LogUtil;
import com.chinamobile.ots.saga.upload.utils.UploadUtils;
import com.chinamobile.ots.saga.upload.utils.UploadXMLUtil;
import com.chinamobile.ots.util.jcommon.MD5Builder;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class UploadServiceHelp {
    public UploadServiceHelp() {
    }

    /**
     * Picks the value array and format by configuration. For CTP type 4 or 5 it is app UID, probe
     * ID, data type and MD5 of the probe ID. Otherwise it is the six device fields plus MD5 over
     * them. For the Mos SDK the probe ID slot holds the package name, while the digest still
     * covers tp.
     */
    private String buildUploadBody(boolean isUploadParamIsXML, UploadConfig uploadConfig, String upkg, String dataType, String upcode) {
        String cdt = "";
        int ctptype = uploadConfig.getDebugCTPType();
        String[] tp = {dataType, uploadConfig.getDevType(), uploadConfig.getDevModel(),
                uploadConfig.getDevMAC(), uploadConfig.getDevImei(), uploadConfig.getProbeID()};
        String[] vc = null;
        try {
            if (ctptype == 4 || ctptype == 5) {
                String tc = MD5Builder.getMD5(uploadConfig.getProbeID());
                vc = new String[]{uploadConfig.getAppUID(), uploadConfig.getProbeID(), dataType, tc};
            } else {
                String tc = MD5Builder.getMD5(tp);
                vc = new String[]{dataType, uploadConfig.getDevType(), uploadConfig.getDevModel(),
                        uploadConfig.getDevMAC(), uploadConfig.getDevImei(), uploadConfig.getProbeID(), tc};
            }
            if (uploadConfig.isMosSDK()) {
                vc = null;
                String tc = MD5Builder.getMD5(tp);
                vc = new String[]{dataType, uploadConfig.getDevType(), uploadConfig.getDevModel(),
                        uploadConfig.getDevMAC(), uploadConfig.getDevImei(), upkg, tc};
            }
        } catch (Exception e1) {
            OTSLog.e("", "111-->" + e1.getMessage());
        }
        if (vc != null) {
            if (uploadConfig.isMosSDK()) {
                cdt = UploadXMLUtil.buileUploadXMLInfo(vc);
            } else if (ctptype == 4 || ctptype == 5) {
                if (isUploadParamIsXML)
                    cdt = UploadXMLUtil.buileUploadXMLInfoV3(vc);
                else
                    cdt = UploadXMLUtil.buileUploadJsonInfoV3(vc, dataType.equalsIgnoreCase("planinfo") ? "4" : "1", "");
            } else {
                // For other CTP types without XML, cdt stays "" and an empty body is encoded.
                if (isUploadParamIsXML) {
                    cdt = UploadXMLUtil.buileUploadXMLInfo(vc);
                }
            }
        }
        OTSLog.e("", "111----uploadCode--body--->" + cdt);
        // The body is encoded with the request URL, so the same URL must be used when sending it.
        String body = OTSCTPEncryptionUtil.encode(upcode, cdt);
        return body;
    }

    /**
     * get UploadUrl from the upload code response
     *
     * @return url
     */
    public String getUploadURL(String dataType, String responses, UploadConfig uploadConfig, String uploadID) {
        // The address is built from scratch below; the empty string is also what failed branches
        // return.
        String url = "";
        // Empty, "-1" and "500" replies are returned as they are, so callers receive the failure
        // marker instead of an address.
        if (!TextUtils.isEmpty(responses) && !responses.equals("-1") && !responses.equals("500")) {
            url = "";
        } else {
            return responses;
        }
        // In XML mode the id is the upload code as is for type 4, and the code plus ".upload"
        // otherwise; the Mos SDK always adds ".upload". For code "abc", type 4 gives "abc", and
        // type 4 with Mos gives "abc.upload".
        if (uploadConfig.isUploadParamIsXML()) {
            String id = "";
            if (TextUtils.isEmpty(uploadID)) {
                System.out.println("UploadServiceHelp-->error--> could not parse upload id: " + uploadID);
            } else {
                if (uploadConfig.getDebugCTPType() == 4) {
                    id = uploadID;
                } else {
                    id = uploadID + ".upload";
                }
                if (uploadConfig.isMosSDK()) {
                    id = uploadID + ".upload";
                }
            }
            // Without an id, "" is returned before encoding.
            if (TextUtils.isEmpty(id)) {
                System.out.println("UploadServiceHelp-->error--> could not get uploadURL: " + id);
                return url;
            } else {
                if (uploadConfig.getDebugCTPType() == 4) {
                    String uploadCodeURL = uploadConfig.getUploadCodeURL();
                    if (dataType.equalsIgnoreCase("planinfo")) {
                        url = UploadXMLUtil.getUploadCodePlaninfo(responses, false);
                    } else {
                        if (uploadConfig.isMosSDK()) {
                            url = uploadCodeURL.replace("/uploadapply.action", "") + "/" + id;
                        } else {
                            url = uploadCodeURL.replace("/request", "") + "/" + id;
                        }
                    }
                } else if (uploadConfig.getDebugCTPType() == 5) {
                    // Type 5 yields an address only for planinfo; other data types get "", which
                    // still goes through encoding below.
                    if (dataType.equalsIgnoreCase("planinfo")) {
                        url = uploadConfig.getUploadCodeURL() + "/" + id;
                    } else {
                        url = "";
                    }
                } else {
                    // Any other CTP type uses plain http to the configured upload host and port.
                    url = "http://" + uploadConfig.getUploadIp() + ":"
                            + uploadConfig.getUploadPort() + "/" + id;
                }
            }
        } else {
            // JSON mode ignores uploadID and reads the uploadcode field nested inside detail.
            url = UploadXMLUtil.parseJsonServiceStatus(responses, "detail");
            url = UploadXMLUtil.parseJsonServiceStatus(url, "uploadcode");
        }
        url = OTSCTPEncryptionUtil.encodeUrl(url);
        // Everything from "ts=" onward is dropped, so "...?a=1&ts=9" becomes "...?a=1&".
        if (url.contains("ts=")) {
            url = url.split("ts=")[0];
        }
        return url;
    }

    public String getUploadURL3(String dataType, UploadConfig uploadConfig, String prjCode, String upcode) {
        String url = "";
        if (uploadConfig.getUploadHBURL().endsWith("/")) {
            url = uploadConfig.getUploadHBURL() + prjCode + File.separator + upcode;
        } else {
            url = uploadConfig.getUploadHBURL() + File.separator + prjCode + File.separator + upcode;
        }
        OTSLog.e("UploadServiceHelp", "111----uploadFileImmediately--url before encode-->" + url);
        url = OTSCTPEncryptionUtil.encodeUrl(url);
        OTSLog.e("UploadServiceHelp", "111----uploadFileImmediately--url after encode-->" + url);
        return url;
    }

    /**
     * get upload code response
     */
    public String getuploadResponse(String upkg, String dataType, UploadConfig uploadConfig, boolean isUploadParamIsXML) {
        String upcode = "";
        //get complete uploadCode url
        if (uploadConfig.getDebugCTPType() == 4) {
            if (dataType.equalsIgnoreCase("planinfo")) {
                upcode = uploadConfig.getUploadCodeURL();
                upcode = upcode.replace(":9000/v3/ots/report/request", ":80/v3/ots/upload/request");
            } else {
                if (upkg.contains("com.evrerel.Mos")) {
                    upcode = uploadConfig.getUploadCodeURL();
                    upcode = upcode.replace(":9000/v3/ots/report/request", ":80/v3/ots/upload/request");
                } else {
                    upcode = uploadConfig.getUploadCodeURL();
                }
            }
        } else if (uploadConfig.getDebugCTPType() == 5) {
            // Type 5 uses the code URL for planinfo and the HB URL for all other data types.
            if (dataType.equalsIgnoreCase("planinfo")) {
                upcode = uploadConfig.getUploadCodeURL();
            } else {
                upcode = uploadConfig.getUploadHBURL();
            }
        } else {
            upcode = "http://" + uploadConfig.getUploadIp() + ":"
                    + uploadConfig.getUploadPort() + "/uploadapply.action";
        }
        // An empty URL stays "", and the body is still built and the request still attempted.
        if (TextUtils.isEmpty(upcode)) {
            LogUtil.log("UploadServiceHelp-->getCompleteUploadCodeURL-->error-->uploadCodeUrl is empty");
            upcode = "";
        } else {
            OTSLog.e("", "111---upload--code url-->" + upcode);
            // encrypt url
            upcode = OTSCTPEncryptionUtil.encodeUrl(upcode);
            if (upcode.contains("ts=")) {
                upcode = upcode.split("ts=")[0];
            }
        }
        OTSLog.e("", "111----uploadCode--url--encryption-->" + upcode);
        //get complete uploadCode body
        String body = buildUploadBody(isUploadParamIsXML, uploadConfig, upkg, dataType, upcode);
        OTSLog.e("", "111----uploadCode--body--Encryption-->" + body);
        // do upload request operation
        String res = UploadUtils.getOriginalUploadCode(upcode, body);
        // Empty and "-1" replies are returned undecoded so callers can recognise them.
        if (!TextUtils.isEmpty(res) && !res.equals("-1")) {
            //decrypt response result
            res = OTSCTPEncryptionUtil.decode(upcode, res);
            OTSLog.e("", "111----uploadCode----res->" + res);
        } else {
            return res;
        }

        String status;
        if (isUploadParamIsXML) {
            status = UploadXMLUtil.parseServiceStatus(res, "UploadApplyResponse", "Status");
        } else {
            status = UploadXMLUtil.parseJsonServiceStatus(res, "status");
        }
        // && binds tighter than ||, so the result becomes "500" when the status is "500" or when
        // the decrypted reply contains no "200" anywhere.
        if (!TextUtils.isEmpty(status) && status.equals("500") || !res.contains("200")) {
            res = "500";
        }
        return res;
    }

    /**
     * Uploads the existing files of the given paths and returns the decrypted response,
     * "500" on a service error or "" when nothing could be uploaded.
     */
    public String uploadFile(String url, List uploadPaths, int uuid, boolean isUploadParamIsXML) {
        // A null or empty path list leads to an empty result without any request.
        ArrayList requestBeans;
        if (uploadPaths == null || uploadPaths.size() == 0) {
            LogUtil.log("UploadServiceHelp-->warn-->uploadPaths is empty");
            requestBeans = null;
        } else {
            requestBeans = new ArrayList();
            int count = 0;
            // Blank paths and missing files are skipped, and count grows only for added files, so
            // part names run myFile0, myFile1 without gaps. If every path is skipped, the list is
            // empty but not null and is still sent.
            for (Object uploadPath : uploadPaths) {
                String path = (String) uploadPath;
                if (TextUtils.isEmpty(path)) {
                    LogUtil.log("UploadServiceHelp-->warn-->file path is invalid: " + path);
                    continue;
                }

                File file = new File(path);
                if (!file.exists()) {
                    LogUtil.log("UploadServiceHelp-->warn--> file is not exist :" + path);
                    continue;
                }
                UploadFileBean requestBean = new UploadFileBean("myFile" + count, file);
                requestBeans.add(requestBean);
                count++;
            }
        }

        String res;
        if(requestBeans==null) {
            res = "";
        } else {
            try {
                OTSLog.e("", "111----uploadfile-url-->" + url);
                res = UploadUtils.uploadFiles(url, requestBeans);
            } catch (Exception e) {
                LogUtil.log("UploadServiceHelp-->error-->upload failed:" + e.getMessage());
                res = "";
            }
            if (TextUtils.isEmpty(res)) {
                LogUtil.log("UploadServiceHelp-->warn-->upload result is empty: " + res);
                res = "";
            } else {
                OTSLog.e("", "111----uploadfile--res--encryption->" + res);
                // The reply is decoded with the same URL the files were sent to.
                res = OTSCTPEncryptionUtil.decode(url, res);
                OTSLog.e("", "111----uploadfile--res-->" + res);
                String status;
                if (isUploadParamIsXML) {
                    status = UploadXMLUtil.parseServiceStatus(res, "UploadFileResponse", "Status");
                } else {
                    status = UploadXMLUtil.parseJsonServiceStatus(res, "status");
                }
                LogUtil.log("UploadServiceHelp-->debug-->service status: " + status);
                // Only an explicit "500" status is mapped; unlike the code request, a reply
                // lacking "200" is not treated as a failure.
                if (!TextUtils.isEmpty(status) && status.equals("500")) {
                    res = "500";
                }
            }
        }
        return res;
    }


}
