/*
 * Abstract contract for recorders: handle an event map with its time, expose results, release.
 */
package com.chinamobile.ots.eventlogger.event_record;

import java.util.Map;

@SuppressWarnings("ALL")
public abstract class Recorder<T> {
    public abstract Map<String,String> handlerInfo(Map<String,String> info,long logTime);
    public abstract T getRecord();
    public abstract void release();
}
