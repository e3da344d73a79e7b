package com.evrerel.ots.plugin.traceroute;

/**
 * Traceroute plug-in entry. Its native trace lives in the OTSCapacitySDK library.
 */
public class OTSTraceRoutePlug {

	/**
	 * Id of the running trace; TracerouteCallback keeps only the results reported under it.
	 */
	public static String ThreadId = "";

	/**
	 * Traces the route to host with UDP probes, three per hop, up to maxHop hops, waiting timeOut
	 * seconds for each answer. Reports through TracerouteCallback under threadID:
	 * tracerouteExecuting once per hop with "hop ip min/avg/max/mdev" (ms) or "hop *",
	 * tracerouteError with the cause when the trace cannot run, and tracerouteFinish with the
	 * target's address at the end.
	 */
	public native void traceroute(String host, String maxHop, String timeOut, String threadID);
}
