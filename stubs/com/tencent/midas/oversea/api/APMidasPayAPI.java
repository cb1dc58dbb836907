package com.tencent.midas.oversea.api;

import android.app.Activity;
import android.content.Context;

import com.tencent.midas.oversea.business.payhub.APBaseRestore;
import com.tencent.midas.oversea.data.channel.RestoreItem;
import com.tencent.midas.oversea.utils.IabBroadcastReceiver;

import java.util.List;

/**
 * Stand-in for the Midas pay API (Midas is the host): the app context, the restore (re-provide) of the
 * channels in mRestores one after the other, each channel's restore answering a RestoreSeriesCallback and
 * the results going to a RestoreReportCallback, and the data report, counted in reports.
 */
public class APMidasPayAPI {
    public static final String TAG = "APMidasPayAPI";
    public static IAPPayUpdateCallBack mIAPMidasPayUpdateCallBack;
    public static IabBroadcastReceiver mIabBroadcastReceiver;
    /** How many times the data report was sent. */
    public static int reports;
    private static APMidasPayAPI instance;

    public Context applicationContext;
    public Context mRestoreContext;
    public IAPPayUpdateCallBack mRestoreCallBack;
    public List<RestoreItem> mRestores;
    public int mCurIndex;
    public boolean isRestoring;

    public static APMidasPayAPI singleton() {
        if (instance == null) {
            instance = new APMidasPayAPI();
        }
        return instance;
    }

    public static void reportdata() {
        reports++;
    }

    public void restore(Activity activity) {
        mRestoreContext = activity;
        mRestoreCallBack = new RestoreReportCallback(this);
        mCurIndex = 0;
        if (mRestores != null && !mRestores.isEmpty()) {
            isRestoring = true;
            seriesRestore(mRestores.get(0).channel, mRestores.get(0).restore);
        }
    }

    public void seriesRestore(String channel, APBaseRestore restore) {
        restore.restore(mRestoreContext, channel, new RestoreSeriesCallback(this));
    }
}
