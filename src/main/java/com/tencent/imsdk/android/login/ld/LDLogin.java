/*
 * Connects the IMSDK login flow to the Skynet SDK through a proxy activity. login2Channel
 * registers lifecycle callbacks with LDProxyActivity. When the proxy activity is created, Skynet
 * is set up, a login listener is installed and the login view is opened; every later lifecycle
 * event is then forwarded to Skynet. A successful Skynet login stores the open id and session
 * token in fields, sends a signed map to the listener and finishes the proxy.
 * modifyLoginResultAsChannel later copies those two fields into the login result, and every error
 * path goes through imsdkLoginCallBack.
 */
package com.tencent.imsdk.android.login.ld;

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
import com.tencent.imsdk.android.api.login.IMSDKLoginResult;
import com.tencent.imsdk.android.base.IMSDKErrCode;
import com.tencent.imsdk.android.base.IMSDKListener;
import com.tencent.imsdk.android.base.login.IMSDKLoginBase;
import com.tencent.imsdk.android.tools.DigestUtils;
import com.tencent.imsdk.android.tools.T;
import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.Map;

public class LDLogin extends IMSDKLoginBase {
  /**
   * The activity hosting the Skynet UI for the current login. It is set in onActivityCreate, read
   * by every lifecycle callback, and cleared to null only by dismissProxyActivity.
   */
  private Activity proxyActivity = null;
  /**
   * Session id from the last onUserLoggedIn, reported as the channel token; it is null before any
   * login.
   */
  private String mLDToken;
  /**
   * Open id from the last onUserLoggedIn, reported as the channel user id; it is null before any
   * login.
   */
  private String mLDOpenId;

  public LDLogin(Context activity) {
    super(activity);
  }

  /**
   * Asks Skynet for the login state using the latest global activity. If that activity is missing
   * or Skynet throws, it reports an error with no listener, so only the log and the event report
   * see it, and it returns false. That error path also dismisses any open proxy activity.
   */
  @Override
  public boolean isChannelLogin() {
    boolean isLogin = false;

    if (T.mGlobalActivityUpToDate != null) {
      try {
        isLogin = Skynet.LoginStatus(T.mGlobalActivityUpToDate);
      } catch (Exception e) {
        imsdkLoginCallBack(9999,
            "ldlogin isChannelLogin throw exception = "+e.getMessage(), null, "isChannelLogin()");
      }
    } else {
      imsdkLoginCallBack(17, "ldlogin isChannelLogin activity must init!! ", null, "isChannelLogin()");
    }

    IMLogger.d("LDLogin isChannelLogin = " + isLogin);
    return isLogin;
  }

  /**
   * Starts a login and returns at once; the outcome arrives later through listener, either as a
   * map from onUserLoggedIn or as an IMSDKResult on error. Any proxy activity left from an earlier
   * attempt is finished first. action and params are not used.
   */
  @Override
  public void login2Channel(LoginAction action, final String thirdPartyChannelId, final IMSDKListener<Map<String, String>> listener, Object[] params) {
    IMLogger.d("IMSDKLDTEST login2Channel start");

    dismissProxyActivity();
    LDProxyActivity.registerLDCycle(mCurCtx, new LDProxyActivity.LDCycleCallback() {
      @Override
      protected void onActivityCreate(Bundle savedInstanceState, Activity activity) {
        IMLogger.d("IMSDKLDTEST login2Channel onActivityCreate start");

        // Stored before any Skynet call so that the other lifecycle callbacks and the error path
        // can reach this activity.
        proxyActivity = activity;

        try {
          // Order matters here: Skynet is set up first, and the login listener is in place before
          // the login view opens and can report anything.
          Skynet.onCreate(proxyActivity, savedInstanceState);
          onLoginListenerCallBack(listener);
          Skynet.openLoginView(proxyActivity, null, thirdPartyChannelId);
        } catch (Exception e) {
          imsdkLoginCallBack(9999, 
              "ldlogin Skynet.openLoginView throw exception = " + e.getMessage(), listener, "onActivityCreate()");
        }

        IMLogger.d("IMSDKLDTEST login2Channel onActivityCreate over");
      }

      @Override
      protected void onActivitySaveInstanceState(Bundle outState) {
        try {
          Skynet.onSaveInstanceState(proxyActivity, outState);
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
              "ldlogin Skynet.onSaveInstanceState throw exception = "+e.getMessage(), listener, "onActivitySaveInstanceState()");
        }
      }

      // Forwards activity results to Skynet and returns false whatever Skynet did with them.
      @Override
      protected boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
          Skynet.onActivityResult(proxyActivity, requestCode, resultCode, data);
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
              "ldlogin Skynet.onActivityResult throw exception = "+e.getMessage(), listener, "onActivityResult()");
        }

