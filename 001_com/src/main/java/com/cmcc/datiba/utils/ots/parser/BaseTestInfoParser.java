/*
 * Reads a GB2312 test-report CSV into a title row and a list of value rows, stopping at an
 * end-of-test marker line. A subclass constructor first passes the column titles it wants through
 * setTagValueArray. parseCsv then fills mTitlesArray and mValuesArrayList and, at its end, builds
 * mIndexList, the positions of those titles. outputTestResult and the subclasses' inject methods
 * read cells only through mIndexList, so parseCsv must run before either of them. Checks on the
 * runtime type give WebScanTestInfoParser a fixed ten value rows and VideoLoadInfoParser re-joined
 * quoted cells.
 */
package com.cmcc.datiba.utils.ots.parser;

import android.text.TextUtils;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;
import com.cmcc.framework.log.LogTracer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 解析 CSV 基类
 */
class BaseTestInfoParser {

    private static final String TAG = BaseTestInfoParser.class.getSimpleName();
    /**
     * First kept row of the file; stays null until parseCsv finds one.
     */
    protected String[] mTitlesArray = null;
    private String[] mTagValueArray = null;
    protected List<String[]> mValuesArrayList = null;
    /**
     * Column positions to print, in tag order; null until parseCsv reaches generateIndexList.
     */
    protected List<Integer> mIndexList;
    private static final String TAG_END_OF_TEST = "--- Test Scenario ---";
    private static final String DO_NOT_FIND_TITLE = "没有测试结果";
    /**
     * 浏览测试，规定输出多少次测试内容
     */
    private static final int WEB_SCAN_CONSTANT_COUNT = 10;

    /**
     * 传入 CSV 文件，解析并存储到总成员变量中
     */
    public void parseCsv(String csvFilePath) {
        if (TextUtils.isEmpty(csvFilePath)) {
            LogTracer.printLogLevelDebug(TAG, "parseCsv, csvFilePath is empty!");
        } else {
            File csvFile = new File(csvFilePath);
            if (!csvFile.exists()) {
                LogTracer.printLogLevelDebug(TAG, "parseCsv, csvFile is not exist!");
            } else {
                FileInputStream fileInputStream = null;
                try {
                    InputStreamReader inputStreamReader = null;
                    String GB2312 = "GB2312";
                    fileInputStream = new FileInputStream(csvFile);
                    inputStreamReader = new InputStreamReader(fileInputStream, GB2312);
                    BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                    String line;
                    mValuesArrayList = new ArrayList<String[]>();
                    while ((line = bufferedReader.readLine()) != null) {
                        String modifiedLine = EncodingUtils.getString(line.getBytes(), "utf-8");
                        // The split ignores quotes, so a quoted cell containing commas becomes
                        // several cells. Trailing empty cells are dropped, so a row can be shorter
                        // than the title row, which is why readers check index < length.
                        String[] perLineArray = modifiedLine.split(",");
                        // Only a line that is exactly the marker ends reading; everything after it
                        // is ignored.
                        if ((perLineArray.length == 1) && TAG_END_OF_TEST.equals(perLineArray[0])) {
                            break;
                        }
                        // Rows with fewer than three cells, or whose first cell is "市", are
                        // skipped. The first row kept becomes the titles and every later kept row
                        // is data.
                        if ((perLineArray.length > 2) && !"市".equals(perLineArray[0])) {
                            if (mTitlesArray == null) {
                                mTitlesArray = perLineArray;
                            } else {
                                mValuesArrayList.add(perLineArray);
                            }
                        }
                    }
                    // With no title row, a one-column placeholder title and one empty value row
                    // are stored, so later steps still find non-null data.
                    if (null == mTitlesArray) {
                        String[] doNotfind = new String[]{DO_NOT_FIND_TITLE};
                        String[] doNotfindValue = new String[]{""};
                        mTitlesArray = doNotfind;
                        mValuesArrayList.add(doNotfindValue);
                    }
                    // Runs after the title row is known because the padding rows take their width
                    // from mTitlesArray.
                    handleSpecificDataFromWebScan();
                    generateIndexList();
                } catch (UnsupportedEncodingException e) {
                    LogTracer.printException(e);
                } catch (FileNotFoundException e) {
                    LogTracer.printException(e);
                } catch (IOException e) {
                    LogTracer.printException(e);
                } finally {
                    if (fileInputStream != null) {
                        try {
                            fileInputStream.close();
                        } catch (IOException e) {
                            LogTracer.printException(e);
                        }
                    }
                }
            }
        }
    }

    /**
     * 根据关键字匹配，生成需要被打印结果的位置
     */
    private void generateIndexList() {
        // Loops over tags first, so indexes follow the tag order, not the CSV column order. A tag
        // with no equal title adds nothing, and a tag matching two titles adds both. Example: tags
        // {"A","B"} and titles {"B","x","A"} give [2, 0].
        mIndexList = new ArrayList<Integer>();
        if ((mTitlesArray != null) && (mTagValueArray != null)) {
            for (String inTagValue : mTagValueArray) {
                for (int i = 0; i < mTitlesArray.length; i++) {
                    if (inTagValue.equals(mTitlesArray[i])) {
                        mIndexList.add(i);
                    }
                }
            }
        }
    }

