package com.tencent.imsdk.android.api;

/** Stand-in for Tencent IMSDK's result listener: the game's (or IMSDK's) side of a call. */
public interface IMSDKResultListener<T> {
    void onResult(T result);
}
