/*
 * Implements the IMSDK friend interface on top of the Skynet channel SDK: sharing to LINE or
 * Facebook, fetching the friend list, and answering invite and sendMessage with code 7. share
 * opens a proxy activity through LDProxyActivity, forwards that activity's lifecycle events to
 * Skynet, and builds the share request once the proxy is created. The proxyActivity field is the
 * state these callbacks share. Results go through imsdkFriendCallBack, which notifies the
 * listener, reports a stat event and finishes the proxy, or through imsdkFriendListCallback for
 * friend lists, which leaves the proxy alone.
 */
package com.tencent.imsdk.android.friend.ld;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;

import com.dornero.android.Skynet;
import com.tencent.imsdk.android.LDProxyActivity;
import com.tencent.imsdk.android.LDTools;
import com.tencent.imsdk.android.api.IMSDKResult;
import com.tencent.imsdk.android.api.IMSDKResultListener;
import com.tencent.imsdk.android.api.common.IMSDKFriendInfo;
import com.tencent.imsdk.android.api.relation.IMSDKFriendListResult;
import com.tencent.imsdk.android.api.relation.IMSDKFriendReqInfo;
import com.tencent.imsdk.android.base.IMSDKErrCode;
import com.tencent.imsdk.android.base.relation.IMSDKFriendBase;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Result codes used here are 1 for success, 7 for unsupported, 11 for bad parameters and 9999 for
 * errors, with messages looked up in IMSDKErrCode.
 */
public class LDFriend extends IMSDKFriendBase {

    /**
     * Key read from the request's extraJson; its value must equal one of the two type constants
     * below, or the share fails with 11.
     */
    private static final String SHARE_TYPE = "shareType";
    private static final String SHARE_TYPE_LINE = "line_share";
    private static final String SHARE_TYPE_FACEBOOK = "facebook_share";

    //line
    private static final String SHARE_CONTENT_LINE = "Text";
    //fb
    private static final String SHARE_TITLE = "ContentTitle";
    /**
     * Map keys for the Facebook share; the title key above belongs to the same set.
     */
    private static final String SHARE_CONTENT = "ContentDescription";
    private static final String SHARE_LINK = "ContentUrl";
    /**
     * Used by both targets, always carrying info.imagePath.
     */
    private static final String SHARE_URL = "ImageUrl";
    /**
     * Set in onActivityCreate and cleared by dismissProxyActivity, which every imsdkFriendCallBack
     * call runs.
     */
    private Activity proxyActivity; //代理Activity

    public LDFriend(Context context) {
        super(context);
    }

    @Override
    public String getChannelId() {
        // The channel id is the shared LDTools constant rendered as text.
        return String.valueOf(LDTools.LD_CHANNEL_ID);
    }

    @Override
    public void invite(IMSDKFriendReqInfo iMSDKFriendReqInfo,
                       IMSDKResultListener iMSDKResultListener, Object[] objects) {
        // Always answers code 7 without calling Skynet.
        imsdkFriendCallBack(7,
                "invite not support!!!",
                iMSDKResultListener, "invite()");
    }

    //分享
    @Override
    public void share(final IMSDKFriendReqInfo info,
                      final IMSDKResultListener listener, Object... objects) {
        // Finishes and drops any proxy still held from an earlier call before a new one is
        // started.
        dismissProxyActivity();
        // extraJson must be non-empty because the share type is read from it; otherwise code 11
        // and no proxy is opened.
        if (null == info || T.ckIsEmpty(info.extraJson)) {
            imsdkFriendCallBack(11,
                    "share req params is null",
                    listener, "share");
        } else {
            // Each proxy lifecycle hook forwards to the matching Skynet call and reports thrown
            // exceptions as 9999; the share itself starts in onActivityCreate.
            LDProxyActivity.registerLDCycle(mCurCtx, new LDProxyActivity.LDCycleCallback() {
                @Override
                protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
                    try {
                        // Hands activity results to Skynet; the hook returns false in every case.
                        Skynet.onActivityResult(proxyActivity, requestCode, resultCode, data);
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare Skynet.onActivityResult throw exception " + e.getMessage(),
                                listener, "onActivityResult");
                    }
                    return false;
                }

                @Override
                protected void onNewIntent(Intent intent) {
                    try {
                        Skynet.onNewIntent(intent);
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare Skynet.onNewIntent throw exception " + e.getMessage(),
                                listener, "onNewIntent");
                    }
                }

                @Override
                protected void onActivityPause() {
                    try {
                        Skynet.onPause(proxyActivity);
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare Skynet.onActivityPause throw exception " + e.getMessage(),
                                listener, "onActivityPause");
                    }
                }

