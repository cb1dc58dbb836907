package com.facebook.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

/**
 * Stand-in for the Facebook SDK's dialog base (share and game-request dialogs). show(content)
 * checks the content; what Facebook would refuse goes to the callback's onError. Otherwise it plays
 * Facebook's dialog as an AlertDialog over the activity: the positive button answers RESULT_OK with
 * what the dialog collected, "Cancel" RESULT_CANCELED, both as the activity's result, which the
 * activity hands to its CallbackManager and so to the registered callback.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {
    protected final Activity activity;
    private final int requestCode;
    private FacebookCallback<RESULT> callback;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

    /** What Facebook would refuse in the content, null when it takes it. */
    protected abstract String refusal(CONTENT content);

    /** The dialog's text for the content. */
    protected abstract String describe(CONTENT content);

    /** The label of the button that sends. */
    protected abstract String action();

    /** A view for the user's input, null when the dialog has none. */
    protected View input() {
        return null;
    }

    /** The answer of the positive button, from the content and the input view. */
    protected abstract Intent answer(CONTENT content, View input);

    /** The callback's result made from the answer. */
    protected abstract RESULT result(Intent answer);

    public void show(final CONTENT content) {
        String refusal = refusal(content);
        if (refusal != null) {
            if (callback != null) {
                callback.onError(new FacebookException(refusal));
            }
            return;
        }
        final View input = input();
        DialogInterface.OnClickListener answer = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean send = which == DialogInterface.BUTTON_POSITIVE;
                CallbackManager.Impl.deliver(activity, requestCode, send ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                        send ? answer(content, input) : null);
            }
        };
        new AlertDialog.Builder(activity).setTitle("Facebook").setCancelable(false).setMessage(describe(content)).setView(input)
                .setPositiveButton(action(), answer).setNegativeButton("Cancel", answer).show();
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<RESULT> callback) {
        this.callback = callback;
        ((CallbackManager.Impl) callbackManager).registerCallback(requestCode, new CallbackManager.ResultCallback() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                if (resultCode == Activity.RESULT_OK && data != null) {
                    callback.onSuccess(result(data));
                } else {
                    callback.onCancel();
                }
            }
        });
    }
}
