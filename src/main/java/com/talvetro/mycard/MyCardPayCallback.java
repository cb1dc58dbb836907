/*
 * Handles the server's reply to MyCardActivity.TradeResult. Any successful response reports
 * success, whatever its content, and a failure reports an error; both finish the activity.
 */
package com.talvetro.mycard;

import android.util.Log;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;

final class MyCardPayCallback implements ResponseCallback {
    final MyCardActivity activity;

    MyCardPayCallback(MyCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onSuccess(Object data) {
        activity.payLedouSdkSuccess(activity.payCallback);
    }

    @Override
    public final void onFail(ServerError error) {
        String message = "支付失敗\n 錯誤：" + error.toString();
        if (SkynetConfig.DEBUG_VERSION) {
            Log.e(activity.tag, message);
        }
        activity.payLedouSdkError(activity.payCallback);
    }
}
