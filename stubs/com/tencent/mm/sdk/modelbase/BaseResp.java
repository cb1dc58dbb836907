package com.tencent.mm.sdk.modelbase;

/** Stand-in for the WeChat SDK's answer base, with its error codes. */
public abstract class BaseResp {
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
        int ERR_AUTH_DENIED = -4;
        int ERR_UNSUPPORT = -5;
    }

    public int errCode;
    public String transaction;
    public String openId;
}
