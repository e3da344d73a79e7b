/*
 * Keeps the server endpoint URLs as mutable static strings, grouped in nested classes by feature.
 * Each nested class builds its URLs from SagaUrl.IP and SagaUrl.PORT only when the JVM first
 * initializes that class. After that, the URLs change only through that class's own update
 * methods. Callers that switch servers must therefore call updateIPAndPort and then each nested
 * updateUrls, or finish updateIPAndPort before any nested class is first touched.
 */
package com.chinamobile.ots.jcommon.saga.url;

/**
 * Saga URL
 */

public class SagaUrl {
    /**
     * Default host and port that most nested classes read during their static initialization.
     */
    public static String IP = "203.0.113.178";
    public static String PORT = "80";

    /**
     * Changes only these two fields. URLs already built inside nested classes keep the old address
     * until their own updateUrls runs.
     */
    public static void updateIPAndPort(String iPAddress, String port) {
        IP = iPAddress;
        PORT = port;
    }

    public static String apprendUrlUidProbeid(String uid, String probeid, String url) {
        String urlwithUidProbeid = url + "&uid=" + uid + "&probeid=" + probeid;
        return urlwithUidProbeid;
    }

    /**
     * Uses its own host and port rather than SagaUrl.IP and SagaUrl.PORT.
     */
    public static class MosURL {

        public static String MOS_IP_UPLOAD_WAV = "203.0.113.179";
        public static String MOS_PORT_UPLOAD_WAV = "7515";


        /**
         * Built once at class initialization, so later changes to MOS_IP_UPLOAD_WAV or
         * MOS_PORT_UPLOAD_WAV do not alter these two URLs.
         */
        public static String URL_UPLOAD_WAV = "http://" + MOS_IP_UPLOAD_WAV + ":" +
                MOS_PORT_UPLOAD_WAV + "/ctp/uploadSpecifiedFileApply";
        public static String URL_MOSCHECK_SCORE = "http://" + MOS_IP_UPLOAD_WAV + ":" +
                MOS_PORT_UPLOAD_WAV + "/ctp/getMOSFilesInfo";

        /**
         * Sets three URLs in other nested classes to fixed addresses and leaves MosURL's own
         * fields untouched. Reading those classes first runs their static initializers, and this
         * method then overwrites the result.
         */
        public static void updateUrls() {
            LoginUrl.LOGIN = "http://203.0.113.178:80/v2/ctp/service/loginCase.do";
            LicenseUrl.LICENSE_APPLY = "http://203.0.113.178:80/v2/ctp/service/createLicenseFile.do";
            ReportUploadUrl.REPORT_UPLOAD_URL = "http://203.0.113.172:7516/uploadapply.action";
        }


    }
    public static class LicenseUrl {
        //授权申请
        public static String LICENSE_APPLY = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/ctp/service/createLicenseFile.do";
        //授权文件下载
        public static String LISCENSE_DOWNLOAD_URL = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/ctp/loadLicenseUrl.do";

        //查询所属组织
        public static String LICENSE_GROUP_QUERY = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/test/device?type=orginfo";

        // 授权码校验
        public static String LICENSE_CODE_VERIFY = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/manage/registration?type=verify";

        /**
         * Rebuilds the four license URLs. The apply and download URLs switch to /v3 paths that
         * differ from their initial values.
         */
        public static void updateUrls(String iPAddress, String port) {
            //授权申请
            LICENSE_APPLY = "http://" + iPAddress + ":" + port + "/v3/ots/manage/registration?type=apply";
            //授权码校验
            LICENSE_CODE_VERIFY = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/manage/registration?type=verify";
            //授权文件下载
            LISCENSE_DOWNLOAD_URL = "http://" + iPAddress + ":" + port + "/v3/ots/manage/license?type=download";
            //查询所属组织
            LICENSE_GROUP_QUERY = "http://" + iPAddress + ":" + port + "/v3/ots/test/device?type=orginfo";
        }

    }

    /**
     * 备用机数量
     */
    public static class DevicestandbyUrl {

        //获取备用机
        public static String DEVICESTANDBY_QUERY = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/test/device?type=standby";

        /**
         * Rebuilds the standby-device query URL from the given host and port.
         */
        public static void updateUrls(String iPAddress, String port) {
            DEVICESTANDBY_QUERY = "http://" + iPAddress + ":" + port + "/v3/ots/test/device?type=standby";
        }

    }

    /**
     * 更新
     */
    public static class UpdateDeviceUrl {

        //更新设备信息
        public static String DEVICEURL = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/manage/update?type=deviceinfo";

        public static void updateUrls(String iPAddress, String port) {
            DEVICEURL = "http://" + iPAddress + ":" + port + "/v3/ots/manage/update?type=deviceinfo";
        }

    }

    /**
     * 版本更新Url
     */
    public static class VersionManagerUrl {
        // 版本号检查更新
        public static String VERSION = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/manage/update.cgi";

