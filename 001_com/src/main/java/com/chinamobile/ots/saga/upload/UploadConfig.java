/*
 * Holds upload and retry settings, plus a record of the settings changed through setters. Most
 * setters store the value and also put it into modifyRecord under the field's exact name.
 * upadteConfig reads another config's record and copies each value onto the same-named field of
 * this object by reflection. For server types 0 to 3, the upload IP and port are overwritten by
 * isConfigValid. isUploadURLReady separately checks the custom URL that type 4 needs.
 */
package com.chinamobile.ots.saga.upload;

import com.chinamobile.ots.saga.upload.conf.DefaultUploadConfig;
import com.chinamobile.ots.saga.upload.utils.LogUtil;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.util.jlog.OTSLog;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 含有上传及重传设置:包括重传次数、间隔时间，上传间隔等
 * 
 */
public class UploadConfig
{
	private String appUID = "";
	private String probeID = "";
	private String devMAC = "";

	private String devImei = "";
	private String devModel = "";
	private String devType = "";
	private String uploadDir = "";
	private String uploadCodeURL = "";
	private String uploadHBURL = "";
	private String uploadIp = "";
	private String uploadPort = "";
	/**
	 * Has no initializer, so it is null unless the boolean constructor (with true) or
	 * setDefaultAppid sets it.
	 */
	private String defaultAppid;
	private String uploadStateFilename = "";
	private long interval;
	private boolean isDeleteSourceFile;
	private boolean isInterval;
	private boolean isUploadAnyNetwork;
	private int debugCTPType;
	private boolean isMosSDK = false;
	/**
	 * Keys are field names and values are the last value set; upadteConfig depends on the keys
	 * matching declared field names exactly.
	 */
	private HashMap modifyRecord = new HashMap();
	private boolean uploadParamIsXML;
	private int retryCount;
	
	private static final String TAG = "UploadConfig";

	/**
	 * Uses -1 to mark interval, retryCount and debugCTPType as unset; the booleans stay false and
	 * defaultAppid stays null.
	 */
	public UploadConfig()
	{
	    uploadStateFilename = "";

		uploadDir = "";
		probeID = "";
		appUID = "";
		
		devType = "";
		devModel = "";
		devMAC = "";
		devImei = "";
		interval = -1;
		retryCount = -1;
		debugCTPType = -1;
	}
	/**
	 * With true it fills the defaults, for example a 30000 interval and 3 retries. With false
	 * every field keeps its Java or initializer default: interval, retryCount and debugCTPType
	 * become 0 rather than -1. These assignments bypass the setters, so none of them enter
	 * modifyRecord.
	 */
	public UploadConfig(boolean isCreateConfig){
		if(isCreateConfig){
			this.interval = 30000;
			this.isInterval = true;
			this.retryCount = 3;
			this.isUploadAnyNetwork = true;
			
			this.uploadStateFilename = "Upload_State.txt";
			this.debugCTPType = DefaultUploadConfig.debugCTPType;
			this.isDeleteSourceFile=DefaultUploadConfig.isDeleteSourceFile;
			
			this.defaultAppid= "com.chinamobile.ots";
			this.uploadParamIsXML =true;
		}
	}

	public String getAppUID()
	{
		return this.appUID;
	}

	public int getDebugCTPType()
	{
		return debugCTPType;
	}

	public String getDefaultAppid()
	{
		return this.defaultAppid;
	}

	public String getDevImei()
	{
		return this.devImei;
	}

	public String getDevMAC()
	{
		return this.devMAC;
	}

	public String getDevModel()
	{
		return devModel;
	}

	public String getDevType()
	{
		return devType;
	}

	public long getInterval()
	{
		return interval;
	}

	public HashMap getModifyRecorder()
	{
		// An empty record yields null rather than an empty map, which is how upadteConfig detects
		// that nothing changed; a non-empty record is returned as the live map.
		if (modifyRecord == null || modifyRecord.size() == 0)
			return null;
		return modifyRecord;
	}

	public String getProbeID()
	{
		return this.probeID;
	}
	
	public int getRetryCount()
	{
		return retryCount;
	}
	

	public String getUploadCodeURL()
	{
		return uploadCodeURL;
	}

	public String getUploadDir()
	{
		return uploadDir;
	}

	public String getUploadHBURL()
	{
		return uploadHBURL;
	}
	
	public String getUploadIp()
	{
		return uploadIp;
	}

	public String getUploadPort()
	{
		return uploadPort;
	}

	/**
	 * @return 断点续传状态文件名(非目录)
	 */
	public String getUploadStateFilename()
	{
		return uploadStateFilename;
	}



