package com.tencent.imsdk.android.base;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;

/**
 * Stand-in for Tencent IMSDK's channel listener: onNotify carries a channel's data on to IMSDK,
 * onResult a failure.
 */
public interface IMSDKListener<T> extends IMSDKResultListener<IMSDKResult> {
    void onNotify(T data);
}
