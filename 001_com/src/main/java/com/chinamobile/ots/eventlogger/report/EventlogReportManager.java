/*
 * Appends event log lines to a main report file, copies each line to every registered sub-log
 * path, and passes it to the per-tag ServiceEventReportModule instances that build their own
 * report folders. The singleton must be initialised with init before generateReport, because the
 * one-argument form reads cfg. setServiceEventListener and hanleDisposableEvent register a module
 * per tag and replace any earlier module with that tag. setServiceEventEnd only marks a module as
 * ended; the next generateReport call lets it finish and removes it from the list. release clears
 * all state, and the next getInstance builds an empty manager.
 */
package com.chinamobile.ots.eventlogger.report;

import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.EventLogConfig;
import com.chinamobile.ots.eventlogger.ifunction.EventlogListener;
import com.chinamobile.ots.eventlogger.ifunction.ServiceEventReportListener;
import com.chinamobile.ots.eventlogger.utils.FileUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 报表生成类。接收消息，将消息写到指定文件位置. 报表类支持根据tag分类产生多个报表。
 *
 */
public class EventlogReportManager
{
    private static final String TAG = "ReportManager";
    private static EventlogReportManager mIns;

    /**
     * A copy-on-write list lets sub-log paths be added or removed while generateReport iterates
     * over them.
     */
    private CopyOnWriteArrayList<String> sublogList;
    /**
     * Holds at most one module per tag, because each registration first removes any module with
     * the same tag.
     */
    private ArrayList<ServiceEventReportModule> serviceEventList;

    private EventLogConfig cfg;
    private ServiceEventReportListener sListener;
    private EventlogListener listener;

    private EventlogReportManager()
    {
        sublogList = new CopyOnWriteArrayList<String>();
        serviceEventList = new ArrayList<ServiceEventReportModule>();
    }

    public static EventlogReportManager getInstance()
    {
        // The first check skips the lock once an instance exists; the second check inside the lock
        // keeps two threads from both creating one.
        if (mIns == null)
        {
            synchronized (EventlogReportManager.class)
            {
                if (mIns == null)
                {
                    mIns = new EventlogReportManager();
                }
            }
        }
        return mIns;
    }

    public EventlogReportManager init(EventLogConfig cfg, EventlogListener listener, ServiceEventReportListener sListener)
    {
        this.cfg = cfg;
        this.listener = listener;
        this.sListener = sListener;
        // Returns the singleton so calls can be chained; calling it again simply overwrites the
        // config and listeners.
        return mIns;
    }

    /**
     * 设置子日志路径listener
     *
     * @return 是否添加成功
     */
    public boolean setSubLogListener(String path)
    {
        boolean isAdded = false;

        if (TextUtils.isEmpty(path))
        {
            OTSLog.e(TAG, "path is empty");
        }
        else
        {
            // After release the list is null on an old reference, so it is rebuilt here and that
            // reference can still register paths.
            if (sublogList == null)
            {
                sublogList = new CopyOnWriteArrayList<String>();
            }

            // Duplicates are refused, so each path receives each line only once.
            if (sublogList.contains(path))
            {

                OTSLog.e(TAG, "path already exist: " + path);
            }
            else
            {
                isAdded = sublogList.add(path);
            }
        }

        return isAdded;
    }

    /**
     * 移除已经设定的listener
     *
     * @param path 子日志路径
     * @return 是否移除成功
     */
    public boolean removeSubLogListener(String path)
    {
        boolean isRemove = false;

        if (TextUtils.isEmpty(path))
        {
            OTSLog.e(TAG, "could not find path in listener,listener is empty:" + path);
        }
        else
        {
            if (sublogList == null || sublogList.size() == 0)
            {
                OTSLog.e(TAG, "could not find path in listener:" + path);
            }
            else
            {
                isRemove = sublogList.remove(path);
            }
        }
        return isRemove;
    }

    /**
     * 当执行停止的时候，调用此方法
     *
     */
    public void release()
    {
        // Later getInstance calls create a fresh manager; a caller still holding this object sees
        // null fields.
        mIns = null;
        sublogList = null;
        serviceEventList = null;
        cfg = null;
        listener = null;
        sListener = null;
    }

    /**
     * 向相应报表填充数据
     *
     */
    public void generateReport(String info)
    {
        String path;

        // Joins directory and file name with exactly one separator: "dir/" + "a.csv" is used as
        // given, while "dir" gets File.separator inserted.
        if (cfg.getEventlogReportPath().endsWith("\\") || cfg.getEventlogReportPath().endsWith("/"))
        {
            path = cfg.getEventlogReportPath() + cfg.getEventlogFileName();
        }
        else
        {
            path = cfg.getEventlogReportPath() + File.separator + cfg.getEventlogFileName();
        }
        generateReport(info, path);
    }

