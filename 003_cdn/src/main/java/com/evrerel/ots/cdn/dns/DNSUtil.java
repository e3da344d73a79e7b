package com.evrerel.ots.cdn.dns;

/**
 * 插件包中的名称，与宿主libcurl能力的DNS工具类相同
 */
public class DNSUtil extends com.evrerel.ots.cdnlibcurl.dns.DNSUtil {
}
