package com.dornero.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.dornero.server.PlatformServer;
import com.s1.lib.config.SkynetConfig;
import com.talvetro.casual.DskyFBActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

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
            { "com.dornero.android.joint.login.LoginManager2", "instance" },
            { "com.dornero.android.joint.login.CountDownTickTimer", "sInstance" },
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
        Skynet.setLoginListener(new Skynet.LoginListener() {
            @Override
            public void onUserLoggedIn(Bundle bundle) {
                heard.add("loggedIn");
            }

            @Override
            public void onCallBack(int code) {
            }
        });
        Skynet.openLoginView(activity, "", "facebook_login");
        idle();
        Robolectric.buildActivity(DskyFBActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> heard.remove("loggedIn"));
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
