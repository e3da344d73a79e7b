/*
 * Maps SMS KPI strings onto labelled slots. kpiType 0 fills number, count and state plus the
 * single progress; 1 fills number, send and receive delays and result plus the total progress; 2
 * fills the summary and sets the total to 100.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:SmsInfo
 * @classDescription: 短信参数
 */
public class SmsInfo extends ExecutingResultParser {
    /**
     * 各段依次为指标值; 以"(%)"结尾的末段为进度
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        String last = kpiResultArr[kpiResultArr.length - 1];
        switch (kpiType) {
            case 0:
                setIndicatorsAndValues(new String[]{"号码", "次数", "状态"}, kpiResultArr);
                // replace strips every "(%)" in the segment, so "45(%)" gives "45". A last segment
                // without the suffix leaves the earlier progress unchanged.
                if (last.endsWith("(%)")) {
                    setSingleProgress(last.replace("(%)", ""));
                }
                break;
            case 1:
                setIndicatorsAndValues(new String[]{"号码", "发送时延", "接收时延", "结果"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setTotalProgress(last.replace("(%)", ""));
                }
                break;
            case 2:
                setIndicatorsAndValues(new String[]{"次数", "成功率", "平均发送时延", "平均接收时延"}, kpiResultArr);
                setTotalProgress("100");
                break;
        }
    }
}
