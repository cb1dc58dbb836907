package com.tencent.midas.oversea.network.http;

/** Stand-in for the observer of a Midas report upload. */
public interface IAPHttpReportObserver {
    void onFinish();
}
