/*
 * Receives the outcome of one TWMGameCash payment for a single order. On success it posts the bill
 * details to the server's tiantianzuan_callback path, and ServerPayListener turns the server's
 * reply into the final result. An unknown outcome asks the server about the order through
 * UnknownOrderListener. Cancel, error and logout outcomes go straight to the handler through the
 * plugin's payLedouSdk helpers.
 */
package com.talvetro.funapp;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.plugin.PluginResultHandler;
import com.twm.pt.gamecashflow.TWMGameCash;
import com.twm.pt.gamecashflow.model.BillItem;
import com.twm.pt.gamecashflow.model.Result;

import java.util.HashMap;
import java.util.Map;

final class PaymentCallback implements TWMGameCash.GameCashCallback {

  PaymentCallback(SdkPluginFunApp plugin, String orderId, PluginResultHandler resultCallback, Map payParams){
    this.plugin = plugin;
    this.orderId = orderId;
    this.resultCallback = resultCallback;
    this.payParams = payParams;
  }

  final SdkPluginFunApp plugin;
  /**
   * Same value as payParams' "orderId"; the listeners use it to remove the stored order.
   */
  final String orderId;
  final PluginResultHandler resultCallback;
  final Map payParams;

  @Override
  public final void onError(String errCode, String error_description) {
    if (SkynetConfig.DEBUG_VERSION) {
      StringBuilder sb = new StringBuilder();
      sb.append("errCode:");
      sb.append(errCode);
      sb.append("order:");
      sb.append(orderId);
      sb.append("&error: ");
      sb.append(error_description);
      Log.d(plugin.logTag, sb.toString());
    }

    // Only code "001" is treated as a cancel, and any other code is reported as ERROR. In neither
    // case is the stored order deleted, so the next pay resends it.
    if (errCode.equals("001"))
      plugin.payLedouSdkCancel(resultCallback);
    else
      plugin.payLedouSdkError(resultCallback);
  }

  @Override
  public final void onComplete(BillItem billItem, Result result) {
    if (result == Result.PAY_SUCCESS) {
      Map<String, Object> params = new HashMap<String, Object>();
      params.put("extraInfo", (String) payParams.get("orderId"));
      params.put("userId", billItem.getUserId());
      params.put("contentId", billItem.getContentId());
      params.put("contentPrice", billItem.getContentPrice());
      params.put("paidPrice", billItem.getPaidPrice());
      params.put("trans_no", billItem.getTrans_no());
      params.put("payType", billItem.getPayType());
      params.put("status", billItem.getStatus());
      // Replaces the plugin's paidPrice with the amount actually paid, which the success tracking
      // bundles report as revenue.
      plugin.paidPrice = billItem.getPaidPrice() + "";
      String requestUrl = SkynetConfig.SKYNET_FEED_URL.replaceFirst("^(\\w+://[^/]+/).*$", "$1") + "tiantianzuan_callback";
      
      if (SkynetConfig.CURRENT_MODE != 1) {
        requestUrl = SkynetConfig.SKYNET_FEED_URL.replaceFirst("^(\\w+://[^/]+/).*$", "$1") + "tiantianzuan_callback";
      }

      if (SkynetConfig.DEBUG_VERSION) {
        StringBuilder sb = new StringBuilder();
        sb.append("pay: extraInfo");
        sb.append(orderId);
        Log.d(plugin.logTag, sb.toString());
      }

      ServerRequest.requestWithHandler("POST", requestUrl, params, 4353, null, null, new PaymentRequestHandler(this), new ServerPayListener(this));
    } else if (result == Result.CANCEL) {
      // A cancelled payment removes the stored order so the next pay does not resend it.
      plugin.deleteOrder(orderId);
      plugin.payLedouSdkCancel(resultCallback);
    } else if (result == Result.NOTIFY_TRANS_NO) {
      // 交易序號通知，不處理
    } else if (result == Result.UNKNOWN) {
        // The handler gets no result here; UnknownOrderListener reports only when the request
        // itself fails.
        Map<String, Object> params = new HashMap();
        params.put("extraInfo", (String) payParams.get("orderId"));
        ServerRequest.request("post", "tiantianzuan_callback", params, 4353, null, new UnknownOrderListener(this));
    } else if (result == Result.LOGOUT_SUCCESS){
      // Logout is reported as ERROR and the order stays stored.
      plugin.payLedouSdkError(resultCallback);
    }
  }
}