        return false;
      }

      @Override
      protected void onActivityStop() {
        try {
          Skynet.onStop(proxyActivity);
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
                  "ldlogin Skynet.onActivityStop throw exception = "+e.getMessage(), listener, "onActivityStop()");
        }
      }

      @Override
      protected void onNewIntent(Intent intent) {
        try {
          Skynet.onNewIntent(intent);
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
                  "ldlogin Skynet.onNewIntent throw exception = "+e.getMessage(), listener, "onNewIntent()");
        }
      }

      @Override
      protected void onRestart() {
        try {
          Skynet.onRestart(proxyActivity);
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
                  "ldlogin Skynet.onRestart throw exception = "+e.getMessage(), listener, "onRestart()");
        }
      }

      @Override
      protected void onActivityPause() {
        try {
          Skynet.onPause(proxyActivity);
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
                  "ldlogin Skynet.onActivityPause throw exception = "+e.getMessage(), listener, "onActivityPause()");
        }
      }

      @Override
      protected void onActivityResume() {
        try {
          Skynet.onResume(proxyActivity);
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
                  "ldlogin Skynet.onActivityResume throw exception = "+e.getMessage(), listener, "onActivityResume()");
        }
      }

      // Any permission result finishes the proxy activity, whatever was granted, which ends this
      // login screen.
      @Override
      public boolean onRequestPermResult(int requestCode, String[] permissions, int[] grantResults) {
          if(proxyActivity != null){
              proxyActivity.finish();
          }
          return false;
      }

      // Clears the field so that a later login or error does not touch the destroyed activity.
      @Override
      protected void onActivityDestroy() {
        try {
          dismissProxyActivity();
        } catch (Exception e) {
          imsdkLoginCallBack(9999,
              "ldlogin Skynet.onActivityDestroy throw exception = "+e.getMessage(), listener, "onActivityResume()");
        }
      }
    });

    IMLogger.d("IMSDKLDTEST login2Channel over");
  }

  /**
   * Installs the Skynet listener that turns Skynet's reply into an IMSDK result. onCallBack
   * forwards Skynet's error code as the third-party code, with IMSDK code 2. onUserLoggedIn reads
   * the bundle, stores the open id and token in the fields, and builds the result map.
   */
  private void onLoginListenerCallBack(final IMSDKListener<Map<String, String>> listener) {
    Skynet.setLoginListener(new Skynet.LoginListener() {
      @Override
      public void onCallBack(int err) {
        IMLogger.d("IMSDKLDTEST onLoginListenerCallBack onCallBack");
        imsdkLoginCallBack(2, err, "setLoginListener onCallBack code = "+err, listener, "onCallBack()");
      }

      @Override
      public void onUserLoggedIn(Bundle bundle) {
        IMLogger.d("IMSDKLDTEST onLoginListenerCallBack onUserLoggedIn");
        mLDOpenId = bundle.getString("open_id");
        String gameId = bundle.getString("game_id");
        mLDToken = bundle.getString("session_id");
        // The sign is the MD5 of the open id, session id and LDTools.INIT_SECRET, as built by
        // getReqMd5.
        String sign = getReqMd5(mLDOpenId, mLDToken, LDTools.INIT_SECRET);

        // The branch depends on T.ckNonEmpty over all four values. One branch sends the map and
        // finishes the proxy; the other reports code 5 and sends no map.
        if (!T.ckNonEmpty(mLDOpenId, gameId, mLDToken, sign)) {
          Map<String, String> resultMap = T.getSortableMap();
          resultMap.put("game_id", gameId);
          resultMap.put("open_id", mLDOpenId);
          // The session id is sent under the key sessionid, not under session_id as it was read
          // from the bundle.
          resultMap.put("sessionid", mLDToken);
          resultMap.put("sign", sign);
          resultMap.put("iChannel", String.valueOf(LDTools.LD_CHANNEL_ID));
          
          // The map goes to onNotify, not onResult, and the fields stay set so that
          // modifyLoginResultAsChannel can use them.
          listener.onNotify(resultMap);
          if (proxyActivity != null) {
              proxyActivity.finish();
          }
        } else { // we failed to get user info
          imsdkLoginCallBack(5,
              "ldlogin resp is null ", listener, "onUserLoggedIn()");
        }
      }
    });
  }
  
  /**
   * Builds the signing text in a fixed order. For open id "u1", session id "s9" and secret k, it
   * hashes openid=u1&sessionid=s9&secret=k. A null part appears as the text null.
   */
  private String getReqMd5(String open_id, String session_id, String secret) {
    String plain = "openid=" + open_id + "&sessionid=" + session_id + "&secret=" + secret;
    return DigestUtils.getMD5(plain);
  }
  
  /**
   * Copies the open id and session id from the last Skynet login into the result and returns the
   * same object; before any login, both values are null.
   */
  @NonNull
  @Override
  public IMSDKLoginResult modifyLoginResultAsChannel(IMSDKLoginResult result) {
    result.channelUserId = mLDOpenId;
    result.channelToken = mLDToken;
    return result;
  }

  /**
   * Finishes the proxy activity and drops the reference. It does nothing when no activity is held,
   * so repeated calls are harmless.
   */
  private void dismissProxyActivity() {
      if (proxyActivity != null) {
          proxyActivity.finish();
          proxyActivity = null;
      }
  }

  @Override
  public int getChannelId() {
    return LDTools.LD_CHANNEL_ID;
  }

  /**
   * Error report with no third-party code, which is passed on as -1.
   */
  private void imsdkLoginCallBack(int imsdkErrCode, String thirdPartyMsg, IMSDKResultListener<?> listener, String callerName) {
    imsdkLoginCallBack(imsdkErrCode, -1, thirdPartyMsg, listener, callerName);
  }

  /**
   * Builds an IMSDKResult from the IMSDK code and its message plus the third-party code and text.
   * It gives the result to the listener if there is one, reports the event, and then always
   * dismisses the proxy activity, so any error ends the login screen.
   */
  private void imsdkLoginCallBack(int imsdkErrCode, int thirdPartyCode, String thirdPartyMsg, IMSDKResultListener<?> listener, String callerName) {
    String errMsg = IMSDKErrCode.getMessageByCode(imsdkErrCode);
    IMSDKResult result = new IMSDKResult(imsdkErrCode, errMsg, thirdPartyCode, thirdPartyMsg);

    // Unchecked cast: the listener receives an IMSDKResult whatever its declared type parameter
    // is.
    if (listener != null) {
      ((IMSDKResultListener<IMSDKResult>)listener).onResult(result);
    } else {
      IMLogger.e("imsdkLoginCallBack listener is null");
    }

    reportEvent(callerName, errMsg, thirdPartyMsg);
    dismissProxyActivity();
  }

  /**
   * Sends the caller name as method, the IMSDK message as stage and the third-party text as result
   * to the base class's event builder when one exists. It always logs them.
   */
  private void reportEvent(String method, String stage, String result) {
    if (mSTBuilder != null) {
      mSTBuilder.setMethod(method).setResult(result).setStage(stage).create().reportEvent();
    }

    IMLogger.d(" function = " + method + " stage = " + stage + " thirdRetMsg = " + result);
  }
}
