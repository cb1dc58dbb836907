/*
 * Handles the server's reply to MyCardActivity.GetAuthCode. When "result" is 0, msg.AuthCode goes
 * with the activity's sandboxMode to the SDK payment screen, whose result returns to
 * MyCardActivity.onActivityResult. A nonzero result, a malformed reply or a failed request reports
 * an error and finishes the activity.
 */
package com.talvetro.mycard;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;

import tw.com.mycard.paymentsdk.MyCardSDK;

final class MyCardAuthCallback implements ResponseCallback {
    final MyCardActivity activity;

    MyCardAuthCallback(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
        // The dialog is dismissed before branching, because each branch either opens the SDK
        // screen or finishes the activity.
        activity.loadingDialog.dismiss();
        try {
            JSONObject jsonData = new JSONObject((String) data);
            int result = jsonData.getInt("result");
            if (result == 0) {
                JSONObject obj = jsonData.getJSONObject("msg");
                final String auth_code = obj.getString("AuthCode");
                MyCardSDK mSdk = new MyCardSDK(activity);
                mSdk.StartPayActivityForResult(activity.sandboxMode, auth_code);
            } else {
                if (SkynetConfig.DEBUG_VERSION) {
                    Log.e(activity.tag, "authglobalpay接口返回数据有误");
                }
                activity.payLedouSdkError(activity.payCallback);
            }
        } catch (Exception e) {
            if (SkynetConfig.DEBUG_VERSION) {
                Log.e(activity.tag, "authglobalpay接口返回数据有误");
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
