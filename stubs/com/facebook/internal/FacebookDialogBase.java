package com.facebook.internal;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

/**
 * Stand-in for the Facebook SDK's dialog base (share and game-request dialogs). show(content)
 * plays Facebook's dialog as an AlertDialog over the activity: the positive button answers
 * RESULT_OK with what the dialog collected, "Cancel" RESULT_CANCELED, both as the activity's
 * result, which the activity hands to its CallbackManager and so to the registered callback.
 */
public abstract class FacebookDialogBase<CONTENT, RESULT> {
    protected final Activity activity;
    private final int requestCode;

    protected FacebookDialogBase(Activity activity, int requestCode) {
        this.activity = activity;
        this.requestCode = requestCode;
    }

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
