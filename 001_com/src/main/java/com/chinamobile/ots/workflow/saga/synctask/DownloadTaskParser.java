/*
 * Unzips downloaded task archives and reads each task folder into a DownloadTaskObject with a plan
 * ID and name, the folder path, the case paths and the parsed task.conf. After a download, each
 * archive is unzipped beside itself and takes the request's plan ID and name. A rescan lists a
 * folder and names each plan after its subfolder. Both paths end in the private parseTaskFolder.
 */
package com.chinamobile.ots.workflow.saga.synctask;

import com.chinamobile.ots.saga.downloadtask.DownloadTaskRequest;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jcommon.ZipUtil;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskConf;
import com.chinamobile.ots.workflow.saga.synctask.bean.DownloadTaskObject;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 任务文件解析器
 */
public class DownloadTaskParser {

	/**
	 * 通过下载的映射关系解压并解析任务文件
	 */
	public List<DownloadTaskObject> parseFileToTaskObject(Map<DownloadTaskRequest, String> downloadTaskMap) {
		// If unzipping fails, the derived folder path is still parsed, so an entry is added for
		// every map entry.
		Iterator<Map.Entry<DownloadTaskRequest, String>> iter =
				downloadTaskMap.entrySet().iterator();
		List<DownloadTaskObject> taskObjects = new ArrayList<DownloadTaskObject>();
		while (iter.hasNext()) {
			Map.Entry<DownloadTaskRequest, String> entry = iter.next();
			DownloadTaskRequest dtr = entry.getKey();
			String filepath = entry.getValue();
			String unzipTaskPath = unzipTaskFile(filepath);// 解压并删除zip文件
			taskObjects.add(parseTaskFolder(unzipTaskPath, dtr.getPlanid(), dtr.getName()));
		}
		return taskObjects;
	}

	/**
	 * 解析默认的目录地址，返回所有工作计划对象
	 */
	public List<DownloadTaskObject> parseTaskFolder() {
		return parseTaskFolder(DataCenter.getInstance().getThirdPartyTaskDownloadPath());
	}

	/**
	 * 解析目录中的所有工作计划文件夹，目录地址为空时返回null
	 * @param folderPath 本轮第三方任务所在的目录
	 */
	public List<DownloadTaskObject> parseTaskFolder(String folderPath) {
		List<DownloadTaskObject> taskObjects = null;
		// Null or empty path gives null, but a missing or unreadable folder gives an empty list,
		// so callers must handle both.
		if(TextUtils.isEmpty(folderPath)){
			return taskObjects;
		}
		
		File taskFolder = new File(folderPath);
		File[] taskFiles = taskFolder.listFiles();
		taskObjects = new ArrayList<DownloadTaskObject>();
		// 目录不存在或无法读取
		if(taskFiles == null){
			return taskObjects;
		}
		// 遍历所有工作计划文件夹
		for(File f : taskFiles){
			// Every entry is parsed, plain files included; the empty plan ID makes the entry's
			// name serve as ID and name.
			DownloadTaskObject taskObj = parseTaskFolder(f.getAbsolutePath(), "", "");
			if(taskObj != null){
				taskObjects.add(taskObj);
			}
		}
		return taskObjects;
	}

	/**
	 * Unzips into a folder beside the zip named after it with ".zip" removed, e.g. /data/p1.zip
	 * goes to /data/p1, and returns that folder path.
	 */
	private String unzipTaskFile(String taskFilePath) {
		File taskFile = new File(taskFilePath);
		// 解压缩后的存放地址
		String plan_unzip_path = taskFile.getParent();
		// 将zip文件名去掉：zip
		String fileName = taskFile.getName().replace(".zip", "");
		// 解压缩后的地址拼装 zip所在目录/zip文件名
		plan_unzip_path=plan_unzip_path+File.separator+fileName;
		
		// The zip is deleted only when unZip reports success.
		if(ZipUtil.unZip(taskFile.getAbsolutePath(), plan_unzip_path ))
			taskFile.delete();
		
		return plan_unzip_path;
	}

	/**
	 * 解析单个工作计划目录，读取其中的case列表和task.conf配置，
	 * 		目录地址为空时返回null
	 * @param taskUnzipFath 工作计划解压后所在的目录
	 */
	private DownloadTaskObject parseTaskFolder(String taskUnzipFath, String planID, String planName) {
		DownloadTaskObject dtObject = null;
		if(TextUtils.isEmpty(taskUnzipFath)){
			return dtObject;
		}
		
		if(TextUtils.isEmpty(planID)){
			// 未指定计划ID时，使用目录名作为计划ID和名称
			planID = taskUnzipFath.substring(taskUnzipFath.lastIndexOf("/")+1);
			planName = planID;
		}
		
		// A missing case subfolder becomes an empty array, so the case list is empty, not null;
		// listFiles returns entries in no set order.
		File[] taskCaseList = new File(taskUnzipFath+"/case").listFiles();
		if(taskCaseList == null){
			taskCaseList = new File[0];
		}
		List<File> caseFilelist = Arrays.asList(taskCaseList);
		List<String> casePathlist = new ArrayList<String>();
		for(File f : caseFilelist){
			casePathlist.add(f.getAbsolutePath());
		}
		String taskconf = FileUtils.ReadFile(taskUnzipFath+"/task.conf", null);
		OTSLog.e("", "111-----taskconf-->"+taskconf);
		DownloadTaskConf planConf = null;
		// With no task.conf text the conf stays null; malformed JSON makes Gson throw out of this
		// method.
		if(!TextUtils.isEmpty(taskconf)){
			//转换task.conf
			Gson gson = new Gson();
			planConf = gson.fromJson(taskconf, DownloadTaskConf.class);
		}
		dtObject = new DownloadTaskObject();
		dtObject.setPlanID(planID);
		dtObject.setPlanName(planName);
		dtObject.setPlanFilePath(taskUnzipFath);
		dtObject.setCaselist(casePathlist);
		dtObject.setPlanConf(planConf);
		return dtObject;
	}
	
}
