package com.dornero.android.user.impl;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.Toast;

import com.dornero.android.user.bean.LedouAccounts;
import com.dornero.android.user.bean.PrivacyInfo;
import com.dornero.android.user.ui.LoginDialog;
import com.dornero.android.user.ui.LoginDialogLandscape;
import com.dornero.android.user.uidispose.AutoLoginDialog;
import com.dornero.android.user.util.AccountManager;
import com.dornero.android.user.util.UiTool;
import com.s1.lib.internal.ResourceManager;
import com.s1.lib.internal.SkynetCache;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.plugin.PluginManager;
import com.s1.lib.plugin.PluginResult;
import com.s1.lib.plugin.PluginResultHandler;
import com.s1.lib.plugin.interfaces.OnAppInitListener;
import com.s1.lib.plugin.interfaces.PluginInterface;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * The SDK's own plugin, "skynet": the platform account. Skynet.initialize calls initialize, which
 * tells every OnAppInitListener plugin that the app has started with this activity. login opens
 * the login dialog (landscape form in landscape) for the own account; its buttons come back here,
 * the requests are AccountLoginHelper's. The user screens take their strings, colours and images
 * (ResourceManager), sizes (UiTool) and toasts from here.
 */
public class UserPlugin extends Plugin {
    /** Login types (UserHelper.getLoginType), numbered as the login core's: 1 WeChat, 5 own account, 7 Facebook. */
    public static final int GUEST_LOGIN_TYPE = 0;
    public static final int WEIXIN_LOGIN_TYPE = 1;
    public static final int QQ_LOGIN_TYPE = 2;
    public static final int QQ_WEB_LOGIN_TYPE = 3;
    public static final int SINA_LOGIN_TYPE = 4;
    public static final int ACCOUNT_LOGIN_TYPE = 5;
    public static final int RENREN_LOGIN_TYPE = 6;
    public static final int FB_LOGIN_TYPE = 7;
    /** The text the password field shows for an account that logs in with its stored password. */
    static final String STORED_PASSWORD = "!@#$%^";

    private static UserPlugin instance;

    /** The login dialogs open now. */
    public final List<LoginDialog> userLoginDialogs = new ArrayList<LoginDialog>();
    final HashMap<String, Object> extendValues = new HashMap<String, Object>();
    AccountLoginHelper accountLoginHelper;
    Activity activity;
    String extraInfo;
    PluginResultHandler loginHandler;
    private final UserHelper userHelper = new UserHelper(this);
    private ResourceManager resourceManager;
    PrivacyInfo privacyInfo;

    public static synchronized UserPlugin getInstance() {
        if (instance == null) {
            instance = new UserPlugin();
        }
        return instance;
    }

    public void initialize(Activity activity, String consumerKey, String consumerSecret, PluginResultHandler handler,
            boolean debug) {
        for (PluginInterface plugin : PluginManager.getDefault(null).findAllPlugins(OnAppInitListener.class)) {
            ((OnAppInitListener) plugin).onAppInit(activity);
        }
        if (handler != null) {
            handler.onHandlePluginResult(new PluginResult(PluginResult.Status.OK));
        }
    }

