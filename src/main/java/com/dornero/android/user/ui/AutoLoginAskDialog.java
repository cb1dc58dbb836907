/*
 * Asks the player after login whether to turn on automatic login, and saves the answer. show()
 * first asks isShouldShow() whether the current login already has auto-login on. If it does, the
 * dialog is skipped and the stored login result goes straight to the listener. Otherwise the
 * dialog appears, and every way of closing it (either button or the back key) also hands that same
 * result to the listener. It then writes the choice to the "guest" SharedPreferences or to the
 * account records AccountManager finds by the access token from SkynetCache.
 */
package com.dornero.android.user.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.s1.lib.config.SkynetConfig;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.dornero.android.resource.ResourceUtil;
import com.dornero.android.user.bean.LedouAccounts;
import com.dornero.android.user.util.AccountManager;
import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.impl.UserHelper;

/**
 * 显示自动登录询问对话框.
 */
public class AutoLoginAskDialog extends Dialog implements View.OnClickListener {
	private String TAG = getClass().getSimpleName();
	private Context context;
	private Button btnCancel;
	private Button btnOk;
	private PluginResultHandler listener;
	/**
	 * Login result received at construction; it is passed unchanged to the listener on every exit
	 * path, so the login flow continues whatever the user picks.
	 */
	private PluginResult resultFromLoginPlugin;

	public AutoLoginAskDialog(Context context,
			PluginResultHandler listener,
			PluginResult resultFromLoginPlugin) {
		super(context, ResourceUtil.getResId(context.getPackageName(), "style",
				"DGC_Pay_Dialog"));
		this.context = context;
		this.listener = listener;
		this.resultFromLoginPlugin = resultFromLoginPlugin;
		initView();
	}

	private void initView() {
		this.setContentView(ResourceUtil.getResId(context.getPackageName(), "layout",
				"dgc_auto_login_ask_dialog"));
		// Touching outside does nothing, so only the two buttons or the back key (which goes
		// through cancel()) can close the dialog.
		setCanceledOnTouchOutside(false);

		btnCancel = (Button) findViewById(ResourceUtil.getResId(context.getPackageName(),
				"id", "dgc_auto_login_ask_cancel"));
		btnOk = (Button) findViewById(ResourceUtil.getResId(context.getPackageName(),
				"id", "dgc_auto_login_ask_ok"));

		btnCancel.setOnClickListener(this);
		btnOk.setOnClickListener(this);

	}
	
	/**
	 * Returns true when the dialog is needed. Guest and the listed third-party login types read
	 * "autoLogin" from the "guest" preferences; it defaults to false, so a first run asks. Other
	 * types look up the account by token, first through findAccount and then through
	 * findPrivateAccount. The first record found decides, and if neither exists the dialog is
	 * shown.
	 */
	private boolean isShouldShow(){
		String token = SkynetCache.get().getAccessToken();
		// 不在日志中输出令牌内容
		if (SkynetConfig.DEBUG_VERSION) {
			Log.i(TAG, "token:" + (token != null ? "***" : null));
		}

		UserPlugin mUserPlugin = UserPlugin.getInstance();
		UserHelper mUserHelper = mUserPlugin.getUserHelper();
		 if (mUserHelper.getLoginType() == UserPlugin.GUEST_LOGIN_TYPE ||
				 mUserHelper.getLoginType() == UserPlugin.QQ_LOGIN_TYPE || 
				 mUserHelper.getLoginType() == UserPlugin.WEIXIN_LOGIN_TYPE ||
				 mUserHelper.getLoginType() == UserPlugin.QQ_WEB_LOGIN_TYPE ||
				 mUserHelper.getLoginType() == UserPlugin.SINA_LOGIN_TYPE ||
				 mUserHelper.getLoginType() == UserPlugin.RENREN_LOGIN_TYPE ||
				 mUserHelper.getLoginType() == UserPlugin.FB_LOGIN_TYPE) {
				Log.i(TAG, "当前自动登录为游客登录");
				SharedPreferences guestSp = context.getSharedPreferences(
	  					"guest", Context.MODE_PRIVATE);
	  			Boolean hasAutoLoginStatus = guestSp.getBoolean("autoLogin",
	  					false);
	  			// A stored true falls through to the final return false.
	  			if (hasAutoLoginStatus) {
	  				Log.i(TAG, "游客登录,不需要对话框");
	  			}
	  			else {
	  				Log.i(TAG, "游客登录,需要对话框");
	  				return true;
	  			}
		 }
		 else {
				AccountManager mAccountManager = AccountManager.getInstance();
				LedouAccounts currentAccount = mAccountManager.findAccount(token);				
				LedouAccounts privateAccount = AccountManager.getInstance().findPrivateAccount(context,token);
				// currentAccount takes priority: when both records exist, privateAccount's flag is
				// never consulted.
				if (currentAccount != null) {
					Boolean hasAutoLoginStatus = currentAccount.autoLogin;
					if (hasAutoLoginStatus) {
						Log.i(TAG, "其他登录currentAccount,不需要对话框");
					}
					else {
						Log.i(TAG, "其他登录currentAccount,需要对话框");
						return true;
					}
				}else if (privateAccount != null) {
					Boolean hasAutoLoginStatus = privateAccount.autoLogin;
					if (hasAutoLoginStatus) {
						Log.i(TAG, "其他登录privateAccountList,不需要对话框");
					}
					else {
						Log.i(TAG, "其他登录privateAccountList,需要对话框");
						return true;
					}
				}else {
					Log.i(TAG, "其他登录,currentAccount和privateAccountList都为空");
					return true;
				}
					
		 }
			 
		 return false;
	}


