/*
 * Checks that Skynet's start-up and event APIs reach the AppsFlyer, Facebook app events and Adbert
 * classes, which here record their calls in lists: AppsFlyerLib.events, AppEventsLogger.EVENTS and
 * AdbertTrace.SENT. Those lists live in static fields or a singleton, so forget clears all three
 * before each test. Each test then starts the app through TestApp, drives it through Skynet's API
 * and compares the recorded entries as strings.
 */
package com.talvetro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adbert.AdbertTrace;
import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.dornero.android.TestApp;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Jobs G1-G3: AppsFlyer, Facebook app events and Adbert, driven from Skynet's API on the started app (G4: SkynetTest, LoginTest). */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {
    final AppsFlyerLib appsFlyer = AppsFlyerLib.getInstance();

    @Before
    public void forget() {
        // The lists outlive a single test; without this, a test would also see the entries of
        // earlier ones.
        appsFlyer.events.clear();
        AdbertTrace.SENT.clear();
        AppEventsLogger.EVENTS.clear();
    }

    /**
     * Takes its arguments in pairs, key at the even index and value after it, so the count must be
     * even.
     */
    static Bundle event(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void initializeStartsAppsFlyerAndSendsAdbertIds() throws Exception {
        Activity activity = TestApp.start();
        assertEquals("af_dev_key", appsFlyer.devKey);
        assertSame(activity.getApplication(), appsFlyer.application);
        assertFalse(appsFlyer.collectIMEI);
        // One Adbert entry, built from the ids in the app's meta-data.
        assertEquals(Arrays.asList("1024 yld_apply"), AdbertTrace.SENT);
    }

    @Test
    public void adbertSendsNothingWithoutItsIds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package info meta-data can be changed, so the ids can be removed and
        // edited between starts.
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        metaData.remove("ADBERT_APPLY_ID");
        TestApp.start();
        metaData.putString("ADBERT_APPLY_ID", "yld_apply");
        // On the second start the apply id is back but the game id is empty, and nothing is sent
        // then either.
        metaData.putString("ADBERT_GAME_ID", "");
        TestApp.start();
        assertTrue(AdbertTrace.SENT.isEmpty());
    }

    @Test
    public void extraBundleTypesBecomeAppsFlyerEvents() throws Exception {
        TestApp.start();
        Skynet.setExtraBundle(event("af_type", "registration"));
        Skynet.setExtraBundle(event("af_type", "login"));
        Skynet.setExtraBundle(event("af_type", "creat_order"));
        Skynet.setExtraBundle(event("af_type", "pay", "af_revenue", "90", "af_content_id", "gem_90", "af_currency", "TWD"));
        // This bundle has no af_type and adds no event; of the typed ones, creat_order becomes
        // pay_created and pay becomes af_purchase with its revenue, content id and currency, in
        // call order.
        Skynet.setExtraBundle(event("af_revenue", "90"));
        TestApp.idle();
        assertEquals(Arrays.asList("af_complete_registration {status=success}", "af_login {status=success}",
                "pay_created {status=success}", "af_purchase {af_currency=TWD, af_revenue=90, af_content_id=gem_90}"),
                appsFlyer.events);
    }

    @Test
    public void facebookEventsActivateWithFBAdvAndReportWithTheirParameters() throws Exception {
        Activity activity = TestApp.launch();
        SkynetSettings settings = TestApp.settings();
        // isFBAdv is put in the params before initialize, which then records activateApp.
        settings.getParams().put("isFBAdv", Boolean.TRUE);
        Skynet.initialize(activity, settings);
        Skynet.FacebookEventReport(event("af_type", "registration"));
        Skynet.FacebookEventReport(event("af_type", "pay", "af_revenue", "90", "af_content_id", "gem_90", "af_currency", "TWD",
                "af_order_id", "o1"));
        Skynet.FacebookEventReport(event("af_type", "achievedlevel", "roleLevel", "12"));
        Skynet.FacebookEventReport(event("af_type", "unlockedachievement", "AchievementDescription", "first boss"));
        Skynet.FacebookEventReport(event("af_type", "joingroup", "GroupName", "Lions"));
        TestApp.idle();
        // pay becomes logPurchase with the revenue as a double and the currency; the content id
        // goes to fb_content_type and the order id to fb_content_id.
        assertEquals(Arrays.asList("activateApp 100000000000002", "logEvent Completed Registration",
                "logPurchase 90.0 TWD Bundle[{fb_content_type=gem_90, fb_currency=TWD, fb_num_items=1, fb_content_id=o1}]",
                "logEvent fb_mobile_level_achieved Bundle[{fb_level=12}]",
                "logEvent fb_mobile_achievement_unlocked Bundle[{fb_description=first boss}]",
                "logEvent JoinGroup Bundle[{GroupName=Lions}]"), AppEventsLogger.EVENTS);
    }

    @Test
    public void facebookEventsMissingAValueAreDropped() throws Exception {
        TestApp.start();
        // Each event here lacks a value the previous test gave: pay has no order id, the level,
        // achievement and group events have no value, and the last one has no type.
        Skynet.FacebookEventReport(event("af_type", "pay", "af_revenue", "90", "af_content_id", "gem_90", "af_currency", "TWD"));
        Skynet.FacebookEventReport(event("af_type", "achievedlevel"));
        Skynet.FacebookEventReport(event("af_type", "unlockedachievement"));
        Skynet.FacebookEventReport(event("af_type", "joingroup"));
        Skynet.FacebookEventReport(event("roleLevel", "12"));
        TestApp.idle();
        assertTrue(AppEventsLogger.EVENTS.isEmpty());
    }
}
