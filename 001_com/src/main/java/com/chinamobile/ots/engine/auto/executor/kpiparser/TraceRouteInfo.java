/*
 * Maps route tracing KPI strings onto labelled slots. kpiType 0 fills hop, IP and delay plus the
 * single progress; 1 fills target IP, hops, duration and success rate plus the total progress; 2
 * fills the summary and sets the total to 100.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:TraceRouteInfo
 * @classDescription: 路由跟踪参数
 */
public class TraceRouteInfo extends ExecutingResultParser {
    /**
     * 各段依次为指标值; 以"(%)"结尾的末段为进度
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        String last = kpiResultArr[kpiResultArr.length - 1];
        switch (kpiType) {
            case 0:
                setIndicatorsAndValues(new String[]{"跳数", "IP", "时延"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setSingleProgress(last.replace("(%)", ""));
                }
                break;
            case 1:
                setIndicatorsAndValues(new String[]{"目标IP", "跳数", "时长", "成功率"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setTotalProgress(last.replace("(%)", ""));
                }
                break;
            case 2:
                setIndicatorsAndValues(new String[]{"地址个数", "测试时长", "成功率", "平均跳数"}, kpiResultArr);
                setTotalProgress("100");
                break;
        }
    }
}