	/**
	 * Fills uploadIp and uploadPort as a side effect for types 0 to 3, without recording them.
	 * Type 3's port carries a path suffix, so uploadPort is not always numeric. Only two
	 * conditions fail: type 4 without probeID, and an empty uploadDir. For example, type 1 with
	 * uploadDir "/data" and no probeID returns true.
	 */
	public boolean isConfigValid()
	{
		boolean result = false;
        // debugCTPType selects the preset upload server; 4 means a custom upload URL is used
        switch (this.debugCTPType)
        {
            case 0 :
                this.uploadIp = "203.0.113.20";
                this.uploadPort = "80";
                break;
            case 1 :
                this.uploadIp = "203.0.113.30";
                this.uploadPort = "9000";
                break;

            case 2 :
                this.uploadIp = "203.0.113.40";
                this.uploadPort = "80";
                break;
            case 3 :
                this.uploadIp = "203.0.113.50";
                this.uploadPort = "9000/v2";
                break;
            case 4 :
                LogUtil.log(TAG + "-->debug-->debugType is 4, uploadIp and uploadPort is unnecessary");
                break;
            default :
                break;
        }
        if (this.debugCTPType == 4 && TextUtils.isEmpty(this.probeID))
        {
            LogUtil.log(TAG + "-->error-->miss probeID when debugType is 4, config is invalid");
            result = false;
        }
        else if (TextUtils.isEmpty(this.uploadDir))
        {
            LogUtil.log(TAG + "-->error-->miss uploadDir, config is invalid");
            result = false;
        }
		else
		{
		    // A missing appUID is logged as an error here but does not make the config invalid.
		    if (this.debugCTPType == 4 && TextUtils.isEmpty(this.appUID))
            {
                LogUtil.log(TAG + "-->error-->miss appUID");
            }

			if (TextUtils.isEmpty(devModel))
			{
				LogUtil.log(TAG + "-->warn-->miss devModel");
			}
			if (TextUtils.isEmpty(devType))
			{
				LogUtil.log(TAG + "-->warn-->miss devType");
			}

			if (TextUtils.isEmpty(devMAC))
			{
				LogUtil.log(TAG + "-->warn-->miss devMAC");
			}
			if (TextUtils.isEmpty(devImei))
			{
				LogUtil.log(TAG + "-->warn-->miss devImei");
			}
			 result =  true;
		}
		return  result;
	}

	public boolean isDeleteSourceFile()
	{
		return isDeleteSourceFile;
	}
	
	public boolean isInterval()
	{
		return isInterval;
	}
	
	public boolean isMosSDK()
	{
		return isMosSDK;
	}

	public boolean isUploadAnyNetwork()
	{
		return isUploadAnyNetwork;
	}
	
	public boolean isUploadParamIsXML()
	{
		return uploadParamIsXML;
	}
	
	public boolean isUploadURLReady()
	{
		// Only type 4 needs uploadCodeURL; every other type passes, whatever the URL.
		if (this.debugCTPType == 4 && TextUtils.isEmpty(uploadCodeURL))
		{
			LogUtil.log(TAG + "-->error-->miss uploadCodeURL when debugType is 4 , config is invalid");
			return false;
		}

		return true;
	}

	public void setAppUID(String appUID)
	{
		this.appUID = appUID;
		this.modifyRecord.put("appUID", appUID);
	}

	/**
	 * @param
	 *            debugCTPType 上传的服务器类型
	 */
	public void setDebugCTPType(int debugCTPType)
	{
		this.debugCTPType = debugCTPType;
		// The int is boxed into an Integer; Field.set in upadteConfig unboxes it back into the int
		// field.
		this.modifyRecord.put("debugCTPType", debugCTPType);
	}

	public void setDefaultAppid(String defaultAppid){
		this.defaultAppid = defaultAppid;
		this.modifyRecord.put("defaultAppid", defaultAppid);
	}
	
	
	public void setDeleteSourceFile(boolean deleteFile)
	{
		isDeleteSourceFile = deleteFile;
		this.modifyRecord.put("isDeleteSourceFile", deleteFile);
	}

	public void setDevImei(String devImei)
	{
		this.devImei = devImei;
		this.modifyRecord.put("devImei", devImei);
	}

	public void setDevMAC(String devMAC)
	{
		this.devMAC = devMAC;
		this.modifyRecord.put("devMAC", devMAC);
	}

	public void setDevModel(String model)
	{
		this.devModel = model;
		this.modifyRecord.put("devModel", model);
	}

	public void setDevType(String type)
	{
		this.devType = type;
		this.modifyRecord.put("devType", type);
	}

