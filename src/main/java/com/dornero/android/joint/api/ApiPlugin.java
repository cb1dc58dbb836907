/*
 * Serves as one shared object that forwards the game's login, payment, logout, exit, lifecycle and
 * query calls to methods it finds by name and parameter types through the inherited
 * getDeclaredMethod and invoke pair. Every forward except logout, setGamePauseHandler,
 * showFloatView and dismissFloatView catches NoSuchFunctionException, then logs in debug builds,
 * answers the callback with ERROR or CANCEL, or returns a default value. Login calls wrap the
 * caller's handler in ChangeAccountHandler, LoginViewHandler or OpenLoginViewHandler, which store
 * the result's raw map in loginOauthInfo. requestIdsOauth later reads that map and queues an
 * OauthRequestTask on the ServerRequest executor.
 */
package com.dornero.android.joint.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.NoSuchFunctionException;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.SignUtils;
import com.dornero.android.joint.bean.Account;
import com.dornero.android.joint.login.LoginManager;
import com.dornero.android.joint.multi.MultiUserManager;

import java.util.HashMap;
import java.util.Map;

public class ApiPlugin extends ApiReflectManager {

    /**
     * A zero-length array used only as the monitor for the locked second check in getInstace.
     */
    private static byte[] sync = new byte[0];
    /**
     * Volatile so that the unlocked first check in getInstace sees an instance another thread has
     * fully built, not a half-built one.
     */
    private static volatile ApiPlugin instance = null;

    /**
     * Log tag taken from the runtime class's simple name.
     */
    protected String TAG = getClass().getSimpleName();
    /**
     * Starts as an empty map, so requestIdsOauth before any login fails through onFail instead of
     * reaching a null map. The three login handlers replace the whole field with a successful
     * result's raw map; they never merge into it. requestIdsOauth takes the "login_oauth_url"
     * entry out and sends the remaining entries as request parameters.
     */
    protected HashMap<String, String> loginOauthInfo = new HashMap<String, String>(0);

    /**
     * Bound to the main looper, so runnables given to post run on the UI thread from whatever
     * thread calls it.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());

    private ApiPlugin() {
    }

    /**
     * Double-checked lazy creation: the unlocked check skips locking once the instance exists, and
     * the second check under the lock stops two racing threads from both constructing one.
     */
    public static ApiPlugin getInstace() {
        if (instance == null) {
            synchronized (sync) {
                if (instance == null) {
                    instance = new ApiPlugin();
                }
            }
        }
        return instance;
    }

    public void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void requestOauth(String method, String path,
                              HashMap<String, ?> params, ResponseCallback cb) {
        // Runs the request on the executor's thread, so cb.onFail and cb.onSuccess from the task
        // also arrive on that thread, not the caller's.
        ServerRequest.getExecutor().execute(new OauthRequestTask(this, method, path, params, cb));
    }

