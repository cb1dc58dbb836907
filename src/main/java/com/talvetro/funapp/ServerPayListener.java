/*
 * Turns the server's answer about a successful TWMGameCash payment into the final result. Any
 * delivered reply removes the stored order; a JSON result of true reports success with tracking,
 * while false, an unparsable reply or a failed request report ERROR.
 */
package com.talvetro.funapp;

import android.util.Log;

import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

final class ServerPayListener implements ResponseCallback {
  ServerPayListener(PaymentCallback pay){
    this.pay = pay;
  }
  
  final PaymentCallback pay;

  @Override
  public final void onSuccess(Object response) {
    Log.d(pay.plugin.logTag, "onSuccess:" + response.toString() + "&Order:" + pay.orderId);
    // Deleted before parsing, so even an unparsable reply clears the order.
    pay.plugin.deleteOrder(pay.orderId);

    try {
      JSONObject responseMap = new JSONObject((String)response);
      Boolean result = responseMap.getBoolean("result");
      String msg = responseMap.getString("msg");
      Log.d(pay.plugin.logTag, "resutl:" + result + "msg:" + msg);
      if (result)
        pay.plugin.payLedouSdkSuccess(pay.resultCallback);
      else
        pay.plugin.payLedouSdkError(pay.resultCallback);
    } catch (JSONException e) {
      e.printStackTrace();
      pay.plugin.payLedouSdkError(pay.resultCallback);
    }
  }

  @Override
  public final void onFail(ServerError e) {
    Log.d(pay.plugin.logTag, "Pay onFail");
    // On failure the order stays stored, and the next pay resends it through replacementOrder.
    pay.plugin.payLedouSdkError(pay.resultCallback); // 與Server通訊時出現錯誤，無確認訂單
  }
}
