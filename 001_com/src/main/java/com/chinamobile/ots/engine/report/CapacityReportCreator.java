/*
 * Writes test reports as GB2312-encoded comma-separated text files: a monitor log, a summary table
 * with an optional sub-project summary, and a detail table. Each create method makes its file and
 * remembers it. Every later add method opens that file in append mode, writes, flushes and closes
 * it, so content builds up across calls. A file whose create method was never called gets nothing.
 * Summary and monitor files start with a label,value block of device and network information built
 * by generateSummaryHeader from fillSummaryHeader. Caller-supplied rows carry pipe-suffixed
 * markers that decide whether a line gets the common title columns or the per-row environment
 * columns from ReportTitleAprend.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.ots.engine.report.model.SummaryHeader;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.jcommon.saga.url.SagaUrl;
import com.chinamobile.ots.jcommon.support.EngineReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.support.NetworkInfoObtainer;
import com.chinamobile.ots.util.jcommon.DateFormater;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CapacityReportCreator {
    private File detailFile = null;
    private File summaryFile = null;
    private File monitorFile = null;
    /**
     * Each match is one line without its terminator; addDetaiReportInfo joins the matches, so
     * "a\r\nb" becomes "ab".
     */
    private Pattern linePattern = Pattern.compile("(?m)^.*$");  // 逐行匹配，拼接后去掉换行符
    private Context context;
    private WeakReference<Context> mcontext;
    private String appid;
    /**
     * Summary and detail use separate ReportTitleAprend instances, so the MOS flag that
     * addDetaiReportInfo sets only shapes the detail columns.
     */
    private ReportTitleAprend reportTitleAprend;
    private ReportTitleAprend reportDetailAprrend;
    /**
     * Last header snapshot built by fillSummaryHeader; it is replaced on every
     * generateSummaryHeader call.
     */
    private SummaryHeader sumheader;
    /**
     * Created by createMonitorReport; addMonitorReportInfo and addMonitorEnd depend on it being
     * set first.
     */
    private ServiceEventMonitorInfo monitorInfo;
    /**
     * Shared source of network, signal and GPS values for the header and for each appended content
     * row; fillSummaryHeader refreshes it before reading.
     */
    private NetworkInfoObtainer reportNetworkUtil;
    /**
     * Column title row of the monitor table, written once after the header; it is always Chinese
     * and does not follow languageCode.
     */
    private String monitorTitle = "测试时间,网络(1)小区信息,网络(2)小区信息,网络(1)网络制式,网络(2)网络制式,网络(1)信号强度(dBm),网络(2)信号强度(dBm),网络(1)SINR(dB),网络(2)SINR(dB),SSID,WIFI信号强度(dBm),网络制式,2G(上行/下行)(KB),3G(上行/下行)(KB),4G(上行/下行)(KB),WIFI(上行/下行)(KB),电量,内存,CPU,GPS坐标,GPS速率,应用所占内存(MB),应用所占CPU,应用所占流量(上行/下行)(KB),内网IP,公网IP\r\n";
    private File subSummaryFile = null;
    /**
     * Only "en" switches generateSummaryHeader to English labels; any other value keeps Chinese.
     * It is also passed to getCommonTitle and must not be null, since generateSummaryHeader calls
     * equals on it.
     */
    private String languageCode = "zh";

    /**
     * @param context 上下文
     */
    public CapacityReportCreator(Context context, String appid) {
        this.mcontext = new WeakReference<Context>(context);
        // The context is read once from the weak reference and kept in a plain field, which every
        // later Android call in this class uses.
        this.context = mcontext.get();
        this.appid = appid;
        this.reportTitleAprend = new ReportTitleAprend();
        this.reportDetailAprrend = new ReportTitleAprend();
        this.reportNetworkUtil = new NetworkInfoObtainer(this.context);
    }

    /**
     * 设置语言
     *
     * @param languageCode 语言
     */
    public void setLanguageCode(String languageCode) {
        // Affects only headers and titles written after this call; text already in the files is
        // not changed.
        this.languageCode = languageCode;
    }

    /**
     * 创建监控报告并开始监控
     *
     * @param path 文件路径
     */
    public void createMonitorReport(String path) {
        // Order matters: the file must exist before the header and title are appended, because
        // getFileOutputStream returns null for a missing file and writes to a null stream are
        // skipped. Monitoring begins only after both are written.
        this.monitorFile = createFile(path);
        addMonitorHeader();
        addMonitorReportTitle();
        monitorInfo = new ServiceEventMonitorInfo();
        monitorInfo.begin(context);
    }

    /**
     * 写汇总表头
     */
    public boolean addMonitorHeader() {
        // gb2312Write skips a null stream and swallows its own errors, so this returns false only
        // when building the header throws; a missing file still yields true.
        FileOutputStream monitorfop = getFileOutputStream(monitorFile);
        boolean isSuccess;
        try {
            String headerInfo = generateSummaryHeader();
            gb2312Write(headerInfo, monitorfop);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        closeStream(monitorfop);
        return isSuccess;
    }

    /**
     * 写监控活动TItle
     */
    public boolean addMonitorReportTitle() {
        // As in addMonitorHeader, true is returned even when the monitor file is missing.
        FileOutputStream monitorfop = getFileOutputStream(monitorFile);
        boolean isSuccess;
        try {
            gb2312Write(monitorTitle, monitorfop);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        closeStream(monitorfop);
        return isSuccess;
    }

    /**
     * 写入监控数据写入文件
     */
    public boolean addMonitorReportInfo() {
        // Called once per sample after createMonitorReport. If monitorInfo is still null, accept()
        // throws inside the try, the exception is caught and false is returned.
        FileOutputStream monitorfop = getFileOutputStream(monitorFile);
        boolean isSuccess;
        try {
            gb2312Write(monitorInfo.accept(), monitorfop);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        closeStream(monitorfop);
        return isSuccess;
    }

    /**
     * 写入结束
     */
    public boolean addMonitorEnd() {
        // Unlike the other monitor writers, this returns false when the file cannot be opened, and
        // it logs errors instead of printing them.
        boolean isSuccess = false;
        FileOutputStream monitorfop = getFileOutputStream(monitorFile);
        if (monitorfop != null) {
            try {
                gb2312Write(monitorInfo.end(), monitorfop);
                isSuccess = true;
            } catch (Exception ex) {
                OTSLog.e("", "addMonitorEnd ex->" + ex.getMessage());
            }
            closeStream(monitorfop);
        }
        return isSuccess;
    }

    /**
     * 创建汇总表
     *
     * @param path 汇总表路径
     */
    public void createSummaryReport(String path) {
        // createFile keeps any existing content, so reusing a path appends to the old report.
        this.summaryFile = createFile(path);
    }

    /**
     * 创建子项目汇总表
     *
     * @param path 子项目汇总表路径
     */
    public void createSubSummaryReport(String path) {
        // Optional: when it is never called, every sub-summary write is skipped because that
        // stream stays null.
        this.subSummaryFile = createFile(path);
    }

    /**
     * 写汇总表头
     */
    public boolean addSummaryHeader() {
        // One header string is generated and written to both files, so the summary and the
        // sub-summary share the same snapshot.
        FileOutputStream summaryfop = getFileOutputStream(summaryFile);
        FileOutputStream summaryfop_sub = null;
        if (subSummaryFile != null)
            summaryfop_sub = getFileOutputStream(subSummaryFile);
        boolean isSuccess;
        try {
            String headerInfo = generateSummaryHeader();
            gb2312Write(headerInfo, summaryfop);
            if (summaryfop_sub != null)
                gb2312Write(headerInfo, summaryfop_sub);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        closeStream(summaryfop);
        closeStream(summaryfop_sub);
        return isSuccess;
    }

    /**
     * 写入汇总数据
     *
     * @param content
     */

    public synchronized void addSummaryReportInfo(List<String> content, String cpuSystemOccupation, String memorySystemOccupation) {
        // Null content is ignored and nothing is opened.
        if (content == null) {
            return;
        }
        if (content.equals(null))
            return;
        // Both streams stay open for the whole list and are closed after the loop, so one call
        // costs one open per file.
        FileOutputStream summaryfop = getFileOutputStream(summaryFile);
        FileOutputStream summaryfop_sub = null;
        if (subSummaryFile != null)
            summaryfop_sub = getFileOutputStream(subSummaryFile);
        int contentlenth = content.size();
        for (int i = 0; i < contentlenth; i++) {
            String contentItem = content.get(i);
            // Markers are matched case-insensitively at the end of the item; items ending with
            // none of the four markers are dropped. The |summarytitle test cannot catch
            // |summarytitlesub items, because those end in sub.
            if (contentItem.toLowerCase().endsWith("|summarytitle")) {
                contentItem = contentItem.replaceAll("(?i)\\|summaryTitle", "");
                // Line breaks are stripped so the appended common title stays on the same row as
                // the caller's columns.
                contentItem = contentItem.replace("\n", "")
                        .replace("\r", "");
                gb2312Write(contentItem + reportTitleAprend.getCommonTitle(languageCode), summaryfop);


            } else if (contentItem.toLowerCase().endsWith("|summarytitlesub")) {
                String contentItemSub = contentItem.replaceAll("(?i)\\|summarytitlesub", "")
                        .replace("\n", "")
                        .replace("\r", "");
                // Goes only to the sub-summary; if that file was never created the stream is null
                // and the line is dropped.
                gb2312Write(contentItemSub + reportTitleAprend.getCommonTitle(languageCode), summaryfop_sub);
                continue;
            } else if (contentItem.toLowerCase().endsWith("|summarycontent")) {
                contentItem = contentItem.replace("\n", "")
                        .replace("\r", "");
                // Splitting allows several records in one item: "a|summaryContentb|summaryContent"
                // splits into a and b (the trailing empty piece is discarded), and each piece gets
                // its own environment suffix.
                String[] split = contentItem.split("(?i)\\|summaryContent");
                if (split.length > 1) {
                    contentItem = "";
                    for (int j = 0; j < split.length; j++) {
                        // The suffix is built again for every piece from the current network state
                        // and the two system readings passed in.
                        contentItem += split[j] + reportTitleAprend.getReportContentAprend(reportNetworkUtil, cpuSystemOccupation, memorySystemOccupation);

                    }


                } else {
                    // With a single trailing marker the split yields one piece, so the marker is
                    // removed and one suffix is appended.
                    contentItem = contentItem.replaceAll("(?i)\\|summaryContent", "");
                    contentItem += reportTitleAprend.getReportContentAprend(reportNetworkUtil, cpuSystemOccupation, memorySystemOccupation);
                }
                gb2312Write(contentItem, summaryfop);
            } else if (contentItem.toLowerCase().endsWith("|summarycontentsub")) {
                String contentItemSub = contentItem.replace("\n", "")
                        .replace("\r", "");
                // Same splitting as the main content branch, but the result is written only to the
                // sub-summary.
                String[] split = contentItemSub.split("(?i)\\|summarycontentsub");
                if (split.length > 1) {
                    contentItemSub = "";
                    for (int j = 0; j < split.length; j++) {
                        contentItemSub += split[j] + reportTitleAprend.getReportContentAprend(reportNetworkUtil, cpuSystemOccupation, memorySystemOccupation);
                    }


                } else {
                    contentItemSub = contentItemSub.replaceAll("(?i)\\|summarycontentsub", "");
                    contentItemSub += reportTitleAprend.getReportContentAprend(reportNetworkUtil, cpuSystemOccupation, memorySystemOccupation);
                }
                gb2312Write(contentItemSub, summaryfop_sub);
                continue;
            }

        }
        closeStream(summaryfop);
        closeStream(summaryfop_sub);
    }

    /**
     * 创建详细表
     *
     * @param path
     */
    public void createDetailReport(String path) {
        this.detailFile = createFile(path);
    }

    /**
     * 写入详细数据
     *
     * @param content
     */

    public synchronized void addDetaiReportInfo(List<String> content, String CaseItemName, String cpuSystemOccupation, String memorySystemOccupation) {
        // Null content is ignored; CaseItemName must not be null, because contains is called on
        // it.
        if (content == null) {
            return;
        }
        if (content.equals(null))
            return;
        String contentItem;
        // Case-sensitive test: only names containing uppercase MOS set the flag on the detail
        // appender, and the flag stays as set until the next call changes it.
        if (CaseItemName.contains("MOS")) {
            this.reportDetailAprrend.setMosPhoneTest(true);
        } else {
            this.reportDetailAprrend.setMosPhoneTest(false);
        }
        FileOutputStream detailfop = getFileOutputStream(detailFile);
        int contentSize = content.size();
        for (int i = 0; i < contentSize; i++) {
            contentItem = content.get(i);
            // Null and empty items are skipped without writing anything.
            if (!TextUtils.isEmpty(contentItem)) {
                String s_tmp = "";
                // Joining the line matches removes every embedded line break before the markers
                // are handled.
                Matcher m = linePattern.matcher(contentItem);
                while (m.find()) {
                    s_tmp += m.group();
                }
                contentItem = s_tmp;
                // Detail markers are matched anywhere in the item, not only at the end, and the
                // title marker wins when both appear.
                if (contentItem.toLowerCase().contains("|detailtitle")) {
                    contentItem = contentItem.replaceAll("(?i)\\|detailTitle", "");

                    contentItem = contentItem + reportDetailAprrend.getCommonTitle(languageCode);

                } else if (contentItem.toLowerCase().contains("|detailcontent")) {
                    contentItem = contentItem.replaceAll("(?i)\\|detailContent", "");
                    contentItem += reportDetailAprrend.getReportContentAprend(reportNetworkUtil, cpuSystemOccupation, memorySystemOccupation);
                } else {
                    // Unmarked lines are copied through, with a single newline restored after the
                    // earlier stripping.
                    contentItem += "\n";
                }
                gb2312Write(contentItem, detailfop);
            }
        }
        closeStream(detailfop);
    }

    //获取文件流
    private FileOutputStream getFileOutputStream(File file) {
        // Opens in append mode only when the file already exists; otherwise it returns null, which
        // every writer treats as nothing to write. Open errors are ignored.
        FileOutputStream fos = null;
        if (file != null) {
            try {
                if (file.exists()) {
                    fos = new FileOutputStream(file, true);
                }
            } catch (FileNotFoundException e) {
            }

        }
        return fos;
    }

    //关闭流
    private void closeStream(FileOutputStream fop) {
        // Accepts null, so callers can pass an optional stream; flush and close errors are
        // ignored.
        if (fop != null) {
            try {
                fop.flush();
                fop.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * 功能：创建文件 参数：path 文件路径
     */
    private File createFile(String path) {
        // Creates missing parent directories. createNewFile leaves an existing file untouched, so
        // earlier report content is kept and later writes append to it. A failure is only printed,
        // and the File is returned either way.
        File file = new File(path);
        if(!file.getParentFile().exists())
            file.getParentFile().mkdirs();

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }


    /**
     * Encodes the text as GB2312 and writes the whole byte array. String.getBytes replaces
     * characters that GB2312 cannot map, and any write error is swallowed, so callers cannot
     * detect a failed write.
     */
    protected static void gb2312Write(String value, FileOutputStream fp) {
        if (fp != null) {
            try {
                fp.write(value.toString().getBytes("GB2312"), 0, value
                        .toString().getBytes("GB2312").length);
                fp.flush();
            } catch (Exception e) {
            }
        }
    }

    /**
     * 填充帐号信息到详细表头
     */
    public void fillDetailMosHeader() {
        // Copies the account file's text unchanged to the end of the detail file; nothing is
        // written when that file is absent. Call it after createDetailReport, or the detail stream
        // is null.
        FileOutputStream detailfop = getFileOutputStream(detailFile);
        // MOS业务
        // 添加MOS信息
        File mosAccountFile = new File(OTSDirManager.SD_PATH
                + OTSDirManager.OTS_VERSION_DIR + File.separator
                + "data/login.txt");
        if (mosAccountFile.exists()) {
            FileInputStream mosFin = getFileInputStream(mosAccountFile);
            if (mosFin != null) {
                String readFromInputStream = FileUtils.readFromInputStream(
                        mosFin, "GB2312");
                gb2312Write(readFromInputStream, detailfop);
                try {
                    mosFin.close();
                } catch (IOException e) {
                }
            }
        }
        closeStream(detailfop);
    }

    //获取文件流
    private FileInputStream getFileInputStream(File file) {
        // Returns null instead of throwing when the file cannot be opened.
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(file);
        } catch (FileNotFoundException e) {
        }
        return fin;
    }

    /**
     * 获取汇总表的各项信息
     *
     * @return 汇总表对象
     */
    private SummaryHeader fillSummaryHeader() {
        // Rebuilds the whole snapshot on each call and also stores it in sumheader.
        EnvironmentInfo eninfo = EnvironmentInfo.getInstance();
        EnvironmentInfo.ThirdPartUserInfo userInfo = eninfo.getThirdPartUserInfo();
        // Refreshing first means every network, cell, signal and Wi-Fi value read below comes from
        // the same update.
        reportNetworkUtil.refreshNetWorkMsg(false);
        sumheader = new SummaryHeader();
        sumheader.time = DateFormater.format7(System.currentTimeMillis());
        // No server time is obtained here, so this column always shows --.
        sumheader.ServerTime = "--";
        sumheader.model = Build.MODEL;
        sumheader.mainufecturers = Build.MANUFACTURER;
        sumheader.osversion = Build.VERSION.RELEASE;

        //add gps
        sumheader.gps = reportNetworkUtil.getGps();
        sumheader.gpsSpeed = reportNetworkUtil.getGpsSpeed();

        sumheader.network = reportNetworkUtil.getConnectedNetwork();
        sumheader.network_name = EngineReportStringUtil.na_Unknown2Line(NetworkUtil.getWifiSSID(context));
        sumheader.server = SagaUrl.IP;
        sumheader.localIp = NetworkUtil.getLocalIP();
        sumheader.publicIp = EnvironmentInfo.getInstance().getIpInfo().getIp();
        sumheader.macAddr = (eninfo.getDeviceInfo() == null) ? "--" : eninfo.getDeviceInfo().getMac();
        sumheader.cell1 = reportNetworkUtil.getNet1Cell();
        sumheader.cell2 = reportNetworkUtil.getNet2Cell();
        sumheader.net1standard = reportNetworkUtil.getNet1Type();
        sumheader.rssi1 = reportNetworkUtil.getNet1Signal();
        sumheader.net1sinr = reportNetworkUtil.getNet1Sinr();
        sumheader.net2standard = reportNetworkUtil.getNet2Type();
        sumheader.rssi2 = reportNetworkUtil.getNet2Signal();
        sumheader.net2sinr = reportNetworkUtil.getNet2Sinr();
        sumheader.wifibssid = reportNetworkUtil.getWifibssid();
        sumheader.wifispeed = reportNetworkUtil.getWifiSpeed();
        sumheader.wifirssi = reportNetworkUtil.getWifiSignal();
        sumheader.wifiFrequency = reportNetworkUtil.getWifiFrequency();
        sumheader.wifiChannel = reportNetworkUtil.getWifiChannel();
        sumheader.wifiEncryption = reportNetworkUtil.getWifiEncryption();
        // The proxy shows host:port, -- when there is no host, and host:-- when only the port is
        // missing.
        sumheader.wifiProxy = TextUtils.isEmpty(NetworkUtil.getWifiProxyHost()) ? "--"
                : NetworkUtil.getWifiProxyHost() + ":" + (TextUtils.isEmpty(NetworkUtil.getWifiProxyPort()) ? "--" : NetworkUtil.getWifiProxyPort());
        sumheader.apn = EngineReportStringUtil.na_Unknown2Line(NetworkUtil.getAPNType(context));
        sumheader.logversion = OTSDirManager.OTS_VERSION_CODE;
        sumheader.appversion = ComponentUtil.getAPPVersionName(context, context.getPackageName());
        sumheader.mnc = SIMUtil.getMNCByIMSI(SIMUtil.getIMSI(context), "--");
        sumheader.imei = (context == null) ? EnvironmentInfo.getInstance().getDeviceInfo().getImei() : DeviceInfoUtil.getIMEI(context);
        sumheader.imei2 = (context == null) ? EnvironmentInfo.getInstance().getDeviceInfo().getImei2() : DeviceInfoUtil.getIMEI2(context);
        sumheader.imsi = (context == null) ? EnvironmentInfo.getInstance().getSimInfo().getImsi() : SIMUtil.getIMSI(context);
        String province = EnvironmentInfo.getInstance().getLocationData().province;
        String city = EnvironmentInfo.getInstance().getLocationData().city;

        // Empty located province and city fall back to N/A.
        province = TextUtils.isEmpty(province) ? "N/A" : province;

        city = TextUtils.isEmpty(city) ? "N/A" : city;
        // A province or city entered by the user wins unless it is empty or N/A; then the located
        // value is used, then N/A. Example: user N/A and located empty gives N/A; user empty and
        // located X gives X.
        sumheader.province = TextUtils.isEmpty(userInfo.getProvince()) ? province : (userInfo.getProvince().equals("N/A")?province:userInfo.getProvince());
        sumheader.city = TextUtils.isEmpty(userInfo.getCity()) ? city : (userInfo.getCity().equals("N/A")? city: userInfo.getCity());
        sumheader.phoneNumber = TextUtils.isEmpty(userInfo.getPhoneNum()) ? "N/A" : userInfo.getPhoneNum();
        sumheader.description = TextUtils.isEmpty(userInfo.getDescription()) ? "N/A" : userInfo.getDescription();

        // A multi-line description is quoted, so its line breaks stay inside one CSV cell.
        if (sumheader.description.contains("\n")) {
            sumheader.description = EngineReportStringUtil.addQuotes(sumheader.description);
        }
        // Manual fields use -- rather than N/A as their empty marker, and an N/A entry is also
        // shown as --.
        sumheader.testScene = TextUtils.isEmpty(userInfo.getTestScene()) ? "--" : ((userInfo.getTestScene().equals("N/A"))?"--":userInfo.getTestScene());
        sumheader.userRole = TextUtils.isEmpty(userInfo.getUserRole()) ? "N/A" : userInfo.getUserRole();
        sumheader.location = TextUtils.isEmpty(userInfo.getAddress()) ? EngineReportStringUtil.verifyToNa(EnvironmentInfo.getInstance().getLocationData().addrStr) : userInfo.getAddress();
        sumheader.isp = EngineReportStringUtil.verifyToNa(EnvironmentInfo.getInstance().getIpInfo().getIsp());
        sumheader.location_manual = TextUtils.isEmpty(userInfo.getLocationManual()) ? "--" : ((userInfo.getLocationManual().equals("N/A"))?"--":userInfo.getLocationManual());
        sumheader.isp_manual = TextUtils.isEmpty(userInfo.getIspManual()) ? "--" :((userInfo.getIspManual().equals("N/A"))?"--": userInfo.getIspManual());
        sumheader.phoneNumber_broadband = TextUtils.isEmpty(userInfo.getPhoneNumberBroadband()) ? "--" :((userInfo.getPhoneNumberBroadband().equals("N/A"))?"--": userInfo.getPhoneNumberBroadband());
        return sumheader;
    }

    /**
     * @return 汇总信息
     */
    public String generateSummaryHeader() {
        // Labels default to Chinese and switch to English only when languageCode is "en".
        String time = "测试时间";
        String ServerTime = "服务器时间";
        String model = "终端型号";
        String manufacturers = "手机厂商";
        String osVersion = "OS版本";
        String gpsLocation = "GPS位置";
        String gpsSpeed = "GPS速度";
        String netType = "网络类型";
        String networkName = "网络名称";
        String server = "服务器信息";
        String localIp = "终端内网地址";
        String publicIp = "终端外网地址";
        String macAddr = "终端MAC地址";
        String cellInfo1 = "网络(1)小区信息";
        String cellInfo2 = "网络(2)小区信息";
        String gms1 = "网络(1)网络制式";
        String gms2 = "网络(2)网络制式";
        String signal1 = "网络(1)信号强度(dBm)";
        String signal2 = "网络(2)信号强度(dBm)";
        String sinr1 = "网络(1)SINR(dB)";
        String sinr2 = "网络(2)SINR(dB)";
        String wifiBSSID = "BSSID";
        String wifiSpeed = "WIFI连接速率(Mbps)";
        String wifiRssi = "WIFI信号强度(dBm)";
        String wifiFrequency = "WIFI频率";
        String wifiChannel = "WIFI信道";
        String wifiEncryption = "WIFI加密方式";
        String wifiProxy = "WIFI代理";
        String logVersion = "日志版本";
        String appversion = "客户端版本号";
        String apn = "APN";
        String mnc = "MNC";
        String province = "省";
        String district = "市";
        String phoneNumber = "手机号码";
        String testDescribe = "测试描述";
        String testscene = "测试场景";
        String userRole = "用户角色";
        String location = "测试地点";
        String isp = "接入运营商";
        String imei = "IMEI";
        String imei2 = "IMEI2";
        String imsi = "IMSI";
        String location_Manual = "测试地点（手动）";
        String isp_Manual = "接入运营商（手动）";
        String phoneNumber_broadband = "开通宽带手机号";
        if (languageCode.equals("en")) {
            time = "Time";
            ServerTime = "Server Time";
            model = "Terminal Model";
            manufacturers = "Manufacturers";
            osVersion = "OS Version";
            gpsLocation = "GPS";
            gpsSpeed = "GPS Speed";
            netType = "Network Type";
            networkName = "Network Name";
            server = "Server Info";
            localIp = "Internal Address";
            publicIp = "External Address";
            macAddr = "MAC";
            cellInfo1 = "Network(1) Cell";
            cellInfo2 = "Network(2) Cell";
            gms1 = "Network(1) Type";
            gms2 = "Network(2) Type";
            signal1 = "Network(1) Signal Strength(dBm)";
            signal2 = "Network(2) Signal Strength(dBm)";
            sinr1 = "Network(1) SINR(dB)";
            sinr2 = "Network(2) SINR(dB)";
            wifiBSSID = "BSSID";
            wifiSpeed = "WIFILinkSpeed(M)";
            wifiRssi = "WIFI Signal Strength(dBm)";
            wifiFrequency = "WIFI Frequency";
            wifiChannel = "WIFI Channel";
            wifiEncryption = "WIFI Encryption";
            wifiProxy = "WIFI Proxy";
            logVersion = "Log Version";
            appversion = "APP Version";
            apn = "APN";
            mnc = "MNC";
            province = "Province";
            district = "District";
            phoneNumber = "Phone Number";
            testDescribe = "TestDescription";
            testscene = "TestScene";
            userRole = "User Role";
            location = "Location";
            isp = "Isp";
            imei = "IMEI";
            imei2 = "IMEI2";
            imsi = "IMSI";
            location_Manual = "Location Manual";
            isp_Manual = "ISP";
            phoneNumber_broadband = "PhoneNumber Broadband";
        }

        // The snapshot is taken after the labels are chosen; each call reads device and network
        // state again.
        SummaryHeader sumheader = fillSummaryHeader();
        StringBuilder headerInfo = new StringBuilder();
        // Each row is label,value and ends in CRLF.
        headerInfo.append(time + ",");
        headerInfo.append(sumheader.time + "\r\n");
        headerInfo.append(ServerTime + ",");
        headerInfo.append(sumheader.ServerTime + "\r\n");
        headerInfo.append(model + ",");
        headerInfo.append(sumheader.model + "\r\n");
        headerInfo.append(manufacturers + ",");
        headerInfo.append(sumheader.mainufecturers + "\r\n");
        headerInfo.append(osVersion + ",");
        headerInfo.append(sumheader.osversion + "\r\n");
        headerInfo.append(gpsLocation + ",");
        headerInfo.append(sumheader.gps + "\r\n");
        headerInfo.append(gpsSpeed + ",");
        headerInfo.append(sumheader.gpsSpeed + "\r\n");
        headerInfo.append(netType + ",");
        headerInfo.append(sumheader.network + "\r\n");
        headerInfo.append(networkName + ",");
        headerInfo.append(sumheader.network_name + "\r\n");
        headerInfo.append(server + ",");
        headerInfo.append(sumheader.server + "\r\n");
        headerInfo.append(localIp + ",");
        headerInfo.append(sumheader.localIp + "\r\n");
        headerInfo.append(publicIp + ",");
        headerInfo.append(sumheader.publicIp + "\r\n");
        headerInfo.append(macAddr + ",");
        headerInfo.append(sumheader.macAddr + "\r\n");
        headerInfo.append(cellInfo1 + ",");
        headerInfo.append(sumheader.cell1 + "\r\n");
        headerInfo.append(cellInfo2 + ",");
        headerInfo.append(sumheader.cell2 + "\r\n");
        headerInfo.append(gms1 + ",");
        headerInfo.append(sumheader.net1standard + "\r\n");
        headerInfo.append(signal1 + ",");
        headerInfo.append(sumheader.rssi1 + "\r\n");
        headerInfo.append(sinr1 + ",");
        headerInfo.append(sumheader.net1sinr + "\r\n");

        headerInfo.append(gms2 + ",");
        headerInfo.append(sumheader.net2standard + "\r\n");
        headerInfo.append(signal2 + ",");
        headerInfo.append(sumheader.rssi2 + "\r\n");
        headerInfo.append(sinr2 + ",");
        headerInfo.append(sumheader.net2sinr + "\r\n");

        headerInfo.append(wifiBSSID + ",");
        headerInfo.append(sumheader.wifibssid + "\r\n");
        headerInfo.append(wifiSpeed + ",");
        headerInfo.append(sumheader.wifispeed + "\r\n");
        headerInfo.append(wifiRssi + ",");
        headerInfo.append(sumheader.wifirssi + "\r\n");
        headerInfo.append(wifiFrequency + ",");
        headerInfo.append(sumheader.wifiFrequency + "\r\n");
        headerInfo.append(wifiChannel + ",");
        headerInfo.append(sumheader.wifiChannel + "\r\n");
        headerInfo.append(wifiEncryption + ",");
        headerInfo.append(sumheader.wifiEncryption + "\r\n");
        headerInfo.append(wifiProxy + ",");
        headerInfo.append(sumheader.wifiProxy + "\r\n");

        headerInfo.append(logVersion + ",");
        headerInfo.append(sumheader.logversion + "\r\n");
        headerInfo.append(appversion + ",");
        headerInfo.append(sumheader.appversion + "\r\n");
        headerInfo.append(apn + ",");
        headerInfo.append(sumheader.apn + "\r\n");

        headerInfo.append(mnc + ",");
        headerInfo.append(sumheader.mnc + "\r\n");
        headerInfo.append(province + ",");
        headerInfo.append(sumheader.province + "\r\n");
        headerInfo.append(district + ",");
        headerInfo.append(sumheader.city + "\r\n");
        headerInfo.append(phoneNumber + ",");
        headerInfo.append(sumheader.phoneNumber + "\r\n");
        headerInfo.append(testDescribe + ",");
        headerInfo.append(sumheader.description + "\r\n");

        headerInfo.append(userRole + ",");
        headerInfo.append(sumheader.userRole + "\r\n");
        headerInfo.append(location + ",");
        headerInfo.append(sumheader.location + "\r\n");
        headerInfo.append(isp + ",");
        headerInfo.append(sumheader.isp + "\r\n");
        headerInfo.append(imei + ",");
        headerInfo.append(sumheader.imei + "\r\n");
        headerInfo.append(imei2 + ",");
        headerInfo.append(sumheader.imei2 + "\r\n");
        headerInfo.append(imsi + ",");
        headerInfo.append(sumheader.imsi + "\r\n");
        headerInfo.append(location_Manual + ",");
        headerInfo.append(sumheader.location_manual + "\r\n");
        headerInfo.append(isp_Manual + ",");
        headerInfo.append(sumheader.isp_manual + "\r\n");
        headerInfo.append(phoneNumber_broadband + ",");
        headerInfo.append(sumheader.phoneNumber_broadband + "\r\n");
        // Test scene is written last and followed by an extra CRLF, which leaves a blank line
        // before the title row that follows in the same file.
        headerInfo.append(testscene + ",");
        headerInfo.append(sumheader.testScene + "\r\n\r\n");
        String headerInfoStr = headerInfo.toString();
        return headerInfoStr;
    }

    /**
     * 写入子项目汇总表头
     */
    public boolean addSubSummaryHeader() {
        // Writes the header only to the sub-summary, using a fresh snapshot, so its values can
        // differ from the main summary's header. It returns true even when that file was never
        // created.
        FileOutputStream summaryfop_sub = null;
        if (subSummaryFile != null)
            summaryfop_sub = getFileOutputStream(subSummaryFile);
        boolean isSuccess;
        try {
            String headerInfo = generateSummaryHeader();
            if (summaryfop_sub != null)
                gb2312Write(headerInfo, summaryfop_sub);
            isSuccess = true;
        } catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
        }
        closeStream(summaryfop_sub);
        return isSuccess;
    }
}
