package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:NewDialInfo
 * @classDescription: 主叫参数(新版主叫能力, KPI格式同DialInfo)
 */
public class NewDialInfo extends DialInfo {
}
