/*
 * Counts how often each event tag is handled, keeping one map per tag in a static list that the
 * lazily created singleton shares. handlerInfo reads EVENT_TAG from each incoming map, bumps that
 * tag's count, and returns the map unchanged. release drops both the list and the instance, so the
 * next getInstance starts counting from zero.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 统计用户在整个测试过程中结果数量和分类信息的record。
 */
public class TestResultSummaryRecorder extends Recorder<List<HashMap<String, String>>>
{
    private static TestResultSummaryRecorder testResultRecorder;
    private static List<HashMap<String, String>> record;

    public static synchronized TestResultSummaryRecorder getInstance()
    {
        if (testResultRecorder == null)
        {
            testResultRecorder = new TestResultSummaryRecorder();
        }
        return testResultRecorder;
    }

    @Override
    public List<HashMap<String, String>> getRecord()
    {
        // Returns null rather than an empty list, so callers must null-check the result.
        return record != null && record.size() > 0 ? record : null;
    }

    @Override
    public void release()
    {
        record = null;
        testResultRecorder = null;
    }

    /**
     * 具体的信息处理代码，不同的recorder处理数据方式不同，因此单独实现。
     */
    @Override
    public Map<String, String> handlerInfo(Map<String, String> map, long endTime)
    {
        String tag = map.get("EVENT_TAG");
        record(tag);
        return map;
    }

    private TestResultSummaryRecorder()
    {
        if (record == null)
        {
            // The list is static, so it is only created when none exists, at first use or after
            // release.
            record = new ArrayList<HashMap<String, String>>();
        }
    }

    /**
     * 按tag累加结果次数
     *
     * @param tag 事件tag
     */
    private void record(String tag)
    {
        HashMap<String, String> tagRecord = null;
        if (record != null && record.size() > 0)
        {
            for (int i = 0; i < record.size(); i++)
            {
                // containsValue compares the tag with every value in the map, including the count
                // string, not only the EVENT_TAG entry.
                if (record.get(i).containsValue(tag))
                {
                    tagRecord = record.get(i);
                    break;
                }
            }
        }

        if (tagRecord == null)
        {
            tagRecord = new HashMap<String, String>();
            tagRecord.put("EVENT_TAG", tag);
            record.add(tagRecord);
        }

        String pageAccessedCounts = tagRecord.get("TESTSUMMARY_COUNTS");
        int temp;
        // Counts are kept as decimal strings, and an absent count means the first hit; for example
        // "2" becomes "3".
        if (TextUtils.isEmpty(pageAccessedCounts))
        {
            temp = 1;
        }
        else
        {
            temp = Integer.parseInt(pageAccessedCounts) + 1;
        }
        tagRecord.put("TESTSUMMARY_COUNTS", temp + "");
    }
}
