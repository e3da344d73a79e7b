/*
 * Copies one row of upload test results into the upload fields of a OneKeyTestDataBean. The
 * constructor hands the column titles below to the base parser through setTagValueArray, and
 * inject2OneKeyTestDataBean then reads the base-class state: mValuesArrayList, mIndexList and
 * mTitlesArray. For each position in mIndexList, the title at that position picks the upload
 * setter that receives the cell from the single row, with its double quotes stripped.
 */
package com.cmcc.datiba.utils.ots.parser;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;

public class UploadTestInfoParser extends BaseTestInfoParser {

    private static final String VALUE_TITLE_TEST_TIME = "测试时间";
    private static final String VALUE_TITLE_TEST_TYPE = "测试类型";
    private static final String VALUE_TITLE_WEB_ADDRESS = "上传地址";
    private static final String VALUE_TITLE_MAX_SPEED = "最大速率(Mbps)";
    private static final String VALUE_TITLE_AVERAGE_SPEED = "平均速率(Mbps)";
    private static final String VALUE_TITLE_SUCCESS_PERCENT = "成功率";
    private static final String VALUE_TITLE_FIZE_SIZE = "文件大小(MB)";
    private static final String VALUE_TITLE_NETWORK_TYPE = "网络(1)网络制式";
    private static final String VALUE_TITLE_STRENGTH = "网络(1)信号强度(dBm)";
    private static final String VALUE_TITLE_SINR = "网络(1)SINR(dB)";

    /**
     * Only some of these titles have a branch in inject2OneKeyTestDataBean. 测试类型, 业务流程 and 测试流程
     * have none, so at their positions the loop sets nothing.
     */
    private static final String [] PRINT_VALUE_NAME = new String[]{
            VALUE_TITLE_TEST_TIME,//测试时间
            VALUE_TITLE_TEST_TYPE,//测试类型
            VALUE_TITLE_WEB_ADDRESS,//上传地址
            VALUE_TITLE_MAX_SPEED,//最大速率(Mbps)
            VALUE_TITLE_AVERAGE_SPEED,//平均速率(Mbps)
            VALUE_TITLE_SUCCESS_PERCENT,//成功率
            VALUE_TITLE_FIZE_SIZE,//文件大小(MB)
            "业务流程",
            "测试流程",
            VALUE_TITLE_NETWORK_TYPE,//网络(1)网络制式
            VALUE_TITLE_STRENGTH,//网络(1)信号强度(dBm)
            VALUE_TITLE_SINR,//网络(1)SINR(dB)
    };

    public UploadTestInfoParser(){
        super.setTagValueArray(PRINT_VALUE_NAME);
    }

    @Override
    public void inject2OneKeyTestDataBean(OneKeyTestDataBean bean) {
        // Only a result of exactly one row is used. Zero rows, two or more rows, a null list or a
        // null bean all return with the bean unchanged.
        if (bean == null || mValuesArrayList == null || mValuesArrayList.size() != 1){
            return;
        }

        String [] values = mValuesArrayList.get(0);

        for (Integer index : mIndexList) {
            // A row shorter than the title list skips the positions it lacks instead of throwing
            // ArrayIndexOutOfBoundsException; for example, index 9 against a 7-value row is
            // skipped.
            if (index >= values.length){
                continue;
            }
            if (VALUE_TITLE_TEST_TIME.equals(mTitlesArray[index])){
                // replaceAll removes every double quote, so a cell stored as "\"35.2\"" is set as
                // "35.2". The continue stops the later comparisons, since one title can match only
                // one constant.
                bean.setUploadTestTime(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_WEB_ADDRESS.equals(mTitlesArray[index])){
                bean.setUploadWebAddress(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_MAX_SPEED.equals(mTitlesArray[index])){
                bean.setUploadMaxSpeed(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_AVERAGE_SPEED.equals(mTitlesArray[index])){
                bean.setUploadAverageSpeed(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_SUCCESS_PERCENT.equals(mTitlesArray[index])){
                bean.setUploadSuccessRate(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_FIZE_SIZE.equals(mTitlesArray[index])){
                bean.setUploadFileSize(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_NETWORK_TYPE.equals(mTitlesArray[index])){
                bean.setUploadNetworkType(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_STRENGTH.equals(mTitlesArray[index])){
                bean.setUploadStrengthValue(values[index].replaceAll("\"", ""));
                continue;
            }
            if (VALUE_TITLE_SINR.equals(mTitlesArray[index])){
                // The last branch needs no continue, and an index whose title matches none of the
                // constants falls through without effect.
                bean.setUploadSinr(values[index].replaceAll("\"", ""));
            }
        }
    }
}
