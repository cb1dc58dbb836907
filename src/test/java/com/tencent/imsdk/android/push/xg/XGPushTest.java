/*
 * Drives XGPush on Robolectric's application the way IMSDK and Android do: registration with and
 * without an account, tags, local notifications, and the GCM token's storage and refresh. Every
 * IMSDK answer is recorded in heard as "imsdkRetCode thirdRetCode thirdRetMsg". setUp resets
 * OtherPushImpl's static GCM state through reflection, clears the static notification listener and
 * builds a new XGPush. It also checks that the manifest declares IMSDKXGPushReceiver for both XG
 * actions and registers an instance so the broadcasts arrive. Tests install the Google Play
 * services package when they need a GCM token, and idle() runs the main looper so queued
 * broadcasts and callbacks land before each assertion.
 */
package com.tencent.imsdk.android.push.xg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.content.SharedPreferences;
import android.os.Looper;

import com.dornero.android.TestApp;
import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.s1.lib.internal.SkynetCache;
import com.tencent.android.gcm.XGGcmInstanceIDListenerService;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.encrypt.Rijndael;
import com.tencent.android.tpush.otherpush.gcm.impl.OtherPushImpl;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.push.IMSDKLocalMessage;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** XG push and its GCM token as IMSDK and Android drive them: each result comes through IMSDKXGPushReceiver. */
@RunWith(RobolectricTestRunner.class)
public class XGPushTest {
    /**
     * The sender id the GCM token is requested for; it is also what OtherPushImpl stores,
     * encrypted, as the app id.
     */
    private static final String SENDER = "1024000001";
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<String> heard = new ArrayList<String>();
    /**
     * A successful registration, for example, is recorded as "1 0 " followed by XG's JSON.
     */
    private final IMSDKResultListener<IMSDKResult> callback = r -> heard.add(r.imsdkRetCode + " " + r.thirdRetCode + " " + r.thirdRetMsg);
    private XGPush push;

    @Before
    public void setUp() throws Exception {
        // A new process for the GCM plug-in: nothing checked or remembered yet.
        set("isAvailable", -1);
        set("gcmToken", "");
        set("gcmSenderId", "");
        // The listener is static, so one test's notification listener would otherwise receive the
        // next test's events.
        XGPush.mNotificationActionListener = null;
        push = new XGPush(app);
        // Android's part: the receiver the manifest declares for XG's broadcasts (Robolectric registers
        // none from a resource apk).
        IntentFilter filter = new IntentFilter(XGPushBaseReceiver.ACTION_FEEDBACK);
        filter.addAction(XGPushBaseReceiver.ACTION_PUSH_MESSAGE);
        for (String action : new String[] { XGPushBaseReceiver.ACTION_FEEDBACK, XGPushBaseReceiver.ACTION_PUSH_MESSAGE }) {
            // The query is limited to this package, and the first match must be
            // IMSDKXGPushReceiver for each action.
            List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(new Intent(action).setPackage(app.getPackageName()), 0);
            assertEquals(IMSDKXGPushReceiver.class.getName(), found.get(0).activityInfo.name);
        }
        app.registerReceiver(new IMSDKXGPushReceiver(), filter, Context.RECEIVER_NOT_EXPORTED);
    }

    private static void set(String field, Object value) throws Exception {
        Field f = OtherPushImpl.class.getDeclaredField(field);
        f.setAccessible(true);
        // The target is null because the fields are static.
        f.set(null, value);
    }

    private static void idle() {
        // Runs only the tasks already due; the clock does not move, unlike idleFor below.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private SharedPreferences gcmPrefs() {
        // The file where OtherPushImpl keeps the encrypted GCM token and app id.
        return app.getSharedPreferences("xg.otherpush.xml", Context.MODE_PRIVATE);
    }

    /** IMSDK's code 1 and XG's code 0, with XG's result as XG gave it: the device's token and that account. */
    private String registered(String account) {
        // The XG token stored under TOKEN; if none were stored, the expected text would hold
        // "null".
        String token = app.getSharedPreferences("xg.push", Context.MODE_PRIVATE).getString(XGPushBaseReceiver.TOKEN, null);
        return "1 0 {\"token\":\"" + token + "\",\"account\":\"" + account + "\"}";
    }

    @Test
    public void registerWithoutAccountGivesTheTokenAndStoresTheGcmTokenEncrypted() throws Exception {
        TestApp.install("com.google.android.gms");
        push.registerPush("", callback);
        idle();
        assertEquals(1, heard.size());
        // The account field is the empty string passed to registerPush.
        assertEquals(registered(""), heard.get(0));

        String gcm = InstanceID.getInstance(app).getToken(SENDER, "GCM", null);
        assertEquals(gcm, OtherPushImpl.getToken(app));
        assertTrue(GcmPubSub.SUBSCRIPTIONS.contains(gcm + " /topics/global"));
        String stored = gcmPrefs().getString(OtherPushImpl.TPUSH_GCM_TOKEN, null);
        // The stored value is not the plain token but decrypts to it with Rijndael.
        assertNotEquals(gcm, stored);
        assertEquals(gcm, Rijndael.decrypt(stored));
        // The app id is written after the token, so the test waits for it.
        TestApp.await(() -> gcmPrefs().contains(OtherPushImpl.TPUSH_GCM_APP_ID));
        assertEquals(SENDER, Rijndael.decrypt(gcmPrefs().getString(OtherPushImpl.TPUSH_GCM_APP_ID, null)));

        // Another process reads both back from xg.otherpush.xml.
        set("gcmToken", "");
        set("gcmSenderId", "");
        // With the statics cleared, getToken and getAppid must read back and decrypt the
        // preferences.
        assertEquals(gcm, OtherPushImpl.getToken(app));
        assertEquals(SENDER, OtherPushImpl.getAppid(app));
    }

