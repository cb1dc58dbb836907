package com.tencent.imsdk.android.api;

/**
 * Stand-in for Tencent IMSDK's result: the IMSDK code with its message, and the third party's
 * (here Skynet's or XG's) code and message. thirdRetCode is -1 when there is none.
 */
public class IMSDKResult {
    public int imsdkRetCode;
    public String imsdkRetMsg;
    public int thirdRetCode = -1;
    public String thirdRetMsg;

    public IMSDKResult(int code) {
        this.imsdkRetCode = code;
    }

    public IMSDKResult(int code, int thirdCode, String thirdMsg) {
        this(code, null, thirdCode, thirdMsg);
    }

    public IMSDKResult(int code, String msg, int thirdCode, String thirdMsg) {
        this.imsdkRetCode = code;
        this.imsdkRetMsg = msg;
        this.thirdRetCode = thirdCode;
        this.thirdRetMsg = thirdMsg;
    }

    @Override
    public String toString() {
        return imsdkRetCode + " " + imsdkRetMsg + " " + thirdRetCode + " " + thirdRetMsg;
    }
}
