package com.evrerel.ots.cdn.util;

/**
 * 插件包中的名称，与宿主的同名工具类相同
 */
public class UtilsMethod extends com.evrerel.ots.cdnlibcurl.util.UtilsMethod {
}
