/*
 * An abstract push channel whose constructor only stores the Context in mCurCtx; each operation
 * hands its result to the listener it is given.
 */
package com.tencent.imsdk.android.base.push;

import android.content.Context;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.push.IMSDKLocalMessage;
import com.tencent.imsdk.android.api.push.IMSDKPushResult;

import java.util.List;

/**
 * Stand-in for Tencent IMSDK's push channel base. IMSDK's push module creates the channel class
 * with a Context and calls these methods.
 */
public abstract class IMSDKPushBase {
    protected Context mCurCtx;

    public IMSDKPushBase(Context context) {
        mCurCtx = context;
    }

    public abstract void registerPush(String channelOrUid, IMSDKResultListener<IMSDKResult> callback);

    public abstract void registerPush(String userId, String ticket, int accountType, String ticketType,
            IMSDKResultListener<IMSDKResult> callback);

    public abstract void unregisterPush(String channelOrUid, IMSDKResultListener<IMSDKResult> callback);

    public abstract void setNotificationListener(IMSDKResultListener<IMSDKPushResult> notificationListener);

    public abstract void setTags(List<String> tags, IMSDKResultListener<IMSDKResult> callback);

    public abstract void deleteTags(List<String> tags, IMSDKResultListener<IMSDKResult> callback);

    public abstract void addLocalNotification(IMSDKLocalMessage msg, IMSDKResultListener<IMSDKResult> callback);

    public abstract void clearLocalNotifications(IMSDKResultListener<IMSDKResult> callback);
}
