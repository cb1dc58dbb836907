/*
 * Stand-in for the Unity engine's UnityPlayer (com.unity3d.player, not served by any registry).
 * UnitySendMessage hands a message to a GameObject of the running game; here each message is kept
 * and logged, so the engine's side can be read back.
 */
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent, in order: {gameObject, method, message}. */
    public static final List<String[]> messages = new ArrayList<String[]>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("UnityPlayer", gameObject + "." + method + "(" + message + ")");
        synchronized (messages) {
            messages.add(new String[] {gameObject, method, message});
        }
    }
}
