/*
 * Splits a dollar-separated progress record and fills label one, value one and the progress fields
 * kept by the parent parser. kpiType 0 reads the second field and sets both single and total
 * progress. kpiType 1 reads the first field and sets only the total.
 */
package com.chinamobile.ots.engine.auto.executor.kpiparser;

import android.util.Log;

/**
 * @className:CDNSnifferInfo
 * @classDescription: CDN嗅探参数
 */
public class CDNSnifferInfo extends ExecutingResultParser {
    /**
     * 解析单项指标结果集
     *
     * @param kpiResult
     * @param kpiType
     */
    @Override
    public void parseKPIResult(String kpiResult, int kpiType) {
        // The split argument is a regex, so the dollar is escaped: "a$42(%)" becomes ["a",
        // "42(%)"]. Type 0 therefore needs at least two fields, or the index read throws
        // ArrayIndexOutOfBoundsException.
        String[] kpiResultArr = kpiResult.split("\\$");
        switch (kpiType) {
            case 0:
                Log.i("kpi", "kpiResult===" + kpiResult + "==kpiType==" + kpiType);
                setIndicators1("实时进度");
                setPropertyValue1(kpiResultArr[1]);

                // Stripping the literal "(%)" turns "42(%)" into "42" for the progress setters.
                setSingleProgress(kpiResultArr[1].replace("(%)", ""));
                setTotalProgress(kpiResultArr[1].replace("(%)", ""));
                break;
            case 1:
                Log.i("kpi", "kpiResult===" + kpiResult + "==kpiType==" + kpiType);
                setIndicators1("进度");
                setPropertyValue1(kpiResultArr[0]);
                setTotalProgress(kpiResultArr[0].replace("(%)", ""));
                break;
        }
    }
}
