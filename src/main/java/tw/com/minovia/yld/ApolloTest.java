/*
 * Game activity that, once created, keeps the application context, several system services, the
 * content resolver and its own window in static fields, so that the static methods below can be
 * called without an instance. Those fields are set only in onCreate, so every static helper
 * depends on onCreate having run first. Brightness changes take a hand-off path:
 * SetScreenBrightness stores the value in mBrightness, and a short-lived thread posts
 * mSetScreenBrightness to mHandler. That runnable then calls SetScreenBrightnessInner, which
 * updates both the window attribute and the system setting. The remaining helpers cover the wake
 * lock, screen mode, clipboard, device and subscriber identifiers, process importance and the
 * store page.
 */
package tw.com.minovia.yld;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.apollo.ApolloVoiceDeviceMgr;
import com.tsf4g.apollo.ApolloPlayerActivity;
import com.zenbevio.androidmemory.MainActivity;

import java.util.List;

public class ApolloTest extends ApolloPlayerActivity {
	static {
        // Runs once when the class is initialized, so the native library is loaded before onCreate
        // or any static method executes.
        System.loadLibrary("apollo");
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i("ApolloTest", "ApolloTest onCreate");

		//先设置禁止手机热区的点击处理
		SetEnableTouch(false);

		// The application context, not the activity, is kept; GetProcessImportance and
		// GotoGooglePlay read it and fail if onCreate has not run.
		mContext = this.getApplicationContext();
		ApolloVoiceDeviceMgr.ApolloVoiceDeviceInit(mContext,this);
		// A null ActivityManager is passed when there is no context, rather than calling
		// getSystemService on null.
		MainActivity.init(mContext, mContext != null ? (ActivityManager)mContext.getSystemService(Context.ACTIVITY_SERVICE) : null);
		mPowerManager = (PowerManager)getSystemService(POWER_SERVICE);
		mTelephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Exactly one of the two clipboard fields is set; the clipboard methods test the same SDK
		// level to pick the one that was filled.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			mClipboardManagerNew = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		else
			mClipboardManagerOld = (android.text.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);

		// Shared by every screen-mode and brightness Settings read and write below.
		mContentResolver = ApolloTest.this.getContentResolver();
		// This activity's window, whose attributes SetScreenBrightnessInner changes.
		mWindow = this.getWindow();

		AddCustomData("TestAddReportInfo");

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    Log.i("ApolloTest resultCode", Integer.toString(resultCode));
		super.onActivityResult (requestCode, resultCode, data);
	}

	@Override
	protected void onNewIntent(Intent intent){
		Log.i("ApolloTest", "onNewIntent");
		super.onNewIntent(intent);
	}

	/**
	 * Returns early if onCreate has not set mPowerManager; otherwise the wake lock is created on
	 * the first call only, and later calls acquire the same lock.
	 */
	public static void SetKeepScreenOn(){
	    Log.i("ScreenOn", "SetKeepScreenOn");
	    if(mPowerManager == null) {
	        Log.i("ScreenOn", "powerManager is null!");
	        return;
	    }
	    
	    if(mWakeLock == null) {
        		mWakeLock = mPowerManager.newWakeLock(
        				PowerManager.FULL_WAKE_LOCK, 
        				"ylm Tag");
            // With reference counting off, several acquire calls are undone by a single release in
            // SetKeepScreenOff.
            mWakeLock.setReferenceCounted(false);
	    }
	    Log.i("ScreenOn", "acquire lock!");
        mWakeLock.acquire();
	}
	
	public static void SetKeepScreenOff() {
	    Log.i("ScreenOn", "SetKeepScreenOff");
        // Does nothing if SetKeepScreenOn never created the lock.
        if (mWakeLock != null) {
            Log.i("ScreenOn", "release lock!");
            mWakeLock.release();
        }
	}
	
	/**
	 * The work runs on mHandler's looper thread, not on the caller's thread; because the runnable
	 * reads mBrightness when it runs, two quick calls with 100 then 200 may both apply 200.
	 */
	public static void SetScreenBrightness(float f) {
	    Log.i("ScreenOn", "SetScreenBrightness, " + f);
	    mBrightness = f;
        Thread t = new Thread() {  
            public void run() {  
              mHandler.post(mSetScreenBrightness);  
            }  
        }; 
        t.start();
        Log.i("ScreenOn", "SetScreenBrightnessEnd");
	}
	
