/*
 * Covers SDK setup, login and account changes, charge and payment views, sharing, requests and
 * friend lists, extra data, and forwarding of each activity lifecycle event and the application
 * ones. Most operations answer through a PluginResultHandler instead of a return value, while the
 * boolean and int getters answer at once. Like ISdkListener, it does not extend PluginInterface.
 */
package com.s1.lib.plugin.interfaces;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dornero.android.Skynet;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.utils.NoSuchFunctionException;

import java.util.Map;

/** What Skynet asks of the "sdk_manager" plugin. */
public interface JointManagerInterface {
    void initSdk(Context context, PluginResultHandler handler);

    /**
     * Two overloads take the init listener, either as a Skynet.InitListener or as a
     * PluginResultHandler.
     */
    void setInitListener(Skynet.InitListener listener);

    void setInitListener(PluginResultHandler listener);

    void showChargeView(Activity activity, String payInfo, String serverId, float money, String item, PluginResultHandler handler);

    void showLoginView(Activity activity, String extras, PluginResultHandler handler);

    void openLoginView(Activity activity, String extras, String loginMethod, PluginResultHandler handler);

    /**
     * The only method here with a checked exception, so each caller must catch or declare
     * NoSuchFunctionException.
     */
    void logout(Context context, PluginResultHandler handler) throws NoSuchFunctionException;

    void notifyLogout();

    void changeAccount(Activity activity, PluginResultHandler handler);

    void exit(Context context, PluginResultHandler handler);

    void enterPlatform(Context context, PluginResultHandler handler);

    boolean hasMethod(String name);

    void setCurrentActivity(Activity activity);

    void setApiCurrentContext(Activity activity);

    void setExtraBundle(Bundle bundle);

    void setExtraObject(Object object);

    void submitExtendData(Activity activity, String data);

    Object getExtendValue(String key);

    void queryMyInfo(PluginResultHandler handler);

    void realNameRegister(Activity activity, PluginResultHandler handler);

    void antiAddictionQuery(Activity activity, PluginResultHandler handler);

    void releaseSdkResource(Context context);

    void onNewIntent(Intent intent);

    /**
     * Unlike ISdkListener's form, this one also takes the Activity the result belongs to.
     */
    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onCreate(Activity activity, Bundle bundle);

    void onStart(Activity activity);

    void onRestart(Activity activity);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onStop(Activity activity);

    void onDestroy(Activity activity);

    void onSaveInstanceState(Activity activity, Bundle outState);

    void onApplicationCreate(Context context);

    /**
     * Unlike ISdkListener's form, this one takes an sdkKey besides the context.
     */
    void attachBaseContext(Context context, String sdkKey);

    void showFloatView(Activity activity);

    void dismissFloatView(Activity activity);

    void setGamePauseHandler(Activity activity, PluginResultHandler handler);

    void setCharegeOnce(boolean chargeOnce);

    boolean isNeedChangeAccountButton();

    boolean isNeedEnterGameCenterButton();

    boolean getLoginStatus(Context context);

    int getLoginMethod(Context context);

    void getSupportUser(Activity activity, PluginResultHandler handler);

    int getPayMethod();

    void openPaymentView(Activity activity, Map<String, Object> data, PluginResultHandler handler);

    void openChoosePaymentView(Activity activity, Map<String, Object> data, PluginResultHandler handler);

    void getSupportPayment(Activity activity, PluginResultHandler handler);

    void openShareView(Activity activity, String shareType, Map<String, Object> data, PluginResultHandler handler);

    void openSendRequestView(Activity activity, String requestType, Map<String, Object> data, PluginResultHandler handler);

    void getFriendList(Activity activity, String type, PluginResultHandler handler);

    void FacebookEventReport(Bundle bundle);
}
