/*
 * Builds an AlertDialog around a single-line EditText, with the title and button labels looked up
 * by name in the host package's resources. The positive button trims the typed code and passes it
 * to check, which sends it with the consumer key; only the server's answer decides between OK and
 * ERROR. The negative button cancels the dialog, so CANCEL reaches the handler only through the
 * cancel listener, whether the user pressed cancel or back.
 */
package com.sdk.talvetro.plugin;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.dornero.android.payment.ResourceIds;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.s1.lib.internal.ServerRequest;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * The activation-code screen (Skynet.showActivationView): the player types a code and the platform
 * server checks it (POST sns/activation). OK only when the server accepts the code; a refusal shows
 * the server's message and answers ERROR; cancel, or back, answers CANCEL.
 */
public class ActivationManager {
    public void showActivationView(final Context context, final PluginResultHandler handler) {
        String pkg = context.getPackageName();
        final EditText code = new EditText(context);
        code.setId(android.R.id.edit);
        code.setSingleLine();
        DialogInterface.OnClickListener buttons = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    // An empty code is still sent; the server decides whether it is valid.
                    check(context, code.getText().toString().trim(), handler);
                } else {
                    // cancel, not dismiss, so the OnCancelListener runs and reports CANCEL. The
                    // positive button only dismisses, so that path never reports CANCEL.
                    dialog.cancel();
                }
            }
        };
        new AlertDialog.Builder(context).setTitle(ResourceIds.getString(pkg, "dgc_activation_title")).setView(code)
                .setPositiveButton(ResourceIds.getString(pkg, "dgc_activation_ok"), buttons)
                .setNegativeButton(ResourceIds.getString(pkg, "dgc_activation_cancel"), buttons)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        handler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
                    }
                }).show();
    }

    private void check(final Context context, String code, final PluginResultHandler handler) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("consumer_key", SkynetCache.get().getConsumerKey());
        params.put("code", code);
        ServerRequest.request("POST", "sns/activation", params, 4352, null, new ResponseCallback() {
            @Override
            public void onSuccess(Object result) {
                // The result object is not read; any successful response counts as acceptance.
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
            }

            @Override
            public void onFail(ServerError error) {
                // The same error text is shown to the player and returned as the ERROR message.
                Toast.makeText(context, error.toString(), Toast.LENGTH_SHORT).show();
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR, error.toString()));
            }
        });
    }
}
