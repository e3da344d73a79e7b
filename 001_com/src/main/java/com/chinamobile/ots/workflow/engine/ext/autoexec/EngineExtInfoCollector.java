/*
 * Turns a delimited string of engine output into an ExtInfoCollectedFromEngine record, saves it as
 * a JSON ".ext" file in the engine-ext-info directory and passes it to a single static listener.
 * executeExtInfo later takes such a record and builds DNS, ping and traceroute cases for each type
 * whose state is idle or has been "start" for more than three minutes. It runs them through an
 * AutoEngineManager, whose observer updates the per-type state and rewrites the file as each case
 * starts and finishes. When all three states are finish or N/A, the file is copied to the QHST log
 * directory and deleted. A Timer drives periodic passes of EngineExtInfoScanner, and scanLock
 * guards the timer and scanner fields that the timer thread and the stop call share.
 */
package com.chinamobile.ots.workflow.engine.ext.autoexec;

import android.content.Context;

import com.chinamobile.ots.engine.auto.casefilecreator.DnsCaseCreator;
import com.chinamobile.ots.engine.auto.casefilecreator.PingCaseCreator;
import com.chinamobile.ots.engine.auto.casefilecreator.TraceRouteCaseCreator;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.util.FileUtils;
import com.chinamobile.ots.util.jlog.OTSLog;
import com.chinamobile.ots.workflow.saga.DataCenter;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Engine外发数据接口类，用于收集Engine运行时的数据，及拉起新的Engine
 */
public class EngineExtInfoCollector
{
    /**
     * Only one listener is held at a time; addListener replaces any earlier one and removeListener
     * clears it.
     */
    private static EngineExtInfoCreatedListener listener = null;
    /**
     * Read by the timer thread and written by the start and stop methods; stopping sets both this
     * and scanner to null under scanLock.
     */
    private static Timer scanTimer = null;
    private static EngineExtInfoScanner scanner = null;
    private static final Object scanLock = new Object();
    
    /**
     * Each saved record is named namePrefix plus this suffix, and the scanner only parses files
     * that end with it.
     */
    public final static String FILE_NAME_SUFFIX = ".ext";
    
    /**
     * 添加Engine外发数据接收者
     * 
     * @param listener	接收者实例
     */
    public static void addListener(EngineExtInfoCreatedListener listener)
    {
        EngineExtInfoCollector.listener = listener;
    }
    
    /**
     * 注销Engine外发数据接收者
     */
    public static void removeListener()
    {
        EngineExtInfoCollector.listener = null;
    }
    
    /**
     * 定时扫描执行Engine外发数据保存文件
     * 
     * @param context				Android上下文
     * @param scanInterval			扫描周期
     */
    public static void scanAndExecuteEXTInfoObjByPeriod(final Context context,
            long scanInterval)
    {
        // Restarting first stops any running scanner and cancels the old timer, so only one
        // schedule stays live; this part runs outside scanLock.
        if (scanner != null)
        {
            scanner.stopScanExecuteExtInfoObj();
        }
        if (scanTimer != null)
        {
            scanTimer.cancel();
            scanTimer.purge();
        }
        scanTimer = new Timer();
        // The first tick comes after 100 ms and then every scanInterval ms. A tick makes a new
        // scanner only when there is none or the last one reports its pass finished, so a slow
        // pass is never overlapped by the next.
        scanTimer.schedule(new TimerTask()
        {
            @Override
            public void run()
            {
                synchronized (scanLock)
                {
                    // A tick that was already queued when the stop method ran sees the null timer
                    // here and does nothing.
                    if (scanTimer == null)
                    {
                        return;
                    }
                    if (scanner == null
                            || (scanner != null && scanner.isCurrentScanExecuteFinish()))
                    {
                        scanner = new EngineExtInfoScanner();
                        scanner.scanAndExecuteEXTInfoObj(context);
                    }
                }
            }
        }, 100, scanInterval);
    }
    
