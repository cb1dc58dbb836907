/*
 * Drives the SDK core through Skynet's static API inside a Robolectric app, then checks the
 * results in captured log lines, cache values, callback strings and started intents. Most tests
 * begin with TestApp.start(), after which the SDK counts as initialized; the tests that need the
 * state before initialize use TestApp.launch() instead. Every callback from TestApp appends a
 * formatted string to the shared heard list, and the tests read that list after TestApp.await or
 * TestApp.idle has let queued work run. The logged helper shows whether a forwarded call reached
 * the channel plugin or took ApiPlugin's "is not found." path.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.dornero.android.joint.JointManager;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.login.LoginCache;
import com.dornero.android.user.impl.UserPlugin;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginManager;
import com.talvetro.plugin.Permissions.PermissionsHelper;
import com.talvetro.plugin.Permissions.onPermissionsResultLister;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** Jobs A1 and B1-B8: the SDK core driven through Skynet's public static API on the started app. */
@RunWith(RobolectricTestRunner.class)
public class SkynetTest {
    /**
     * Strings from the callbacks and listeners, in the order they arrived; JUnit builds a new
     * instance for each test, so the list starts empty every time.
     */
    final List<String> heard = new ArrayList<String>();

    /**
     * Scans every entry Robolectric captured under tag and needs an exact match on the whole
     * message, so a text that only contains the wanted message returns false.
     */
    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each call makes a new callback that writes into heard, so several calls in one test share
     * one ordered record.
     */
    Skynet.SkynetCallBack callBack() {
        return TestApp.callBack(heard);
    }

    @Test
    public void appStartReachesApiPluginAndTheChannel() throws Exception {
        // These lines are checked before TestApp.start(), so they must come from the application's
        // own startup in the Robolectric run and not from initialize.
        assertTrue(logged("Skynet", "skynet>- attachBaseContext"));
        assertTrue(logged("ApiPlugin", "ApiPlugin >- attachBaseContext"));
        assertTrue(logged("ApiPlugin", "ApiPlugin >- onApplicationCreate"));
        TestApp.start();
        // After start, ApiPlugin has resolved the channel plugin class that it forwards calls to.
        assertEquals("com.dornero.android.joint.multi.SdkPluginTaiwan", ApiPlugin.getInstace().getClassName());
    }

    @Test
    public void initializeStoresTheSettingsLoadsThePluginsAndAnswers() throws Exception {
        TestApp.start();
        // The init callback must have reported success; otherwise the cache and plugin checks
        // below would test nothing.
        assertEquals("onSuccess", TestApp.initResult);
        SkynetCache cache = SkynetCache.get();
        assertEquals("game_key", cache.getConsumerKey());
        assertEquals("game_secret", cache.get("consumer_secret"));
        assertEquals(Boolean.FALSE, cache.get("isFBAdv"));
        // Settings keep their types in the cache: isFBAdv stays a Boolean and mycard_environment
        // an Integer, because assertEquals compares with a boxed Boolean.FALSE and 1.
        assertEquals(1, cache.get("mycard_environment"));
        // findPlugin must return the very singletons, so loading registers JointManager under
        // "sdk_manager" and UserPlugin under "skynet".
        assertSame(JointManager.getInstance(), PluginManager.getDefault(null).findPlugin("sdk_manager"));
        assertSame(UserPlugin.getInstance(), PluginManager.getDefault(null).findPlugin("skynet"));
        assertTrue(JointManager.getInstance().hasFinishInit());
        // The open report reaches the fake server asynchronously, so await keeps calling the
        // lambda until the adtrack table holds a value under this key, trailing space included.
        assertEquals(1, (int) TestApp.await(() -> TestApp.server.table("adtrack").get("adtrack/open game_key ")));
    }

    @Test
    public void loginCallsBeforeInitFinishedAreReplayed() throws Exception {
        // launch gives an activity without initialize, so openLoginView arrives while JointManager
        // has not finished init.
        Activity activity = TestApp.launch();
        PluginManager.getDefault(activity).loadAllPlugins();
        JointManager.getInstance().openLoginView(activity, "", "no_such_login", r -> heard.add(r.getStatus() + " " + r.getMessage()));
        // The early call is held, not answered or rejected.
        assertTrue(heard.isEmpty());
        Skynet.initialize(activity, TestApp.settings());
        // Once initialize finishes, the held call is replayed; the unknown login type then ends
        // with status ERROR and message 5.
        TestApp.await(() -> !heard.isEmpty());
        assertEquals("[ERROR 5]", heard.toString());
    }

    @Test
    public void callsBeforeInitializeThrow() throws Exception {
        Activity activity = TestApp.launch();
        // These two calls come before initialize but sit outside the loop, so they must return
        // normally.
        Skynet.setLoginListener(TestApp.loginListener(heard, null));
        Skynet.onRequestPermissionsResult(1, new String[0], new int[0]);
        // Each call must throw IllegalStateException with the exact message; fail() raises an
        // AssertionError that the catch below does not take, so a call that returns normally fails
        // the test.
        Runnable[] calls = { () -> Skynet.isNeedChangeAccountButton(), () -> Skynet.LoginStatus(activity),
                () -> Skynet.onResume(activity), () -> Skynet.showFloatView(activity),
                () -> Skynet.openLoginView(activity, "", "wechat") };
        for (Runnable call : calls) {
            try {
                call.run();
                fail();
            } catch (IllegalStateException e) {
                assertEquals("please invoke Skynet.initialize() first", e.getMessage());
            }
        }
    }

