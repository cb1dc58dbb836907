/*
 * Receives callbacks from the XG push SDK and routes them to listeners held in static fields of
 * XGPush. Register, unregister and tag results look up the listener stored in
 * XGPush.mMessageCenter under the matching action code, and the XG error code becomes an
 * IMSDKResult. Text messages, clicks and shown notifications go to
 * XGPush.mNotificationActionListener as an IMSDKPushResult carrying the custom content. Nothing is
 * delivered when no listener is set.
 */
package com.tencent.imsdk.android.push.xg;

import android.content.Context;

import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.push.IMSDKPushResult;
import com.tencent.imsdk.android.tools.log.IMLogger;

public class IMSDKXGPushReceiver extends XGPushBaseReceiver {

  /**
   * Uses the last listener registered for the action. A zero XG return becomes result code 1 and
   * any other return becomes code 9999, with the XG code and message kept as the third-party
   * values. The listener is not removed, so later results for the same action reach it again.
   */
  private void deliver2User(int action, int xgRet, String xgMsg) {
    if (XGPush.mMessageCenter != null) {
      IMSDKResultListener<IMSDKResult> listener = XGPush.mMessageCenter.get(action);

      if (listener != null) {
        IMSDKResult result;

        if (xgRet == 0) {
          result = new IMSDKResult(1, xgRet, xgMsg);
        } else {
          result = new IMSDKResult(9999, xgRet, xgMsg);
        }

        listener.onResult(result);
      }
    }
  }

  /**
   * Builds a push result with the given action and code 1, and puts the message text in content.
   */
  private void deliver2User(int action, String msg) {
    if (XGPush.mNotificationActionListener != null) {
      IMSDKPushResult result = new IMSDKPushResult(action, 1);
      result.content = msg;
      XGPush.mNotificationActionListener.onResult(result);
    }
  }

  @Override
  public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult xgPushRegisterResult) {
    // Stays empty when the SDK passes no result, so the listener gets an empty message rather than
    // null.
    String xinggePushRegisterResultStr = "";
    if (xgPushRegisterResult != null) {
      xinggePushRegisterResultStr = xgPushRegisterResult.toJson().toString();
    }
    IMLogger.d("errorCode = " + errorCode + ", registerResult = " + xinggePushRegisterResultStr);
    deliver2User(XGPush.ON_REGISTER, errorCode, xinggePushRegisterResultStr);
  }

  @Override
  public void onUnregisterResult(Context context, int errorCode) {
    deliver2User(XGPush.ON_UNREGISTER, errorCode, "");
  }

  @Override
  public void onSetTagResult(Context context, int errorCode, String tagName) {
    deliver2User(XGPush.ON_SET_TAG, errorCode, tagName);
  }

  @Override
  public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    deliver2User(XGPush.ON_DELETE_TAG, errorCode, tagName);
  }

  @Override
  public void onTextMessage(Context context, XGPushTextMessage message) {
    // Only the custom content is forwarded, and it is the empty string for a null message. The
    // clicked and shown handlers below do the same with their own action codes.
    String content = "";
    if (message != null) {
      content = message.getCustomContent();
    }
    IMLogger.d("xgPushTextMessage = " + (message != null ? message.toString() : "NULL"));
    deliver2User(1400, content);
  }

  @Override
  public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    String content = "";
    if (message != null) {
      content = message.getCustomContent();
    }
    IMLogger.d("xgPushClickedResult = " + (message != null ? message.toString() : "NULL"));
    deliver2User(1401, content);
  }

  @Override
  public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
    String content = "";
    if (message != null) {
      content = message.getCustomContent();
    }
    IMLogger.d("xgPushShowedResult = " + (message != null ? message.toString() : "NULL"));
    deliver2User(1402, content);
  }
}