    /** Opens the login dialog; the handler hears the login's result, or CANCEL when the dialog is closed. */
    public void login(Activity activity, String extraInfo, final PluginResultHandler handler) {
        this.activity = activity;
        this.extraInfo = extraInfo;
        this.loginHandler = handler;
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        final LoginDialog dialog = landscape ? new LoginDialogLandscape(activity) : new LoginDialog(activity);
        dialog.setParams(getResourceManager(), null);
        AccountLoginHelper.getInstance(this).setDialog(dialog);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                handler.onHandlePluginResult(new PluginResult(PluginResult.Status.CANCEL));
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                userLoginDialogs.remove(dialog);
            }
        });
        userLoginDialogs.add(dialog);
        dialog.show();
    }

    /** The handler of the login the dialog is open for. */
    public PluginResultHandler getLoginHandler() {
        return loginHandler;
    }

    /** The one told when the login finished. */
    public UserHelper getLoginCallBack() {
        return userHelper;
    }

    /** Quick start: the registration page, with a generated account name on a device without accounts. */
    public void quickLogin(LoginPage page) {
        page.switchPage(2);
    }

    /**
     * The login page's account (field 272) and password (273); the stored-password text logs in
     * with the saved one, while AutoLoginDialog shows.
     */
    public void loginGame(LoginPage page) {
        String name = AccountLoginHelper.text(page, 272).trim();
        String password = AccountLoginHelper.text(page, 273);
        if (name.length() == 0) {
            makeToast(getString("char_modify_user"));
        } else if (password.length() == 0) {
            makeToast(getString("chat_login_failed_password_empty"));
        } else {
            AccountManager accounts = AccountManager.getInstance();
            LedouAccounts saved = accounts.getAccount(activity, name);
            AccountLoginHelper helper = AccountLoginHelper.getInstance(this);
            helper.setDialog(page);
            if (password.equals(STORED_PASSWORD) && saved != null && saved.password != null) {
                new AutoLoginDialog(activity, name, loginHandler).login(name, accounts.getPassword(saved));
            } else {
                helper.login(name, password);
            }
        }
    }

    /** The registration page's account (field 784) and password (785): registered, then logged in. */
    public void loginSignUP(LoginPage page) {
        String name = AccountLoginHelper.text(page, 784).trim();
        String password = AccountLoginHelper.text(page, 785).trim();
        String error = name.length() == 0 ? "char_modify_user" : AccountLoginHelper.checkPassword(password);
        if (error != null) {
            makeToast(getString(error));
        } else {
            AccountLoginHelper helper = AccountLoginHelper.getInstance(this);
            helper.setDialog(page);
            helper.register(name, password);
        }
    }

    public UserHelper getUserHelper() {
        return userHelper;
    }

    /** A user has logged in with the own account. */
    public boolean isAuthorized() {
        return userHelper.loggedIn;
    }

    /** NICK_NAME, LAST_LOGIN_NICK_NAME: the own account's nickname. */
    public Object getExtendValue(String key) {
        return extendValues.get(key);
    }

    /** The own account's security info (UserHelper.refreshUserInfo); null until it came. */
    public PrivacyInfo getPrivacyInfo() {
        return privacyInfo;
    }

    /** The account's safety, 0-100: its own password 40, a bound phone 30, a security question 30. */
    public int caculateSafeLevel() {
        PrivacyInfo info = privacyInfo;
        return info == null ? 0 : (info.has_password ? 40 : 0) + (info.is_mobile_activate ? 30 : 0)
                + (TextUtils.isEmpty(info.security_question) ? 0 : 30);
    }

    /** The safety in a word: low below 60, high at 100, else middle. */
    public CharSequence newCaculateSafeLevel() {
        int level = caculateSafeLevel();
        return getString(level < 60 ? "dgc_safe_level_low" : level < 100 ? "dgc_safe_level_middle" : "dgc_safe_level_high");
    }

    /** The saved password of an account whose password the system made (none of the user's own yet), else null. */
    public String getSystemPwd() {
        LedouAccounts account = AccountManager.getInstance().findAccount(SkynetCache.get().getAccessToken());
        return privacyInfo == null || privacyInfo.has_password || account == null ? null
                : AccountManager.getInstance().getPassword(account);
    }

    public synchronized ResourceManager getResourceManager() {
        if (resourceManager == null) {
            resourceManager = new ResourceManager(getApplicationContext());
        }
        return resourceManager;
    }

    public String getString(String key) {
        return getResourceManager().getString(key);
    }

    public Drawable getDrawable(String file) {
        return getResourceManager().getDrawable(file);
    }

    public int getColor(String name) {
        return getResourceManager().getColor(name);
    }

    /** Sizes for the screen of the login's activity. */
    public UiTool getUiTool() {
        return new UiTool(activity != null ? activity : getApplicationContext(), this);
    }

    public void makeToast(CharSequence text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }
}
