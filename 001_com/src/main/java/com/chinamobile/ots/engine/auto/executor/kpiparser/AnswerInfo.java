/*
 * Maps the answering side's KPI strings onto labelled slots. kpiType 0 fills caller number, count
 * and state plus the single progress; 1 fills one call's timings plus the total progress; 2 fills
 * the summary and sets the total to 100.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:AnswerInfo
 * @classDescription: 被叫参数
 */
public class AnswerInfo extends ExecutingResultParser {
    /**
     * 各段依次为指标值; 以"(%)"结尾的末段为进度
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        // An empty input splits to one empty segment, so last is "" and no progress is set.
        String last = kpiResultArr[kpiResultArr.length - 1];
        switch (kpiType) {
            case 0:
                setIndicatorsAndValues(new String[]{"主叫号码", "次数", "状态"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setSingleProgress(last.replace("(%)", ""));
                }
                break;
            case 1:
                setIndicatorsAndValues(new String[]{"主叫号码", "振铃时长", "通话时长", "结果"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setTotalProgress(last.replace("(%)", ""));
                }
                break;
            case 2:
                setIndicatorsAndValues(new String[]{"次数", "接听率", "掉话率", "平均通话时长"}, kpiResultArr);
                setTotalProgress("100");
                break;
        }
    }
}
