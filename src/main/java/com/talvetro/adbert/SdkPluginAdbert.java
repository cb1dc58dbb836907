/*
 * Plugin that, when the app starts, reads two meta-data strings from the application manifest and,
 * if both are present, sends them to the Adbert tracking service. onAppInit fills gameId and
 * applyId, then calls checkAdbert, which does nothing while either field is null. isEnabled always
 * reports true.
 */
package com.talvetro.adbert;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.adbert.AdbertTrace;
import com.s1.lib.config.SkynetConfig;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.interfaces.OnAppInitListener;

/***********************************************************
 * 广告追踪sdk
 * 
 */
public class SdkPluginAdbert extends Plugin implements OnAppInitListener {
    
    private static final String TAG = "SdkPluginAdbert";  //打印调试名
    
    private String gameId = null; 
    private String applyId = null;
    
    @Override
    public boolean isEnabled() { 
		
        return true; 
        
    }
    
    //初始化
    @Override
    protected void onInitialize(Context appContext) {
    	
    	if (SkynetConfig.DEBUG_VERSION) {
			Log.d(TAG, "onInitialize");
		}
    	
    }
    
    /**
     * OnAppInitListener
     */
    
    @Override
    public void onAppInit(Activity context) {
        if (SkynetConfig.DEBUG_VERSION) {
			Log.d(TAG, " 到达init ");
		}
        //get GameId ApplyId
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String id=appInfo.metaData.getString("ADBERT_GAME_ID");
            // Drops the last character of the stored game id, so "12345x" becomes "12345". A
            // missing key or missing meta-data throws before applyId is read, and so does an empty
            // id, since substring(0, -1) fails. The catch below logs the exception, and this call
            // sets no applyId.
            gameId = id.substring(0, id.length() - 1);
            applyId = appInfo.metaData.getString("ADBERT_APPLY_ID");
            if (SkynetConfig.DEBUG_VERSION) {
    			Log.e(TAG, "GameId:" + gameId + ",ApplyId:" + applyId);
    		}
        } catch (Exception e) {
            e.printStackTrace();
        }
        //向adbert服务端上传信息
        checkAdbert(context);
    }
    
    public void checkAdbert(Context context) {
        // Both ids are required, so a failed read in onAppInit skips the send.
        if (gameId != null && applyId != null) {

            AdbertTrace.send(context, gameId, applyId);
            if (SkynetConfig.DEBUG_VERSION) {
    			Log.d(TAG, "已经开启广告追踪..");
    		}

        }
    }
}
