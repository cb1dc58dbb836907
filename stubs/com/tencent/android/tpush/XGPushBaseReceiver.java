package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Stand-in for XG push's receiver base. The app declares its subclass in the manifest for the two
 * actions below; XG broadcasts each message (PUSH_MESSAGE) and each operation's result or
 * notification event (FEEDBACK, with TYPE and CODE) to it, and this base hands them to the callbacks.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";
    public static final String TYPE = "type", CODE = "code", TOKEN = "token", ACCOUNT = "account", TAG = "tag",
            TITLE = "title", CONTENT = "content", CUSTOM_CONTENT = "custom_content";
    public static final int REGISTER = 1, UNREGISTER = 2, SET_TAG = 3, DELETE_TAG = 4, CLICKED = 5, SHOWED = 6;

    @Override
    public final void onReceive(Context context, Intent intent) {
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(intent));
            return;
        }
        int code = intent.getIntExtra(CODE, 0);
        switch (intent.getIntExtra(TYPE, 0)) {
        case REGISTER:
            onRegisterResult(context, code, new XGPushRegisterResult(intent.getStringExtra(TOKEN), intent.getStringExtra(ACCOUNT)));
            break;
        case UNREGISTER:
            onUnregisterResult(context, code);
            break;
        case SET_TAG:
            onSetTagResult(context, code, intent.getStringExtra(TAG));
            break;
        case DELETE_TAG:
            onDeleteTagResult(context, code, intent.getStringExtra(TAG));
            break;
        case CLICKED:
            onNotifactionClickedResult(context, new XGPushClickedResult(intent));
            break;
        case SHOWED:
            onNotifactionShowedResult(context, new XGPushShowedResult(intent));
            break;
        default:
            break;
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult result);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
