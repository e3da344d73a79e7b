/*
 * Configuration for the event logger: output path and file name, app, channel and device
 * identifiers, and the Context used to look up defaults. Getters trim a stray separator so the
 * path and name can be joined with one separator. isValid is the gate EventlogManager.initial
 * relies on: it fails only when the context, path or file name is missing, and otherwise fills
 * every other empty field with a value derived from the context or a fixed fallback, writing those
 * defaults back into this object.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.jlog.OTSLog;

public class EventLogConfig
{
    private static final String TAG = "EventLogConfig";

    /**
     * The getter strips one trailing separator and stores the trimmed value back.
     */
    private String eventlogReportPath = "";//eventlog文件存储路径

    /**
     * The getter strips one leading separator and stores the trimmed value back.
     */
    private String eventlogFileName = "";
    
    private String versionCode;
    
    private String APP_ID;
    
    private String CHANNEL_ID;
    
    private String IMEI;

    private String IMSI;
    
    private Context ctx;

    private String probeID = "";
    
    private String resolution = "";
    
    /**** SETTER AND GETTER ****/

    public void setVersionCode(String versionCode)
    {
        this.versionCode = versionCode;
    }
    
    public String getResolution()
	{
		return resolution;
	}

    public String getProbeID() {
		return probeID;
	}

    public void setProbeID(String probeID) {
		this.probeID = probeID;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

    public String getAPP_ID()
    {
        return APP_ID;
    }
    
    public void setAPP_ID(String aPP_ID)
    {
        APP_ID = aPP_ID;
    }
    
    public String getCHANNEL_ID()
    {
    	// Callers get an empty string instead of null when no channel is known.
    	return CHANNEL_ID == null?"":CHANNEL_ID;
    }
    
    public void setCHANNEL_ID(String cHANNEL_ID)
    {
        CHANNEL_ID = cHANNEL_ID;
    }
    
    public String getIMEI()
    {
        return IMEI;
    }
    
    public void setIMEI(String iMEI)
    {
        IMEI = iMEI;
    }
    
    public Context getCtx()
    {
        return ctx;
    }
    
    public void setCtx(Context ctx)
    {
        // Only the application context is kept; passing null throws a NullPointerException here.
        this.ctx = ctx.getApplicationContext();
    }

    public String getEventlogReportPath()
    {
        // Only one character is removed, e.g. "logs//" becomes "logs/"; a null path set through
        // the setter throws here.
        if (eventlogReportPath.endsWith("\\") || eventlogReportPath.endsWith("/"))
        {
        	eventlogReportPath = eventlogReportPath.substring(0, eventlogReportPath.length() - 1);
        }
        return eventlogReportPath;
    }
    
    public void setEventlogReportPath(String eventlogReportPath)
    {
        this.eventlogReportPath = eventlogReportPath;
    }
    
    public String getVersionCode()
    {
        return versionCode;
    }
    
    public String getEventlogFileName()
    {
    	// E.g. "/event.log" becomes "event.log"; as with the path, only one character is removed.
    	if(eventlogFileName.startsWith("\\")||eventlogFileName.startsWith("/"))
    	{
    		eventlogFileName = eventlogFileName.substring(1, eventlogFileName.length());
    	}
        return eventlogFileName;
    }
    
    public void setEventlogFileName(String eventlogFileName)
    {
        this.eventlogFileName = eventlogFileName;
    }
    
    /**** UTILITY ****/

    public boolean isValid()
    {
        // Only a missing context or an empty path or name makes the result false; every other gap
        // below is filled and logged but does not fail validation.
        boolean result = true;
        
        if (ctx == null)
        {
            OTSLog.e(TAG, "miss android context");
            result = false;
        }
        
        // This checks the raw fields, so a path of just "/" passes even though its getter later
        // returns an empty string.
        if (TextUtils.isEmpty(eventlogReportPath) || TextUtils.isEmpty(eventlogFileName))
        {
            OTSLog.e(TAG, "eventlogReportPath or eventlogFileName is empty: ");
            result = false;
        }
        
        // the defaults below all need a context
        if (ctx == null)
        {
            // Without a context none of the defaults can be computed, so the method stops here
            // with false.
            return false;
        }
        
        if (TextUtils.isEmpty(versionCode))
        {
            OTSLog.e(TAG, "miss versionCode");
            // The default version code is the app's version name for its own package.
            versionCode = ComponentUtil.getAPPVersionName(ctx, ctx.getPackageName());
        }
        
        if (TextUtils.isEmpty(APP_ID))
        {
            OTSLog.e(TAG, "miss APP_ID");
            APP_ID = ctx.getPackageName();
        }
        
        if (TextUtils.isEmpty(CHANNEL_ID))
        {
            OTSLog.e(TAG, "miss CHANNEL_ID");
            try {
                PackageManager pm = ctx.getPackageManager();
                ApplicationInfo ai = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
                // The channel comes from the manifest meta-data key CHANNEL_ID; if there is no
                // meta-data the exception is caught, the field stays empty and getCHANNEL_ID
                // returns "".
                CHANNEL_ID = ai.metaData.getString("CHANNEL_ID");
            } catch (Exception e) {
                OTSLog.e(TAG, "获取channel_iD失败,找不到metadata元素; " + (e!=null?e.getMessage():""));
            }
        }
        
        if(TextUtils.isEmpty(IMEI)){
        	 OTSLog.e(TAG, "miss IMEI");
        	 TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        	 // Unlike the channel lookup, this call is not wrapped in a try block, so any
        	 // exception from TelephonyManager reaches the caller.
        	 IMEI = tm.getDeviceId();
        }
        if (TextUtils.isEmpty(resolution)) {
        	resolution = DeviceInfoUtil.getResolution(ctx);
        	if (TextUtils.isEmpty(resolution)) {
        		// "--" is stored when the device utility cannot report a resolution, so the field
        		// is never left empty.
        		resolution = "--";
        	}
		}

		if( TextUtils.isEmpty(IMSI) ){
			OTSLog.e(TAG, "miss IMSI");
			IMSI = SIMUtil.getIMSI(ctx);
		}
        if (TextUtils.isEmpty(probeID)) {
			OTSLog.e(TAG, "miss probeID");
			// Fixed fallback probe id used when the caller sets none.
			probeID = "1006";
		}
        
        if(result) {
            ctx = ctx.getApplicationContext();
        }
        
        return result;
    }
    
}