    public int getPaymentMethod() {
        // Returned unchanged when the lookup throws NoSuchFunctionException.
        int payment = -200;
        try {

            payment = (Integer) super.invoke(super.getDeclaredMethod("getPaymentMethod"),
                    new Object[]{});

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====setApiCurrentContext====没有实现该函数");
            }

        }
        return payment;
    }

    /***
     * 使用登录时保存的oauth信息请求服务器
     *
     * @param cb   回调
     */
    public void requestIdsOauth(String path, ResponseCallback cb) {
        // With no callback there is nowhere to report, so the call returns without sending
        // anything; the error is logged only in debug builds.
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "===requestIdsOauth error===callback is null");
            }
            return;

        }

        ServerError err = new ServerError();
        String loginOauthUrl = loginOauthInfo.get("login_oauth_url");
        // A null or empty URL fails at once through cb.onFail on the caller's thread, with
        // err_detail describing the cause.
        if (!SignUtils.isNotEmpty(loginOauthUrl)) {
            err.err_detail = "=requestIdsOauth error=login oauth url is null=";
            cb.onFail(err);
            return;
        }
        // The URL is taken out of the map so that only the other login fields travel as
        // parameters. Because it is consumed, a second call before a new login finds no URL and
        // fails at the check above.
        loginOauthInfo.remove("login_oauth_url");
        // This is the field's own map object, not a copy; a later login only replaces the field
        // and leaves this map as it is.
        HashMap<String, ?> params = loginOauthInfo;
        String method = "GET";
        requestOauth(method, loginOauthUrl, params, cb);
    }

    /**********************************************************************
     * 获取扩展参数
     *
     **********************************************************************/
    public HashMap<String, String> getExtParams(Activity curActivity) {

        // Stays null when no implementation exists or the implementation returns null.
        HashMap<String, String> result = null;
        try {

            Object res = super.invoke(
                    super.getDeclaredMethod("getExtParams", Activity.class),
                    curActivity);
            if (res != null) {
                result = (HashMap<String, String>) res;
            }

        } catch (NoSuchFunctionException e) {
            e.printStackTrace();
        }

        return result;

    }

    /**********************************************************************
     * 下面的方法为接口方法
     *
     **********************************************************************/

    /***
     * 登出渠道
     *
     * @param context 调用者上下文Activity
     * @param cb      回调函数
     *
     **/
    public void logout(Context context, PluginResultHandler cb)
            throws NoSuchFunctionException {
        // A null callback returns silently; a missing implementation, unlike in exit, propagates
        // to the caller as NoSuchFunctionException.
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====logout====的回调函数为null,请初始化");
            }
            return;

        }
        super.invoke(
                super.getDeclaredMethod("logout", Context.class,
                        PluginResultHandler.class), context, cb);
    }

    /***
     * 退出渠道
     *
     * @param cb 回调函数
     *
     **/
    public void exit(Context context, final PluginResultHandler cb) {
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====exit====的回调函数为null,请初始化");
            }
            return;

        }
        try {
            super.invoke(
                    super.getDeclaredMethod("exit", Context.class,
                            PluginResultHandler.class), context, cb);
        } catch (NoSuchFunctionException e) {
            e.printStackTrace();
            // Even without an implementation the callback still gets an answer, with status
            // CANCEL, so the caller is never left waiting.
            cb.onHandlePluginResult(new PluginResult(
                    PluginResult.Status.CANCEL));
        }
    }

    /***
     * 初始化渠道
     *
     * @param cb 回调函数
     *
     **/
    public void initialize(Context context, Map<String, Object> map,
                           PluginResultHandler cb) {
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====initialize====的回调函数为null,请初始化");
            }
            return;

        }
        try {
            // Forwards under the name "init", not "initialize".
            super.invoke(
                    super.getDeclaredMethod("init", Context.class, Map.class,
                            PluginResultHandler.class), context, map, cb);
        } catch (NoSuchFunctionException e) {
            // A missing implementation is reported to the callback as ERROR.
            cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }

    }

    /***
     * 显示充值页面
     *
     * @param cb 回调函数
     **/
    public void showChargePage(Context context, Map<String, Object> map,
                               final PluginResultHandler cb) {
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====showChargePage====的回调函数为null,请初始化");
            }
            return;
        }
        // When a login account exists, its player id is written into the caller's own map under
        // "playerId" before forwarding, so the caller sees that entry afterwards.
        Account account = LoginManager.getInstance().getAccount();
        if (account != null) {
            map.put("playerId", account.player.id);

        }
        try {
            // Forwards under the name "pay".
            super.invoke(
                    super.getDeclaredMethod("pay", Context.class, Map.class,
                            PluginResultHandler.class), context, map, cb);

        } catch (NoSuchFunctionException e) {
            cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }

    }

    /**
     * 切换账号
     *
     * @param cb 回调函数
     */
    public void changeAccount(Context context, final PluginResultHandler cb) {
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====changeAccount====的回调函数为null,请初始化");
            }
            return;

        }
        // The wrapper stores the account data from a SHIFT result in loginOauthInfo before passing
        // the result on to cb.
        PluginResultHandler resultHandler = new ChangeAccountHandler(this, cb);
        try {
            super.invoke(
                    super.getDeclaredMethod("changeAccount", Context.class,
                            PluginResultHandler.class), context, resultHandler);
        } catch (NoSuchFunctionException e) {
            // Without an implementation the callback is never called; the exception is only logged
            // in debug builds.
            if (SkynetConfig.DEBUG_VERSION)
                Log.d("ApiPlugin", "" + e);
        }

    }

    public void showDashboard(Context context, Map<String, Object> map,
                              PluginResultHandler cb) {
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "showDashboard->该渠道还未实现此方法！");
            }

            return;

        }
        try {
            // Forwards under the name "enterPlatform".
            super.invoke(
                    super.getDeclaredMethod("enterPlatform", Context.class,
                            Map.class, PluginResultHandler.class), context,
                    map, cb);
        } catch (NoSuchFunctionException e) {
            // A missing implementation only prints the stack trace; cb is not called.
            e.printStackTrace();
        }
    }

    public void setGamePauseHandler(Context mContext, PluginResultHandler cb)
            throws NoSuchFunctionException {
        if (cb == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====pause====的回调函数为null,请初始化");
            }
            return;

        }
        // The inherited initCfgConfigFile runs before the lookup, and a missing implementation is
        // thrown to the caller.
        initCfgConfigFile(mContext);
        super.invoke(super.getDeclaredMethod("setGamePauseHandler",
                PluginResultHandler.class), cb);
    }

    /***
     * 显示悬浮按钮
     **/
    public void showFloatView(Context context) throws NoSuchFunctionException {
        // No catch here, so a missing implementation reaches the caller as
        // NoSuchFunctionException; dismissFloatView works the same way.
        super.invoke(super.getDeclaredMethod("showFloatView", Context.class),
                context);

    }

    /***
     * 销毁悬浮按钮
     **/
    public void dismissFloatView(Context context)
            throws NoSuchFunctionException {

        super.invoke(super.getDeclaredMethod("dismissFloatView", Context.class),
                context);
    }

    /***
     * 设置是否只允许购买一次
     *
     **/
    public void setCharegeOnce(boolean isChargeOnce) {

        try {
            // Looked up with the wrapper type Boolean.class, and the boolean argument is boxed on
            // the way in.
            super.invoke(
                    super.getDeclaredMethod("setCharegeOnce", Boolean.class),
                    isChargeOnce);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====setCharegeOnce====没有实现该函数");

        }
    }

    /***
     * 设置渠道sdk当前使用的上下文
     *
     **/
    public void setApiCurrentContext(Context curContext) {
        try {
            super.invoke(
                    super.getDeclaredMethod("setApiCurrentContext",
                            Context.class), curContext);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====setApiCurrentContext====没有实现该函数");

        }
    }

    /***
     * 设置sns登录信息
     *
     **/
    public void setSnsLoginInfo(String account_data) {
        try {
            super.invoke(
                    super.getDeclaredMethod("setSnsLoginInfo", String.class),
                    account_data);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====setSnsLoginInfo====没有实现该函数");

        }
    }

    /***
     * 获取sns登录信息
     *
     **/
    public HashMap<String, String> getSnsLoginInfo() {

        HashMap<String, String> result = null;
        try {

            // Stays null when no implementation exists or it returns null; otherwise the result is
            // cast to a string map.
            Object res = super.invoke(super.getDeclaredMethod("getSnsLoginInfo"),
                    new Object[]{});
            if (res != null) {
                result = (HashMap<String, String>) res;
            }

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====getSnsLoginInfo====没有实现该函数");

        }
        return result;

    }

    /**
     * 显示渠道的登录界面
     *
     * @param context 上下文
     * @param map     扩展参数
     * @param cb      回调
     */
    public void showLoginView(Context context, Map<String, Object> map,
                              PluginResultHandler cb) {

        // The wrapper stores the raw map of an OK or SHIFT result in loginOauthInfo, or turns an
        // empty map into ERROR, before cb hears about it.
        PluginResultHandler resultHandler = new LoginViewHandler(this, cb);
        try {
            super.invoke(
                    super.getDeclaredMethod("showLoginView", Context.class,
                            Map.class, PluginResultHandler.class), context,
                    map, resultHandler);
        } catch (NoSuchFunctionException e) {
            // ERROR goes straight to cb, not through the wrapper, so loginOauthInfo keeps its
            // earlier value.
            cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR));
        }

    }

    /***
     * 在Activity的onCreate中调用，转发给渠道sdk，以下生命周期方法同理
     */
    public void onCreate(Context context, Bundle bundle) {

        try {
            // The lifecycle forwards below all follow one pattern: look up the method with the
            // same name, pass the arguments through, and on a missing implementation only log in
            // debug builds.
            super.invoke(super.getDeclaredMethod("onCreate", Context.class,
                    Bundle.class), context, bundle);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onCreate====没有实现该函数");
        }
    }

    public void onSaveInstanceState(Context context, Bundle outState) {

        try {
            super.invoke(super.getDeclaredMethod("onSaveInstanceState",
                    Context.class, Bundle.class), context, outState);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onSaveInstanceState====没有实现该函数");

        }
    }

    public void onRestart(Context context) {
        try {
            super.invoke(super.getDeclaredMethod("onRestart", Context.class),
                    context);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onRestart====没有实现该函数");

        }
    }

    public void onStart(Context context) {

        try {

            super.invoke(super.getDeclaredMethod("onStart", Context.class),
                    context);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onStart====没有实现该函数");
        }
    }

    public void onResume(Context context) {

        try {
            super.invoke(super.getDeclaredMethod("onResume", Context.class),
                    context);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onResume====没有实现该函数");
        }
    }

    public void onPause(Context context) {

        try {
            super.invoke(super.getDeclaredMethod("onPause", Context.class),
                    context);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onPause====没有实现该函数");
        }
    }

    public void onStop(Context context) {
        try {
            super.invoke(super.getDeclaredMethod("onStop", Context.class),
                    context);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onStop====没有实现该函数");
        }
    }

    /***
     * 释放渠道sdk的资源
     *
     **/
    public void releaseSdkResource(Context context) {
        try {
            super.invoke(
                    super.getDeclaredMethod("releaseSdkResource", Context.class),
                    context);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====releaseSdkResource====没有实现该函数");

        }
    }

    public void onNewIntent(Intent intent) {
        try {
            super.invoke(super.getDeclaredMethod("onNewIntent", Intent.class),
                    intent);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onStop====没有实现该函数");

        }
    }

    /***
     * 在Application的attachBaseContext(Context base)中调用，转发给渠道sdk
     */
    public void attachBaseContext(Context context) {
        // Logged at error level in every build, not only debug ones.
        Log.e(TAG, "ApiPlugin >- attachBaseContext");
        try {
            // initCfgConfigFile runs before the forward here and in onApplicationCreate, so it
            // runs even when no implementation exists.
            initCfgConfigFile(context);
            super.invoke(super.getDeclaredMethod("attachBaseContext",
                    Context.class), context);
        } catch (NoSuchFunctionException e1) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====attachBaseContext====没有实现该函数");

        }

    }

    public void onApplicationCreate(Context context) {
        Log.e(TAG, "ApiPlugin >- onApplicationCreate");

        try {
            initCfgConfigFile(context);
            super.invoke(super.getDeclaredMethod("onApplicationCreate",
                    Context.class), context);
        } catch (NoSuchFunctionException e1) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onApplicationCreate====没有实现该函数");

        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {

            // Looked up with primitive int.class parameter types, matching the int arguments.
            super.invoke(super.getDeclaredMethod("onActivityResult", int.class,
                    int.class, Intent.class), requestCode, resultCode, data);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====onActivityResult====没有实现该函数");

        }

    }

    public void onDestroy(Context context) {

        try {
            super.invoke(super.getDeclaredMethod("onDestroy", Context.class),
                    context);
        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====onDestroy====没有实现该函数");

            }
        }
    }

    public void setExtraBundle(Bundle mBundle) {
        try {
            super.invoke(super.getDeclaredMethod("setExtraBundle", Bundle.class),
                    mBundle);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====setExtraBundle====没有实现该函数");

        }
    }

    public void FacebookAppEvent(Bundle mBundle) {
        try {
            super.invoke(super.getDeclaredMethod("FacebookAppEvent", Bundle.class),
                    mBundle);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====FacebookAppEvent====没有实现该函数");

        }
    }

    public void setExtraObject(Object mData) {
        try {
            super.invoke(super.getDeclaredMethod("setExtraObject", Object.class),
                    mData);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====setExtraBundle====没有实现该函数");

        }
    }

    public void antiAddictionQuery(Context mContext, PluginResultHandler mHandler) {
        if (mHandler == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====antiAddictionQuery====的回调函数为null,请初始化");
            }
        } else {
            try {
                super.invoke(
                        super.getDeclaredMethod("doSdkAntiAddictionQuery",
                                Context.class, PluginResultHandler.class),
                        mContext, mHandler);
            } catch (NoSuchFunctionException e) {
                if (SkynetConfig.DEBUG_VERSION)
                    Log.e(TAG, "====antiAddictionQuery====没有实现该函数");
            }
        }

    }

    public void realNameRegister(Context mContext, PluginResultHandler mHandler) {
        if (mHandler == null) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(TAG, "====realNameRegister====的回调函数为null,请初始化");
            }
        } else {
            try {
                super.invoke(
                        super.getDeclaredMethod("doSdkRealNameRegister",
                                Context.class, PluginResultHandler.class),
                        mContext, mHandler);
            } catch (NoSuchFunctionException e) {
                if (SkynetConfig.DEBUG_VERSION)
                    Log.e(TAG, "====realNameRegister====没有实现该函数");
            }
        }

    }

    public void submitExtendData(Context mContext, String data) {
        try {
            // Forwards under the name "submitExtraData" with only the String; mContext is not
            // passed on.
            super.invoke(
                    super.getDeclaredMethod("submitExtraData",
                            String.class), data);

        } catch (NoSuchFunctionException e) {
            if (SkynetConfig.DEBUG_VERSION)
                Log.e(TAG, "====submitExtendData====没有实现该函数");
        }
    }

    public boolean isNeedChangeAccountButton() {

        // Stays false when no implementation exists; otherwise the invoked result is cast to
        // Boolean.
        boolean result = false;
        try {
            Object obj = super.invoke(super.getDeclaredMethod("isNeedChangeAccountButton"), new Object[]{});
            result = (Boolean) obj;
        } catch (NoSuchFunctionException e) {
            // 渠道未实现时返回false
        }
        return result;

    }

    public boolean isNeedEnterGameCenterButton() {

        boolean result = false;
        try {
            Object enterGameCenter = super.invoke(super.getDeclaredMethod("isNeedEnterGameCenterButton"), new Object[]{});
            result = (Boolean) enterGameCenter;

        } catch (NoSuchFunctionException e) {
            // 渠道未实现时返回false
        }
        return result;
    }


    public void queryMyInfo(PluginResultHandler mHandler) {
        try {
            // A missing implementation only prints the stack trace, and mHandler is not called.
            super.invoke(
                    super.getDeclaredMethod("queryMyInfo", PluginResultHandler.class),
                    mHandler);

        } catch (NoSuchFunctionException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录模式接口
     *
     * @param callback 回调
     */
    public void openLoginView(final Activity activity, String extraInfo, String loginName, PluginResultHandler callback) {
        // A null activity is reported to the callback as ERROR with the message "activity is
        // null", and no login is attempted.
        if (activity == null) {
            callback.onHandlePluginResult(new PluginResult(
                    PluginResult.Status.ERROR, "activity is null"));
            return;
        }
        // The wrapper saves the login's account data into loginOauthInfo and sends an
        // "af_type"="login" bundle through setExtraBundle before passing the result on.
        PluginResultHandler mHandler = new OpenLoginViewHandler(this, callback);

        if (DeviceUtils.isNetworkAvailable(activity)) {
            // Login is handed to MultiUserManager, not invoked by name like the other forwards.
            MultiUserManager.getInstance().login(activity, loginName, mHandler);
        } else {
            // With no network the user sees a toast, and callback hears ERROR.
            android.util.Log.d(TAG, "not  net");
            Toast.makeText(activity, "\u7121\u7db2\u7d61\u9023\u63a5", Toast.LENGTH_SHORT).show();
            callback.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, "not net"));
        }
    }
}
