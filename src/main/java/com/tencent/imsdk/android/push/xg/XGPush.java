/*
 * Implements the IMSDK push interface on top of the XG push SDK. Register, unregister, set-tag and
 * delete-tag calls store the caller's callback in the static mMessageCenter under an action code
 * and then call XGPushManager. IMSDKXGPushReceiver later reads the callback back under the same
 * code. Notification events go through the static mNotificationActionListener. Local notifications
 * are converted into an XGLocalMessage and answered synchronously, and registration first applies
 * settings read from application meta-data.
 */
package com.tencent.imsdk.android.push.xg;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.push.IMSDKLocalMessage;
import com.tencent.imsdk.android.api.push.IMSDKPushResult;
import com.tencent.imsdk.android.base.push.IMSDKPushBase;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class XGPush extends IMSDKPushBase {

  /**
   * Keys into mMessageCenter that the receiver uses to find the callback for each kind of result.
   */
  static final int ON_UNREGISTER = 259;
  static final int ON_SET_TAG = 260;
  static final int ON_DELETE_TAG = 261;
  static final int ON_REGISTER = 262;

  /**
   * Holds one callback per action code. Putting a new callback replaces the old one, so when two
   * calls of the same kind overlap, both results go to the newer callback. It is static so that
   * the receiver, which holds no XGPush reference, can reach it.
   */
  static final SparseArray<IMSDKResultListener<IMSDKResult>> mMessageCenter = new SparseArray<>();
  /**
   * Volatile, so a listener set on one thread is seen by receiver callbacks on another; when it is
   * null, notifications are dropped.
   */
  static volatile IMSDKResultListener<IMSDKPushResult> mNotificationActionListener;

  private Context mCurContext;
  /**
   * Application meta-data keys read by startGCMService.
   */
  private static final String GCM_SENDER_ID = "IMSDK_GCM_SENDER_ID";
  private static final String ENABLE_INBOX_STYLE = "IMSDK_ENABLE_MERGE_INBOX_STYLE";

  public XGPush(Context context) {
    super(context);
    mCurContext = context;
  }

  @Override
  public void registerPush(String channelOrUid, IMSDKResultListener<IMSDKResult> callback) {
    // The callback is stored before the SDK call so that the receiver can find it when the result
    // comes back.
    mMessageCenter.put(ON_REGISTER, callback);
    // GCM and notification settings are applied before registration.
    startGCMService();
    XGPushManager.registerPush(mCurContext, channelOrUid);
  }

  /**
   * 注册信鸽推送服务
   * 这是一个向信鸽注册的接口。 更多参数的说明请参见信鸽文档
   */

  @Override
  public void registerPush(String userId, @NonNull String ticket, int accountType, @Nullable String ticketType, @NonNull IMSDKResultListener<IMSDKResult> callback) {
    // The callback goes to mMessageCenter, not to the XGIOperateCallback below, which only logs.
    // The user learns the outcome through the receiver's onRegisterResult.
    mMessageCenter.put(ON_REGISTER, callback);
    startGCMService();
    XGPushManager.registerPush(mCurContext, userId, ticket, accountType, ticketType, new XGIOperateCallback() {
      @Override
      public void onFail(Object data, int code, String msg) {
        IMLogger.w("XG register push failed with token = " + data + ", errCode =  " + code + ", msg = " + msg);
      }

      @Override
      public void onSuccess(Object data, int flag) {
        IMLogger.e("XG register push success with token = " + data);
      }
    });
  }

  @Override
  public void unregisterPush(String channelOrUid, IMSDKResultListener<IMSDKResult> callback) {
    // Only the context is passed to XG; channelOrUid is not used.
    mMessageCenter.put(ON_UNREGISTER, callback);
    XGPushManager.unregisterPush(mCurContext);
  }

  @Override
  public void setNotificationListener(IMSDKResultListener<IMSDKPushResult> notificationListener) {
    mNotificationActionListener = notificationListener;
  }

  @Override
  public void setTags(List<String> tags, IMSDKResultListener<IMSDKResult> callback) {
    // One callback is shared by all tags, and the receiver calls it for every set-tag result it
    // gets, so a list of three tags can answer up to three times. An empty list makes no XG call,
    // so the callback never fires.
    mMessageCenter.put(ON_SET_TAG, callback);
    for (String tag : tags) {
      XGPushManager.setTag(mCurContext, tag);
    }
  }

  @Override
  public void deleteTags(List<String> tags, IMSDKResultListener<IMSDKResult> callback) {
    // Same pattern as setTags, under ON_DELETE_TAG.
    mMessageCenter.put(ON_DELETE_TAG, callback);
    for (String tag : tags) {
      XGPushManager.deleteTag(mCurContext, tag);
    }
  }

  /**
   * Converts the IMSDK message to an XGLocalMessage and queues it with XG. The callback gets code
   * 1 once the message is queued, or code 9999 with third-party code 3 and the exception text if
   * anything throws. The callback may be null.
   */
  @Override
  public void addLocalNotification(IMSDKLocalMessage msg, IMSDKResultListener<IMSDKResult> callback) {
    try {
      // The formatters use the default time zone, so the fire time is split into local date, hour
      // and minute, and seconds are dropped.
      SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
      SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
      SimpleDateFormat minFormat = new SimpleDateFormat("mm", Locale.getDefault());

      IMLogger.d("fireTime = " + msg.fireTime);
      IMLogger.d("localMessage = " + msg.toString());

      // fireTime is milliseconds since the epoch; a fire time at 09:05 local time gives hour "09"
      // and minute "05".
      Date fireDate = new Date(msg.fireTime);
      XGLocalMessage xgLocalMessage = new XGLocalMessage();
      xgLocalMessage.setType(msg.type);
      xgLocalMessage.setTitle(msg.title);
      xgLocalMessage.setContent(msg.content);
      xgLocalMessage.setDate(formatter.format(fireDate));
      xgLocalMessage.setHour(hourFormat.format(fireDate));
      xgLocalMessage.setMin(minFormat.format(fireDate));
      xgLocalMessage.setRing(msg.isRinging ? 1 : 0);
      xgLocalMessage.setRing_raw(msg.ringRaw);
      xgLocalMessage.setLights(msg.light);
      xgLocalMessage.setVibrate(msg.isVibrate ? 1 : 0);
      xgLocalMessage.setIcon_res(msg.iconRes);
      xgLocalMessage.setPackageDownloadUrl(msg.apkDownloadUrl);
      xgLocalMessage.setBuilderId(msg.builderId);
      xgLocalMessage.setStyle_id(msg.styleId);
      xgLocalMessage.setAction_type(msg.actionType);

      // The action content goes to a different field depending on the action type: 1 is activity,
      // 2 is url, 3 is intent and 4 is package name.
      switch (msg.actionType) {
        case 1:
          xgLocalMessage.setActivity(msg.actionContent);
          break;
        case 2:
          xgLocalMessage.setUrl(msg.actionContent);
          break;
        case 3:
          xgLocalMessage.setIntent(msg.actionContent);
          break;
        case 4:
          xgLocalMessage.setPackageName(msg.actionContent);
          break;
        // Any other type keeps the action type but sets no target.
        default:
          break;
      }
      IMLogger.d("message = " + xgLocalMessage.toString());

      XGPushManager.addLocalNotification(mCurContext, xgLocalMessage);

      if (callback != null) {
        callback.onResult(new IMSDKResult(1));
      }
    } catch (Exception e) {
      IMLogger.w(e.getMessage());
      if (callback != null) {
        callback.onResult(new IMSDKResult(9999, 3, e.getMessage()));
      }
    }
  }

  /**
   * Clears through XG and answers code 1 at once, without waiting for any XG result.
   */
  @Override
  public void clearLocalNotifications(IMSDKResultListener<IMSDKResult> callback) {
    XGPushManager.clearLocalNotifications(mCurContext);
    if (callback != null)
      callback.onResult(new IMSDKResult(1));
  }

  /**
   * Applies all push settings, not only GCM: debug mode from T.isDebug(), the GCM sender id when
   * the meta-data holds a non-empty one, and inbox-style merging, which defaults to false. Errors
   * are only logged, so registration goes ahead with whatever settings were applied.
   */
  private void startGCMService() {
    try {
      XGPushConfig.enableDebug(mCurContext, T.isDebug());
      String senderId = T.Meta.readFromApplication(mCurContext, GCM_SENDER_ID, "");
      if (!T.ckIsEmpty(senderId)) {
        XGPushConfig.setGCMSenderId(mCurContext, senderId);
      }
      Boolean bEnableInboxStyle = T.Meta.readFromApplication(mCurContext, ENABLE_INBOX_STYLE, false);
      XGPushConfig.enableInboxStyleNotification(mCurContext, bEnableInboxStyle);
    } catch (Exception e) {
      IMLogger.e(e.getMessage());
    }
  }
}
