package com.facebook.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;

/**
 * Stand-in for the Facebook SDK's login. It plays the Facebook login screen as a dialog over the
 * activity: "Continue" grants a token derived from the app and the permissions asked for,
 * "Cancel" refuses; the answer comes back as the activity's result, which the activity hands to
 * its CallbackManager and so to the registered callback.
 */
public class LoginManager {
    static final int REQUEST_CODE = 0xface;
    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The stand-in keeps no session between logins: nothing to forget. */
    public void logOut() {
    }

    public void logInWithReadPermissions(final Activity activity, final Collection<String> permissions) {
        if (!FacebookSdk.isInitialized()) {
            throw new FacebookException("The SDK has not been initialized, call FacebookSdk.sdkInitialize() first");
        }
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent data = null;
                if (which == DialogInterface.BUTTON_POSITIVE) {
                    data = new Intent().putExtra("access_token", token(activity.getPackageName() + "|" + permissions))
                            .putStringArrayListExtra("granted_permissions", new ArrayList<String>(permissions));
                }
                CallbackManager.Impl.deliver(activity, REQUEST_CODE, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
            }
        };
        CharSequence app = activity.getApplicationInfo().loadLabel(activity.getPackageManager());
        new AlertDialog.Builder(activity).setTitle("Facebook").setCancelable(false)
                .setMessage("Log in to " + app + " with Facebook? It asks for " + permissions + ".")
                .setPositiveButton("Continue", answer).setNegativeButton("Cancel", answer).show();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManager.Impl) callbackManager).registerCallback(REQUEST_CODE, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else if (resultCode != Activity.RESULT_OK || data == null || data.getStringExtra("access_token") == null) {
                    callback.onError(new FacebookException("login failed with result " + resultCode));
                } else {
                    // Unlike the Facebook SDK, which also makes a successful login's token the
                    // current AccessToken (and clears it again in logOut), this stub only hands
                    // the token to the callback, and its logOut does nothing.
                    AccessToken token = new AccessToken(data.getStringExtra("access_token"));
                    callback.onSuccess(new LoginResult(token, new LinkedHashSet<String>(data.getStringArrayListExtra("granted_permissions"))));
                }
            }
        });
    }

    static String token(String grant) {
        try {
            return "EAA" + new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(grant.getBytes("UTF-8"))).toString(16);
        } catch (Exception e) {
            throw new FacebookException(e.toString());
        }
    }
}
