/*
 * Builds one comma-separated report row per resource from a ResourceReportEntity and hands it on,
 * and creates the resource report file with a localized title line. createReportTitle creates the
 * file only when it is missing, then appends the title through gb2312Write. gb2312Write appends
 * GB2312-encoded text to the path from TestSettings.getResourceReportDir(). addResourceReport does
 * not write to that file: it only logs the row and routes it either to a BreakSumInfoInter
 * callback or to the shared TestSettings.summaryReport list.
 */
package com.evrerel.ots.cdnlibcurl.report;

import com.evrerel.ots.cdn.dnslibcurl.BreakSumInfoInter;
import com.evrerel.ots.cdn.entity.TestSettings;
import com.evrerel.ots.cdnlibcurl.MainActivity;
import com.evrerel.ots.cdnlibcurl.util.LanguageManager;
import com.evrerel.ots.cdnlibcurl.util.OTSLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.regex.Pattern;

public class CDNSReport {
    private static Pattern p = Pattern.compile("(?m)^.*$");
    /**
     * Field separator placed between the columns of every row built in addResourceReport.
     */
    private static String dot = ",";
    public static String doll = "$";

    /**
     * The title is written only when the report file does not exist yet, so repeated calls add it
     * once per file.
     */
    public static void createReportTitle(){
        File file = new File(TestSettings.getResourceReportDir());
        if(!file.exists()){
            String resourceReportTitle = LanguageManager.getInstance().getString("cdns_new_resource_title");
            // Parent directories and the empty file are created first, so the append in
            // gb2312Write has a target.
            createFile(TestSettings.getResourceReportDir());
            String title = "";
            title += resourceReportTitle;
            CDNSReport.gb2312Write(title + "\n");
        }
    }

