package com.adbert;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Adbert's conversion tracker: it sends nothing, and keeps each ping as "gameId applyId" in SENT. */
public class AdbertTrace {
    public static final List<String> SENT = new ArrayList<String>();

    public static synchronized void send(Context context, String gameId, String applyId) {
        SENT.add(gameId + " " + applyId);
    }
}
