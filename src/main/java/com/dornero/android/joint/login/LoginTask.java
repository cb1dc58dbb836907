/*
 * Fetches the player's account from the server on a background thread and completes the login. run
 * sends a GET for account/basic_info with SDK, game version, channel and init parameters and
 * parses the answer as Account. On failure it reports to the callback. On success it first records
 * a registration for new players, then calls retryGooglePayOrder, stores the account and the last
 * user in the owning LoginCache, and hands over to requestSocialLoginId, which answers the same
 * callback.
 */
package com.dornero.android.joint.login;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.talvetro.tool.adtrack.AdsTrackManager;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ResponseParser;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.net.HttpResponse;
import com.s1.lib.utils.DeviceUtils;
import com.dornero.android.joint.api.ApiPlugin;
import com.dornero.android.joint.bean.Account;
import com.dornero.android.joint.bean.Game;
import com.dornero.android.joint.bean.Player;

import java.util.HashMap;
import java.util.Map;

/**
 * 拉取 cp 的用户信息
 */
final class LoginTask implements Runnable {

    /**
     * Shared with LoginCache: run writes its account field and its storage.
     */
    final LoginCache owner;
    final boolean init;
    final boolean allowRetry;
    final ResponseCallback callback;
    final String extraInfo;

    LoginTask(LoginCache owner, boolean init, boolean allowRetry, ResponseCallback callback, String extraInfo) {
        this.owner = owner;
        this.init = init;
        this.allowRetry = allowRetry;
        this.callback = callback;
        this.extraInfo = extraInfo;
    }

    @Override
    public final void run() {
        final Context context = SkynetCache.get().getApplicationContext();

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("sdk_version", "2.0");
        params.put("game_version", DeviceUtils.getVersionName(context));
        params.put("channel_id", SkynetCache.get().getChannelId());
        // init travels as the string 1 or 0.
        params.put("init", init ? "1" : "0");

        String url = ServerRequest.RequestBuilder.buildUrl("account/basic_info", 257);
        ServerRequest.RequestBuilder rsmeta = new ServerRequest.RequestBuilder();
        rsmeta.setMethod("GET");
        rsmeta.setRequestCode(257);
        // The request waits at most 15000 ms, and execute blocks the calling thread, so run must
        // not be called on the main thread.
        rsmeta.setTimeout(15000L);
        rsmeta.setUrl(url);
        rsmeta.setParams(params);
        HttpResponse resp = rsmeta.build().execute(ServerRequest.getHttpClient());

        final ResponseParser parser = new ResponseParser(resp);
        Object o = parser.parse(Account.class);

        if (o instanceof ServerError) {
            // A 401 with allowRetry set ends the task without calling the callback, so the caller
            // gets no answer from this run.
            if (resp.statusCode == 401 && allowRetry) {
                // 允许重试时 401 不回调失败
            } else {
                if (callback != null) {
                    callback.onFail((ServerError) o);
                }
            }
        } else {
            try {
                // A parse result that is neither an error nor an account is turned into a
                // ServerError that carries a login-failed message.
                if (o == null) {
                    if (callback != null) {
                        ServerError se = new ServerError();
                        se.err_detail = "登录失败，请重新登录";
                        callback.onFail(se);
                    }
                } else {
                    final Account account = (Account) o;
                    final Player player = account.player;
                    final Game game = account.game;
                    Log.d("LoginChoose", String.valueOf(player.is_new_player));
                    // Only new players get the registration steps: the bundle marks the event as a
                    // registration and goes to ApiPlugin and AdsTrackManager.
                    if (Boolean.valueOf(player.is_new_player)) {
                        Log.d("LoginChoose", "注册用户");
                        Bundle bundle = new Bundle();
                        bundle.putString("af_type", "registration");
                        ApiPlugin.getInstace().setExtraBundle(bundle);
                        ApiPlugin.getInstace().FacebookAppEvent(bundle);
                        //注册相关
                        AdsTrackManager adTrack = AdsTrackManager.getInstance();
                        adTrack.requestUrlForRegist(LoginManager.getInstance().getActivity(),SkynetCache.get().getConsumerKey(),
                                game.id, player.id, SkynetCache.get().getSdkVersion(), SkynetCache.get().getChannelId());

                    }
                    Log.d("LoginChoose", player.id);
                    Bundle bundle = new Bundle();
                    bundle.putString("playerId", player.id);

                    // Runs for every successful login, new player or not, with the player id in
                    // the bundle.
                    LoginManager.getInstance().retryGooglePayOrder(context, bundle);

                    // The account is cached before the social id request, so it stays set even if
                    // that request fails.
                    owner.account = account;
                    owner.storage.saveLastUser(player.nickname, player.id);
                    // The callback is not called here on success; requestSocialLoginId answers it.
                    LoginCache.requestSocialLoginId(player.id, extraInfo, callback);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (callback != null) {
                    callback.onFail(ResponseParser.UNKNOWN_ERROR);
                }
            }
        }
    }


}
