/*
 * Handles the server reply to the resend of stored unfinished orders. When the JSON reply has
 * result true, each order id in the "&"-joined string that was sent is removed from local storage;
 * otherwise the list stays for the next pay. A failed request is only logged, in debug builds.
 */
package com.talvetro.funapp;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ReplacementOrderListener implements ResponseCallback {

  ReplacementOrderListener(SdkPluginFunApp plugin, String orders) {
    this.plugin = plugin;
    this.orders = orders;
  }

  final SdkPluginFunApp plugin;
  final String orders;

  @Override
  public final void onSuccess(Object response) {
    try {
      // A reply that is not JSON, or lacks "result" or "msg", throws JSONException, which is only
      // printed. If "result" itself is missing, every order stays stored.
      JSONObject responseMap = new JSONObject((String)response);
      Boolean result = responseMap.getBoolean("result");
      // For example, orders "A&B" leads to deleteOrder("A") and then deleteOrder("B").
      if (result)
        for (String order : orders.split("&"))
          plugin.deleteOrder(order);
      String msg = responseMap.getString("msg");
      Log.d(plugin.logTag, "resutl:" + result + "msg:" + msg);
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  @Override
  public final void onFail(ServerError e) {
    if (SkynetConfig.DEBUG_VERSION) {
      StringBuilder sb = new StringBuilder();
      sb.append("replacementOrder onFail");
      Log.d(plugin.logTag, sb.toString());
    }
  }
}
