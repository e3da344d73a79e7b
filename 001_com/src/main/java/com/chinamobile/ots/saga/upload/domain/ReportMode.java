package com.chinamobile.ots.saga.upload.domain;

import com.chinamobile.ots.saga.upload.utils.CommonUtils;
import com.chinamobile.ots.saga.upload.utils.FileUtils;
import com.chinamobile.ots.util.jcommon.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Queue of archive names waiting for upload in uploadDir, plus the status file there that records
 * them. fileNames stays null until addNames or setFileNames sets it.
 */
public class ReportMode extends CompressMode {
	/**
	 * 压缩文件名集合<br>
	 * 元素是String,表示压缩包名称
	 */
	private ArrayList fileNames;

	/** app逻辑ID */
	private String appId;

	/** 工程编号 */
	private String prjCode = "";

	/** 任务编号 */
	private String regionCode = "";

	/** 待上传的压缩文件目录 */
	public String uploadDir = "";

	/** 上传状态文件名称 */
	public String statusName = "";

	/**
	 * constructor.
	 */
	public ReportMode(String dir, String statusFname) {
		this.uploadDir = dir;
		this.statusName = statusFname;
	}

	/**
	 * 检查是否达到上传要求的文件数量。
	 * @param needUploadCount 文件数量上限
	 * @return 如果存储文件的个数超过 {@code needUploadCount}，则返回true;
	 */
	public boolean isMaximizing(int needUploadCount) {
		boolean result = false;
		if (fileNames.size() > needUploadCount) {
			result = true;
		}
		return result;
	}

	/**
	 * 增加待上传的文件名称。
	 * @param fname
	 * @return 返回 false表示上传队列中的文件数量达到上限值 {@code needUploadCount}
	 */
	public boolean addNames(String fname, int needUploadCount) {
		boolean result = false;
		if (fileNames == null) {
			fileNames = new ArrayList();
		}
		// Passing needUploadCount - 1 caps the list at needUploadCount names. With 3, sizes 0, 1
		// and 2 accept a name and size 3 refuses it.
		if (!isMaximizing(needUploadCount - 1)) {
			fileNames.add(fname);
			result = true;
		}
		return result;
	}

	public String getAppID() {
		return this.appId;
	}

	public void setAppID(String appID) {
		// Stores the value as returned by CommonUtils.getAppid, so getAppID may differ from the
		// argument given here.
		this.appId = CommonUtils.getAppid(appID);
	}

	/**
	 * @return 待上传的文件名称
	 */
	public ArrayList getFileNames() {
		return fileNames;
	}

	public void setFileNames(ArrayList fns) {
		this.fileNames = fns;
	}

	/**
	 * return null.
	 */
	@Override
	public ArrayList getFilePathes() {
		// Always null here; the files of this mode come from getFiles.
		return null;
	}

	/**
	 * @return 待上传的文件对象
	 */
	@Override
	public ArrayList getFiles() {
		ArrayList result = new ArrayList();
		Iterator<String> iter = fileNames.iterator();
		String temp = "";
		while (iter.hasNext()) {
			temp = iter.next();
			// Names resolve against uploadDir, and names whose file no longer exists are left out
			// of the result.
			File f = new File(uploadDir, temp);
			if (f.exists()) {
				result.add(f);
			}
		}
		return result;
	}

	/**
	 * @return 工程编号
	 */
	public String getPrjCode() {
		return this.prjCode;
	}

	/**
	 * 设置工程编号
	 * @param parPrjCode 工程编号
	 */
	public void setPrjCode(String parPrjCode) {
		this.prjCode = parPrjCode;
	}

	/**
	 * @return 任务编号
	 */
	public String getRegionCode() {
		return this.regionCode;
	}

	/**
	 * 设定任务编号.
	 * @param taskCode 任务编号
	 */
	public void setRegionCode(String taskCode) {
		regionCode = taskCode;
	}

	/**
	 * 从上传状态文件中移除fileNames中的文件记录，并删除对应的压缩文件。
	 * @param isDel 是否执行同步和删除
	 */
	public void synUploadInfo(boolean isDel) {
		if (isDel) {
			//++同步数据文件状态;
			String str = FileUtils.ReadFile(uploadDir + File.separator + statusName, "UTF-8");
			if (!TextUtils.isEmpty(str)) {
				// Entries in the status file are separated by ";". An entry is dropped when it
				// equals a queued name, ignoring surrounding whitespace.
				String[] strs = str.split(";");
				boolean delFlag = false;
				StringBuffer newFil = new StringBuffer();

				for (int i = 0, m = strs.length; i < m; i++) {
					delFlag = false;
					Iterator<String> items = fileNames.iterator();

					String tmp = "";
					while (items.hasNext()) {
						tmp = items.next();
						delFlag |= strs[i].trim().equals(tmp);
					}
					if (!delFlag) {
						newFil.append(strs[i] + ";");
					}
				}
				// The status file is deleted, then written again with only the kept entries, each
				// ending in ";". When it reads as empty it is left untouched.
				FileUtils.delFile(uploadDir + File.separator + statusName);
				FileUtils.WriteFile(uploadDir, statusName, newFil.toString(), true);
			}
			//--同步数据文件状态;

			//++同步压缩文件;
			ArrayList uploadedFiles = this.getFiles();
			Iterator<File> itor = uploadedFiles.iterator();
			while (itor.hasNext()) {
				File tmp = itor.next();
				if (tmp.exists()) {
					tmp.delete();
				}
			}
			//--同步压缩文件;
		}
	}

}