    @Test
    public void nullActivitiesAnswerAtOnce() throws Exception {
        TestApp.launch();
        Skynet.setLoginListener(TestApp.loginListener(heard, null));
        // With a null activity every call answers at once, without idling: the login listener
        // hears code 5, and each SkynetCallBack hears fail with "activity is null", in call order.
        Skynet.openLoginView(null, "", "wechat");
        Skynet.getFriendList(null, "facebook", callBack());
        Skynet.openShareView(null, "line_share", null, callBack());
        assertEquals("[code 5, fail activity is null, fail activity is null]", heard.toString());
    }

    @Test
    public void lifecycleReachesTheChannelAndPermissionsHelper() throws Exception {
        // Each lifecycle call is forwarded once; only onStart, onRestart and onSaveInstanceState
        // are expected to log "is not found.", while onResume is handled by the channel plugin.
        Activity activity = TestApp.start();
        Skynet.onCreate(activity, null);
        Skynet.onStart(activity);
        Skynet.onRestart(activity);
        Skynet.onSaveInstanceState(activity, new Bundle());
        Skynet.onResume(activity);
        Skynet.onPause(activity);
        Skynet.onStop(activity);
        Skynet.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        Skynet.onNewIntent(new Intent());
        Skynet.onDestroy(activity);
        for (String missing : new String[] { "onStart", "onRestart", "onSaveInstanceState" }) {
            assertTrue(missing, logged("ApiPlugin", missing + " is not found."));
        }
        assertFalse(logged("ApiPlugin", "onResume is not found."));

        final List<Bundle> answers = new ArrayList<Bundle>();
        onPermissionsResultLister listener = new onPermissionsResultLister() {
            @Override
            public void onPermissionsResult(Bundle args) {
                answers.add(args);
            }
        };
        String[] camera = { "android.permission.CAMERA" };
        // A rationale dialog comes first; pressing its positive button makes the helper request
        // CAMERA under PermissionsHelper.REQUEST_CODE.
        PermissionsHelper.getPermissionsHelper().onPermissionsAuthorization(activity, camera, "why", "settings", true, listener);
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertEquals(PermissionsHelper.REQUEST_CODE, shadowOf(activity).getLastRequestedPermission().requestCode);
        // A denial forwarded through Skynet brings up a second dialog; its positive button opens
        // the app details settings screen and does not answer the listener yet.
        Skynet.onRequestPermissionsResult(PermissionsHelper.REQUEST_CODE, camera, new int[] { PackageManager.PERMISSION_DENIED });
        TestApp.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        assertTrue(answers.isEmpty());
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // With the permission granted in settings, the onRestart that comes on return makes the
        // helper check again and answer with a Bundle mapping the permission to
        // PERMISSION_GRANTED; the default -1 would show a missing key.
        shadowOf(activity.getApplication()).grantPermissions(camera);
        Skynet.onRestart(activity);
        assertEquals(PackageManager.PERMISSION_GRANTED, answers.get(0).getInt(camera[0], -1));
    }

    @Test
    public void queriesAnswerFromTheChannelAndTheServer() throws Exception {
        Activity activity = TestApp.start();
        // Without a login the channel reports no account-change or game-center button, true for
        // "exit" and false for "setGamePauseHandler".
        assertFalse(Skynet.isNeedChangeAccountButton());
        assertFalse(Skynet.isNeedEnterGameCenterButton());
        assertTrue(Skynet.isNeedAchieveMethod("exit"));
        assertFalse(Skynet.isNeedAchieveMethod("setGamePauseHandler"));
        assertFalse(Skynet.LoginStatus(activity));
        // Before any login the login type is -1, the pay type 0 and the user id null.
        assertEquals(-1, Skynet.getLoginType(activity));
        assertEquals(0, Skynet.getPayType());
        assertNull(Skynet.getUserId());
        // The channel id comes back as the string "23", both directly and through the config
        // lookup by key.
        assertEquals("23", Skynet.getChannelId());
        assertEquals("23", Skynet.getSkynetConfig(activity, "channel_id"));
        // Both lists come back asynchronously; the test waits for two answers and expects the
        // login list before the payment list.
        Skynet.getSupportLogin(activity, callBack());
        Skynet.getSupportPayment(activity, callBack());
        TestApp.await(() -> heard.size() == 2);
        assertEquals("[success {users:[\"facebook_login\",\"wechat\"]}, success {\"payments\":[\"244\",\"245\",\"246\",\"258\",\"272\"]}]", heard.toString());
        // The payment list comes from exactly one sns/payverify request to the fake server.
        assertEquals(1, TestApp.server.count("sns/payverify"));
    }

