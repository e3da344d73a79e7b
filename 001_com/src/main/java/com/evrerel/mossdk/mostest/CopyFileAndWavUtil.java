/*
 * Splits one call-test detail CSV into several shorter reports and registers each one. splitCsv
 * reads the call length through getCallTime, then, on a new thread, cuts the rows into a shared
 * header, groups of in-call rows and a shared footer. Each group is written to its own folder
 * together with copied companion files, zipped for upload and recorded in the database by
 * inseartCsv. Finally the per-report time list is trimmed to the number of recordings and handed
 * to MosHelper. The count and error fields are written by that thread.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class CopyFileAndWavUtil
{
	/**
	 * When this is set, only the first in-call row is skipped instead of callTime + 6 rows, and
	 * the footer's connect time is left unchanged.
	 */
	private boolean ISSERVER = false;

	/**
	 * When this is set, all in-call rows form a single report, which is closed at the hang-up
	 * line, with no skipping and no groups of nine.
	 */
	private boolean ISONCE = false;//录制单次

	private boolean ISCUT = false;
	
	private boolean MODLE_A2 = false;

	private int count;

	/**
	 * Both the original report folder and every split folder are resolved under this root, not
	 * beside the input file.
	 */
	private final String defaultPath = OTSDirManager.SD_PATH + "/cmri.ots/"+ OTSEngineConf.VERSION_CODE+"/detail_report/ThirdPart_Report/"+ MosHelper.APPID+"/00000000/";
	private ArrayList<String> loopList;

	private final String wavUploadPath = OTSDirManager.SD_PATH + "/cmri.ots/"+ OTSEngineConf.VERSION_CODE+"/uploadReceivewav/";

	private final String wavsavePath = OTSDirManager.SD_PATH + "/cmri.ots/"+OTSEngineConf.VERSION_CODE+"/log/voicemedia/";
	
	private final String csvUploadPath = OTSDirManager.SD_PATH + "/cmri.ots/"+OTSEngineConf.VERSION_CODE+"/upload/";

	private int totalCount;

	//录音时长
	private int time;

	//拨号时长
	private int callTime = 0;
	/**报告数据存储失败标识符*/
	public boolean error = false;
	
	public void setISSERVER(boolean isserver)
	{
		this.ISSERVER = isserver;
	}

	public void setMODLE_A2(boolean MODLE_A2)
	{
		this.MODLE_A2 = MODLE_A2;
	}

	//读取摘要获取拨号时长
	public void getCallTime(final String filepath){

		// Every occurrence of "detail.csv" in the path is replaced, so the summary is looked up
		// next to the detail file.
		String newPath = filepath.replace("detail.csv","summary.csv");
		MyLog.log(newPath);
		try {
		String summary = FileUtils.ReadFile(newPath,"gbk");

		MyLog.log(summary);

		// Index 1 is the text after the first time-header marker. A summary without that marker
		// throws here, and the catch turns this into the 6-second default.
		String content = summary.split("\n"+"\r"+"时间")[1];


		String calltime = ReportUtil.getValueMosReport("\n"+"\r"+"时间"+content,"接通时长(ms)");

		MyLog.log("calltime"+calltime);

			// Milliseconds become whole seconds, so "8500" gives 8. Zero, negative or unparsable
			// values, and a summary that is missing or lacks the marker, fall back to 6 seconds.
			int k = Integer.parseInt(calltime)/1000;

			if (k>0){
				callTime = k;
			}else{
				callTime =6;
			}

		}catch (Exception e){
			callTime =6;
		}

	}

	/**
	 * getCallTime runs on the calling thread, so callTime is set before the worker thread starts.
	 * The path must end in callType/date/folder/file, because those segments are read by position
	 * from the end.
	 */
	public void splitCsv(final String filepath, final Context ctx, final String requestType, final String caseName, final String endName, final int wavTime){
		loopList = new ArrayList<>();
		
		getCallTime(filepath);
		
		new Thread(){
			public void run()
			{
				try
				{

					String path = filepath;
					String[] split = path.split("/");
					String folderNmae = split[split.length-2];
					String calldate = split[split.length-3];
					String callType = split[split.length-4];
					File file1 = new File(path);
					StringBuffer sbhead = new StringBuffer();
					StringBuffer sbfoot = new StringBuffer();
					StringBuffer sbbody = new StringBuffer();
					FileInputStream in =new FileInputStream(file1);
					InputStreamReader Stream=new InputStreamReader(in, "gbk");
					BufferedReader reader=new BufferedReader(Stream);
					String s = null;
					int k = 0;//记录通话中次数
					int j = 0;//记录截取的行数
					boolean app = true;
					boolean appfoot = false;
					ArrayList<String> list = new ArrayList<>();
					if(MODLE_A2&&time>0){
						callTime = time;
					}
					try {
					while((s = reader.readLine()) != null)
					{

						// The header takes every line up to and including the first connect or
						// calling line, because app turns false only after that line has been
						// appended.
						if (app)
						{
							sbhead.append(s);
							sbhead.append("\n");
						}

						if (s.contains("我方摘机接通") || s.contains("正在呼叫"))
						{
							String head = sbhead.toString();
							app = false;
						}

						if (s.contains("通话中")||s.contains("呼叫中"))
						{
							if(ISONCE)
							{
								sbbody.append(s);
								sbbody.append("\n");
							}
							else{
								k++;
								// For example, callTime 6 gives tag 12, so rows from 13 onward are
								// kept, and 30 in-call rows leave 18, which make two groups of
								// nine. Rows left after the last full group of nine are not
								// written.
								int tag=ISSERVER ?  1:callTime+6;
								if (k>tag)
								{
									j++;
									sbbody.append(s);
									sbbody.append("\n");
									if ((j % 9) == 0)
									{
										list.add(sbbody.toString());
										sbbody = new StringBuffer();
									}
								}
							}
						}


						if (appfoot)
						{
							// The number before "ms" in the last space-separated token is reduced
							// by 2000, so 5300ms becomes 3300ms, and the line is rebuilt from its
							// first token.
							if (!ISSERVER)
							{
								if (s.contains("接通时长"))
								{
									String[] split1 = s.split(" ");
									int connectTime = Integer.parseInt(split1[split1.length - 1].split("ms")[0]);

									MyLog.log("接通时长:iiiiii" + connectTime);

									s= split1[0]+"  接通时长: "+(connectTime-2000)+"ms";
								}
							}
							sbfoot.append(s);
							sbfoot.append("\n");
						}
						// The first hang-up line opens the footer. The footer block above runs
						// before this check, so that line is appended only once, here.
						if (!appfoot && s.contains("挂断"))
						{
							if(ISONCE){
								String tail = sbbody.toString();
								list.add(tail);
							}
							sbfoot.append(s);
							sbfoot.append("\n");
							appfoot = true;
						}

					}

					} finally {
					in.close();
					Stream.close();
					reader.close();
					}
					count = list.size();
					MyLog.log("count:"+count);
					for (int i = 0; i < list.size(); i++){
						// Group i becomes folder F_i (counting from 1) beside the original folder
						// F, and its detail file is header, then group, then footer, written in
						// GBK.
						String mulu = defaultPath+callType+File.separator+calldate+File.separator+folderNmae+"_"+(i+1);
					
						
						CreatFile.createDir(mulu);
						
						File f = new File(mulu+File.separator+folderNmae+"_"+(i+1)+".detail.csv");
						FileOutputStream out = new FileOutputStream(f);
						out.write((sbhead+list.get(i)+sbfoot.toString()).getBytes("GBK"));
						out.close();

						File mon=new File(defaultPath+callType+File.separator+calldate+File.separator+folderNmae+File.separator+folderNmae+".monitor.csv");
						File sum=new File(defaultPath+callType+File.separator+calldate+File.separator+folderNmae+File.separator+folderNmae+".summary.csv");
						File dev=new File(defaultPath+callType+File.separator+calldate+File.separator+folderNmae+File.separator+folderNmae+".deviceinfo.csv");

						FileUtil.copyFile(mon,new File(mulu+File.separator+folderNmae+"_"+(i+1)+".monitor.csv"));
						FileUtil.copyFile(sum,new File(mulu+File.separator+folderNmae+"_"+(i+1)+".summary.csv"));


                        String name = folderNmae+"_"+(i+1);
                        // The second hyphen-separated field of the chunk name goes into loopList.
                        // A name without a hyphen throws here, which aborts the remaining groups;
                        // type is only logged.
                        String[] split1 = name.split("-");
                        String time = split1[1];
                        String string = split1[0];
                        String type = string.substring(9,14);
                        MyLog.log("插入OTS数据库的时间："+time);
                        MyLog.log("插入OTS数据库的type："+type);
                        loopList.add(time);

                        FileUtil.copyFile(dev,new File(mulu+File.separator+folderNmae+"_"+(i+1)+".deviceinfo.csv"));
					
						// Zipping runs after the detail file and all three copies exist, so a zip
						// failure throws and skips the database insert for this group.
						zipDIR(mulu, csvUploadPath+folderNmae+"_"+(i+1)+".zip");
						
						//插入数据库
						inseartCsv(mulu+File.separator+folderNmae+"_"+(i+1)+".summary.csv",ctx,requestType,caseName);

					}

					FileUtil.writeLog("split csv finish："+DateUtil.getCurrentSystemTime()+"\n"+"----------------");
					
				
					
					MyLog.log("loopList");

					//每9秒录音对应一份报告，余数超过7秒再算一份
					int kk = wavTime/9000;
					int jj = wavTime%9000;
					// For example, wavTime 25000 gives kk 2 and jj 7000, which is not above 7000,
					// so the result stays 2; wavTime 25001 gives 3.
					if (jj>7000){
						kk++;
					}
					MyLog.log("份数：："+kk);
					int loopSize = loopList.size();
					MyLog.log("loopSize::"+loopSize);

					FileUtil.writeLog("csvNum："+loopList.size()+"\n"+"wavNum："+kk);

					//报告份数多于录音份数时去掉多余的尾部
					if (loopList.size()>kk){
						// Entries are removed from the end: with loopSize 5 and kk 3, indexes 4
						// and then 3 are removed, leaving the first three times.
						for (int l=0;l<loopSize-kk;l++){
							loopList.remove(loopSize-l-1);
						}
					}
					if (loopList.size()<kk){
						MyLog.log("报告份数小于录音份数");
						FileUtil.writeLog("报告份数小于录音份数\n");
					}

					for (int i=0;i<loopList.size();i++){
						MyLog.log("loopList::"+loopList.get(i));
					}
					// This line is reached only when no exception occurred; on failure, error is
					// set instead and MosHelper receives no list.
					MosHelper.splitCsv_tag = true;
					MosHelper.setLoopList(loopList);
					
				}
				catch (Exception e)
				{
					e.printStackTrace();
					MyLog.log("复制报告异常"+e.toString());
					error = true;
				}
			}
		}.start();


	}

	/**
	 * Zips only the top-level files of sourceDIR, each under its bare name. The target file is
	 * created before the directory check, and the non-directory exception and I/O failures
	 * propagate to the caller.
	 */
	public void zipDIR(String sourceDIR,String targetZipFile)
	{
		FileOutputStream fop = null;
		ZipOutputStream out = null;
		BufferedInputStream origin = null;

		try{
			fop = new FileOutputStream(targetZipFile);
			out = new ZipOutputStream(new BufferedOutputStream(fop));

			int BUFFER_SIZE = 1024;
			byte[] buff = new byte[BUFFER_SIZE];
			File dir = new File(sourceDIR);
			if (!dir.isDirectory()){
				throw new IllegalArgumentException(sourceDIR + " is not a directory!");
			}

			File[] files = dir.listFiles();

			for (int i = 0; i < files.length; i++){
				FileInputStream fi = new FileInputStream(files[i]);
				origin = new BufferedInputStream(fi);

				ZipEntry entry = new ZipEntry(files[i].getName());

				out.putNextEntry(entry);

				int count;

				while ((count = origin.read(buff)) != -1)   {
					out.write(buff,0,count);
				}
				origin.close();
			}

			out.close();
		}catch (IOException e){
			System.out.println("打包ZIP包异常"+e.toString());
			throw new IllegalStateException("打包ZIP包异常", e);
		}
	}

	public void inseartCsv(String path,Context act,String requestType,String caseName){
		// Everything before the first "summary" in the path is passed on, which gives a prefix
		// ending in "F_i.".
		ReportDetail detail0 = ReportUtil.buildReportDetail(act, path.split("summary")[0]);

		// lastpart is the last hyphen-separated field of the name before ".summary", and it is
		// stored together with the fixed status text below.
		String[] lastparts = path.split(".summary")[0].split("-");
		String lastpart = lastparts[lastparts.length-1];
		MyLog.log("detail::lastpart：：："+lastpart);
		Mossdk_Database mDBHelper = Mossdk_Database.getInstance(act);
		mDBHelper.insertReportdetail(detail0.getLongitude(),detail0.getLatitude(),lastpart,
				detail0.getIsSuccess(),detail0.getAddress(),detail0.getTesttimelong(),
				detail0.getReportPath(),detail0.getNetType(),caseName,"等待打分",requestType,detail0.getPhonetimelong());
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	public void setError(boolean error)
	{
		this.error = error;
	}

	public int getTime()
	{
		return time;
	}


	public void setISCUT(boolean cut)
	{
		this.ISCUT = cut;
	}
	
	public void setISONCE(boolean once)
	{
		this.ISONCE = once;
	}

	public boolean getISCUT()
	{
		return this.ISCUT;
	}

	public int getCount()
	{
		return this.count;
	}

	public boolean getError()
	{
		return this.error;
	}

	public int getTotalCount()
	{
		return this.totalCount;
	}

	public boolean getOnce()
	{
		return ISONCE;
	}

}
