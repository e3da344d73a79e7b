/*
 * Singleton entry point for project sync. Each sync call wraps the caller's listener in a new
 * SyncProjectMsgHandler tagged with a request type, then passes the parameters to the
 * SyncProjectWrapper created along with the manager. init stores the callback in the
 * SyncProjectProxy singleton rather than in the manager, and returns the manager so calls can be
 * chained.
 */
package com.chinamobile.ots.saga.syncproject;

import com.chinamobile.ots.saga.syncproject.bean.ProjectCaseRequestBean;
import com.chinamobile.ots.saga.syncproject.callback.ISyncProjectCallback;
import com.chinamobile.ots.saga.syncproject.callback.SyncProjectProxy;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectAccessListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectCaseListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectDescListener;
import com.chinamobile.ots.saga.syncproject.listener.SyncProjectMsgHandler;
import com.chinamobile.ots.saga.syncproject.wrapper.SyncProjectWrapper;

import java.util.ArrayList;

public class SyncProjectManager {

    private static volatile SyncProjectManager instance = null;
    
    private SyncProjectWrapper wrapper;
    
    private SyncProjectManager() {
        wrapper = new SyncProjectWrapper();
    }

    /**
     * Uses double-checked locking. volatile makes a fully built instance visible to threads that
     * skip the lock. The second null check inside the lock stops two threads that both saw null
     * from each creating a manager.
     */
    public static SyncProjectManager getInstance() {
        if (instance == null) {
            synchronized (SyncProjectManager.class) {// 双重检验
                if (instance == null) {
                    instance = new SyncProjectManager();
                }
            }
        }
        return instance;
    }

    /**
     * 关闭。当业务处理结束后可以调用此方法
     */
    public void close() {
        // Only the cached instance is dropped, and the callback set in SyncProjectProxy is kept.
        // The next getInstance builds a fresh manager and wrapper, while references already held
        // keep working.
        instance = null;
    }
    
    public SyncProjectManager init(ISyncProjectCallback callback) {
        SyncProjectProxy.getInstance().setCallback(callback);
        return getInstance();
    }
    
    public void syncProjectAccess(String projectCode, String region, SyncProjectAccessListener listener) {
        SyncProjectMsgHandler msgHandler = new SyncProjectMsgHandler("type_access");
        msgHandler.setSyncProjectAccessListener(listener);
        wrapper.syncProjectAccess(projectCode, region, msgHandler);
    }
    
    public void syncProjectCase(ProjectCaseRequestBean bean, SyncProjectCaseListener listener) {
        // A null bean is answered at once, on the calling thread, with two empty lists and no
        // request is sent.
        if (bean == null) {
            if (listener != null) {
                listener.onSyncProjectCaseFinish(new ArrayList(), new ArrayList());
            }
        } else {
            SyncProjectMsgHandler msgHandler = new SyncProjectMsgHandler("type_case");
            msgHandler.setSyncProjectCaseListener(listener);
            wrapper.syncProjectCase(bean.projectCode, bean.region, bean.stype, bean.group, bean.caseName, bean.savePath, msgHandler);
        }
    }
    
    public void syncProjectDesc(String projectCode, SyncProjectDescListener listener) {
        SyncProjectMsgHandler msgHandler = new SyncProjectMsgHandler("prj_desc");
        msgHandler.setSyncProjectDescListener(listener);
        wrapper.syncProjectDesc(projectCode, msgHandler);
    }
}
