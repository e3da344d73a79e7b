/*
 * Receives the project description result from SyncProjectMsgHandler: the raw reply and its parsed
 * ProjectDescBean, or a failure message.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import com.chinamobile.ots.saga.syncproject.bean.ProjectDescBean;

public interface SyncProjectDescListener {

    /**
     * 获取项目描述信息接口成功
     *
     * @param responseCode
     * @param responseMsg
     */
    public void onSyncProjectRequestSuccess(int responseCode, String responseMsg, ProjectDescBean projectDescBean);

    /**
     * 获取项目描述信息接口失败
     *
     * @param responseMsg
     */
    public void onSyncProjectRequestFailure(String responseMsg);

}
