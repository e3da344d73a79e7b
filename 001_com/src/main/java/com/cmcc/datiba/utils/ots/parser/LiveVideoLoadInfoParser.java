/*
 * Sets up BaseTestInfoParser for live-video reports. The constructor registers fourteen column
 * titles to print. inject2OneKeyTestDataBean copies the matching cells of a one-row result into
 * the live-video fields of an OneKeyTestDataBean. Both outputTestResult and the inject method rely
 * on the titles, rows and indexes that parseCsv builds, so parseCsv must be called first.
 */
package com.cmcc.datiba.utils.ots.parser;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;

/**
 * 直播测试，报告
 */

public class LiveVideoLoadInfoParser extends BaseTestInfoParser {

    /**
     * The static title list is ready before this constructor runs, so parseCsv can build
     * mIndexList from it.
     */
    public LiveVideoLoadInfoParser() {
        super.setTagValueArray(PRINT_VALUE_NAME);
    }

    /**
     * 测试报告中的特定内容
     */
    private final static String VALUE_TITLE_TEST_TIME = "时间";
    /**
     * Printed but not copied into the bean; no branch in inject2OneKeyTestDataBean handles it.
     */
    private final static String VALUE_TITLE_TEST_TYPE = "测试类型";
    private final static String VALUE_TITLE_WEB_ADDRESS = "地址";
    private final static String VALUE_TITLE_FIRST_BUFFER_TIME = "开始播放时延(ms)";
    private final static String VALUE_TITLE_BUFFER_COUNT = "缓冲次数";
    /**
     * Matching uses equals, so this selects only a column titled exactly "时延(ms)", not
     * "开始播放时延(ms)".
     */
    private final static String VALUE_TITLE_DELAY_TIMES = "时延(ms)";
    private final static String VALUE_TITLE_TEST_DURATION = "测试时长(ms)";
    private final static String VALUE_TITLE_FINISH_TIME = "结束时间";
    private final static String VALUE_TITLE_TOTAL_DATA = "总流量(MB)";

    private final static String VALUE_TITLE_NETWORK_TYPE = "网络(1)网络制式";
    private final static String VALUE_TITLE_STRENGTH = "网络(1)信号强度(dBm)";
    private final static String VALUE_TITLE_SINR = "网络(1)SINR(dB)";
    /**
     * The order here is the output order of each row in outputTestResult. "业务流程" and "测试流程" are
     * output only.
     */
    private final static String[] PRINT_VALUE_NAME = new String[]{
            VALUE_TITLE_TEST_TIME,
            VALUE_TITLE_FINISH_TIME,
            VALUE_TITLE_TEST_TYPE,
            VALUE_TITLE_WEB_ADDRESS,
            VALUE_TITLE_FIRST_BUFFER_TIME,
            VALUE_TITLE_BUFFER_COUNT,
            VALUE_TITLE_DELAY_TIMES,
            VALUE_TITLE_TEST_DURATION,
            VALUE_TITLE_TOTAL_DATA,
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
            // Copies only when exactly one data row was parsed, so the bean is never filled from a
            // multi-row file.
            if ((mValuesArrayList != null) && (mValuesArrayList.size() == 1)) {
                String[] values = mValuesArrayList.get(0);
                values = handleSpecificDataFromVideoLoad(values);
                for (Integer index : mIndexList) {
                    // A row shorter than the title row has no cell at this index, so it is skipped
                    // rather than read.
                    if (index >= values.length) {
                        continue;
                    }
                    // Each column is matched to its setter by exact title, and the quotes are
                    // removed from the stored value.
                    if (VALUE_TITLE_TEST_TIME.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveBeginTime(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_FINISH_TIME.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveEndTime(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_WEB_ADDRESS.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveWebAddress(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_FIRST_BUFFER_TIME.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveFirstBuffTime(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_BUFFER_COUNT.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveBuffCount(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_DELAY_TIMES.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveDelayTimes(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_TEST_DURATION.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveTestDurationTime(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_TOTAL_DATA.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveDataSize(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_NETWORK_TYPE.equals(mTitlesArray[index])) {
                        beanToBeInjected.setLiveNetworkType(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_STRENGTH.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveStrengthValue(values[index].replaceAll("\"", ""));
                    } else if (VALUE_TITLE_SINR.equals(mTitlesArray[index])) {
                        beanToBeInjected.setliveSinr(values[index].replaceAll("\"", ""));
                    }
                }
            }
        }
    }
}
