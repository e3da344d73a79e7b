/*
 * Loads a JSON array of TestJsonBean entries from a file path, an Android asset or a string, then
 * narrows it down for one URL. getMaxDataBean picks the entry of the requested type whose domain
 * is the longest substring of the URL. It starts a TestResultData with that entry's include,
 * except and events. getBrowseFilter copies values from that event list and keeps its nested loop
 * event list, and the getLoopEvent* methods then read that nested list. The calls must run in that
 * order, because each step reads what the one before it stored on the same TestResultData object.
 */
package com.chinamobile.ots.cdn.engine.model;

import android.content.Context;

import com.chinamobile.ots.cdn.engine.enity.LoopEvent;
import com.chinamobile.ots.cdn.engine.enity.TestJsonBean;
import com.chinamobile.ots.cdn.engine.enity.TestJsonBeanEvent;
import com.chinamobile.ots.cdn.engine.enity.TestResultData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @ClassName: AnysyJsonData
 * @Description: 获取json
 *
 */
public class AnysyJsonData {

    /**
     * @param path
     * @param getType
     * @return List<TestJsonBean>
     * @Title: getFromSdk
     * @Description: 从文件取到testjson，读取失败时返回null
     */
    public static List<TestJsonBean> getFromSdk(String path, String getType) {
        // Stays null when the file is missing or reading fails; only a completed read reaches
        // Gson.
        List<TestJsonBean> list = null;
        // 读取文件内容
        StringBuffer buffer = new StringBuffer();
        // 获取文件对象
        File file = new File(path);
        // A missing path skips both reading and parsing, so the method returns null.
        if (file.exists()) {
            // 创建一个以文件作为数据源的字符输入流
            try (FileReader fileReader = new FileReader(file);
                 BufferedReader bufferedReader = new BufferedReader(fileReader)) {

                String string = null;
                // 循环读取每一行
                while (null != (string = bufferedReader.readLine())) {
                    // 将每行数据存入到buffer中
                    buffer.append(string);
                }
                // 关闭流
                bufferedReader.close();
                // These explicit closes repeat what try-with-resources does on exit; closing an
                // already closed reader has no effect.
                fileReader.close();
            } catch (Exception e) {
                e.printStackTrace();
                // Any read error returns null here, before parsing is attempted.
                return list;
            }
            // 采用gson转数据类型，数据类型为List<TestJsonBean>
            list = new Gson().fromJson(buffer.toString(),
                    new TypeToken<List<TestJsonBean>>() {
                    }.getType());
        }
        // Parsing runs outside the try, so malformed JSON reaches the caller as Gson's unchecked
        // exception, while an empty file parses to null.
        return list;
    }

