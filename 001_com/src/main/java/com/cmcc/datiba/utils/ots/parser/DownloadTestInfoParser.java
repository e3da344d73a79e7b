/*
 * Sets up BaseTestInfoParser for download-test reports by giving it twelve column titles to print.
 * It also copies the matching cells of a single-row result into the download fields of an
 * OneKeyTestDataBean. The inject method reads mTitlesArray, mValuesArrayList and mIndexList, so
 * parseCsv must run before it.
 */
package com.cmcc.datiba.utils.ots.parser;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;

public class DownloadTestInfoParser extends BaseTestInfoParser {

    /**
     * PRINT_VALUE_NAME is a static field, so it is already set when this runs despite being
     * declared below. Registering it here lets parseCsv build the indexes.
     */
    public DownloadTestInfoParser() {
        super.setTagValueArray(PRINT_VALUE_NAME);
    }

    /**
     * 测试报告中的特定内容
     */
    private final static String VALUE_TITLE_TEST_TIME = "测试时间";
    /**
     * Each title must equal a CSV header cell exactly, because generateIndexList matches with
     * equals.
     */
    private final static String VALUE_TITLE_NETWORK_TYPE = "网络(1)网络制式";
    private final static String VALUE_TITLE_STRENGTH = "网络(1)信号强度(dBm)";
    private final static String VALUE_TITLE_SINR = "网络(1)SINR(dB)";
    private final static String VALUE_TITLE_TEST_TYPE = "测试类型";
    private final static String VALUE_TITLE_WEB_ADDRESS = "下载地址";
    private final static String VALUE_TITLE_MAX_SPEED = "最大速率(Mbps)";
    private final static String VALUE_TITLE_AVERAGE_SPEED = "平均速率(Mbps)";
    private final static String VALUE_TITLE_SUCCESS_PERCENT = "成功率";
    private final static String VALUE_TITLE_FIZE_SIZE = "文件大小(MB)";

    /**
     * This order is the output order of outputTestResult. "测试类型", "业务流程" and "测试流程" are printed
     * but never copied into the bean.
     */
    private final static String[] PRINT_VALUE_NAME = new String[]{
            VALUE_TITLE_TEST_TIME,
            VALUE_TITLE_TEST_TYPE,
            VALUE_TITLE_WEB_ADDRESS,
            VALUE_TITLE_MAX_SPEED,
            VALUE_TITLE_AVERAGE_SPEED,
            VALUE_TITLE_SUCCESS_PERCENT,
            VALUE_TITLE_FIZE_SIZE,
            "业务流程",
            "测试流程",
            VALUE_TITLE_NETWORK_TYPE,
            VALUE_TITLE_STRENGTH,
            VALUE_TITLE_SINR
    };

    /**
     * 将 CSV 内容填充入 OneKeyTestDataBean
     */
    public void inject2OneKeyTestDataBean(OneKeyTestDataBean beanToBeInjected) {
        // A null bean is ignored.
        if (beanToBeInjected != null) {
            // Only a result with exactly one data row is copied; with zero or several rows the
            // bean is left untouched.
            if ((mValuesArrayList != null) && (mValuesArrayList.size() == 1)) {
                String[] values = mValuesArrayList.get(0);
                for (Integer index : mIndexList) {
                    // Skips columns that a short row lacks, since split drops trailing empty
                    // cells.
                    if (index >= values.length) {
                        continue;
                    }
                    // Each printed column is matched to its bean setter by title, and the quotes
                    // are stripped from the value first.
                    if (VALUE_TITLE_TEST_TIME.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadTestTime(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_NETWORK_TYPE.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadNetworkType(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_STRENGTH.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadStrengthValue(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_SINR.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadSinr(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_WEB_ADDRESS.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadWebAddress(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_MAX_SPEED.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadMaxSpeed(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_AVERAGE_SPEED.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadAverageSpeed(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_SUCCESS_PERCENT.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadSuccessRate(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_FIZE_SIZE.equals(mTitlesArray[index])) {
                        beanToBeInjected.setDownloadFileSize(values[index].replaceAll("\"", ""));
                    }
                }
            }
        }
    }
}
