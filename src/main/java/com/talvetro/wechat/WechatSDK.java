/*
 * Plugin entry point for WeChat login. login checks the context, the network and whether the
 * WeChat app is installed. It then loads the app id and secret from SkynetCache into static fields
 * and sends a SendAuth request. Those fields and the static handler cb are the state
 * WXEntryActivityAbstract reads when WeChat returns its reply, so only the latest login's handler
 * receives the result. isEnabled reports whether the WeChat SDK classes are on the classpath.
 */
package com.talvetro.wechat;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResult.Status;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IUser;
import com.s1.lib.utils.DeviceUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WechatSDK extends Plugin implements IUser {

	private IWXAPI wxApi;
    private String logTag = getClass().getSimpleName();

	protected static String appId;
	protected static String appSecret;
	
	public static PluginResultHandler cb;
	
	@Override
	public void login(Context activity,Map<String, Object> args, PluginResultHandler callback) {
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(logTag, "login");
        }
		if (null == activity) {
			callback.onHandlePluginResult(new PluginResult(Status.ERROR,"activity is null"));
			return;
		}
		
		// cb is set before the checks, so the newest caller replaces any earlier handler whichever
		// branch runs.
		cb = callback;
		if (!DeviceUtils.isNetworkAvailable(activity)) {
            Log.d(logTag, "not  net");
			Toast.makeText(activity, "無網絡連接", Toast.LENGTH_SHORT).show();
			if (callback != null) {
				callback.onHandlePluginResult(new PluginResult(Status.ERROR));
			}
		} else {
			if (!isAvilible(activity, "com.tencent.mm")) {
				Toast.makeText(activity, "手機沒有安裝微信，請先安裝", Toast.LENGTH_LONG).show();
				if (callback != null) {
					callback.onHandlePluginResult(new PluginResult(Status.ERROR));
				}
			} else {
				appId = (String) SkynetCache.get().get("WECHAT_APP_ID");
				appSecret = (String) SkynetCache.get().get("WECHAT_APP_SECRET");
				// Both values are required: the id creates the API and the secret goes into the
				// token request built by the entry activity.
				if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                    Log.e(logTag, "調用微信登錄前，請傳入WECHAT_APP_ID和WECHAT_APP_SECRET");
					if (callback != null) {
						callback.onHandlePluginResult(new PluginResult(Status.ERROR));
					}
					return;
				}
				wxApi = WXAPIFactory.createWXAPI(activity, appId);
				SendAuth.Req req = new SendAuth.Req();
				// Requests the userinfo scope; the reply arrives later in the entry activity's
				// onResp, not as a return value here.
				req.scope = "snsapi_userinfo";
				req.state = "none";
				wxApi.sendReq(req);
				cb = callback;
			}
		}
	}
	@Override
	public void guestLogin(Context context, Map<String, Object> args,
			PluginResultHandler callback) {
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(logTag, "guestLogin");
        }
		
	}
	@Override
	protected void onInitialize(Context context) {
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(logTag, "onInitialize");
        }
		
	}

	@Override
	public boolean isEnabled() {
        if (SkynetConfig.DEBUG_VERSION) {
            Log.i(logTag, "isEnabled");
        }
		try {
			// Loads without initializing, so only the presence of the SDK class is tested; a
			// missing class means disabled.
			Class.forName("com.tencent.mm.sdk.openapi.IWXAPI", false, getClass().getClassLoader());
		} catch (ClassNotFoundException e) {
            e.printStackTrace();
			return false;
		}
		return true;
	}
	
    /**
     * Scans every installed package name for an exact match; a null list counts as not installed.
     */
    private boolean isAvilible(Context context, String packageName){     
        final PackageManager packageManager = context.getPackageManager();//获取packagemanager     
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息     
        List<String> pName = new ArrayList<String>();//用于存储所有已安装程序的包名     
         //从pinfo中将包名字逐一取出，压入pName list中                 
        if(pinfo != null){                 
            for(int i = 0; i < pinfo.size(); i++){                     
                String pn = pinfo.get(i).packageName;
                pName.add(pn);                
            }            
        }         
        return pName.contains(packageName);//判断pName中是否有目标程序的包名，有TRUE，没有FALSE
    }  
}
