/*
 * Callback contract through which engine test outcomes reach the caller: a result list or an error
 * message, the first browse result, and a completion flag.
 */
package com.chinamobile.ots.cdn.engine;

import com.chinamobile.ots.cdn.engine.enity.BrowseData;

import java.util.List;

public interface CDNEngineCapacityDataInterface {

    //返回结果列表
    public void onResultList(List<String> resultList);

    //返回错误信息
    public void onError(String ErrorMsg);

    //返回第一个浏览事件测试的结果
    public void onFristBrowseData(BrowseData mBrowseData);

    //是否脚本执行完毕
    public void onFinish(boolean isFinsh);
}
