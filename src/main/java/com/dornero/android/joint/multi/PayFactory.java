/*
 * Registers enabled IPay plugins under the decimal text of their method id and forwards pay2 calls
 * to the plugin with that id. verifyPayMethods shows a loading dialog and sends the game id and
 * channel id to the server. PayMethodListCallback then receives the reply and reads this factory's
 * plugins and progressDialog. getInstance builds the single instance on first use, when the plugin
 * lookup and load run once.
 */
package com.dornero.android.joint.multi;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.s1.lib.internal.SkynetCache;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IPay;
import com.dornero.android.joint.login.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 支付插件的工厂类，用于统一处理插件
 */
public final class PayFactory {

	/**
	 * Created by the first getInstance call and reused afterwards.
	 */
	private static PayFactory instance;

	/**
	 * Keyed by method id as text, not by plugin label.
	 */
	private HashMap<String, IPay> payMethods = new HashMap<String, IPay>();

	/**
	 * Package-private so PayMethodListCallback can scan the whole lookup, disabled plugins
	 * included, and filter it itself.
	 */
	ArrayList plugins;

	/**
	 * Evaluates to "PayFactory"; also used as the log tag by PayMethodListCallback.
	 */
	final String tag = getClass().getSimpleName();
	
	/**
	 * Shared with PayMethodListCallback, which dismisses it when the server replies or fails.
	 */
	LoadingDialog progressDialog;
	
    private PayFactory() {
        plugins = PluginManager.getDefault(null).findAllPlugins(IPay.class);
        loadPayMethods();
    }

    private void loadPayMethods() {
        if (plugins == null || plugins.isEmpty()) return;
        for (int i = 0; i < plugins.size(); i++) {
            Plugin p = (Plugin) plugins.get(i);
            if (!p.isEnabled()) continue;
            IPay pay = (IPay) p;
            
            Log.d(tag, String.valueOf(pay.getMethodId()));
            // An id of 3 is stored under "3"; two plugins with the same id leave only the later
            // one.
            payMethods.put("" + pay.getMethodId(), pay);
        }
    }


    public static PayFactory getInstance() {
        if (instance == null) {
            instance = new PayFactory();
        }
        return instance;
    }

	/**
	 * Returns a new list in HashMap order, so callers cannot alter the registered methods through
	 * it.
	 */
	public final List<IPay> getPayMethods() {
		List<IPay> result = new ArrayList<IPay>();
		Set<Entry<String, IPay>> values = payMethods.entrySet();
		if (payMethods != null && !payMethods.isEmpty()) {
			Iterator i = values.iterator();
			while (i.hasNext()) {
				Entry<String, IPay> e = (Entry<String, IPay>) i.next();
				result.add(e.getValue());
			}
		}
		return result;
	}

	public final void pay2(Context context, Map params,
			int method, PluginResultHandler callback) {

		// Built the same way as the keys in loadPayMethods, so method 3 finds the plugin stored
		// under "3".
		String key = "" + method;
		if (payMethods.containsKey(key)) {
			IPay f = payMethods.get(key);
			f.pay(context, params, callback);
		} else {
			if (callback != null) {
				// The error text carries the id, e.g. "3 not found"; a null callback gets nothing.
				callback.onHandlePluginResult(new PluginResult(
						Status.ERROR,  method+" not found"));
			}
		}
	}
	
	public final void verifyPayMethods(Activity activity, final PluginResultHandler l){
		// Each call dismisses and replaces the stored dialog. The callback dismisses whichever one
		// is current, on success or failure.
		if (progressDialog != null)
			progressDialog.dismiss();
		progressDialog = new LoadingDialog(activity);
		progressDialog.show();
		HashMap params = new HashMap();
		// gameid comes from the cache's generic get, channel_id from its own getter; both go into
		// the request parameters.
		params.put("gameid", SkynetCache.get().get("gameid"));
		params.put("channel_id", SkynetCache.get().getChannelId());
		// The callback gets this factory so it can reach progressDialog and plugins, and it passes
		// its outcome to l.
		ServerRequest.request("Post", "sns/payverify", params, 4353, null, new PayMethodListCallback(this, l));
		
	}

}
