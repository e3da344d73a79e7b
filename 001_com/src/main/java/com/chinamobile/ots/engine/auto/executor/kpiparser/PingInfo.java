/*
 * Turns one dollar-separated ping result into labelled values and progress for display, with
 * kpiType choosing the layout. 0 is a single target in progress, 1 is one target of a multi-target
 * run, and 2 is the multi-target summary. Each branch reads fixed indices without checking the
 * array length, so types 0, 1 and 2 need at least five, six and four fields, or
 * ArrayIndexOutOfBoundsException is thrown.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:PingInfo
 * @classDescription: Ping参数
 */
public class PingInfo extends ExecutingResultParser {
    /**
     * 解析任务过程中的结果
     *
     * @param kpiResult
     * @param kpiType
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");

        switch (kpiType) {
            case 0:
                //ping单地址时
                setIndicators1("地址");
                setPropertyValue1(kpiResultArr[0]);
                setIndicators2("次数 ");
                setPropertyValue2(kpiResultArr[1]);
                setIndicators3("测试时长");
                setPropertyValue3(kpiResultArr[2]);
                setIndicators4("时延");
                setPropertyValue4(kpiResultArr[3]);
                // The fifth field is the single-target progress, and total progress is held at 0
                // in this mode.
                setSingleProgress(kpiResultArr[4].replace("(%)", ""));
                setTotalProgress("0");
                break;
            case 1:
                //ping多地址时
                setIndicators1("地址");
                setPropertyValue1(kpiResultArr[0]);
                setIndicators2("成功率");
                setPropertyValue2(kpiResultArr[1]);
                setIndicators3("平均时延");
                setPropertyValue3(kpiResultArr[2]);
                setIndicators4("最大时延");
                setPropertyValue4(kpiResultArr[3]);
                setIndicators5("丢包率");
                setPropertyValue5(kpiResultArr[4]);
                // Reads back value two, just set from the second field. If that text contains
                // "100", single progress becomes 100; any other text leaves single progress as it
                // was.
                if (getPropertyValue2().contains("100")) {
                    setSingleProgress("100");
                }
                setTotalProgress(kpiResultArr[5].replace("(%)", ""));
                break;

            case 2:
                //ping多地址时
                setIndicators3("成功率");
                setPropertyValue3(kpiResultArr[2]);
                setIndicators1("测试网址个数");
                setPropertyValue1(kpiResultArr[0]);
                setIndicators2("次数 ");
                setPropertyValue2(kpiResultArr[1]);
                setIndicators4("时延");
                setPropertyValue4(kpiResultArr[3]);

                // Here single progress is forced to either 100 or 0, and total progress is not
                // changed.
                if (getPropertyValue3().contains("100")) {
                    setSingleProgress("100");
                } else {
                    setSingleProgress("0");
                }
                break;

        }
    }
}
