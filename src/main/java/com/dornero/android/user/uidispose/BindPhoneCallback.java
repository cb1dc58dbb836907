/*
 * Reacts to the bind-phone server response through the shared BindPhoneState: success shows a long
 * confirmation toast, hands the stored result to the result handler and closes the dialog, while
 * failure only shows a short toast.
 */
package com.dornero.android.user.uidispose;

import android.util.Log;
import android.widget.Toast;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.dornero.android.res.ResourceHelper;

/*
 * Function: 绑定手机请求回调函数
 */
final class BindPhoneCallback implements ResponseCallback{
	final BindPhoneState owner;

	BindPhoneCallback(BindPhoneState state) {
		owner = state;
	}

	@Override
	public final void onSuccess(Object obj) {
		Toast.makeText(
				owner.context,
				owner.context.getResources().getString(
						ResourceHelper.getIdentifier(owner.context.getPackageName(), "string",
								"dgc_string_bind_phone_success")), Toast.LENGTH_LONG).show();
		// The handler runs before the dialog closes, so if it throws, dismiss is skipped and the
		// exception is only logged and printed.
		try {
			owner.resultHandler.onHandlePluginResult(owner.result);
			if (SkynetConfig.DEBUG_VERSION) {
				Log.d(owner.tag, "关闭弹窗");
			}
			owner.dialog.dismiss();
		} catch (Exception e) {
			if (SkynetConfig.DEBUG_VERSION) {
				Log.d(owner.tag, "关闭弹窗异常" + e.toString());
			}
			e.printStackTrace();
		}
	}

	@Override
	public final void onFail(ServerError error) {
		// An err_code of -1 shows the localized generic failure text; any other code shows the
		// server error's own text.
		if (error.err_code != -1)
			Toast.makeText(owner.context, error.toString(), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(
					owner.context,
					owner.context.getResources().getString(
							ResourceHelper.getIdentifier(owner.context.getPackageName(), "string",
									"dgc_string_bind_phone_fail")),
					Toast.LENGTH_SHORT).show();
	}
}
