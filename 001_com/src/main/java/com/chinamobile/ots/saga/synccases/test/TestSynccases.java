/*
 * Runs a case sync from the command line. It turns on debug logging and points the sync-case URLs
 * at the server named by the saga.ip and saga.port system properties. It then registers the test
 * callback and starts syncing into a testsynccases folder under the working directory.
 */
package com.chinamobile.ots.saga.synccases.test;

import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

import java.io.File;

public class TestSynccases {

	//用例同步功能
	public static void main(String[] args) {
		IOTSLoggerConf.DEBUG = true;
		//更新服务器信息
		SagaUrl.SyncCasesUrl.updateUrls(System.getProperty("saga.ip", "203.0.113.10"), System.getProperty("saga.port", "81"));
		//设置回调类
		SyncCaseManager.getInstance().init(new TestSyncCaseCallback());
		//设置用例存放目录
		String synccasesPath = System.getProperty("user.dir")+File.separator+"testsynccases";
		System.out.println("synccases path--->"+synccasesPath);
		//调用同步用例功能
		SyncCaseManager.getInstance().synccases(synccasesPath,new LoggingSynccasesListener());
	}
}
