/*
 * Serves as a single entry point to the saga workflow. The constructor initializes the shared
 * login, heartbeat, license, case-sync, project-sync and upload controllers, and each public
 * method forwards to one of them. Once close() has run, every method does nothing or returns null,
 * false or a failure callback, because the controller fields are cleared. login registers the
 * device first when DataCenter has no uid yet. saveRegisterInfo copies user details into
 * EnvironmentInfo, taking them from the init info when it carries a phone number and from the last
 * registration otherwise.
 */
package com.chinamobile.ots.workflow.saga;

import android.content.Context;

import com.chinamobile.ots.conf.OTSEngineInitInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.OTSRegister;
import com.chinamobile.ots.saga.license.listener.LicenseListener;
import com.chinamobile.ots.saga.synccases.listener.SynccasesListener;
import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.util.jcommon.TextUtils;
import com.chinamobile.ots.workflow.saga.heartbeat.HeartbeatController;
import com.chinamobile.ots.workflow.saga.license.LicenseController;
import com.chinamobile.ots.workflow.saga.login.LoginController;
import com.chinamobile.ots.workflow.saga.synccase.SynccasesController;
import com.chinamobile.ots.workflow.saga.syncproject.SyncProjectController;
import com.chinamobile.ots.workflow.saga.syncproject.bean.SyncProjectObject;
import com.chinamobile.ots.workflow.saga.upload.UploadController;

import java.util.List;

public class SagaController
{
    
    private LoginController loginController;
    
    private HeartbeatController heartbeatController;
    
    private SynccasesController synccasesController;
    
    private SyncProjectController syncProjectController;
    
    private OTSEngineInitInfo mInitInfo;

	/**
	 * A one-way flag: nothing resets it, so a closed instance cannot be reused and a new one must
	 * be built.
	 */
	private boolean isClose = false;
	
    /**
     * initInfo must be non-null, since its app ID is read for the two sync controllers.
     */
    public SagaController(Context mContext, OTSEngineInitInfo initInfo)
    {
        this.mInitInfo = initInfo;
        this.loginController = LoginController.getInstance().init(initInfo);
        this.heartbeatController = HeartbeatController.getInstance().init();
        LicenseController.getInstance().init();
        this.synccasesController = SynccasesController.getInstance().init(initInfo.getAppID());
        this.syncProjectController = SyncProjectController.getInstance().init(initInfo.getAppID());
        UploadController.getInstance().init(mContext);
    }
    
