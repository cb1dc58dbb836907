/*
 * Tests Skynet.openLoginView with the Facebook and WeChat labels and follows each result through
 * the login listener, the server's tables, SkynetCache, the DsStateV2API event list and the
 * AppsFlyer events. start() caches WeChat's app id and secret, marks the WeChat package as
 * installed, clears the recorded events and registers a listener that writes into heard and
 * logins. login() opens the view, builds the activity that Android would start, answers the
 * sign-in dialog and waits for a new listener call. The last test calls the dlog plugin directly
 * by method name.
 */
package com.dornero.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.dornero.server.PlatformServer;
import com.dsstate.v2.DsStateV2API;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.talvetro.casual.DskyFBActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.com.minovia.yld.wxapi.WXEntryActivity;

/** Jobs C1, C2 and G5: Facebook and WeChat logins through Skynet.openLoginView on the started app. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Each listener call adds a short text, for example "loggedIn" or "code 1" as the assertions
     * show. logins receives the Bundle of every successful login in order, so logins.get(1) is the
     * second one.
     */
    final List<String> heard = new ArrayList<String>();
    final List<Bundle> logins = new ArrayList<Bundle>();
    Activity activity;
    PlatformServer server;

    @Before
    public void start() throws Exception {
        activity = TestApp.start();
        server = TestApp.server;
        // The WeChat app id and secret are set in the cache before any WeChat login reads them.
        Skynet.setSkynetCache("WECHAT_APP_ID", "wx0a1b2c");
        Skynet.setSkynetCache("WECHAT_APP_SECRET", "wx-secret");
        // Makes the WeChat package appear installed; the error test deletes it to reach the
        // missing-app toast.
        TestApp.install("com.tencent.mm");
        // These event lists belong to a static field and a singleton, so they outlive each test
        // instance and are cleared to keep each test's list assertions to its own events.
        DsStateV2API.EVENTS.clear();
        AppsFlyerLib.getInstance().events.clear();
        Skynet.setLoginListener(TestApp.loginListener(heard, logins));
    }

    void open(String label) throws Exception {
        // Resets the throttle stored under "lastLoginTime", so two logins in one test are not
        // dropped for coming too soon.
        TestApp.resetThrottle("lastLoginTime");
        Skynet.openLoginView(activity, "zone 3", label);
        TestApp.idle();
    }

    /** openLoginView, the user's answer on the sign-in screen, and Android starting the activities. */
    void login(String label, boolean allow) throws Exception {
        // The count is taken before opening, so the wait at the end needs this login's own answer.
        int before = heard.size();
        open(label);
        // The Facebook activity is set up before the dialog is answered and WeChat's entry
        // activity only after, matching the moment each flow starts its activity.
        if (label.equals("facebook_login")) {
            Robolectric.buildActivity(DskyFBActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(allow ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
        TestApp.idle();
        if (label.equals("wechat")) {
            Robolectric.buildActivity(WXEntryActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        }
        // The listener may answer only after server calls on other threads, so the helper waits
        // for heard to grow.
        TestApp.await(() -> heard.size() > before);
    }

    String playerOf(String snsKey) {
        // The sns_players table maps "fb:<token>" or "wx:<openid>" to the player id.
        return (String) server.table("sns_players").get(snsKey);
    }

    @Test
    public void facebookLoginEndsInOnUserLoggedInWithTheServersIds() throws Exception {
        login("facebook_login", true);
        assertEquals("[loggedIn]", heard.toString());
        String token = (String) SkynetCache.get().get("FB_TOKEN");
        String player = playerOf("fb:" + token);
        Bundle ids = logins.get(0);
        // The extra text given to openLoginView comes back in the Bundle as "extra_info".
        assertEquals("zone 3", ids.getString("extra_info"));
        assertEquals(server.table("games").get("game_key"), ids.getString("game_id"));
        assertEquals(player, server.table("sessions").get(ids.getString("session_id")));
        SkynetCache cache = SkynetCache.get();
        assertEquals(player, Skynet.getUserId());
        assertEquals(ids.getString("game_id"), cache.get("gameid"));
        assertEquals(ids.getString("open_id"), cache.get("openid"));
        // The nickname is "fb_" followed by the player id.
        assertEquals("fb_" + player, cache.get("nickname"));
        assertTrue(Skynet.LoginStatus(activity));
        // Facebook logins report type 7 here; the WeChat test expects 1.
        assertEquals(7, Skynet.getLoginType(activity));
        // Exactly one PlayerLogin event is recorded, with player, open id and game id joined by
        // commas.
        assertEquals(Arrays.asList("PlayerLogin " + player + "," + ids.getString("open_id") + "," + ids.getString("game_id")),
                DsStateV2API.EVENTS);
        // The server counts registrations under "adtrack/regist game_key <player>", and this first
        // login makes one.
        assertEquals(1, (int) TestApp.await(() -> server.table("adtrack").get("adtrack/regist game_key " + player)));
        assertEquals(Arrays.asList("af_login {status=success}", "af_complete_registration {status=success}"),
                AppsFlyerLib.getInstance().events);
        // Logging out must turn LoginStatus false again.
        Skynet.logout(activity);
        assertFalse(Skynet.LoginStatus(activity));
    }

    @Test
    public void wechatLoginEndsInOnUserLoggedInAndAnotherPlayerLogsTheFirstOut() throws Exception {
        login("wechat", true);
        assertEquals("[loggedIn]", heard.toString());
        // The server keeps a single WeChat token here, so its first value is the openid.
        String openid = (String) server.table("wechat_tokens").values().iterator().next();
        String player = playerOf("wx:" + openid);
        String gameOpenid = logins.get(0).getString("open_id");
        assertEquals(player, server.table("sessions").get(logins.get(0).getString("session_id")));
        assertEquals(player, Skynet.getUserId());
        assertEquals(1, Skynet.getLoginType(activity));
        assertEquals(1, server.count("sns/oauth2/access_token"));

        // Logging in with Facebook while a WeChat player is logged in first records PlayerLogout
        // for that player and then PlayerLogin for the new one, both with the same game id.
        login("facebook_login", true);
        assertEquals("fb_" + Skynet.getUserId(), SkynetCache.get().get("nickname"));
        String game = logins.get(1).getString("game_id");
        assertEquals(Arrays.asList("PlayerLogin " + player + "," + gameOpenid + "," + game, "PlayerLogout " + player + ","
                + gameOpenid + "," + game, "PlayerLogin " + Skynet.getUserId() + "," + logins.get(1).getString("open_id") + "," + game),
                DsStateV2API.EVENTS);
    }

    @Test
    public void theNextLoginOfAWechatAccountUsesItsCachedTokens() throws Exception {
        login("wechat", true);
        login("wechat", true);
        assertEquals("[loggedIn, loggedIn]", heard.toString());
        // The second WeChat login uses the cached tokens: sns/tencentLogin is called only once,
        // while account/basic_info runs on each login (2). The registration count stays 1 for the
        // same player.
        assertEquals(1, server.count("sns/tencentLogin"));
        assertEquals(2, server.count("account/basic_info"));
        assertEquals(1, server.table("adtrack").get("adtrack/regist game_key " + Skynet.getUserId()));
    }

    @Test
    public void aRefusedCachedLoginFallsBackToAFreshOauth() throws Exception {
        login("wechat", true);
        // Emptying oauth_tokens makes the server refuse the cached tokens. The client then does a
        // fresh OAuth, giving 2 tencentLogin calls and 3 basic_info calls: two logins plus the
        // refused cached attempt.
        server.table("oauth_tokens").clear();
        login("wechat", true);
        assertEquals("[loggedIn, loggedIn]", heard.toString());
        assertEquals(2, server.count("sns/tencentLogin"));
        assertEquals(3, server.count("account/basic_info"));
    }

    @Test
    public void cancelledLoginsReachTheCancelCode() throws Exception {
        login("facebook_login", false);
        login("wechat", false);
        // Each cancel is heard as "code 1", and neither service's server sign-in is called.
        assertEquals("[code 1, code 1]", heard.toString());
        assertFalse(Skynet.LoginStatus(activity));
        assertEquals(0, server.count("sns/facebookLogin") + server.count("sns/oauth2/access_token"));
    }

    @Test
    public void aLoginWithNoNetworkShowsItsToast() throws Exception {
        // With no active network, open() alone suffices: the check fails before any dialog, shows
        // the toast and answers "code 5".
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        open("wechat");
        assertEquals("無網絡連接", ShadowToast.getTextOfLatestToast());
        TestApp.await(() -> heard.size() == 1);
        assertEquals("[code 5]", heard.toString());
    }

    @Test
    public void serverErrorsAndAMissingWechatReachTheErrorCode() throws Exception {
        // The 503's message reaches the player as a toast and the player stays logged out.
        server.route("account/basic_info", r -> PlatformServer.Answer.error(503, 503, "maintenance until 12:00"));
        login("facebook_login", true);
        assertEquals("maintenance until 12:00", ShadowToast.getTextOfLatestToast());
        assertFalse(Skynet.LoginStatus(activity));
        // With the server stopped the WeChat login also ends in "code 5".
        server.stop();
        login("wechat", true);
        // After the WeChat package is removed, opening the WeChat login shows the not-installed
        // toast and gives the third "code 5".
        shadowOf(activity.getPackageManager()).deletePackage("com.tencent.mm");
        open("wechat");
        TestApp.await(() -> heard.size() == 3);
        assertEquals("手機沒有安裝微信，請先安裝", ShadowToast.getTextOfLatestToast());
        assertEquals("[code 5, code 5, code 5]", heard.toString());
    }

    @Test
    public void dlogsOtherCallsReachTheDsstateStandIn() throws Exception {
        // The dlog plugin is called by method name with explicit parameter types, the way the
        // plugin manager does.
        Plugin dlog = PluginManager.getDefault(null).findPlugin("dlog");
        Class<?>[] context = { Context.class };
        Class<?>[] strings = { String.class, String.class, String.class };
        // These init arguments yield "initApi yld,key,23,4.0".
        dlog.invoke("initDlogSdk", new Class[] { Context.class, String.class, String.class, String.class, String.class, String.class },
                new Object[] { activity, "yld", "key", "23", "skey", "" });
        // This onPlayerLogin runs before any userid is cached, and the expected list has no event
        // for it.
        dlog.invoke("onPlayerLogin", context, new Object[] { activity });
        // The cached userid, openid and gameid fill the later PlayerLogin, PlayerLogout and
        // PlayerRegister events as "7,op7,101".
        SkynetCache.get().put("userid", "7");
        SkynetCache.get().put("openid", "op7");
        SkynetCache.get().put("gameid", "101");
        for (String name : new String[] { "onResume", "onPause", "onPlayerLogin", "onPlayerLogout" }) {
            dlog.invoke(name, context, new Object[] { activity });
        }
        dlog.invoke("PlayerRegister", strings, new Object[] { "7", "op7", "101" });
        // The event's third argument appears twice: "level_up,level,30,30".
        dlog.invoke("CustomEvent", strings, new Object[] { "level_up", "level", "30" });
        // onExit is called with null types and arguments and adds nothing to the list.
        dlog.invoke("onExit", null, null);
        assertEquals(Arrays.asList("initApi yld,key,23,4.0", "onResume", "onPause", "PlayerLogin 7,op7,101", "PlayerLogout 7,op7,101",
                "PlayerRegister 7,op7,101", "CustomEventFlow level_up,level,30,30"), DsStateV2API.EVENTS);
    }
}
