/*
 * Plain mutable holder for the progress of one case run: its id and type, its place among all
 * cases, its repeat round, and whether it has finished. toString prints every field for logs.
 * Nothing here checks that the index stays within the total count.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * 单条用例执行状态, handed to observers before each case starts.
 */
public class CaseExecuteStatusObject {

	private String execute_case_id;

	private String execute_case_type;

	private int execute_case_index;

	private int total_case_count;

	private int execute_case_repeattime;

	/**
	 * The accessors isExecuteFinish and setExecuteFinish follow the JavaBean boolean pattern, so
	 * bean tools see the property as executeFinish.
	 */
	private boolean isExecuteFinish;

	public String getExecute_case_id() {
		return execute_case_id;
	}

	public void setExecute_case_id(String execute_case_id) {
		this.execute_case_id = execute_case_id;
	}

	public String getExecute_case_type() {
		return execute_case_type;
	}

	public void setExecute_case_type(String execute_case_type) {
		this.execute_case_type = execute_case_type;
	}

	public int getExecute_case_index() {
		return execute_case_index;
	}

	public void setExecute_case_index(int execute_case_index) {
		this.execute_case_index = execute_case_index;
	}

	public int getTotal_case_count() {
		return total_case_count;
	}

	public void setTotal_case_count(int total_case_count) {
		this.total_case_count = total_case_count;
	}

	public int getExecute_case_repeattime() {
		return execute_case_repeattime;
	}

	public void setExecute_case_repeattime(int execute_case_repeattime) {
		this.execute_case_repeattime = execute_case_repeattime;
	}

	public boolean isExecuteFinish() {
		return isExecuteFinish;
	}

	public void setExecuteFinish(boolean isExecuteFinish) {
		this.isExecuteFinish = isExecuteFinish;
	}

	/**
	 * Lists all six fields in declaration order. Extend it when a field is added.
	 */
	@Override
	public String toString() {
		return "CaseExecuteStatusObject [execute_case_id=" + execute_case_id + ", execute_case_type="
				+ execute_case_type + ", execute_case_index=" + execute_case_index + ", total_case_count="
				+ total_case_count + ", execute_case_repeattime=" + execute_case_repeattime
				+ ", isExecuteFinish=" + isExecuteFinish + "]";
	}
}
