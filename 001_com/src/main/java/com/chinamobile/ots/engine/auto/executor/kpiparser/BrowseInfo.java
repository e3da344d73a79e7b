/*
 * Maps web browsing KPI strings onto labelled slots, but only when a string has at least five "$"
 * segments; shorter strings change nothing. Progress comes from fixed positions, not from the last
 * segment.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * @className:BrowseInfo
 * @classDescription: 网页浏览参数
 */
public class BrowseInfo extends ExecutingResultParser {
    /**
     * 0: 次数/总数$单次进度(%)$时长(ms)$速率(kbps)$总进度(%)$完成(%);
     * 1: 时长$地址$速率$成功率$门限时长; 2: 次数$成功率$平均时长$平均门限时长$平均速率[$资源列表]
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        switch (kpiType) {
            case 0:
                if (kpiResultArr.length >= 5) {
                    setIndicatorsAndValues(new String[]{"次数", "单次进度", "时长", "速率"}, kpiResultArr);
                    // For "2/5$40(%)$1200$350$46(%)" the single progress is "40" and the total is
                    // "46". Segment 4 gets no label of its own here.
                    setSingleProgress(kpiResultArr[1].replace("(%)", ""));
                    setTotalProgress(kpiResultArr[4].replace("(%)", ""));
                }
                break;
            case 1:
                if (kpiResultArr.length >= 5) {
                    setIndicatorsAndValues(new String[]{"时长", "地址", "速率", "成功率", "门限时长"}, kpiResultArr);
                    setSingleProgress("100");
                }
                break;
            case 2:
                // Segments past the fifth, such as a resource list, have no label and are dropped.
                if (kpiResultArr.length >= 5) {
                    setIndicatorsAndValues(new String[]{"次数", "成功率", "平均时长", "平均门限时长", "平均速率"},
                            kpiResultArr);
                    setTotalProgress("100");
                }
                break;
        }
    }
}
