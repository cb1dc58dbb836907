package com.tencent.imsdk.android.base.login;

import android.content.Context;

import com.tencent.imsdk.android.api.login.IMSDKLoginResult;
import com.tencent.imsdk.android.base.IMSDKListener;
import com.tencent.imsdk.android.tools.InnerStat;

import java.util.Map;

/**
 * Stand-in for Tencent IMSDK's login channel base. IMSDK creates the channel class with a
 * Context and calls these methods; the stat builder is the login module's.
 */
public abstract class IMSDKLoginBase {
    protected Context mCurCtx;
    protected InnerStat.Builder mSTBuilder;

    public enum LoginAction {
        LOGIN
    }

    public IMSDKLoginBase(Context context) {
        mCurCtx = context;
        mSTBuilder = new InnerStat.Builder(context, "2.0.7", "login", getClass().getSimpleName());
    }

    public abstract boolean isChannelLogin();

    public abstract void login2Channel(LoginAction action, String thirdPartyChannelId,
            IMSDKListener<Map<String, String>> listener, Object[] params);

    public abstract IMSDKLoginResult modifyLoginResultAsChannel(IMSDKLoginResult result);

    public abstract int getChannelId();
}
