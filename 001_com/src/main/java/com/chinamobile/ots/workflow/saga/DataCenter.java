/*
 * Holds the SDK's session and registration values in one lazily created singleton: identifiers,
 * server addresses, state strings, app and device details, and region code. Only uid and orgid are
 * persisted. They are cached in memory and backed by a preferences store that DataSharingManager
 * places under a directory named after appid. Region code is resolved in order: a valid value set
 * by the caller, then the third-party user info from EnvironmentInfo, then the default constant.
 * Local region lookup scans a bundled asset text file by province and city name, so init(context)
 * must run before it. close() drops the singleton, and the next getInstance builds a fresh object.
 */
package com.chinamobile.ots.workflow.saga;

import android.content.Context;

import com.chinamobile.ots.jcommon.conf.GlobalConfCommon;
import com.chinamobile.ots.jcommon.conf.OTSDirManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jdatasharing.DataSharingManager;
import com.chinamobile.ots.util.jdatasharing.service.SharedPreferences;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * 保存数据中心
 *
 */
public class DataCenter
{
    
    /**
     * Set back to null by close(), so getInstance creates a new object afterwards.
     */
    private static DataCenter instance;
    
    /**
     * In-memory copy of the persisted uid; null or empty means it has not been read yet.
     */
    private String uid;
    
    private String orgid;
    
    private String licpath;
    
    private String authcookie;
    
    private long interval;
    
    /**
     * Starts at the default constant; getRegionCode replaces it only while it is empty or "-1".
     */
    private String regionCode =  GlobalConfCommon.REGION_CODE_DEFALUT;
    
    @Deprecated
    private String loginstatus;
    
    private String pubIP;
    
    private String sync_adrs;
    
    private String reportupload;
    
    private String hbreportupload;
    
    private String orgidstate;
    
    private String licstate;
    
    private String uidstate;
    
    private String appid;
    
    private String appName;
    
    private String appVersion;
    
    private String probeid;
    
    private String imei;
    
    private String probever;
    
    private String proberev;
    
    private String channel;
    
    // 第三方上报地址
    private String thirdPartyReportPath;
    
    // 第三方任务下载地址
    private String thirdPartyTaskDownloadPath;
    
    /**
     * Created on first use and then reused; the appid current at that moment fixes its directory.
     */
    private SharedPreferences configSharePreference;
    
    private SharedPreferences registerSharePreference;
    
    /**
     * Supplied by init and needed only to open the asset file in getRegionCodeFromLocal.
     */
    private Context mContext;
    
    private DataCenter()
    {
    }
    
    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two threads from both creating one.
     */
    public static DataCenter getInstance()
    {
        if (instance == null)
        {
            synchronized (DataCenter.class)
            {
                if (instance == null)
                {
                    instance = new DataCenter();
                }
            }
        }
        return instance;
    }
    
    public void init(Context context)
    {
        this.mContext = context;
    }
    
    /**
     * Only uid, orgid and the context are cleared explicitly, but dropping the instance means the
     * next getInstance starts with every field at its initial value; a caller still holding the
     * old reference keeps its other fields.
     */
    public void close()
    {
        this.uid = null;
        this.orgid = null;
        instance = null;
        mContext = null;
    }
    
    /**
     * An empty value is looked up in the config store again on every call, so a uid persisted
     * later is still picked up.
     */
    public String getUid()
    {
        if (uid == null || uid.equals(""))
        {
            uid = getConfigSharePreference().getString("uid_ots_sdk", "");
        }
        return uid;
    }
    
    /**
     * Updates the cache and the config store together, so later getUid calls and a new instance
     * after close() agree.
     */
    public void setUid(String uid)
    {
        this.uid = uid;
        getConfigSharePreference().edit().putString("uid_ots_sdk", uid).commit();
    }
    
    public String getOrgid()
    {
        if (orgid == null || orgid.equals(""))
        {
            orgid = getConfigSharePreference().getString("orgid_ots_sdk", "");
        }
        return orgid;
    }
    
    public void setOrgid(String orgid)
    {
        this.orgid = orgid;
        getConfigSharePreference().edit().putString("orgid_ots_sdk", orgid).commit();
    }
    
    public String getProbeid()
    {
        return probeid;
    }
    
    public void setProbeid(String probeid)
    {
        this.probeid = probeid;
    }
    
    public String getLicpath()
    {
        return licpath;
    }
    
    public void setLicpath(String licpath)
    {
        this.licpath = licpath;
    }
    
