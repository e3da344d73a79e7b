/*
 * Rebuilds SyncProjectObject entries from folders that the sync chain has already written to disk.
 * parseProjectFolder walks the directory tree. It treats any folder that directly holds a file
 * named exactly prj.desc as a project and descends into every other folder.
 * parseProjectFolderToObj then loads each project's description and access info from JSON and
 * records its subfolders as case paths.
 */
package com.chinamobile.ots.workflow.saga.syncproject;

import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析项目数据
 *
 */
public class SyncProjectParser {

    /**
     * 解析项目所在的目录文件夹
     * return 包含项目描述、访问信息和案例路径的项目对象列表
     */
    public static List<SyncProjectObject> parseProjectFolder(String projectPath) {

        // Returns null, not an empty list, for an empty path or an empty or unreadable directory,
        // so the recursion below has to check for it.
        if (TextUtils.isEmpty(projectPath)) {
            return null;
        }
        File dir = new File(projectPath);
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        List<SyncProjectObject> res = new ArrayList<SyncProjectObject>();
        for (File f : files) {
            // Plain files at this level are ignored. Project folders are not searched any deeper,
            // so root/pkg/P01-<millis> is found by descending into pkg and stopping at
            // P01-<millis>.
            if (!f.isFile()) {
                if (isProjectFolder(f)) {
                    SyncProjectObject projectObj = parseProjectFolderToObj(f);
                    if (projectObj != null) {
                        res.add(projectObj);
                    }

                } else {
                    List<SyncProjectObject> sub_res = parseProjectFolder(f.getAbsolutePath());
                    if (sub_res != null) {
                        res.addAll(sub_res);
                    }
                }
            }
        }

        return res;
    }

    /**
     * 把项目目录解析成项目对象
     */
    private static SyncProjectObject parseProjectFolderToObj(File projectFolder) {

        File[] files = projectFolder.listFiles();
        if (files == null || files.length == 0) {
            return null;
        }

        Gson gson = new Gson();
        ProjectDescBean desc = null;
        ProjectAccessInfoBean access = null;
        ArrayList<String> casePaths = new ArrayList<String>();

        for (File f : files) {
            if (f.isFile()) {
                String temp = null;
                // Matching here uses contains, while isProjectFolder uses an exact name. If
                // several files match, the one listed last wins.
                if (f.getName().contains(SyncProjectController.PRJ_DESC_NAME)) {
                    temp = FileUtils.ReadFile(f.getAbsolutePath(), "utf-8");
                    desc = gson.fromJson(temp, ProjectDescBean.class);

                } else if (f.getName().contains(SyncProjectController.ACCESS_INFO_NAME)) {
                    temp = FileUtils.ReadFile(f.getAbsolutePath(), "utf-8");
                    access = gson.fromJson(temp, ProjectAccessInfoBean.class);

                }

            } else {
                // Each subfolder counts as one case path; unmatched files are skipped.
                casePaths.add(f.getAbsolutePath());
            }
        }

        SyncProjectObject projectObj = new SyncProjectObject();
        // desc or access stays null when its file is absent.
        projectObj.descBean = desc;
        projectObj.accessInfo = access;
        projectObj.projectPath = projectFolder.getAbsolutePath();
        projectObj.projectCasesPath = casePaths;

        return projectObj;
    }

    /**
     * Checks only the folder's direct children for the exact name prj.desc.
     */
    private static boolean isProjectFolder(File file) {
        boolean res = false;
        if (file.isFile()) {
            return false;
        }
        File[] files = file.listFiles();
        if (files == null || files.length == 0) {
            return res;
        }

        for (File f : files) {
            if (f.getName().equals(SyncProjectController.PRJ_DESC_NAME)) { //PRJ_DESC_NAME ==> prj.desc
                return true;
            }
        }

        return res;
    }

}
