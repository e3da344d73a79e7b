/*
 * Tracks how long each page is shown. A resume event stores the page's resume time in
 * tempTimeRecord. A following pause event turns that time into a last duration and adds it to a
 * running total and a visit count in record. handlerInfo then copies the last duration into the
 * event map as PAGE_DURATION. The whole cycle depends on each pause being preceded by a resume for
 * the same tag.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 记录page相关信息，时间记录
 */
@SuppressWarnings("ALL")
public class PageSummaryRecorder extends Recorder<List<HashMap<String,String>>>{
    private static final String TAG = "PageSummaryRecorder";
    private static PageSummaryRecorder pageRecoder;

    /**
     * One map per page tag, holding its PAGE_TAG and, between a resume and a pause, its
     * RESUME_TIME.
     */
    public List<HashMap<String,String>> tempTimeRecord;
    /**
     * One map per page tag with LAST_DURATION, TOTAL_DURATION and PAGE_COUNTS as strings.
     */
    public List<HashMap<String,String>> record;

    public static synchronized PageSummaryRecorder getInstance(){
        if (pageRecoder==null){
            pageRecoder = new PageSummaryRecorder();
        }
        return pageRecoder;
    }

    @Override
    public Map<String, String> handlerInfo(Map<String, String> info,long logTime) {
        String type = info.get("PAGE_EVENT_TYPE");
        String target = info.get("EVENT_TAG");
        if (TextUtils.isEmpty(type)){
            OTSLog.e(TAG,"PAGE_EVENT_TYPE is empty ; please make sure the date complete");
        }else  {
            /** 记录页面进入离开的事件**/
            if (type.equals(PageEvent.VALUE_PAGE_PAUSE)){
                recordPause(target,logTime);
                // Must run after recordPause so that it reads the duration just stored. If the
                // pause was rejected, the previous LAST_DURATION or 0 is used.
                long targetViewDuration = getTargetViewDuration(target);
                info.put("PAGE_DURATION",""+targetViewDuration);
            }else if (type.equals(PageEvent.VALUE_PAGE_RESUME)){
                recordResume(target,logTime);
            }
        }
        return info;
    }

    @Override
    public List<HashMap<String,String>> getRecord() {
        if (record != null && record.size() > 0) {
            return record;
        }
        return null;
    }


    @Override
    public void release() {
        // Nulls the singleton too, so the next getInstance builds a new instance with empty lists.
        record = null;
        tempTimeRecord =null;
        pageRecoder = null;
    }

    private PageSummaryRecorder(){
        if (tempTimeRecord ==null){
            tempTimeRecord = new ArrayList<>();
        }
        if (record==null){
            record = new ArrayList<>();
        }
    }

    /**
     * record onResume() time ；
     * @param target
     * @param logTime
     */
    private void recordResume(String target ,long logTime){
        HashMap<String,String> oneRecord = null;
        if (tempTimeRecord != null && tempTimeRecord.size() > 0) {
            for (int i = 0; i < tempTimeRecord.size(); i++) {
                // Matches any map that has target among its values.
                if (tempTimeRecord.get(i).containsValue(target)) {
                    oneRecord = tempTimeRecord.get(i);
                    break;
                }
            }
        }
        if (oneRecord == null) {
            oneRecord = new HashMap<>();
            oneRecord.put("PAGE_TAG", target);
            tempTimeRecord.add(oneRecord);
        }
        // Overwrites the existing value, so repeated resumes keep only the latest time.
        oneRecord.put("RESUME_TIME", logTime + "");
    }

    /**
     * record onPause() time and recount the page info ;
     * @param target
     * @param logTime
     */
    private void recordPause(String target ,long logTime){
        // Starts empty, so when no resume entry is found the check in step 2 fails.
        HashMap<String,String> tempInfo = new HashMap<>();
        /**step 1 : try  to find the onResume() record ,and check it exist ; **/
        if (tempTimeRecord != null && tempTimeRecord.size() > 0) {
            for (int i = 0; i < tempTimeRecord.size(); i++) {
                if (tempTimeRecord.get(i).containsValue(target)) {
                    tempInfo = tempTimeRecord.get(i);
                    break;
                }
            }
        }
        /** step 2: record the time ,count the time and track times ,store the time  **/
        if (tempInfo.containsValue(target) && tempInfo.containsKey("RESUME_TIME")) {
            /**step 2.1 : recount the page info**/
            HashMap<String, String> oneRecord = new HashMap<>();
            if (record != null && record.size() > 0) {
                for (int i = 0; i < record.size(); i++) {
                    if (record.get(i).containsValue(target)) {
                        oneRecord = record.get(i);
                        // Removing the map here and re-adding it below moves that page to the end
                        // of the list.
                        record.remove(i);
                        break;
                    }
                }
            }
            if (!oneRecord.containsValue(target)) {
                oneRecord.put("PAGE_TAG", target);
            }
            //countthe last duration; countthe total duration;
            long last = logTime - Long.parseLong(tempInfo.remove("RESUME_TIME"));
            String total = oneRecord.get("TOTAL_DURATION");
            long tempTime = last;
            if (!TextUtils.isEmpty(total)) {
                tempTime =
                        Long.parseLong(total) + last;
            }
            total = tempTime + "";
            //counthe total access count;
            String countTemp = oneRecord.get("PAGE_COUNTS");
            int tempCount;
            if (TextUtils.isEmpty(countTemp)) {
                tempCount = 1;
            } else {
                tempCount = Integer.parseInt(countTemp);
                tempCount += 1;
            }
            countTemp = tempCount + "";
            /**step 2.2 : store the new record **/
            oneRecord.put("LAST_DURATION", last + "");
            oneRecord.put("TOTAL_DURATION", total);
            oneRecord.put("PAGE_COUNTS", countTemp);
            record.add(oneRecord);
        }else{
            OTSLog.e(TAG,"illegal record state in activity/fragment:"+target+". \n you may not complete record 'PAGE_EVENT_TYPE'");
        }
    }

    /**
     * Returns the first record map containing tag as a value, or null after logging when none is
     * found.
     */
    private HashMap<String,String> getTargetViewRecord(String tag){
        HashMap<String,String>  oneRecord = null;
        if (record != null) {
            for (int i = 0; i < record.size(); i++) {
                if (record.get(i).containsValue(tag)) {
                    oneRecord = record.get(i);
                    break;
                }
            }
        }
        if (oneRecord==null){
            OTSLog.e(TAG,"could not find target view record info");
        }
        return oneRecord;
    }

    /**
     * @param tag
     * @return the last recorded duration of the page ; otherwise 0;
     */
    private long getTargetViewDuration(String tag) {
        HashMap<String,String> record = getTargetViewRecord(tag);
        long time = 0;
        if (record != null ){
            time = Long.parseLong(record.get("LAST_DURATION")==null?"0":record.get("LAST_DURATION"));
        }
        return time;
    }
}
