package com.chinamobile.ots.saga.downloadtask;

/**
 * One plan to download: its id, its name, and the remote path whose last segment names the local
 * file.
 */
public class DownloadTaskRequest {
	private String planid;
	private String name;
	private String path;

	public DownloadTaskRequest(String planid, String name, String path) {
		this.planid = planid;
		this.name = name;
		this.path = path;
	}

	public String getPlanid() {
		return planid;
	}

	public String getName() {
		return name;
	}

	public String getPath() {
		return path;
	}
}
