/*
 * Process-wide entry point for MOS results: it starts and stops the background polling thread and
 * reads or updates stored scores through Mos_Database. The single instance keeps the Context from
 * the first getInstance call; contexts passed later are ignored.
 */
package com.chinamobile.ots.upload.wav;

import android.content.Context;
import android.database.Cursor;

import com.chinamobile.ots.upload.wav.db.Mos_Database;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 获取MOS结果总控管理类.
 * 
 *获取查询到的mos结果，包括循环查询mos结果
 */
public class MosCheckManager {
    
    private static MosCheckManager instance = null;
    private Cursor mCursor;
    private Context context = null;
    private MosCheckManagerThread myFS;

    private MosCheckManager(Context context) {
        this.context = context;
    }

    public static synchronized MosCheckManager getInstance(Context context) {
        if (MosCheckManager.instance == null) {
            instance = new MosCheckManager(context);
        }
        return instance;
    }

    /**
     * Each call starts a new thread and keeps only the latest in myFS, so stopMosCheckThread
     * reaches only that one.
     */
    public void startMosCheckThread(String appID, IMosCheckLoopListener listener) {
        myFS = new MosCheckManagerThread(context, DeviceInfoUtil.getIMEI(context), appID, listener);
        myFS.start();
    }

    public void stopMosCheckThread() {
        if (myFS != null) {
            myFS.stopThread();
        }
    }
    
    /**
     * For each tag with rows, adds one bean built from the last row the cursor returns (column 0
     * time, 1 tag, 2 score); tags with no rows add nothing, so the list can be shorter than the
     * input.
     */
    public List<MosBean> getMos(String[] tag){
        MosBean mosbean=null;
        List<MosBean> mosList = new ArrayList<MosBean>();       
        for(int i=0;i<tag.length;i++){
              mCursor = Mos_Database.getInstance(context).selectmos(tag[i]);
              if(mCursor != null&& !(mCursor.getCount()==0)){
                while (mCursor.moveToNext()) { 
                    mosbean=new MosBean();
                  mosbean.setMosScore(mCursor.getString(2));
                  mosbean.setMosTag(mCursor.getString(1));
                  mosbean.setMosTime(mCursor.getString(0));
            	};           	                 
                mosList.add(mosbean);
              }
              if (mCursor != null) {
                  mCursor.close();
                  mCursor = null;
              }
        }   
        return mosList;
        
    }
    public void updateMos(String mosscore, String tag){
              
              Mos_Database.getInstance(context).updatemosstatus(mosscore, tag);       
          
    }
}