    /**
     * The column order here defines the row layout, so adding, removing or reordering an append
     * shifts every later column for whatever reads the row. The class-level lock serializes
     * routing into the shared summary list or callback.
     */
    public static synchronized void addResourceReport(ResourceReportEntity resourceEntity, BreakSumInfoInter interfaces){
        StringBuffer Rebuffer=new StringBuffer();
        Rebuffer.append(obtainTime(resourceEntity.getTestTime())).append(dot);
        Rebuffer.append(resourceEntity.getWebType()).append(dot);

        // A zero start time means it was never set, because setStartTime replaces 0 with the
        // current time. The column then gets the current time, formatted by obtainTime.
        if(resourceEntity.getStartTime()==0){
            Rebuffer.append(obtainTime("--")).append(dot);
        }else{
            Rebuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(resourceEntity.getStartTime())).append(dot);
        }
        if(resourceEntity.getFinishiTime()==0){
            Rebuffer.append(obtainTime("--")).append(dot);
        }else{
            Rebuffer.append(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS").format(resourceEntity.getFinishiTime())).append(dot);
        }
        Rebuffer.append("\""+resourceEntity.getResUrl()+"\"").append(dot);
        Rebuffer.append(resourceEntity.getResSize()).append(dot);
        Rebuffer.append(resourceEntity.getResRate()).append(dot);
        // Duration in milliseconds, with a missing end or start replaced by the current time. For
        // example, start 1000 with finish 0 gives now minus 1000.
        Rebuffer.append((resourceEntity.getFinishiTime()==0 ? System.currentTimeMillis() : resourceEntity.getFinishiTime())
                - (resourceEntity.getStartTime()==0 ? System.currentTimeMillis() : resourceEntity.getStartTime())).append(dot);
        Rebuffer.append(resourceEntity.getRequestType()).append(dot);
        Rebuffer.append("\""+resourceEntity.getResType()+"\"").append(dot);
        Rebuffer.append(resourceEntity.getRequestTypeCode()).append(dot);
        Rebuffer.append(resourceEntity.getIsJump()).append(dot);
        Rebuffer.append(resourceEntity.getIsSuccess()).append(dot);
        Rebuffer.append("\""+resourceEntity.getFailedCause()+"\"").append(dot);
        Rebuffer.append(resourceEntity.getFirstPacketDelay()).append(dot);
        Rebuffer.append(resourceEntity.getLinkDelay()).append(dot);
        // Embedded double quotes are doubled CSV-style, so these free-text fields stay inside one
        // quoted column.
        Rebuffer.append("\""+resourceEntity.getBusiness_Test_IP().replace("\"", "\"\"")+"\"").append(dot);
        Rebuffer.append("\"" + resourceEntity.getBusiness_Test_URl().replace("\"", "\"\"") + "\"").append(dot);
        Rebuffer.append("\""+TestSettings.getCasenumber()+"\"").append(dot);
        Rebuffer.append(resourceEntity.getIsClearCache()).append(dot);
        Rebuffer.append(resourceEntity.getIsSubdomain()).append(dot);
        Rebuffer.append("1").append(dot);

        Rebuffer.append("\""+resourceEntity.getFaDamian()+"\"").append(dot);
        Rebuffer.append("\""+resourceEntity.getFaBrose()+"\"").append(dot);

        Rebuffer.append("\""+resourceEntity.getDnsRes()+"\"").append(dot);
        Rebuffer.append("\""+resourceEntity.getDnsResIP()+"\"").append(dot);
        Rebuffer.append(resourceEntity.getDNSdelay()).append(dot);
        Rebuffer.append("\""+resourceEntity.getDNSserver()+"\"").append(dot);
        Rebuffer.append("\""+resourceEntity.getAlias()+"\"").append(dot);
        Rebuffer.append(resourceEntity.getNS()).append(dot);
        Rebuffer.append("\""+resourceEntity.getDownProcess().replace("\"", "\"\"")+"\"").append(dot);
        Rebuffer.append("\"" + resourceEntity.getHeaderInfo().replace("\"", "\"\"") + "\"").append(dot);

        Rebuffer.append("\"" + resourceEntity.getHeaderInfoHIT() + "\"").append(dot);
        Rebuffer.append("\""+resourceEntity.getHeaderInfoMISS()+"\"").append(dot);
        Rebuffer.append("\""+resourceEntity.getHeaderInfoCDN()+"\"").append(dot);
        Rebuffer.append("\""+resourceEntity.getHeaderInfoCache()+"\"").append(dot);

        Rebuffer.append(resourceEntity.getResProvince()).append(dot);
        Rebuffer.append(resourceEntity.getResCity()).append(dot);
        Rebuffer.append(resourceEntity.getResOperator()).append(dot);
        Rebuffer.append(resourceEntity.getSiteType()).append(dot);
        // The last column has no trailing separator.
        Rebuffer.append(resourceEntity.getIsCDN());
        String contentItem = Rebuffer.toString();
        OTSLog.i("111--","网页 + 子元素测试 报告内容===> "+contentItem, MainActivity.uuid1);

        // Only rows with a real URL and at most 5 redirects are routed. getIsJump returns the
        // redirect count as digits, so parseInt gets a number; with 6 redirects the row is
        // dropped.
        if(!"".equals(resourceEntity.getResUrl()) && !"--".equals(resourceEntity.getResUrl())
                && Integer.parseInt(resourceEntity.getIsJump())<=5){
            // When the engine is not started and a callback exists, the row goes to the callback
            // tagged "|summaryContentSub". Otherwise it is appended to TestSettings.summaryReport
            // tagged "|summaryContent".
            if(!TestSettings.isEnginStart &&
                    interfaces != null){
                interfaces.getResInfo(contentItem + "|summaryContentSub");
            }else{
                TestSettings.summaryReport.add(contentItem + "|summaryContent");
            }
        }
    }


    /**
     * Returns the input unchanged unless it contains "--" or is empty. In those cases it returns
     * the current time as year-month-day hour:minute:second:millisecond.
     */
    private static String obtainTime(String time){
        String times = "";
        if(time.contains("--") || "".equals(time)){
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            times = sdf.format(System.currentTimeMillis());
        }else{
            times = time;
        }
        return times;
    }

    /**
     * 根据字符串完成TXT文件的写入（文件名称为缺省资源报告路径）
     * @param value
     * 字符串内容
     */
    protected static void gb2312Write(String value) {
        FileOutputStream out = null;
        try {
            // The second argument opens the file in append mode, so every call adds to the end of
            // the existing report.
            out =new FileOutputStream(TestSettings.getResourceReportDir(), true);
            // Encodes the text twice, once for the bytes and once for the length. The length
            // equals the full array, so the whole string is written.
            out.write(value.toString().getBytes("GB2312"), 0, value.toString().getBytes("GB2312").length);
            out.flush();
        }catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            OTSLog.i("", "111--"+e, MainActivity.uuid1);
        }finally{
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }



    /**
     * Directory or file creation errors are only printed; the File is returned whether or not it
     * exists afterwards.
     */
    private static File createFile(String path) {
        File file = new File(path);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }
}
