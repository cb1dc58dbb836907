/*
 * Drives the Skynet channel SDK from the IMSDK layer through static calls: setting the shared
 * activity, initializing Skynet with nine string parameters, showing and hiding its floating view,
 * asking for runtime permissions, showing activation, reading the sub-channel, exiting the game
 * and forwarding Facebook events. Most calls read T.mGlobalActivityUpToDate. initialize sets it
 * and exitGame clears it, so initialize must run first. Results reach callers through
 * LDTools.imsdkCallBack: 1 for success, 11 for a missing activity or bad parameters, and 9999 for
 * Skynet errors.
 */
package com.tencent.imsdk.android.extend.ld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.talvetro.plugin.Permissions.PermissionsHelper;
import com.talvetro.plugin.Permissions.onPermissionsResultLister;
import com.dornero.android.Skynet;
import com.dornero.android.SkynetSettings;
import com.tencent.imsdk.android.LDProxyActivity;
import com.tencent.imsdk.android.LDTools;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.config.IMSDKConfig;
import com.tencent.imsdk.android.base.IMSDKErrCode;
import com.tencent.imsdk.android.base.IMSDKFuse;
import com.tencent.imsdk.android.tools.InnerStat;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static, so every instance and every caller shares mSTBuilder and the
 * permission proxy reference.
 */
public class LDExtend {

    //init params num
    private static final int INIT_PARAMS_NUM = 9;
    /**
     * Each constructor call with a non-null context replaces this builder, so readers always see
     * the most recent one.
     */
    public static InnerStat.Builder mSTBuilder = null;
    /**
     * Set when the permission proxy is created, then finished after the permission result or on
     * destroy; being static, a second overlapping request overwrites the first one's reference.
     */
    private static Activity proxyActivity; //代理Activity

    /**
     * Creating an instance only builds the stat builder and reports one init event; a null context
     * leaves mSTBuilder unchanged.
     */
    public LDExtend(Context ctx) {
        if (null != ctx) {
            mSTBuilder = new InnerStat.Builder(ctx.getApplicationContext(), "2.0.7",
                    "ld_extend", "Init<IMSDKLDExtend>");
            mSTBuilder.create().reportEvent();
        }
    }

