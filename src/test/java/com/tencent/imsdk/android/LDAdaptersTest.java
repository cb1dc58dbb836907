/*
 * Drives the LD adapters (LDExtend's statics, and LDLogin and LDFriend built on the game's
 * activity) under Robolectric the way IMSDK calls them, and checks the codes and messages they
 * answer with. Before each test, launch() starts the TestApp activity and clears the global
 * activity, the stat builder and the recorded stat events. Answers go into the results and
 * notified lists through the two listeners, and heard() turns them into "code message" strings for
 * exact comparison. Most flows need prepare() first. Login, share and permission requests then
 * start LDProxyActivity, which proxy() builds from the started intent so the test can answer
 * dialogs on it.
 */
package com.tencent.imsdk.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.ViewGroup;

import com.dornero.android.Skynet;
import com.dornero.android.TestApp;
import com.dornero.android.floatlayer.widget.FloatLayerView;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.api.ApiReflectManager;
import com.dornero.server.PlatformServer;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.utils.SignUtils;
import com.talvetro.casual.DskyFBActivity;
import com.talvetro.casual.DskyFBShareActivity;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.common.IMSDKFriendInfo;
import com.tencent.imsdk.android.api.login.IMSDKLoginResult;
import com.tencent.imsdk.android.api.relation.IMSDKFriendListResult;
import com.tencent.imsdk.android.api.relation.IMSDKFriendReqInfo;
import com.tencent.imsdk.android.base.IMSDKListener;
import com.tencent.imsdk.android.base.login.IMSDKLoginBase;
import com.tencent.imsdk.android.extend.ld.LDExtend;
import com.tencent.imsdk.android.friend.ld.LDFriend;
import com.tencent.imsdk.android.login.ld.LDLogin;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.T;

