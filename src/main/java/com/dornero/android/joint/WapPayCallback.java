/*
 * Handles the reply to creating an order for a web charge page. On success it collects order, game
 * and product details into a map, reports the order to the caller's handler, and opens the charge
 * page through the ApiPlugin given in the constructor. On failure the handler gets an ERROR and no
 * page opens.
 */
package com.dornero.android.joint;

import android.app.Activity;

import com.s1.google.gson.JsonObject;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.login.LoginManager;
import com.dornero.android.joint.pay.Payment;

import java.util.HashMap;
import java.util.Map;

final class WapPayCallback implements ResponseCallback {
	final JointManager jointManager;
	final float wapMoney;
	final String productName;
	final String serverId;
	final String extraInfo;
	final String productId;
	final PluginResultHandler resultHandler;
	final ApiPlugin apiPlugin;
	final Activity activity;

	WapPayCallback(JointManager jointManager, float wapMoney,
			String productName, String serverId, String extraInfo,
			String productId, PluginResultHandler resultHandler,
			ApiPlugin apiPlugin, Activity activity) {
		this.jointManager = jointManager;
		this.wapMoney = wapMoney;
		this.productName = productName;
		this.serverId = serverId;
		this.extraInfo = extraInfo;
		this.productId = productId;
		this.resultHandler = resultHandler;
		this.apiPlugin = apiPlugin;
		this.activity = activity;

	}

	@Override
	public final void onSuccess(Object response) {
		Payment payment = (Payment) response;
		// These parameters go only to showChargePage; the handler sees response2 instead.
		Map<String, Object> chargeParams = new HashMap<String, Object>();
		chargeParams.put("orderId", payment.id);
		chargeParams.put("paymentstate", payment.paymentstate);
		chargeParams.put("paymethod", payment.paymethod);
		if (null != payment.product)
			chargeParams.put("productDes", payment.product.description);
		// gameId and gameName come from the logged-in account as read when the reply arrives.
		chargeParams.put("gameId", LoginManager.getInstance().getAccount().game.id);
		// wapMoney is stored as a boxed Float.
		chargeParams.put("wapMoney", wapMoney);
		chargeParams.put("submitTime", payment.submit_time);
		chargeParams.put("gameName", LoginManager.getInstance().getAccount().game.name);
		if (null != productName)
			chargeParams.put("productName", productName);
		chargeParams.put("serverId", serverId);
		// Unlike response2, this map keeps extraInfo as given, null included, under the key
		// extral_info.
		chargeParams.put("extral_info", extraInfo);
		chargeParams.put("product_id", productId);
		JsonObject response2 = new JsonObject();
		// A null extraInfo becomes "", so the result JSON always has extra_info.
		if (extraInfo == null) {
			response2.addProperty("extra_info", "");
		} else {
			response2.addProperty("extra_info", extraInfo);
		}
		response2.addProperty("order_id", payment.id);
		response2.addProperty("server_id", serverId);
		// The handler gets OK here with order_id, server_id and extra_info. WapPayResultHandler
		// then reports the charge page's end, with the plugin's message.
		jointManager.dispatchResult(resultHandler,
				PluginResult.Status.OK, response2);
		apiPlugin.showChargePage(activity, chargeParams,
				new WapPayResultHandler(this));

	}

	@Override
	public final void onFail(ServerError error) {
		// The charge page never opens on this path, so this ERROR is the caller's only result.
		jointManager.dispatchResult(resultHandler,
				PluginResult.Status.ERROR, "patment order create failed.");
	}
}
