/*
 * Drives the demo test flow. onSetup loads the script, from an asset in demo mode or a file path
 * otherwise, and records the test type. onExcutor turns the entry matching the constructor URL
 * into a TestResult and opens TestLoadUrlActivity with it, so it needs a successful onSetup first.
 * The two ForResult methods open the browse screens from an Activity with request codes 1 and 2.
 * Each launch happens only in demo mode; otherwise these methods do nothing.
 */
package com.chinamobile.ots.cdn.engine.demo.presenter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.chinamobile.ots.cdn.engine.demo.model.Excutor;
import com.chinamobile.ots.cdn.engine.demo.model.ExcutorImp;
import com.chinamobile.ots.cdn.engine.demo.view.TestLoadBrowseUrl3Activity;
import com.chinamobile.ots.cdn.engine.demo.view.TestLoadBrowseUrlActivity;
import com.chinamobile.ots.cdn.engine.demo.view.TestLoadUrlActivity;
import com.chinamobile.ots.cdn.engine.enity.TestJsonBean;
import com.chinamobile.ots.cdn.engine.enity.TestResult;

import java.util.ArrayList;
import java.util.List;

public class PresenterExcutor implements PresenterImp {

    private ExcutorImp mExcutorImp = new Excutor();
    private List<TestJsonBean> mTestJsonBeans;
    private String url;
    private Context context;
    private String testType;
    private boolean isDemo;

    /**
     * fproperties is kept as the URL that getResult matches script domains against.
     */
    public PresenterExcutor(Context context, String fproperties, boolean isDemo) {
        this.context = context;
        this.url = fproperties;
        this.isDemo = isDemo;
    }


    /**
     * 开始配置，如果配置异常,返回false
     */
    public boolean onSetup(String filePath, String mTestJson) {
        testType = mTestJson;
        if (isDemo) {
            // The demo asset name is built from filePath; for example, "video" becomes
            // "CDNScript_video_v1.0.0.json".
            mTestJsonBeans = mExcutorImp.getFromAssets(context, "CDNScript_" + filePath + "_v1.0.0.json", mTestJson);
        } else {
            mTestJsonBeans = mExcutorImp.getFromSdk(filePath, mTestJson);
        }


        if (mTestJsonBeans != null) {
            return true;
        }
        return false;
    }

    /**
     * 开始执行
     */
    public void onExcutor() {
        Intent intent;
        if (isDemo) {
            TestResult testResult = mExcutorImp.getResult(testType, url, mTestJsonBeans);
            intent = new Intent(context, TestLoadUrlActivity.class);
            intent.putExtra("testResult", testResult);
            context.startActivity(intent);
        }

    }

    @Override
    public void onExcutorFroResult(Activity activity, ArrayList<String> result, TestResult testResult) {
        Intent intent;
        if (isDemo) {
            intent = new Intent(activity, TestLoadBrowseUrlActivity.class);
            intent.putExtra("testResult", testResult);
            intent.putStringArrayListExtra("result", result);
            // Request code 1 identifies this screen's result in the calling activity's
            // onActivityResult.
            activity.startActivityForResult(intent, 1);
        }
    }

    @Override
    public void onExcutorBrowseGetFroResult(Activity activity, String url_brosstype, String excutortpye) {
        Intent intent;
        if (isDemo) {
            intent = new Intent(activity, TestLoadBrowseUrl3Activity.class);
            intent.putExtra("loadType", excutortpye);
            intent.putExtra("url", url_brosstype);
            // Request code 2 tells the browse-get screen's result apart from code 1.
            activity.startActivityForResult(intent, 2);
        }
    }
}
