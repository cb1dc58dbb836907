/*
 * Handles the server's reply to creating a pay order. On success it records the pay method on the
 * JointManager and builds a parameter map from the caller's extras, the Payment and the logged-in
 * account. It then reports a SHIFT result carrying order_id, server_id and extra_info to the
 * caller's handler and starts payment through the PayFactory singleton. On failure the handler
 * gets an ERROR instead.
 */
package com.dornero.android.joint;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.s1.google.gson.JsonObject;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.bean.Account;
import com.dornero.android.joint.login.LoginManager;
import com.dornero.android.joint.multi.PayFactory;
import com.dornero.android.joint.pay.Payment;

import java.util.HashMap;
import java.util.Map;

final class PayOrderCallback implements ResponseCallback {
	final JointManager jointManager;
	final int payMethod;
	final Map extraParams;
	final String productId;
	final String extraInfo;
	final String serverId;
	final PluginResultHandler resultHandler;
	final Activity activity;

	PayOrderCallback(JointManager jointManager, int payMethod, Map extraParams,
			String productId, String extraInfo, String serverId,
			PluginResultHandler resultHandler, Activity activity) {
		this.jointManager = jointManager;
		this.payMethod = payMethod;
		this.extraParams = extraParams;
		this.productId = productId;
		this.extraInfo = extraInfo;
		this.serverId = serverId;
		this.resultHandler = resultHandler;
		this.activity = activity;
	}

	@Override
	public final void onSuccess(Object response) {
		jointManager.PayMethod = payMethod;
		Payment payment = (Payment) response;
		final Map params = new HashMap();
		// Copying into a new map leaves the caller's extraParams unchanged; extraParams must not
		// be null, because putAll would throw.
		params.putAll(extraParams);
		// Only pay method 244 also carries the price that JointManager saved in googlePrice.
		if (payMethod == 244) {
			params.put("price", jointManager.googlePrice);
		}
		params.put("orderId", payment.id);
		params.put("paymentstate", payment.paymentstate);
		params.put("paymethod", payment.paymethod);

		if (null != payment.product)
			params.put("productDes", payment.product.description);
		params.put("gameId", LoginManager.getInstance().getAccount().game.id);
		params.put("submitTime", payment.submit_time);
		params.put("gameName", LoginManager.getInstance().getAccount().game.name);
		params.put("product_id", productId);
		
		Account account = LoginManager.getInstance().getAccount();
		
		if (account != null)
			params.put("playerId", account.player.id);

		// payClickTime is read from jointManager.lastChargeTime as it stands when the order reply
		// arrives.
		params.put("payClickTime", jointManager.lastChargeTime);
		JsonObject response2 = new JsonObject();
		// A null extraInfo is sent as "", so extra_info is always present as a string.
		if (extraInfo == null) {
			response2.addProperty("extra_info", "");
		} else {
			response2.addProperty("extra_info", extraInfo);
		}
		response2.addProperty("order_id", payment.id);
		response2.addProperty("server_id", serverId);
		// Dispatched before pay2 starts, with status SHIFT; it carries the order reference, not
		// the payment outcome.
		jointManager.dispatchResult(resultHandler, PluginResult.Status.SHIFT,
				response2);
		Log.d(jointManager.logTag, payment.id);
		Bundle args = new Bundle();
		// The af_type entry is set on ApiPlugin before pay2 is called, so it is already in place
		// when payment starts.
		args.putString("af_type", "creat_order");
	    ApiPlugin.getInstace().setExtraBundle(args);
		// Each outcome reports to the same handler again, through PayOrderResultHandler.
		PayFactory.getInstance().pay2(activity, params,
				payMethod, new PayOrderResultHandler(this));

	}

	@Override
	public final void onFail(ServerError error) {

		// No order exists, so payment is not started and the caller sees only this ERROR.
		jointManager.dispatchResult(resultHandler,
				PluginResult.Status.ERROR, "patment order create failed.");

	}
}
