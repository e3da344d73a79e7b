package com.chinamobile.ots.workflow.saga.synctask.bean;

/**
 * 工作计划配置: a plan's task.conf (JSON), the same file the engine runs as a TaskObject.
 */
public class DownloadTaskConf {

	private String taskname;
	private long taskID;
	private long excuteid;
	private int repeattimes;
	private int heartbeat;
	private long interval;
	private int resultType;

	public String getTaskname() {
		return taskname;
	}

	public long getTaskID() {
		return taskID;
	}

	public long getExcuteid() {
		return excuteid;
	}

	public int getRepeattimes() {
		return repeattimes;
	}

	public int getHeartbeat() {
		return heartbeat;
	}

	public long getInterval() {
		return interval;
	}

	public int getResultType() {
		return resultType;
	}
}