    public void generateReport(String info, String path)
    {
        if (TextUtils.isEmpty(path))
        {
            return;
        }

        if (TextUtils.isEmpty(info))
        {
            OTSLog.e(TAG, "content is empty");
            return;
        }

        File file = new File(path);

        // The first time a report file is written, an entry "APP_ID__path__eventlogger;" is
        // appended to reportInfo.dyr in the same directory, indexing every report created there.
        if (!file.exists())
        {
            FileUtils.gb2312Write(file.getParent(), "reportInfo.dyr", cfg.getAPP_ID() + "__" + path + "__eventlogger;", true);
        }

        // Each line is appended in GB2312 and ends with CRLF.
        FileUtils.gb2312Write(path, info + "\r\n", true);

        if (sublogList != null && sublogList.size() > 0)
        {
            for (int i = 0; i < sublogList.size(); i++)
            {
                FileUtils.gb2312Write(sublogList.get(i), info + "\r\n", true);
            }
        }

        // Every module gets the line; a module whose end flag is set also finishes inside
        // generateReport, waiting up to about 5 s and uploading, and is then removed so it gets no
        // further lines.
        for (Iterator<ServiceEventReportModule> it = serviceEventList.iterator(); it.hasNext(); )
        {
            ServiceEventReportModule p = it.next();// 获取链表中的元素
            p.generateReport(info);
            if (p.getEndFlag())
            {
                it.remove();
            }
        }
    }

    /**
     * 当某个tag发生了开始事件，则new 一个新的model，放进数组中保存；同tag的旧model先停止并移除。
     * 设置此model的endFlag后，收集完该事件的所有信息即生成报表
     *
     * @param tag 事件tag
     */
    public void setServiceEventListener(final String tag, final boolean isGenerat, final long startTime)
    {
        if (serviceEventList == null)
        {
            OTSLog.e(TAG, "set ServiceEventListener failed,serviceEventList is null. tag:" + tag);
            return;
        }
        if (serviceEventList.size() > 0)
        {
            // An existing module for the tag is stopped first so its monitor and summary reports
            // are closed before the replacement starts.
            for (Iterator<ServiceEventReportModule> it = serviceEventList.iterator(); it.hasNext(); )
            {
                ServiceEventReportModule p = it.next();// 获取链表中的元素
                if (p.getTag().equals(tag))
                {
                    p.stopService();
                    it.remove();
                }
            }
        }
        ServiceEventReportModule model = new ServiceEventReportModule(tag, isGenerat, cfg, startTime, listener, sListener);
        serviceEventList.add(model);
    }

    /**
     * 设备handleinfo发现此事件发生完毕
     *
     * @param tag 事件tag
     */
    public void setServiceEventEnd(String tag, Map<String, String> map)
    {
        if (serviceEventList == null || serviceEventList.size() == 0)
        {
            OTSLog.e(TAG, "remove ServiceEventListener failed,serviceEventList is null or it's size is empty. tag:" + tag);
            return;
        }

        boolean isFind = false;

        for (Iterator<ServiceEventReportModule> it = serviceEventList.iterator(); it.hasNext(); )
        {
            ServiceEventReportModule p = it.next();// 获取链表中的元素
            // Every module with this tag is marked; none of them finishes here, only on the next
            // generateReport line.
            if (p.getTag().equals(tag))
            {
                p.setEndFlag(map);
                isFind = true;
            }
        }

        if (!isFind)
        {
            OTSLog.e(TAG, "has not find serviceEventList by tag : " + tag);
        }
    }

    /**
     * Works like setServiceEventListener, but builds a disposable module without a monitor report
     * and marks it ended at once, so it finishes with the next generateReport line. The new module
     * uses the cfg argument, not the manager's field.
     */
    public void hanleDisposableEvent(String tag, boolean isGenerat, Map<String, String> map, EventLogConfig cfg, long startTime)
    {
        if (serviceEventList == null)
        {
            OTSLog.e(TAG, "set ServiceEventListener failed,serviceEventList is null. tag:" + tag);
            return;
        }
        if (serviceEventList.size() > 0)
        {
            for (Iterator<ServiceEventReportModule> it = serviceEventList.iterator(); it.hasNext(); )
            {
                ServiceEventReportModule p = it.next();// 获取链表中的元素
                if (p.getTag().equals(tag))
                {
                    p.stopService();
                    it.remove();
                }
            }
        }
        ServiceEventReportModule model = new ServiceEventReportModule(tag, isGenerat, true, cfg, startTime, listener, sListener);
        model.setEndFlag(map);
        serviceEventList.add(model);
    }

}