    @Test
    public void passThroughDataReachesTheStoreAndTheChannel() throws Exception {
        Activity activity = TestApp.start();
        // setSkynetCache writes straight into the shared cache, so the value can be read at once
        // without idling.
        Skynet.setSkynetCache("server_name", "Lion");
        assertEquals("Lion", SkynetCache.get().get("server_name"));
        Bundle bundle = new Bundle();
        bundle.putString("af_type", "registration");
        Skynet.setExtraBundle(bundle);
        Skynet.FacebookEventReport(bundle);
        Skynet.submitExtendData(activity, "{\"level\":3}");
        Skynet.setExtraObject("extra");
        // setCurrentActivity takes effect only after idle, so the cache update is posted to the
        // main looper.
        Activity other = org.robolectric.Robolectric.buildActivity(Activity.class).setup().get();
        Skynet.setCurrentActivity(other);
        TestApp.idle();
        assertSame(other, SkynetCache.get().getCurrentActivity());
        // The log tags split the calls: setExtraBundle, FacebookAppEvent and submitExtraData are
        // handled by the channel plugin, while setExtraObject falls to ApiPlugin's not-found path.
        assertTrue(logged("SdkPluginTaiwan", "setExtraBundle"));
        assertTrue(logged("SdkPluginTaiwan", "FacebookAppEvent"));
        assertFalse(logged("ApiPlugin", "submitExtraData is not found."));
        assertTrue(logged("ApiPlugin", "setExtraObject is not found."));
        // setApiCurrentContext puts the first activity back as current, again only after idle.
        Skynet.setApiCurrentContext(activity);
        TestApp.idle();
        assertSame(activity, SkynetCache.get().getCurrentActivity());
    }

    @Test
    public void logoutEndsTheLogin() throws Exception {
        Activity activity = TestApp.start();
        // isLogin is set straight in the cache, so LoginStatus is true without a real login;
        // logout must clear it before it returns.
        SkynetCache.get().put("isLogin", true);
        assertTrue(Skynet.LoginStatus(activity));
        Skynet.logout(activity);
        assertFalse(Skynet.LoginStatus(activity));
    }

    @Test
    public void exitEndsTheGameOnceLoggedInOrNot() throws Exception {
        Activity activity = TestApp.start();
        // exit must call the game's callback once per call, whether the player is logged in or
        // not.
        Skynet.OnGameExitCallBack exit = () -> heard.add("exit");
        Skynet.exit(activity, exit);
        SkynetCache.get().put("isLogin", true);
        Skynet.exit(activity, exit);
        TestApp.idle();
        assertEquals("[exit, exit]", heard.toString());
    }

    @Test
    public void releaseClearsTheLoginAndGoesHome() throws Exception {
        Activity activity = TestApp.start();
        SkynetCache.get().put("isLogin", true);
        // Release clears the login flag and starts an intent with the HOME category, which sends
        // the user to the launcher.
        Skynet.releaseSdkResource(activity);
        assertFalse(Skynet.LoginStatus(activity));
        assertTrue(shadowOf(activity).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void callsTheChannelLacksEndInTheNotImplementedPath() throws Exception {
        Activity activity = TestApp.start();
        Skynet.setLoginListener(TestApp.loginListener(heard, null));
        // Every call below goes to a method the channel plugin lacks; besides the log line, none
        // of them answers the dispatcher, the pause handler or the login listener.
        Skynet.onDispatcherCallback cb = result -> heard.add("finished " + result);
        Skynet.antiAddictionQuery(activity, cb);
        Skynet.realNameRegister(activity, cb);
        Skynet.queryMyInfo(cb);
        Skynet.setGamePauseHandler(activity, () -> heard.add("paused"));
        Skynet.setCharegeOnce(true);
        Skynet.changeAccount(activity, "");
        TestApp.idle();
        for (String name : new String[] { "doSdkAntiAddictionQuery", "doSdkRealNameRegister", "queryMyInfo",
                "setGamePauseHandler", "setCharegeOnce", "changeAccount" }) {
            assertTrue(name, logged("ApiPlugin", name + " is not found."));
        }
        assertTrue(heard.isEmpty());
    }

    @Test
    public void loginCallsInsideTwoSecondsAreDropped() throws Exception {
        Activity activity = TestApp.start();
        Skynet.setLoginListener(TestApp.loginListener(heard, null));
        Skynet.showLoginView(activity, "");
        Skynet.showLoginView(activity, "");
        Skynet.openLoginView(activity, "", "wechat");
        TestApp.await(() -> !heard.isEmpty());
        // Idling after the first answer lets any late answer from the dropped calls arrive, so one
        // entry proves they gave none.
        TestApp.idle();
        assertEquals("[code 5]", heard.toString());
    }

    @Test
    public void loginStateIsFalseBeforeAnyLogin() throws Exception {
        TestApp.launch();
        // LoginCache reports false on a launched app that has had neither initialize nor a login.
        assertFalse(LoginCache.isLoggedIn());
    }
}
