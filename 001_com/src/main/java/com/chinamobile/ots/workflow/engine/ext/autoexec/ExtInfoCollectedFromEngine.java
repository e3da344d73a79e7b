/*
 * Gson serializes this record to and from the ".ext" files. A state holds "idle",
 * "start-<millis>", "finish" or "N/A".
 */
package com.chinamobile.ots.workflow.engine.ext.autoexec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ExtInfoCollectedFromEngine
{
    public final static String STATE_EXECUTE_IDLE = "idle";
    public final static String STATE_EXECUTE_START = "start";
    public final static String STATE_EXECUTE_FINISH = "finish";
    public final static String STATE_EXECUTE_NA = "N/A";
    
    public String probeID = "";
    public String planID = "";
    public String projectCode = "";
    public String caseID = "";
    
    public String executeStateDNS = "";
    public String executeStatePING = "";
    public String executeStateTraceRoute = "";
    
    public String namePrefix = "";
    public String namePrefixDns = "";
    public String namePrefixPing = "";
    public String namePrefixTraceRoute = "";
    
    /**
     * Each map holds one host mapped to its targets, in the order they appeared in the input
     * string.
     */
    public ArrayList<Map<String, List<String>>> urlList = null;
}
