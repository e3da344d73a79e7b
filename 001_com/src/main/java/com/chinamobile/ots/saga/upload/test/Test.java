/*
 * Manual run of configuration updating. It fills an UploadConfig with placeholder values and
 * initializes UploadManager with it and a null second argument. After a two-second wait, it passes
 * a second config with only the app UID and upload code URL set to updateUploadConfig, then prints
 * that config's app UID.
 */
package com.chinamobile.ots.saga.upload.test;

import com.chinamobile.ots.saga.upload.UploadConfig;
import com.chinamobile.ots.saga.upload.UploadManager;
import com.chinamobile.ots.util.jlog.IOTSLoggerConf;

public class Test {
	public static void main(String[] args){
		IOTSLoggerConf.DEBUG = true;
		
		UploadConfig uc = new UploadConfig(true);
		uc.setDebugCTPType(5);
		uc.setUploadCodeURL("setUploadCodeURL");
		uc.setUploadHBURL("setUploadHBURL");
		uc.setAppUID("setAppUID");
		uc.setProbeID("setProbeID");
		uc.setDefaultAppid("setDefaultAppid");
		uc.setDevImei("setDevImei");
		uc.setDevMAC("setDevMAC");
		uc.setDevModel("setDevModel");
		uc.setDevType("Mobile");
		uc.setUploadDir("setUploadDir");
		uc.setUploadParamIsXML(false);
		
		UploadManager.getInstance().init(uc,null);
		
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		
		UploadConfig config = new UploadConfig();
		config.setAppUID("setAppUID6");
		config.setUploadCodeURL("setUploadCodeURL1");
		
		UploadManager.getInstance().updateUploadConfig(config,false);
		
		
		System.out.println("1---config-->"+config.getAppUID());
		
	}
}
