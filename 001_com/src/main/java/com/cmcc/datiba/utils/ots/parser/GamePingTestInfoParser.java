package com.cmcc.datiba.utils.ots.parser;

/**
 * 主要内容：解析和处理测试结果
 */
public class GamePingTestInfoParser extends BaseTestInfoParser {

}
