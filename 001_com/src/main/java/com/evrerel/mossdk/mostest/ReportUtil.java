/*
 * Builds a ReportDetail for one finished test by reading four GBK CSV files that share a path
 * prefix (monitor, deviceinfo, summary, detail) and copying labelled values into it. Before the
 * CSVs are read, newFileReader scans the detail file once and leaves averaged position, call
 * duration and per-cell network, RSRP and SINR lists in static fields, which buildReportDetail
 * then copies and clears. getValue reads "key,value" rows, while getValueMosReport reads a header
 * row plus a value row. getMosList locates a MOS result file by name in a directory tree and fills
 * a MosBean the same way. All state is static, so one build must finish before the next starts.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ReportUtil {


    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    public final static String OTS_VERSION_CODE = OTSEngineConf.VERSION_CODE;
    public final static String OTS_ROOT_DIR = OTSDirManager.OTS_ROOT_DIR;
    public final static String OTS_VERSION_DIR = OTS_ROOT_DIR + File.separator + OTS_VERSION_CODE;
    public final static String OTS_LOG_DIR = OTS_VERSION_DIR + File.separator + "log";
    /**
     * Absolute folder under external storage: the version directory followed by
     * detail_report/FreeTest_Report/answer.
     */
    public static final String OTS_DeviceandMosInfo = SD_PATH + OTS_VERSION_DIR + File.separator + "detail_report" + File.separator + "FreeTest_Report" + File.separator+"answer";
    //终端信息
    public static final String extName_deviceInfo = "deviceinfo.csv";
    //汇总信息
    public static final String extName_summary = "summary.csv";
    //详单信息
    public static final String extName_detail = "detail.csv";
    //WiFi信息
    public static final String extName_monitor = "monitor.csv";
    /**
     * Set at the start of each buildReportDetail. newFileReader reads the saved LON/LAT strings
     * from it as a fallback position, so it must be set before that call.
     */
    private static SharedPreferences USER;
    /**
     * Holds the sum of parsed coordinates while newFileReader runs, then the averaged or fallback
     * value; it is reset to 0 on any read error.
     */
    private static double longitude = 0;
    private static double latitude = 0;
    /**
     * Last space-separated token of the detail line containing 接通时长; "0.0" when no such line
     * exists.
     */
    private static String testTimeLong;
    //小区信息
    private static String cell = "";
    /**
     * Comma-joined network type for each cell run, kept parallel to cell; both are cleared to null
     * once copied into a report.
     */
    private static String net = "";
    //sinr信息
    private static String SINR;
    //rsrp信息
    private static String RSRP;

    /**
     * 构建ReportDetail
     */
    public static ReportDetail buildReportDetail(Context context, String filePath_nonExt) {
        // Must come before newFileReader, which uses USER when no coordinate in the detail file
        // parses.
        USER = context.getSharedPreferences("USER", Context.MODE_PRIVATE);
        ReportDetail reportDetail = new ReportDetail();
        // Fills the static fields that steps 3 and 5 copy, so it has to run first.
        newFileReader(filePath_nonExt);
        String[] lastparts = filePath_nonExt.split("/");
        String lastpart = lastparts[lastparts.length-1];

        String s = OTS_DeviceandMosInfo + File.separator + lastpart;
        /**
         * 1、设置路径
         */
        reportDetail.setReportPath(filePath_nonExt);
        // filePath_nonExt is a prefix and each file name is appended with no separator, e.g.
        // ".../run_" + "summary.csv". ReadFile results are checked for null or empty below, so any
        // of the four files may be absent.
        String monitor = FileUtils.ReadFile(filePath_nonExt + extName_monitor, "gbk");
        String device = FileUtils.ReadFile(filePath_nonExt + extName_deviceInfo, "gbk");
        String summary = FileUtils.ReadFile(filePath_nonExt + extName_summary, "gbk");
        String detail = FileUtils.ReadFile(filePath_nonExt + extName_detail, "gbk");

        /**
         * 2、设置monitor.csv信息
         */
        if (monitor != null && !TextUtils.isEmpty(monitor)) {//monitor.csv
            reportDetail.setWifiName(ReportUtil.getValue(monitor, "网络名称"));
            reportDetail.setWifiRssi(ReportUtil.getValue(monitor, "WIFI信号强度"));
        }
        /**
         * 3、设置deviceInfo.csv信息
         */
        if (device != null && !TextUtils.isEmpty(device)) {//deviceInfo.csv
            // These come from the averages computed by newFileReader, not from deviceinfo.csv.
            reportDetail.setLongitude(longitude);
            reportDetail.setLatitude(latitude);
            reportDetail.setAddress(ReportUtil.getValue(device, "测试位置"));
            reportDetail.setOperator(ReportUtil.getValue(device, "运营商"));
            //网络类型
            reportDetail.setNetType(ReportUtil.getValue(device, "网络类型"));
            reportDetail.setDataConnection(ReportUtil.getValue(device, "数据连接状态"));
            reportDetail.setNetworkIp(ReportUtil.getValue(device, "终端外网地址"));
            reportDetail.setIntranetIp(ReportUtil.getValue(device, "终端内网地址"));
            //终端型号
            reportDetail.setTerminalModel(ReportUtil.getValue(device, "终端型号"));
            //系统类型
            reportDetail.setSystemType(ReportUtil.getValue(device, "系统类型"));
            //系统版本号
            reportDetail.setSystemVersion(ReportUtil.getValue(device, "系统版本号"));
            //客户端版本号
            reportDetail.setClientVersion(ComponentUtil.getAPPVersionName(context, context.getPackageName()));
            //厂商
            reportDetail.setManufacturer(ReportUtil.getValue(device, "厂商"));
            reportDetail.setIMEI(ReportUtil.getValue(device, "IMEI"));
            // Quote characters are removed from the CPU and RAM text.
            reportDetail.setCpu(ReportUtil.getValue(device, "处理器").replace("\"", ""));
            reportDetail.setResolution(ReportUtil.getValue(device, "分辨率"));
            reportDetail.setRam(ReportUtil.getValue(device, "内存").replace("\"", ""));
            reportDetail.setBasebandVersion(ReportUtil.getValue(device, "基带版本"));
            reportDetail.setCoreVersion(ReportUtil.getValue(device, "内核版本"));
            reportDetail.setInsideVersion(ReportUtil.getValue(device, "内部版本号"));
            // This converted time is kept only when summary.csv is absent or empty; step 4
            // overwrites it with 测试时间.
            String timeStr = ReportUtil.getValue(device, "时间");
            timeStr = DateUtil.transformDateFormat(timeStr);
            reportDetail.setTestTime(timeStr);
        }
        /**
         * 4、设置summary.csv信息
         */
        if (summary != null && !TextUtils.isEmpty(summary)) {//summary.csv
            // Keeps the text after the first "\n\r时间" and puts the marker back, so the section
            // starts with "\n\r" and its first row is the header that begins with 时间, the layout
            // getValueMosReport expects. Without that marker the [1] index has nothing to read.
            String content = summary.split("\n\r"+"时间")[1];
            content = "\n\r"+"时间"+content;
            reportDetail.setTestTime(ReportUtil.getValue(summary, "测试时间"));
            reportDetail.setIsSuccess(ReportUtil.getValueMosReport(content, "是否成功"));
            // Connected duration parsed from the detail file by newFileReader, not from the
            // summary.
            reportDetail.setTesttimelong(testTimeLong);
            reportDetail.setPhonetimelong(ReportUtil.getValueMosReport(content, "通话时长(s)"));
            reportDetail.setDefaultLong("暂无信息");
            reportDetail.setTestType(ReportUtil.getValue(content, "请求类型"));
        }
        /**
         * 5、设置detail.csv信息
         */
        if (detail != null) {//detail.csv
            if (!TextUtils.isEmpty(detail)) {

                // Keeps the detail text before the first "(次)", trimmed.
                reportDetail.setReportDetail(detail.split("\\(次\\)")[0].trim());
            }
            // Each list is cleared after copying so the next build does not reuse it.
            // newFileReader sets cell and net only when it finds call rows, so a later file with
            // none leaves them null.
            reportDetail.setNet1cellInfo(cell);

            cell = null;
            reportDetail.setNet1type(net);
            net = null;

            reportDetail.setNet1signal(RSRP);
            RSRP = null;

            reportDetail.setNet1sinr(SINR);
            SINR = null;
        }
        reportDetail.setLocalIp(NetworkUtil.getLocalIP());
        return reportDetail;
    }


    /**
     * 获取value
     */
    private static String getValue(String content, String key) {
        String str = "";
        int i = 1;
        try {
            String[] contentArray = content.split(key + ",");
            // For 网络类型 the text after the last occurrence is used instead of the first.
            if (key.equals("网络类型")) {
                i = contentArray.length - 1;
            }
            // Returns "" when the key is absent.
            if (contentArray.length < 2) {
                str = "";
            } else {
                int index = contentArray[i].indexOf("\n\r");
                if (index < 0) {
                    str = contentArray[i];
                } else {
                    // A value that is empty right before "\n\r" gives "", and then charAt(-1)
                    // throws; the catch below still returns "".
                    if (index == 0) {
                        str = "";
                    } else {
                        str = contentArray[i].substring(0, index);
                    }
                }
                if (str.charAt(str.length() - 1) == ',') {
                    str = str.substring(0, str.length() - 1);
                }
            }
        } catch (Exception e) {
            Log.w("nihao1", "key:" + key);
            e.printStackTrace();
        }
        return str;
    }

    //获取详单结果MosReport
    public static String getValueMosReport(String content, String key) {
        String str = "0";
        try {
            String[] strTemp = content.split("\n\r");
            List<String> list1 = Arrays.asList(strTemp[1].split(","));
            List<String> list2 = Arrays.asList(strTemp[2].split(","));
            MyLog.log("list1.size::" + list1.size());
            MyLog.log("list2.size::" + list2.size());
            // indexOf returns -1 for an absent key, so get throws and the default "0" is kept.
            str = list2.get(list1.indexOf(key));
        } catch (Exception e) {
        }
        return str;
    }

    /**
     * Returns null when no file matches; otherwise it reads the file as UTF-8. MOSLQO fills both
     * the score and the LQO field.
     */
    public static MosBean getMosList(String saveStr, String strTag) {
        MosBean bean = null;
        File file = findFiles(saveStr, strTag);
        if (file != null) {
            bean = new MosBean();
            String strContent = FileUtils.ReadFile(file.getAbsolutePath(), "utf-8");
            // The tag is the file name without its last 8 characters, the same part findFiles
            // matched. The time is characters 22 up to that point, so names must be at least 30
            // characters long.
            bean.setMosTag(file.getName().substring(0, file.getName().length() - 8));
            bean.setMosTime(file.getName().substring(22, file.getName().length() - 8));
            bean.setMosScore(getValueMosReport(strContent, "MOSLQO"));
            bean.setMosAvgDelay(getValueMosReport(strContent, "AvgDelay(ms)"));
            bean.setMosDEGRADED(getValueMosReport(strContent, "DEGRADED"));
            bean.setMosEModelRValue(getValueMosReport(strContent, "EModelRValue"));
            bean.setMosEstimatedSampleRate(getValueMosReport(strContent, "EstimatedSampleRate"));
            bean.setMosJitter(getValueMosReport(strContent, "Jitter(ms)"));
            bean.setMosLevel(getValueMosReport(strContent, "Level Align"));
            bean.setMosLQO(getValueMosReport(strContent, "MOSLQO"));
            bean.setMosMaxDelay(getValueMosReport(strContent, "MaxDelay(ms)"));
            bean.setMosMinDelay(getValueMosReport(strContent, "MinDelay(ms)"));
            bean.setMosMode(getValueMosReport(strContent, "Mode"));
            bean.setMosPitchDegraded(getValueMosReport(strContent, "PitchDegraded"));
            bean.setMosPitchReference(getValueMosReport(strContent, "PitchReference"));
            bean.setMosREFRENCE(getValueMosReport(strContent, "REFRENCE"));
            bean.setMosSampleRate(getValueMosReport(strContent, "SampleRate"));
        }
        return bean;
    }

    /**
     * 递归查找去掉后8位后名称与strTag相同的文件
     */
    public static File findFiles(String saveStr, String strTag) {
        File file = null;
        // listFiles returns null when saveStr is not a readable directory, so saveStr must name
        // one.
        File[] filelist = new File(saveStr).listFiles();
        for (int i = 0; i < filelist.length; i++) {
            if (filelist[i].isDirectory()) {
                File found = findFiles(filelist[i].getAbsolutePath(), strTag);
                if (found != null) {
                    file = found;
                }
            } else if (filelist[i].isFile()
                    && filelist[i].getName().length() >= 8
                    && filelist[i].getName().substring(0, filelist[i].getName().length() - 8).equals(strTag)) {
                file = filelist[i];
            }
        }
        return file;
    }


    /**
     * 读取detail文件，统计平均经纬度以及各小区的信号强度和信噪比
     */

    public static void newFileReader(String filePath_nonExt) {
        longitude = 0.0;
        latitude = 0.0;
        testTimeLong = "0.0";
        //小区的信息
        String tempCell = "";
        //sinr的值
        double tempSinr = 0;
        //rsrp的值
        double tempRSRP = 0;
        ArrayList<Double> temps = new ArrayList<Double>();
        ArrayList<Double> tempr = new ArrayList<Double>();
        FileInputStream in = null;
        try {
            File file = new File(filePath_nonExt + extName_detail);
            StringBuffer sbfoot = new StringBuffer();
            StringBuffer sbbody = new StringBuffer();
            in = new FileInputStream(file);
            InputStreamReader Stream = new InputStreamReader(in, "gbk");
            BufferedReader reader = new BufferedReader(Stream);

            String s = "";
            //经纬度解析失败数量
            int f = 0;
            //呼叫次数个数
            int k = 0;
            //当前小区有效信号采样数
            int j = 0;
            while ((s = reader.readLine()) != null) {

                // k counts sample rows; f counts rows whose coordinates fail to parse. Those rows
                // add 0 to the sums.
                if (s.contains("通话中(") || s.contains("呼叫中(")) {
                    k++;
                    sbbody.append(s);
                    sbbody.append("\n");
                    String line = s.toString();
                    String[] split = line.split(",");
                    //地理经度纬度10进制
                    String jingweidu = split[1];
                    String[] split2 = jingweidu.split(" ");
                    double lang = 0.0;
                    double weidu = 0.0;
                    try {
                        lang = Double.parseDouble(split2[0]);
                        weidu = Double.parseDouble(split2[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                        lang = 0.0;
                        weidu = 0.0;
                        f++;
                    }

                    longitude += lang;
                    latitude += weidu;
                    //小区id
                    String xiaoqu = split[3];
                    //信号强度rsrp
                    String xinhao = split[6];
                    //信噪比Sinr
                    String sinr = split[7];

                    String tempNet = split[5];

                    // The first sample starts the lists without a leading comma.
                    if (k == 1) {
                        cell = xiaoqu;
                        tempCell = xiaoqu;
                        net = tempNet;
                    }
                    // A change of cell id closes the previous run: its averages are stored and the
                    // accumulators reset. A cell that reappears later starts a new run, e.g.
                    // A,A,B,A gives cell "A,B,A".
                    if (!tempCell.equals(xiaoqu)) {
                        tempCell = xiaoqu;
                        cell = cell + "," + tempCell;
                        net = net + "," + tempNet;
                        tempr.add(tempRSRP / j);
                        temps.add(tempSinr / j);
                        tempRSRP = 0;
                        tempSinr = 0;
                        j = 0;
                    }
                    j++;

                    //信噪比Sinr高低
                    double asinr = 0.0;
                    double arsrp = 0.0;
                    try {
                        arsrp = Double.parseDouble(xinhao);
                        asinr = Double.parseDouble(sinr);
                    } catch (Exception e1) {
                        // If either value fails to parse, the sample is not counted in j and adds
                        // 0 to both sums.
                        j--;
                        arsrp = 0.0;
                    }

                    //信号强度rsrp
                    tempRSRP += arsrp;
                    //信噪比Sinr
                    tempSinr += asinr;
                }
                // The hang-up line closes the last run. With j == 0 the division is 0/0 and yields
                // NaN.
                if (s.contains("挂断")) {
                    tempr.add(tempRSRP / j);
                    temps.add(tempSinr / j);
                    sbfoot.append(s);
                    sbfoot.append("\n");
                }
                if (s.contains("接通时长")) {
                    String[] split1 = s.split(" ");
                    testTimeLong = split1[split1.length - 1];
                    MyLog.log("testTimeLong:" + testTimeLong);
                }
            }
            String result;
            String result1;
            // When no coordinate parsed (including zero samples, f == k == 0), the position saved
            // in USER is used, defaulting to "0.0".
            if (f == k) {
                result = USER.getString("LON", "0.0");
                result1 = USER.getString("LAT", "0.0");
            } else {
                MyLog.log("kkkkk::" + k);
                MyLog.log("fffff::" + f);
                MyLog.log("longitude::" + longitude);
                MyLog.log("latitude::" + latitude);
                // Averages only the parsed rows, e.g. k = 3, f = 1, longitude sum 240.0 gives
                // 120.0.
                double ss = longitude / (k - f);
                double sss = latitude / (k - f);
                result = String.format("%.8f", ss);
                result1 = String.format("%.8f", sss);
            }
            StringBuffer sb1 = new StringBuffer();
            StringBuffer sb2 = new StringBuffer();
            // A single run gives e.g. "-95.0"; several runs each get a trailing comma, e.g.
            // "-95.0,-100.0,". No runs gives "".
            if (temps.size() == 1) {
                sb1.append(String.format("%.1f", temps.get(0)));
                sb2.append(String.format("%.1f", tempr.get(0)));
            } else {
                //信噪比Sinr
                for (int i = 0; i < temps.size(); i++) {
                    if (i < temps.size() - 1) {
                        sb1.append(String.format("%.1f", temps.get(i)) + ",");
                        sb2.append(String.format("%.1f", tempr.get(i)) + ",");
                    } else {
                        sb1.append(String.format("%.1f", temps.get(i)) + ",");
                        sb2.append(String.format("%.1f", tempr.get(i)) + ",");

                    }
                }
            }

            //信噪比Sinr
            SINR = sb1.toString().trim();
            //信号rsrp
            RSRP = sb2.toString().trim();
            // The position is formatted to 8 decimals and parsed back, so the stored value is
            // rounded to 8 places.
            longitude = Double.parseDouble(result);
            latitude = Double.parseDouble(result1);
            MyLog.log("longitude:" + longitude + "latitude:" + latitude);

            // 关闭文件输入流
            in.close();

        } catch (Exception e) {
            // On any failure only the position is reset; cell, net, SINR and RSRP keep whatever
            // values they held.
            longitude = 0.0;
            latitude = 0.0;
            MyLog.log("build::" + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
    }


}