    /**
     * 停止定时扫描执行Engine外发数据文件
     */
    public static void stopScanAndExecuteExtInfoObjByPeriod()
    {
        // Holding scanLock here keeps a timer tick from creating a new scanner between cancelling
        // the timer and stopping the current scanner.
        synchronized (scanLock)
        {
            if (scanTimer != null)
            {
                scanTimer.cancel();
                scanTimer.purge();
                scanTimer = null;
            }
            if (scanner != null)
            {
                scanner.stopScanExecuteExtInfoObj();
                scanner = null;
            }
        }
    }
    
    /**
     * 将一个完整的Engine外发数据保存到本地文件中
     * 
     * @param collectInfoStr	Engine外发数据内容
     * @param projectCode		当前所属省份代码
     * 
     * @return					外发数据实例
     */
    public static ExtInfoCollectedFromEngine saveExtInfoStr(String collectInfoStr, String projectCode)
    {
        // Null or empty input returns null. Malformed input is caught below; the method then
        // returns null.
        ExtInfoCollectedFromEngine extInfo = null;
        String path = "";
        
        if (!((collectInfoStr == null) || (collectInfoStr.equals(""))))
        {
            extInfo = new ExtInfoCollectedFromEngine();
            
            try
            {
                String[] strTmp = collectInfoStr.split(";semicolon;");
                ArrayList<Map<String, List<String>>> urlList = new ArrayList<Map<String, List<String>>>();
                
                for (int i = 0; i < strTmp.length; i++)
                {
                    if (i != 0)
                    {
                        String[] tmpSplit = strTmp[i].split("url1");
                        String url0 = tmpSplit[0].split("=equal=")[1];
                        // Arrays.asList gives a fixed-size list backed by the array: set works,
                        // but add or remove would throw.
                        List<String> url1 = Arrays.asList((tmpSplit[1].split("=equal=")[1].split(",comma,")));
                        
                        for (int j = 0; j < url1.size(); j++)
                        {
                            if (url1.get(j).equals("--")
                                    || url1.get(j).equals("N/A") || url1.get(j).equals(""))
                            {
                                url1.set(j, url0);
                            }
                        }
                        
                        if (!(url1 == null) && !url1.isEmpty())
                        {
                            Map<String, List<String>> urlMap = new HashMap<String, List<String>>();
                            urlMap.put(url0, url1);
                            urlList.add(urlMap);
                        }
                    }
                    else
                    {
                        // Example: ".../P1_01001.2-abc.summary.csv" gives the path
                        // "P1_01001.2-abc", the planID "P1" and the caseID "01001.2". A name
                        // without "_" throws here, and the outer catch then returns null.
                        path = strTmp[i].split("=equal=")[1];
                        path = new File(path).getName().replace(".summary.csv", "");
                        String planID = path.split("-")[0].split("_")[0];
                        String caseID = path.split("-")[0].split("_")[1];
                        
                        extInfo.caseID = caseID;
                        extInfo.planID = planID;
                        extInfo.projectCode = projectCode;
                        
                        extInfo.probeID = DataCenter.getInstance().getProbeid();
                        extInfo.executeStateDNS = ExtInfoCollectedFromEngine.STATE_EXECUTE_IDLE;
                        extInfo.executeStatePING = ExtInfoCollectedFromEngine.STATE_EXECUTE_IDLE;
                        // On probe "1012", traceroute is marked N/A, so it is never scheduled and
                        // counts as done in every all-finished check.
                        if (extInfo.probeID.equals("1012"))
                        {
                            extInfo.executeStateTraceRoute = ExtInfoCollectedFromEngine.STATE_EXECUTE_NA;
                        }
                        else
                        {
                            extInfo.executeStateTraceRoute = ExtInfoCollectedFromEngine.STATE_EXECUTE_IDLE;
                        }
                        
                        String namePrefixDns = "";
                        String namePrefixPing = "";
                        String namePrefixTraceRoute = "";
                        // The part of caseID before the first dot is swapped for a type code;
                        // "P1_01001.2-abc" gives the DNS prefix "P1_04003.2-abc". String.replace
                        // swaps every occurrence in the path, not only the one in the case part.
                        try
                        {
                            namePrefixDns = path.replace(
                                    caseID.split("\\.")[0], "04003");
                            namePrefixPing = path.replace(
                                    caseID.split("\\.")[0], "04002");
                            namePrefixTraceRoute = path.replace(
                                    caseID.split("\\.")[0], "04004");
                        }
                        catch (Exception ex)
                        {
                            OTSLog.e("", "111--namePrefix replace ex->"
                                    + ex.getMessage() + "--caseID-->" + caseID);
                            namePrefixDns = path;
                            namePrefixPing = path;
                            namePrefixTraceRoute = path;
                        }
                        
                        // namePrefix is the key shared by the .ext file name, the scanner's record
                        // list and the engine report prefix.
                        extInfo.namePrefix = path;
                        extInfo.namePrefixDns = namePrefixDns;
                        extInfo.namePrefixPing = namePrefixPing;
                        extInfo.namePrefixTraceRoute = namePrefixTraceRoute;
                    }
                    
                }
                
                extInfo.urlList = urlList;
                
                OTSLog.e("", "111-----ext list-write->"
                        + OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO)
                        + path + ".ext");
                
                //save collect info to file
                saveExtInfoToFile(extInfo);
                
                if (listener != null && extInfo != null)
                {
                    listener.onExtInfoCreated(extInfo);
                }
            }
            catch (Exception e)
            {
                // Any split that lacks "=equal=", "url1" or "_" ends here; the method returns
                // null, and the listener is not called.
                e.printStackTrace();
                extInfo = null;
            }
        }
        