                @Override
                protected void onActivityResume() {
                    try {
                        // finish is called on every resume, while the field itself is cleared only
                        // by dismissProxyActivity.
                        IMLogger.d("proxyActivity onActivityResume= " + String.valueOf(proxyActivity));
                        Skynet.onResume(proxyActivity);
                        if (proxyActivity != null) {
                            proxyActivity.finish();
                        }
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare Skynet.onActivityResume throw exception " + e.getMessage(),
                                listener, "onActivityResume");
                    }
                }

                @Override
                protected void onActivityDestroy() {
                    try {
                        IMLogger.d("proxyActivity onActivityDestroy= " + String.valueOf(proxyActivity));
                        // Skynet is told about the destroy first, then the reference is finished
                        // and cleared.
                        Skynet.onDestroy(proxyActivity);
                        dismissProxyActivity();
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare Skynet.onActivityDestroy throw exception " + e.getMessage(),
                                listener, "onActivityDestroy");
                    }
                }

                @Override
                protected void onActivitySaveInstanceState(Bundle bundle) {
                    try {
                        Skynet.onSaveInstanceState(proxyActivity, bundle);
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare Skynet.onSaveInstanceState throw exception " + e.getMessage(),
                                listener, "onActivitySaveInstanceState");
                    }
                }

                @Override
                protected void onActivityCreate(Bundle savedInstanceState, Activity activity) {
                    // Stored first so the other hooks and the share callbacks can reach the proxy.
                    proxyActivity = activity;
                    try {
                        // If Skynet's onCreate throws, the share stops with 9999 and the callback
                        // finishes the proxy.
                        Skynet.onCreate(proxyActivity, savedInstanceState);
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare Skynet.onCreate throw exception " + e.getMessage(),
                                listener, "onActivityCreate()");
                        return;
                    }
                    // The request is checked again here; an empty extraJson gives code 11.
                    if (null == info || info.extraJson.length() == 0) {
                        imsdkFriendCallBack(11,
                                "ldshare req params = ",
                                listener, "onActivityCreate()");
                        return;
                    }
                    try {
                        JSONObject req = new JSONObject(info.extraJson);
                        // getString throws when shareType is missing, which lands in the catch
                        // below as 9999.
                        String type = req.getString(SHARE_TYPE);

                        //map key 为fb、line 声明的key值
                        Map<String,Object> map = new HashMap<>(0);
                        IMLogger.d("ldshare = type = " + type
                                + " info.content = " + info.content
                                + " info.imagepath = " + info.imagePath);
                        // LINE gets one payload and text wins over image: content "hi" with
                        // imagePath "/a.png" sends only Text="hi"; both empty gives 11.
                        if (type.equals(SHARE_TYPE_LINE)) {
                            if (!T.ckIsEmpty(info.content)) {
                                map.put(SHARE_CONTENT_LINE, info.content);
                            } else if (!T.ckIsEmpty(info.imagePath)) {
                                map.put(SHARE_URL, info.imagePath);
                            } else {
                                imsdkFriendCallBack(11,
                                        "ldshare req params = ",
                                        listener, "line share()");
                                return;
                            }
                        } else if (type.equals(SHARE_TYPE_FACEBOOK)) {
                            // Facebook gets all four fields, including null or empty ones.
                            map.put(SHARE_TITLE, info.title);
                            map.put(SHARE_CONTENT, info.content);
                            map.put(SHARE_LINK, info.link);
                            map.put(SHARE_URL, info.imagePath);
                        } else {
                            // Any other shareType value, such as "twitter_share", gives code 11.
                            imsdkFriendCallBack(11,
                                    "ldshare req params = ",
                                    listener, "ldshare()");
                            return;
                        }
                        // Success maps to 1, while failure and cancel both map to 9999 and differ
                        // only in message text; each outcome finishes the proxy through the
                        // callback.
                        Skynet.openShareView(proxyActivity, type, map, new Skynet.SkynetCallBack() {
                            @Override
                            public void onSuccess(String s) {
                                imsdkFriendCallBack(1,
                                        "ldshare openShareView success =" + s,
                                        listener, "onActivityCreate()");
                            }

                            @Override
                            public void onFail(String s) {
                                imsdkFriendCallBack(9999,
                                        "ldshare openShareView onFail = " + s,
                                        listener, "onActivityCreate()");
                            }

                            @Override
                            public void onCancel(String s) {
                                imsdkFriendCallBack(9999,
                                        "ldshare openShareView onCancel = " + s,
                                        listener, "onActivityCreate()");
                            }
                        });
                    } catch (Exception e) {
                        imsdkFriendCallBack(9999,
                                "ldshare json error = " + e.getMessage(),
                                listener, "onActivityCreate()");
                    }
                }

                @Override
                public boolean onRequestPermResult(int requestCode, String[] permissions, int[] grantResults) {
                    // Finishes the proxy on any permission result without reading the results.
                    if (proxyActivity != null) {
                        proxyActivity.finish();
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Shorthand that fills the third-party code with -1.
     */
    private void imsdkFriendCallBack(int iMsdkRetCode,
                                     String thirdRetMsg,
                                     IMSDKResultListener listener,
                                     String methodStage) {
        imsdkFriendCallBack(iMsdkRetCode,
                -1,
                thirdRetMsg,
                listener,
                methodStage);
    }

    private void imsdkFriendCallBack(int iMsdkRetCode,
                                     int thirdRetCode,
                                     String thirdRetMsg,
                                     IMSDKResultListener listener,
                                     String methodStage) {
        String iMsdkRetMsg;
        // The message looked up for the code goes both into the result and into the stat event as
        // the stage.
        iMsdkRetMsg = IMSDKErrCode.getMessageByCode(iMsdkRetCode);
        IMSDKResult iMsdkResult = new IMSDKResult(iMsdkRetCode, iMsdkRetMsg, thirdRetCode, thirdRetMsg);
        if (null != listener) {
            listener.onResult(iMsdkResult);
        } else {
            IMLogger.e("imsdkFriendCallBack listener is null");
        }
        // The event is reported and the proxy finished even when no listener was given.
        reportEvent(methodStage, iMsdkRetMsg, thirdRetMsg);
        dismissProxyActivity();
    }

    /**
     * The caller supplies the whole result object, which may be null, and the code only picks the
     * message used for reporting; unlike imsdkFriendCallBack, the proxy is not dismissed.
     */
    private void imsdkFriendListCallback(int iMsdkRetCode,
                                         String thirdRetMsg,
                                         IMSDKResultListener<IMSDKFriendListResult> listener,
                                         IMSDKFriendListResult result,
                                         String methodStage) {
        String iMsdkRetMsg;
        iMsdkRetMsg = IMSDKErrCode.getMessageByCode(iMsdkRetCode);
        if (null != listener) {
            listener.onResult(result);
        } else {
            IMLogger.e("imsdkFriendCallBack listener is null");
        }
        reportEvent(methodStage, iMsdkRetMsg, thirdRetMsg);
    }

    private void reportEvent(String methodName, String eventMsg, String thirdInfo) {
        // Stat reporting is skipped when no builder exists, but the debug log is written either
        // way; thirdInfo becomes the result and eventMsg the stage.
        if (null != mSTBuilder) {
            mSTBuilder.setMethod(methodName)
                    .setResult(thirdInfo)
                    .setStage(eventMsg)
                    .create().reportEvent();
        }
        IMLogger.d(" function = " + methodName
                + " stage = " + eventMsg
                + " thirdRetMsg = " + thirdInfo);
    }

    //获取好友列表
    @Override
    public void getFriendList(@NonNull String action,
                              @NonNull final IMSDKResultListener<IMSDKFriendListResult> listener) {
        // Skynet is asked for friends only when a live global activity exists; the action string
        // is passed through unchanged.
        if (LDTools.isActivityExist(T.mGlobalActivityUpToDate)) {
            Skynet.getFriendList(T.mGlobalActivityUpToDate, action, new Skynet.SkynetCallBack() {
                @Override
                public void onSuccess(String json) {
                    IMSDKFriendListResult mIMSDKFriendListResult = getFriendList4IMSDK(json);
                    IMLogger.d("LDTest getFriendList result = " + mIMSDKFriendListResult);
                    // A null result means the callback JSON could not be parsed. It is still
                    // passed through, with code 9999, as on a failed or cancelled request.
                    if (mIMSDKFriendListResult == null) {
                        imsdkFriendListCallback(9999,
                                "friend list is null!",
                                listener,
                                mIMSDKFriendListResult,
                                "getFriendList()");
                    } else {
                        imsdkFriendListCallback(1,
                                "friend list succeed!",
                                listener,
                                mIMSDKFriendListResult,
                                "getFriendList()");
                    }
                }

                @Override
                public void onFail(String s) {
                    // Failure and cancel both hand the listener a null result and are reported
                    // with 9999.
                    imsdkFriendListCallback(9999,
                            "ldshare getFriendList onFail =" + s,
                            listener, null, "getFriendList()");
                }

                @Override
                public void onCancel(String msg) {
                    imsdkFriendListCallback(9999,
                            "ldshare getFriendList onCancel =" + msg,
                            listener, null, "getFriendList()");
                }
            });
        }
    }

    //使用回调的fb列表数据,转换为common的列表
    private IMSDKFriendListResult getFriendList4IMSDK(String json) {

        // Expects JSON like {"friendlist":[{"openid":"1","username":"Ann","picture":"p.png"}]},
        // where each element becomes one friend and optString turns missing fields into empty
        // strings. An empty array yields an empty list, while invalid JSON or a missing friendlist
        // key yields null.
        IMSDKFriendListResult mList = new IMSDKFriendListResult();
        mList.sameGameFriendList = new ArrayList<>();

        try {
            JSONObject jsonObject = new JSONObject(json);
            JSONArray fblist = jsonObject.getJSONArray("friendlist");
            for (int i = 0; i < fblist.length(); i++) {
                JSONObject jsonFb = fblist.optJSONObject(i);
                IMSDKFriendInfo item = new IMSDKFriendInfo();
                item.openId = jsonFb.optString("openid");
                item.userName = jsonFb.optString("username");
                item.pictureUrl = jsonFb.optString("picture");
                mList.sameGameFriendList.add(item);
                IMLogger.d("getFriendList4IMSDK friendInfo openid = "
                        + item.openId + " username = " + item.userName
                        + " url = " + item.pictureUrl);
            }

        } catch (JSONException e) {
            e.printStackTrace();
            mList = null;
        }
        return mList;
    }

    /**
     * Finishing and nulling together mean repeated calls do nothing once the proxy is cleared.
     */
    private void dismissProxyActivity() {
        if (null != proxyActivity) {
            proxyActivity.finish();
            proxyActivity = null;
        }
    }

    @Override
    public void sendMessage(IMSDKFriendReqInfo imsdkFriendReqInfo,
                            IMSDKResultListener iMsdkResultListener,
                            Object[] objects) {
        // Always code 7; the callback also finishes any proxy still held.
        imsdkFriendCallBack(7, "sendMessage not support!!!",
                iMsdkResultListener, "sendMessage()");
    }
}
