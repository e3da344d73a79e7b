/*
 * Drives a project sync through SyncProjectManager as a chain of callbacks. The project
 * description is requested first and saved as prj.desc in a new timestamped folder. Next the
 * access info is requested and saved as access.info, and one case request is sent for each Android
 * release that matches this device's probe id and version. Results reach the caller through
 * OnSyncProjectListener. The controller is a lazily created singleton whose packageName, set by
 * init, names the download root, so init must run before any sync; updateSyncProjects reruns the
 * chain for stored projects whose update date on the server is newer.
 */
package com.chinamobile.ots.workflow.saga.syncproject;

import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.saga.syncproject.SyncProjectManager;
import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.saga.syncproject.bean.Release;
import com.chinamobile.ots.saga.syncproject.bean.TCList;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 同步项目控制器
 *
 */
public class SyncProjectController {

    /**
     * SyncProjectParser uses these same names to recognise and read saved project folders.
     */
    public static final String PRJ_DESC_NAME = "prj.desc";
    public static final String ACCESS_INFO_NAME = "access.info";

    /**
     * Created by getInstance and cleared by close; init returns this same field.
     */
    private static SyncProjectController instance;

    /**
     * packageName用作下载根目录保存，{OTS_SYNCCASE_DIR}/packageName/prjcode-timestamp
     */
    private String packageName;

    /**
     * Creates the controller on the first call and checks the field a second time inside the class
     * lock before creating it.
     */
    public static SyncProjectController getInstance() {
        if (instance == null) {
            synchronized (SyncProjectController.class) {
                if (instance == null) {
                    instance = new SyncProjectController();
                }
            }
        }
        return instance;
    }

    private SyncProjectController() {
    }

    /**
     * 初始化
     *
     * @param packageName {OTS_SYNCCASE_DIR}/packageName/prjcode-timestamp
     */
    public SyncProjectController init(String packageName) {
        this.packageName = packageName;
        // Each init hands the manager a new SyncProjectInitialization, which declares no members
        // of its own.
        SyncProjectManager.getInstance().init(new SyncProjectInitialization());
        return instance;
    }

    /**
     * 关闭同步项目模块
     */
    public void close() {
        SyncProjectManager.getInstance().close();
        // The next getInstance then builds a new controller whose packageName stays unset until
        // init runs again.
        instance = null;
    }

