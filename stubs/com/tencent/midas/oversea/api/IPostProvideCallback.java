package com.tencent.midas.oversea.api;

/** Stand-in for Midas' callback of a post-provide call: error code and the receipt list. */
public interface IPostProvideCallback {
    void callback(int errCode, String receiptList);
}