        return extInfo;
    }
    
    /**
     * 预处理新形成的Engine外发数据
     * 
     * @param context				Android上下文
     * @param extInfo				Engine外发数据
     * @param listener				预处理任务监听者
     * 
     * @return					
     */
    public static AutoEngineManager executeExtInfo(Context context,
            final ExtInfoCollectedFromEngine extInfo,
            final ExecuteExtPorcessListener listener)
    {
        // Returns the started manager, or null when nothing was run; in that case the listener's
        // onFinish has already been called in this thread. extInfo must not be null.
        AutoEngineManager manager = null;
        
        // Records that belong to another probe are not run; they are reported as finished and not
        // interrupted, so a scanner moves on to its next record.
        if (!(extInfo.probeID == null)
                && extInfo.probeID.equals(DataCenter.getInstance().getProbeid()))
        {
            String stateDNS = extInfo.executeStateDNS;
            String statePing = extInfo.executeStatePING;
            String stateTraceRoute = extInfo.executeStateTraceRoute;
            
            // Every type is already finish or N/A, so the file is only moved to the QHST directory
            // and nothing is run.
            if ((stateDNS.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH) || stateDNS.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                    && (statePing.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH) || statePing.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                    && (stateTraceRoute.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH) || stateTraceRoute.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA)))
            {
                //all execute finished
                copyExtInfoFile(extInfo);
                
                if (listener != null)
                {
                    listener.onFinish(false, extInfo);
                }
            }
            else
            {
                ArrayList<CaseJsonBean> caseJsonBeans = new ArrayList<CaseJsonBean>();
                Gson gson = new Gson();
                // The same url list JSON feeds all three case creators, so every type tests the
                // same targets.
                String urlParam = gson.toJson(extInfo.urlList);
                
                // Cases are added in the order ping, DNS, traceroute. checkExecuteState accepts
                // idle states and starts older than three minutes, so a stalled case is retried.
                if (checkExecuteState(statePing))
                {
                    // If a creator fails, only this case type is dropped. Its state is left
                    // unchanged, so a later scan tries it again.
                    try
                    {
                        PingCaseCreator pingCaseCreator = new PingCaseCreator();
                        pingCaseCreator.setExtParamJsonStr(urlParam, "64",
                                "1", "60", "32");
                        CaseJsonBean caseJsonBeanPing = pingCaseCreator.createCaseJson();
                        caseJsonBeans.add(caseJsonBeanPing);
                    }
                    catch (Exception ex)
                    {
                        
                    }
                }
                
                if (checkExecuteState(stateDNS))
                {
                    try
                    {
                        DnsCaseCreator dnsCaseCreator = new DnsCaseCreator();
                        dnsCaseCreator.setExtParamJsonStr(urlParam, "1", "30",
                                "80");
                        CaseJsonBean caseJsonBeanDns = dnsCaseCreator.createCaseJson();
                        caseJsonBeans.add(caseJsonBeanDns);
                    }
                    catch (Exception ex)
                    {
                        
                    }
                }
                
                if (checkExecuteState(stateTraceRoute))
                {
                    try
                    {
                        TraceRouteCaseCreator tracerouteCaseCreator = new TraceRouteCaseCreator();
                        tracerouteCaseCreator.setExtParamJsonStr(urlParam, "1",
                                "1", "30");
                        CaseJsonBean caseJsonBeanTraceRoute = tracerouteCaseCreator.createCaseJson();
                        caseJsonBeans.add(caseJsonBeanTraceRoute);
                    }
                    catch (Exception ex)
                    {
                        
                    }
                }
                
                // Nothing is runnable, for example when every pending type started less than three
                // minutes ago. The listener is told to finish without copying, so the file stays
                // for a later scan.
                if(caseJsonBeans.isEmpty())
                {
                    if (listener != null)
                    {
                        listener.onFinish(false, extInfo);
                    }
                }
                else
                {
                    // The manager takes the record's plan, project code and namePrefix, so its
                    // reports are named after the same prefix as the .ext file.
                    manager = new AutoEngineManager(context);
                    manager.setPlanID(extInfo.planID);
                    manager.setAppID(DataCenter.getInstance().getAppid());
                    manager.setReportNamePrefix(extInfo.namePrefix);
                    manager.setProjectCode(extInfo.projectCode);
                    
                    // This final copy lets the observer unregister itself from the manager in
                    // onCaseFinish.
                    final AutoEngineManager manager1 = manager;
                    manager.registerObserver(new AutoEngineExecutionObserver()
                    {
                        // Reset on onCaseStart and set by onCaseInterrupt; the final onFinish
                        // reports it to the listener.
                        private boolean isInterrupt = false;
                        
                        @Override
                        public void onSingleTaskStart(TaskObject task,
                                int currentTaskId, int totalTask)
                        {
                            
                        }
                        
                        @Override
                        public void onSingleTaskFinish(TaskObject task)
                        {
                            
                        }
                        
                        @Override
                        public void onSingleCaseSectionKPI(CaseObject caseObject,
                                String sectionKPI)
                        {
                            
                        }
                        
                        @Override
                        public void onSingleCaseProgressKPI(CaseObject caseObject,
                                String progressKPI)
                        {
                            
                        }
                        
                        @Override
                        public void onSingleCaseProgress(CaseObject caseObject,
                                ArrayList<String> callbackContent)
                        {
                            
                        }
                        
                        // These remember the case seen in onSingleCasePreStart, so the next
                        // onSingleCaseFinish, which gets no case type, knows which state to
                        // change.
                        private String type = "";
                        private String caseID = "";
                        
                        @Override
                        public void onSingleCasePreStart(
                                CaseExecuteStatusObject statusObject)
                        {
                            type = statusObject.getExecute_case_type();
                            caseID = statusObject.getExecute_case_id();
                            // The state becomes "start-<millis>"; checkExecuteState parses the
                            // number after "-" to decide whether the case has run too long.
                            long time = System.currentTimeMillis();
                            
                            // Type names match without regard to case, and a state that is N/A is
                            // never overwritten.
                            if (type.toLowerCase().equals("dns".toLowerCase())
                                    && !extInfo.executeStateDNS.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                            {
                                extInfo.executeStateDNS = ExtInfoCollectedFromEngine.STATE_EXECUTE_START
                                        + "-" + time;
                            }
                            else if (type.toLowerCase().equals("ping".toLowerCase())
                                    && !extInfo.executeStatePING.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                            {
                                extInfo.executeStatePING = ExtInfoCollectedFromEngine.STATE_EXECUTE_START
                                        + "-" + time;
                            }
                            else if (type.toLowerCase().equals("traceroute".toLowerCase())
                                    && !extInfo.executeStateTraceRoute.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                            {
                                extInfo.executeStateTraceRoute = ExtInfoCollectedFromEngine.STATE_EXECUTE_START
                                        + "-" + time;
                            }
                            
                            // Saving right away means a later scan sees the start time even if
                            // this run never finishes.
                            saveExtInfoToFile(extInfo);
                        }
                        
                        @Override
                        public void onSingleCaseFinish(String... caseResultFilePath)
                        {
                            //case finish时才切换状态
                            if (type.toLowerCase().equals("dns".toLowerCase())
                                    && !extInfo.executeStateDNS.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                            {
                                extInfo.executeStateDNS = ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH;
                            }
                            else if (type.toLowerCase().equals("ping".toLowerCase())
                                    && !extInfo.executeStatePING.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                            {
                                extInfo.executeStatePING = ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH;
                            }
                            else if (type.toLowerCase().equals("traceroute".toLowerCase())
                                    && !extInfo.executeStateTraceRoute.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                            {
                                extInfo.executeStateTraceRoute = ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH;
                            }
                            
                            // The finish state is saved at once, so a type completed before an
                            // interruption is not rerun.
                            saveExtInfoToFile(extInfo);
                        }
                        
                        @Override
                        public void onSingleCaseFinalKPI(CaseObject caseObject,
                                String finalKPI)
                        {
                        }
                        
                        @Override
                        public void onCaseStart(List<File> fileList)
                        {
                            isInterrupt = false;
                            if (listener != null)
                            {
                                listener.onStart();
                            }
                        }
                        
                        @Override
                        public void onCaseProgress()
                        {
                            
                        }
                        
                        @Override
                        public void onCaseInterrupt()
                        {
                            isInterrupt = true;
                        }
                        
                        @Override
                        public void onCaseFinish()
                        {
                            manager1.unregisterObserver();
                            // Copies and deletes only if all three states are finish or N/A;
                            // otherwise the file stays and a later scan retries the rest.
                            copyExtInfoFile(extInfo);
                            if (listener != null)
                            {
                                listener.onFinish(isInterrupt, extInfo);
                            }
                        }
                        
                        @Override
                        public void onTaskStart(int taskSize)
                        {
                        }
                        
                        @Override
                        public void onTaskInterrupt()
                        {
                            
                        }
                        
                        @Override
                        public void onTaskFinish()
                        {
                            
                        }
                        
                        @Override
                        public void onSystemEventCallback(String event, CaseObject caseObject)
                        {
                            
                        }
                    });
                    
                    manager.startTestEngine(caseJsonBeans, false);
                }
            }
        }
        else
        {
            if (listener != null)
            {
                listener.onFinish(false, extInfo);
            }
        }
        
        return manager;
    }
    
    /**
     * 保存Engine外发数据
     * 
     * @param extInfo				Engine外发数据
     */
    private static synchronized void saveExtInfoToFile(
            ExtInfoCollectedFromEngine extInfo)
    {
        // Synchronized on the class, like copyExtInfoFile, so a rewrite and the copy-then-delete
        // of the same file never interleave. The whole record, including its states, is written to
        // namePrefix plus ".ext".
        Gson gson = new Gson();
        String urlJson = gson.toJson(extInfo);

        FileUtils.WriteFile(
                OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO),
                extInfo.namePrefix + EngineExtInfoCollector.FILE_NAME_SUFFIX,
                urlJson, "utf-8", false);
    }
    
    /**
     * Removes from url1 every target already listed under the same host in urlList and returns
     * url1. For example, with {a:[x,y]} already present, the host a and [y,z] give [z]; an empty
     * urlList returns url1 unchanged.
     */
    private static List<String> removeDuplicates(String url0, List<String> url1,
            ArrayList<Map<String, List<String>>> urlList)
    {
        if (!urlList.isEmpty())
        {
            ArrayList<String> url1_same = new ArrayList<String>();
            
            for (Map<String, List<String>> map : urlList)
            {
                Iterator<Map.Entry<String, List<String>>> iter = map.entrySet().iterator();
                
                while (iter.hasNext())
                {
                    Map.Entry<String, List<String>> entry = iter.next();
                    String url0_tmp = entry.getKey();
                    
                    if (url0.equals(url0_tmp))
                    {
                        for (String s : url1)
                        {
                            if (entry.getValue().contains(s))
                            {
                                url1_same.add(s);
                            }
                        }
                    }
                }
                
            }
            
            url1.removeAll(url1_same);
            return url1;
        }
        else
        {
            return url1;
        }
    }
    
    /**
     * 检测Engine外发数据执行未执行时长是否超过3分钟
     * 
     * @param state				当前状态值
     * 
     * @return						是否超过3分钟
     */
    private static boolean checkExecuteState(String state)
    {
        // Maps a state to whether its case should run now. An idle state gives true, finish and
        // N/A give false, a start gives true only after three minutes, and any other string gives
        // false.
        boolean res = false;
        if (state.contains(ExtInfoCollectedFromEngine.STATE_EXECUTE_START))
        {
            long deltaTime = 0;
            
            try
            {
                // "start-1000" gives 1000; if parsing fails, deltaTime stays 0, so the case is not
                // rerun.
                long startTime = Long.parseLong(state.split("-")[1]);
                deltaTime = System.currentTimeMillis() - startTime;
            }
            catch (Exception ex)
            {
                
            }
            
            // 3 * 60 * 1000 = 180000 ms, which is three minutes.
            if (deltaTime > 3 * 60 * 1000)
            {
                //大于3分钟未执行完成
                res = true;
            }
        }
        else if (state.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_IDLE))
        {
            res = true;
        }
        else if (state.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH))
        {
            res = false;
        }
        else if (state.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
        {
            res = false;
        }
        
        return res;
    }
    
    /**
     * 拷贝Engine外发数据到指定位置
     * 
     * @param extInfo				Engine外发数据内容
     */
    private static synchronized void copyExtInfoFile(
            ExtInfoCollectedFromEngine extInfo)
    {
        // The source is the file that saveExtInfoToFile writes; the copy keeps the same name in
        // the QHST log directory.
        String filePath = OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_ENGINEEXTINFO)
                + File.separator
                + extInfo.namePrefix
                + EngineExtInfoCollector.FILE_NAME_SUFFIX;
        
        String destFilePath = OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR_QHST)
                + File.separator + extInfo.namePrefix + ".ext";
        
        // This is the same all-done check as in executeExtInfo. The file is copied and then
        // deleted, so a finished record leaves the scan directory and is never picked up again.
        if ((extInfo.executeStateDNS.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH) || extInfo.executeStateDNS.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                && (extInfo.executeStatePING.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH) || extInfo.executeStatePING.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA))
                && (extInfo.executeStateTraceRoute.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_FINISH) || extInfo.executeStateTraceRoute.equals(ExtInfoCollectedFromEngine.STATE_EXECUTE_NA)))
        {
            FileUtils.copyFile(filePath, destFilePath);
            OTSLog.e("", "111-----ext list-delete->" + filePath);
            new File(filePath).delete();
        }
    }
    
    /**
     * 收到新的Engine外发数据内容时的动作监听者接口
     *
     */
    public static interface EngineExtInfoCreatedListener
    {
        /**
         * Called from saveExtInfoToFile's caller only when a record was parsed and saved without
         * an exception.
         */
        public void onExtInfoCreated(ExtInfoCollectedFromEngine extInfo);
    }
    
    /**
     * Engine外发数据预处理的任务监听者接口
     *
     */
    public static interface ExecuteExtPorcessListener
    {
        /**
         * Called from the observer's onCaseStart when the engine begins the batch.
         */
        public void onStart();
        
        /**
         * executeExtInfo calls this directly when it runs nothing. Otherwise it comes from
         * onCaseFinish with the interrupt flag that the observer saw.
         */
        public void onFinish(boolean isInterrupt, ExtInfoCollectedFromEngine extInfo);
    }
}
