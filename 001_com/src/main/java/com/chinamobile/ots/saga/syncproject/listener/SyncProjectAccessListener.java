/*
 * Receives the result of an access request from SyncProjectMsgHandler: the parsed
 * ProjectAccessInfoBean on success, or a message on failure.
 */
package com.chinamobile.ots.saga.syncproject.listener;

import com.chinamobile.ots.saga.syncproject.bean.ProjectAccessInfoBean;

public interface SyncProjectAccessListener {

    /**
     * 获取项目访问量接口成功
     *
     * @param responseCode
     * @param responseMsg
     */
    public void onSyncProjectRequestSuccess(int responseCode, String responseMsg, ProjectAccessInfoBean projectAccessInfoBean);

    /**
     * 获取项目访问量接口失败
     *
     * @param responseMsg
     */
    public void onSyncProjectRequestFailure(String responseMsg);

}
