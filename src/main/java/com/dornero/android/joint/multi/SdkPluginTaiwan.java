/*
 * Fans out the host's lifecycle and account calls to a set of plugins through reflection. init
 * fills the plugin set on its first call in the process, from the user, pay, share, invite and
 * friend-list factories and from plugins registered as activity or application listeners. Each
 * lifecycle callback then looks up a method of the same name declared on each plugin's class and
 * calls it, skipping plugins that lack one. Logout and exit go only to the account plugins, so
 * init must run before them. The class also opens the account settings screen, manages one float
 * button, forwards bundles to optional classes found by name, and pulls an openid out of login
 * data.
 */
package com.dornero.android.joint.multi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.dornero.android.floatlayer.widget.FloatLayerController;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.ui.SkynetSettingsActivity;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.ActivityListener;
import com.s1.lib.plugin.interfaces.ApplicationListener;
import com.s1.lib.plugin.interfaces.ISdkListener;
import com.s1.lib.utils.NoSuchFunctionException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SdkPluginTaiwan implements ISdkListener {
    private static final String TAG = "SdkPluginTaiwan";
    /**
     * This flag is static, so after the first init in the process, later init calls on any
     * instance skip loading and only answer OK.
     */
    private static boolean initialized = false;

    /**
     * Because this is a set, a plugin listed by more than one source is called once per callback,
     * and calls follow HashSet order, not registration order.
     */
    private HashSet<Plugin> plugins = new HashSet<Plugin>();

    /**
     * These are raw lists from the factories, and logout and exit cast each element to Plugin.
     */
    private List accountPlugins;
    private List payPlugins;
    private List sharePlugins;
    private List invitePlugins;
    private List friendListPlugins;

    /**
     * Set once PluginManager.loadAllPlugins has succeeded, so later lifecycle calls skip loading.
     */
    private static boolean pluginsLoaded = false;

    private Object invoke(Object obj, Method md, Object... args)
            throws NoSuchFunctionException {
        Object result = null;
        // A missing method and any failure inside the call, including an exception thrown by the
        // plugin itself, both surface as NoSuchFunctionException, so callers cannot tell them
        // apart.
        if (md == null) {
            throw new NoSuchFunctionException("该渠道还未实现此方法!");
        }
        try {
            result = md.invoke(obj, args);
        } catch (Exception e) {
            e.printStackTrace();
            throw new NoSuchFunctionException("该渠道还未实现此方法!");
        }
        return result;
    }

    private Method getDeclaredMethod(Class cls, String methodName,
                                     Class<?>... parameterTypes) {
        Method md = null;
        try {
            // getDeclaredMethod finds only methods declared on that exact class, not inherited
            // ones, and needs exact parameter types; a miss returns null, which invoke turns into
            // NoSuchFunctionException.
            md = cls.getDeclaredMethod(methodName, parameterTypes);
        } catch (Exception e) {
            Log.d(TAG, methodName + " is not found.");
        }
        return md;
    }

    @Override
    public void init(Context context, Map<String, Object> params,
                     PluginResultHandler callBack) {

        Log.e(TAG, "SdkPluginTaiwan init");
        if (!initialized) {
            // 加入用户或支付插件
            addPayAndUserPlugin();
            // 外部注册的插件
            PluginManager pluginManager = PluginManager.getDefault(null);
            ArrayList activityListeners = pluginManager.findAllPlugins(ActivityListener.class);
            ArrayList applicationListeners = pluginManager.findAllPlugins(ApplicationListener.class);

            // Listener plugins are added after the factory plugins, and the set drops any that are
            // already present.
            addPlugins(activityListeners);
            addPlugins(applicationListeners);
            initialized = true;
        }

        // callBack is optional; when given, it receives OK on every call, including calls after
        // the first.
        if (callBack != null) {
            callBack.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
        }
    }

    private void addPlugins(List<Plugin> allPlugins) {
        for (Plugin p : allPlugins) {
            plugins.add(p);
        }
    }

    /**
     * Adds the same listener plugins that init adds, but without the initialized check.
     */
    private void addActivityListenerPlugin() {
        PluginManager pluginManager = PluginManager.getDefault(null);
        ArrayList activityListeners = pluginManager.findAllPlugins(ActivityListener.class);
        ArrayList applicationListeners = pluginManager.findAllPlugins(ApplicationListener.class);
        plugins.addAll(activityListeners);
        plugins.addAll(applicationListeners);
    }

    private void addPayAndUserPlugin() {
        // Keeps the factory lists in fields so logout and exit can reach the account plugins
        // alone, then merges all five lists into the set used for lifecycle calls.
        accountPlugins = MultiUserManager.getInstance().getPlugins();
        payPlugins = PayFactory.getInstance().getPayMethods();
        sharePlugins = ShareFactory.getInstance().getShares();
        invitePlugins = InviteFactory.getInstance().getInvites();
        friendListPlugins = FriendListFactory.getInstance().getFriendLists();
        plugins.addAll(accountPlugins);
        plugins.addAll(payPlugins);
        plugins.addAll(sharePlugins);
        plugins.addAll(invitePlugins);
        plugins.addAll(friendListPlugins);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent it) {
        // A plugin gets onActivityResult(int, int, Intent) only if its own class declares it. A
        // failed call is logged in debug builds, and the loop goes on to the next plugin.
        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(),
                            "onActivityResult", int.class, int.class,
                            Intent.class);
                    invoke(plugin, method, requestCode, resultCode, it);
                } catch (NoSuchFunctionException e) {
                    // The missing-method log appears only in debug builds; in release builds a
                    // plugin without the method is skipped silently.
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel() + "====onActivityResult===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void onNewIntent(Intent arg) {
        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(),
                            "onNewIntent", Intent.class);
                    invoke(plugin, method, arg);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel() + "====onNewIntent===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy(Context context) {
        // onDestroy, like onActivityResult and onNewIntent, does not load plugins first; it
        // reaches only plugins already in the set.
        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(), "onDestroy",
                            Context.class);
                    invoke(plugin, method, context);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel() + "====onDestroy===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void onStop(Context context) {
        // Each onStop, onPause, onResume, onCreate and attachBaseContext call first makes sure
        // PluginManager has loaded all plugins, and a failed load throws RuntimeException out of
        // the lifecycle call.
        checkPluginIsLoad(context);

        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(), "onStop",
                            Context.class);
                    invoke(plugin, method, context);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel() + "====onStop===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void onPause(Context context) {
        checkPluginIsLoad(context);

        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(), "onPause",
                            Context.class);
                    invoke(plugin, method, context);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel() + "====onPause===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void onResume(Context context) {
        checkPluginIsLoad(context);

        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(), "onResume",
                            Context.class);
                    invoke(plugin, method, context);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel() + "====onResume===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(Context context, Bundle savedInstanceState) {
        checkPluginIsLoad(context);

        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    // onCreate looks up the two-argument form (Context, Bundle), so a plugin that
                    // declares other parameters is skipped.
                    method = getDeclaredMethod(plugin.getClass(), "onCreate",
                            Context.class, Bundle.class);
                    invoke(plugin, method, context, savedInstanceState);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel()
                            + "====onCreate===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void logout(Context context, PluginResultHandler callBack) {
        // Requires init first, because accountPlugins is assigned only there.
        if (!accountPlugins.isEmpty()) {
            for (Object accountPlugin : accountPlugins) {
                Method method;
                try {
                    Plugin plugin = (Plugin) accountPlugin;
                    method = getDeclaredMethod(plugin.getClass(), "logout",
                            Context.class, PluginResultHandler.class);
                    // Every account plugin gets the same callBack, so the caller may hear from
                    // several plugins or from none.
                    invoke(plugin, method, context, callBack);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, ((Plugin) accountPlugin).getLabel()
                            + "====logout===="
                            + "没有实现该函数");
                    }
                }
            }
        }
        // The login's player id and the own account's session go with it (Skynet.getUserId, the
        // float's 客服, the account settings).
        SkynetCache.get().put("userid", null);
        // Runs after every account plugin has been called, whatever each one did.
        UserPlugin.getInstance().getUserHelper().logout(null, false, null);
    }

    /**
     * The dashboard (Skynet.showDashboard): the own account's settings screen, opened once its
     * security info is fresh from the server (without a login the screen says so and closes).
     */
    public void enterPlatform(final Context context, Map<String, Object> userInfo, final PluginResultHandler callBack) {
        // The settings screen opens whatever refreshUserInfo reports, success or not, and callBack
        // then receives OK.
        UserPlugin.getInstance().getUserHelper().refreshUserInfo(null, false, new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult result) {
                Intent settings = new Intent(context, SkynetSettingsActivity.class);
                // A non-activity context cannot start an activity in its own task, so NEW_TASK is
                // added.
                if (!(context instanceof Activity)) {
                    settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(settings);
                callBack.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
            }
        });
    }

    @Override
    public void exit(Context context, PluginResultHandler callBack) {
        // Requires init first, as logout does, and each account plugin receives the same callBack.
        if (!accountPlugins.isEmpty()) {
            for (Object accountPlugin : accountPlugins) {
                Method method;
                try {
                    Plugin plugin = (Plugin) accountPlugin;
                    method = getDeclaredMethod(plugin.getClass(), "exit",
                            Context.class, PluginResultHandler.class);
                    invoke(plugin, method, context, callBack);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, ((Plugin) accountPlugin).getLabel()
                            + "====exit===="
                            + "没有实现该函数");
                    }
                }
            }
        }
        // The account plugins need not answer: the channel answers once they have had it.
        callBack.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));

    }

    @Override
    public void submitExtraData(String dataParams) {
        // Unlike logout and exit, extra data goes to every plugin in the set, not only to account
        // plugins.
        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(),
                            "submitExtraData", String.class);
                    invoke(plugin, method, dataParams);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel()
                            + "====submitExtraData===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void onApplicationCreate(Context context) {
        // 加载config
        PluginManager.getDefault(context).loadAllPlugins();
        // The set is filled only by init, so if init has not run yet, no plugin receives
        // onApplicationCreate.
        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(),
                            "onApplicationCreate", Context.class);
                    invoke(plugin, method, context);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel()
                            + "====onApplicationCreate===="
                            + "没有实现该函数");
                    }
                }
            }
        }
    }

    @Override
    public void attachBaseContext(Context context) {
        checkPluginIsLoad(context);
        if (!plugins.isEmpty()) {
            for (Plugin plugin : plugins) {
                Method method;
                try {
                    method = getDeclaredMethod(plugin.getClass(),
                            "attachBaseContext", Context.class);
                    invoke(plugin, method, context);
                } catch (NoSuchFunctionException e) {
                    if (SkynetConfig.DEBUG_VERSION) {
                        Log.e(TAG, plugin.getLabel()
                            + "====attachBaseContext===="
                            + "没有实现该函数");
                    }
                }
            }
        }

    }

    // 检查更新Plugin,需要加锁

    private synchronized void checkPluginIsLoad(Context context) {
        // The method is synchronized on this instance, so concurrent lifecycle calls on it do not
        // load twice. A failed load throws before the flag is set, so the next lifecycle call
        // tries again.
        if (pluginsLoaded) {
            return;
        }
        long begin = System.currentTimeMillis();
        PluginManager pluginManager = PluginManager.getDefault(context);
        if (!pluginManager.loadAllPlugins()) {
            throw new RuntimeException("See logs above");
        }
        long taken = System.currentTimeMillis() - begin;
        // Logs the load time in milliseconds under the tag test.
        Log.i("test", taken + "");
        pluginsLoaded = true;
    }

    public void setExtraBundle(Bundle bundle) {
        Log.i(TAG, "setExtraBundle");

        try {
            // The class is looked up by name at run time and a fresh instance is made for each
            // call. If the class is absent or lacks a public no-argument constructor or this
            // method, the exception is printed and the bundle is dropped.
            String ACLName = "com.talvetro.appsflyer.SdkPluginAppsFlyer";
            Class<?> activityListener= null;
            activityListener = Class.forName(ACLName);
            activityListener.getMethod("setExtraBundle", Bundle.class).invoke(activityListener.newInstance(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void FacebookAppEvent(Bundle bundle) {
        Log.i(TAG, "FacebookAppEvent");
        try {
            String ACLName = "com.talvetro.casual.FaceBookAppEventSDK";
            Class<?> activityListener= null;
            activityListener = Class.forName(ACLName);
            activityListener.getMethod("FacebookAppEvent", Bundle.class).invoke(activityListener.newInstance(), bundle);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void releaseSdkResource(Context context) {
        Log.i(TAG, "恭喜你到达->releaseSdkResource");
        try {
            // Only starts the home screen; NEW_TASK lets this start from any context, and a
            // failure is only logged.
            Intent mHomeIntent = new Intent(Intent.ACTION_MAIN);
            mHomeIntent.addCategory(Intent.CATEGORY_HOME);
            mHomeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(mHomeIntent);
        }catch(Exception e){
            Log.e(TAG, "releaseSdkResource 抛出异常！");
        }
    }

    /**
     * There is at most one float layer per instance, and showFloatView replaces it.
     */
    private FloatLayerController floatLayer;

    /** The float button over that activity; one shown before (on any activity) goes away. */
    public void showFloatView(Context context) {
        dismissFloatView(context);
        // context must be an Activity, or the cast throws ClassCastException.
        floatLayer = new FloatLayerController((Activity) context);
        floatLayer.show();
    }

    /**
     * Does nothing when no float is shown, and the context argument is not read.
     */
    public void dismissFloatView(Context context) {
        if (floatLayer != null) {
            floatLayer.dismiss();
            floatLayer = null;
        }
    }

    /**
     * null until setSnsLoginInfo is first called; after that it is a map that holds id only when
     * an openid was found.
     */
    private HashMap<String, String> snsLoginInfo;

    /**
     * The SNS account of the login plugin's answer (its text): "id" is the openid its login url
     * names, the key of that account's cached platform tokens; none for a plugin that names none.
     */
    public void setSnsLoginInfo(String accountData) {
        snsLoginInfo = new HashMap<String, String>();
        // String.valueOf turns a null argument into the text null, so there is no exception. The
        // pattern takes the value after ?openid= or &openid= up to the next & or }. For example,
        // the text a=1&openid=abc&b=2 gives id abc, and openid=abc} preceded by ? gives abc.
        Matcher openid = Pattern.compile("[?&]openid=([^&}]+)").matcher(String.valueOf(accountData));
        if (openid.find()) {
            // Only the first openid match is kept.
            snsLoginInfo.put("id", openid.group(1));
        }
    }

    /**
     * Returns the map itself, not a copy, or null before setSnsLoginInfo has run.
     */
    public HashMap<String, String> getSnsLoginInfo() {
        return snsLoginInfo;
    }
}
