/*
 * Single callback reporting whether writing a report succeeded.
 */
package com.chinamobile.ots.eventlogger.ifunction;

/**
 * 报表写入完成回调
 */
public interface WriteReportCallBack {
    void finishWrite(boolean result);
}
