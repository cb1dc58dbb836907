package com.tencent.imsdk.android.api.login;

/** Stand-in for Tencent IMSDK's login result: the channel's user id and token. */
public class IMSDKLoginResult {
    public String channelUserId;
    public String channelToken;
}