    /**
     * @param context
     * @param path
     * @param getType
     * @return List<TestJsonBean>
     * @Title: getFromAssets
     * @Description: 从资产目录取到testjson
     */
    public static List<TestJsonBean> getFromAssets(Context context, String path, String getType) {
        // 返回json内容
        List<TestJsonBean> list = null;
        // 读取文件内容
        StringBuffer buffer = new StringBuffer();
        // If the asset cannot be opened or read, the error is only printed and parsing goes on
        // with whatever was read. An empty buffer makes Gson return null.
        // 获取资产目录下的文件，使用缓冲储流来进一步去读文件
        try (InputStreamReader inputStreamReader = new InputStreamReader(
                context.getResources().getAssets().open(path));
             BufferedReader bufferedReader = new BufferedReader(inputStreamReader)) {
            String string = null;
            // 循环读取每一行
            while (null != (string = bufferedReader.readLine())) {
                // 将每行数据存入到buffer中
                buffer.append(string);
            }
            // 关闭流
            bufferedReader.close();
            inputStreamReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Unlike getFromSdk, parse errors are caught here as well, so malformed JSON yields null
        // instead of an exception.
        try {
            // 采用gson转数据类型，数据类型为List<TestJsonBean>
            list = new Gson().fromJson(buffer.toString(),
                    new TypeToken<List<TestJsonBean>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null can come from an empty, unopenable or unparsable asset, and the caller cannot tell
        // these cases apart.
        return list;
    }

    /**
     * @param jsonstr
     * @param getType
     * @return List<TestJsonBean>
     * @Title: getFromStr
     * @Description: 从字符串取到testjson
     */
    public static List<TestJsonBean> getFromStr(String jsonstr, String getType) {
        List<TestJsonBean> list = null;
        // A null jsonstr fails at toString() inside this try, so like malformed JSON it ends in
        // the catch and null is returned; an empty string parses to null.
        try {
            // 采用gson转数据类型，数据类型为List<TestJsonBean>
            list = new Gson().fromJson(jsonstr.toString(),
                    new TypeToken<List<TestJsonBean>>() {
                    }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * @param testType
     * @param url
     * @param testJsonBeans
     * @return TestResultData
     * @Title: getMaxDataBean
     * @Description: 根据最大url取匹配抓取
     */
    public static TestResultData getMaxDataBean(String testType,
                                                String url, List<TestJsonBean> testJsonBeans) {
        List<Integer> domainLength = new ArrayList<Integer>();
        // Keyed by domain length, so when two matching entries have domains of equal length, the
        // later one in the list replaces the earlier.
        Map<Integer, TestJsonBean> teMap = new HashMap<Integer, TestJsonBean>();
        // 新的数据封装对象
        TestResultData testResultData = new TestResultData();
        // url_1 always records the queried URL, whichever entry is chosen.
        testResultData.setUrl_1(url);
        for (TestJsonBean testJsonBean : testJsonBeans) {
            String type = testJsonBean.getType();
            String domain = testJsonBean.getDomain();
            if (type.equals(testType) && url.contains(domain)) {
                domainLength.add(domain.length());
                teMap.put(domain.length(), testJsonBean);
            }
        }
        // Stays 0 when nothing matched, since Collections.max throws on an empty list and the
        // catch only prints.
        int maxUrl = 0;
        // 得到匹配度最大的url判决
        try {
            maxUrl = Collections.max(domainLength);
        } catch (Exception e) {
            // 没有匹配到任何域名时列表为空
            e.printStackTrace();
        }
        // 得到最大数据类型
        TestJsonBean maxJsonBean = teMap.get(maxUrl);
        // include and except come from the same entry as the events.
        testResultData.setInclude(maxJsonBean.getInclude());
        testResultData.setExcept(maxJsonBean.getExcept());
        // 得到里面的event
        List<TestJsonBeanEvent> mJeEvents = maxJsonBean.getEvent();
        // 将事件数组整合
        testResultData.setTestJsonBeanEvents(mJeEvents);

        // The result carries url_1, include, except and the event list; getBrowseFilter has to run
        // next to fill the Browsing, Filtering and loop fields.
        return testResultData;

    }

    /**
     * @param testResultData
     * @return TestResultData
     * @Title: getBrowseFilter
     * @Description: 根据匹配度最近的url，进一步抓取其对应的值
     */
    public static TestResultData getBrowseFilter(
            TestResultData testResultData) {

        // Expects the list that getMaxDataBean set; a TestResultData built another way must set it
        // first.
        List<TestJsonBeanEvent> teEvents = testResultData.getTestJsonBeanEvents();
        for (TestJsonBeanEvent jbEvents : teEvents) {
            // Entries without a name are skipped. Names are compared case-sensitively, and a later
            // entry with the same name overwrites what an earlier one set.
            if (jbEvents.getName() != null) {
                if (jbEvents.getName().equals("Browsing")) {
                    testResultData.setBrowseName(jbEvents.getName());
                    testResultData.setBrowsePlatform(jbEvents.getPlatform());
                } else if (jbEvents.getName().equals("Filtering")) {
                    testResultData.setFilterName(jbEvents.getName());
                    testResultData.setFilterValue(jbEvents.getValue());
                    // The Filtering event's platform is stored as filterType.
                    testResultData.setFilterType(jbEvents.getPlatform());
                } else if (jbEvents.getName().equals("loopevent")) {
                    // 取到循环节点下的值
                    testResultData.setLoopName(jbEvents.getName());
                    testResultData.setLoopValue(jbEvents.getValue());
                    // The loopevent entry's platform goes to loopType, and its nested list is kept
                    // by reference for the getLoopEvent* methods.
                    testResultData.setLoopType(jbEvents.getPlatform());
                    List<LoopEvent> mLoopEvents = jbEvents.getLoopevent();
                    testResultData.setLoopEvents(mLoopEvents);
                }
            }
        }
        return testResultData;
    }

    /**
     * @param testResultData
     * @return TestResultData
     * @Title: getLoopEventBrowseFilter
     * @Description: 取到循环事件下的browse，filter值
     */
    public static TestResultData getLoopEventBrowseFilter(
            TestResultData testResultData) {
        // 得到循环下的数组
        List<LoopEvent> loopEvents = testResultData.getLoopEvents();

        // Reads the list that getBrowseFilter stored from a loopevent entry, so that call must
        // come first. Browsing and Filtering are matched as at the top level but written to the
        // loopEvent* fields.
        for (LoopEvent loop : loopEvents) {
            if (loop.getName() != null) {
                // 循环事件下browser,filter下的值
                if (loop.getName().equals("Browsing")) {
                    // Only the platform is kept for a looped Browsing event.
                    testResultData.setLoopEventBrowseType(loop.getPlatform());
                } else if (loop.getName().equals("Filtering")) {
                    testResultData.setLoopEventFilterValue(loop.getValue());
                    testResultData.setLoopEventFilterType(loop.getPlatform());
                }
            }
        }
        return testResultData;
    }

    /**
     * Copies the name and platform of the last Browsing_get entry in the loop list; with none,
     * both fields keep their earlier values.
     */
    public static TestResultData getLoopEventBrowseGet(TestResultData testResultData) {
        // 得到循环下的数组
        List<LoopEvent> loopEvents = testResultData.getLoopEvents();

        for (LoopEvent loopEvent : loopEvents) {
            if (loopEvent.getName() != null) {
                if (loopEvent.getName().equals("Browsing_get")) {
                    testResultData.setLoopEventBrowseGetName(loopEvent.getName());
                    testResultData.setLoopEventBrowseGetType(loopEvent.getPlatform());
                }
            }
        }
        return testResultData;
    }

    /**
     * Works like getLoopEventBrowseGet but matches Clicking_get entries and also copies their
     * value; the last match wins.
     */
    public static TestResultData getLoopEventClickeGet(TestResultData testResultData) {
        // 得到循环下的数组
        List<LoopEvent> loopEvents = testResultData.getLoopEvents();

        for (LoopEvent loopEvent : loopEvents) {
            if (loopEvent.getName() != null) {
                if (loopEvent.getName().equals("Clicking_get")) {
                    testResultData.setLoopEventClickGetName(loopEvent.getName());
                    testResultData.setLoopEventClickGetType(loopEvent.getPlatform());
                    testResultData.setLoopEventClickGetValue(loopEvent.getValue());
                }
            }
        }
        return testResultData;
    }

}
