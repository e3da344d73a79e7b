/*
 * Entry point for running a scripted CDN test. onSetup stores the test parameters in static
 * EngineSetting fields and loads the JSON script from a file path, falling back to app assets.
 * Only when a script loads does it register a receiver for the "ots_cdn_engine" broadcast.
 * onExcute then launches CDNEngineTestActivity in a new task. Each broadcast carries an integer
 * "flag" extra that picks the callback: results or an error, each followed by onFinish(true), or
 * an early first-browse result. teardown4test unregisters the receiver, and onSetup calls it first
 * so that repeated setups keep a single receiver.
 */
package com.chinamobile.ots.cdn.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.chinamobile.ots.cdn.engine.enity.BrowseData;
import com.chinamobile.ots.cdn.engine.model.AnysyJsonData;
import com.chinamobile.ots.cdn.engine.utils.EngineSetting;
import com.chinamobile.ots.cdn.engine.view.CDNEngineTestActivity;

import java.util.List;
import java.util.UUID;

public class CDNEngineDoor {

    private CDNEngineCapacityDataInterface capacityDataInterface;//测试结果回调
    /**
     * Non-null exactly while a receiver is registered on context; teardown4test checks this so it
     * never unregisters twice.
     */
    private MyBroadcastReceiver myBroadcastReceiver;
    /**
     * Used to register and unregister the receiver and to start the test activity.
     */
    private Context context;

    /**
     * 1. 开始配置信息，如果配置异常,返回false，配置成功返回true
     *
     * @param context               上下文
     * @param url                   测试的url
     * @param isDemo                是否是demo演示模式
     * @param jsonPath              测试脚本路径
     * @param jsonType              测试脚本类型
     * @param urllisttype           url列表类型
     * @param maxurlnumber          最大url数量
     * @param capacityDataInterface 返回结果回调
     * @param webviewtype           webView类型
     * @param timeout               超时时间
     */

    public boolean onSetup(Context context, String url, boolean isDemo, String jsonPath, String jsonType, String urllisttype, String maxurlnumber, CDNEngineCapacityDataInterface capacityDataInterface, String webviewtype, String timeout) {
        // Each setup run gets a fresh random log name.
        EngineSetting.logname = UUID.randomUUID().toString();

        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用onSetup=111111111111=" + jsonPath + "\r\n", true);
        // This runs before context is replaced below, so a receiver left from an earlier setup is
        // unregistered from the context it was registered on. On the first call the receiver is
        // null and nothing happens.
        teardown4test();
        this.context = context;
        EngineSetting.testType = jsonType;
        EngineSetting.url = url;
        EngineSetting.isDemo = isDemo;
        EngineSetting.urllisttype = urllisttype;
        EngineSetting.maxurlnumber = maxurlnumber;
        EngineSetting.webviewtype = webviewtype;
        EngineSetting.timeout = timeout;
        this.capacityDataInterface = capacityDataInterface;

        // The SD-card path is tried first; a null result, for example when no file exists at
        // jsonPath, falls back to reading jsonPath as an asset name.
        EngineSetting.mTestJsonBeans = AnysyJsonData.getFromSdk(jsonPath, jsonType);
        if (EngineSetting.mTestJsonBeans == null) {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用onSetup=333=\r\n" + EngineSetting.url, true);
            EngineSetting.mTestJsonBeans = AnysyJsonData.getFromAssets(context, jsonPath, jsonType);
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用onSetup=222=\r\n" + EngineSetting.url, true);
        } else {
            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用onSetup=111=\r\n" + EngineSetting.url, true);
        }

        // Without a parsed script no receiver is registered and false is returned.
        boolean flag = false;
        if (EngineSetting.mTestJsonBeans != null) {
            myBroadcastReceiver = new MyBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter("ots_cdn_engine");
            // From Android 13 a runtime receiver must declare whether it is exported; not exported
            // limits "ots_cdn_engine" to broadcasts from this app. Before that, a signature
            // permission that only this app holds does the same.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(myBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(myBroadcastReceiver, intentFilter,
                        context.getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
            }
            flag = true;
        }
        return flag;
    }

    /**
     * 2. 开始执行脚本测试任务
     */
    public void onExcute() {
        EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用onExcute==\r\n", true);
        // FLAG_ACTIVITY_NEW_TASK is required when context is an application or service context
        // rather than an Activity.
        Intent intent = new Intent(context, CDNEngineTestActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 注销接收器
     */
    public void teardown4test() {
        if (myBroadcastReceiver != null) {
            context.unregisterReceiver(myBroadcastReceiver);
            myBroadcastReceiver = null;
        }
    }

    class MyBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "flag" extra defaults to 1, so it is handled as success with a null result
            // list.
            int flag = intent.getIntExtra("flag", 1);

            EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用MyBroadcastReceiver==" + flag + "\r\n", true);

            // Flags 1 and 0 both end the run with onFinish(true); flag 2 reports the first browse
            // data without finishing; any other value is ignored.
            if (flag == 1) {
                List<String> resultList = intent.getStringArrayListExtra("result_sucess");//执行成功的结果列表

                // Only the first result goes to the log, or null for an empty or missing list.
                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用MyBroadcastReceiver=resultList=" + (resultList == null || resultList.isEmpty() ? null : resultList.get(0)) + "\r\n", true);

                capacityDataInterface.onResultList(resultList);//返回结果
                capacityDataInterface.onFinish(true);
            } else if (flag == 0) {
                String errorMsg = intent.getStringExtra("result_error");

                EngineSetting.WriteFile(EngineSetting.sdcard, ".cdnengine.log", "开始调用MyBroadcastReceiver=errorMsg=" + errorMsg + "\r\n", true);

                capacityDataInterface.onError(errorMsg);//返回异常信息
                capacityDataInterface.onFinish(true);
            } else if (flag == 2) {
                // The sender must put a Serializable BrowseData under "browseData", because it is
                // cast directly.
                BrowseData mBrowseData = (BrowseData) intent.getExtras().getSerializable("browseData");
                capacityDataInterface.onFristBrowseData(mBrowseData);//返回第一个
            }
        }
    }


}
