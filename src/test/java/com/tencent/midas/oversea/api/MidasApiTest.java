/*
 * Drives the network-init, restore-series, reporting-update and data-report observers directly
 * against the shared pay API singleton. Each observer's effects are checked through the update
 * callback, the static report counter, the shared preferences and the report cache file. setUp
 * resets the singleton's context, restore list, restore context, report counter, report buffer and
 * update callback before every test, because the singleton and those static fields outlive a
 * single test. Every callback event is appended to heard as text, so the order of restores and
 * answers is checked as one joined string.
 */
package com.tencent.midas.oversea.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.tencent.midas.oversea.business.payhub.APBaseRestore;
import com.tencent.midas.oversea.business.payhub.APPayHub;
import com.tencent.midas.oversea.comm.APDataReportManager;
import com.tencent.midas.oversea.data.channel.RestoreItem;
import com.tencent.midas.oversea.network.http.APBaseHttpAns;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job H9: Midas calls its restore, report and network-init observers. */
@RunWith(RobolectricTestRunner.class)
public class MidasApiTest {
    /**
     * Receives "code msg" from the update callback and "restore channel" from each fake restore,
     * in the order the calls happen.
     */
    final List<String> heard = new ArrayList<String>();
    final APMidasPayAPI api = APMidasPayAPI.singleton();
    /**
     * A finished answer with code 0, which the first test treats as a successful init.
     */
    final APBaseHttpAns ok = new APBaseHttpAns("init", 0, "ok");
    final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Before
    public void setUp() {
        // The context matters: the second test expects onFinish to do nothing at all while it is
        // null.
        api.applicationContext = activity.getApplicationContext();
        api.mRestores = null;
        api.mRestoreContext = null;
        APMidasPayAPI.reports = 0;
        APDataReportManager.getInstance().dataReport.clear();
        // Every answer that reaches the API's update callback ends up in heard, which is how the
        // tests see the series results.
        APMidasPayAPI.mIAPMidasPayUpdateCallBack = (code, msg) -> heard.add(code + " " + msg);
    }

    /**
     * The fake restore logs its channel and answers code 0 synchronously inside restore, so a
     * whole series runs without idling any looper.
     */
    RestoreItem channel(String name) {
        RestoreItem item = new RestoreItem();
        item.channel = name;
        item.restore = new APBaseRestore() {
            @Override
            public void restore(Context context, String channel, IAPPayUpdateCallBack callback) {
                heard.add("restore " + channel);
                callback.onUpdate(0, channel + " restored");
            }
        };
        return item;
    }

    @Test
    public void aNetworkInitRestoresTheChannelsInSeriesPromoChannelsAgainAtABroadcastEachResultReported() {
        // The expected trace shows gwallet's answer arriving before os_offline's restore starts,
        // which is what "in series" means here.
        api.mRestores = Arrays.asList(channel("gwallet"), channel("os_offline"));
        // The broadcast below is expected to restore only the channels in this set, so here only
        // gwallet runs again.
        APPayHub.mPromoCodeChannel.add("gwallet");
        new NetworkInitObserver(api, activity).onFinish(ok);
        assertEquals("[restore gwallet, 0 gwallet restored, restore os_offline, 0 os_offline restored]", heard.toString());
        // One report per restored channel: two channels give 2.
        assertEquals(2, APMidasPayAPI.reports);
        assertFalse(api.isRestoring);
        // A successful init also stores a positive updateIPPreTime in the TencentUnipay
        // preferences.
        assertTrue(activity.getSharedPreferences("TencentUnipay", 0).getLong("updateIPPreTime", 0) > 0);

        heard.clear();
        activity.sendBroadcast(new Intent("com.android.vending.billing.PURCHASES_UPDATED"));
        // Broadcast receivers run on the main looper, so it is idled before heard is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[restore gwallet, 0 gwallet restored]", heard.toString());

        api.mRestores = null; // a series answer after the list is gone still reaches the callback
        new RestoreSeriesCallback(api).onUpdate(1, "late");
        // heard was cleared and then got two entries from the broadcast restore, so the late
        // answer is at index 2.
        assertEquals("1 late", heard.get(2));
        new ReportingUpdateCallback(api, (code, msg) -> heard.add("own " + code)).onUpdate(0, "done");
        new ReportingUpdateCallback(api, null).onUpdate(0, "done");
        // The callback with a null own listener adds nothing to heard, so "own 0" stays at index
        // 3.
        assertEquals("own 0", heard.get(3));
        // The 6 counts every answer since setUp: four restore answers (gwallet, os_offline,
        // gwallet again, the late one) plus the two reporting callbacks.
        assertEquals(6, APMidasPayAPI.reports);
    }

    @Test
    public void otherNetworkInitOutcomesOnlyReportAndWithoutAContextNothingHappens() {
        NetworkInitObserver observer = new NetworkInitObserver(api, activity);
        api.applicationContext = null;
        // With no context the finish is ignored: no report is counted and no timestamp is written.
        observer.onFinish(ok);
        assertEquals(0, APMidasPayAPI.reports);
        assertFalse(activity.getSharedPreferences("TencentUnipay", 0).contains("updateIPPreTime"));
        api.applicationContext = activity;
        observer.onFinish(new APBaseHttpAns("init", 1, "fail"));
        observer.onStop(ok);
        observer.onError(ok);
        // A failing code, a stop and an error each count one report, giving 3, and none of them
        // starts a restore, so the restore context stays null.
        assertEquals(3, APMidasPayAPI.reports);
        assertNull(api.mRestoreContext);
    }

    @Test
    public void aReportSentIsClearedAndOneThatFailedIsCached() throws Exception {
        APDataReportManager manager = APDataReportManager.getInstance();
        // The five fields come back joined by '|' as one line of the cache file.
        manager.insertData("sdk.pay", 0, "a", "b", "c");
        // An error answer writes the buffered report lines to TencentUnipayReport in the app's
        // files directory.
        new DataReportObserver().onError(ok);
        File cache = new File(activity.getFilesDir(), "TencentUnipayReport");
        assertEquals("[sdk.pay|0|a|b|c]", Files.readAllLines(cache.toPath()).toString());
        int id = manager.dataId;
        // A finished answer empties the buffer and advances dataId by exactly one.
        new DataReportObserver().onFinish(ok);
        assertTrue(manager.dataReport.isEmpty());
        assertEquals(id + 1, manager.dataId);
    }
}
