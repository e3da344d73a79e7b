/*
 * WeChat SDK stand-in: the answer to a request, with the SDK's result codes.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_SENT_FAILED = -3;
        int ERR_AUTH_DENIED = -4;
    }

    public int errCode;
    public String transaction;

    public BaseResp(int errCode, String transaction) {
        this.errCode = errCode;
        this.transaction = transaction;
    }
}
