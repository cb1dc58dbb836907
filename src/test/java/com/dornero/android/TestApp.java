package com.dornero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dornero.android.joint.JointManager;
import com.dornero.server.PlatformServer;
import com.s1.lib.config.SkynetConfig;
import com.talvetro.casual.DskyFBActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The app started as a game starts it, for tests: the server stand-in, the SDK's setting pointing
 * at it, the launcher activity from the manifest, and Skynet.initialize as the game's first call.
 */
public final class TestApp {
    public static PlatformServer server;
    /** What the InitListener heard: "onSuccess" or "onError: message". */
    public static String initResult;

    /** SDK singletons that a test of this sandbox would otherwise inherit from the one before. */
    private static final String[][] SINGLETONS = {
            { "com.dornero.android.Skynet", "sApiHandler", "sHasInitializingDone", "mLoginListener" },
            { "com.s1.lib.plugin.PluginManager", "sDefault" }, { "com.s1.lib.internal.SkynetCache", "sInstance" },
            { "com.s1.lib.internal.PendingCallQueue", "sInstance" }, { "com.dornero.android.joint.JointManager", "instance" },
            { "com.dornero.android.joint.api.ApiPlugin", "instance" },
            { "com.dornero.android.joint.multi.SdkPluginTaiwan", "initialized", "pluginsLoaded" },
            { "com.dornero.android.joint.multi.PayFactory", "instance" }, { "com.dornero.android.joint.multi.ShareFactory", "instance" },
            { "com.dornero.android.joint.multi.InviteFactory", "instance" },
            { "com.dornero.android.joint.multi.FriendListFactory", "instance" },
            { "com.dornero.android.joint.login.LoginManager", "instance" },
            { "com.dornero.android.joint.login.SnsTokenStore", "sInstance" },
            { "com.dornero.android.user.impl.UserPlugin", "instance" }, { "com.dornero.android.joint.multi.MultiUserManager", "instance" },
            { "com.dornero.android.user.util.AccountManager", "instance" },
            { "com.talvetro.plugin.Permissions.PermissionsHelper", "helper" },
            { "com.example.android.trivialdrivesample.util.IabHelper", "paid", "owned" },
            { "tw.com.mycard.paymentsdk.MyCardSDK", "paid" }, { "com.gashpoint.gpclientsdk.SdkActivity", "paid" },
            { "com.twm.pt.gamecashflow.TWMGameCash", "paid" }, { "com.hiiir.friday.platform.HfPlatform", "paid" } };

    /** Fresh SDK state, a new server stand-in with the setting at it, and the launcher activity set up. */
    @SuppressWarnings("unchecked")
    public static Activity launch() throws Exception {
        for (String[] s : SINGLETONS) {
            for (int i = 1; i < s.length; i++) {
                Field f = Class.forName(s[0]).getDeclaredField(s[i]);
                f.setAccessible(true);
                f.set(null, f.getType() == boolean.class ? (Object) false : null);
            }
        }
        if (server != null) {
            server.stop();
        }
        server = PlatformServer.start();
        SkynetConfig.SKYNET_FEED_URL = server.url();
        server.table("consumer_secrets").put("game_key", "game_secret");
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        idle();
        return activity;
    }

    /** The settings a game passes, with the params of each type it adds. */
    public static SkynetSettings settings() {
        SkynetSettings settings = new SkynetSettings("game_key", "game_secret");
        settings.getParams().put("isFBAdv", Boolean.FALSE);
        settings.getParams().put("mycard_environment", 1);
        settings.getParams().put("GoogleBace64Key", "base64key");
        settings.getParams().put("APPSFLYER_DEV_KEY", "af_dev_key");
        return settings;
    }

    /** launch(), then Skynet.initialize as the game's first call; initResult tells how it ended. */
    public static Activity start() throws Exception {
        Activity activity = launch();
        initResult = null;
        Skynet.setInitListener(new Skynet.InitListener() {
            @Override
            public void onSuccess() {
                initResult = "onSuccess";
            }

            @Override
            public void onError(String error) {
                initResult = "onError: " + error;
            }
        });
        Skynet.initialize(activity, settings());
        idle();
        return activity;
    }