    /**
     * 开启悬浮窗
     */
    public static void showFloatView() {
        // Without a live activity the caller gets code 11 and Skynet is never called.
        if (!LDTools.isActivityExist(T.mGlobalActivityUpToDate)) {
            LDTools.imsdkCallBack(11,
                    "activity showFloatView not init", null, " showFloatView()");
            return;
        }
        // Exceptions from Skynet are only printed, so no result reaches the caller in that case.
        try {
            Skynet.showFloatView(T.mGlobalActivityUpToDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 关闭悬浮窗
     */
    public static void dismissFloatView() {
        // Same guard and error handling as showFloatView, with its own stage text.
        if (!LDTools.isActivityExist(T.mGlobalActivityUpToDate)) {
            LDTools.imsdkCallBack(11,
                    "activity dismissFloatView not init", null,
                    " dismissFloatView()");
            return;
        }
        try {
            Skynet.dismissFloatView(T.mGlobalActivityUpToDate);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The activity is stored globally before anything else, so later calls see it even if config
     * setup fails. Because && short-circuits, IMSDKFuse is initialized only when IMSDKConfig
     * succeeds, and true is returned only when both succeed. A null activity is logged and yields
     * false.
     */
    @SuppressWarnings("unused")
    public static boolean initialize(@NonNull Activity activity) {
        boolean result = false;
        if (null == activity) {
            IMLogger.e("ldextend init activity is null");
        } else {
            T.mGlobalActivityUpToDate = activity;
            IMSDKErrCode.initialize(activity.getApplicationContext());
            if(IMSDKConfig.initialize(activity)
                    && IMSDKFuse.initialize(activity)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * SDK 初始化
     */
    public static void prepare(final IMSDKResultListener<IMSDKResult> listener, String... args) {
        // args is read in fixed order: two values for the SkynetSettings constructor, then
        // Facebook-ad flag, mycard environment, Google key, AppsFlyer key, activation flag, WeChat
        // app id and WeChat secret.
        try {
            // If the activity check, the T.ckNonEmpty check or the count check against
            // INIT_PARAMS_NUM (9) trips, the call ends with code 11 before any listener is set.
            if (!LDTools.isActivityExist(T.mGlobalActivityUpToDate)
                    || T.ckNonEmpty(args)
                    || args.length != INIT_PARAMS_NUM) {
                LDTools.imsdkCallBack(11,
                        "prepare req params error or not init", listener, " prepare isinit()");
                return;
            }
            // The listener is registered before initialize so Skynet's outcome reaches the caller,
            // with 1 on success and 9999 with the error text on failure.
            Skynet.setInitListener(new Skynet.InitListener() {
                @Override
                public void onSuccess() {
                    LDTools.imsdkCallBack(1,
                            "prepare  success!", listener, "initListener onSuccess()");
                }

                @Override
                public void onError(String error) {
                    LDTools.imsdkCallBack(9999,
                            " prepare onError!! rsp = " + error,
                            listener, "initListener onError()");
                }
            });
            // args[1] is kept in LDTools as well as passed into the settings.
            LDTools.INIT_SECRET = args[1];
            // init param
            final SkynetSettings settings = new SkynetSettings(args[0], args[1]);
            final HashMap<String, Object> settingParams = settings.getParams();
            // parseBoolean gives true only for "true" in any case, and args[3] must parse as an
            // int or NumberFormatException lands in the catch as 9999; for example "false" and "1"
            // store false and 1.
            settingParams.put("isFBAdv", Boolean.parseBoolean(args[2]));
            settingParams.put("mycard_environment", Integer.parseInt(args[3]));
            settingParams.put("GoogleBace64Key", args[4]);
            settingParams.put("APPSFLYER_DEV_KEY", args[5]);
            // Unlike args[2], the activation flag is stored as the raw string.
            settingParams.put("isActivation", args[6]);
            settingParams.put("WECHAT_APP_ID", args[7]);
            settingParams.put("WECHAT_APP_SECRET", args[8]);
            // Initialization is posted to the UI thread, so prepare returns before it finishes and
            // the outcome arrives only through the init listener.
            if (T.mGlobalActivityUpToDate != null) {
                T.mGlobalActivityUpToDate.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Skynet.initialize(T.mGlobalActivityUpToDate, settings);
                    }
                });
            } else {
                IMLogger.w("Activity is null");
            }
        } catch (Exception e) {
            // This catch covers exceptions thrown while checking and building settings; anything
            // thrown later inside the posted runnable does not pass through it.
            LDTools.imsdkCallBack(9999,
                    "ldextend Skynet.initialize throw exception = " + e.getMessage(),
                    listener, "Skynet.initialize()");
        }
    }

    /**
     * 权限验证
     */
    public static void requestPermissions(final IMSDKResultListener<IMSDKResult> listener,
                                          final String perName, final String title) {
        // perName is a comma-separated list split without trimming; for example "A,B" requests A
        // and B. An empty name or a missing activity gives code 11.
        if (!LDTools.isActivityExist(T.mGlobalActivityUpToDate)
                || T.ckIsEmpty(perName)) {
            LDTools.imsdkCallBack(11,
                    "checkSelfPermission perName null or activity not init", listener,
                    " checkSelfPermission start");
        } else {
            // The request runs inside a proxy activity, whose lifecycle and permission callbacks
            // are routed to the callback object below.
            LDProxyActivity.registerLDCycle(T.mGlobalActivityUpToDate, new LDProxyActivity.LDCycleCallback() {
                @Override
                protected void onActivityCreate(Bundle bundle, final Activity activity) {
                    try {
                        proxyActivity = activity;
                        final String[] reqPermissions = perName.split(",");
                        PermissionsHelper.getPermissionsHelper()
                                .onPermissionsAuthorization(proxyActivity, reqPermissions, title, "",
                                        false, new onPermissionsResultLister() {
                                            @Override
                                            public void onPermissionsResult(@NonNull Bundle bundle) {
                                                // Each requested permission whose bundle entry is
                                                // not PERMISSION_GRANTED is collected: none gives
                                                // code 1, otherwise code 2 with the list text, for
                                                // example "[B]".
                                                ArrayList<String> notPermsList = new ArrayList<>();
                                                for (int i = 0; i < reqPermissions.length; i++) {
                                                    String perName = reqPermissions[i];
                                                    int rst = bundle.getInt(perName);
                                                    //如果 不为权限申请成功,返回未申请权限的列表
                                                    if (rst != PackageManager.PERMISSION_GRANTED) {
                                                        notPermsList.add(perName);
                                                    }
                                                }

                                                if (notPermsList.size() == 0) {
                                                    LDTools.imsdkCallBack(1,
                                                            "requestPermissions Succeed",
                                                            listener, "onPermissionsResult()");
                                                } else {
                                                    LDTools.imsdkCallBack(2,
                                                            notPermsList.toString(),
                                                            listener, "onPermissionsResult()");
                                                }
                                                // The proxy is finished after the result is
                                                // reported, whatever the outcome.
                                                if (proxyActivity != null) {
                                                    proxyActivity.finish();
                                                }
                                            }
                                        });
                    } catch (Exception e) {
                        // Exceptions while starting the request report code 3 with the exception
                        // message.
                        LDTools.imsdkCallBack(3, e.getMessage(),
                                listener, "onPermissionsResult()");
                    }
                }

                @Override
                protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    return false;
                }

                @Override
                protected void onActivityRestart() {
                    super.onActivityRestart();
                    // Forwards the proxy's restart to PermissionsHelper.
                    PermissionsHelper.getPermissionsHelper().onRestart();
                }

                @Override
                protected void onActivityDestroy() {
                    // Nulling the static field after finishing drops the reference to the
                    // destroyed proxy.
                    if (proxyActivity != null) {
                        proxyActivity.finish();
                        proxyActivity = null;
                    }
                }

                @Override
                protected void onActivityResume() {
                    super.onActivityResume();
                }

                @SuppressWarnings("SpellCheckingInspection")
                @Override
                public boolean onRequestPermResult(int requestCode, String[] permissions, int[] grantResults) {
                    // Passes the system permission results straight to PermissionsHelper.
                    PermissionsHelper.getPermissionsHelper()
                            .onRequestPermissionsResult(requestCode,permissions,grantResults);
                    return false;
                }
            });
        }
    }

    public static void showActivationView(final IMSDKResultListener<IMSDKResult> listener) {

        // This isActivityExist overload also receives the listener, so reporting a missing
        // activity is left to it. The view is shown on the UI thread; success maps to 1 and
        // failure to 9999, each with Skynet's info appended.
        if (!LDTools.isActivityExist(T.mGlobalActivityUpToDate, listener)) {
            return;
        }
        T.mGlobalActivityUpToDate.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Skynet.showActivationView(T.mGlobalActivityUpToDate,
                        new Skynet.ActivationListener() {
                            @Override
                            public void onSucceed(String pInfo) {
                                LDTools.imsdkCallBack(1,
                                        "showActivationView  onSucceed" + pInfo,
                                        listener, "onSucceed");
                            }

                            @Override
                            public void onFail(String pInfo) {
                                LDTools.imsdkCallBack(9999,
                                        "showActivationView  onFail" + pInfo,
                                        listener, "onFail");
                            }
                        }
                );
            }
        });
    }

    /**
     * 获取子渠道
     */
    public static int getSubChannelId() {
        // Returns 0 when no live activity is set, otherwise Skynet's login type for that activity.
        int channelId = 0;
        if (LDTools.isActivityExist(T.mGlobalActivityUpToDate)) {
            channelId = Skynet.getLoginType(T.mGlobalActivityUpToDate);
            IMLogger.d("LDTest getSubChannelId = " + channelId);
        }
        return channelId;
    }

    public static void exitGame() {
        // Without a live activity nothing happens. Skynet decides when onGameExit runs; only then
        // are channel resources released, the global activity cleared and the process ended with
        // System.exit(0).
        if (LDTools.isActivityExist(T.mGlobalActivityUpToDate)) {
            Skynet.exit(T.mGlobalActivityUpToDate, new Skynet.OnGameExitCallBack() {
                @Override
                public void onGameExit() {
                    Skynet.onDestroy(T.mGlobalActivityUpToDate);  //释放渠道资源
                    Skynet.releaseSdkResource(T.mGlobalActivityUpToDate);
                    T.mGlobalActivityUpToDate = null;
                    System.exit(0);
                }
            });
        }
    }

    /**
     * JSON Object string --> Bundle
     * fb事件上报
     */
    public static void facebookEventReport(String evtParams) {
        IMLogger.d("facebookEventReport with params : " + evtParams);
        // Turns a flat JSON object string into a Bundle of strings; for example
        // {"level":5,"name":"x"} becomes level="5" and name="x". If parsing fails, newJson stays
        // the empty object created here, so an empty Bundle is still sent.
        JSONObject newJson = new JSONObject();
        try {
            newJson = new JSONObject(evtParams);
        } catch (JSONException e) {
            IMLogger.w("catch JSONException : " + e.getMessage());
        }
        Bundle mParameters = new Bundle();
        if (null != newJson) {
            Iterator<String> iterator = newJson.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = "";
                try {
                    // getString renders numbers and booleans as text; if it fails, the value stays
                    // empty.
                    value = newJson.getString(key);
                } catch (JSONException e) {
                    IMLogger.d("catch JSONException : " + e.getMessage());
                }
                IMLogger.d("key is : " + key + " and value is : " + value);
                mParameters.putString(key, value);
            }
        }
        Skynet.FacebookEventReport(mParameters);
    }
}
