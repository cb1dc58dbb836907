/*
 * Imitates XG push on the device alone. The token is a random UUID with its dashes removed (32 hex
 * characters), and it is saved to the "xg.push" prefs only when a registration succeeds, so a
 * registration refused for an empty ticket reports a fresh token that is never saved. Each
 * operation reports its result by a broadcast limited to the app's own package. Local
 * notifications wait on the main looper until their minute.
 */
package com.tencent.android.tpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the XG push SDK's entry point, working on this device alone (no XG server): the
 * device token is made once and kept in prefs "xg.push". Each
 * operation's result is broadcast to the app's XGPushBaseReceiver (code 0 = done), as XG's service
 * does; local notifications are shown by the NotificationManager at their minute. With a GCM sender
 * id set (XGPushConfig), registering also registers the GCM plug-in OtherPushImpl by reflection,
 * and unregistering unregisters it.
 */
public class XGPushManager {
    /** XG's code for a refused operation: an empty tag, or an account registration without ticket. */
    public static final int ERROR_ARGUMENT = 101;
    private static final String TAG = "XGPush";
    private static final String OTHER_PUSH = "com.tencent.android.tpush.otherpush.gcm.impl.OtherPushImpl";
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);
    /** Local notifications waiting for their time; clearLocalNotifications empties it. */
    private static final Set<Runnable> PENDING = Collections.synchronizedSet(new HashSet<Runnable>());

    public static void registerPush(Context context) {
        registerPush(context, null);
    }

    public static void registerPush(Context context, String account) {
        register(context, account, 0);
    }

    public static void registerPush(Context context, String account, String ticket, int accountType, String ticketType,
            XGIOperateCallback callback) {
        int code = ticket == null || ticket.length() == 0 ? ERROR_ARGUMENT : 0;
        String token = register(context, account, code);
        if (code == 0) {
            callback.onSuccess(token, 0);
        } else {
            callback.onFail(token, code, "ticket is empty");
        }
    }

    private static String register(Context context, String account, int code) {
        SharedPreferences prefs = prefs(context);
        // XG's service issues the token from its server, whereas this stub draws it from a random
        // UUID the first time one is needed.
        String token = prefs.getString(XGPushBaseReceiver.TOKEN, UUID.randomUUID().toString().replace("-", ""));
        if (code == 0) {
            prefs.edit().putString(XGPushBaseReceiver.TOKEN, token).commit();
            otherPush(context, "registerPush");
        }
        context.sendBroadcast(result(context, XGPushBaseReceiver.REGISTER, code).putExtra(XGPushBaseReceiver.TOKEN, token)
                .putExtra(XGPushBaseReceiver.ACCOUNT, account));
        return token;
    }

    public static void unregisterPush(Context context) {
        otherPush(context, "unregisterPush");
        context.sendBroadcast(result(context, XGPushBaseReceiver.UNREGISTER, 0));
    }

    public static void setTag(Context context, String tag) {
        tag(context, XGPushBaseReceiver.SET_TAG, tag);
    }

    public static void deleteTag(Context context, String tag) {
        tag(context, XGPushBaseReceiver.DELETE_TAG, tag);
    }

    private static void tag(Context context, int type, String tag) {
        int code = tag != null && tag.trim().length() > 0 ? 0 : ERROR_ARGUMENT;
        context.sendBroadcast(result(context, type, code).putExtra(XGPushBaseReceiver.TAG, tag));
    }

    /** Shows the message at its date, hour and minute (default time zone); returns its id. */
    public static long addLocalNotification(final Context context, final XGLocalMessage message) {
        final int id = NEXT_ID.getAndIncrement();
        long when;
        try {
            when = new SimpleDateFormat("yyyyMMddHHmm", Locale.US).parse(message.get("date") + message.get("hour")
                    + message.get("min")).getTime();
        } catch (ParseException e) {
            throw new IllegalArgumentException("bad time of " + message, e);
        }
        Runnable show = new Runnable() {
            @Override
            public void run() {
                if (PENDING.remove(this)) {
                    show(context.getApplicationContext(), id, message);
                }
            }
        };
        PENDING.add(show);
        new Handler(Looper.getMainLooper()).postDelayed(show, Math.max(0, when - System.currentTimeMillis()));
        return id;
    }

    public static void clearLocalNotifications(Context context) {
        PENDING.clear();
    }

    private static void show(Context context, int id, XGLocalMessage message) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.createNotificationChannel(new NotificationChannel(TAG, TAG, NotificationManager.IMPORTANCE_DEFAULT));
        int icon = context.getResources().getIdentifier(message.get("icon_res"), "drawable", context.getPackageName());
        Intent clicked = event(context, XGPushBaseReceiver.CLICKED, message);
        Notification notification = new Notification.Builder(context, TAG).setContentTitle(message.get("title"))
                .setContentText(message.get("content")).setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setAutoCancel(true).setContentIntent(PendingIntent.getBroadcast(context, id, clicked,
                        PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT))
                .build();
        manager.notify(XGPushConfig.inboxStyle ? 0 : id, notification);
        context.sendBroadcast(event(context, XGPushBaseReceiver.SHOWED, message));
    }

    private static Intent event(Context context, int type, XGLocalMessage message) {
        return result(context, type, 0).putExtra(XGPushBaseReceiver.TITLE, message.get("title"))
                .putExtra(XGPushBaseReceiver.CONTENT, message.get("content")).putExtra(XGPushBaseReceiver.CUSTOM_CONTENT, "");
    }

    /** A result for the app's receiver (sent with context.sendBroadcast). */
    private static Intent result(Context context, int type, int code) {
        if (XGPushConfig.debug) {
            Log.d(TAG, "result " + type + " code " + code);
        }
        return new Intent(XGPushBaseReceiver.ACTION_FEEDBACK).setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.TYPE, type).putExtra(XGPushBaseReceiver.CODE, code);
    }

    private static void otherPush(Context context, String method) {
        String senderId = XGPushConfig.gcmSenderId;
        if (senderId == null || senderId.length() == 0) {
            return;
        }
        try {
            Class<?> impl = Class.forName(OTHER_PUSH);
            if ((Boolean) impl.getMethod("checkDevice", Context.class).invoke(null, context)) {
                impl.getMethod("setAppid", Context.class, String.class).invoke(null, context, senderId);
                impl.getMethod(method, Context.class).invoke(null, context);
            }
        } catch (ReflectiveOperationException e) {
            Log.e(TAG, "GCM plug-in " + method + " failed", e);
        }
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xg.push", Context.MODE_PRIVATE);
    }
}
