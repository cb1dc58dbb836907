package com.tencent.imsdk.android.api.common;

/** Stand-in for Tencent IMSDK's friend entry. */
public class IMSDKFriendInfo {
    public String openId;
    public String userName;
    public String pictureUrl;
}
