/*
 * Turns up to ten rows of web page load results into WebScanResultBean entries, which it adds to a
 * OneKeyTestDataBean. The constructor registers the column titles with the base parser.
 * inject2OneKeyTestDataBean walks the rows of mValuesArrayList in order and numbers each new bean
 * from 1. It fills each bean by matching the title at each position of mIndexList against the
 * constants below, then appends it with add2WebScanBeanList. Any exception is logged and ends the
 * walk.
 */
package com.cmcc.datiba.utils.ots.parser;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.datiba.utils.ots.bean.WebScanResultBean;
import com.cmcc.framework.log.LogTracer;

public class WebScanTestInfoParser extends BaseTestInfoParser {

    private static final String VALUE_TITLE_TEST_TIME = "测试时间";
    private static final String VALUE_TITLE_WEB_ADDRESS = "网址";
    private static final String VALUE_TITLE_SUCCESS_PERCENT = "成功率";
    private static final String VALUE_TITLE_AVERAGE_TIME = "平均时长(ms)";
    private static final String VALUE_TITLE_90_PERCENTAGE_TIME = "加载90%平均时长(ms)";
    private static final String VALUE_TITLE_NETWORK_TYPE = "网络(1)网络制式";
    private static final String VALUE_TITLE_STRENGTH = "网络(1)信号强度(dBm)";
    private static final String VALUE_TITLE_SINR = "网络(1)SINR(dB)";

    // at most this many rows are taken into the web scan list
    private static final int MAX_WEB_SCAN_COUNT = 10;

    private static final String [] PRINT_VALUE_NAME = new String[]{
            VALUE_TITLE_TEST_TIME,//测试时间
            VALUE_TITLE_WEB_ADDRESS,//网址
            VALUE_TITLE_AVERAGE_TIME,//平均时长(ms)
            VALUE_TITLE_SUCCESS_PERCENT,//成功率
            VALUE_TITLE_NETWORK_TYPE,//网络(1)网络制式
            VALUE_TITLE_STRENGTH,//网络(1)信号强度(dBm)
            VALUE_TITLE_SINR,//网络(1)SINR(dB)
            VALUE_TITLE_90_PERCENTAGE_TIME,//加载90%平均时长(ms)
            "业务流程",
            "测试流程",
    };

    public WebScanTestInfoParser(){
        super.setTagValueArray(PRINT_VALUE_NAME);
    }

    @Override
    public void inject2OneKeyTestDataBean(OneKeyTestDataBean bean) {
        // Unlike the single-row parsers, this one checks no row count, because every row becomes
        // its own entry.
        if (bean == null){
            return;
        }

        try {
            // pos serves as both the 1-based id of the current entry and the count used for the
            // limit.
            int pos = 1;
            for (String [] values : mValuesArrayList) {
                // A fresh bean for each row keeps values from one row from carrying into the next.
                WebScanResultBean webScanResultBean = new WebScanResultBean();
                webScanResultBean.setId(pos);
                for (Integer index : mIndexList) {
                    // Positions beyond a short row are skipped, so that row's bean simply lacks
                    // those fields.
                    if (index >= values.length){
                        continue;
                    }
                    if (VALUE_TITLE_TEST_TIME.equals(mTitlesArray[index])){
                        webScanResultBean.setWebTestTime(values[index].replaceAll("\"", ""));
                        continue;
                    }
                    if (VALUE_TITLE_WEB_ADDRESS.equals(mTitlesArray[index])){
                        webScanResultBean.setWebAddress(values[index].replaceAll("\"", ""));
                        continue;
                    }
                    if (VALUE_TITLE_AVERAGE_TIME.equals(mTitlesArray[index])){
                        webScanResultBean.setWebAverageTime(values[index].replaceAll("\"", ""));
                        continue;
                    }
                    if (VALUE_TITLE_SUCCESS_PERCENT.equals(mTitlesArray[index])){
                        webScanResultBean.setWebSuccessRate(values[index].replaceAll("\"", ""));
                        continue;
                    }
                    if (VALUE_TITLE_NETWORK_TYPE.equals(mTitlesArray[index])){
                        webScanResultBean.setWebNetworkType(values[index].replaceAll("\"", ""));
                        continue;
                    }
                    if (VALUE_TITLE_STRENGTH.equals(mTitlesArray[index])){
                        webScanResultBean.setWebStrengthValue(values[index].replaceAll("\"", ""));
                        continue;
                    }
                    if (VALUE_TITLE_SINR.equals(mTitlesArray[index])){
                        webScanResultBean.setWebSinr(values[index].replaceAll("\"", ""));
                        continue;
                    }
                    if (VALUE_TITLE_90_PERCENTAGE_TIME.equals(mTitlesArray[index])) {
                        webScanResultBean.setWebAverageTime90Percent(values[index].replaceAll("\"", ""));
                    }
                }

                // The bean is added even if no title matched, in which case it carries only its
                // id.
                bean.add2WebScanBeanList(webScanResultBean);

                // Trace: after the 10th row is added, pos becomes 11, which exceeds
                // MAX_WEB_SCAN_COUNT, so the loop stops. Ids run from 1 to 10, and with 12 rows
                // the last two are never read.
                pos++;
                if (pos > MAX_WEB_SCAN_COUNT){
                    break;
                }
            }
        } catch (Exception e) {
            // A failure partway through ends the loop. Beans already added stay in the list, and
            // the exception is not rethrown.
            LogTracer.printException(e);
        }


    }
}
