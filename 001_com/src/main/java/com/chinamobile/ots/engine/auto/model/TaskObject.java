package com.chinamobile.ots.engine.auto.model;

import java.io.File;
import java.util.List;

/**
 * 远程任务对象: one plan as read from its task.conf (JSON), with its cases in the folder "case"
 * beside it. CaseFileParser.parseFilesToTaskObjects fills scriptFile from scriptitem.
 */
public class TaskObject {

	private String taskname;

	private long taskID;

	private long excuteid;

	private int repeattimes = 1;

	/** 1: 执行中周期上报状态 */
	private int heartbeat;

	/** 任务间隔/状态上报周期(ms) */
	private long interval;

	/** 0: 报告自动上传 */
	private int resultType;

	public List<TaskItem> taskItemList;

	public List<TaskItemV3> taskItemListV3;

	public static class TaskItem {
		public String scriptitem;
		public transient File scriptFile;
	}

	public static class TaskItemV3 {
		public String scriptitem;
		public transient File scriptFile;
	}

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
