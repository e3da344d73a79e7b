/*
 * Counts custom events per EVENT_TAG in a static list of maps. Each handlerInfo call finds or
 * creates the map for the tag and increments its PAGE_COUNTS. getRecord returns null while the
 * list is empty, and release drops both the list and the singleton.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("ALL")
public class CustomSummaryRecorder extends Recorder<List<HashMap<String,String>>> {
    private static List<HashMap<String,String>> record;
    private static CustomSummaryRecorder customRecorder;

    public static synchronized CustomSummaryRecorder getInstance(){
        if (customRecorder==null){
            customRecorder = new CustomSummaryRecorder();
        }
        return customRecorder;
    }

    @Override
    public Map<String, String> handlerInfo(Map<String, String> info,long logTime) {
        // Returns info unmodified. The tag is counted as a side effect.
        String tag = info.get("EVENT_TAG");
        record(tag);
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
        record = null;
        customRecorder=null;
    }

    private CustomSummaryRecorder(){
        if (record == null){
            record = new ArrayList<>();
        }
    }

    /**
     * For example, the first event tagged "a" adds {"EVENT_TAG":"a","PAGE_COUNTS":"1"}, and a
     * second raises the count to "2".
     */
    private void record(String tag){
        HashMap<String,String> oneRecord = null;
        if (record != null && record.size() > 0) {
            for (int i = 0; i < record.size(); i++) {
                if (tag.equals(record.get(i).get("EVENT_TAG"))) {
                    oneRecord = record.get(i);
                    break;
                }
            }
        }
        if (oneRecord == null) {
            oneRecord = new HashMap<>();
            oneRecord.put("EVENT_TAG",tag);
            // A new map joins the list before its count is set, so the put below updates the
            // stored entry.
            record.add(oneRecord);
        }
        String countTemp = oneRecord.get("PAGE_COUNTS");
        int tempCount ;
        if (TextUtils.isEmpty(countTemp)){
            tempCount =1;
        }else {
            tempCount = Integer.parseInt(countTemp);
            tempCount +=1;
        }

        oneRecord.put("PAGE_COUNTS", tempCount + "");
    }
}