    /** A player logs in through Facebook (its stand-in's "Continue"); returns once the game heard onUserLoggedIn. */
    public static void facebookLogin(Activity activity) throws Exception {
        final List<String> heard = new ArrayList<String>();
        Skynet.setLoginListener(loginListener(heard, null));
        Skynet.openLoginView(activity, "", "facebook_login");
        idle();
        answerFacebook(activity, DskyFBActivity.class, AlertDialog.BUTTON_POSITIVE);
        await(() -> heard.remove("loggedIn"));
    }

    /** Android starts the screen the activity asked for; the user answers Facebook's dialog over it with that button. */
    public static Activity answerFacebook(Activity from, Class<? extends Activity> screen, int button) {
        Activity started = Robolectric.buildActivity(screen, shadowOf(from).getNextStartedActivity()).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
        return started;
    }

    /** A login listener that notes "loggedIn" (and the Bundle in logins, when given) or "code N" in heard. */
    public static Skynet.LoginListener loginListener(final List<String> heard, final List<Bundle> logins) {
        return new Skynet.LoginListener() {
            @Override
            public void onUserLoggedIn(Bundle bundle) {
                if (logins != null) {
                    logins.add(bundle);
                }
                heard.add("loggedIn");
            }

            @Override
            public void onCallBack(int code) {
                heard.add("code " + code);
            }
        };
    }

    /** The throttle window of that JointManager time (e.g. "lastLoginTime") starts again: its last call was over 2 s ago. */
    public static void resetThrottle(String time) throws Exception {
        Field f = JointManager.class.getDeclaredField(time);
        f.setAccessible(true);
        f.set(JointManager.getInstance(), 0L);
    }

    /** A player the server knows, with that nickname. */
    public static void player(String id, String nickname) {
        Map<String, Object> player = new HashMap<String, Object>();
        player.put("id", id);
        player.put("nickname", nickname);
        player.put("is_new_player", "false");
        server.table("players").put(id, player);
    }

    /** An own account the server knows, with a new player named as the account. */
    public static Map<String, Object> account(String name, String password, String mobile, String question, String answer) {
        String id = String.valueOf(20001 + server.table("players").size());
        player(id, name);
        Map<String, Object> account = new HashMap<String, Object>();
        account.put("name", name);
        account.put("password", password);
        account.put("player", id);
        account.put("mobile", mobile);
        account.put("security_question", question);
        account.put("security_answer", answer);
        server.table("accounts").put(name, account);
        return account;
    }

    /** Waits for the server's answers, then the toast they lead to. */
    public static String toast() throws Exception {
        ShadowToast.reset();
        return await(() -> ShadowToast.getTextOfLatestToast());
    }

    /** The value of that field of the object, private or not. */
    public static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Sets a billing stand-in (its private static "paid") to paid: only tests do this. */
    public static void setPaid(Class<?> billing) throws Exception {
        Field paid = billing.getDeclaredField("paid");
        paid.setAccessible(true);
        paid.set(null, true);
    }

    /** Runs what Skynet's API thread and the main looper hold. */
    public static void idle() {
        if (Skynet.sApiHandler != null) {
            shadowOf(Skynet.sApiHandler.getLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A callback that notes each answer in heard: "success data", "fail error" or "cancel data". */
    public static Skynet.SkynetCallBack callBack(final List<String> heard) {
        return new Skynet.SkynetCallBack() {
            @Override
            public void onSuccess(String data) {
                heard.add("success " + data);
            }

            @Override
            public void onFail(String error) {
                heard.add("fail " + error);
            }

            @Override
            public void onCancel(String data) {
                heard.add("cancel " + data);
            }
        };
    }

    /** Installs an app (LINE, Facebook, WeChat) in the package manager, where the plugins look for it. */
    public static void install(String packageName) {
        PackageInfo app = new PackageInfo();
        app.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(app);
    }

    /** Polls (idling both loopers) until the value is non-null and not false; fails after 10 s. */
    public static <T> T await(Callable<T> value) throws Exception {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(10)) {
            idle();
            T v = value.call();
            if (v != null && !Boolean.FALSE.equals(v)) {
                return v;
            }
        }
        throw new AssertionError("timed out waiting");
    }
}
