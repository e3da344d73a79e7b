/*
 * Keeps a single app-level summary in static maps. handlerInfo stores the app start time and, on
 * app end, turns the elapsed time into a duration. getRecord then adds totals from the page,
 * custom and service recorders' records. release clears the static state, and the next getInstance
 * call builds fresh maps.
 */
package com.chinamobile.ots.eventlogger.event_record;

import com.chinamobile.ots.eventlogger.EventlogManager;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class AppSummaryRecorder extends Recorder<HashMap<String,String>> {
    private static final String TAG = "AppSummaryRecorder";
    private static AppSummaryRecorder appRecorder;

    /**
     * The record gains its first entries only in countAppTime, so getRecord returns null until an
     * app end follows a recorded start.
     */
    private static HashMap<String,String> record;
    /**
     * Holds only the APP_START time between the start and end events.
     */
    private static HashMap<String,Long> temp;

    public static synchronized AppSummaryRecorder getInstance(){
        if (appRecorder==null){
            appRecorder = new AppSummaryRecorder();
        }
        return appRecorder;
    }

    @Override
    public Map<String, String> handlerInfo(Map<String, String> info,long logTime) {
        String type = info.get("PAGE_EVENT_TYPE");
        if (type.equals(PageEvent.VALUE_APP_START)){
            recordStartTime(logTime);
        }else if (type.equals(PageEvent.VALUE_APP_END)){
            countAppTime(logTime);
        }
        return info;
    }

    @Override
    public HashMap<String, String> getRecord() {
        if (record != null && record.size() > 0) {
            List<HashMap<String, String>> pageRecord = PageSummaryRecorder.getInstance().getRecord();
            // Sums the per-item counts and also counts the items. For example, page maps with
            // PAGE_COUNTS "3" and "2" give APP_PAGE_COUNT "5" and APP_PAGE_TOTAL "2".
            record.put("APP_PAGE_COUNT", "" + getCountByKey(pageRecord, "PAGE_COUNTS"));
            record.put("APP_PAGE_TOTAL", "" + (pageRecord != null && pageRecord.size() > 0 ? pageRecord.size() : 0));

            List<HashMap<String, String>> customRecord = CustomSummaryRecorder.getInstance().getRecord();
            record.put("APP_CUSTOM_COUNT", "" + getCountByKey(customRecord, "PAGE_COUNTS"));
            record.put("APP_CUSTOM_TOTAL", "" + (customRecord != null && customRecord.size() > 0 ? customRecord.size() : 0));

            List<HashMap<String, String>> serviceRecord = ServiceRecorder.getInstance().getRecord();
            // Service records are summed on EVENT_TOTAL_COUNTS rather than PAGE_COUNTS.
            record.put("APP_SERVICEUSAGE_COUNT", "" + getCountByKey(serviceRecord, "EVENT_TOTAL_COUNTS"));
            record.put("APP_SERVICEUSAGE_TOTAL", "" + (serviceRecord != null && serviceRecord.size() > 0 ? serviceRecord.size() : 0));

            return record;
        }
        return null;
    }

    @Override
    public void release() {
        record = null;
        temp = null;
        appRecorder = null;
    }

    /**
     * Creates only the maps that are still null, so state survives unless release has run.
     */
    private AppSummaryRecorder(){
        if (record == null){
            record = new HashMap<>();
        }
        if (temp == null){
            temp = new HashMap<>();
        }
        appRecorder = this;
    }

    private void recordStartTime(long logTime) {
        temp.put("APP_START",logTime);
    }

    private void countAppTime(long logTime) {
        Long start = temp.get("APP_START");
        // A missing or zero start means no app start was seen, so no duration is stored.
        if (start==null||start==0){
            OTSLog.e(TAG,"no startTime recorded");
            return;
        }
        // duration in seconds, rounded
        double temp = (logTime - start) * 1.0 / 1000;
        long time = Math.round(temp);
        record.put("APP_DURATION",""+time);
        record.put("APP_INTERVAL",EventlogManager.APP_INTERVAL);
    }

    /**
     * Adds the integer values under key across all maps. Missing keys add nothing, and values that
     * fail to parse are logged and count as 0.
     */
    private int getCountByKey(List<HashMap<String,String>> dataRecord,String key){
        if (dataRecord == null||dataRecord.size()==0){
            return 0;
        }
        int temp =0;
        for (HashMap<String,String> oneInfo:dataRecord){
            if (oneInfo.containsKey(key)){
                int one = 0;
                try{
                    one = Integer.parseInt(oneInfo.get(key));
                } catch (Exception e) {
                    OTSLog.e(TAG, "format failed,could not parse this value to int" + e.getLocalizedMessage());
                }
                temp+=one;
            }
        }
        return temp;
    }

}
