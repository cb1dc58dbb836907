package com.tencent.android.tpush;

import android.content.Context;

/** Stand-in for XG push's settings, kept for the process; XGPushManager reads them. */
public class XGPushConfig {
    static boolean debug;
    /** The GCM sender id: when set, registration also registers the GCM plug-in (OtherPushImpl). */
    static String gcmSenderId;
    /** Inbox style: every shown notification goes into one merged notification. */
    static boolean inboxStyle;

    public static void enableDebug(Context context, boolean enable) {
        debug = enable;
    }

    public static void setGCMSenderId(Context context, String senderId) {
        gcmSenderId = senderId;
    }

    public static void enableInboxStyleNotification(Context context, boolean enable) {
        inboxStyle = enable;
    }
}
