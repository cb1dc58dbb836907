/*
 * Shared helpers for the LD channel. They throttle repeated clicks and build an IMSDKResult from
 * an IMSDK code plus third-party details. Each result is passed to a listener and reported through
 * LDExtend's stat builder. A null Activity is turned into an error callback.
 */
package com.tencent.imsdk.android;

import android.app.Activity;

import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.base.IMSDKErrCode;
import com.tencent.imsdk.android.extend.ld.LDExtend;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class LDTools {
    public static final long INTERVAL = 5000;  //5S
    public static final int LD_CHANNEL_ID = 23;
    public static String INIT_SECRET = "";

    private static long lastClickTime = 0;

    /**
     * Returns true when at most INTERVAL ms have passed since the previous call. Every call resets
     * the timestamp, so calls at t, t+3000 and t+9000 return false, true and false.
     */
    public static boolean isFastClick() {

        long currentTime = System.currentTimeMillis();
        boolean isFastClick = false;
        if (currentTime - lastClickTime > INTERVAL) {
            isFastClick = false;
        } else
            isFastClick = true;
        lastClickTime = currentTime;

        return isFastClick;
    }

    public static void imsdkCallBack(final int imsdkRetCode, String thirdRetMsg, IMSDKResultListener mIMSDKResultListener, String functionName) {
        // -1 stands in for the third-party code when the caller has none.
        imsdkCallBack(imsdkRetCode, -1, thirdRetMsg, mIMSDKResultListener, functionName);
    }

    public static void imsdkCallBack(final int imsdkRetCode, int thirdRetCode, String thirdRetMsg, IMSDKResultListener mIMSDKResultListener, final String functionName) {
        // The message looked up from the IMSDK code also serves as the stage in the event report.
        final String imsdkRetMsg = IMSDKErrCode.getMessageByCode(imsdkRetCode);
        IMSDKResult mIMSDKResult = new IMSDKResult(imsdkRetCode, imsdkRetMsg, thirdRetCode, thirdRetMsg);
        if (mIMSDKResultListener != null) {
            mIMSDKResultListener.onResult(mIMSDKResult);
        } else {
            IMLogger.e("imsdkCallBack listener is null");
        }
        // The report is sent whether or not a listener was present.
        reportEvent(functionName, imsdkRetMsg, thirdRetMsg);
    }

    /**
     * 此方法内公用走数数据逻辑，不涉及回调App逻辑
     */
    protected static void reportEvent(String function, String stage, String result) {
        // Reporting is skipped while mSTBuilder is null, but the debug log below still runs.
        if (LDExtend.mSTBuilder != null) {
            LDExtend.mSTBuilder.setMethod(function).setResult(result).setStage(stage).create().reportEvent();
        }
        IMLogger.d(" function = " + function + " stage = " + stage + " thirdRetMsg = " + result);
    }

    public static boolean isActivityExist(Activity context) {
        return isActivityExist(context, null);
    }

    public static boolean isActivityExist(Activity context, IMSDKResultListener<IMSDKResult> mIMSDKResultListener) {
        if (context == null) {
            if (mIMSDKResultListener != null) {
                // Code 17 is sent with a fixed message, and the function name labels the reported
                // event.
                imsdkCallBack(17, "plz init activity first!!!", mIMSDKResultListener, "isActivityExist()");
            } else {
                IMLogger.e(" plz init activity first!!!");
            }
            return false;
        }
        return true;
    }
}
