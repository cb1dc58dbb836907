/*
 * Handles the server's reply to GashActivity.GetAuthCode. When "result" is 0, msg.TOKEN is sent
 * with the order id as COID to the SDK screen, which is started for a result. A nonzero result, a
 * malformed reply or a failed request reports an error and finishes the activity.
 */
package com.talvetro.gash;

import android.content.Intent;
import android.util.Log;

import com.gashpoint.gpclientsdk.SdkActivity;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

final class GashAuthCallback implements ResponseCallback {
    final GashActivity activity;

    GashAuthCallback(GashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
        // The dialog is dismissed before any branch, because each branch below either leaves for
        // the SDK screen or finishes the activity.
        activity.loadingDialog.dismiss();
        try {
            JSONObject jsonData = new JSONObject((String) data);
            int result = jsonData.getInt("result");
            if (result == 0) {
                JSONObject obj = jsonData.getJSONObject("msg");
                final String token = obj.getString("TOKEN");
                Intent it = new Intent(activity, SdkActivity.class);
                it.putExtra("TOKEN", token);
                it.putExtra("COID", (String)activity.payment.get("orderId"));
                // The screen's outcome returns to GashActivity.onActivityResult, which ignores the
                // request code 1 given here.
                activity.startActivityForResult(it, 1);
            } else {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.e(activity.tag, "gash_authglobalpay接口返回数据有误");
                }
                activity.payLedouSdkError(activity.payCallback);
            }
        } catch (Exception e) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(activity.tag, "gash_authglobalpay接口返回数据有误");
            }
            activity.payLedouSdkError(activity.payCallback);
        }
    }

    @Override
    public final void onFail(ServerError error) {
        activity.loadingDialog.dismiss();
        String message = "取得AuthCode失敗\n 錯誤：" + error.toString();
        if (SkynetConfig.DEBUG_VERSION) {
            Log.e(activity.tag, message);
        }
        activity.payLedouSdkError(activity.payCallback);
    }
}
