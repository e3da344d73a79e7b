/*
 * Presenter contract for the demo: configure with a script, run it, then open browse screens that
 * return results to a given Activity.
 */
package com.chinamobile.ots.cdn.engine.demo.presenter;

import android.app.Activity;

import com.chinamobile.ots.cdn.engine.enity.TestResult;

import java.util.ArrayList;

public interface PresenterImp {

    /**
     * 开始配置，如果配置异常,返回false
     */
    boolean onSetup(String filePath, String mTestJson);

    /**
     * 开始执行
     */
    void onExcutor();

    void onExcutorFroResult(Activity activity,ArrayList<String> result,TestResult testResult);

    void onExcutorBrowseGetFroResult(Activity activity,String url_brosstype, String excutortpye);


}
