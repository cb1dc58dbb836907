/*
 * Singleton front end that routes game calls for login, payment, sharing, friend lists and
 * Activity and Application lifecycle events to the channel plugin returned by
 * ApiPlugin.getInstace(). Work that needs the UI is posted to sMainHandler as small runnables.
 * Their results come back through handler classes that post ResultDispatchRunnable through this
 * manager. Login state lives in LoginManager, and per-action timestamps drop repeat calls that
 * arrive within 2000 ms. onInitialize must run first, because it sets configStore and reflector.
 * setInitListener then starts the plugin, marks the manager initialized when the plugin answers,
 * and replays any login calls that were queued before that.
 */
package com.dornero.android.joint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.s1.billing.google.GooglePriceQuery;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.PendingCallQueue;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;
import com.s1.lib.plugin.interfaces.IUser;
import com.s1.lib.plugin.interfaces.JointMangerAbstract;
import com.s1.lib.utils.DeviceUtils;
import com.s1.lib.utils.KeyValueStore;
import com.s1.lib.utils.NoSuchFunctionException;
import com.s1.lib.utils.SignUtils;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.login.LoginManager;
import com.dornero.android.joint.multi.MultiUserManager;
import com.dornero.android.joint.multi.PayFactory;
import com.dornero.android.joint.pay.PayManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class JointManager extends JointMangerAbstract {
    /**
     * Read only through getPayMethod.
     */
    public int PayMethod;
    /**
     * Rebuilt by MultiPayResultHandler from the last successful payment-method verification and
     * handed to PaymentTypeDialog.
     */
    ArrayList<String> paymentMethodIds;
    /**
     * Holds the final price of the most recent openPaymentView call with paymentType 244.
     */
    float googlePrice = 0;
    /**
     * Also read by the result handler classes for their debug logs.
     */
    String logTag = "JointManager";
    private List<String> methodNames;
    private ResourceConfig configStore;
    /**
     * The PendingCallQueue singleton, assigned in onInitialize; login calls made before
     * initialization are stored here for replay.
     */
    private PendingCallQueue reflector;
    int reserved = 0;
    /**
     * Each timestamp guards one action. A call is dropped when fewer than minIntervalMs have
     * passed since the last accepted call of that action; lastLoginTime is shared by the two login
     * entry points.
     */
    private long lastLoginTime = 0;
    long lastChargeTime = 0;
    private long lastChoosePaymentTime = 0;
    private long lastShareTime = 0;
    private long lastSendRequestTime = 0;
    private final int minIntervalMs = 2000;
    // 标记 SDK 是否已经完成初始化
    boolean initialized = false;

    /**
     * A zero-length array used only as the monitor for creating the singleton.
     */
    private static byte[] LOCK = new byte[0];
    /**
     * volatile lets a thread that skips the lock still see a fully constructed instance.
     */
    private static volatile JointManager instance = null;

    /**
     * Creates ResourceConfig only once, so later calls with another context keep the first one.
     */
    public void initCfgConfigFile(Context con) {
        if (configStore == null) {
            configStore = new ResourceConfig(con);
        }
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second null
     * check stops two racing threads from each creating one.
     */
    public static JointManager getInstance() {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new JointManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void initSdk(Context activity, final PluginResultHandler cb) {
        // The login flag is cleared before the plugin starts, so a fresh initialization never
        // reports a stale login.
        LoginManager.getInstance().setLoggedIn(false);
        ApiPlugin.getInstace().initialize(activity, null, cb);
    }

    /**
     * Completion hook passed with requestConfig into ConfigRetryCallback.
     */
    interface RequestCallback {
        void onComplete();
    }

    // 获取支付渠道信息
    final void requestConfig(final String method, final HashMap<String, Integer> params, final RequestCallback cb) {
        // The GET goes to the feed URL plus "payInfos". ConfigRetryCallback receives the method
        // name and params with cb, so it decides what happens after the response.
        String path = SkynetConfig.SKYNET_FEED_URL + "payInfos";
        requestOauth("GET", path, params, new ConfigRetryCallback(this,cb,method,params));
    }

    public String getLoginType() {
        // Reads "platform_type" from configStore, which is null until initCfgConfigFile or
        // onInitialize has run.
        return this.getConfig("platform_type");
    }

    public String getPluginSdkClassName() {
        return this.getConfig("plugin_sdk_class_name");
    }

    @Override
    public void showChargeView(Activity activity, String payInfo, String serverID, float money, String item, PluginResultHandler prh) {
        // 若当前还未登录则告知用户 仍然需要登录后才能进行充值动作。
        if (!LoginManager.getInstance().isLoggedIn()) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(logTag, "plugin sdk has not login.");
            }
            // When the user is not logged in, the cancel is posted to the main thread and the call
            // stops. lastChargeTime is not updated, so a retry after logging in is not throttled.
            sMainHandler.post(new NoLoginCancelJob(this, prh));
            return;
        }

        // A second charge within 2000 ms of an accepted one returns silently, and prh gets no
        // callback at all.
        if (System.currentTimeMillis() - lastChargeTime < minIntervalMs) {
            return;
        }
        lastChargeTime = System.currentTimeMillis();
        ApiPlugin currentPlugin = ApiPlugin.getInstace();
        HashMap<String, String> goodsInfo = SkynetCache.get().getGoodsInfo(item);
        float chargePrice = money;
        float localeMoney = -1;
        // A cached goods entry overrides the money argument. If its "price" is missing or is not a
        // number, localeMoney stays -1, so chargePrice becomes -1.
        if (goodsInfo != null) {
            try {
                localeMoney = Float.valueOf(goodsInfo.get("price"));
            } catch (Exception e) {
            }
            if (SkynetConfig.DEBUG_VERSION) {
                Log.d(logTag, "price:" + localeMoney);
            }
            chargePrice = localeMoney;
        }

        HashMap<String, String> payParams = new HashMap<String, String>();
        // The local order id is "3" followed by a unique id. It is sent as product_id and also
        // given to WapPayCallback so the result can be matched to this order.
        String productId = "3" + SignUtils.createUniqueId();// 本地商品订单的ID
        payParams.put("product_id", productId);
        payParams.put("extral_info", payInfo);
        payParams.put("server_id", serverID);
        payParams.put("product_name", item);

        HashMap<String, String> extParams = currentPlugin.getExtParams(activity);
        if (extParams != null) {
            // Plugin extras are merged after the fixed keys, so an extra with the same name, for
            // example "server_id", overwrites the value set above.
            payParams.putAll(extParams);
        }

        float minCfgMoney = chargePrice;
        int DialogFlag = 8;
        // The payment method comes from the plugin, not from the caller. WapPayCallback receives
        // the original money argument, while PayManager receives the possibly overridden price.
        PayManager.getInstance().pay(currentPlugin.getPaymentMethod(), DialogFlag, minCfgMoney, payParams, new WapPayCallback(this,money,item,serverID,payInfo,productId,prh,currentPlugin,activity));
    }

    /**
     * A null cb is skipped. Otherwise the result is posted, so the handler runs later rather than
     * inside this call.
     */
    void dispatchResult(PluginResultHandler cb, Status status, Object obj) {
        if (cb != null) {
            post(new ResultDispatchRunnable(this, cb, status, obj));
        }
    }

    @Override
    public void showLoginView(final Activity context, final String extras, final PluginResultHandler listener) {
        // lastLoginTime is shared with openLoginView. The timestamp is set after the init check,
        // so a call that is only queued leaves the 2000 ms window to its replay.
        if (System.currentTimeMillis() - lastLoginTime < minIntervalMs) {
            return;
        }

        // The call is stored with its exact parameter types so PendingCallQueue can invoke it
        // reflectively. The replay enters this method again, so the throttle and the init check
        // both run a second time.
        if (!getInstance().hasFinishInit()) {
            // 初始化未完成时先记下调用，初始化完成后再执行
            reflector.addPendingCall(getClass(), this, "showLoginView"
                    , new Class[]{Activity.class, String.class, PluginResultHandler.class}, new Object[]{context, extras, listener});
            return;
        }
        lastLoginTime = System.currentTimeMillis();

        // The login view itself is opened by ShowLoginViewRunnable on the main thread.
        sMainHandler.post(new ShowLoginViewRunnable(this, context, extras, listener));
    }

    @Override
    public void logout(final Context context, final PluginResultHandler prh) throws NoSuchFunctionException {
        try {
            // The login flag is cleared only when the plugin's logout returns normally. A missing
            // implementation is rethrown with a channel-specific message, and the flag stays set.
            ApiPlugin.getInstace().logout(context, prh);
        } catch (NoSuchFunctionException e) {
            e.printStackTrace();
            throw new NoSuchFunctionException("logout->该渠道还未实现此方法!");
        }
        LoginManager.getInstance().setLoggedIn(false);
    }

    @Override
    public void changeAccount(final Activity activity, final PluginResultHandler prh) {
        // The account switch runs on the main thread through ChangeAccountRunnable.
        sMainHandler.post(new ChangeAccountRunnable(this, activity, prh));
    }

    @Override
    public void exit(Context context, final PluginResultHandler cb) {
        if (LoginManager.getInstance().isLoggedIn()) {
            // ExitResultHandler wraps cb, so the plugin's exit answer goes through this manager
            // before reaching the caller.
            ApiPlugin.getInstace().exit(context, new ExitResultHandler(this, cb));
        } else {
            // Without a login, CANCEL is delivered synchronously on the calling thread, so cb must
            // not be null here.
            cb.onHandlePluginResult(new PluginResult(Status.CANCEL));
        }

    }

    @Override
    public void notifyLogout() {
        LoginManager.getInstance().setLoggedIn(false);
    }

    @Override
    public void enterPlatform(Context act, final PluginResultHandler cb) {
        Map<String, Object> userInfo = new HashMap<String, Object>();
        // The stored plugin user id and name are passed to the dashboard under the keys "id" and
        // "name".
        userInfo.put("id", KeyValueStore.get("plugin_user_id"));
        userInfo.put("name", KeyValueStore.get("plugin_user_name"));
        ApiPlugin.getInstace().showDashboard(act, userInfo, cb);
    }

    public boolean hasFinishInit() {
        return initialized;
    }

    @Override
    protected void onInitialize(Context context) {
        initCfgConfigFile(context);
        reflector = PendingCallQueue.getInstance();
    }

    @Override
    public void setInitListener(final PluginResultHandler listener) {
        PluginResultHandler initListener = new PluginResultHandler() {
            @Override
            public void onHandlePluginResult(PluginResult pr) {
                // The flag is set before the replay so that replayed login calls pass
                // hasFinishInit instead of queuing themselves again.
                initialized = true;
                // 执行初始化完成前记下的调用
                PendingCallQueue.getInstance().invokePendingCalls();
                if (listener != null) {
                    listener.onHandlePluginResult(pr);
                }
            }
        };

        // The plugin starts with whatever activity SkynetCache holds at this moment, so
        // setCurrentActivity should have been called before this.
        initSdk(SkynetCache.get().getCurrentActivity(), initListener);
    }

    @Override
    public boolean hasMethod(String commandName) {
        // The plugin's method list is fetched on the first query and cached for every later query.
        if (methodNames == null) {
            methodNames = ApiPlugin.getInstace().getMethodNames();
        }
        return methodNames.contains(commandName);
    }

    @Override
    public void setCurrentActivity(Activity activity) {
        SkynetCache.get().setCurrentActivity(activity);
        // 展示悬浮窗
        if (LoginManager.getInstance().isLoggedIn()) {
            try {
                ApiPlugin.getInstace().showFloatView(activity);
            } catch (NoSuchFunctionException e) {
                e.printStackTrace();
            }
        }
    }

    String getConfig(String key) {
        return configStore.getString(key);
    }

    void requestOauth(String method, String url, HashMap<String, ?> params, ResponseCallback cb) {
        // The request runs on the ServerRequest executor, off the calling thread, and cb is handed
        // to HttpRequestRunnable.
        HttpRequestRunnable rq = new HttpRequestRunnable(this, method, url, params, cb);
        ServerRequest.getExecutor().execute(rq);
    }

    @Override
    public void setExtraBundle(Bundle bundle) {
        ApiPlugin.getInstace().setExtraBundle(bundle);
    }

    @Override
    public void setExtraObject(Object object) {
        ApiPlugin.getInstace().setExtraObject(object);
    }

    @Override
    public void submitExtendData(Activity activity, String data) {
        ApiPlugin.getInstace().submitExtendData(activity, data);
    }

    @Override
    public Object getExtendValue(String keyStr) {
        return LoginManager.getInstance().getLoginInfo(keyStr);
    }

    @Override
    public void queryMyInfo(PluginResultHandler prh) {
        ApiPlugin.getInstace().queryMyInfo(prh);
    }

    @Override
    public void realNameRegister(Activity activity, PluginResultHandler prh) {
        ApiPlugin.getInstace().realNameRegister(activity, prh);
    }

    @Override
    public void antiAddictionQuery(Activity activity, PluginResultHandler prh) {
        ApiPlugin.getInstace().antiAddictionQuery(activity, prh);
    }

    @Override
    public void releaseSdkResource(Context context) {
        ApiPlugin.getInstace().releaseSdkResource(context);
        LoginManager.getInstance().setLoggedIn(false);
    }

    @Override
    public void onNewIntent(Intent intent) {
        ApiPlugin.getInstace().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode,
                                 int resultCode, Intent data) {
        ApiPlugin.getInstace().onActivityResult(requestCode, resultCode, data);
    }


    private static Object invokePluginMethod(String jointName, String memberName, Class<?>[] pTypes, Object[] pValues) {
        // Looks up the named plugin in the default PluginManager and invokes the member
        // reflectively with the given parameter types and values.
        PluginManager pm = PluginManager.getDefault(null);
        Object ret = pm.findPlugin(jointName).invoke(memberName, pTypes, pValues);
        return ret;
    }

    // ==========================================================================
    // Activity's life cycle
    // ==========================================================================
    @Override
    public void onDestroy(Activity activity) {
        ApiPlugin.getInstace().onDestroy(activity);
    }

    @Override
    public void onStop(Activity activity) {
        ApiPlugin.getInstace().onStop(activity);
    }

    @Override
    public void onPause(Activity activity) {
        ApiPlugin.getInstace().onPause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        ApiPlugin.getInstace().onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        ApiPlugin.getInstace().onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        ApiPlugin.getInstace().onRestart(activity);
    }

    @Override
    public void onSaveInstanceState(Activity activity, Bundle outState) {
        ApiPlugin.getInstace().onSaveInstanceState(activity, outState);
    }

    // ==========================================================================
    // Application 's life cycle
    // ==========================================================================
    @Override
    public void onApplicationCreate(Context context) {
        // These lines log at error level even in release builds, unlike the debug-gated logs
        // elsewhere.
        Log.e(logTag, "====begin to Skynet onApplicationCreate======");
        ApiPlugin.getInstace().onApplicationCreate(context);
        Log.e(logTag, "====end to Skynet onApplicationCreate======");
    }

    @Override
    public void attachBaseContext(Context context, String sdkKey) {
        ApiPlugin.getInstace().attachBaseContext(context);
    }

    // ==========================================================================
    // Other life cycles which has bundle param
    // ==========================================================================
    @Override
    public void onCreate(Activity activity, Bundle bundle) {
        ApiPlugin.getInstace().onCreate(activity, bundle);
    }

    @Override
    public void dismissFloatView(Activity activity) {
        try {
            ApiPlugin.getInstace().dismissFloatView(activity);
        } catch (NoSuchFunctionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setApiCurrentContext(Activity context) {
        ApiPlugin.getInstace().setApiCurrentContext(context);
    }

    @Override
    public void showFloatView(Activity activity) {
        try {
            ApiPlugin.getInstace().showFloatView(activity);
        } catch (NoSuchFunctionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setGamePauseHandler(Activity activity, PluginResultHandler handler) {
        try {
            ApiPlugin.getInstace().setGamePauseHandler(activity, handler);
        } catch (NoSuchFunctionException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setCharegeOnce(boolean charegeOnce) {
        ApiPlugin.getInstace().setCharegeOnce(charegeOnce);
    }

    @Override
    public boolean isNeedChangeAccountButton() {
        return ApiPlugin.getInstace().isNeedChangeAccountButton();
    }

    @Override
    public boolean isNeedEnterGameCenterButton() {
        return ApiPlugin.getInstace().isNeedEnterGameCenterButton();
    }

    @Override
    public boolean getLoginStatus(Context context) {
        try {
            // When the network is down, the user sees a toast and false is returned before the
            // login flag is read. If the network check itself throws, the error is printed and the
            // login flag decides the result.
            if (!DeviceUtils.isNetworkConnected(context)) {

                Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return LoginManager.getInstance().isLoggedIn();
    }

    /**
     * 获取登录的方法
     *
     * @return 已登录时返回当前的登录方法，未登录或网络连接已断开时返回 -1
     */
    @Override
    public int getLoginMethod(Context context) {
        try {
            if (!DeviceUtils.isNetworkConnected(context)) {

                Toast.makeText(context, "网络连接已断开", Toast.LENGTH_SHORT).show();
                return -1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Calling getLoginStatus repeats the network check, which is already known to pass here,
        // and then reads the login flag.
        if (this.getLoginStatus(context)) {
            return LoginManager.getInstance().getLoginType();
        } else {
            return -1;
        }
    }

    @Override
    public void openLoginView(Activity context, String extras, String loginMethod, PluginResultHandler listener) {
        if (context == null) {
            // A null activity is reported synchronously as ERROR, so the listener must be non-null
            // on this path.
            listener.onHandlePluginResult(new PluginResult(Status.ERROR, "activity is null"));
        } else {
            // lastLoginTime is shared with showLoginView, so a showLoginView accepted within the
            // last 2000 ms also blocks this call.
            if (System.currentTimeMillis() - lastLoginTime < minIntervalMs) {
                return;
            }

            if (!getInstance().hasFinishInit()) {
                // 初始化未完成时先记下调用，初始化完成后再执行
                reflector.addPendingCall(getClass(), this, "openLoginView"
                        , new Class[]{Activity.class, String.class, String.class, PluginResultHandler.class}
                        , new Object[]{context, extras, loginMethod, listener});
                return;
            }
            lastLoginTime = System.currentTimeMillis();

            sMainHandler.post(new OpenLoginTask(this, context, extras, loginMethod, listener));
        }
    }

    @Override
    public void getSupportUser(Activity context, PluginResultHandler listener) {

        ArrayList<IUser> userList = MultiUserManager.getInstance().getSupportedUsers();
        // Returned unchanged when the list is null or empty.
        String userResult = "{users:[]}";

        if (userList != null && !userList.isEmpty()) {

            StringBuilder userNames = new StringBuilder();

            for (int i = 0; i < userList.size(); ++i) {
                // Labels are wrapped in quotes without escaping. With labels A and B the result is
                // {users:["A","B"]}, where the key has no quotes.
                String userName = String.valueOf(userList.get(i).getLabel());

                userNames.append("\"").append(userName).append("\"");
                if (i != userList.size() - 1) {
                    userNames.append(",");
                }
            }
            userResult = String.format("{users:[%s]}", userNames);
        }
        if (listener != null) {
            // Delivered synchronously on the calling thread, not posted.
            listener.onHandlePluginResult(new PluginResult(Status.OK, userResult));
        }
    }

    @Override
    public int getPayMethod() {
        return this.PayMethod;
    }

    @Override
    public void openPaymentView(Activity context, Map<String, Object> data, PluginResultHandler listener) {
        // 若当前还未登录则告知用户 仍然需要登录后才能进行充值动作。

        if (!LoginManager.getInstance().isLoggedIn()) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(logTag, "plugin sdk has not login.");
            }
            sMainHandler.post(new NoLoginCancelJob(this, listener));
            return;
        }

        if (System.currentTimeMillis() - lastChargeTime < minIntervalMs) {
            return;
        }
        lastChargeTime = System.currentTimeMillis();

        // data must hold a Float under "price" and an Integer under "paymentType". A missing or
        // differently typed value fails here with a cast or unboxing exception.
        float chargeMoney = Float.valueOf((Float) data.get("price"));
        String payInfo = (String) data.get("extraInfo");
        String serverID = (String) data.get("serverId");
        String item = (String) data.get("productName");
        int paymentType = (Integer) data.get("paymentType");
        String currency = (String) data.get("currency");
        // The key is read as "poductId", spelled that way, and its value is later sent as
        // p_identifier.
        String poductId = (String) data.get("poductId");


        ApiPlugin currentPlugin = ApiPlugin.getInstace();

        HashMap<String, String> goodsInfo = SkynetCache.get().getGoodsInfo(item);
        float chargePrice = chargeMoney;
        float localeMoney = -1;
        // The same cache rule applies as in showChargeView: a cached entry replaces the price, and
        // an unparsable price becomes -1.
        if (goodsInfo != null) {
            try {
                localeMoney = Float.valueOf(goodsInfo.get("price"));
            } catch (Exception e) {
            }
            if (SkynetConfig.DEBUG_VERSION) {
                Log.d(logTag, "price:" + localeMoney);
            }
            chargePrice = localeMoney;
        }

        float payMoney = chargePrice;


        // 若为 google 支付, 则由查询的结果来决定本次支付的价格
        if (paymentType == 244) {
            GooglePriceQuery googleMgr = new GooglePriceQuery();
            float historyPrice = googleMgr.getPrice(context, poductId);
            if (historyPrice > 0) {
                payMoney = historyPrice;
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.d(logTag, "Google price:" + historyPrice);
                }
            }
        }

        if (paymentType == 244) {
            googlePrice = payMoney;
        }

        HashMap<String, String> payParams = new HashMap<String, String>();
        String productId = "3" + SignUtils.createUniqueId();// 本地商品订单的ID
        payParams.put("product_id", productId);
        payParams.put("extral_info", payInfo);
        payParams.put("server_id", serverID);
        payParams.put("product_name", item);
        payParams.put("currency", currency);
        // The amount is sent as text, so 4.99f becomes "4.99".
        payParams.put("charge_amount", String.valueOf(payMoney));
        payParams.put("p_identifier", poductId);

        HashMap<String, String> extParams = currentPlugin.getExtParams(context);
        if (extParams != null) {
            payParams.putAll(extParams);
        }

        float minCfgMoney = payMoney;
        int DialogFlag = 8;
        // PayOrderCallback receives the original data map and the generated order id, and its
        // PayOrderResultHandler relays the outcome to listener.
        PayManager.getInstance().pay(paymentType, DialogFlag, minCfgMoney, payParams, new PayOrderCallback(this, paymentType, data, productId, payInfo, serverID, listener, context));
    }

    @Override
    public void getSupportPayment(Activity activity, final PluginResultHandler listener) {
        PayFactory.getInstance().verifyPayMethods(activity, new PluginResultHandler() {

            @Override
            public void onHandlePluginResult(PluginResult pr) {
                if (pr.getStatus() == Status.OK) {
                    ArrayList<IPay> list = (ArrayList<IPay>) pr.getRawMessage();

                    // The result stays an empty string, not an empty JSON object, when the
                    // verified list is null or empty.
                    String result = "";
                    if (list != null && !list.isEmpty()) {

                        StringBuilder paymentNames = new StringBuilder();

                        for (int i = 0; i < list.size(); ++i) {
                            String payMethodID = String.valueOf(list.get(i).getMethodId());

                            // With method ids 1 and 5 the result is {"payments":["1","5"]}.
                            paymentNames.append("\"").append(payMethodID).append("\"");
                            if (i != list.size() - 1) {
                                paymentNames.append(",");
                            }
                        }
                        result = String.format("{\"payments\":[%s]}", paymentNames);
                        if (SkynetConfig.DEBUG_VERSION) {
                            Log.d(logTag, "result=" + result);
                        }
                    }
                    if (listener != null) {
                        listener.onHandlePluginResult(new PluginResult(Status.OK, result));
                    }
                } else {
                    if (listener != null) {
                        // Any status other than OK is passed on as ERROR with the original
                        // message.
                        listener.onHandlePluginResult(new PluginResult(Status.ERROR, pr.getMessage()));
                    }
                }
            }
        });
    }

    @Override
    public void openShareView(final Activity context, String shareType, final Map<String, Object> data, PluginResultHandler listener) {
        if (context == null) {
            listener.onHandlePluginResult(new PluginResult(Status.ERROR, "activity is null"));
        } else {
            // Only share calls are throttled here. The null-activity check comes first, so a null
            // activity never sets lastShareTime.
            if (System.currentTimeMillis() - lastShareTime < minIntervalMs) {
                return;
            }
            lastShareTime = System.currentTimeMillis();

            // The share is handed to ShareRunnable on the main thread, and results come back
            // through ShareResultHandler.
            sMainHandler.post(new ShareRunnable(this, listener, context, shareType, data));
        }
    }

    @Override
    public void openSendRequestView(Activity context, String SendRequesType, final Map<String, Object> data, PluginResultHandler listener) {
        // There is no null-activity check here, unlike share, login and payment choice. context
        // goes to SendRequestRunnable as given.
        if (System.currentTimeMillis() - lastSendRequestTime < minIntervalMs) {
            // Requests within 2000 ms of an accepted one are dropped with no callback.
            return;
        }
        lastSendRequestTime = System.currentTimeMillis();

        sMainHandler.post(new SendRequestRunnable(this, listener, context, SendRequesType, data));
    }

    @Override
    public void openChoosePaymentView(final Activity activity, final Map<String, Object> data, final PluginResultHandler listener) {
        if (activity == null) {
            listener.onHandlePluginResult(new PluginResult(Status.ERROR, "activity is null"));
        } else {
            // 若当前还未登录则告知用户 仍然需要登录后才能进行充值动作。
            if (!LoginManager.getInstance().isLoggedIn()) {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.e(logTag, "plugin sdk has not login.");
                }
                // Uses NoLoginCancelRunnable, while the charge paths use NoLoginCancelJob and
                // getFriendList uses NoLoginCancelTask.
                sMainHandler.post(new NoLoginCancelRunnable(this, listener));
                return;
            }

            // The throttle is checked after the login check, so calls refused for lack of login do
            // not start the 2000 ms window.
            if (System.currentTimeMillis() - lastChoosePaymentTime < minIntervalMs) {
                return;
            }
            lastChoosePaymentTime = System.currentTimeMillis();
            // MultiPayRunnable performs the verification on the main thread, and
            // MultiPayResultHandler then shows the choice dialog.
            sMainHandler.post(new MultiPayRunnable(this, activity, listener, data));
        }
    }

    @Override
    public void getFriendList(Activity context, String FriendListType, PluginResultHandler listener) {
        if (context == null) {
            listener.onHandlePluginResult(new PluginResult(Status.ERROR, "activity is null"));
        } else {
            // 若当前还未登录则告知用户 仍然需要登录后才能进行后续动作。
            if (!LoginManager.getInstance().isLoggedIn()) {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.e(logTag, "plugin sdk has not login.");
                }
                sMainHandler.post(new NoLoginCancelTask(this, listener));
                return;
            }

            // Friend-list calls are not throttled, so each call posts its own FriendListRunnable.
            sMainHandler.post(new FriendListRunnable(this, listener, context, FriendListType));
        }
    }

    @Override
    public void FacebookEventReport(Bundle bundle) {

        // The event bundle is passed to FacebookEventRunnable on the main thread.
        sMainHandler.post(new FacebookEventRunnable(this, bundle));

    }
}