    public String getAuthcookie()
    {
        return authcookie;
    }
    
    public void setAuthcookie(String authcookie)
    {
        this.authcookie = authcookie;
    }
    
    public long getInterval()
    {
        return interval;
    }
    
    public void setInterval(long interval)
    {
        this.interval = interval;
    }
    
    public String getLoginstatus()
    {
        return loginstatus;
    }
    
    public void setLoginstatus(String loginstatus)
    {
        this.loginstatus = loginstatus;
    }
    
    public String getPubIP()
    {
        return pubIP;
    }
    
    public void setPubIP(String pubIP)
    {
        this.pubIP = pubIP;
    }
    
    public String getSync_adrs()
    {
        return sync_adrs;
    }
    
    public void setSync_adrs(String sync_adrs)
    {
        this.sync_adrs = sync_adrs;
    }
    
    public String getReportupload()
    {
        return reportupload;
    }
    
    public void setReportupload(String reportupload)
    {
        this.reportupload = reportupload;
    }
    
    public String getHBReportupload()
    {
        return hbreportupload;
    }
    
    public void setHBReportupload(String reportupload)
    {
        this.hbreportupload = reportupload;
    }
    
    public String getOrgidstate()
    {
        return orgidstate;
    }
    
    public void setOrgidstate(String orgidstate)
    {
        this.orgidstate = orgidstate;
    }
    
    public String getLicstate()
    {
        return licstate;
    }
    
    public void setLicstate(String licstate)
    {
        this.licstate = licstate;
    }
    
    public String getUidstate()
    {
        return uidstate;
    }
    
    public void setUidstate(String uidstate)
    {
        this.uidstate = uidstate;
    }
    
    public String getAppid()
    {
        return appid;
    }
    
    public void setAppid(String appid)
    {
        this.appid = appid;
    }
    
    public String getAppName()
    {
        return appName;
    }
    
    public void setAppName(String appName)
    {
        this.appName = appName;
    }
    
