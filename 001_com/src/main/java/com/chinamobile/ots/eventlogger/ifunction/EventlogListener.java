package com.chinamobile.ots.eventlogger.ifunction;

import java.util.Map;

/**
 * 宿主环境监听器: what the event logger needs from the SDK around it.
 */
public interface EventlogListener {

    /** 当前监控信息(每条事件记录附带) */
    Map<String, String> getMonitorMap();

    /** 结束时的监控信息(报表尾) */
    Map<String, String> recordAtEnding();

    void uploadReportFile(String fileAbsPath, String appid);

    void uploadReportFolder(String folderAbsPath, String appid);
}
