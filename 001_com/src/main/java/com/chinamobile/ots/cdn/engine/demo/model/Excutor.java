/*
 * Loads CDN test scripts, which are JSON arrays of TestJsonBean, from a file, an app asset or a
 * string using Gson. It also condenses one script entry into a TestResult for a given URL.
 * getFromSdk and getFromAssets read the text line by line into one string before parsing;
 * getFromStr parses the string directly. getResult considers entries whose type matches and whose
 * domain occurs in the URL, and picks the one with the longest domain. It then copies the fields
 * of that entry's Browsing, Filtering and loopevent events, and of the loop's nested events, into
 * the result.
 */
package com.chinamobile.ots.cdn.engine.demo.model;

import android.content.Context;

import com.chinamobile.ots.cdn.engine.enity.LoopEvent;
import com.chinamobile.ots.cdn.engine.enity.TestJsonBean;
import com.chinamobile.ots.cdn.engine.enity.TestJsonBeanEvent;
import com.chinamobile.ots.cdn.engine.enity.TestResult;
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

public class Excutor implements ExcutorImp {


    /**
     * 从文件获取到格式化数据
     */
    public List<TestJsonBean> getFromSdk(String filePath, String mType) {

        StringBuffer sb = new StringBuffer();

        List<TestJsonBean> mTestJsonBeans = null;
        // A missing file returns null without reading, and a read error also returns null.
        File filetime = new File(filePath);
        if (filetime.exists()) {

            try (FileReader f_reader = new FileReader(filetime);
                 BufferedReader buf_reader = new BufferedReader(f_reader)) {

                String line;
                while ((line = buf_reader.readLine()) != null) {
                    // readLine drops line terminators, so lines are joined with nothing between
                    // them; tokens on separate lines end up adjacent.
                    sb.append(line);
                }

                buf_reader.close();
                f_reader.close();
            } catch (Exception e) {
                e.printStackTrace();
                return mTestJsonBeans;
            }

            // Parsing sits outside the try, so malformed JSON throws from here to the caller
            // instead of yielding null, unlike the other two loaders.
            Gson gson = new Gson();
            mTestJsonBeans = gson.fromJson(sb.toString(), new TypeToken<List<TestJsonBean>>() {
            }.getType());


        }

        return mTestJsonBeans;


    }


