/*
 * Maps a dollar-separated DNS result onto four label/value pairs and the progress fields of the
 * parent parser. kpiType chooses the layout: 0 is a single lookup in progress, 1 is one address's
 * result, and 2 is the overall summary. Each branch checks the field count first, so a record that
 * is too short changes nothing. Any other kpiType value is ignored.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

/**
 * 域名解析参数
 *
 */
public class DNSInfo extends ExecutingResultParser {
    /**
     * @param kpiResult
     * @param kpiType
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        String[] kpiResultArr = kpiResult.split("\\$");
        switch (kpiType) {
            case 0:
                // Type 0 needs four fields. The fourth carries the lookup progress, such as
                // "50(%)" giving "50", and total progress is reset to 0.
                if (kpiResultArr.length >= 4) {
                    setIndicators1("目标地址");
                    setPropertyValue1(kpiResultArr[0]);
                    setIndicators2("返回IP");
                    setPropertyValue2(kpiResultArr[1]);
                    setIndicators3("时延");
                    setPropertyValue3(kpiResultArr[2]);

                    setIndicators4("指标");
                    setPropertyValue4("--");
                    setSingleProgress(kpiResultArr[3].replace("(%)", ""));
                    setTotalProgress("0");
                }
                break;
            case 1:
                if (kpiResultArr.length >= 6) {
                    setIndicators1("时延");
                    setPropertyValue1(kpiResultArr[0]);
                    setIndicators2("地址");
                    setPropertyValue2(kpiResultArr[1]);
                    setIndicators3("DNS服务器");
                    setPropertyValue3(kpiResultArr[2]);
                    setIndicators4("IP地址");
                    setPropertyValue4(kpiResultArr[3]);
                    // Single progress is set only when the fifth field contains "100"; otherwise
                    // the earlier value stays. This is a substring test, so "1000" would match as
                    // well.
                    if (kpiResultArr[4].contains("100")) {
                        setSingleProgress("100");
                    }
                    setTotalProgress(kpiResultArr[5].replace("(%)", ""));
                }
                break;
            case 2:
                if (kpiResultArr.length >= 4) {
                    setIndicators1("地址总数");
                    setPropertyValue1(kpiResultArr[0]);
                    setIndicators2("测试时长");
                    setPropertyValue2(kpiResultArr[1]);
                    setIndicators3("成功率");
                    setPropertyValue3(kpiResultArr[2]);
                    setIndicators4("平均时延");
                    setPropertyValue4(kpiResultArr[3]);
                    // A success rate of "--" means no figure is available, so total progress falls
                    // back to 0. Otherwise "80(%)" becomes "80" and is used as total progress.
                    if (kpiResultArr[2].contains("--")) {
                        setTotalProgress("0");
                    } else {
                        setTotalProgress(kpiResultArr[2].replace("(%)", ""));
                    }

                }
                break;
        }

    }
}
