/*
 * WeChat SDK stand-in (the old com.tencent.mm.sdk package is served by no registry): a request to
 * the WeChat app. Sharing itself is handed to the app by an intent (WeChatUtils).
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;
}