    /**
     * 从assets中获取到格式化数据
     */
    public List<TestJsonBean> getFromAssets(Context context, String mFileName, String mType) {
        StringBuffer sb = new StringBuffer();

        // Asset names are relative to the assets folder. A missing asset or a read error is only
        // printed, and whatever text was read so far, possibly none, is still parsed below.
        try (InputStreamReader input_stream_reader = new InputStreamReader(context.getResources().getAssets().open(mFileName));
             BufferedReader buf_reader = new BufferedReader(input_stream_reader)) {

            String line;
            while ((line = buf_reader.readLine()) != null) {
                sb.append(line);
            }

            buf_reader.close();
            input_stream_reader.close();
        } catch (Exception e) {

            e.printStackTrace();
        }

        Gson gson = new Gson();

        List<TestJsonBean> mTestJsonBeans = null;
        // Parse errors are caught here, so this loader returns null rather than throwing.
        try {
            mTestJsonBeans = gson.fromJson(sb.toString(), new TypeToken<List<TestJsonBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mTestJsonBeans;

    }

    /**
     * 获取测试结果
     */
    public TestResult getResult(String testType, String url, List<TestJsonBean> testJsonBeans) {
        int maxUrl;
        TestJsonBean maxJsonBean;
        // domainLength collects the lengths of matching domains and teMap maps each length to its
        // entry; when two matches have equal domain length, only the later entry is kept.
        List<Integer> domainLength = new ArrayList<>();
        Map<Integer, TestJsonBean> teMap = new HashMap<>();
        TestResult testResult = new TestResult();
        testResult.setUrl_1(url);
        for (TestJsonBean testJsonBean : testJsonBeans) {
            String type = testJsonBean.getType();
            String domain = testJsonBean.getDomain();
            // Example: for url "aa.b.cc/x", entries with domains "b.cc" (4) and "aa.b.cc" (7) both
            // match, and the 7-character entry is chosen as the most specific.
            if (type.equals(testType) && url.contains(domain)) {
                domainLength.add(domain.length());
                teMap.put(domain.length(), testJsonBean);
            }
        }
        // With no matching entry the list is empty and Collections.max throws
        // NoSuchElementException.
        maxUrl = Collections.max(domainLength);
        maxJsonBean = teMap.get(maxUrl);

        List<TestJsonBeanEvent> testJsonBeanEvents = maxJsonBean.getEvent();
        // Events are matched by exact name and unnamed events are skipped; a later event with the
        // same name overwrites the fields set by an earlier one.
        for (TestJsonBeanEvent testJsonBeanEvent : testJsonBeanEvents) {
            if (testJsonBeanEvent.getName() != null) {
                if (testJsonBeanEvent.getName().equals("Browsing")) {
                    testResult.setBrowseName(testJsonBeanEvent.getName());
                    testResult.setBrowsePlatform(testJsonBeanEvent.getPlatform());
                    continue;
                }
                if (testJsonBeanEvent.getName().equals("Filtering")) {
                    testResult.setFilterName(testJsonBeanEvent.getName());
                    testResult.setFilterValue(testJsonBeanEvent.getValue());
                    // For Filtering, the platform is stored as the filter type.
                    testResult.setFilterType(testJsonBeanEvent.getPlatform());
                    continue;
                }
                if (testJsonBeanEvent.getName().equals("loopevent")) {
                    testResult.setLoopName(testJsonBeanEvent.getName());
                    testResult.setLoopValue(testJsonBeanEvent.getValue());
                    testResult.setLoopType(testJsonBeanEvent.getPlatform());
                    // Only a loopevent event carries nested events; a null list leaves the loop
                    // sub-fields unset.
                    List<LoopEvent> loopEvents = testJsonBeanEvent.getLoopevent();
                    if (loopEvents != null) {
                        for (LoopEvent loopEvent : loopEvents) {
                            if (loopEvent.getName() != null) {
                                if (loopEvent.getName().equals("Browsing")) {
                                    testResult.setLoopEventBrowseType(loopEvent.getPlatform());
                                    continue;
                                }
                                if (loopEvent.getName().equals("Filtering")) {
                                    testResult.setLoopEventFilterValue(loopEvent.getValue());
                                    testResult.setLoopEventFilterType(loopEvent.getPlatform());
                                    continue;
                                }
                                // Browsing_get and Clicking_get also record the event name itself,
                                // which Browsing and Filtering inside the loop do not.
                                if (loopEvent.getName().equals("Browsing_get")) {
                                    testResult.setLoopEventBrowseGetName(loopEvent.getName());
                                    testResult.setLoopEventBrowseGetType(loopEvent.getPlatform());
                                    continue;
                                }
                                if (loopEvent.getName().equals("Clicking_get")) {
                                    testResult.setLoopEventClickGetName(loopEvent.getName());
                                    testResult.setLoopEventClickGetType(loopEvent.getPlatform());
                                    testResult.setLoopEventClickGetValue(loopEvent.getValue());
                                }
                            }
                        }
                    }
                }
            }
        }
        return testResult;
    }

    @Override
    public List<TestJsonBean> getFromStr(String mTestJsonStr, String mType) {
        Gson gson = new Gson();
        List<TestJsonBean> mTestJsonBeans = null;
        try {
            // A null mTestJsonStr throws at toString inside the try, so it also yields null; mType
            // plays no part in parsing.
            mTestJsonBeans = gson.fromJson(mTestJsonStr.toString(), new TypeToken<List<TestJsonBean>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mTestJsonBeans;
    }
}
