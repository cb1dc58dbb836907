package com.tencent.imsdk.android.api.relation;

import com.tencent.imsdk.android.api.common.IMSDKFriendInfo;

import java.util.List;

/** Stand-in for Tencent IMSDK's friend-list result: the friends who play the same game. */
public class IMSDKFriendListResult {
    public List<IMSDKFriendInfo> sameGameFriendList;
}