	public void setInterval(long interval)
	{
		this.interval = interval;
		this.modifyRecord.put("interval", interval);
	}
	
	/**
	 * This overload shares the name setInterval but records under "isInterval", the boolean
	 * field's name.
	 */
	public void setInterval(boolean isInterval)
	{
		this.isInterval = isInterval;
		this.modifyRecord.put("isInterval", isInterval);
	}
	
	/**
	 * Does not write to modifyRecord, so upadteConfig never carries isMosSDK across.
	 */
	public void setMosSDK(boolean isSDK)
	{
		this.isMosSDK = isSDK;
	}

	public void setProbeID(String probeID)
	{
		this.probeID = probeID;
		this.modifyRecord.put("probeID", probeID);
	}

	public void setRetryCount(int retryCount)
	{
		this.retryCount = retryCount;
		this.modifyRecord.put("retryCount", retryCount);
	}

	public void setUploadAnyNetwork(boolean isAnyNetwork)
	{
		this.isUploadAnyNetwork = isAnyNetwork;
		this.modifyRecord.put("isUploadAnyNetwork", isAnyNetwork);
	}

	public void setUploadCodeURL(String uploadCodeURL)
	{
		this.uploadCodeURL = uploadCodeURL;
		this.modifyRecord.put("uploadCodeURL", uploadCodeURL);
	}

	public void setUploadDir(String dir)
	{
		this.uploadDir = dir;
		this.modifyRecord.put("uploadDir", dir);
	}

    public void setUploadHBURL(String uploadHBURL)
	{
		this.uploadHBURL = uploadHBURL;
		this.modifyRecord.put("uploadHBURL", uploadHBURL);
	}

	/**
	 * 设置文件上传地址
	 * @param uploadIp
	 * 			ip地址
	 */
	public void setUploadIp(String uploadIp)
	{
		this.uploadIp = uploadIp;
		this.modifyRecord.put("uploadIp", uploadIp);
	}

	public void setUploadParamIsXML(boolean isXML)
	{
		this.uploadParamIsXML = isXML;
		this.modifyRecord.put("uploadParamIsXML", isXML);
	}
	
	/**
	 * 设置文件上传端口号
	 * @param uploadPort
	 * 			端口号
	 */
	public void setUploadPort(String uploadPort)
	{
		this.uploadPort = uploadPort;
		this.modifyRecord.put("uploadPort", uploadPort);
	}

    public void setUploadStateFilename(String uploadStateFilename)
    {
        this.uploadStateFilename = uploadStateFilename;
        this.modifyRecord.put("uploadStateFilename", uploadStateFilename);
    }

    @Override
    public final String toString()
	{
		// getClass().hashCode() is the hash of the class object, so this prefix is the same for
		// every instance.
		return "UploadConfigHashCode: " + this.getClass().hashCode() + ", " + this.appUID + ", " + this.probeID + ", "
				+ this.devModel + ", " + uploadCodeURL;
	}

	/**
	 * 用于更新UploadConfig的配置信息,按修改记录中的属性名通过反射逐项赋值
	 * 
	 * @param config
	 *            更新的配置
	 */
	public void upadteConfig(UploadConfig config)
	{
		HashMap map = config.getModifyRecorder();
		if (map == null || map.size() == 0)
		{
			OTSLog.e(TAG, "miss modify record");
			return;
		}

		// Looks fields up on this object's runtime class and scans them linearly for each record
		// entry; a key with no matching field is skipped silently.
		Field[] feilds = this.getClass().getDeclaredFields();
		Set set = map.entrySet();
		Map.Entry entryData = null;
		for (Iterator it = set.iterator(); it.hasNext();)
		{
			entryData = (Map.Entry) it.next();
			String changedName = (String) entryData.getKey();
			for (Field field : feilds)
			{
				if (field.getName().equals(changedName))
				{
					// The fields are private, so reflective writes need access enabled first.
					field.setAccessible(true);
					try
					{
						// Writes the field directly instead of calling the setter, so this
						// object's own modifyRecord is not updated by the copy.
						field.set(this, entryData.getValue());
					}
					catch (IllegalArgumentException e)
					{
						// A type mismatch is logged and the loop moves on to the next entry, so
						// one bad value does not stop the others.
						OTSLog.e(TAG, "更新uploadConfig失败,属性名:" + changedName + ", " + e.getMessage());
					}
					catch (IllegalAccessException e)
					{
						OTSLog.e(TAG, "更新uploadConfig失败,属性名:" + changedName + ", " + e.getMessage());
					}
					// Field names are unique within a class, so the scan stops at the first match.
					break;
				}
			}
		}
	}

}
