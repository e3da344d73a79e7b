/*
 * Runs one download test of a single resource URL and reports it. run() builds a
 * ResourceReportEntity around a new redirect list and download-process holder, registers it under
 * the current thread id and starts the native libcurl download. It then polls once a second until
 * the entity's isSuccess leaves "--". Once it does, run() resolves DNS for each redirect entry,
 * copies the first entry's DNS values onto the entity, stores the redirect list as JSON and passes
 * the entity to CDNSReport.addResourceReport.
 */
package com.evrerel.ots.cdnlibcurl.thread;

import android.content.Context;

import com.chinamobile.ots.nativemethod.LibcurlNativeMethod;
import com.evrerel.ots.cdn.dnslibcurl.BreakSumInfoInter;
import com.evrerel.ots.cdn.entity.TestSettings;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.dns.DNSUtil;
import com.evrerel.ots.cdnlibcurl.enity.DownProcessJsonEnity;
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackEntity;
import com.evrerel.ots.cdnlibcurl.enity.RedirectInfoEnity;
import com.evrerel.ots.cdnlibcurl.report.CDNSReport;
import com.evrerel.ots.cdnlibcurl.report.ResourceReportEntity;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;
import com.evrerel.ots.cdnlibcurl.util.UtilsMethod;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 网页请求线程独立测试单个URL
 */
public class ResElementRunnable  implements Runnable{
	
	private LibcurlNativeMethod libcurlNativeMethod;
	private  Context mContext=null;
	private  String remoteDownloadUrl="";
	private  String Cdnurl="";
	private     BreakSumInfoInter interfaces;//传递测试汇总信息的接口
	
	public ResElementRunnable(String remoteDownloadUrl,String Cdnurl,Context context,BreakSumInfoInter interfaces,LibcurlNativeMethod libcurlNativeMethod){
		this.remoteDownloadUrl=remoteDownloadUrl;
		this.Cdnurl=Cdnurl;
		this.mContext =context;
		this.interfaces=interfaces;
	    this.libcurlNativeMethod=libcurlNativeMethod;
	}
	@Override
	public void run() {
		// The thread id is the key for this run's entity and is also handed to the download call.
		// Every later read goes back through getHashMap(threadID), so two runs on one thread would
		// use the same key.
		String threadID = Thread.currentThread().getId()+"";
		List<RedirectInfoEnity> redirect_info =new ArrayList<RedirectInfoEnity>();
		DownProcessJsonEnity downProcessJsonEnity =new DownProcessJsonEnity();
		ResourceReportEntity resourceEntitys =new ResourceReportEntity(redirect_info,downProcessJsonEnity);
		DNSUtil dnsUtil=new DNSUtil();
		resourceEntitys.setFaBrose(remoteDownloadUrl);
		resourceEntitys.setTestTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		resourceEntitys.setResUrl(Cdnurl);
		HttpCallBackEntity.getInstance().setHashMap(threadID, resourceEntitys);
		// The network type is set only when a network is available; otherwise webType is left as
		// the entity had it.
		if(UtilsMethod.isNetworkAvailable(mContext)){
			HttpCallBackEntity.getInstance().getHashMap(threadID).setWebType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext));	
		}
		libcurlNativeMethod.globalInit();
		// The file name is the current milliseconds plus the thread id plus ".jpg".
		libcurlNativeMethod.doHttpDownload(HttpCallBackEntity.getInstance().getHashMap(threadID).getResUrl().trim(), TestSettings.userAgent,TestSettings.getServicetesttimeout(),  TestSettings.getTempDir()+File.separator+System.currentTimeMillis()+"_"+threadID+".jpg" , "false",threadID,TestSettings.dexClassLoader);
         OTSLog.i("111--", "TestSettings.getServicetesttimeout()====》 "+TestSettings.getServicetesttimeout(), MainActivity.uuid1);
		// The loop has no bound of its own: run() blocks until isSuccess on the registered entity
		// changes from "--", checking once a second.
		while(HttpCallBackEntity.getInstance().getHashMap(threadID).getIsSuccess().equals("--")){
			try {
				  Thread.sleep(1000);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 }
		if(!HttpCallBackEntity.getInstance().getHashMap(threadID).getIsSuccess().equals("--")){
   		    int size=redirect_info.size();
		    OTSLog.i("111--", "libcurl执行完成==已经跳出lib循环==准备执行其他测试=下载过程的数量》》 "+size, MainActivity.uuid1);
		    for (int i =0; i < size; i++) {
	    		// Each entry goes through obtainJsonDNSinfo before its DNS getters are read. Only
	    		// entry 0 supplies the summary DNS fields, so an empty list leaves them unset.
	    		dnsUtil.obtainJsonDNSinfo(mContext,redirect_info.get(i));
  				if(i==0){
  					HttpCallBackEntity.getInstance().getHashMap(threadID).setDNSdelay(redirect_info.get(i).getDns_delay());
  					HttpCallBackEntity.getInstance().getHashMap(threadID).setDnsRes(redirect_info.get(i).getDns_domain());
  					HttpCallBackEntity.getInstance().getHashMap(threadID).setDnsResIP(redirect_info.get(i).getDns_ip());
  					HttpCallBackEntity.getInstance().getHashMap(threadID).setDNSserver(redirect_info.get(i).getDns_server());
  					HttpCallBackEntity.getInstance().getHashMap(threadID).setAlias(redirect_info.get(i).getDns_cname());
  				  }
		    	}
		    OTSLog.i("111--", "下载过程==统计完成====准备写报告》》 ", MainActivity.uuid1);
            // The list is turned into a JSON string before the report call, so clearing it
            // afterwards leaves that string unchanged.
            downProcessJsonEnity.setRedirect_info(redirect_info);
            Gson gson =new  Gson();
            HttpCallBackEntity.getInstance().getHashMap(threadID).setDownProcess(gson.toJson(downProcessJsonEnity));
            CDNSReport.addResourceReport(HttpCallBackEntity.getInstance().getHashMap(threadID), interfaces);
		    }
          if(redirect_info!=null){
		    redirect_info.clear();
           }
          dnsUtil.clear();
	  }
}
