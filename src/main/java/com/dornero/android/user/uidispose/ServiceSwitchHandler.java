/*
 * Records the service-switch answer in SkynetCache. An OK result marks the switch as requested and
 * stores the WeChat flag and email from its result object; a non-OK result or an unparsable body
 * stores "false" and "". Only an enabled flag touches the view, making the row visible; a disabled
 * one leaves the row as it is.
 */
package com.dornero.android.user.uidispose;

import android.view.View;
import android.widget.LinearLayout;

import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理服务开关结果，更新微信登录开关和邮箱地址，失败时置为默认值
 */
class ServiceSwitchHandler implements PluginResultHandler {
    final LoginUI loginUI;
    final LinearLayout layout;

    ServiceSwitchHandler(LoginUI loginUI, LinearLayout layout) {
        this.loginUI = loginUI;
        this.layout = layout;
    }

    @Override
    public void onHandlePluginResult(PluginResult result) {
        // The requested mark is set only on OK, so LoginUI asks again the next time it builds the
        // row after a failure.
        if (result.getStatus() == PluginResult.Status.OK) {
            // 标记已请求过服务开关
        	SkynetCache.get().put("is_service_switch_has_request", true);

            JSONObject jsonObj = null;
            String wx_login = null;
			String email = null;
            try {
            	// Both keys are read before anything is stored, so a result lacking either one
            	// falls to the catch with neither key taken from it.
            	jsonObj = new JSONObject(result.getRawMessage().toString());
				wx_login = jsonObj.getJSONObject("result").getString("wx_login");
				email = jsonObj.getJSONObject("result").getString("email");
				// 去更新微信登陆开关
				if (wx_login.equals("true")) {
					SkynetCache.get().put("wx_loginenable", wx_login);
					
					if (layout != null) {
						layout.setVisibility(View.VISIBLE);
					}
					
				} else {
					SkynetCache.get().put("wx_loginenable", "false");
				}
				
				// Stores an empty string rather than null.
				if("".equals(email) || email == null) {
					SkynetCache.get().put("email", "");
				} else {
					SkynetCache.get().put("email", email);
				}
				
			} catch (JSONException e) {
				// Any parse failure, or a non-OK status below, resets both keys to "false" and "".
				SkynetCache.get().put("wx_loginenable", "false");
				SkynetCache.get().put("email", "");
				e.printStackTrace();
			}
        } else {
        	SkynetCache.get().put("wx_loginenable", "false");
        	SkynetCache.get().put("email", "");
        }
    }
}
