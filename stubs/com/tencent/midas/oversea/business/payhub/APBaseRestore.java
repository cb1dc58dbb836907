package com.tencent.midas.oversea.business.payhub;

import android.content.Context;

import com.tencent.midas.oversea.api.IAPPayUpdateCallBack;

/** Stand-in for Midas' base of a channel's restore (re-provide of purchases not delivered yet). */
public abstract class APBaseRestore {
    public String mFinalPayReceiptList;
    public boolean disposed;

    public abstract void restore(Context context, String channel, IAPPayUpdateCallBack callback);

    public void dispose() {
        disposed = true;
    }
}
