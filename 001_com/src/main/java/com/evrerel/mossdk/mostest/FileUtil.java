/*
 * Gathers file helpers for a test runner on Android external storage: making directories,
 * appending text logs and CSV reports, copying and zipping files, reading free space, and turning
 * a case archive into a CaseObject. parseFile2CaseObject unpacks a zip into the shared execute
 * directory in local_task_execute_path, reads its case.json, and points the case's parameter,
 * script and report paths at that directory and at local_task_report_path. Several writers build
 * fixed targets under OTSDirManager.SD_PATH and OTSEngineConf.VERSION_CODE and expect those parent
 * directories to exist already. getProvince and getStorageSize report through writeLog.
 */
package com.evrerel.mossdk.mostest;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.format.Formatter;
import android.util.Log;

import com.chinamobile.ots.conf.OTSEngineConf;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.jcommon.ZipUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class FileUtil {
    /**
     * Resolved once at class load; creatSDCardDirectory strips it from incoming paths and puts it
     * back in front of each level it creates.
     */
    private static final String SDCard = Environment.getExternalStorageDirectory().getPath();

    // 本地计划文件保存路径
    private static String local_task_report_path = OTSDirManager
            .getFullPath(OTSDirManager.OTS_PLAN_REPORT);
    /**
     * Shared unpack directory: each archive handled by parseFile2CaseObject goes into a subfolder
     * named after the archive, so two archives with the same name use the same folder.
     */
    private static String local_task_execute_path = OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE
            + "/plan/executedir/plan_temp";

    /**
     * @param dir 文件夹目录
     * @Title: creatSDCardDirectory
     * @Description: 在SD卡上创建目录
     */
    public static void creatSDCardDirectory(String dir) {
        // Example: with dir = SDCard + "/a/b" the pieces are a and b, so SDCard/a and then
        // SDCard/a/b are made. Empty pieces from leading or doubled slashes are skipped. A dir
        // outside SDCard keeps its full path, which is then rebuilt beneath SDCard.
        String[] arry = dir.replace(SDCard + "/", "").split("/");
        String path = "";
        for (int i = 0; i < arry.length; i++) {
            if (arry[i].equals(""))
                continue;
            path = path + "/" + arry[i];
            String petDD = "" + path;
            File file = new File(SDCard + petDD);
            if (!file.exists()) {
                file.mkdirs();
            }
        }
    }

    /**
     * @Title: createDefaultDirectory
     */
    public static void createDefaultDirectory() {

    }

    /**
     * 输出报告记录至日志文件
     *
     * @Title: outputLog
     */
    public static void outputLog(String logPath, String content) {
        // Appends raw bytes in the platform default charset, while outputAbstract and outputDetail
        // append GB2312 text through outputCsv.
        saveData(logPath, content);
    }

    /**
     * 输出汇总信息
     *
     * @Title: outputAbstract
     */
    public static void outputAbstract(String abstractPath, String content) {
        // No line separator is added here or in outputCsv, so callers must supply their own row
        // endings.
        outputCsv(abstractPath, content);
    }

    /**
     * 输出相应测试信息到给定路径的文本文件下
     *
     * @Title: outputDetail
     */
    public static void outputDetail(String detailPath, String content) {
        outputCsv(detailPath, content);
    }

    /**
     * @Title: outputCsv
     * @Description: 保存Csv格式文件
     */
    private static void outputCsv(String csvPath, String content) {
        // BufferedWriter用于向文件写字符
        BufferedWriter writer = null;
        boolean bufferStatus = false;
        // OutputStreamWriter用于向文件写字符
        OutputStreamWriter streamWriter = null;
        boolean streamStatus = false;
        // 文件对象
        File file = null;
        boolean fileStatus = false;
        // A null or empty path writes nothing and returns silently.
        if (csvPath == null || csvPath.equals("")) {
            return;
        }
        try {
            // 分别初始化文件对象、输出流对象、输出字符流对象
            if (!fileStatus) {
                file = new File(csvPath);
            }
            if (!streamStatus) {
                // The true flag opens the file in append mode, so repeated calls add rows to one
                // file; GB2312 is the charset for every row written through this method.
                streamWriter = new OutputStreamWriter(new FileOutputStream(file,
                        true), "gb2312");
            }
            if (!bufferStatus) {
                writer = new BufferedWriter(streamWriter);
            }
            writer.write(content);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // 关闭字符写入器
                if (writer != null) {
                    // Closing the BufferedWriter flushes its buffer into streamWriter and closes
                    // it, so the text reaches the file only at this step.
                    writer.close();
                }
                // 关闭输出流
                if (streamWriter != null) {
                    streamWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * @Description: 将数据写入文件
     */
    private static void saveData(String uploadPath, String content) {
        Log.e("", "SMS--- saveData-path->" + uploadPath);
        File uploadFile = new File(uploadPath);
        try {
            // Append mode: each call adds content after what the file already holds.
            FileOutputStream out = new FileOutputStream(uploadFile, true);
            try {
                out.write(content.getBytes());
                Log.e("", "SMS--- saveData-->" + content.getBytes());
            } finally {
                out.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static CaseObject parseFile2CaseObject(File file, int caseIndexId) {
        // The folder name drops each ".zip" in the name, while filePathWithoutSuffix drops only
        // the last four characters; for a name such as case1.zip both give case1, so the unpack
        // folder and the read path agree.
        String filename = file.getName().replace(".zip", "");
        MyLog.log("fileName:" + filename);
        MyLog.log("local_task_execute_path:" + local_task_execute_path);
        // Unpacks into local_task_execute_path/<name>, the folder from which case.json and then
        // the parameter and script files are read.
        if (ZipUtil.unZip(file.getAbsolutePath(), local_task_execute_path + File.separator + filename)) {
        }
        String filePathWithoutSuffix = "";
        try {
            filePathWithoutSuffix = local_task_execute_path + File.separator + file.getName().substring(0, file.getName().length() - ".zip".length());
            System.out.println("---filePathWithoutSuffix-case->" + filePathWithoutSuffix);
        } catch (Exception e) {
        }
        String filecontent = FileUtils.ReadFile(filePathWithoutSuffix + "/case.json", "");
        CaseObject caseObject = new CaseObject();
        try {
            JSONObject jsonObject = new JSONObject(filecontent);
            // Each value is cast directly, so these keys must hold JSON strings and configflag
            // must hold a JSON boolean; any other type throws ClassCastException, which the
            // JSONException handler below does not catch. Only cid goes through toString, so a
            // number or a string both work there.
            String baseStandardNum = (String) jsonObject.get("baseStandardNum");
            String childFileName = (String) jsonObject.get("childFileName");
            boolean configflag = (boolean) jsonObject.get("configflag");
            String createtime = (String) jsonObject.get("createtime");
            String taskitemname = (String) jsonObject.get("taskitemname");
            String testDomain = (String) jsonObject.get("testDomain");
            String version = (String) jsonObject.get("version");
            String caseNumber = (String) jsonObject.get("caseNumber");
            String caseCid = jsonObject.get("cid").toString();
            caseObject.setBaseStandardNum(baseStandardNum);
            caseObject.setChildFileName(childFileName);
            caseObject.setConfigflag(configflag);
            caseObject.setCreatetime(createtime);
            caseObject.setTaskitemname(taskitemname);
            caseObject.setTestDomain(testDomain);
            caseObject.setVersion(version);
            // Plan ID and execute ID are fixed literals, and the same plan ID also forms one
            // directory level of the report path below.
            caseObject.setPlanID("00000099");
            caseObject.setExecuteID("0");
            caseObject.setCasenumber(caseNumber);
            caseObject.setCaseIndexID(caseIndexId);
            caseObject.setCasename(childFileName);
            caseObject.setCaseCid(caseCid);
            //重新设置文件路径
            long currentTimeMillis = System.currentTimeMillis();
            // Report path is local_task_report_path/00000099/<childFileName>/<yyyy_MM_dd>, so runs
            // of one case on the same day share a folder.
            String caseReportOutputPath = local_task_report_path + File.separator + "00000099" + File.separator + caseObject.getCasename() + File.separator + DateUtil.getSimpleDateFormat5(currentTimeMillis);
            // With taskitemname Ping the parameter file is <case dir>/CasePing.json and the script
            // is <case dir>/Pingscript.txt, both inside the unpacked folder.
            String caseParamPath = filePathWithoutSuffix + File.separator + "Case" + caseObject.getTaskitemname() + ".json";
            String caseScripPath = filePathWithoutSuffix + File.separator + caseObject.getTaskitemname() + "script.txt";

            caseObject.setCaseParamPath(caseParamPath);
            caseObject.setCaseScriptPath(caseScripPath);
            caseObject.setCaseReportOutputPath(caseReportOutputPath);
            // The zip path is the execute directory itself with a trailing separator, not the
            // case's own subfolder.
            caseObject.setCaseReportZipPath(local_task_execute_path + File.separator);
            // These three are the external storage root followed directly by a directory constant,
            // with no separator inserted here.
            caseObject.setCaseTempPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_TEMP_DIR);
            caseObject.setCaseDataPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_DATA_DIR);
            caseObject.setCaseLogPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_LOG_DIR);

        } catch (JSONException e) {
            // A missing key lands here, and null is returned.
            e.printStackTrace();
            return null;
        }
        return caseObject;
    }

    public static List<File> getSpecifyFileList(String caseSavePath, String fileTypeName) {
        List<File> list = null;
        // An empty path and a path that does not exist both yield null, while an existing
        // directory with no matching name yields an empty list, so callers must handle both.
        if (!"".equals(caseSavePath)) {
            File file = new File(caseSavePath);
            if (!file.exists()) {
                return list;
            }
            list = new ArrayList<File>();
            // caseSavePath must name a directory, because listFiles returns null for a plain file
            // and the loop below would then throw.
            File[] tempList = file.listFiles();
            for (int i = 0; i < tempList.length; i++) {
                // Matching is a substring test on the whole name, not a suffix test: with ".zip"
                // both a.zip and a.zip.bak are taken.
                if (tempList[i].getName().contains(fileTypeName)) {
                    list.add(tempList[i]);
                }
            }
        }
        return list;
    }

    /**
     * Splits a Chinese address into "province,city". Province markers are tried in order: 省, then
     * the four municipalities, then 自治区, and the first match decides the branch. Each recognised
     * address is also saved through writeLogin. An unrecognised one is logged through writeLog and
     * answered with "中国,中国".
     */
    public static String getProvince(String address) {
        String mess=address;
        String province="";
        String city="";
        String[] split;
        // replace removes every 中国 in the text, not only the leading one.
        if(mess.startsWith("中国")){
            mess=mess.replace("中国","");
        }

        if (mess.contains("省")) {
            // Province is the text up to the first 省, with 省 appended again.
            split = mess.split("省");
            province=split[0]+"省";
            MyLog.log("province:::"+province);
        } else if (mess.contains("北京市") || mess.contains("天津市") || mess.contains("上海市") || mess.contains("重庆市")){
            char[] arr = mess.toCharArray();
            // The first three characters become the province, so the municipality name must open
            // the address; for 北京市西城区 this gives 北京市, and after the split the city is 西城区.
            province =String.valueOf(arr[0])+String.valueOf(arr[1])+String.valueOf(arr[2]);
            MyLog.log("直辖市：" + province );
            //北京市西城区xxx
            split = mess.split(province);
            String temp=split.length > 0 ? split[split.length-1] : "";
            // 区 is checked before 县; if neither appears, the city stays empty.
            if (temp.contains("区")){
                String[] temp1 = temp.split("区");
                city=temp1[0]+"区";
            }else if (temp.contains("县")){
                String[] temp1 = temp.split("县");
                city=temp1[0]+"县";
            }
            MyLog.log("city::"+city);
            writeLogin(province,city);
            return province + ","+city;
        } else  if (mess.contains("自治区")) {
            split = mess.split("自治区");
            province=split[0]+"自治区";
            MyLog.log("province:::"+province);
        }else {
            MyLog.log("这是什么地方？？" + mess );
            FileUtil.writeLog("这是什么地方::"+mess);
            String s = "中国,中国";
            return s;
        }
        // Takes the text after the last occurrence of the province name.
        split = mess.split(province);
        String temp = split.length > 0 ? split[split.length - 1] : "";

        String miao="";

        // City markers are tried in this order, and the text before the first matching marker is
        // kept with the marker appended; for example 广东省深圳市南山区 gives temp 深圳市南山区 and city 深圳市.
        if (temp.contains("自治州")){
            split = temp.split("自治州");
            miao="自治州";
        }else if(temp.contains("盟")) {
            split = temp.split("盟");
            miao="盟";
        }else if(temp.contains("地区")) {
            split = temp.split("地区");
            miao="地区";
        }else if(temp.contains("市")){
            split = temp.split("市");
            miao="市";
        }else {
            MyLog.log("这是什么地方？？" + mess );
            FileUtil.writeLog("这是什么地方::"+mess);
        }

        city=(split.length > 0 ? split[0] : "")+miao;
        MyLog.log("city::"+city);
        writeLogin(province,city);
        return province + ","+city;
    }

    public static void writeLogin(String pro,String city){
        File loginfile = new File(
                OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/data/login.txt");
        // createNewFile needs the data directory to exist; without it the IOException is printed
        // and the write below fails in its own catch.
        if (!loginfile.exists()) {
            try {
                loginfile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        String content="用户信息\n"
                +"省份," + pro +"\n"
                +"市区," + city + "\n";
        try {
            // No append flag, so each call replaces the whole file with the latest province and
            // city, encoded as GB2312.
            OutputStream outStream= new FileOutputStream(loginfile);
            try {
                outStream.write(content.getBytes("GB2312"));
            } finally {
                outStream.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public static double getStorageSize(Context context) {

        try {
            // 获取总存储大小 和 可用存储大小（外部存储目录）
            File path = Environment.getExternalStorageDirectory();
            // Measures the external storage root; the total size is only logged, and the return
            // value is the free space.
            StatFs stat = new StatFs(path.getAbsolutePath());
            long blockSize = stat.getBlockSizeLong();
            long blockCount = stat.getBlockCountLong();

            //磁盘总空容量
            long bootat = blockSize * blockCount;
            //磁盘总空容量 格式化大小
            String memoeySize = Formatter.formatFileSize(context, bootat);

            //磁盘可用容量
            long avalibleBlocks = stat.getAvailableBlocksLong();

            // Free space in GiB with two decimals: 2,000,000 available blocks of 4096 bytes are
            // 8,192,000,000 bytes, and dividing by 1024 three times gives about 7.63.
            String generalSize = String.format(Locale.US, "%.2f",(float) avalibleBlocks * blockSize /1024/1024/1024);

            FileUtil.writeLog("内存大小：" + memoeySize + "," + "可用内存大小：" + generalSize);
            // String.format uses Locale.US, so the decimal mark is a point that parseDouble
            // accepts.
            return Double.parseDouble(generalSize);
        }catch (Exception e){
            FileUtil.writeLog(e.toString());
            // Any failure logs the exception text and returns the fixed fallback 5.0 instead of a
            // measurement.
            return 5.0;
        }
    }

    public static void writeLog(String content){
        try {
            File file = new File(
                    OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/log/autoTestLog.txt");
            // createNewFile throws IOException if the log directory is absent; that is caught and
            // the line is dropped.
            if (!file.exists()) {
                        file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file,true);
            fos.write((content + "\n").getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeFile(String content){
        try {
            File file = new File(
                    OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/log/phonetype/phonetype.json");
            if (!file.exists()) {
                file.createNewFile();
            }
            // Each call appends another line, so the file can hold several JSON texts, one per
            // line.
            FileOutputStream fos = new FileOutputStream(file,true);
            fos.write((content + "\n").getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void writeModelMessFile(String fileName,String content){
        try {
            String data = DateUtil.getCurrentSystemTime();
            String filePatch = OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/log/phonetype/";
            // The timestamp prefix gives a new file for each call made in a different millisecond;
            // for example the name model becomes <yyyy_MM_dd_HH_mm_ss_SSS>_model.txt in
            // log/phonetype.
            fileName = data+"_"+fileName+".txt";
            File file = new File(
                    filePatch+fileName);
            if (!file.exists()) {
                file.createNewFile();
            }
            FileOutputStream fos = new FileOutputStream(file,true);
            fos.write((content + "\n").getBytes("UTF-8"));
            fos.close();
            MyLog.log("生成日志");
        } catch (IOException e) {
            MyLog.log("记录日志出错"+ e.toString());
            e.printStackTrace();
        }
    }

    public static void writeDeleteFileLog(String content){
        try {
            File file = new File(
                    OTSDirManager.SD_PATH + "/cmri.ots/" + OTSEngineConf.VERSION_CODE + "/log/fileDeletelog");
            // There is no createNewFile step: FileOutputStream creates the file itself when the
            // log directory exists, and appends to it when it is already there.
            FileOutputStream fos = new FileOutputStream(file,true);
            fos.write((content + "\n").getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param srcFilePath  源文件路径
     * @param destFilePath 目标文件路径
     * @return 复制成功返回true，失败返回false
     * @Title: copyFile
     * @Description: 复制文件
     */
    public static boolean copyFile(String srcFilePath, String destFilePath) {
        boolean result = false;
        // Null or empty paths return false before any file is touched.
        if (srcFilePath == null || srcFilePath.equals("") || destFilePath == null || destFilePath.equals("")) {
            return result;
        }
        File srcFile = new File(srcFilePath);
        File destFile = new File(destFilePath);
        result = copyFile(srcFile, destFile);
        return result;
    }

    /**
     * @Title: copyFile
     * @Description: 复制文件
     */
    public static boolean copyFile(File src, File dest) {
        FileInputStream inputStream = null;
        try {
            // A source that cannot be opened leaves inputStream null, which the stream overload
            // turns into false.
            inputStream = new FileInputStream(src);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return copyFile(inputStream, dest);
    }

    /**
     * 复制文件
     *
     * @param inputStream 源文件输入流
     * @param dest        目标文件
     * @return 复制成功返回true，失败返回false
     * @Title: copyFile
     */
    public static boolean copyFile(InputStream inputStream, File dest) {
        boolean result = false;
        if (inputStream == null) {
            return result;
        }
        FileOutputStream fileOutputStream = null;
        try {
            //如果目标文件不存在则创建
            if (!dest.getParentFile().exists()) {
                dest.getParentFile().mkdirs();
            }
            // An existing dest makes createNewFile return false, so nothing is copied or
            // overwritten and the result is false.
            if (dest.createNewFile()) {
                fileOutputStream = new FileOutputStream(dest);
                // Copies in 5 KB chunks and writes only the len bytes of each read, so the last
                // partial chunk is not padded.
                byte[] buffer = new byte[5 * 1024];
                int len;
                while ((len = inputStream.read(buffer)) != -1) {
                    fileOutputStream.write(buffer, 0, len);
                }
                result = true;
            }
        } catch (IOException e) {
            // 复制失败时返回false
        } finally {
            try {
                // The stream passed in is closed here once the copy is attempted, so callers must
                // not reuse it afterwards.
                if (inputStream != null) {
                    inputStream.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 压缩文件夹
     */
    public static void zipDIR(String sourceDIR, String targetZipFile) {
        ZipOutputStream out = null;
        BufferedInputStream origin = null;
        try {
            // The target is opened before the directory check, so it is created or emptied even
            // when that check throws; the IllegalArgumentException is not an IOException and
            // leaves this method.
            FileOutputStream target = new FileOutputStream(targetZipFile);
            out = new ZipOutputStream(
                    new BufferedOutputStream(target));
            final int BUFFER_SIZE = 1024;
            byte[] buff = new byte[BUFFER_SIZE];
            int count;

            File dir = new File(sourceDIR);
            if (!dir.isDirectory())
                throw new IllegalArgumentException(sourceDIR + " is not a directory!");
            File[] files = dir.listFiles();
            ZipEntry entry;
            FileInputStream fi;

            // Only the top level is zipped, with entries named by file name alone; a subdirectory
            // throws when opened and ends the zip early.
            for (int i = 0; i < files.length; i++) {
                fi = new FileInputStream(files[i]);
                origin = new BufferedInputStream(fi);
                entry = new ZipEntry(files[i].getName());
                out.putNextEntry(entry);
                // Copies each file into its entry in 1 KB reads; each putNextEntry call closes the
                // previous entry.
                while ((count = origin.read(buff)) != -1) {
                    out.write(buff, 0, count);
                }
                origin.close();
            }

            // Closing writes the zip's central directory; the second close in the finally block
            // does nothing on a stream that is already closed.
            out.close();
        } catch (IOException e) {
            // Failures are only printed, and the method returns normally with no result to report
            // them.
            System.out.println("打包ZIP包异常" + e.toString());
        } finally {
            try {
                if (origin != null) {
                    origin.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
