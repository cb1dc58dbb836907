package com.tencent.imsdk.android.base.relation;

import android.content.Context;

import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.relation.IMSDKFriendListResult;
import com.tencent.imsdk.android.api.relation.IMSDKFriendReqInfo;
import com.tencent.imsdk.android.tools.InnerStat;

/**
 * Stand-in for Tencent IMSDK's friend (relation) channel base. IMSDK creates the channel class
 * with a Context and calls these methods; the stat builder is the friend module's.
 */
public abstract class IMSDKFriendBase {
    protected Context mCurCtx;
    protected InnerStat.Builder mSTBuilder;

    public IMSDKFriendBase(Context context) {
        mCurCtx = context;
        mSTBuilder = new InnerStat.Builder(context, "2.0.7", "friend", getClass().getSimpleName());
    }

    public abstract String getChannelId();

    public abstract void invite(IMSDKFriendReqInfo info, IMSDKResultListener listener, Object[] params);

    public abstract void share(IMSDKFriendReqInfo info, IMSDKResultListener listener, Object... params);

    public abstract void getFriendList(String action, IMSDKResultListener<IMSDKFriendListResult> listener);

    public abstract void sendMessage(IMSDKFriendReqInfo info, IMSDKResultListener listener, Object[] params);
}
