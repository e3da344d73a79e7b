/*
 * Weibo SDK stand-in (served by no registry): the outcome of a share, errCode 0 ok, 1 failed,
 * 2 cancelled.
 */
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    public int errCode;
    public String errMsg;
}