    @Test
    public void registerWithAccountNeedsItsTicket() {
        push.registerPush("player-7", "ticket", 1, "openid", callback);
        idle();
        assertEquals(registered("player-7"), heard.get(0));
        // Without Google Play services there is no GCM token.
        assertEquals("", OtherPushImpl.getToken(app));

        push.registerPush("player-7", "", 1, "openid", callback);
        idle();
        // An empty ticket is refused with 9999 and XG's code 101.
        assertTrue(heard.get(1), heard.get(1).startsWith("9999 101 {"));
    }

    @Test
    public void unregisterAnswersAndDropsTheGcmToken() throws Exception {
        TestApp.install("com.google.android.gms");
        push.registerPush("player-7", callback);
        String gcm = OtherPushImpl.getToken(app);
        push.unregisterPush("player-7", callback);
        idle();
        // Index 0 is the registration; unregistering answers 1 and 0 with an empty message.
        assertEquals("1 0 ", heard.get(1));
        assertEquals("", OtherPushImpl.getToken(app));
        assertEquals("", Rijndael.decrypt(gcmPrefs().getString(OtherPushImpl.TPUSH_GCM_TOKEN, null)));
        // The old token was deleted, so asking again yields a new one.
        assertNotEquals(gcm, InstanceID.getInstance(app).getToken(SENDER, "GCM", null));
    }

    @Test
    public void eachTagAnswersOnItsOwn() {
        push.setTags(Arrays.asList("vip", "tw"), callback);
        push.deleteTags(Arrays.asList("vip", " "), callback);
        push.setTags(Collections.<String>emptyList(), callback);
        idle();
        // Two set tags answer twice, the deleted "vip" and blank tag once each (the blank fails
        // with 9999 101 and itself as message), and the empty list adds no answer.
        assertEquals(Arrays.asList("1 0 vip", "1 0 tw", "1 0 vip", "9999 101  "), heard);
    }

    @Test
    public void localNotificationShowsAtItsMinuteAndItsEventsReachTheListener() throws Exception {
        final List<String> events = new ArrayList<String>();
        push.setNotificationListener(r -> events.add(r.action + " " + r.imsdkRetCode + " " + r.content));
        IMSDKLocalMessage message = new IMSDKLocalMessage();
        message.fireTime = System.currentTimeMillis() + Duration.ofMinutes(5).toMillis();
        message.title = "Stamina";
        message.content = "Your stamina is full";
        message.actionType = 1;
        message.actionContent = "tw.com.minovia.yld.ApolloTest";
        push.addLocalNotification(message, callback);
        // The answer comes at once, before any looper idle.
        assertEquals(Arrays.asList("1 -1 null"), heard);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Three minutes in, the five-minute notification is not shown; three more minutes pass its
        // fire time.
        assertEquals(0, shadowOf(manager).size());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Stamina", shadowOf(shown).getContentTitle());
        assertEquals("Your stamina is full", shadowOf(shown).getContentText());
        // Tapping the notification sends its contentIntent, which reports to the listener.
        shown.contentIntent.send();
        idle();
        // XG's service delivers a message pushed to this device.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushBaseReceiver.CUSTOM_CONTENT, "{\"gift\":\"42\"}"));
        idle();
        // The first two events carry empty content, the last the pushed custom content, in the
        // order they happened.
        assertEquals(Arrays.asList("1402 1 ", "1401 1 ", "1400 1 {\"gift\":\"42\"}"), events);
    }

    @Test
    public void clearedLocalNotificationsAreNotShown() {
        IMSDKLocalMessage message = new IMSDKLocalMessage();
        message.fireTime = System.currentTimeMillis() + Duration.ofMinutes(2).toMillis();
        message.title = "Stamina";
        push.addLocalNotification(message, callback);
        push.clearLocalNotifications(callback);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
        // Adding and clearing each answer 1 -1 null, and nothing is shown after the two-minute
        // fire time has passed.
        assertEquals(Arrays.asList("1 -1 null", "1 -1 null"), heard);
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
    }

    @Test
    public void tokenRefreshRegistersAgainWithANewGcmToken() throws Exception {
        TestApp.install("com.google.android.gms");
        push.registerPush("", callback);
        idle();
        String old = OtherPushImpl.getToken(app);
        // Google Play services drops the old token and tells the app's listener service.
        InstanceID.getInstance(app).deleteToken(SENDER, "GCM");
        // Starting the listener service after the token is deleted is how Play services reports a
        // refresh.
        Robolectric.buildService(XGGcmInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"))
                .create().startCommand(0, 1);
        idle();
        assertEquals(2, heard.size());
        // The second answer is a new registration carrying the device's token.
        assertTrue(heard.get(1), heard.get(1).startsWith("1 0 {\"token\""));
        String fresh = OtherPushImpl.getToken(app);
        assertNotEquals(old, fresh);
        assertEquals(fresh, InstanceID.getInstance(app).getToken(SENDER, "GCM", null));
        // The fresh token is the one InstanceID now gives, and it is stored encrypted over the old
        // one.
        assertEquals(fresh, Rijndael.decrypt(gcmPrefs().getString(OtherPushImpl.TPUSH_GCM_TOKEN, null)));
    }

    @Test
    public void aLoginBindsThePlayerToPush() throws Exception {
        android.app.Activity activity = TestApp.start();
        push.registerPush("", callback);
        TestApp.facebookLogin(activity);
        TestApp.await(() -> heard.size() == 2);
        // After the login, XGPush registers again with the Skynet user id as the account, so the
        // second answer names it.
        assertTrue(heard.get(1), heard.get(1).endsWith("\"account\":\"" + SkynetCache.get().get("userid") + "\"}"));
    }
}