	/**
	 * Overrides show() so callers can always call it: when the dialog is not needed it never
	 * appears, but the listener still gets the login result once.
	 */
	@Override
	public void show() {
		
		if(isShouldShow()){//判断此时是否该显示
			super.show();
		}else{
			Log.i(TAG, "读取配置信息，不应该显示对话框，但是回调还是要给的...");
			listener.onHandlePluginResult(resultFromLoginPlugin);			
		}
				
	}
	
	
	/**
	 * Runs on the back key. Besides reporting the login result, it clears autoLogin on both the
	 * findAccount and the findPrivateAccount record when present and saves each one.
	 */
	@Override
	public void cancel() {
		super.cancel();
		listener.onHandlePluginResult(resultFromLoginPlugin);
		
		String token = SkynetCache.get().getAccessToken();
		// 查询该用户是否有保存在手机本地
		AccountManager mAccountManager = AccountManager.getInstance();
		LedouAccounts logedAccount = mAccountManager.findAccount(token);
		LedouAccounts privateAccount = AccountManager.getInstance().findPrivateAccount(context,token);		
		if (logedAccount != null) {
			logedAccount.autoLogin = false;			
			mAccountManager.saveAccount(logedAccount);
		}
		if (privateAccount != null) {
			privateAccount.autoLogin = false;			
			mAccountManager.saveAccount(privateAccount);
		}
		
	}


	/**
	 * Buttons are told apart by comparing the clicked view's id with resource ids looked up again
	 * by name. Both branches report the login result before touching storage and close with
	 * dismiss(), which does not go through cancel(), so the listener is not called a second time.
	 */
	@Override
	public void onClick(View view) {
		if (view.getId() == ResourceUtil.getResId(context.getPackageName(), "id",
				"dgc_auto_login_ask_cancel")) {

			Log.i(TAG, "点击不同意自动登录...");
			listener.onHandlePluginResult(resultFromLoginPlugin);
			
			// The cancel button clears autoLogin only on the findAccount record; the
			// private-account record and the guest preferences stay as they were.
			String token = SkynetCache.get().getAccessToken();
			// 查询该用户是否有保存在手机本地
			AccountManager mAccountManager = AccountManager.getInstance();
			LedouAccounts logedAccount = mAccountManager.findAccount(token);	
			if (logedAccount != null) {
				logedAccount.autoLogin = false;			
				mAccountManager.saveAccount(logedAccount);
			}
			
			super.dismiss();

		} else if (view.getId() == ResourceUtil.getResId(context
				.getPackageName(), "id", "dgc_auto_login_ask_ok")) {

			Log.i(TAG, "点击同意自动登录...");
			listener.onHandlePluginResult(resultFromLoginPlugin);
			String token = SkynetCache.get().getAccessToken();
			// 查询该用户是否有保存在手机本地
			AccountManager mAccountManager = AccountManager.getInstance();
			LedouAccounts currentAccount = mAccountManager.findAccount(token);
			UserPlugin mUserPlugin = UserPlugin.getInstance();
			UserHelper mUserHelper = mUserPlugin.getUserHelper();						
						
			 // Same login-type split as isShouldShow(), so the flag written here is the one that
			 // method reads on the next login.
			 if (mUserHelper.getLoginType() == UserPlugin.GUEST_LOGIN_TYPE ||
					 mUserHelper.getLoginType() == UserPlugin.QQ_LOGIN_TYPE || 
					 mUserHelper.getLoginType() == UserPlugin.WEIXIN_LOGIN_TYPE ||
					 mUserHelper.getLoginType() == UserPlugin.QQ_WEB_LOGIN_TYPE ||
					 mUserHelper.getLoginType() == UserPlugin.SINA_LOGIN_TYPE ||
					 mUserHelper.getLoginType() == UserPlugin.RENREN_LOGIN_TYPE ||
					 mUserHelper.getLoginType() == UserPlugin.FB_LOGIN_TYPE) {
					Log.i(TAG, "当前自动登录为游客登录");
					SharedPreferences guest = context.getSharedPreferences(
		  					"guest", Context.MODE_PRIVATE);
		  			 SharedPreferences.Editor editor = guest.edit();
		  			 editor.putBoolean("autoLogin", true);
		  			 // The token is saved next to the flag, and commit() writes both synchronously
		  			 // before the dialog closes.
		  			 editor.putString("token", token);
		  			 editor.commit();
		  			 Log.i(TAG, "游客登录,设置其自动登录成功");
					
					super.dismiss();
					
			 }
			 else {
				LedouAccounts privateAccount = AccountManager.getInstance().findPrivateAccount(context,token);
		        // Follows the lookup order of isShouldShow(): currentAccount first, then
		        // privateAccount; only one record is updated.
		        if (currentAccount != null) {
		        	currentAccount.autoLogin = true;		       
		        	mAccountManager.saveAccount(currentAccount);
		        	
		        	Log.i(TAG, "其他登录方式，currentAccount设置其自动登录成功");			        	
					
					super.dismiss();
										
		        }
		        else if (privateAccount != null) {
		        	privateAccount.autoLogin = true;		 
		        	mAccountManager.saveAccount(privateAccount);
		        	Log.i(TAG, "其他登录方式，privateAccountList设置其自动登录成功");					
					
					super.dismiss();
										
		        }else{
		        	// With no record found nothing is saved, so isShouldShow() will still return
		        	// true for this token next time.
		        	Log.i(TAG, "其他登录方式，currentAccount和privateAccountList都为空");		        			        	
					
					super.dismiss();							
		        	
		        }
					
			 }

		}
	}

}
