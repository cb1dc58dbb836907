package com.tencent.midas.oversea.api;

/** Stand-in for Midas' callback of a restore (re-provide) or pay update: result code and message. */
public interface IAPPayUpdateCallBack {
    void onUpdate(int resultCode, String resultMsg);
}
