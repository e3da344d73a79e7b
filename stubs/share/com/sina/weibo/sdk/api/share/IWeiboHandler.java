/*
 * Weibo SDK stand-in: receives the Weibo app's answer to a share.
 */
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {
    interface Response {
        void onResponse(BaseResponse response);
    }
}