    public String getAppVersion()
    {
        return appVersion;
    }
    
    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }
    
    public String getProbever()
    {
        return probever;
    }
    
    public void setProbever(String probever)
    {
        this.probever = probever;
    }
    
    public String getImei()
    {
        return imei;
    }
    
    public void setImei(String imei)
    {
        this.imei = imei;
    }
    
    public String getProberev()
    {
        return proberev;
    }
    
    public void setProberev(String proberev)
    {
        this.proberev = proberev;
    }
    
    public String getChannel()
    {
        return channel;
    }
    
    public void setChannel(String channel)
    {
        this.channel = channel;
    }
    
    public String getThirdPartyReportPath()
    {
        return thirdPartyReportPath;
    }
    
    public void setThirdPartyReportPath(String thirdPartyReportPath)
    {
        this.thirdPartyReportPath = thirdPartyReportPath;
    }
    
    public String getThirdPartyTaskDownloadPath()
    {
        return thirdPartyTaskDownloadPath;
    }
    
    public void setThirdPartyTaskDownloadPath(String thirdPartyTaskDownloadPath)
    {
        this.thirdPartyTaskDownloadPath = thirdPartyTaskDownloadPath;
    }
    
    /**
     * The path is the third-party report directory plus a separator plus appid, with the file name
     * "config_ots_sdk". Because the result is cached, appid must be set before the first uid or
     * orgid access.
     */
    public SharedPreferences getConfigSharePreference()
    {
        if (configSharePreference == null)
        {
            configSharePreference = DataSharingManager.getInstance().getSharedPreferences(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + appid,
                "config_ots_sdk");
        }
        return configSharePreference;
    }
    
    /**
     * Uses the same appid-based directory as the config store, but a separate
     * "registerinfo_ots_sdk" file.
     */
    public SharedPreferences getRegisterSharePreference()
    {
        if (registerSharePreference == null)
        {
            registerSharePreference = DataSharingManager.getInstance()
                .getSharedPreferences(OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT) + File.separator + appid, "registerinfo_ots_sdk");
        }
        return registerSharePreference;
    }
    
    /**
     * Empty and "-1" both count as unset. For example, with the field at "-1" and the environment
     * info returning "", the result falls through to the default. Any value found is written back
     * to the field, so later calls skip the lookup.
     */
    public String getRegionCode()
    {
        if (TextUtils.isEmpty(regionCode) || regionCode.equals("-1"))
        {
            regionCode = EnvironmentInfo.getInstance().getThirdPartUserInfo().getRegionCode();
        }
        
        if (TextUtils.isEmpty(regionCode) || regionCode.equals("-1"))
        {
            regionCode =  GlobalConfCommon.REGION_CODE_DEFALUT;
        }
        
        return regionCode;
    }
    
    public void setRegionCode(String regionCode)
    {
        // 非数字或非正数的区域码被忽略
        try
        {
            // For example, "0" and "-5" are ignored and "440300" is stored. A null or
            // out-of-int-range string such as "99999999999" throws and is dropped by the catch
            // below.
            if (Integer.parseInt(regionCode) <= 0)
            {
                return;
            }
        }
        catch (Exception e)
        {
            return;
        }
        this.regionCode = regionCode;
    }
    
    /**
     * 根据城市名称，从本地查询areaid
     */
    public String getRegionCodeFromLocal(String provinceName, String cityName)
    {
        // This default is returned when provinceName is null, when nothing matches, or when
        // reading fails before any match.
        String areaid = GlobalConfCommon.REGION_CODE_DEFALUT;
        int count = 0;// 如果只输入市，判断城市重名次数
        if (provinceName != null)
        {
            InputStreamReader inputReader = null;
            // Suffixes are stripped so the remaining core name can match the file's lines by
            // substring containment.
            String provinceName1 = deleStr(provinceName);
            String cityName1 = cityName == null ? "" : deleStr(cityName);
            try
            {
                // Each line of the asset is read with its code as the text before the first comma.
                inputReader = new InputStreamReader(mContext.getResources().getAssets().open("areid.txt"));
                BufferedReader bufReader = new BufferedReader(inputReader);
                String line = "";
                while ((line = bufReader.readLine()) != null)
                {
                    // A province made only of a suffix, such as "省", becomes empty here and leads
                    // to a city-only search.
                    if ("".equals(provinceName1))
                    {
                        if ("".equals(cityName1))
                        {
                            // With both names empty nothing can be matched, so reading stops and
                            // the default is returned.
                            break;
                        }
                        else
                        {
                            // In a city-only search every matching line overwrites the code and
                            // raises count, so the last match wins unless the name is ambiguous.
                            if (line.contains(cityName1))
                            {
                                count++;
                                areaid = line.split(",")[0];
                            }
                        }
                    }
                    else if ("".equals(cityName1))
                    {
                        if (line.contains(provinceName1))
                        {
                            // A province-only search takes the first matching line and turns its
                            // code into a province-level one. For example, "440300" becomes
                            // "440000".
                            areaid = line.split(",")[0].substring(0, 2) + "0000";
                            break;
                        }
                    }
                    else
                        if (line.contains(provinceName1))
                        {
                            // While the province matches but the city does not yet, the
                            // province-level code is kept as a fallback. Reading continues until a
                            // line also contains the city, whose full code then wins.
                            areaid = line.split(",")[0].substring(0, 2) + "0000";
                            if (line.contains(cityName1))
                            {
                                areaid = line.split(",")[0];
                                break;
                            }
                        }
                    // Only the city-only search raises count. Two or more lines containing the
                    // city name make the answer ambiguous, so the default is restored after each
                    // further line.
                    if (count >= 2)
                    {
                        areaid =  GlobalConfCommon.REGION_CODE_DEFALUT;
                    }
                }
            }
            catch (Exception e)
            {
                // The code assigned before the failure, or the default, is still returned.
                e.printStackTrace();
            }
            finally
            {
                try
                {
                    if (inputReader != null)
                    {
                        // Closing the reader also closes the asset stream it wraps.
                        inputReader.close();
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
        
        return areaid;
    }
    
    // 自治州，地区，自治县，自治区,省 ，市，盟，区
    private String deleStr(String str)
    {
        // Only one suffix is removed, and longer ones are tested first. For example, "广西壮族自治区"
        // loses all three characters rather than just "区", and "北京市" becomes "北京".
        if (str.endsWith("自治州") || str.endsWith("自治区") || str.endsWith("自治县"))
        {
            str = str.substring(0, str.length() - 3);
        }
        else if (str.endsWith("地区") || str.endsWith("自治"))
        {
            str = str.substring(0, str.length() - 2);
        }
        else if (str.endsWith("省") || str.endsWith("市") || str.endsWith("盟") || str.endsWith("区"))
        {
            str = str.substring(0, str.length() - 1);
        }
        return str;
    }
    
}