        public static void updateUrls(String iPAddress, String port) {
            VERSION = "http://" + iPAddress + ":" + port + "/v3/ots/manage/update.cgi";
        }

    }
    public static class LoginUrl {
        // 登录
        public static String LOGIN = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/manage/login";
        /**
         * Rebuilds LOGIN from SagaUrl.IP and SagaUrl.PORT, so a new address takes effect only
         * after updateIPAndPort has run.
         */
        public static void updateUrls(String iPAddress, String port) {
            LOGIN =  "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/manage/login";
        }

    }


    /**
     * 和任务相关的
     */
    public static class TaskUrl {
        //任务状态上传
        public static String TASK_STATE_UPLOAD = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/sync?type=status";

        //任务下载
        public static String TASK_DOWNLOAD = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/push?type=task";

        public static void updateUrls(String iPAddress, String port) {
            //任务状态上传
            TASK_STATE_UPLOAD = "http://" + iPAddress + ":" + port + "/v3/ots/remote/sync?type=status";
            //任务下载
            TASK_DOWNLOAD = "http://" + iPAddress + ":" + port + "/v3/ots/remote/push?type=task";
        }

    }

    /*
     * 引擎报告上传Url
     */
    public static class ReportUploadUrl {
        /**
         * Host and port split out of the report URL by updateReportUrls. They are not used to
         * rebuild either URL.
         */
        public static String REPORT_UPLOAD_IP = "203.0.113.178";
        public static String REPORT_UPLOAD_PORT = "9000";

        public static String REPORT_UPLOAD_URL = "http://" + REPORT_UPLOAD_IP + ":" + REPORT_UPLOAD_PORT + "/v3/ots/report/request";
        /**
         * Uses port 7000 regardless of REPORT_UPLOAD_PORT.
         */
        public static String HB_REPORT_UPLOAD_URL = "http://" + REPORT_UPLOAD_IP + ":7000/v3/ots/hb/upload/report";

        public static void updateReportUrls(String serverUrl) {
            if (serverUrl != null) {
                REPORT_UPLOAD_URL = serverUrl;
                if (serverUrl.contains("http://")) {
                    String subString = serverUrl.split("http://")[1];
                    subString = subString.split("/")[0];
                    String[] tempArray = subString.split(":");
                    REPORT_UPLOAD_IP = tempArray[0];
                    REPORT_UPLOAD_PORT = tempArray.length > 1 ? tempArray[1] : "80";
                }
            }
        }

        /**
         * Null is ignored. Otherwise the URL is stored as given, and the report host and port
         * fields are not touched.
         */
        public static void updateHBReportUrls(String serverUrl) {
            if (serverUrl != null) {
                HB_REPORT_UPLOAD_URL = serverUrl;
            }
        }
    }
    /*
     * IP搜索
     */
    public static class IPSearchUrl {
        //测速IP搜索
        public static String IP_SEARCH = "http://203.0.113.188:8008/v3/ots/iphelper/search_script?ip=";

        public static void updateUrls(String iPAddress, String port) {
            IP_SEARCH = "http://" + iPAddress + ":" + port + "/v3/ots/iphelper/search_script?ip=";
        }

        /**
         * Replaces the whole search URL verbatim, so the caller must keep the trailing "ip="
         * parameter.
         */
        public static void updateIPSearchUrl(String url) {
            IP_SEARCH = url;
        }
    }

    public static class SyncNetworkTimeUrl {
        public static String SYSCNETWORKTIMEURL = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/sync?type=date";

        public static void updateUrls(String iPAddress, String port) {
            SYSCNETWORKTIMEURL = "http://" + iPAddress + ":" + port + "/v3/ots/remote/sync?type=date";
        }

    }
    public static class SyncCasesUrl {
        public static String SYNCCASE = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/sync?type=testcase";
        public static String DOWNCASE = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/sync?type=caseDownload";

        public static void updateUrls(String iPAddress, String port) {
            SYNCCASE = "http://" + iPAddress + ":" + port + "/v3/ots/remote/sync?type=testcase";
            DOWNCASE = "http://" + iPAddress + ":" + port + "/v3/ots/remote/sync?type=caseDownload";
        }

    }

    /**
     * These URLs end in "prjcode=" or "?", so callers append their own parameters.
     */
    public static class SyncProjectUrl {
        public static String SYNCPRJDESC = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/sync/prj/info?prjcode=";
        public static String SYNCACCESSINFO = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/sync/tc/list?";
        public static String SYNCPRJCASE = "http://" + SagaUrl.IP + ":" + SagaUrl.PORT + "/v3/ots/remote/sync/tc/download?";

        public static void updateUrls(String iPAddress, String port) {
            SYNCPRJDESC = "http://" + iPAddress + ":" + port + "/v3/ots/remote/sync/prj/info?prjcode=";
            SYNCACCESSINFO = "http://" + iPAddress + ":" + port + "/v3/ots/remote/sync/tc/list?";
            SYNCPRJCASE = "http://" + iPAddress + ":" + port + "/v3/ots/remote/sync/tc/download?";
        }

    }


}
