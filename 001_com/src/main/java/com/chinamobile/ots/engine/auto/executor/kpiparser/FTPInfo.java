/*
 * Maps FTP KPI strings onto labelled slots. kpiType 0 fills file, duration and rate plus the
 * single progress; 1 fills file, size, average rate and success rate plus the total progress; 2
 * fills the summary and sets the total to 100.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:FTPInfo
 * @classDescription: FTP参数
 */
public class FTPInfo extends ExecutingResultParser {
    /**
     * 各段依次为指标值; 以"(%)"结尾的末段为进度
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        String last = kpiResultArr[kpiResultArr.length - 1];
        switch (kpiType) {
            case 0:
                setIndicatorsAndValues(new String[]{"文件", "时长", "速率"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setSingleProgress(last.replace("(%)", ""));
                }
                break;
            case 1:
                // With exactly four segments such as "a$b$c$80(%)", the last one is both the
                // fourth value, shown as "80(%)", and the total progress "80".
                setIndicatorsAndValues(new String[]{"文件", "大小", "平均速率", "成功率"}, kpiResultArr);
                if (last.endsWith("(%)")) {
                    setTotalProgress(last.replace("(%)", ""));
                }
                break;
            case 2:
                setIndicatorsAndValues(new String[]{"文件个数", "成功率", "平均速率", "最大速率"}, kpiResultArr);
                setTotalProgress("100");
                break;
        }
    }
}
