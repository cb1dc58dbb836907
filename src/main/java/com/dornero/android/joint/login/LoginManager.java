/*
 * Coordinates a user's login through the channel plugin and holds the state the login package
 * shares. login, changeAccount2 and openLogin store the caller's handler, activity, extra info and
 * a new loading dialog. They then open a channel view that reports to one shared
 * LoginViewResultHandler. That handler and the callbacks it starts read and write these
 * package-private fields until a notifier delivers the final result to resultHandler. Login status
 * lives in SkynetCache under "isLogin", while tokens, the last login type and the account are kept
 * in LoginCache.
 */
package com.dornero.android.joint.login;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.OnLoginListener;
import com.s1.lib.plugin.interfaces.PluginInterface;
import com.s1.lib.utils.StoreUtils;
import com.dornero.android.joint.JointManager;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.bean.Account;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public final class LoginManager {
	
	public static final String OPEN_ID = "open_id";
	/**
	 * Monitor used only to guard singleton creation in getInstance.
	 */
	private static byte[] LOCK = new byte[0];
	/**
	 * volatile so the unsynchronized first check in getInstance sees a fully constructed instance.
	 */
	private static volatile LoginManager instance = null;
	public  static final int STATE_CODE_1 = 1;
	public  static final int STATE_CODE_2 = 2;
	public  static final int STATE_CODE_3 = 3;
	public  static final int STATE_CODE_5 = 5;
	private final String TAG = "LoginChoose";
	public static int LOGIN_TYPE_0 = 0;
	public static int LOGIN_TYPE_1 = 1;//微信
	public static int LOGIN_TYPE_2 = 2;
	public static int LOGIN_TYPE_3 = 3;
	public static int LOGIN_TYPE_4 = 4;
	public static int LOGIN_TYPE_5 = 5;
	public static int LOGIN_TYPE_6 = 6;
	public static int LOGIN_TYPE_7 = 7;//facebook
	/**
	 * Saved as the last login type when tokens are stored. login and changeAccount2 do not reset
	 * it, so they keep whatever an earlier openLogin set.
	 */
	int loginType = LOGIN_TYPE_5; //默认登录类型
	
	/**
	 * One handler instance is given to every channel view call, so all of them continue through
	 * the same result logic.
	 */
	private PluginResultHandler pluginResultHandler = new LoginViewResultHandler(this);
	
	/**
	 * Ordinal of the last status the channel view reported; LoginSuccessCallback compares it with
	 * SHIFT to choose the result status.
	 */
	int status;
	LoadingDialog loadingDialog;
	PluginResultHandler resultHandler;
	Activity activity;
	String extraInfo;
    /**
     * player_id, open_id and game_id of the current player; replaced on each successful login and
     * used to detect a change of player.
     */
    Map<String, Object> loginParams = new HashMap<String,Object>();
    LoginCache accountCache;

    public LoginManager() {
    	// The LoginCache is built from SkynetCache's application context when getInstance first
    	// creates the singleton.
    	accountCache = new LoginCache(SkynetCache.get().getApplicationContext());
    }
    
    public static LoginManager getInstance() {
        if (instance == null) {
        	synchronized (LOCK) {
        		if (instance == null) {
        			instance = new LoginManager();
        		}
        	}
        }
        return instance;
    }
    
    public final void changeAccount2(Activity activity, PluginResultHandler pluginresulthandler) {
    	// An account switch carries no extra info, so the success JSON gets an empty extra_info.
    	extraInfo = "";
    	resultHandler = pluginresulthandler;
    	this.activity = activity;
    	loadingDialog = new LoadingDialog(activity);
    	// The channel reports to the shared internal handler, not to the caller; the caller's
    	// handler is reached later through the notifiers.
    	ApiPlugin.getInstace().changeAccount(activity, pluginResultHandler);
    }
    
    public final void login(Activity activity, String s,
            PluginResultHandler pluginresulthandler) {
       	// s is echoed back to the caller as extra_info in the success JSON.
       	extraInfo = s;
        	resultHandler = pluginresulthandler;
        	this.activity = activity;
        	loadingDialog = new LoadingDialog(activity);
        	ApiPlugin.getInstace().showLoginView(activity, null, pluginResultHandler);
	
		}
    public final Activity getActivity() {
        if (activity != null)
            return activity;
        else
            return null;
    }
    
    /**
     * 获取当前账户类型
     * @return -1:未登陆
     *         否则为最后一次登录保存的类型，如 1:微信、5:默认、7:facebook
     * 从SkynetCache中获取登录状态，isLogin保存的值为false的时候为 未登录
     * 值为：true的时候为“已登录”
     */
    public final int getLoginType() {
        	// A true "isLogin" returns the type LoginCache saved at the last token login; false
        	// returns -1.
        	if((Boolean) SkynetCache.get().get("isLogin")){
        		return accountCache.getLastLoginType();
        	}else{
        		return -1;
        	} 
        	
        
    }
    
    /**
     * 打开第三方登录界面
     * @param activity1
     * @param s 附加信息
     * @param loginName   登录方式，如 wechat、facebook_login
     * @param pluginresulthandler
     */
    public final void openLogin(Activity activity1, String s, String loginName,
            PluginResultHandler pluginresulthandler) {
        // With no activity, ERROR is reported straight to the caller and none of the shared fields
        // change.
        if (activity1 == null)
            pluginresulthandler.onHandlePluginResult(new PluginResult(
                    PluginResult.Status.ERROR, "activity is null"));
        else{
        	extraInfo = s;
        	resultHandler = pluginresulthandler;
        	activity = activity1;
        	loadingDialog = new LoadingDialog(activity1);
        	// Example: "wechat" sets 1 and "facebook_login" sets 7; any other name sets -1.
        	if (loginName.equals("facebook_login")) {
        		loginType = 7;
        	} else if (loginName.equals("wechat")) {
				loginType = 1;
			}else {
				loginType = -1;
			}
        	ApiPlugin.getInstace().openLoginView(activity, s, loginName, pluginResultHandler); 
        }
    }
    
    public final Account getAccount() {
    	return accountCache.getAccount();
    }

    /**
     * 是否登录
     */
    public final boolean isLoggedIn() {
        return ((Boolean) SkynetCache.get().get("isLogin")).booleanValue();

    }

    /**
     * 将登录状态置为未登录
     *
     * @param flag 未使用
     */
    public final void setLoggedIn(boolean flag) {
        SkynetCache.get().put("isLogin", false);

    }
    
    private void requestOauth(String openID) {
		ApiPlugin.getInstace().requestIdsOauth(openID, new LoginOauthCallback(this));

	}
    
    /**
     * 保存Tokens并执行登录
     * @param tokenKey 调用服务端ids的oauth的tokenKey
     * @param tokenSecret 调用服务端ids的oauth的tokenSecret
     * @param resultHandler
     */
    private void loginWithTokens(String tokenKey, String tokenSecret, PluginResultHandler resultHandler) {
    	// Tokens and login type are saved and "isLogin" is set before LoginTask runs; the task
    	// reports to a LoginSuccessCallback wrapping the given handler.
    	accountCache.saveTokens(tokenKey, tokenSecret);
    	accountCache.setLastLoginType(loginType);
    	SkynetCache.get().put("isLogin", true);
        LoginSuccessCallback callback = new LoginSuccessCallback(this, resultHandler);
        ServerRequest.getExecutor().execute(new LoginTask(accountCache, true, false, callback, extraInfo));
    }
	
	/**
	 * 请求错误
	 */
	private void postErrorState(int state) {
    	JointManager.getInstance().post(new LoginErrorNotifier(this, state));
    }

	/**
	 * 成功获取登录信息
	 * @param extra 包含 open_id, session_id,game_id,extra_info
	 */
	private void postSuccessResult(HashMap<String, String> extra) {
    	JointManager.getInstance().post(new LoginSuccessNotifier(this, extra));
    }
	
	/**
	 * 通知google在登陆成功以后，进行补单操作
	 */
	public static void retryGooglePayOrder(Context context, Bundle extrasBundle) {
		Log.d("LoginChoose", "googlepay FailOrderRequest");
		try {
			// The pay SDK class is looked up by name at runtime. If it is absent or the call
			// fails, the exception is printed and swallowed, so the login carries on.
			Class<?> gpClass = Class.forName("com.talvetro.casual.GooglePaySDK");

			// The method must match OrderIDRequest(Context, Bundle) exactly, and a new instance is
			// made with the no-argument constructor on each call.
			Method method = gpClass.getMethod("OrderIDRequest", new Class[] { Context.class, Bundle.class });

			Object o = gpClass.newInstance();
			method.invoke(o, new Object[] { context, extrasBundle });
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final String PLAYER_ID = "player_id";
	private static final String GAME_ID = "game_id";

    /**
     * Example: with player "A" recorded and playerId "B", PlayerLogout is reported for A with A's
     * old ids, then PlayerLogin for B. If "A" logs in again, only PlayerLogin is reported.
     */
    private void onPlayerLogin(String playerId, String openId, String gameId) {
        String oldPlayerId = (String) loginParams.get(PLAYER_ID);
        if (!TextUtils.isEmpty(oldPlayerId) && !oldPlayerId.equals(playerId)) {
            String old_open_id = (String) loginParams.get(OPEN_ID);
            String old_game_id = (String) loginParams.get(GAME_ID);
            reportPlayerLogout(oldPlayerId, old_open_id, old_game_id);
        }

        // The map is cleared before refilling so no keys from the previous player remain.
        loginParams.clear();
        loginParams.put(PLAYER_ID, playerId);
        loginParams.put(OPEN_ID, openId);
        loginParams.put(GAME_ID, gameId);
        // The game id is also persisted through StoreUtils under a fixed key, replacing any
        // earlier value.
        StoreUtils.remove("sdk_manager_talvetro_joint_game_id");
        StoreUtils.put("sdk_manager_talvetro_joint_game_id", gameId);
        reportPlayerLogin(playerId, openId, gameId);
    }

    /**
     * 上报登出
     * @param playerId
     * @param openId
     * @param gameId
     */
    private static void reportPlayerLogout(String playerId, String openId, String gameId) {
        // The "dlog" plugin is looked up on every report, and both reports use the same
        // three-String signature.
        PluginManager.getDefault(null).findPlugin("dlog").invoke("PlayerLogout",
                new Class[] { String.class, String.class, String.class }, new Object[] { playerId, openId,
                        gameId });
    }
    /**
     * 上报登录
     * @param playerId
     * @param openId
     * @param gameId
     */
    private static void reportPlayerLogin(String playerId, String openId, String gameId) {
        PluginManager.getDefault(null).findPlugin("dlog").invoke("PlayerLogin",
                new Class[] { String.class, String.class, String.class }, new Object[] { playerId, openId,
                        gameId });
    }
    
    /**
	 * 获取用户登录的游戏信息
	 * @param str 键：player_id、game_id或open_id
	 */
	public final Object getLoginInfo(String str) {
		Object value = null;

		// player_id and game_id come from the cached account and give null when the account,
		// player or game is missing. open_id comes from loginParams, which only a successful login
		// fills. Any other key gives null.
		if (str.equals(PLAYER_ID)) {
			if ((accountCache != null) && (accountCache.getAccount() != null)
				&& (accountCache.getAccount().player != null)) {
			return accountCache.getAccount().player.id;
			}
		} else if (str.equals(GAME_ID)) {
			if ((accountCache != null) && (accountCache.getAccount() != null)
				&& (accountCache.getAccount().game != null)) {
			return accountCache.getAccount().game.id;
			}
		} else if (str.equals(OPEN_ID)) {
			if (loginParams != null) {
				return loginParams.get(OPEN_ID);
			}
		}

		return value;
	}
	/**
	 * 通知登录监听接口
	 */
	private void notifyLoginListeners() {
        // Each OnLoginListener plugin is notified through its own LoginListenerNotifier posted to
        // the main looper.
        for (PluginInterface listener : PluginManager.getDefault(null).findAllPlugins(OnLoginListener.class)) {
            if (listener instanceof OnLoginListener) {
            	new Handler(Looper.getMainLooper()).post(new LoginListenerNotifier(this, listener));
            }
        }

    }
    
    
	
}
