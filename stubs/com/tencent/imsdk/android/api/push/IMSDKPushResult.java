package com.tencent.imsdk.android.api.push;

import com.tencent.imsdk.android.api.IMSDKResult;

/** Stand-in for Tencent IMSDK's push event: the action (1400 text, 1401 clicked, 1402 shown) and its content. */
public class IMSDKPushResult extends IMSDKResult {
    public int action;
    public String content;

    public IMSDKPushResult(int action, int code) {
        super(code);
        this.action = action;
    }
}
