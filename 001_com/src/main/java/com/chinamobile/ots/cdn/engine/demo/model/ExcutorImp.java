/*
 * Contract for loading CDN test scripts as TestJsonBean lists from a file path, an asset or a JSON
 * string. It also turns the entry that matches a test type and URL into a TestResult.
 */
package com.chinamobile.ots.cdn.engine.demo.model;

import android.content.Context;

import com.chinamobile.ots.cdn.engine.enity.TestJsonBean;
import com.chinamobile.ots.cdn.engine.enity.TestResult;

import java.util.List;

public interface ExcutorImp {
    /**
     * 获取本地测试json
     */
    List<TestJsonBean> getFromSdk(String filePath, String mType);

    /**
     * 从assets中获取json
     */
    List<TestJsonBean> getFromAssets(Context context, String mFileName, String mType);

    /**
     * 从返回的jsonStr中获取数据
     */
    List<TestJsonBean> getFromStr(String mTestJsonStr, String mType);

    /**
     * 获取测试结果
     */
    TestResult getResult(String testType, String url, List<TestJsonBean> testJsonBeans);
}
