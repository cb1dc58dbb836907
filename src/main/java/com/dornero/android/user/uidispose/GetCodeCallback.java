/*
 * Handles the verification-code request result: success does nothing, while failure shows a toast
 * with the server's text, or a localized fallback when err_code is -1.
 */
package com.dornero.android.user.uidispose;

import android.view.View;
import android.widget.Toast;

import com.s1.lib.internal.ResponseCallback;
import com.s1.lib.internal.ServerError;
import com.dornero.android.res.ResourceHelper;

/*
 * Function:获取验证码请求回调
 */
final class GetCodeCallback implements ResponseCallback {
	final BindPhoneState owner;

	GetCodeCallback(BindPhoneState state) {
		owner = state;
	}

	@Override
	public final void onSuccess(Object obj) {
	}

	@Override
	public final void onFail(ServerError error) {
		if (error.err_code != -1)
			Toast.makeText(owner.context, error.toString(), Toast.LENGTH_SHORT).show();
		else
			Toast.makeText(
					owner.context,
					owner.context.getResources().getString(
							ResourceHelper.getIdentifier(owner.context.getPackageName(), "string",
									"dgc_get_code_error")), Toast.LENGTH_SHORT).show();
		// Hides the loading view and makes the verify button tappable again so the user can retry.
		owner.loadingView.setVisibility(View.GONE);
		owner.verifyButton.setClickable(true);
	}
}
