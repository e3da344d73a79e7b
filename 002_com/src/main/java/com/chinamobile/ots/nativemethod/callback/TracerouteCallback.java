/*
 * Receives traceroute progress, error and finish callbacks tagged with a thread id string, and
 * stores the result string in the TraceRouteTaskInfo singleton only when the id equals
 * OTSTraceRoutePlug.ThreadId. All three methods act the same way, so each call overwrites the
 * previous stored result.
 */
package com.chinamobile.ots.nativemethod.callback;

import com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug;
import com.evrerel.ots.plugin.traceroute.utils.TraceRouteTaskInfo;

public class TracerouteCallback {
	public void tracerouteExecuting(String threadID, String res) {
		// A null threadID throws NullPointerException here, because equals is called on it.
		if (threadID.equals(OTSTraceRoutePlug.ThreadId)) {
			if (null != TraceRouteTaskInfo.getInstance()) {
				TraceRouteTaskInfo.getInstance().setExcueteResult(res);
			}
		}
	}
	public void tracerouteError(String threadID, String res) {
		if (threadID.equals(OTSTraceRoutePlug.ThreadId)) {
			if (null != TraceRouteTaskInfo.getInstance()) {
				TraceRouteTaskInfo.getInstance().setExcueteResult(res);
			}
		}
	}
	public void tracerouteFinish(String threadID, String res) {
		if (threadID.equals(OTSTraceRoutePlug.ThreadId)) {
			if (null != TraceRouteTaskInfo.getInstance()) {
				TraceRouteTaskInfo.getInstance().setExcueteResult(res);
			}
		}
	}
}
