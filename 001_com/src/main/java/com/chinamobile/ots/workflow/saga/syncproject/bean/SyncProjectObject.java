/*
 * Holds one synced project's data as public fields that callers fill and read directly, with no
 * checks.
 */
package com.chinamobile.ots.workflow.saga.syncproject.bean;

import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;
import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;

import java.util.ArrayList;

/**
 * 该类存储每条工程信息的数据，例如工程目录、工程中所包含的所有case的目录等。
 */
public class SyncProjectObject {
	/**gzip解压的project的目录，比如root目录（filedir-data）-/project/工程文件夹名*/
	public String projectPath;

	/**工程中case的全路径，比如root目录（filedir-data）-/case/0a080802016bf24a502eb49d2e50e758491be6cd（caseid）， 该目录中含有case.conf等文件*/
	public ArrayList<String> projectCasesPath;

	/**描述文件，其中包含对一个工程中所包含的所有对象的描述，比如project，及其它所有对象的描述*/
	public ProjectDescBean descBean;

	/**工程的访问信息，包括uid，probeid，user等等信息*/
	public ProjectAccessInfoBean accessInfo;

	@Override
	public String toString() {
		return projectPath;
	}
}
