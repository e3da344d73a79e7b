package com.chinamobile.ots.crash.callback;

/**
 * 崩溃处理回调: what the crash handler asks of the SDK, in this order.
 */
public interface ICrashCallback {

    /**
     * @param exception 异常堆栈
     * @return 生成的报告路径
     */
    String handleCrashCreateReport(String exception);

    void handleCrashUploadReport(String filepath);

    void handleCrashCloseSDK();
}