	// Return 0 manual, 1 auto
	public static int GetCurrentScreenMode() {
	    Log.i("ScreenOn", "GetCurrentScreenMode");
        // Returned as 0, that is MANUAL, when the setting is missing.
        int currentMode = 0;
        try {
            currentMode = Settings.System.getInt(mContentResolver, 
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
        	// Converts the system constant to the ScreenMode ordinal: automatic becomes 1 and any
        	// other value becomes 0.
        	if (currentMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
        		currentMode = ScreenMode.AUTO.ordinal();
        	} else {
        		currentMode = ScreenMode.MANUAL.ordinal();
        	}
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return currentMode;
	}
	// 0 Manual, 1 Auto
	public static void SetCurrentScreenMode(int mode) {
	    Log.i("ScreenOn", "SetCurrentScreenMode");
        try {
        	// Only 0 selects manual; any other value, such as 2, selects automatic. Write failures
        	// are logged and swallowed.
        	if (mode == ScreenMode.MANUAL.ordinal()) {
        		Settings.System.putInt(mContentResolver, 
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
        	} else {
        		Settings.System.putInt(mContentResolver, 
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
        	}
        } catch (Exception e) {
            Log.i("ScreenOn", e.getMessage());
            e.printStackTrace();
        } 
	}
	
	/**
	 * f is on a 0–255 scale, so 128 gives a window brightness of 128/255 ≈ 0.502 and a system
	 * value of 128. A missing mode setting throws before either change is made.
	 */
	public static void SetScreenBrightnessInner(float f) {
        Log.i("ScreenOn", "SetScreenBrightnessInner, " + f);
        try {
            int currentMode = Settings.System.getInt(mContentResolver, 
                    Settings.System.SCREEN_BRIGHTNESS_MODE);
            Log.i("ScreenOn", "currentMode, " + currentMode);
            // Automatic mode is switched to manual before the level is written, since the written
            // level applies in manual mode.
            if (currentMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            	Log.i("ScreenOn", "Change Setting Screen Mode");
                Settings.System.putInt(mContentResolver, 
                        Settings.System.SCREEN_BRIGHTNESS_MODE,
                        Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            }
            Log.i("ScreenOn", "Try to change Window Attributee");
            WindowManager.LayoutParams params = mWindow.getAttributes();
            // f is a float, so this is float division, mapping 0–255 onto the window's 0.0–1.0
            // range.
            params.screenBrightness = f / 255;
            mWindow.setAttributes(params);
            
            Log.i("ScreenOn", "SetScreenBrightness, " + f);
            // The cast truncates, so 100.7 is stored as 100.
            Settings. System.putInt(mContentResolver, 
            		Settings.System. SCREEN_BRIGHTNESS, 
            		(int) f); 

        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            Log.i("ScreenOn", e.getMessage());
            e.printStackTrace();
        } 
        
	}
	
	public static float GetCurrentScreenBrightness() {
		Log.i("ScreenOn", "GetCurrentScreenBrighness");
		// 255 is returned if the system brightness setting cannot be found; otherwise the integer
		// level is widened to float.
		float f = 255;
		try {
            f = Settings.System.getInt(mContentResolver, 
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        	Log.i("ScreenOn", "SettingNotFoundException!");
            e.printStackTrace();
        }
	    Log.i("ScreenOn", "CurrentScreenBrightness, " + f);
		return f;
	}
	
	//for android unity crash test
	public static void TestCrash(){
		// The unchecked exception propagates to the caller.
		throw new IllegalArgumentException("yulong");
	}
	
	//for unity report
	public static void AddCustomData(String msg){
	}
	
	public static void ReportUI(String msg){}
	
	public static void ReportScene(String msg){}
	
	/**
	 * Returns the argument unchanged; no lookup is done.
	 */
	public static String GetHostByName(String dns_ip){
		return dns_ip;
	}
	
	//for deviceid
	public static String GetDeviceID(){
		// Relies on mTelephonyManager having been set in onCreate.
		return mTelephonyManager.getDeviceId();
	}

	// 1 CMCC, 2 CUCC, 3 CTCC, 0 unknown
	public static int GetIMSIType() {
		// A null subscriber ID gives 0, and so does a prefix outside the listed groups; the groups
		// are tested in order and the first match wins.
		String imsiStr = mTelephonyManager.getSubscriberId();
		if (imsiStr != null){
			if(imsiStr.startsWith("46000") || imsiStr.startsWith("46002") || imsiStr.startsWith("46007")) {
				return 1;
			}
			else if(imsiStr.startsWith("46001") || imsiStr.startsWith("46006")) {
				return 2;
			}
			else if(imsiStr.startsWith("46003") || imsiStr.startsWith("46005")) {
				return 3;
			}
		}
		
		return 0;
	}

    public static int GetProcessImportance() {
        // Returns the importance of the first running process whose name equals the package name
        // exactly, or -1 if none matches.
        android.app.ActivityManager am=(android.app.ActivityManager)mContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<android.app.ActivityManager.RunningAppProcessInfo>list=am.getRunningAppProcesses();
        for(android.app.ActivityManager.RunningAppProcessInfo appProcess:list){
            if(appProcess.processName.equals(mContext.getPackageName())){
                return appProcess.importance;
            }
        }
        return -1;
    }

	/**
	 * Tries the market: URI first and falls back to the https store page; if no activity resolves
	 * either one, it only logs.
	 */
	public static void GotoGooglePlay(){
		Log.e("GooglePlay", "In GotoTooglePlay");
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Needed because the activity is started from the application context rather than from an
		// activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		String packageName = mContext.getPackageName();
		Log.i("GooglePlay","packageName : "+packageName);
		intent.setData(Uri.parse("market://details?id="+ packageName));
		Log.e("GooglePlay", "intent.setData to market://details?id=" + packageName);
		if (intent.resolveActivity(mContext.getPackageManager()) != null)
		{
			mContext.startActivity(intent);
			Log.i("GooglePlay","mContext startActivity");
		}
		else
		{
			intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
			Log.i("GooglePlay","without market ,go with browser https://play.google.com/store/apps/details?id=" + packageName);
			if(intent.resolveActivity(mContext.getPackageManager()) != null)
			{
				mContext.startActivity(intent);
				Log.e("GooglePlay","Start By Browser");
			}
			else
			{
				Log.e("GooglePlay","No Market and No Browser");
			}
		}
		
	}
	
	/**
	 * 复制文字到剪切板上去，待用户直接粘贴到处。
	 * @param msg
	 */
	@SuppressLint("NewApi")
	public static void CopyDataToClipboard( String msg ){
		// Any exception is dropped silently, and a null manager means nothing is copied.
		try {
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	if ( mClipboardManagerNew != null ) {
            		ClipData kClipData = ClipData.newPlainText("text", msg);     
            		mClipboardManagerNew.setPrimaryClip(kClipData);
            	}
            }
            else {
            	if ( mClipboardManagerOld != null ) {
            		mClipboardManagerOld.setText(msg);
            	}
            } 
		} catch (Exception e) 
		{
			// ignored
		}
	}
	/**
	 * 从剪切板上读取文字，没有时返回空字符串。
	 */
	@SuppressLint("NewApi")
	public static String GetDataFromClipboard(){
		// The empty string is returned on any exception, when there is no clip, or when the item
		// has no text.
		String msg = ""; 
		try {
    		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            	if ( mClipboardManagerNew != null ) 
            	{
            		ClipData kClipData = mClipboardManagerNew.getPrimaryClip();
            		if( kClipData != null )
            		{
            			// Only the first item of the clip is read.
            			ClipData.Item kItem = kClipData.getItemAt(0);
            			if( kItem != null )
            			{
            				// getText is null for items that carry no text, such as a URI-only
            				// item.
            				CharSequence cs = kItem.getText();
            				if( cs != null )
            				{
            					msg = cs.toString();
            				}
            			}
            		}
            	}
            }
            else {
            	if ( mClipboardManagerOld != null ) 
            	{
            		CharSequence cs = mClipboardManagerOld.getText();
            		if( cs != null )
    	            {
    	            	msg = cs.toString();
    	            }
            	}
            } 
		} catch (Exception e) 
		{
			// ignored
		}
		return msg;
	}
	/**
	 * Static fields are shared across instances, so a later onCreate overwrites the values set by
	 * an earlier one.
	 */
	private static Context mContext = null;
	private static TelephonyManager mTelephonyManager;
	private static ContentResolver mContentResolver;
	private static Window mWindow;
	private static PowerManager mPowerManager;
	private static PowerManager.WakeLock mWakeLock;
	private static android.text.ClipboardManager mClipboardManagerOld;
	private static ClipboardManager mClipboardManagerNew;
	/**
	 * Created during class initialization and bound to the looper of the thread that initializes
	 * the class.
	 */
	private static Handler mHandler = new Handler();   
	/**
	 * Holds the last requested brightness until the posted runnable reads it.
	 */
	private static float mBrightness = 0.0f;
	private static final Runnable mSetScreenBrightness = new Runnable() {  
        @Override  
        public void run() {  
        	SetScreenBrightnessInner(mBrightness);
            return;  
        }   
    }; 
}
