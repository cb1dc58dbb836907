package com.tencent.midas.oversea.network.http;

/** Stand-in for the observer of a Midas request's answer. */
public interface IAPHttpAnsObserver {
    void onStop(APBaseHttpAns ans);

    void onFinish(APBaseHttpAns ans);

    void onError(APBaseHttpAns ans);
}
