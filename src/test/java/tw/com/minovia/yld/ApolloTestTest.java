/*
 * Checks the static calls on ApolloTest after a real activity launch. These cover the wake lock,
 * screen brightness and brightness mode, the clipboard, the device id and IMSI type, the process
 * importance, opening the store page and two engine hooks. Each test reads the effect back through
 * the shadow or system service it touches.
 */
package tw.com.minovia.yld;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

/** The engine's static calls on the launcher activity, after Android created it. */
@RunWith(RobolectricTestRunner.class)
public class ApolloTestTest {
    private ApolloTest activity;
    private Application app;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(ApolloTest.class).setup().get();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void keepScreenOnHoldsOneLockAndOffReleasesIt() {
        // Two calls leave one lock that is not reference-counted, so a single release frees it.
        ApolloTest.SetKeepScreenOn();
        ApolloTest.SetKeepScreenOn();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        assertFalse(shadowOf(lock).isReferenceCounted());
        assertEquals("ylm Tag", shadowOf(lock).getTag());
        ApolloTest.SetKeepScreenOff();
        assertFalse(lock.isHeld());
    }

    @Test
    public void brightnessSwitchesAutoToManualAndSetsWindowAndSetting() throws Exception {
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
                Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        // 127.9 is expected to be stored as the setting 127, with the mode switched to manual (0),
        // while the window gets 127.9 / 255, about 0.5016.
        ApolloTest.SetScreenBrightness(127.9f);
        // The setting can appear only after posted work, so the loop idles the main looper for up
        // to 5 seconds.
        long end = System.nanoTime() + 5_000_000_000L;
        while (ApolloTest.GetCurrentScreenBrightness() != 127f && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(127f, ApolloTest.GetCurrentScreenBrightness(), 0f);
        assertEquals(0, ApolloTest.GetCurrentScreenMode());
        assertEquals(127.9f / 255, activity.getWindow().getAttributes().screenBrightness, 1e-6f);
    }

    @Test
    public void brightnessIs255WhenUnset() {
        // With no brightness setting stored, the read falls back to 255.
        assertEquals(255f, ApolloTest.GetCurrentScreenBrightness(), 0f);
    }

    @Test
    public void screenModeRoundTrips() {
        ApolloTest.SetCurrentScreenMode(1);
        assertEquals(1, ApolloTest.GetCurrentScreenMode());
        ApolloTest.SetCurrentScreenMode(0);
        assertEquals(0, ApolloTest.GetCurrentScreenMode());
        // anything but 0 means automatic
        ApolloTest.SetCurrentScreenMode(7);
        // The value 7 is stored as SCREEN_BRIGHTNESS_MODE_AUTOMATIC.
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC,
                Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, -1));
    }

    @Test
    public void clipboardCopiesAndReadsBackAndIsEmptyAtFirst() {
        // An empty clipboard reads as "", not as null.
        assertEquals("", ApolloTest.GetDataFromClipboard());
        ApolloTest.CopyDataToClipboard("room 42");
        assertEquals("room 42", ApolloTest.GetDataFromClipboard());
    }

    @Test
    public void deviceIdAndImsiCarrier() {
        TelephonyManager tm = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("356938035643809");
        assertEquals("356938035643809", ApolloTest.GetDeviceID());
        // Each IMSI prefix maps to a type: 46007 gives 1, 46006 gives 2, 46005 gives 3, and any
        // other prefix gives 0.
        String[][] cases = {{"460071234", "1"}, {"460061234", "2"}, {"460051234", "3"}, {"466921234", "0"}};
        for (String[] c : cases) {
            shadowOf(tm).setSubscriberId(c[0]);
            assertEquals(c[0], Integer.parseInt(c[1]), ApolloTest.GetIMSIType());
        }
        shadowOf(tm).setSubscriberId(null);
        // A missing subscriber id also gives 0.
        assertEquals(0, ApolloTest.GetIMSIType());
    }

    @Test
    public void processImportanceOfThisApp() {
        assertEquals(android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND,
                ApolloTest.GetProcessImportance());
    }

    @Test
    public void storePageFallsBackToHttpsAndOnlyLogsWhenNothingResolves() {
        ApolloTest.GotoGooglePlay();
        // With no activity for either link, nothing is started and the call only logs.
        assertNull(shadowOf(app).getNextStartedActivity());

        opens("https", new ComponentName("org.example.browser", "org.example.browser.View"));
        ApolloTest.GotoGooglePlay();
        Intent started = shadowOf(app).getNextStartedActivity();
        // With only an https handler installed, the web store link for this package is opened,
        // with FLAG_ACTIVITY_NEW_TASK set.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                started.getDataString());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        opens("market", new ComponentName("org.example.store", "org.example.store.Details"));
        ApolloTest.GotoGooglePlay();
        // Once a market handler exists, the market link is preferred over https.
        assertEquals("market://details?id=" + app.getPackageName(),
                shadowOf(app).getNextStartedActivity().getDataString());
    }

    /** An installed activity that views links of the scheme. */
    void opens(String scheme, ComponentName activity) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataScheme(scheme);
        // Implicit activity starts match only filters that carry CATEGORY_DEFAULT, so the category
        // is needed for the link to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(activity);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(activity, filter);
    }

    @Test
    public void engineHooks() {
        // TestCrash throws IllegalArgumentException with the message "yulong", and a literal IP
        // address resolves to itself.
        assertEquals("yulong", assertThrows(IllegalArgumentException.class, ApolloTest::TestCrash).getMessage());
        assertEquals("10.0.0.1", ApolloTest.GetHostByName("10.0.0.1"));
    }
}
