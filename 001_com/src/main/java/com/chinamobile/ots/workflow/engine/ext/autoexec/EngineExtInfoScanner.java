/*
 * Runs pending ".ext" records one after another for the current probe.
 * scanAndParseExtInfoJsonToObj gathers records not yet listed in the scan record file and appends
 * their prefixes to it, claiming them. Each record then goes to executeExtInfo, and the shared
 * listener's onFinish removes that prefix and starts the next one. isCurrentScanExecuteFinish
 * tells the collector's timer when a new scanner may be created, and stopScanExecuteExtInfoObj
 * stops the engine and clears the record file.
 */
package com.chinamobile.ots.workflow.engine.ext.autoexec;

import android.content.Context;

import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EngineExtInfoScanner
{
    /**
     * Holds the prefixes claimed by a pass and not yet finished, each followed by a comma, such as
     * "a,b,".
     */
    public final static String SCAN_RECORDFILE_NAME = "scanRecord.tmp";
    
    private boolean isInterruptScan = false;
    private AutoEngineManager scanEngineManager;
    /**
     * This starts true and turns false only while a pass has records to run.
     */
    private boolean isCurrentScanExecuteFinish = true;
    private int current_scan_index = 0;
    
    public boolean isCurrentScanExecuteFinish()
    {
        return isCurrentScanExecuteFinish;
    }
    
    public void scanAndExecuteEXTInfoObj(final Context context)
    {
        final List<ExtInfoCollectedFromEngine> extInfoObjs = scanAndParseExtInfoJsonToObj();
        current_scan_index = 0;
        isInterruptScan = false;
        isCurrentScanExecuteFinish = true;
        final int count = extInfoObjs.size();
        EngineExtInfoCollector.ExecuteExtPorcessListener listener = new EngineExtInfoCollector.ExecuteExtPorcessListener()
        {
            @Override
            public void onStart()
            {
            }
            
            @Override
            public void onFinish(boolean isInterrupt,
                    ExtInfoCollectedFromEngine extInfo)
            {
                OTSLog.e("",
                        "111----executeExtInfo--finish->" + current_scan_index);
                
                String scanTmp = FileUtils.ReadFile(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO)
                        + File.separator + SCAN_RECORDFILE_NAME, "utf-8");
                if (scanTmp != null
                        && scanTmp.contains(extInfo.namePrefix + ","))
                {
                    // The prefix is matched literally and only as a whole entry of the list.
                    scanTmp = ("," + scanTmp).replace("," + extInfo.namePrefix + ",", ",").substring(1);
                }
                FileUtils.WriteFile(
                        OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO),
                        SCAN_RECORDFILE_NAME, scanTmp, "utf-8", false);
                
                // Each onFinish starts the next record with this same listener, so records run
                // strictly in list order; the pass is finished after the last one.
                if (current_scan_index == count - 1)
                {
                    isCurrentScanExecuteFinish = true;
                }
                else
                {
                    if (isInterruptScan)
                    {
                        // After a stop, the chain ends here and no further record is started.
                        isCurrentScanExecuteFinish = true;
                    }
                    else
                    {
                        current_scan_index++;
                        OTSLog.e("",
                                "111----executeExtInfo--start->"
                                        + current_scan_index);
                        scanEngineManager = EngineExtInfoCollector.executeExtInfo(context,
                                extInfoObjs.get(current_scan_index), this);
                    }
                }
            }
        };
        
        // With no records, the finish flag stays true, so the next timer tick may create a new
        // scanner.
        if (count > 0 && !isInterruptScan)
        {
            isCurrentScanExecuteFinish = false;
            OTSLog.e("", "111----executeExtInfo--start->" + current_scan_index);
            scanEngineManager = EngineExtInfoCollector.executeExtInfo(context,
                    extInfoObjs.get(current_scan_index), listener);
        }
    }
    
    public void stopScanExecuteExtInfoObj()
    {
        isInterruptScan = true;
        current_scan_index = 0;
        if (scanEngineManager != null)
        {
            scanEngineManager.stopTestEngine();
        }
        // Clearing the list releases every claimed prefix, so records left unfinished by the stop
        // are picked up again by a later scan.
        FileUtils.WriteFile(
                OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO),
                SCAN_RECORDFILE_NAME, "", "utf-8", false);
    }
    
    private List<ExtInfoCollectedFromEngine> scanAndParseExtInfoJsonToObj()
    {
        List<ExtInfoCollectedFromEngine> extInfoObjList = new ArrayList<ExtInfoCollectedFromEngine>();
        
        File fileDir = new File(
                OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO));
        File[] files = fileDir.listFiles();
        // A directory that holds only the record file has nothing to run.
        if (files == null || files.length == 0
                || (files.length == 1 && files[0].getName().equals(SCAN_RECORDFILE_NAME)))
        {
            return extInfoObjList;
        }
        
        //读取scan记录文件，得到已经扫描列表
        String scanTmp = FileUtils.ReadFile(OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO)
                + File.separator + SCAN_RECORDFILE_NAME, "utf-8");
        List<String> scanFileList = new ArrayList<String>();
        if (!TextUtils.isEmpty(scanTmp))
        {
            // String.split drops the trailing empty piece, so "a,b," gives ["a","b"].
            scanFileList = Arrays.asList(scanTmp.split(","));
        }
        else
        {
            scanTmp = "";
        }
        
        Gson gson = new Gson();
        for (File f : files)
        {
            if (f.getName().endsWith(
                    EngineExtInfoCollector.FILE_NAME_SUFFIX))
            {
                String extJson = FileUtils.ReadFile(f.getAbsolutePath(),
                        "utf-8");
                
                ExtInfoCollectedFromEngine extInfoObj = gson.fromJson(extJson,
                        ExtInfoCollectedFromEngine.class);
                
                if (!(extInfoObj == null))
                {
                    // Records from another probe and those already claimed in the list are
                    // skipped; a file whose JSON parses to null is ignored.
                    if ((!scanFileList.contains(extInfoObj.namePrefix))
                            && extInfoObj.probeID.equals(DataCenter.getInstance().getProbeid()))
                    {
                        //probeID对应的，且没有被扫描过
                        scanTmp += extInfoObj.namePrefix + ",";
                        extInfoObjList.add(extInfoObj);
                    }
                }
            }
        }
        // The new prefixes are written back before any record runs, so an overlapping scan cannot
        // claim the same record twice.
        FileUtils.WriteFile(
                OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO),
                SCAN_RECORDFILE_NAME, scanTmp, "utf-8", false);
        
        return extInfoObjList;
    }
}
