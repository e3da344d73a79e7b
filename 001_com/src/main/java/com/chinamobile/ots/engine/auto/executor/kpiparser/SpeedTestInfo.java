/*
 * Maps speed test KPI strings onto labelled slots. kpiType 0 fills server, delay and rate plus the
 * single progress; 1 fills delay, downlink, uplink and jitter plus the total progress; 2 fills the
 * summary and sets the total to 100.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:SpeedTestInfo
 * @classDescription: 测速参数
 */
public class SpeedTestInfo extends ExecutingResultParser {
    /**
     * 各段依次为指标值; 以"(%)"结尾的末段为进度
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        String last = kpiResultArr[kpiResultArr.length - 1];
        switch (kpiType) {
            case 0:
                setIndicatorsAndValues(new String[]{"服务器", "时延", "速率"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setSingleProgress(last.replace("(%)", ""));
                }
                break;
            case 1:
                // Four labels are filled from the first four segments. A fifth segment ending in
                // "(%)" gives the total without being shown as a value.
                setIndicatorsAndValues(new String[]{"时延", "下行速率", "上行速率", "抖动"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setTotalProgress(last.replace("(%)", ""));
                }
                break;
            case 2:
                setIndicatorsAndValues(new String[]{"服务器", "时延", "下行速率", "上行速率"}, kpiResultArr);
                setTotalProgress("100");
                break;
        }
    }
}
