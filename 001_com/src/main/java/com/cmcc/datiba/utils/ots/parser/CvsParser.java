/*
 * Static entry points that each create one parser for a test type, run parseCsv on the given file
 * and return the "title: value;" text from outputTestResult. The overloads that take an
 * OneKeyTestDataBean also call inject2OneKeyTestDataBean between parsing and output, so the bean
 * is filled from the same parsed rows. parseCsv and outputTestResult log errors instead of
 * throwing. As a result, an empty or missing path leads to an empty string rather than an
 * exception.
 */
package com.cmcc.datiba.utils.ots.parser;

import com.cmcc.datiba.utils.ots.bean.OneKeyTestDataBean;

public class CvsParser {

    /* 本方法和下面同名相似方法的功能相同，区别是填充 OneKeyTestDataBean 数据*/
    public static String parseDownloadTestCsv(String downloadTestCsvFilePath, OneKeyTestDataBean beanToBeInjected) {
        // A new parser per call, so no titles or rows carry over between files.
        DownloadTestInfoParser downloadTestInfoParser = new DownloadTestInfoParser();
        downloadTestInfoParser.parseCsv(downloadTestCsvFilePath);
        // Must follow parseCsv, because injection reads the titles, rows and indexes it builds.
        downloadTestInfoParser.inject2OneKeyTestDataBean(beanToBeInjected);
        return downloadTestInfoParser.outputTestResult();
    }

    public static String parseUploadTestCsv(String uploadTestCsvFilePath, OneKeyTestDataBean beanToBeInjected) {
        UploadTestInfoParser uploadTestInfoParser = new UploadTestInfoParser();
        uploadTestInfoParser.parseCsv(uploadTestCsvFilePath);
        uploadTestInfoParser.inject2OneKeyTestDataBean(beanToBeInjected);
        return uploadTestInfoParser.outputTestResult();
    }

    public static String parseWebScanCsv(String webScanCsvFilePath, OneKeyTestDataBean beanToBeInjected) {
        WebScanTestInfoParser webScanTestInfoParser = new WebScanTestInfoParser();
        webScanTestInfoParser.parseCsv(webScanCsvFilePath);
        webScanTestInfoParser.inject2OneKeyTestDataBean(beanToBeInjected);
        return webScanTestInfoParser.outputTestResult();
    }

    public static String parseVideoTestCsv(String videoTestCsvFilePath, OneKeyTestDataBean beanToBeInjected) {
        VideoLoadInfoParser videoLoadInfoParser = new VideoLoadInfoParser();
        videoLoadInfoParser.parseCsv(videoTestCsvFilePath);
        videoLoadInfoParser.inject2OneKeyTestDataBean(beanToBeInjected);
        return videoLoadInfoParser.outputTestResult();
    }
    /**
     * Live video has only this bean-filling variant here; there is no text-only overload below.
     */
    public static String parseLiveVideoTestCsv(String livevideoTestCsvFilePath, OneKeyTestDataBean beanToBeInjected) {
        LiveVideoLoadInfoParser liveVideoLoadInfoParser = new LiveVideoLoadInfoParser();
        liveVideoLoadInfoParser.parseCsv(livevideoTestCsvFilePath);
        liveVideoLoadInfoParser.inject2OneKeyTestDataBean(beanToBeInjected);
        return liveVideoLoadInfoParser.outputTestResult();
    }

    /**
     * Text-only variants skip the bean and return just the formatted result.
     */
    public static String parseDownloadTestCsv(String downloadCsvFilePath) {
        DownloadTestInfoParser downloadTestInfoParser = new DownloadTestInfoParser();
        downloadTestInfoParser.parseCsv(downloadCsvFilePath);
        return downloadTestInfoParser.outputTestResult();
    }

    public static String parseUploadTestCsv(String uploadCsvFilePath) {
        UploadTestInfoParser uploadTestInfoParser = new UploadTestInfoParser();
        uploadTestInfoParser.parseCsv(uploadCsvFilePath);
        return uploadTestInfoParser.outputTestResult();
    }

    public static String parseWebScanCsv(String webScanCsvFilePath) {
        WebScanTestInfoParser webScanTestInfoParser = new WebScanTestInfoParser();
        webScanTestInfoParser.parseCsv(webScanCsvFilePath);
        return webScanTestInfoParser.outputTestResult();
    }

    public static String parseVideoTestCsv(String videoLoadCsvFilePath) {
        VideoLoadInfoParser videoLoadInfoParser = new VideoLoadInfoParser();
        videoLoadInfoParser.parseCsv(videoLoadCsvFilePath);
        return videoLoadInfoParser.outputTestResult();
    }
}
