/*
 * Maps a dollar-separated video playback result onto up to six label/value pairs of the parent
 * parser. kpiType 0 is a running sample, 1 is one address's result with a progress field, and 2 is
 * either a bare address or the final summary. Records whose field count does not fit a branch set
 * nothing, and any other kpiType is ignored. Only type 1 touches total progress.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

public class VideoInfo extends ExecutingResultParser {
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        switch (kpiType) {
            case 0:
                // Type 0 accepts four or more fields and ignores any extra ones.
                if (kpiResultArr.length >= 4) {
                    setIndicators1("时间");
                    setIndicators2("缓冲次数 ");
                    setIndicators3("首次缓冲时延");
                    setIndicators4("地址");
                    setPropertyValue1(kpiResultArr[0]);
                    setPropertyValue2(kpiResultArr[1]);
                    setPropertyValue3(kpiResultArr[2]);
                    setPropertyValue4(kpiResultArr[3]);
                }
                break;
            case 1:
                if (kpiResultArr.length >= 6) {
                    setIndicators1("首次缓冲时延");
                    setIndicators2("地址 ");
                    setIndicators3("缓冲次数");
                    setIndicators4("时延");
                    setIndicators5("测试时长");
                    setIndicators6("测试进度");
                    setPropertyValue1(kpiResultArr[0]);
                    setPropertyValue2(kpiResultArr[1]);
                    setPropertyValue3(kpiResultArr[2]);
                    setPropertyValue4(kpiResultArr[3]);
                    setPropertyValue5(kpiResultArr[4]);
                    setPropertyValue6(kpiResultArr[5]);
                    // Total progress updates only when the sixth field holds a percent sign:
                    // "35(%)" becomes "35", while "" or "--" leave it unchanged.
                    if (!kpiResultArr[5].equals("") && kpiResultArr[5].contains("%")) {
                        setTotalProgress(kpiResultArr[5].replace("(%)", ""));
                    }
                }
                break;
            case 2:
                // Type 2 goes by the exact field count. One field is just the address and five
                // fields is the full summary; two, three, four or six fields set nothing.
                if (kpiResultArr.length == 1) {
                    setIndicators1("地址 ");
                    setPropertyValue1(kpiResultArr[0]);
                } else if (kpiResultArr.length == 5) {
                    setIndicators1("首次缓冲时延");
                    setIndicators2("地址 ");
                    setIndicators3("测试时长");
                    setIndicators4("缓冲次数");
                    setPropertyValue1(kpiResultArr[0]);
                    setPropertyValue2(kpiResultArr[1]);
                    // The record order is first buffering delay, address, buffering count, delay,
                    // test duration. So value three takes index 4 and value four takes index 2,
                    // matching the labels for test duration and buffering count.
                    setPropertyValue3(kpiResultArr[4]);
                    setPropertyValue4(kpiResultArr[2]);
                    setIndicators5("时延");
                    setPropertyValue5(kpiResultArr[3]);
                }
                break;
        }
    }

}
