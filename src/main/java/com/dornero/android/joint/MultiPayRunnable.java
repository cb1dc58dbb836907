package com.dornero.android.joint;

import android.app.Activity;
import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.joint.multi.PayFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Verifies the available pay methods first, then validates the request and routes it by pay
 * method.
 */
final class MultiPayRunnable implements Runnable {
	final JointManager jointManager;
	final Activity activity;
	final PluginResultHandler handler;
	final Map params;

	MultiPayRunnable(JointManager jointManager, Activity activity,
			PluginResultHandler pluginResultHandler, Map params) {
		this.jointManager = jointManager;
		this.activity = activity;
		this.handler = pluginResultHandler;
		this.params = params;
	}

	@Override
	public final void run() {
		PayFactory.getInstance().verifyPayMethods(activity,
				new VerifyCallBack() {

					@Override
					public void onError(PluginResult result) {
							jointManager.dispatchResult(handler,
									PluginResult.Status.ERROR,
									result.getKeyValueResult());
					}

					@Override
					public void onSuccess(PluginResult result) {
						PayFactory.getInstance().setPayMethodList(
								result.getKeyValueResult());
						// params must hold payMethod as an Integer and price and priceinfo as
						// Floats. These unboxing casts throw on a missing key or another type.
						String serverId = (String) params.get("serverId");
						String extraInfo = (String) params.get("extraInfo");
						final String productId = (String) params
								.get("productId");
						String productName = (String) params.get("productName");
						final int payMethod = (Integer) params.get("payMethod");
						float price = (Float) params.get("price");
						float priceinfo = (Float) params.get("priceinfo");

						// Nothing more happens unless pluginInit accepts the handler and server
						// id.
						if (jointManager.pluginInit(handler, serverId)) {

							// Price and productId are each stored under two keys
							// (price/currencyAmount, product_id/goodsId), and serverId also as
							// zoneId.
							Map paramMap = new HashMap();
							paramMap.put("price", price);
							paramMap.put("currencyAmount", price);
							paramMap.put("serverId", serverId);
							paramMap.put("extraInfo", extraInfo);
							paramMap.put("product_id", productId);
							paramMap.put("goodsId", productId);
							paramMap.put("zoneId", serverId);
							paramMap.put("channel_product_id", productName);
							paramMap.put("currencyType", "VNĐ");
							paramMap.put("priceinfo", priceinfo);

							// Ids longer than 64 characters are rejected before any manager state
							// is set. A null id passes.
							if (productId != null && productId.length() > 64) {
								if (SkynetConfig.DEBUG_VERSION) {
									Log.e(jointManager.logTag,
											"the product_id can not more than 64 character.");
								}
								jointManager.dispatchResult(handler,
										PluginResult.Status.ERROR,
										"illegal product_id");
								return;
							}

							// Kept on the shared manager for later payment steps. googlePrice is
							// what PayOrderCallback adds for pay method 244.
							jointManager.paySdkParama = paramMap;
							jointManager.paySdkResultHandler = handler;
							jointManager.googlePrice = price;

							// MULIT_WAY_PAY and LOCAL_PAY differ only in the flag pair passed, and
							// MOBILE_PAY reports ERROR. MYCARD_PAY creates the order directly. Any
							// other value does nothing further.
							if (payMethod == jointManager.MULIT_WAY_PAY) {
								jointManager.getLocalPayMethod(paramMap, new boolean[] {
										false, false });
								jointManager.localPayMethodGetSuccess = true;
							} else if (payMethod == jointManager.MOBILE_PAY) {
								jointManager.handlePluginResult(handler,
										PluginResult.Status.ERROR,
										"sdk pay canceled");
								return;
							} else if (payMethod == jointManager.LOCAL_PAY) {
								jointManager.getLocalPayMethod(paramMap, new boolean[] {
										false, true });

							} else if (payMethod == jointManager.MYCARD_PAY) {
								jointManager.postPayOrder(activity, paramMap,
										payMethod, productId, extraInfo,
										serverId, handler);
							}

						}
					}
				});

	}

}
