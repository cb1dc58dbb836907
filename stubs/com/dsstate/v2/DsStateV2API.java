/*
 * Context and skey arguments are ignored; each report becomes one line in the shared EVENTS list,
 * in call order.
 */
package com.dsstate.v2;

import android.content.Context;

import com.dsstate.v2.vo.CustomEventVo;
import com.dsstate.v2.vo.RequestVo;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the dsstate statistics SDK: it sends nothing, and keeps each report it is told,
 * as "Name record", in EVENTS.
 */
public class DsStateV2API {
    public static final List<String> EVENTS = new ArrayList<String>();

    private static void keep(String event) {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
    }

    public static void initApi(Context context, String gameName, String gameKey, String channelId, String skey, String sdkVer) {
        keep("initApi " + gameName + "," + gameKey + "," + channelId + "," + sdkVer);
    }

    public static void onResume(Context context) {
        keep("onResume");
    }

    public static void onPause(Context context) {
        keep("onPause");
    }

    public static void PlayerLogin(RequestVo req) {
        keep("PlayerLogin " + req);
    }

    public static void PlayerLogout(RequestVo req) {
        keep("PlayerLogout " + req);
    }

    public static void PlayerRegister(RequestVo req) {
        keep("PlayerRegister " + req);
    }

    public static void CustomEventFlow(CustomEventVo event) {
        keep("CustomEventFlow " + event);
    }
}
