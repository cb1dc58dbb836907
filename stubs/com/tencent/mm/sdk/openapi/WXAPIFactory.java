package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

/**
 * Stand-in for the WeChat SDK and the WeChat app it talks to. A login request (SendAuth.Req) shows
 * WeChat's consent as a dialog over the activity; "Allow" answers the app's
 * <package>.wxapi.WXEntryActivity with an auth code for the WeChat account of this device
 * ("<account>.<nonce>", which the WeChat OAuth stand-in on the server exchanges for a token),
 * "Cancel" answers it with ERR_USER_CANCEL.
 */
public final class WXAPIFactory {
    static final String ACCOUNT = "wxid_device";

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXApi(context);
    }

    private static final class WXApi implements IWXAPI {
        private final Context context;

        WXApi(Context context) {
            this.context = context;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || !intent.hasExtra("wx_errcode")) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra("wx_errcode", BaseResp.ErrCode.ERR_UNSUPPORT);
            resp.code = intent.getStringExtra("wx_code");
            resp.state = intent.getStringExtra("wx_state");
            resp.transaction = intent.getStringExtra("wx_transaction");
            handler.onResp(resp);
            return true;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            if (!(req instanceof SendAuth.Req) || !(context instanceof Activity)) {
                return false;
            }
            final SendAuth.Req auth = (SendAuth.Req) req;
            DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    boolean allowed = which == DialogInterface.BUTTON_POSITIVE;
                    String pkg = context.getPackageName();
                    context.startActivity(new Intent().setClassName(pkg, pkg + ".wxapi.WXEntryActivity")
                            .putExtra("wx_errcode", allowed ? BaseResp.ErrCode.ERR_OK : BaseResp.ErrCode.ERR_USER_CANCEL)
                            .putExtra("wx_code", allowed ? ACCOUNT + "." + UUID.randomUUID() : null)
                            .putExtra("wx_state", auth.state).putExtra("wx_transaction", auth.transaction));
                }
            };
            CharSequence app = context.getApplicationInfo().loadLabel(context.getPackageManager());
            new AlertDialog.Builder(context).setTitle("WeChat").setCancelable(false)
                    .setMessage("Log in to " + app + " with your WeChat account? (" + auth.scope + ")")
                    .setPositiveButton("Allow", answer).setNegativeButton("Cancel", answer).show();
            return true;
        }
    }
}
