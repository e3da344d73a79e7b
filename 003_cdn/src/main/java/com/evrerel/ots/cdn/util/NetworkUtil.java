package com.evrerel.ots.cdn.util;

/**
 * 插件包中的名称，与宿主CDN网页测试的网络工具类相同
 */
public class NetworkUtil extends com.chinamobile.cdn.browse.util.NetworkUtil {
}