    public void login()
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        // May read the persisted value from the DataCenter config store when the in-memory uid is
        // empty.
        String uid = DataCenter.getInstance().getUid();
        if (TextUtils.isEmpty(uid))
        {
            // 尚无uid时先注册，无论成功与否都继续登录
            OTSRegister otsRegister = new OTSRegister();
            otsRegister.setProjectCode("android");
            // Both callbacks go on to log in, so a failed registration still leads to a login
            // attempt. The null checks cover close() having cleared the field before a callback
            // runs.
            LicenseController.getInstance().registerCTP(otsRegister, true, "", new LicenseListener()
            {
                
                @Override
                public void onSuccess(String licenseGroupName)
                {
                    if (loginController != null)
                    {
                        loginController.login();
                    }
                }
                
                @Override
                public void onFailure(String message)
                {
                    if (loginController != null)
                    {
                        loginController.login();
                    }
                }
            });
        }
        else
        {
            loginController.login();
        }
    }
    
    public void logout()
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        loginController.logout();
    }
    
    /**
     * A second call returns at once. Logging out happens before the controllers are closed and
     * their fields cleared. UploadController is reached through its singleton because no field
     * holds it.
     */
    public void close()
    {
        if (isClose)
        {
            return;
        }

    	isClose = true;
    	
    	loginController.logout();
    	
    	loginController.close();
    	heartbeatController.close();
    	loginController.close();
    	synccasesController.close();
    	syncProjectController.close();
        UploadController.getInstance().close();
        
        this.loginController = null;
        this.heartbeatController = null;
        this.loginController = null;
        this.synccasesController = null;
        this.syncProjectController = null;
    }
    
    public void startHeartbeat()
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        heartbeatController.startHeartbeat();
    }
    
    public void stopHeartbeat()
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        heartbeatController.stopHeartbeat();
    }
    
    /**
     * Reports false after close() rather than asking the cleared heartbeat controller.
     */
    public boolean isHeartbeat()
    {
    	if (isClose)
    	{
    		return false;	
    	}
    	
        return heartbeatController.isHeartbeat();
    }
    
    /**
     * Passes true with a null server path, while the overload below passes false with the caller's
     * path.
     */
    public void registerCTP(OTSRegister otsRegister, LicenseListener mListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        LicenseController.getInstance().registerCTP(otsRegister, true, null, mListener);
    }
    
    public void registerCTP(OTSRegister otsRegister, String serverPath, LicenseListener mListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        LicenseController.getInstance().registerCTP(otsRegister, false, serverPath, mListener);
    }
    
    public void syncCases(SynccasesListener mListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        synccasesController.doSyncCases(mListener);
    }
    
    public void syncProjectDesc(String licenseGroupName, SyncProjectDescListener mListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        syncProjectController.doSyncProjectDesc(licenseGroupName, mListener);
    }
    
    public void syncPorjectAccess(String licenseGroupName, String regionCode, SyncProjectAccessListener syncProjectAccessListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        syncProjectController.doSyncProjectAccess(licenseGroupName, regionCode, syncProjectAccessListener);
    }
    
    public void syncProjectCase(ProjectCaseRequestBean requestObject, SyncProjectCaseListener syncProjectCaseListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        syncProjectController.doSyncProjectCase(requestObject, syncProjectCaseListener);
    }
    
    public void syncProject(String licenseGroupName, String regionCode, SyncProjectController.OnSyncProjectListener syncProjectListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        syncProjectController.doSyncProject(licenseGroupName, regionCode, syncProjectListener);
    }
    
    /**
     * Callers must handle null, which is returned after close().
     */
    public List<SyncProjectObject> parseProjectFolder(String rootPath)
    {
    	if (isClose)
    	{
    		return null;	
    	}
    	
        return syncProjectController.parseProjectFolder(rootPath);
    }
    
    public void updateSyncProjects(List<SyncProjectObject> syncProjectObjects, SyncProjectController.OnSyncProjectListener syncProjectListener)
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        syncProjectController.updateSyncProjects(syncProjectObjects, syncProjectListener);
    }
    
    public void saveRegisterInfo()
    {
    	if (isClose)
    	{
    		return;	
    	}
    	
        OTSRegister otsRegister = LicenseController.getInstance().getLastRegisterInfo();
        // The two conditions are exact opposites, so exactly one branch runs. For example, with no
        // phone number in the init info and no prior registration, all five fields become "N/A".
        if (mInitInfo == null || TextUtils.isEmpty(mInitInfo.getPhoneNum()))
        {
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(otsRegister == null ? "N/A" : otsRegister.getPhoneNum());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(otsRegister == null ? "N/A" : otsRegister.getProvince());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setCity(otsRegister == null ? "N/A" : otsRegister.getCity());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(otsRegister == null ? "N/A" : otsRegister.getDescription());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(otsRegister == null ? "N/A" : otsRegister.getUserRole());
        }
        else if (mInitInfo != null && !TextUtils.isEmpty(mInitInfo.getPhoneNum()))
        {
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(mInitInfo == null ? "N/A" : mInitInfo.getPhoneNum());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(mInitInfo == null ? "N/A" : mInitInfo.getProvince());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setCity(mInitInfo == null ? "N/A" : mInitInfo.getCity());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(mInitInfo == null ? "N/A" : mInitInfo.getDescription());
            EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(mInitInfo == null ? "N/A" : mInitInfo.getUserRole());
        }
    }
    
    /**
     * Null means either that the controller is closed or that no registration has been recorded.
     */
    public OTSRegister getLastRegisterInfo()
    {
    	if (isClose)
    	{
    		return null;	
    	}
    	
        OTSRegister otsRegister = null;
        if (LicenseController.getInstance() != null)
        {
            otsRegister = LicenseController.getInstance().getLastRegisterInfo();
        }
        return otsRegister;
    }
    
    public void queryLicenseGroup(LicenseListener mListener)
    {
    	// Unlike the other methods, this one tells the listener about the closed state through
    	// onFailure("closed") instead of returning silently, and it skips a null listener.
    	if (isClose)
    	{
    		if (mListener != null)
    		{
    			mListener.onFailure("closed");    			
    		}
    	}
    	else
    	{
            LicenseController.getInstance().queryLicenseGroup(mListener);
    	}
    }
    
}
