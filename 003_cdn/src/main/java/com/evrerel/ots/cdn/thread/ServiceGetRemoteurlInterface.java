package com.evrerel.ots.cdn.thread;

/**
 * 插件包中的名称，与宿主libcurl能力的云平台取地址回调相同
 */
public interface ServiceGetRemoteurlInterface extends com.evrerel.ots.cdnlibcurl.thread.ServiceGetRemoteurlInterface {
}
