package com.tencent.midas.oversea.network.http;

/** Stand-in for the answer to a Midas request: the request's key, the result code and message. */
public class APBaseHttpAns {
    private final String httpReqKey;
    private final int resultCode;
    private final String resultMessage;

    public APBaseHttpAns(String httpReqKey, int resultCode, String resultMessage) {
        this.httpReqKey = httpReqKey;
        this.resultCode = resultCode;
        this.resultMessage = resultMessage;
    }

    public String getHttpReqKey() {
        return httpReqKey;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getResultMessage() {
        return resultMessage;
    }
}
