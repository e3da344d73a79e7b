/*
 * Copies one row of video playback test results into the video fields of a OneKeyTestDataBean. The
 * constructor registers the column titles with the base parser. inject2OneKeyTestDataBean takes
 * the single row from mValuesArrayList and passes it through handleSpecificDataFromVideoLoad.
 * Then, for each position in mIndexList, it uses the title in mTitlesArray at that position to
 * choose a video setter. Each value is stored with all double quotes removed.
 */
package com.cmcc.datiba.utils.ots.parser;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;

public class VideoLoadInfoParser extends BaseTestInfoParser {

    /**
     * Titles are compared with equals, not contains, so "时间" does not match "结束时间" and "时延(ms)"
     * does not match "开始播放时延(ms)". Each column reaches only its own setter.
     */
    private static final String VALUE_TITLE_TEST_TIME = "时间";
    private static final String VALUE_TITLE_FINISH_TIME = "结束时间";
    private static final String VALUE_TITLE_TEST_TYPE = "测试类型";
    private static final String VALUE_TITLE_WEB_ADDRESS = "地址";
    private static final String VALUE_TITLE_FIRST_BUFFER_TIME = "开始播放时延(ms)";
    private static final String VALUE_TITLE_BUFFER_COUNT = "缓冲次数";
    private static final String VALUE_TITLE_DELAY_TIMES = "时延(ms)";
    private static final String VALUE_TITLE_TEST_DURATION = "测试时长(ms)";
    private static final String VALUE_TITLE_TOTAL_DATA = "总流量(MB)";
    private static final String VALUE_TITLE_NETWORK_TYPE = "网络(1)网络制式";
    private static final String VALUE_TITLE_STRENGTH = "网络(1)信号强度(dBm)";
    private static final String VALUE_TITLE_SINR = "网络(1)SINR(dB)";

    /**
     * Titles given to the base parser. 测试类型, 业务流程 and 测试流程 have no branch below, so the loop sets
     * nothing for them.
     */
    private static final String [] PRINT_VALUE_NAME = new String[]{
            VALUE_TITLE_TEST_TIME,//时间
            VALUE_TITLE_FINISH_TIME,//结束时间
            VALUE_TITLE_TEST_TYPE,//测试类型
            VALUE_TITLE_WEB_ADDRESS,//地址
            VALUE_TITLE_FIRST_BUFFER_TIME,//开始播放时延(ms)
            VALUE_TITLE_BUFFER_COUNT,//缓冲次数
            VALUE_TITLE_DELAY_TIMES,//时延(ms)
            VALUE_TITLE_TEST_DURATION,//测试时长(ms)
            VALUE_TITLE_TOTAL_DATA,//总流量(MB)
            "业务流程",
            "测试流程",
            VALUE_TITLE_NETWORK_TYPE,//网络(1)网络制式
            VALUE_TITLE_STRENGTH,//网络(1)信号强度(dBm)
            VALUE_TITLE_SINR,//网络(1)SINR(dB)
    };

    public VideoLoadInfoParser(){
        super.setTagValueArray(PRINT_VALUE_NAME);
    }

    @Override
    public void inject2OneKeyTestDataBean(OneKeyTestDataBean bean) {
        // A null bean, a null list or any row count other than one leaves the bean untouched.
        if (bean == null || mValuesArrayList == null || mValuesArrayList.size() != 1){
            return;
        }
        String [] values = mValuesArrayList.get(0);

        // The row is replaced by the array that handleSpecificDataFromVideoLoad returns before any
        // index is read. The bounds check and the setters below therefore work on that returned
        // array, not on the raw row.
        values = handleSpecificDataFromVideoLoad(values);

        for (Integer index : mIndexList) {
            // The bound is checked against the returned array, so a shorter array skips the
            // missing positions instead of throwing.
            if (index >= values.length){
                continue;
            }
            if (VALUE_TITLE_TEST_TIME.equals(mTitlesArray[index])){
                // The quotes are stripped before storing; for example, "\"1200\"" becomes "1200".
                // The continue skips the remaining comparisons once a title has matched.
                bean.setVideoBeginTime(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_FINISH_TIME.equals(mTitlesArray[index])){
                bean.setVideoEndTime(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_WEB_ADDRESS.equals(mTitlesArray[index])){
                bean.setVideoWebAddress(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_FIRST_BUFFER_TIME.equals(mTitlesArray[index])){
                bean.setVideoFirstBuffTime(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_BUFFER_COUNT.equals(mTitlesArray[index])){
                bean.setVideoBuffCount(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_DELAY_TIMES.equals(mTitlesArray[index])){
                bean.setVideoDelayTimes(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_TEST_DURATION.equals(mTitlesArray[index])){
                bean.setVideoTestDurationTime(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_TOTAL_DATA.equals(mTitlesArray[index])){
                bean.setVideoDataSize(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_NETWORK_TYPE.equals(mTitlesArray[index])){
                bean.setVideoNetworkType(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_STRENGTH.equals(mTitlesArray[index])){
                bean.setVideoStrengthValue(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_SINR.equals(mTitlesArray[index])){
                // The final branch has no continue because no comparison follows it.
                bean.setVideoSinr(values[index].replaceAll("\"", ""));
            }
        }

    }
}
