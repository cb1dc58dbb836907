/*
 * Static facade that a game calls to drive a channel login, payment, social and lifecycle layer.
 * Most calls find a plugin by name through PluginManager, usually "sdk_manager" cast to
 * JointManagerInterface, and turn its PluginResultHandler results into the listener interfaces
 * declared here. initialize must run first: it starts a background HandlerThread, writes the key,
 * secret and settings into SdkInfoConfig, then loads and initializes the plugins. Its Handler,
 * sApiHandler, is the shared state most other methods test before use. Many calls are posted to
 * that handler and run one at a time in post order, while lifecycle forwarders, queries, exit,
 * logout, the dashboard and account switching run on the caller's thread. showLoginView,
 * openLoginView and changeAccount all hand the shared loginHandler to the plugin, so every login
 * result reaches the one LoginListener, and a successful login registers the stored user id for
 * push.
 */
package com.dornero.android;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.talvetro.plugin.Permissions.PermissionsHelper;
import com.talvetro.tool.adtrack.AdsTrackManager;
import com.tencent.android.tpush.XGPushManager;
import com.s1.google.gson.JsonElement;
import com.s1.google.gson.JsonObject;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ChannelConfig;
import com.s1.lib.internal.SdkInfoConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.JointManagerInterface;
import com.s1.lib.utils.NoSuchFunctionException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * SDK api类
 * 
 */
public abstract class Skynet {
	static String TAG = "Skynet";
	/**
	 * Set by initialize to a Handler on the "api_call_thread" background thread. A non-null value
	 * is what checkInit and the inline checks treat as initialized, even if initialize later threw
	 * while loading plugins.
	 */
	static Handler sApiHandler;
	static final Handler sMainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Also read directly by openLoginView when its activity is null, so that path needs it set
	 * too.
	 */
	static LoginListener mLoginListener;
	/**
	 * Read only by initCallback, which copies it at the end of initialize, so assigning it
	 * afterwards does not reach the sdk_manager registration.
	 */
	private static InitListener mInitListener;
	/**
	 * Set true inside initialize after the skynet plugin's initialize call returns, so it lags
	 * sApiHandler. Only setSkynetCache reads it, which makes that check stricter than the handler
	 * checks.
	 */
	static boolean sHasInitializingDone = false;

	/**
	 * 检查是否已初始化
	 */
	static void checkInit() {
		// Only tests that the handler exists; it does not confirm that plugin loading finished.
		if (sApiHandler == null)
			throw new IllegalStateException("please invoke Skynet.initialize() first");
	}

	/**
	 * Looks up a plugin by its type string and calls the named method with the given parameter
	 * types and arguments, returning the result uncast. Used here for the "skynet" plugin's
	 * initialize and the "dlog" plugin's onExit.
	 */
	private static Object invokePluginMethod(String type, String name, Class<?>[] pt, Object[] args) {
		return PluginManager.getDefault(null).findPlugin(type).invoke(name, pt, args);
	}

	/**
	 * @param initListener
	 *            初始化回调（在initialize前调用）
	 */
	public static void setInitListener(InitListener initListener) {
		mInitListener = initListener;
	}

	private static void initCallback(JointManagerInterface sdkManager) {
		// Snapshots the listener now, so the wrapper keeps forwarding to this instance even if
		// setInitListener is called again later. A null snapshot makes both callbacks do nothing.
		final InitListener listener = mInitListener;
		// The wrapper is handed to the manager plugin; this class never calls onSuccess or onError
		// itself.
		sdkManager.setInitListener(new Skynet.InitListener() {

			@Override
			public void onSuccess() {
				if (listener != null) {
					listener.onSuccess();
				}
			}

			@Override
			public void onError(String error) {
				if (listener != null) {
					listener.onError(error);
				}
			}
		});
	}

