/*
 * Shares a photo through the installed Facebook app. share checks the context, the network and
 * whether the package com.facebook.katana is installed, then stores the extra-info map and result
 * handler in static fields and opens DskyFBSharePhotoActivity; getExtraInfo and getHolder hand
 * those values back afterwards. A null context or a missing app is reported to the handler as an
 * ERROR, while a missing network only shows a toast and gives no result.
 */
package com.talvetro.casual;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.widget.Toast;

import com.facebook.FacebookSdk;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.IShare;
import com.s1.lib.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FaceBookSharePhotoSDK extends Plugin implements IShare {

	private static String logTag = "FaceBookSharePhotoSDK";
	private static FaceBookSharePhotoSDK instance;
	/**
	 * Both fields are static, so the share screen sees the map and handler of the latest
	 * successful share call from any instance.
	 */
	private static Map<String, Object> shareExtraInfo;
	private static PluginResultHandler pluginResultHandler;

	public static FaceBookSharePhotoSDK getInstance() {
		if (instance == null) {
			synchronized (new Byte[] {}) {
				if (instance == null) {
					instance = new FaceBookSharePhotoSDK();
				}
			}
		}
		return instance;
	}

	@Override
	public void share(Context ctx, Map<String, Object> extraInfo, PluginResultHandler cb) {
		Log.d(logTag, "share");
		/** facebook 分享图片 */
		if (ctx == null) {
			// cb is dereferenced here, so a null handler together with a null context throws
			// NullPointerException.
			cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
					"activity is null"));

		} else {

			if (!DeviceUtils.isNetworkAvailable(ctx)) {
				Log.d(logTag, "not  net");
				Toast.makeText(ctx, "無網絡連接", Toast.LENGTH_SHORT).show();
			} else {
				// Stored only once the network check passes, so failures before this point leave
				// the values from the previous share in place.
				shareExtraInfo = extraInfo;
				pluginResultHandler = cb;
				// The photo screen opens only when the Facebook app package is installed;
				// otherwise the user sees a toast and the handler gets an ERROR.
				if (isAvilible(ctx, "com.facebook.katana")) {
					Intent i = new Intent(ctx, DskyFBSharePhotoActivity.class);
					ctx.startActivity(i);
				} else {
					Toast.makeText(ctx, "手機沒有安裝facebook客戶端，無法分享圖片，請先安裝！", Toast.LENGTH_SHORT)
							.show();
					cb.onHandlePluginResult(new PluginResult(PluginResult.Status.ERROR,
							"no facebookapp in phone"));
				}

			}
		}
	}

	/**
	 * Collects the names of all installed packages and tests membership; a null package list gives
	 * false.
	 */
	private boolean isAvilible(Context context, String packageName) {
		final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
		List<String> pName = new ArrayList<String>();// 用于存储所有已安装程序的包名
		// 从pinfo中将包名字逐一取出，压入pName list中
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				pName.add(pn);
			}
		}
		return pName.contains(packageName);// 判断pName中是否有目标程序的包名，有TRUE，没有FALSE
	}

	@Override
	protected void onInitialize(Context context) {

		Log.d(logTag, "onInitialize");
		// Unlike the other share plugin, this one initializes the SDK without checking the isFBAdv
		// flag.
		FacebookSdk.sdkInitialize(context);

	}

	@Override
	public boolean isEnabled() {
		boolean isFaceBookSDKPresent = false;
		try {
			Class.forName("com.facebook.FacebookSdk", false, getClass().getClassLoader());
			isFaceBookSDKPresent = true;

		} catch (ClassNotFoundException e) {
			isFaceBookSDKPresent = false;
		}
		return isFaceBookSDKPresent;
	}

	public Map<String, Object> getExtraInfo() {
		return shareExtraInfo;
	}

	public PluginResultHandler getHolder() {
		return pluginResultHandler;
	}
}
