/*
 * Writes a feedback report as a GB2312 CSV file on a new thread: the CapacityReportCreator summary
 * header, then one row per map entry, with keys and values quoted where needed. The listener is
 * passed with each call and invoked on that thread after the write. No handle to the thread is
 * kept, so callers cannot wait for it.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import com.chinamobile.ots.engine.report.CapacityReportCreator;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.util.Map;

/**
 * 用户反馈报告: the report header block and one "key,value" row per feedback entry, GB2312 CSV,
 * written on a thread of its own.
 */
public class IssueReportWriterCsv {

    private Context context;
    private String reportOutputPath;
    private String language;

    public interface IssueReportListener {
        void onIssueReport(String reportPath);
    }

    public IssueReportWriterCsv(Context context, String reportOutputPath, String language) {
        this.context = context;
        this.reportOutputPath = reportOutputPath;
        this.language = language;
    }

    public void writeCsvFile(final Map<String, String> info, final IssueReportListener listener) {
        new Thread("IssueReportWriter") {
            @Override
            public void run() {
                CapacityReportCreator creator = new CapacityReportCreator(context, context.getPackageName());
                creator.setLanguageCode(language);
                StringBuilder content = new StringBuilder(creator.generateSummaryHeader());
                // A null map gives a file with the header only. Rows follow the map's own
                // iteration order.
                if (info != null) {
                    for (Map.Entry<String, String> entry : info.entrySet()) {
                        content.append(csvField(entry.getKey())).append(",").append(csvField(entry.getValue())).append("\r\n");
                    }
                }
                File file = new File(reportOutputPath);
                FileUtils.WriteFile(file.getParent(), file.getName(), content.toString(), "gb2312", false);
                if (listener != null) {
                    listener.onIssueReport(reportOutputPath);
                }
            }
        }.start();
    }

    /**
     * A field containing a comma, quote, CR or LF is wrapped in quotes with inner quotes doubled,
     * so a"b,c becomes "a""b,c". Other fields pass through unchanged, and null becomes the text
     * null.
     */
    private static String csvField(String value) {
        if (value == null || (value.indexOf(',') < 0 && value.indexOf('"') < 0
                && value.indexOf('\r') < 0 && value.indexOf('\n') < 0)) {
            return String.valueOf(value);
        }
        return "\"" + value.replace("\"", "\"\"") + "\"";
    }
}