	/**
	 * 初始化SDK
	 * 
	 * @param activity
	 * @param settings
	 */
	public static void initialize(final Activity activity, SkynetSettings settings) {
		// Created only on the first call; later calls reuse the thread and handler but repeat the
		// config writes and plugin loading below.
		if (sApiHandler == null) {
			// Background priority keeps queued SDK work from competing with the UI thread.
			final HandlerThread ht = new HandlerThread("api_call_thread", Process.THREAD_PRIORITY_BACKGROUND);
			ht.start();
			sApiHandler = new Handler(ht.getLooper());
		}
		// The config is checked against the activity before any values are written.
		SkynetConfig.checkConfig(activity);
		SdkInfoConfig config = SdkInfoConfig.get(activity);
		// The key and secret go in first, so an entry in settings.getParams() named "consumer_key"
		// or "consumer_secret" overwrites them.
		config.put("consumer_key", settings.key);
		config.put("consumer_secret", settings.secret);
		final HashMap<String, Object> params = settings.getParams();
		final Iterator<String> it = params.keySet().iterator();
		while (it.hasNext()) {
			final String key = it.next();
			config.put(key, params.get(key));
		}
		// commit runs once after all puts; setSkynetCache later writes with put alone.
		config.commit();
		// This activity is what showChargeView and the push binding later read through
		// getCurrentActivity; nothing else in this class sets it.
		SdkInfoConfig.setCurrentActivity(activity);

		PluginManager plm = PluginManager.getDefault(activity);
		// A false result aborts initialize with a RuntimeException after sApiHandler is already
		// set, so later calls pass their init checks without the plugins loaded.
		if (!plm.loadAllPlugins()) {
			throw new RuntimeException("See logs above");
		}
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "SDK_VERSION=" + SdkInfoConfig.getSdkVersion());
		}
		// init manager
		JointManagerInterface mgr = (JointManagerInterface) plm.findPlugin("sdk_manager");
		// The skynet plugin gets the key and secret again, with a null result handler and false
		// for the boolean. The Class array must match its declared parameters exactly for the
		// lookup to succeed.
		invokePluginMethod("skynet", "initialize", new Class<?>[] { Activity.class, String.class, String.class,
				PluginResultHandler.class, boolean.class }, new Object[] { activity, settings.key, settings.secret, null, false });
		// Set before the reflective ApiPlugin call, so a failure there still leaves setSkynetCache
		// usable.
		sHasInitializingDone = true;
		try {
			// The joint ApiPlugin is reached by reflection through its static getInstace method.
			// If the class or a method is absent, the Throwable is printed and initialize
			// continues.
			Class<?> clazz = Class.forName("com.dornero.android.joint.api.ApiPlugin");
			Method method = clazz.getDeclaredMethod("getInstace");
			Object plugin = method.invoke(null);
			method = plugin.getClass().getMethod("initialize", new Class<?>[] { Context.class, Map.class, PluginResultHandler.class });
			method.invoke(plugin, new Object[] { activity, null, null });

		} catch (Throwable e) {
			e.printStackTrace();
		}
		// Reports an app open to the ad tracker with the consumer key, SDK version and channel id
		// read back from SkynetCache, with empty strings for the two middle arguments.
		AdsTrackManager.getInstance().requestUrlForOpen(activity, SkynetCache.get().getConsumerKey(), "", "", SkynetCache.get().getSdkVersion(), SkynetCache.get().getChannelId());

		// Registered last, after every plugin step above has run.
		initCallback(mgr);
	}

	/**
	 * 是否需要自定义游戏内切换账号按钮
	 * 
	 * @return 渠道管理插件的判断结果
	 */
	public static boolean isNeedChangeAccountButton() {
		// Runs synchronously and returns the manager plugin's answer directly.
		checkInit();
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		return mgr.isNeedChangeAccountButton();
	}

	/**
	 * 是否需要游戏内进入游戏中心的按钮
	 * 
	 * @return 渠道管理插件的判断结果
	 */
	public static boolean isNeedEnterGameCenterButton() {
		// Synchronous, like isNeedChangeAccountButton.
		checkInit();
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		return mgr.isNeedEnterGameCenterButton();
	}

	/**
	 * 设置当前activity
	 * 
	 * @param activity
	 */
	public static void setCurrentActivity(final Activity activity) {
		checkInit();
		// Posted, so the manager sees the new activity only after earlier queued calls have run.
		// SdkInfoConfig's current activity, which showChargeView uses, is not changed here.
		sApiHandler.post(new Runnable() {

			@Override
			public void run() {
				((JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager")).setCurrentActivity(activity);
			}
		});
	}

	/**
	 * 设置登录监听
	 * 
	 * @param l
	 */
	public static void setLoginListener(LoginListener l) {
		mLoginListener = l;
	}

	/**
	 * 展示登录界面
	 * 
	 */
	public static void showLoginView(final Activity activity, final String extraInfo) {
		checkInit();

		// The outcome goes to the shared loginHandler and from there to mLoginListener, not to a
		// per-call callback.
		sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				((JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager")).showLoginView(activity, extraInfo, loginHandler);
			}
		});
	}

	/**
	 * 展现充值界面
	 * 
	 * @param extraInfo
	 *            扩展字段
	 * @param serverId
	 *            区服标签
	 * @param productName
	 *            商品名称
	 * @param cb
	 *            回调
	 */
	public static void showChargePage(final String extraInfo, final String serverId, final String productName, final ChargeCallback cb) {
		checkInit();
		sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				// This overload always passes price 0 into showChargeView.
				showChargeView(0, productName, extraInfo, serverId, cb);
			}
		});
	}

	/**
	 * 展现充值界面
	 * 
	 * @param extraInfo
	 *            扩展字段
	 * @param serverId
	 *            区服标签
	 * @param price
	 *            预指定充值金额
	 * @param productName
	 *            商品名称
	 * @param cb
	 *            回调
	 */
	public static void showChargePage(final String extraInfo, final String serverId, final float price, final String productName, final ChargeCallback cb) {
		// Same test as checkInit, written inline; the other posted methods below repeat it.
		if (sApiHandler == null)
			throw new IllegalStateException("please invoke Skynet.initialize() first");

		sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				showChargeView(price, productName, extraInfo, serverId, cb);
			}
		});
	}

	/**
	 * The older charge pages: an order for the product at the price, in the current activity. The
	 * callback hears the created order, then the page's end.
	 */
	private static void showChargeView(float price, String productName, String extraInfo, String serverId, final ChargeCallback cb) {
		// The activity comes from SdkInfoConfig, set during initialize, not from a parameter.
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		mgr.showChargeView(SdkInfoConfig.getCurrentActivity(), extraInfo, serverId, price, productName, new PluginResultHandler() {

			@Override
			public void onHandlePluginResult(PluginResult result) {
				// A JsonObject result reports an order: its extra_info, server_id and order_id
				// strings are passed in that order. A missing key makes get return null and the
				// getAsString call throw. Any other raw message, including null, ends the page
				// instead.
				if (cb != null && result.getRawMessage() instanceof JsonObject) {
					JsonObject object = (JsonObject) result.getRawMessage();
					cb.onOrderCreated(object.get("extra_info").getAsString(), object.get("server_id").getAsString(), object.get("order_id").getAsString());
				} else if (cb != null) {
					cb.onChargePageFinished();
				}
			}
		});
	}

	/**
	 * Shared by showChargePage, showLedouChargePage and purchaseProduct. onOrderCreated gets
	 * extra_info, then server_id, then order_id from the result.
	 */
	public interface ChargeCallback {

		/**
		 * 充值页面被关闭回调
		 */
		public void onChargePageFinished();

		/**
		 * 成功生成定单时回调
		 * 
		 * @param extra_info
		 */
		public void onOrderCreated(String extra_info, String price, String gold);

	}

	/**
	 * 乐都充值
	 * 
	 * @param price
	 *            充值额度
	 * @param desc
	 *            描述
	 * @param extraInfo
	 *            扩展字段
	 * @param serverId
	 *            区服标签
	 * @param cb
	 *            充值回调
	 */
	public static void showLedouChargePage(final float price, final String desc, final String extraInfo, final String serverId, final ChargeCallback cb) {
		if (sApiHandler == null)
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				// desc is passed as the product name.
				showChargeView(price, desc, extraInfo, serverId, cb);
			}
		});
	}

	/**
	 * 新充值接口--商品购买
	 * 
	 * @param identify
	 *            商品唯一标识符
	 * @param price
	 *            充值额度
	 * @param desc
	 *            描述
	 * @param extraInfo
	 *            充值回调时的扩展字段
	 * @param serverId
	 *            区服标签
	 * @param cb
	 */
	public static void purchaseProduct(final String identify, final float price, final String desc, final String extraInfo, final String serverId, final ChargeCallback cb) {

		if (sApiHandler == null)
			throw new IllegalStateException("please invoke Skynet.initialize() first");

		sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				// desc becomes the product name, and the request goes through the same older
				// charge view as showChargePage.
				showChargeView(price, desc, extraInfo, serverId, cb);
			}
		});

	}

	/**
	 * 是否一次性购买模式
	 */
	public static void setCharegeOnce(final boolean chargeOnce) {
		if (sApiHandler == null)
			throw new IllegalStateException("please invoke Skynet.initialize() first");

		// Posted, so it applies only to charge requests queued after it.
		sApiHandler.post(new Runnable() {
			@Override
			public void run() {
				((JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager")).setCharegeOnce(chargeOnce);
			}
		});
	}

	/**
	 * 注销
	 * @throws
	 * NoSuchFunctionException异常。当调用的渠道还未实现logout方法,则抛出该异常。异常中包含错误信息。
	 */
	public static void logout(Context mActivity) throws NoSuchFunctionException {
		// Runs on the caller's thread without an init check; the debug log uses the tag "Ta", not
		// TAG.
		String methodName = "logout";
		
		if (SkynetConfig.DEBUG_VERSION) {
			Log.d("Ta", methodName);
		}
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		try {
			// Every status branch is empty, so the caller learns nothing about the logout's
			// outcome from this method.
			mgr.logout(mActivity, new PluginResultHandler() {

				@Override
				public void onHandlePluginResult(PluginResult result) {
					if (Status.OK == result.getStatus()) {
					} else if (Status.CANCEL == result.getStatus()) {
					} else if (Status.ERROR == result.getStatus()) {
					}
				}
			});
		} catch (NoSuchFunctionException e) {
			// The original exception is replaced by one with a fixed message, so its own message
			// and stack are not passed on.
			throw new NoSuchFunctionException("logout->该渠道还未实现此方法!");
		}
	}

	/**
	 * 获取用户id
	 * 
	 * @return
	 */
	public static String getUserId() {

		// Reads the same "userid" entry that pushBindUidAndUdid checks. The cast throws
		// ClassCastException if a non-String value was stored under that key.
		return (String) SdkInfoConfig.get().get("userid");
	}

	/**
	 * 展示管理界面
	 */
	public static void showDashboard(Context activity, final OnCallBack cb) {
		// Synchronous and without an init check; cb is called only for OK and is dereferenced
		// there without a null check.
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		mgr.enterPlatform(activity, new PluginResultHandler() {

			@Override
			public void onHandlePluginResult(PluginResult result) {
				if (result.getStatus() == Status.OK) {
					cb.onComplete();
				}
			}
		});
	}

	public interface OnCallBack {
		public void onComplete();
	}

	/**
	 * 游戏退出
	 */

	public static void exit(final Activity activity, final OnGameExitCallBack gameExitCallBack) {

		// The dlog plugin's onExit runs before the manager's exit flow, with null parameter types
		// and arguments.
		invokePluginMethod("dlog", "onExit", null, null);

		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		mgr.exit(activity, new PluginResultHandler() {

			@Override
			public void onHandlePluginResult(PluginResult result) {
				Status status = result.getStatus();
				// OK, CANCEL and ERROR all lead to onGameExit, so the callback fires for each of
				// these outcomes. Any other status, such as SHIFT, calls nothing.
				if (Status.OK == status) {
					gameExitCallBack.onGameExit();
				}
				else if (Status.CANCEL == status) {
					gameExitCallBack.onGameExit();
				}
				else if (Status.ERROR == status) {
					gameExitCallBack.onGameExit();
				}
			}
		});
	}

	public interface OnGameExitCallBack {
		public void onGameExit();
	}

	/**
	 * Unlike the OnGameExitCallBack overload, only OK reaches the callback, so a cancelled or
	 * failed exit stays silent.
	 */
	@Deprecated
	public static void exit(final Activity activity, final OnCallBack gameExitCallBack) {

		invokePluginMethod("dlog", "onExit", null, null);

		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		mgr.exit(activity, new PluginResultHandler() {

			@Override
			public void onHandlePluginResult(PluginResult result) {
				if (Status.OK == result.getStatus()) {
					gameExitCallBack.onComplete();
				}
			}
		});
	}

	/**
	 * 是否需要渠道完成某方法,如退出，暂停等方法
	 * 
	 * @param methodName
	 *            方法名，如"exit"
	 * @return true, needs to be archive. false，do not need to be archive.
	 */
	public static boolean isNeedAchieveMethod(String methodName) {
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		// Answers synchronously with the manager's hasMethod for the given name, for example
		// "exit".
		return mgr.hasMethod(methodName);
	}

	/**
	 * 游戏暂停时调用此方法
	 */
	public static void setGamePauseHandler(final Activity activity, final OnCallBack cb) {
		// Same posting pattern as showFloatView: the check runs on the caller's thread, the plugin
		// call on the API thread.
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable listener = new Runnable() {
			@Override
			public void run() {
				JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				mgr.setGamePauseHandler(activity, new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
						// Only OK invokes cb; other results are dropped.
						if (result.getStatus() == Status.OK) {
							cb.onComplete();
						}
					}
				});
			}
		};
		sApiHandler.post(listener);
	}

	/**
	 * 展示暂停菜单
	 */
	@Deprecated
	public static void showPausePage(final Activity activity, final OnCallBack cb) {
		// Delegates, so it keeps the same init check and posting.
		setGamePauseHandler(activity, cb);
	}

	/**
	 * 展示浮标
	 */
	public static void showFloatView(final Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		// Posted, so the float view appears only after earlier queued calls finish.
		Runnable listener = new Runnable() {
			@Override
			public void run() {
				JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				mgr.showFloatView(activity);
			}
		};
		sApiHandler.post(listener);
	}

	/**
	 * 隐藏浮标
	 */
	public static void dismissFloatView(final Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable listener = new Runnable() {
			@Override
			public void run() {
				JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				// Posted in the same order as showFloatView, so a show followed by a dismiss runs
				// in that order.
				mgr.dismissFloatView(activity);
			}
		};
		sApiHandler.post(listener);
	}

	/**
	 * Posts the same manager call as setCurrentActivity and leaves SdkInfoConfig untouched.
	 */
	public static void setApiCurrentContext(final Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable listener = new Runnable() {
			@Override
			public void run() {
				JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				mgr.setCurrentActivity(activity);
			}
		};
		sApiHandler.post(listener);
	}

	/**
	 * 切换账号
	 */
	public static void changeAccount(final Activity activity, final String extroInfo) {
		// Runs on the calling thread, unlike showLoginView, and reports through the shared
		// loginHandler.
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		mgr.changeAccount(activity, loginHandler);
	}

	/**
	 * Same manager call as the two-argument overload.
	 */
	@Deprecated
	/**
	 * 切换账号
	 */
	public static void changeAccount(final Activity activity) {
		JointManagerInterface mgr = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		mgr.changeAccount(activity, loginHandler);
	}

	/**
	 * 传递activity的onCreate
	 * @param activity 调用的当前页面
	 * @param savedInstanceState Bundle
	 */
	public static void onCreate(Activity activity, Bundle savedInstanceState) {
		// The lifecycle forwarders from here on run synchronously on the caller's thread. The
		// plugin therefore sees them in the activity's own callback order, not queued behind
		// posted work.
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onCreate(activity, savedInstanceState);
	}

	/**
	 * One handler instance shared by showLoginView, both changeAccount overloads and
	 * openLoginView, so every login result arrives at the same mLoginListener.
	 */
	static PluginResultHandler loginHandler = new PluginResultHandler() {

		@Override
		public void onHandlePluginResult(PluginResult result) {
			Bundle bundle = null;
			// mLoginListener must be set before any login flow starts, since every status
			// dereferences it. OK carries the login's JsonObject (or a Bundle) with the EXTRAS_*
			// keys, which goes to onUserLoggedIn as a Bundle before push binding. CANCEL reports
			// USER_CANCEL (1); ERROR reports its state code (the login core's 1, 3, 5 are cancel,
			// logout, error), else USER_ERROR. Any other status is ignored.
			switch (result.getStatus()) {
			case OK:
				// A JsonObject is converted by toBundle; any other raw message is cast to Bundle.
				// A null passes through as null, and another type throws ClassCastException.
				bundle = result.getRawMessage() instanceof JsonObject ? toBundle((JsonObject) result.getRawMessage()) : (Bundle) result.getRawMessage();
				mLoginListener.onUserLoggedIn(bundle);
				// Push binding runs after the listener returns, using the "userid" config entry
				// rather than anything in the bundle.
				userLoginSuccessed();
				break;
			case CANCEL:
				mLoginListener.onCallBack(LoginListener.USER_CANCEL);
				break;
			case ERROR:
				mLoginListener.onCallBack(result.getRawMessage() instanceof Integer ? (Integer) result.getRawMessage() : LoginListener.USER_ERROR);
				break;
			}
		}
	};

	private static Bundle toBundle(JsonObject object) {
		Bundle bundle = new Bundle();
		// Only these four keys are copied. For {"game_id":7,"open_id":null}, the bundle holds
		// game_id "7" and null for open_id, extra_info and session_id, and any other field is
		// dropped.
		for (String key : new String[] { LoginListener.EXTRAS_EXTRA_INFO, LoginListener.EXTRAS_GAME_ID, LoginListener.EXTRAS_SESSION_ID, LoginListener.EXTRAS_OPEN_ID }) {
			JsonElement value = object.get(key);
			bundle.putString(key, value == null || value.isJsonNull() ? null : value.getAsString());
		}
		return bundle;
	}

	private static void userLoginSuccessed() {
		// Uses the activity stored in SdkInfoConfig, so a null current activity skips the binding.
		Activity mActivity = SdkInfoConfig.getCurrentActivity();
		pushBindUidAndUdid(mActivity);
	}

	static void pushBindUidAndUdid(final Activity mActivity) {
		if (mActivity == null) {
			if (SkynetConfig.DEBUG_VERSION) {
				Log.e(TAG, "push bind uid error, mActivity is null");
			}
			return;
		}

		String s1id = (String) SdkInfoConfig.get().get("userid");
		// An empty id is treated like a missing one, and the binding is skipped.
		if (s1id == null || "".equals(s1id)) {
			if (SkynetConfig.DEBUG_VERSION) {
				Log.e(TAG, "push bind uid error, uid is null");
			}
			return;
		}
		// Binds the player to this device's push registration.
		XGPushManager.registerPush(mActivity.getApplicationContext(), s1id);
	}

	public static void attachBaseContext(final Context mContext, String jointName) {

		// Can run before initialize, since it uses neither sApiHandler nor PluginManager; it logs
		// at error level on every call.
		Log.e(TAG, "skynet>- attachBaseContext");
		try {
			// Any failure in the reflective lookup or the call is printed and swallowed, so the
			// host's attachBaseContext continues.
			Class<?> clazz = Class.forName("com.dornero.android.joint.api.ApiPlugin");
			Method method = clazz.getDeclaredMethod("getInstace");
			Object plugin = method.invoke(null);
			method = plugin.getClass().getMethod("attachBaseContext", new Class<?>[] { Context.class });
			method.invoke(plugin, new Object[] { mContext });

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	public static void onApplicationCreate(final Context mContext) {

		// Same reflective pattern as attachBaseContext, with failures printed and swallowed.
		Log.e(TAG, "skynet>- onApplicationCreate");
		try {
			Class<?> clazz = Class.forName("com.dornero.android.joint.api.ApiPlugin");
			Method method = clazz.getDeclaredMethod("getInstace");
			Object plugin = method.invoke(null);
			method = plugin.getClass().getMethod("onApplicationCreate", new Class<?>[] { Context.class });
			method.invoke(plugin, new Object[] { mContext });

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	/**
	 * 传递activity的onSaveInstanceState方法
	 * @param activity 调用的当前页面
	 * @param outState Bundle
	 */
	public static void onSaveInstanceState(Activity activity, Bundle outState) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onSaveInstanceState(activity, outState);
	}

	/**
	 * 传递activity的onRestart方法
	 * @param activity 调用的当前页面
	 */
	public static void onRestart(Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		
		// 权限管理
		PermissionsHelper.getPermissionsHelper().onRestart();
		
		// The manager receives onRestart after the permissions helper.
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onRestart(activity);
	}

	/**
	 * 传递activity的onStart方法
	 * @param activity 调用的当前页面
	 */
	public static void onStart(Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onStart(activity);
	}

	/**
	 * 传递activity的onResume方法
	 * @param activity 调用的当前页面
	 */
	public static void onResume(Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onResume(activity);
	}

	/**
	 * 传递activity的onPause方法
	 * @param activity 调用的当前页面
	 */
	public static void onPause(Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onPause(activity);
	}

	/**
	 * 传递activity的onStop方法
	 * @param activity 调用的当前页面
	 */
	public static void onStop(Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onStop(activity);
	}

	/**
	 * 传递activity的onDestroy方法
	 * @param activity 调用的当前页面
	 */
	public static void onDestroy(Activity activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onDestroy(activity);
	}

	/**
	 * 传递activity的onActivityResult方法
	 * @param activity 调用的当前页面
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param data 数据
	 */
	public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.onActivityResult(activity, requestCode, resultCode, data);
	}

	/**
	 * 传递activity的onActivityResult方法
	 * @param requestCode 请求码
	 * @param resultCode 返回码
	 * @param data 数据
	 */
	@Deprecated
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Forwards a null activity, so the manager gets no page for this result.
		onActivityResult(null, requestCode, resultCode, data);
	}

	/**
	 * 传递activity的onNewIntent方法
	 * @param intent 新的Intent
	 */
	public static void onNewIntent(Intent intent) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		// No activity is passed; the manager gets only the intent.
		plugin.onNewIntent(intent);
	}

	/**
	 * 释放SDK资源
	 */
	public static void releaseSdkResource(Context activity) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		// Synchronous: the manager releases resources before this method returns.
		plugin.releaseSdkResource(activity);
	}

	public static void setExtraBundle(Bundle mBundle) {
		// No init check; runs on the caller's thread.
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.setExtraBundle(mBundle);
	}

	/**
	 * 防沉迷查询
	 */
	public static void antiAddictionQuery(final Activity activity, final onDispatcherCallback cb) {
		// Posted to the API thread. An OK message is parsed as a decimal int, so "2" becomes 2,
		// and a non-numeric message throws NumberFormatException there. Non-OK results report
		// null.
		Runnable run = new Runnable() {

			@Override
			public void run() {
				JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				jmanager.antiAddictionQuery(activity, new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
						if (result.getStatus() == Status.OK) {
							if (cb != null)
								cb.onFinished(Integer.parseInt(result.getMessage()));
						} else {
							if (cb != null)
								cb.onFinished(null);
						}
					}
				});
			}
		};
		sApiHandler.post(run);
	}

	/**
	 * 实名注册
	 */
	public static void realNameRegister(final Activity activity, final onDispatcherCallback cb) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable run = new Runnable() {

			@Override
			public void run() {
				JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				jmanager.realNameRegister(activity, new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
						// The status is ignored, so cb receives null for every outcome.
						if (cb != null)
							cb.onFinished(null);
					}
				});
			}
		};
		sApiHandler.post(run);
	}

	public static void setExtraObject(Object object) {
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		plugin.setExtraObject(object);
	}

	public static String getSkynetConfig(Context cxt, String key) {
		// Reads the channel configuration through ChannelConfig for the given context; no init
		// check is made.
		return ChannelConfig.getInstance(cxt).getString(key);
	}

	public static String getChannelId() {
		return SdkInfoConfig.getChannelId();
	}

	public static void setSkynetCache(String key, String value) {
		// Before initialize, the value is dropped and IllegalStateException is thrown.
		if (sHasInitializingDone) {
			// Written with put and no commit, unlike the writes in initialize.
			SdkInfoConfig.get().put(key, value);
		} else {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
	}

	public static void submitExtendData(Activity activity, String json) {
		JointManagerInterface plugin = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		// Synchronous, with no init check.
		plugin.submitExtendData(activity, json);
	}

	/**
	 * 查询我的信息
	 */
	public static void queryMyInfo(final onDispatcherCallback cb) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable run = new Runnable() {

			@Override
			public void run() {
				JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				jmanager.queryMyInfo(new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
						// The message is passed for every status, so the callback gets the same
						// kind of value on success and failure.
						if (cb != null)
							cb.onFinished(result.getMessage());
					}
				});
			}
		};
		sApiHandler.post(run);
	}

	public static void openLoginView(final Activity activity, final String extraInfo, final String userType) {
		// A null activity is reported as USER_ERROR to mLoginListener on the caller's thread,
		// before the init check.
		if (activity == null) {
			mLoginListener.onCallBack(LoginListener.USER_ERROR);
		} else {
			if (sApiHandler == null) {
				throw new IllegalStateException("please invoke Skynet.initialize() first");
			} else {
				Runnable run = new Runnable() {

					@Override
					public void run() {
						JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
						jmanager.openLoginView(activity, extraInfo, userType, loginHandler);
					}
				};
				sApiHandler.post(run);
			}
		}
	}

	public static void getSupportLogin(final Activity activity, final SkynetCallBack cb) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable run = new Runnable() {

			@Override
			public void run() {
				JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				jmanager.getSupportUser(activity, new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
						// OK maps to onSuccess with the message; every other status maps to
						// onFail.
						if (result.getStatus() == Status.OK) {
							if (cb != null)
								cb.onSuccess(result.getMessage());
						} else {
							if (cb != null)
								cb.onFail(result.getMessage());
						}
					}
				});
			}
		};
		sApiHandler.post(run);
	}


	/**
	 * Codes for onCallBack and Bundle keys for login extras. Within this class, loginHandler sends
	 * the login's codes, and openLoginView sends 5.
	 */
	public interface LoginListener {

		/**
		 * 切换账号时
		 */
		public static final int USER_SWITCH_ACCOUNT = 0x02;
		/**
		 * 取消登录时
		 */
		public static final int USER_CANCEL = 0x01;
		/**
		 * 出现异常时
		 */
		public static final int USER_ERROR = 0x05;
		/**
		 * 注销时
		 */
		public static final int USER_LOGOUT = 0x03;
		/**
		 * 取消注销时
		 */
		public static final int USER_LOGOUT_CANCEL = 0x04;
		/**
		 * 登录成功时
		 */
		public static final int USER_LOGIN = 0x06;

		/**
		 * This key and CHANNEL_EXTRA_INFO are declared for listeners, but toBundle does not copy
		 * them.
		 */
		public static final String EXTRAS_LOGIN_CODE = "login_code";

		public static final String CHANNEL_EXTRA_INFO = "channel_info";
		
		public static final String EXTRAS_EXTRA_INFO = "extra_info";

		public static final String EXTRAS_GAME_ID = "game_id";

		public static final String EXTRAS_SESSION_ID = "session_id";

		public static final String EXTRAS_OPEN_ID = "open_id";
		

		/**
		 * 登录成功
		 * @param mBundle
		 */
		public void onUserLoggedIn(Bundle mBundle);

		/**
		 * @param code
		 *            用户状态，取值见 USER_* 常量
		 */
		public void onCallBack(int code);

	}

	/**
	 * Wrapped by initCallback and handed to the manager plugin.
	 */
	public interface InitListener {
		public void onSuccess();

		public void onError(String error);
	}
	
	public static void getFriendList(final Activity activity,final String FriendListType, final SkynetCallBack cb) {
		// A null activity fails at once on the caller's thread, before the init check.
		if (activity == null) {
			cb.onFail("activity is null");
		} else {
			if (sApiHandler == null) {
				throw new IllegalStateException("please invoke Skynet.initialize() first");
			} else {
				Runnable run = new Runnable() {

					@Override
					public void run() {
						JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
						jmanager.getFriendList(activity, FriendListType, new PluginResultHandler() {

							@Override
							public void onHandlePluginResult(PluginResult result) {
								// OK passes the raw message's toString, not getMessage; other
								// statuses report getMessage through onFail.
								if (result.getStatus() == Status.OK) {
									if (cb != null)
										cb.onSuccess(result.getRawMessage().toString());
								} else {
									if (cb != null)
										cb.onFail(result.getMessage());
								}

							}
						});
					}
				};
				sApiHandler.post(run);
			}
		}
	}
	
	/**
	 * 获取登录状态
	 * 返回true为已登录
	 */
	public static boolean LoginStatus(Activity activity){
		// Synchronous; returns the manager's answer directly.
		if(sApiHandler==null){
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		return jmanager.getLoginStatus(activity);
	}
	
	/**
	 * 获取登录方式
	 */
	public static int getLoginType(Activity activity){
		// Synchronous, like LoginStatus.
		if(sApiHandler==null){
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		return jmanager.getLoginMethod(activity);
	}
	
	/**
	 * 获取支付方式
	 */
	public static int getPayType(){
		// Synchronous and takes no activity.
		if(sApiHandler==null){
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
		return jmanager.getPayMethod();
	}
	

	/**
	 * In this class only openShareView calls onCancel; the other users report OK as onSuccess and
	 * everything else as onFail.
	 */
	public interface SkynetCallBack {
		public void onSuccess(String data);

		public void onFail(String error);

		public void onCancel(String data);

	}

	/**
	 * result is an Integer or null from antiAddictionQuery, always null from realNameRegister, and
	 * the plugin's message from queryMyInfo.
	 */
	public interface onDispatcherCallback {
		public void onFinished(Object result);
	}


	/**
	 * Puts a confirmation dialog in front of a payment request: post shows the dialog, and the
	 * request runnable reaches the API thread only if the dialog reports OK.
	 */
	static class ProxyPayment {
		/**
		 * Its own copy of the API handler, captured at construction, shadows the outer static
		 * field.
		 */
		Handler sApiHandler;
		newChargeCallback cb;

		private PaymentEntity entity;
		private Activity activity;

		public ProxyPayment(Handler sApiHandler, newChargeCallback cb,
				PaymentEntity entity, Activity activity) {
			this.sApiHandler = sApiHandler;
			this.cb = cb;
			this.entity = entity;
			this.activity = activity;
		}

		/**
		 * Runs on the caller's thread, because it builds and shows a Dialog directly.
		 */
		public void post(final Runnable r) {
			try {
				// The dialog class is loaded by name and needs a constructor taking a Context, a
				// result handler, a String, a float and a String in that order. It is given
				// entity.currency, entity.price and entity.productName.
				Class<Dialog> clz = (Class<Dialog>) Class
						.forName("com.dornero.android.user.ui.PaymentAskDialog");
				Constructor ctr = clz.getConstructor(
						new Class<?>[] { Context.class,
								PluginResultHandler.class, String.class,
								float.class, String.class });
				Dialog dia = (Dialog) ctr.newInstance(activity,
						new PluginResultHandler() {

							@Override
							public void onHandlePluginResult(PluginResult result) {
								// OK queues the request. Any other status, not only CANCEL, counts
								// as a cancel, and the request never runs.
								if (result.getStatus() == Status.OK) {
									sApiHandler.post(r);
								} else {
									cb.onChargePageCancel();
								}
							}
						}, entity.currency, entity.price, entity.productName);
				dia.show();
			} catch (ClassNotFoundException e) {
				// Each reflection failure, and any other Exception, ends the flow with
				// onChargePageFail carrying the exception's text; the request runnable is then
				// never posted.
				e.printStackTrace();
				cb.onChargePageFail(e.toString());
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
				cb.onChargePageFail(e.toString());
			} catch (InstantiationException e) {
				e.printStackTrace();
				cb.onChargePageFail(e.toString());
			} catch (IllegalAccessException e) {
				e.printStackTrace();
				cb.onChargePageFail(e.toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				cb.onChargePageFail(e.toString());
			} catch (InvocationTargetException e) {
				e.printStackTrace();
				cb.onChargePageFail(e.toString());
			} catch (Exception e) {
				e.printStackTrace();
				cb.onChargePageFail(e.toString());
			}
		}
	}
	
	public static void openChoosePaymentView(final PaymentEntity entity,final Activity activity,
			final newChargeCallback cb) {
		// A null activity fails at once. Otherwise the request is wrapped in ProxyPayment, so it
		// runs only after the user confirms.
		if (activity == null) {
			cb.onChargePageFail("activity is null");
		} else {
			if (sApiHandler == null) {
				throw new IllegalStateException("please invoke Skynet.initialize() first");
			} else {
				Runnable run =new Runnable() {
					
					@Override
					public void run() {
						JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
						// The map keys, including the spelling "poductId", are what the manager
						// plugin receives. price is boxed as a Float and paymentType as an
						// Integer.
						HashMap<String,Object> map = new HashMap<String, Object>();
						map.put("price", entity.price);
						map.put("extraInfo", entity.extraInfo);
						map.put("serverId", entity.serverId);
						map.put("productName", entity.productName);
						map.put("paymentType", entity.paymentType);
						map.put("currency", entity.currency);
						map.put("poductId", entity.poductId);
						jmanager.openChoosePaymentView(activity, map, new PluginResultHandler() {
							
							@Override
							public void onHandlePluginResult(PluginResult result) {
								Status status = result.getStatus();
								// SHIFT carries the created order as a JsonObject and reports it
								// through onOrderCreated with extra_info, server_id, order_id. The
								// status tests after it form a separate chain, so SHIFT triggers
								// nothing else, while OK, ERROR and CANCEL each map to one page
								// callback.
								if (status == Status.SHIFT) {
									// Cast without a type check, so a non-JsonObject raw message
									// under SHIFT throws ClassCastException.
									JsonObject object = (JsonObject) result.getRawMessage();
									Log.i("testt", " "+object.toString());
									String extra = object.get("extra_info").getAsString();
									String orderid= object.get("order_id").getAsString();
									String serverid = object.get("server_id").getAsString();
									if (cb != null) {
										cb.onOrderCreated(extra, serverid, orderid);
									}
								}
								if (status == Status.OK) {
									if (cb != null) {
										cb.onChargePageSuccess(result.getMessage());
									}
								} else if (status == Status.ERROR) {
									if (cb != null) {
										cb.onChargePageFail(result.getMessage());
									}
								} else if (status == Status.CANCEL) {
									if (cb != null) {
										cb.onChargePageCancel();
									}
								}
							}
						});
					}
				};
				new ProxyPayment(sApiHandler, cb, entity, activity).post(run);
			}
		}
	}

	public static void openPaymentView(final Activity activity,final PaymentEntity entity,
			final newChargeCallback cb) {
		// Same result mapping as openChoosePaymentView, but with no confirmation dialog and no
		// null-activity check; the request is posted directly.
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		} else {
			Runnable run =new Runnable() {
				
				@Override
				public void run() {
					PluginResultHandler mHandler = new PluginResultHandler() {

						@Override
						public void onHandlePluginResult(PluginResult result) {
							Status status = result.getStatus();
							if (status == Status.SHIFT) {
								JsonObject object = (JsonObject) result.getRawMessage();
								Log.i("testt", " "+object.toString());
								String extra = object.get("extra_info").getAsString();
								String orderid= object.get("order_id").getAsString();
								String serverid = object.get("server_id").getAsString();
								if (cb != null) {
									cb.onOrderCreated(extra, serverid, orderid);
								}
							}
							if (status == Status.OK) {
								if (cb != null) {
									cb.onChargePageSuccess(result.getMessage());
								}
							} else if (status == Status.ERROR) {
								if (cb != null) {
									cb.onChargePageFail(result.getMessage());
								}
							} else if (status == Status.CANCEL) {
								if (cb != null) {
									cb.onChargePageCancel();
								}
							}
						}
					};
					JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
					HashMap<String,Object> map = new HashMap<String, Object>();
					map.put("price", entity.price);
					map.put("extraInfo", entity.extraInfo);
					map.put("serverId", entity.serverId);
					map.put("productName", entity.productName);
					map.put("paymentType", entity.paymentType);
					map.put("currency", entity.currency);
					map.put("poductId", entity.poductId);
					jmanager.openPaymentView(activity,map, mHandler);
				}
			};
			sApiHandler.post(run);
		}
	}

	public static void getSupportPayment(final Activity activity, final SkynetCallBack cb) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable run = new Runnable() {

			@Override
			public void run() {
				JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				jmanager.getSupportPayment(activity, new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
						// OK maps to onSuccess with the message; every other status maps to
						// onFail.
						if (result.getStatus() == Status.OK) {
							if (cb != null)
								cb.onSuccess(result.getMessage());
						} else {
							if (cb != null)
								cb.onFail(result.getMessage());
						}
					}
				});
			}
		};
		sApiHandler.post(run);
	}

	public static void openShareView(final Activity activity, final String userType, final Map<String, Object> extraInfo,
			final SkynetCallBack cb) {
		if (activity == null) {
			cb.onFail("activity is null");
		} else {
			if (sApiHandler == null) {
				throw new IllegalStateException("please invoke Skynet.initialize() first");
			} else {
				Runnable run = new Runnable() {

					@Override
					public void run() {
						JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
						jmanager.openShareView(activity, userType, extraInfo, new PluginResultHandler() {

							@Override
							public void onHandlePluginResult(PluginResult result) {
								// Three-way mapping: OK to onSuccess, CANCEL to onCancel, and any
								// other status to onFail, each with the message.
								if (result.getStatus() == Status.OK) {
									if (cb != null)
										cb.onSuccess(result.getMessage());
								} else if (result.getStatus() == Status.CANCEL) {
									if (cb != null)
										cb.onCancel(result.getMessage());
								} else {
									if (cb != null)
										cb.onFail(result.getMessage());
								}
							}
						});
					}
				};
				sApiHandler.post(run);
			}
		}
	}

	public static void openSendRequestView(final Activity activity, final String inviteType, final Map<String, Object> extraInfo,
			final SkynetCallBack cb) {
		if (sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable run = new Runnable() {

			@Override
			public void run() {
				JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				jmanager.openSendRequestView(activity, inviteType, extraInfo, new PluginResultHandler() {

					@Override
					public void onHandlePluginResult(PluginResult result) {
						// OK passes the raw message's toString, as getFriendList does.
						if (result.getStatus() == Status.OK) {
							if (cb != null)
								cb.onSuccess(result.getRawMessage().toString());
						} else {
							if (cb != null)
								cb.onFail(result.getMessage());
						}
					}
				});
			}
		};
		sApiHandler.post(run);
	}

	/**
	 * onOrderCreated receives extra_info, server_id and order_id in that order from both payment
	 * paths. onChargePageFail also carries ProxyPayment's reflection error text.
	 */
	public interface newChargeCallback {

		/**
		 * 充值页面被取消时回调
		 */
		public void onChargePageCancel();
		public void onChargePageSuccess(String message);
		public void onChargePageFail(String message);

		/**
		 * 成功生成定单时回调
		 * 
		 * @param extra_info
		 */
		public void onOrderCreated(String extra_info, String price, String gold);

	}

	/**
	 * Plain holder copied field by field into the request map; ProxyPayment's dialog reads only
	 * currency, price and productName.
	 */
	public static class PaymentEntity {
		public String extraInfo;
		public String serverId;
		public float price;
		public String currency;
		public String productName;
		public int paymentType;
		public String poductId; //产品ID
	}
	
	public static void showActivationView(final Activity activity,
			final ActivationListener listener) {
		// Synchronous and independent of initialize: the activation class is loaded by name, built
		// with its no-argument constructor, and its showActivationView(Context,
		// PluginResultHandler) is invoked.
		try {
			Class<?> activationClass = Class
					.forName("com.sdk.talvetro.plugin.ActivationManager");
			Object activationObj = activationClass.newInstance();
			Method showActivationView = activationClass.getMethod(
					"showActivationView", new Class<?>[] { Context.class,
							PluginResultHandler.class });

			showActivationView.invoke(activationObj,new Object[] { activity,
					new PluginResultHandler() {

						@Override
						public void onHandlePluginResult(PluginResult result) {
							final Status status = result.getStatus();
							// CANCEL is reported through onSucceed with a cancel message, so only
							// statuses other than OK and CANCEL reach onFail.
							if (Status.OK.equals(status)) {
								Log.d(TAG, "showActivationView success");
								listener.onSucceed("showActivationView success");
							}
							else if (Status.CANCEL.equals(status)) {
								listener.onSucceed("showActivationView cancel");
							}
							else {
								Log.d(TAG, "showActivationView error");
								listener.onFail("showActivationView error");
							}
						}
					} });
		} catch (ClassNotFoundException e) {
			// Reflection failures are only printed; the listener hears nothing in these cases.
			e.printStackTrace();
		}
		catch (InstantiationException e) {
			e.printStackTrace();
		}
		catch (NoSuchMethodException e) {
			e.printStackTrace();
		}
		catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		catch (InvocationTargetException e) {
			e.printStackTrace();
		}
	}
	public interface ActivationListener {
		public void onFail(String msg);
		public void onSucceed(String msg);
	}
	
	/**
	 * 上报权限返回结果
	 * @param requestCode
	 * @param permissions
	 * @param grantResults
	 */
	public static void onRequestPermissionsResult(int requestCode,
			String[] permissions, int[] grantResults) {
		// Passed straight to the permissions helper without an init check; the manager plugin is
		// not told.
		PermissionsHelper.getPermissionsHelper().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	
	/**
	 * Facebook投放广告数据上报
	 * @param bundle
	 */
	public static void FacebookEventReport(final Bundle bundle){
		// Posted, so the event reaches the manager after any earlier queued calls.
		if(sApiHandler == null) {
			throw new IllegalStateException("please invoke Skynet.initialize() first");
		}
		Runnable run =new Runnable() {

			@Override
			public void run() {
				JointManagerInterface jmanager = (JointManagerInterface) PluginManager.getDefault(null).findPlugin("sdk_manager");
				jmanager.FacebookEventReport(bundle);
			}
		};
		sApiHandler.post(run);
	}
}