    /**
     * 开始项目同步
     */
    public void doSyncProject(final String prjCode, final String region, final OnSyncProjectListener listener) {
        doSyncProjectDesc(prjCode, new SyncProjectDescListener() {

            @Override
            public void onSyncProjectRequestSuccess(int responseCode, String result,
                                                    ProjectDescBean bean) {
                // An empty body is reported as an error, and nothing is written or requested after
                // it.
                if (TextUtils.isEmpty(result)) {
                    if (listener != null) {
                        listener.onSyncError("response is null");
                    }
                    return;
                }
                // Each sync gets a new folder, for example {OTS_SYNCCASE_DIR}/pkg/P01-<millis> for
                // package pkg and project P01, so repeated syncs of a project normally do not
                // share a folder.
                String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR + File.separator +
                        packageName + File.separator + prjCode + "-" + System.currentTimeMillis());
                File temp = new File(savePath);
                // mkdirs also creates any missing parent folders, so prj.desc can be written into
                // the new path.
                if (!temp.exists()) {
                    temp.mkdirs();
                }
                FileUtils.WriteFile(savePath, PRJ_DESC_NAME, result, "utf-8", false);
                // The same folder is passed on, so access.info and the downloaded cases land next
                // to prj.desc.
                syncAccessAndCase(prjCode, region, listener, bean, savePath);
            }

            @Override
            public void onSyncProjectRequestFailure(String msg) {
                if (listener != null) {
                    listener.onSyncError(msg);
                }
            }
        });

    }

    /**
     * 请求项目描述信息
     */
    public void doSyncProjectDesc(String projectCode, SyncProjectDescListener syncProjectDescListener) {
        SyncProjectManager.getInstance().syncProjectDesc(projectCode, syncProjectDescListener);
    }

    /**
     * 请求项目访问信息
     */
    public void doSyncProjectAccess(String projectCode, String region,
                                    SyncProjectAccessListener syncProjectAccessListener) {
        SyncProjectManager.getInstance().syncProjectAccess(projectCode, region, syncProjectAccessListener);
    }

    /**
     * 请求项目下案例
     *
     * @param caseBean savePath为空时使用 {OTS_SYNCCASE_DIR}/packageName/prjcode
     */
    public void doSyncProjectCase(ProjectCaseRequestBean caseBean,
                                  SyncProjectCaseListener syncProjectCaseListener) {
        // This default folder has no timestamp, unlike the one built in doSyncProject. It is used
        // only when the caller left savePath empty, and it is written into the caller's bean.
        String savePath = OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR + File.separator + packageName + File.separator + caseBean.projectCode);
        if (TextUtils.isEmpty(caseBean.savePath)) {
            caseBean.savePath = savePath;
        }
        SyncProjectManager.getInstance().syncProjectCase(caseBean, syncProjectCaseListener);

    }

    /**
     * 解析项目所在的目录文件夹，找到所有项目
     */
    public List<SyncProjectObject> parseProjectFolder(String projectPath) {
        return SyncProjectParser.parseProjectFolder(projectPath);
    }

    /**
     * 检查更新项目
     */
    public void updateSyncProjects(List<SyncProjectObject> prjObjs, final OnSyncProjectListener listener) {
        // Sends one description request for each stored project, keyed by the PRJ_ID read from its
        // saved prj.desc.
        for (int i = 0; i < prjObjs.size(); i++) {
            final SyncProjectObject obj = prjObjs.get(i);
            doSyncProjectDesc(prjObjs.get(i).descBean.PRJ_ID, new SyncProjectDescListener() {
                @Override
                public void onSyncProjectRequestSuccess(int code, String response, ProjectDescBean bean) {
                    // Both dates use the pattern yyyy-MM-dd HH:mm:ss. Only a strictly later server
                    // date starts a resync, so equal dates leave the project alone. A resync uses
                    // the region saved in access.info and writes into a new timestamped folder,
                    // not into the old one.
                    Date date1 = DateFormater.parse("yyyy-MM-dd HH:mm:ss", bean.UPD_DATE);
                    Date date2 = DateFormater.parse("yyyy-MM-dd HH:mm:ss", obj.descBean.UPD_DATE);

                    if (date1.after(date2)) {
                        String prjCode = bean.PRJ_ID;
                        String regionCode = obj.accessInfo.regionCode;
                        doSyncProject(prjCode, regionCode, listener);
                    }

                }

                // A failed check is ignored, and the listener gets no callback for that project.
                @Override
                public void onSyncProjectRequestFailure(String msg) {

                }
            });
        }

    }


    /**
     * Second stage of the chain, run only after prj.desc has been saved; descBean and savePath
     * come from that first stage.
     */
    private void syncAccessAndCase(final String prjCode, final String regionCode, final OnSyncProjectListener listener,
                                   final ProjectDescBean descBean, final String savePath) {

        doSyncProjectAccess(prjCode, regionCode, new SyncProjectAccessListener() {

            @Override
            public void onSyncProjectRequestSuccess(int code, String response, ProjectAccessInfoBean bean) {
                // An empty response ends the chain without any listener callback.
                if (TextUtils.isEmpty(response)) {
                    return;
                }
                // The caller's region is stored in the bean before saving, and updateSyncProjects
                // later reads it back to resync the project.
                bean.regionCode = regionCode + "";
                Gson gson = new Gson();
                String saveRes = gson.toJson(bean);
                FileUtils.WriteFile(savePath, ACCESS_INFO_NAME,
                        saveRes, "utf-8", false);//保存access.info文件

                /*
				 * 下载项目下所有的case
				 */

                for (Release r : bean.RELEASE) {
                    // A new list is made for each release, so each group's request carries only
                    // that release's case names.
                    ArrayList<String> caseNames = new ArrayList<>();
                    // Releases for other systems are skipped without a warning; only Android
                    // releases go on to the probe check.
                    if (r.OS.equalsIgnoreCase("android")) {
                        //判定是否为支持的ProbeId和Probe版本
                        if (r.PROBEID.equals(DataCenter.getInstance().getProbeid())
                                && checkProbever(DataCenter.getInstance().getProbever(), r.PROBEVERSION)) {
                            // Null entries in the release's case list are left out of the request.
                            for (TCList tc : r.TC_LIST) {
                                if (tc != null) {
                                    caseNames.add(tc.TC);
                                }

                            }
                            // All groups share savePath, so every group's cases download into the
                            // same project folder.
                            final ProjectCaseRequestBean caseBean = new ProjectCaseRequestBean();
                            caseBean.group = r.GROUP;
                            caseBean.projectCode = prjCode;
                            caseBean.region = regionCode;
                            caseBean.stype = "release";
                            caseBean.caseName = caseNames.toArray(new String[]{});
                            caseBean.savePath = savePath;
                            doSyncProjectCase(caseBean, new SyncProjectCaseListener() {

                                @Override
                                public void onSyncProjectCaseStart(String[] caseName) {

                                }

                                @Override
                                public void onSyncProjectCaseFinish(List downloadFilePath,
                                                                    List failCaseNames) {
                                    if (listener != null) {
                                        listener.onSyncGroupFinish(caseBean, downloadFilePath, failCaseNames);
                                    }
                                }

                            });
                        } else {
                            if (listener != null) {
                                // Only an Android release whose probe id or version does not match
                                // gives this warning, and the loop still goes on to the remaining
                                // releases.
                                listener.onSyncWarn("incorrect OS or probeid or probever in file: " + ACCESS_INFO_NAME);
                            }
                        }
                    }

                }

                // This callback also runs when no release matched, passing the saved folder and
                // both beans.
                if (listener != null) {
                    listener.onSyncFinish(savePath, descBean, bean);
                }
            }

            // A trailing .* or .*.* in the access version widens the match. For 2.3.* the pattern
            // becomes 2.3 and device version 2.3.5 is cut at its last dot to 2.3, which matches.
            // For 2.*.* the pattern becomes 2 and the device version is cut at its first dot to 2.
            // With no wildcard the two strings must be equal, and an empty access version never
            // matches.
            private boolean checkProbever(String probever, String probeverInAccess) {
                boolean matchFlag = false;
                if (!TextUtils.isEmpty(probeverInAccess)) {
                    String probeverInAccessTemp = probeverInAccess;
                    String probeverTemp = probever;
                    // Because .*.* also contains .*, the first branch has to exclude it
                    // explicitly.
                    if (probeverInAccess.contains(".*") && !probeverInAccess.contains(".*.*")) {
                        probeverInAccessTemp = probeverInAccess.replace(".*", "");
                        probeverTemp = probever.substring(0, probever.lastIndexOf("."));
                    } else if (probeverInAccess.contains(".*.*")) {
                        probeverInAccessTemp = probeverInAccess.replace(".*.*", "");
                        probeverTemp = probever.substring(0, probever.indexOf("."));
                    }
                    if (probeverTemp.equals(probeverInAccessTemp)) {
                        matchFlag = true;
                    }
                }
                return matchFlag;
            }

            @Override
            public void onSyncProjectRequestFailure(String msg) {
                if (listener != null) {
                    listener.onSyncError(msg);
                }
            }
        });

    }


    /**
     * 项目下载情况回调
     *
     */
    public interface OnSyncProjectListener {

        /**
         * 项目描述和访问信息已保存，案例下载请求已全部发起
         *
         * @param savePath {OTS_SYNCCASE_DIR}/packageName/prjcode-timestamp
         */
        public void onSyncFinish(String savePath, ProjectDescBean desc, ProjectAccessInfoBean accessBean);

        /**
         * Forwarded from each group's case-finish callback, with the request bean that was sent,
         * the downloaded files and the case names that failed.
         */
        public void onSyncGroupFinish(ProjectCaseRequestBean caseBean,
                                      List<String> downloadFilePath,
                                      List<String> failCaseNames);

        /**
         * 下载过程出错
         */
        public void onSyncError(String errorMsg);


        /**
         * 下载过程异常，但不中断下载
         */
        public void onSyncWarn(String errorMsg);
    }
}
