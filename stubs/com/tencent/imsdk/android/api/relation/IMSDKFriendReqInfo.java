package com.tencent.imsdk.android.api.relation;

/** Stand-in for Tencent IMSDK's share / invite request. */
public class IMSDKFriendReqInfo {
    public String extraJson;
    public String content;
    public String imagePath;
    public String title;
    public String link;
}
