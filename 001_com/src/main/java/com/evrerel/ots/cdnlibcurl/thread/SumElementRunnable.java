/*
 * Runs one download test of a page or file URL through native libcurl and hands the finished
 * record to a summary callback. run() registers an HttpCallBackInfoEntity in the lib map under the
 * thread id, fills its request fields, picks an .mp3 or .apk temp file name and starts the
 * download. It then polls each second until isSuccess leaves "--". After that it resolves DNS for
 * each redirect entry, copies the first entry's DNS values, stores the redirect list as JSON and
 * calls interfaces.getSumInfo when interfaces is non-null.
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
import com.evrerel.ots.cdnlibcurl.enity.HttpCallBackInfoEntity;
import com.evrerel.ots.cdnlibcurl.enity.RedirectInfoEnity;
import com.evrerel.ots.cdnlibcurl.util.HttpUtil;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;
import com.evrerel.ots.cdnlibcurl.util.UtilsMethod;
import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * 大页面请求线程
 */
public class SumElementRunnable implements Runnable{
    private  Context mContext=null;
    private  String remoteDownloadUrl="";
    private  String Cdnurl="";
	private LibcurlNativeMethod libcurlNativeMethod;
    private BreakSumInfoInter interfaces;//传递测试汇总信息的接口 
    public SumElementRunnable(String remoteDownloadUrl,String Cdnurl,Context context,BreakSumInfoInter interfaces,LibcurlNativeMethod libcurlNativeMethod){
		this.remoteDownloadUrl=remoteDownloadUrl;
		this.Cdnurl=Cdnurl;
		this.mContext =context;
		this.interfaces=interfaces;
		this.libcurlNativeMethod=libcurlNativeMethod;
	}
	@Override
	public void run() {
		 // The random UUID, not the thread id, goes into the temp file name, so two runs started
		 // in the same millisecond still get different files.
		 String uuid =UUID.randomUUID().toString();
		   String threadId = Thread.currentThread().getId()+"";
		   List<RedirectInfoEnity> redirect_info =new ArrayList<RedirectInfoEnity>();
		   DownProcessJsonEnity downProcessJsonEnity =new DownProcessJsonEnity();
		   HttpCallBackInfoEntity httpCallBackInfo=new HttpCallBackInfoEntity(redirect_info,downProcessJsonEnity);
		   DNSUtil dnsUtil=new DNSUtil();
		   new HttpUtil();
		   // The entity is registered first; the setters below reach it through
		   // getLibHashMap(threadId).
		   HttpCallBackEntity.getInstance().setLibHashMap(threadId,httpCallBackInfo);
		   httpCallBackInfo.setTestTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(System.currentTimeMillis()));
		   HttpCallBackEntity.getInstance().getLibHashMap(threadId).setFaBrose(remoteDownloadUrl);
		   HttpCallBackEntity.getInstance().getLibHashMap(threadId).setTargetURL(Cdnurl);
		   // Both flags are set to "1" on every run of this class.
		   HttpCallBackEntity.getInstance().getLibHashMap(threadId).setIsSubdomain("1");
		   HttpCallBackEntity.getInstance().getLibHashMap(threadId).setIsChildElements("1");
		   // Here the network type is read without first checking that a network is available.
		   HttpCallBackEntity.getInstance().getLibHashMap(threadId).setWebType(UtilsMethod.getCurrentNetworkUseMethoddispatchNetWorkTypes(mContext));
		   libcurlNativeMethod.globalInit();
		   OTSLog.i("111--", "lib加载超时时间====> "+TestSettings.getServicetesttimeout(), MainActivity.uuid1);
	       // The .apk name is used when the URL contains ".apk" or the hot resource type is
	       // "download"; every other case writes to .mp3. For example, a URL containing ".apk"
	       // gives <millis><uuid>.apk. The finish flag comes from
	       // TestSettings.getNeedservicetestfinish().
	       if(!Cdnurl.contains(".apk")&&!TestSettings.getHotrestype().equals("download")){
			   libcurlNativeMethod.doHttpDownload(HttpCallBackEntity.getInstance().getLibHashMap(threadId).getTargetURL().trim(), TestSettings.userAgent,TestSettings.getServicetesttimeout(),  TestSettings.getTempDir()+File.separator+System.currentTimeMillis()+uuid+".mp3" , TestSettings.getNeedservicetestfinish(),threadId,TestSettings.dexClassLoader);
	       }else{
				libcurlNativeMethod.doHttpDownload(HttpCallBackEntity.getInstance().getLibHashMap(threadId).getTargetURL().trim(), TestSettings.userAgent,TestSettings.getServicetesttimeout(),  TestSettings.getTempDir()+File.separator+System.currentTimeMillis()+uuid+".apk" , TestSettings.getNeedservicetestfinish(),threadId,TestSettings.dexClassLoader);
	       }
		   // The wait has no bound of its own: run() blocks until isSuccess changes from "--",
		   // logging on each one-second pass.
		   while(HttpCallBackEntity.getInstance().getLibHashMap(threadId).getIsSuccess().equals("--")){
				  OTSLog.i("111--", "libcurl 等待测试结果===> ",  MainActivity.uuid1);
			     try {
					  Thread.sleep(1000);
				    } catch (Exception e) {
					  e.printStackTrace();
	            }
			}
		   OTSLog.i("111--", "libcurl 调用停止方法完成==跳出循环=> ", MainActivity.uuid1);
		   OTSLog.i("111--", "Lib下载结束返回报告信息====》 "+HttpCallBackEntity.getInstance().getLibHashMap(threadId).getIsSuccess().equals("--"), MainActivity.uuid1);
		   if(!HttpCallBackEntity.getInstance().getLibHashMap(threadId).getIsSuccess().equals("--")){
			   int size=redirect_info.size();
			   for (int i =0; i < size; i++) {
		    		dnsUtil.obtainJsonDNSinfo(mContext,redirect_info.get(i));
	  				// Only the first redirect entry fills the summary DNS fields, after
	  				// obtainJsonDNSinfo has run on it; an empty list leaves them as they were.
	  				if(i==0){
	  					HttpCallBackEntity.getInstance().getLibHashMap(threadId).setDNSdelay(redirect_info.get(i).getDns_delay());
	  					HttpCallBackEntity.getInstance().getLibHashMap(threadId).setDNSHost(redirect_info.get(i).getDns_domain());
	  					HttpCallBackEntity.getInstance().getLibHashMap(threadId).setDNSIP(redirect_info.get(i).getDns_ip());
	  					HttpCallBackEntity.getInstance().getLibHashMap(threadId).setDNSserver(redirect_info.get(i).getDns_server());
	  					HttpCallBackEntity.getInstance().getLibHashMap(threadId).setAlias(redirect_info.get(i).getDns_cname());
	  				  }
			    	}
		            downProcessJsonEnity.setRedirect_info(redirect_info);
		            Gson gson =new  Gson();
		            OTSLog.i("111--", "子元素测试===的下载过程====》 "+gson .toJson(downProcessJsonEnity), MainActivity.uuid1);
		            HttpCallBackEntity.getInstance().getLibHashMap(threadId).setDownProcess(gson.toJson(downProcessJsonEnity));
		            // With no interface, the finished entity is built but passed nowhere from this
		            // method.
		            if(interfaces!=null){
		             interfaces.getSumInfo(HttpCallBackEntity.getInstance().getLibHashMap(threadId));
		             OTSLog.i("111--", "传递测试信息完成====》", MainActivity.uuid1);
		            }
		   }
		   if (redirect_info != null ) {
			   redirect_info.clear();
		   }
		   dnsUtil.clear();
		 }

}