    /**
     * 处理 WEB 浏览特殊存储格式，记录数不足 10 条则补足到 10 条，
     * 超过 10 条则裁剪去掉多余的记录
     */
    private void handleSpecificDataFromWebScan() {
        // Only web-scan parsers get the fixed row count; a list that already holds ten rows is
        // left alone.
        if ((this instanceof WebScanTestInfoParser)
                && (mTitlesArray != null)
                && (mValuesArrayList != null)) {
            if (mValuesArrayList.size() < WEB_SCAN_CONSTANT_COUNT) {
                addNullValueUp2Constant();
            } else if (mValuesArrayList.size() > WEB_SCAN_CONSTANT_COUNT) {
                removeValuesDown2Constant();
            }
        }
    }

    /**
     * 删除超出页面默认显示项
     */
    private void removeValuesDown2Constant() {
        // Removes from the end so the first ten rows stay; with 13 rows it removes indexes 12, 11
        // and 10.
        for (int i = mValuesArrayList.size() - 1; i >= WEB_SCAN_CONSTANT_COUNT; i--) {
            mValuesArrayList.remove(i);
        }
    }

    /**
     * 补充 null 来凑足页面默认显示项
     */
    private void addNullValueUp2Constant() {
        // Each filler row has one "null" string per title. With 7 rows and 5 titles, three rows of
        // five "null" cells are appended.
        int rowCount = mTitlesArray.length;
        int needToSupplement = WEB_SCAN_CONSTANT_COUNT - mValuesArrayList.size();
        for (int i = 0; i < needToSupplement; i++) {
            String[] nullValue = new String[rowCount];
            for (int j = 0; j < rowCount; j++) {
                nullValue[j] = "null";
            }
            mValuesArrayList.add(nullValue);
        }
    }

    /**
     * Must be called before parseCsv, which reads it in generateIndexList. If left null,
     * mIndexList is empty and nothing is printed or injected.
     */
    protected void setTagValueArray(String[] inTagValueArray) {
        mTagValueArray = inTagValueArray;
    }

    /**
     * 导入完成后需要获得测试结果数据，可调用此方法
     */
    public String outputTestResult() {
        // Each row adds "title: value;" for every selected column, with quotes removed and no
        // separator between rows. A cell missing from a short row is output as empty. Any
        // exception, such as a null list, stops the output and returns what was built so far.
        StringBuffer stringBuffer = new StringBuffer();
        try {
            for (String[] values : mValuesArrayList) {
                values = handleSpecificDataFromVideoLoad(values);
                for (Integer index : mIndexList) {
                    stringBuffer.append(mTitlesArray[index]);
                    stringBuffer.append(": ");
                    stringBuffer.append(index < values.length ? values[index].replaceAll("\"", "") : "");
                    stringBuffer.append(";");
                }
            }
        } catch (Exception e) {
            LogTracer.printException(e);
        }
        return stringBuffer.toString();
    }

    /**
     * 将解析结果写入一键测试数据对象，由各类测试的解析器实现
     */
    public void inject2OneKeyTestDataBean(OneKeyTestDataBean bean) {
    }

    /**
     * 处理 VideoLoad 特殊格式，将原先的逗号格式中加上了引号的部分合并为一个部分
     */
    protected String[] handleSpecificDataFromVideoLoad(String[] perLineString) {
        // Re-joins cells that split(",") broke apart inside quotes. A cell quoted at both ends is
        // taken whole, a cell opening a quote starts a group, plain cells inside it are appended
        // with "; ", and the closing cell ends it. Example: [a, "x, y, z", b] gives [a, "x; y; z",
        // b, null, null]. The result keeps the input length, so slots after the merged cells stay
        // null.
        if ((perLineString.length >= 2) && (this instanceof VideoLoadInfoParser)) {
            String[] proceedResult = new String[perLineString.length];
            boolean haveFoundPlace = false;
            int counter = 0;
            String temp;
            for (int i = 0, len = perLineString.length; i < len; i++) {
                temp = perLineString[i];
                if (temp.startsWith("\"") && temp.endsWith("\"")) {
                    proceedResult[counter] = temp.replaceAll("\"", "");
                    counter++;
                } else if (temp.startsWith("\"")) {
                    proceedResult[counter] = temp.replace("\"", "") + "; ";
                    haveFoundPlace = true;
                } else if (temp.endsWith("\"")) {
                    proceedResult[counter] += temp.replace("\"", "");
                    counter++;
                    haveFoundPlace = false;
                } else {
                    if (haveFoundPlace) {
                        proceedResult[counter] += (temp + "; ");
                    } else {
                        proceedResult[counter] = temp;
                        counter++;
                    }
                }
            }
            return proceedResult;
        } else {
            return perLineString;
        }
    }
}
