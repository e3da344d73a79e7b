/*
 * Background poller that, after a 6 second start delay, every 30 seconds collects the tags still
 * marked "waiting" in Mos_Database and asks the MOS service for all their scores in one request.
 */
package com.chinamobile.ots.upload.wav;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.upload.wav.db.Mos_Database;

import java.util.ArrayList;
import java.util.List;

/**
 * 循环请求需要获取MOS结果的wav文件并获取结果
 */
public class MosCheckManagerThread extends Thread {

    private Context mContext;
    /**
     * Pause in milliseconds between checks.
     */
    private long time = 30000;
    /**
     * Volatile so a stopThread call from another thread is seen; the loop ends only after the
     * current check and sleep finish, up to about 30 seconds later.
     */
    private volatile boolean isInterval = true;
    private String devImei = "";
    private String appid = "";
    
    private List<String> listTemp;
    private Cursor mCursor;
    private IMosCheckLoopListener listener = null;
    public MosCheckManagerThread(Context mContext, String devImei, String appid, IMosCheckLoopListener listener) {
        this.mContext = mContext;
        this.devImei = devImei;
        this.appid = appid;
        this.listener = listener;
    }

    public void stopThread() {
        isInterval = false;
    }

    @Override
    public void run() {
        super.run();
        
        try {
            Thread.sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        while (isInterval) {            
            executeCheck();          
            // An interrupt only cuts the sleep short; the loop keeps running until the flag is
            // cleared.
            try {
                Thread.sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * 遍历数据库中未获取到MOS结果的WAV文件并发出请求
     */
    public void executeCheck() {
      
      listTemp =new ArrayList<String>();  
      mCursor = Mos_Database.getInstance(mContext).selectmosstatus();
      if(mCursor != null && !(mCursor.getCount()==0)){
          while (mCursor.moveToNext()) {
              String tag = mCursor.getString(1);
              String status = mCursor.getString(2);
              // Only rows whose status column is exactly "waiting" are requested; cursor column 1
              // holds the tag.
              if(status.equals("waiting")){
                  listTemp.add(tag);
              }
            };
            if(listTemp.size()>0){
           	 MosCheckHttpExecute.getMos(mContext, devImei, appid,listTemp, listener); 
             }
      }
      if (mCursor != null) {
          mCursor.close();
          mCursor = null;
      }         
    }
}