import java.lang.reflect.Field;
import java.security.Permission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs H1-H5: the LD adapters as IMSDK calls them (LDExtend's statics; LDLogin and LDFriend created
 * with the game's activity), over Skynet on the started app and the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LDAdaptersTest {
    /** prepare's nine settings: key, secret, isFBAdv, mycard_environment, Google key, AppsFlyer key, isActivation, WeChat id and secret. */
    static final String[] ARGS = { "game_key", "game_secret", "true", "2", "base64key", "af_dev_key", "1", "wx0a1b2c", "wx-secret" };
    /**
     * Shared sink for onResult and the friend-list listener; heard() and the await lambdas read
     * it, and tests clear it between phases so each assertion sees only the latest answers.
     */
    final List<Object> results = new ArrayList<Object>();
    /**
     * Maps passed to onNotify, in arrival order; in these tests only a successful channel login
     * adds one.
     */
    final List<Map<String, String>> notified = new ArrayList<Map<String, String>>();
    /** IMSDK's listener: onNotify gets a login's ids, onResult each IMSDKResult. */
    @SuppressWarnings("rawtypes")
    final IMSDKListener listener = new IMSDKListener<Map<String, String>>() {
        @Override
        public void onNotify(Map<String, String> data) {
            notified.add(data);
        }

        @Override
        public void onResult(IMSDKResult result) {
            results.add(result);
        }
    };
    /** IMSDK's friend-list listener: an IMSDKFriendListResult, or null when there is none. */
    @SuppressWarnings("rawtypes")
    final IMSDKResultListener any = results::add;
    Activity activity;

    @Before
    public void launch() throws Exception {
        // A fresh game activity per test; proxy() later reads the intents this activity started.
        activity = TestApp.launch();
        // These statics outlive a test in the same JVM: a leftover global activity would let calls
        // made before initialize succeed, and leftover stat events would break the exact event
        // list in the first test.
        T.mGlobalActivityUpToDate = null;
        LDExtend.mSTBuilder = null;
        InnerStat.EVENTS.clear();
    }

    /** What IMSDK heard: "code thirdMsg" for each result. */
    String heard() {
        List<String> heard = new ArrayList<String>();
        for (Object r : results) {
            // Anything that is not an IMSDKResult, such as a friend-list result or null, goes
            // through String.valueOf, so a null answer shows up as "null" and the list as
            // "[null]".
            heard.add(r instanceof IMSDKResult ? ((IMSDKResult) r).imsdkRetCode + " " + ((IMSDKResult) r).thirdRetMsg : String.valueOf(r));
        }
        return heard.toString();
    }

    /** IMSDK's start: the extend module binds the game's activity, then the game's prepare. */
    @SuppressWarnings("unchecked")
    void prepare() {
        assertTrue(LDExtend.initialize(activity));
        LDExtend.prepare(listener, ARGS);
        // Runs the queued Skynet initialization so its answer reaches the listener before the
        // check.
        TestApp.idle();
        assertEquals("[1 prepare  success!]", heard());
        // Drops the prepare answer so each caller's assertions start from an empty list.
        results.clear();
    }

    /** Android creates and shows the proxy the adapter started over the activity. */
    LDProxyActivity proxy() {
        // getNextStartedActivity removes the intent it returns, so each call consumes one start; a
        // second call with no new start gets null and fails here.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(LDProxyActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the proxy through create, start and resume, which is where it runs the
        // adapter's pending work.
        LDProxyActivity proxy = Robolectric.buildActivity(LDProxyActivity.class, intent).setup().get();
        TestApp.idle();
        return proxy;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void initializeBindsTheActivityAndStatsAreReportedOnceAnLDExtendIsBuilt() throws Exception {
        // Without an activity, initialize answers false and leaves the global activity unset, so
        // prepare below answers 11 and getSubChannelId answers 0.
        assertFalse(LDExtend.initialize(null));
        assertNull(T.mGlobalActivityUpToDate);
        LDExtend.prepare(listener, ARGS);
        assertEquals("[11 prepare req params error or not init]", heard());
        assertEquals(0, LDExtend.getSubChannelId());
        LDExtend.exitGame();
        // exitGame records no stat event while no LDExtend has been built.
        assertEquals(0, InnerStat.EVENTS.size());

        assertTrue(LDExtend.initialize(activity));
        assertSame(activity, T.mGlobalActivityUpToDate);
        // Building an LDExtend makes later calls report to InnerStat, and its construction logs
        // the first expected event.
        new LDExtend(activity);
        // Eight settings instead of nine: prepare refuses them, and the refusal is logged as the
        // second stat event.
        LDExtend.prepare(listener, Arrays.copyOf(ARGS, 8));
        assertEquals(Arrays.asList("ld_extend Init<IMSDKLDExtend>",
                "ld_extend  prepare isinit() invalid arguments prepare req params error or not init"), InnerStat.EVENTS);
    }

    @Test
    public void prepareFeedsTheNineSettingsToSkynetAndAnswers1() throws Exception {
        prepare();
        SkynetCache cache = SkynetCache.get();
        assertEquals("game_key", cache.getConsumerKey());
        // The secret goes to LDTools.INIT_SECRET, not into the cache.
        assertEquals("game_secret", LDTools.INIT_SECRET);
        assertEquals(Boolean.TRUE, cache.get("isFBAdv"));
        // The setting "2" comes back as the Integer 2 and "true" as Boolean.TRUE, while
        // isActivation stays the String "1".
        assertEquals(2, cache.get("mycard_environment"));
        assertEquals("base64key", cache.get("GoogleBace64Key"));
        assertEquals("af_dev_key", cache.get("APPSFLYER_DEV_KEY"));
        assertEquals("1", cache.get("isActivation"));
        assertEquals("wx0a1b2c", cache.get("WECHAT_APP_ID"));
        assertEquals("wx-secret", cache.get("WECHAT_APP_SECRET"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void prepareRefusesBadArgumentsWith11AndFailuresWith9999() throws Exception {
        LDExtend.initialize(activity);
        String[] empty = ARGS.clone();
        empty[4] = "";
        // An empty Google key is refused at once with 11, before Skynet is called.
        LDExtend.prepare(listener, empty);
        String[] word = ARGS.clone();
        word[3] = "sandbox";
        // A non-numeric environment passes the argument check, but Skynet.initialize fails to
        // parse it and the exception's message is answered with 9999.
        LDExtend.prepare(listener, word);
        TestApp.idle();
        assertEquals("[11 prepare req params error or not init, "
                + "9999 ldextend Skynet.initialize throw exception = For input string: \"sandbox\"]", heard());
        // Neither refused prepare stored the consumer key.
        assertNull(SkynetCache.get().getConsumerKey());

        results.clear();
        Field channel = ApiReflectManager.class.getDeclaredField("mClazz");
        channel.setAccessible(true);
        // With the channel class pointed at Object, the plugin finds no init to call, so prepare's
        // request gets a null response and answers 9999 through onError.
        channel.set(ApiPlugin.getInstace(), Object.class); // a channel class without init
        LDExtend.prepare(listener, ARGS);
        TestApp.idle();
        assertEquals("[9999  prepare onError!! rsp = null]", heard());
    }

    /** login2Channel as IMSDK's login module calls it, for a sub-channel. */
    @SuppressWarnings("unchecked")
    LDProxyActivity login(LDLogin login, String subChannel) {
        // The adapter does the login from the LDProxyActivity it starts, so the proxy is returned
        // for the test to drive.
        login.login2Channel(IMSDKLoginBase.LoginAction.LOGIN, subChannel, listener, null);
        return proxy();
    }

    @Test
    public void channelLoginThroughTheProxyNotifiesTheSignedIds() throws Exception {
        prepare();
        LDLogin login = new LDLogin(activity);
        LDProxyActivity proxy = login(login, "facebook_login");
        // The positive button completes the login in the dialog shown on the proxy; await then
        // polls until onNotify has delivered the ids.
        TestApp.answerFacebook(proxy, DskyFBActivity.class, AlertDialog.BUTTON_POSITIVE);
        Map<String, String> ids = TestApp.await(() -> notified.isEmpty() ? null : notified.get(0));

        // The key order is compared exactly as the map prints it, so a map type with another
        // iteration order would fail here.
        assertEquals("[game_id, iChannel, open_id, sessionid, sign]", ids.keySet().toString());
        assertEquals(TestApp.server.table("games").get("game_key"), ids.get("game_id"));
        assertEquals(SkynetCache.get().get("openid"), ids.get("open_id"));
        // The session id must map to the logged-in Skynet user in the server's sessions table.
        assertEquals(Skynet.getUserId(), TestApp.server.table("sessions").get(ids.get("sessionid")));
        // The sign covers the open id, the session id and the game secret, e.g. open id op1 and
        // session s1 give SignUtils.sign("openid=op1&sessionid=s1&secret=game_secret").
        assertEquals(SignUtils.sign("openid=" + ids.get("open_id") + "&sessionid=" + ids.get("sessionid") + "&secret=game_secret"), ids.get("sign"));
        assertEquals("23", ids.get("iChannel"));
        assertTrue(proxy.isFinishing());
        // A successful login is reported only through onNotify, never through onResult.
        assertEquals("[]", heard());

        assertTrue(login.isChannelLogin());
        // The channel result takes open_id as channelUserId and sessionid as channelToken.
        IMSDKLoginResult result = login.modifyLoginResultAsChannel(new IMSDKLoginResult());
        assertEquals(ids.get("open_id"), result.channelUserId);
        assertEquals(ids.get("sessionid"), result.channelToken);
        assertEquals(23, login.getChannelId());
        assertEquals(7, LDExtend.getSubChannelId());
    }

    @Test
    public void channelLoginFailuresAnswerTheirCodesAndCloseTheProxy() throws Exception {
        // Only initialize is called here, so Skynet.openLoginView throws; the adapter answers 9999
        // with the exception message and still finishes the proxy.
        LDExtend.initialize(activity); // Skynet not prepared yet
        LDLogin login = new LDLogin(activity);
        LDProxyActivity proxy = login(login, "facebook_login");
        assertEquals("[9999 ldlogin Skynet.openLoginView throw exception = please invoke Skynet.initialize() first]", heard());
        assertTrue(proxy.isFinishing());
        assertFalse(login.isChannelLogin());

        results.clear();
        prepare();
        proxy = login(login, "facebook_login");
        // The negative button cancels: the answer is 2, with Skynet's callback code 1 as
        // thirdRetCode, and no ids are notified.
        TestApp.answerFacebook(proxy, DskyFBActivity.class, AlertDialog.BUTTON_NEGATIVE);
        IMSDKResult cancel = (IMSDKResult) TestApp.await(() -> results.isEmpty() ? null : results.get(0));
        assertEquals("[2 setLoginListener onCallBack code = 1]", heard());
        assertEquals(1, cancel.thirdRetCode);
        assertTrue(proxy.isFinishing());
        assertTrue(notified.isEmpty());

        // With the global activity gone, isChannelLogin answers false and logs the "activity must
        // init" stat event checked below.
        T.mGlobalActivityUpToDate = null;
        assertFalse(login.isChannelLogin());
        assertEquals("login isChannelLogin() not initialized ldlogin isChannelLogin activity must init!! ",
                InnerStat.EVENTS.get(InnerStat.EVENTS.size() - 1));
    }

    static IMSDKFriendReqInfo share(String type, String content, String imagePath, String title, String link) {
        IMSDKFriendReqInfo info = new IMSDKFriendReqInfo();
        // A null type gives "{}", which has no shareType, so LDFriend answers 9999 with a JSON
        // error.
        info.extraJson = type == null ? "{}" : "{\"shareType\":\"" + type + "\"}";
        info.content = content;
        info.imagePath = imagePath;
        info.title = title;
        info.link = link;
        return info;
    }

    /** IMSDK's friend module asks for a share, more than 2 s after the one before. */
    LDProxyActivity share(LDFriend friend, IMSDKFriendReqInfo info) throws Exception {
        // Clears the share timestamp that LDFriend checks, so several shares in one test are not
        // refused as too close together.
        TestApp.resetThrottle("lastShareTime");
        friend.share(info, listener);
        return proxy();
    }

    @Test
    public void shareGoesThroughTheProxyToLineAndFacebook() throws Exception {
        prepare();
        // Makes the Line package resolvable so the line share can start its intent.
        TestApp.install("jp.naver.line.android");
        LDFriend friend = new LDFriend(activity);
        LDProxyActivity proxy = share(friend, share("line_share", "Join me in zone 3", "http://x/a.png", null, null));
        assertEquals("[1 ldshare openShareView success =null]", heard());
        // The proxy starts an intent that wraps the Line intent under EXTRA_INTENT, the way a
        // chooser does, and the shared text rides on the inner intent.
        Intent line = shadowOf(proxy).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Join me in zone 3", line.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(proxy.isFinishing());

        results.clear();
        proxy = share(friend, share("facebook_share", "Zone 3 is open", "https://yld.example/z3.png", "Yld", "https://yld.example/zone3"));
        // The line share finishes its proxy at once, but the facebook share keeps it open until
        // the dialog is answered.
        assertFalse(proxy.isFinishing()); // open under Facebook's screen until the answer
        TestApp.answerFacebook(proxy, DskyFBShareActivity.class, AlertDialog.BUTTON_POSITIVE);
        TestApp.await(() -> !results.isEmpty());
        assertEquals("[1 ldshare openShareView success =null]", heard());
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void shareRefusalsAndUnsupportedCalls() throws Exception {
        prepare();
        LDFriend friend = new LDFriend(activity);
        // A null request is refused with 11 and starts no proxy.
        friend.share(null, listener);
        assertEquals("[11 share req params is null]", heard());
        assertNull(shadowOf(activity).getNextStartedActivity());

        results.clear();
        // These helper calls still build a proxy from the started intent, even though each share
        // is refused.
        share(friend, share("twitter_share", "hi", null, null, null));
        share(friend, share("line_share", null, null, null, null));
        IMSDKFriendReqInfo noType = share(null, "hi", null, null, null);
        share(friend, noType);
        // An unknown type and a line share without content both answer 11 with empty parameter
        // text; the missing shareType answers 9999.
        assertEquals("[11 ldshare req params = , 11 ldshare req params = , 9999 ldshare json error = No value for shareType]", heard());

        results.clear();
        friend.invite(noType, listener, null);
        friend.sendMessage(noType, listener, null);
        assertEquals("[7 invite not support!!!, 7 sendMessage not support!!!]", heard());
        // LDFriend gives its channel id as the String "23", while LDLogin gives the int 23.
        assertEquals("23", friend.getChannelId());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void theFriendListBecomesIMSDKFriendInfos() throws Exception {
        prepare();
        // getFriendList asks the server for the logged-in player, so a login comes first.
        TestApp.facebookLogin(activity);
        PlatformServer server = TestApp.server;
        // Each friendlist entry's openid, username and picture become the IMSDKFriendInfo's
        // openId, userName and pictureUrl.
        server.route("sns/getFriendList", r -> PlatformServer.Answer.raw(
                "{\"friendlist\":[{\"openid\":\"op2\",\"username\":\"Amy\",\"picture\":\"https://yld.example/op2.png\"}]}"));
        LDFriend friend = new LDFriend(activity);
        friend.getFriendList("facebook_friendlist", any);
        IMSDKFriendListResult list = (IMSDKFriendListResult) TestApp.await(() -> results.isEmpty() ? null : results.get(0));
        assertEquals(1, list.sameGameFriendList.size());
        IMSDKFriendInfo info = list.sameGameFriendList.get(0);
        assertEquals("op2 Amy https://yld.example/op2.png", info.openId + " " + info.userName + " " + info.pictureUrl);

        results.clear();
        // An answer without a friendlist key gives the listener null instead of throwing.
        server.route("sns/getFriendList", r -> PlatformServer.Answer.raw("{\"friends\":[]}"));
        friend.getFriendList("facebook_friendlist", any);
        TestApp.await(() -> !results.isEmpty());
        assertEquals("[null]", heard()); // no friendlist: no list, not a crash
    }

    @Test
    public void aFriendListBeforeLoginAnswersNoListAndLeavesTheShareOpen() throws Exception {
        prepare();
        LDFriend friend = new LDFriend(activity);
        LDProxyActivity proxy = share(friend, share("facebook_share", "Zone 3 is open", null, "Yld", "https://yld.example/zone3"));
        IMSDKResultListener<IMSDKFriendListResult> typed = results::add;
        // Asked before any login, getFriendList answers null and does not finish the share proxy
        // still open under the dialog.
        friend.getFriendList("facebook_friendlist", typed);
        TestApp.await(() -> !results.isEmpty());
        assertEquals("[null]", heard());
        assertFalse(proxy.isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void requestPermissionsAnswers1OrTheDeniedWith2() throws Exception {
        LDExtend.initialize(activity);
        // An empty permission list is refused with 11 before any proxy starts.
        LDExtend.requestPermissions(listener, "", "");
        assertEquals("[11 checkSelfPermission perName null or activity not init]", heard());

        results.clear();
        String[] asked = { Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO };
        // The comma-separated names are requested in the order given, as the next assertion
        // checks.
        LDExtend.requestPermissions(listener, asked[0] + "," + asked[1], "");
        LDProxyActivity proxy = proxy();
        assertEquals(Arrays.asList(asked), Arrays.asList(shadowOf(proxy).getLastRequestedPermission().requestedPermissions));
        // Results {0, -1} grant CAMERA (PERMISSION_GRANTED) and deny RECORD_AUDIO
        // (PERMISSION_DENIED), so the answer is 2 with only the denied name.
        proxy.onRequestPermissionsResult(shadowOf(proxy).getLastRequestedPermission().requestCode, asked, new int[] { 0, -1 });
        assertEquals("[2 [android.permission.RECORD_AUDIO]]", heard());
        assertTrue(proxy.isFinishing());

        results.clear();
        // With both permissions already granted, the proxy answers 1 and finishes without asking.
        shadowOf(activity.getApplication()).grantPermissions(asked);
        LDExtend.requestPermissions(listener, asked[0] + "," + asked[1], "");
        assertTrue(proxy().isFinishing());
        assertEquals("[1 requestPermissions Succeed]", heard());
    }

    /** The float button and the activation screen are Skynet's (FloatServiceTest); the adapter answers in IMSDK's codes. */
    @Test
    @SuppressWarnings("unchecked")
    public void theFloatViewAndTheActivationCheckGoToSkynet() throws Exception {
        // launch() cleared the global activity and nothing initialized it, so the activation view
        // is refused with 17.
        LDExtend.showActivationView(listener);
        assertEquals("[17 plz init activity first!!!]", heard());

        results.clear();
        prepare();
        ViewGroup content = activity.findViewById(android.R.id.content);
        LDExtend.showFloatView();
        TestApp.idle();
        // The float button is added as the last child of the activity's content view, and
        // dismissFloatView removes it.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof FloatLayerView);
        LDExtend.dismissFloatView();
        TestApp.idle();
        assertFalse(content.getChildAt(content.getChildCount() - 1) instanceof FloatLayerView);
        LDExtend.showActivationView(listener);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.await(() -> !results.isEmpty());
        assertEquals("[9999 showActivationView  onFailshowActivationView error]", heard());
    }

    @Test
    public void exitGameReleasesSkynetAndEndsTheProcess() throws Exception {
        prepare();
        // System.exit would end the test run: a security manager turns it into an exception (the
        // pom's -Djava.security.manager=allow lets a test set one on any JDK from 17 on).
        System.setSecurityManager(new SecurityManager() {
            // Allowing every other permission check lets the manager be installed and the rest of
            // the run go on, so only exit is stopped.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is carried in the message so the test can check that exitGame exits
                // with 0.
                throw new SecurityException("exit " + status);
            }
        });
        try {
            LDExtend.exitGame();
            fail("the process goes on");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager in finally lets later tests and the runner exit normally.
            System.setSecurityManager(null);
        }
        // exitGame clears the global activity before it exits.
        assertNull(T.mGlobalActivityUpToDate);
    }
}
