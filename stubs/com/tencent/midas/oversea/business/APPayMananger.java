package com.tencent.midas.oversea.business;

import android.os.Handler;

/** Stand-in for Midas' pay manager: the handler of the pay screen now shown, which pay pieces send their messages to. */
public class APPayMananger {
    private static APPayMananger instance;
    private Handler curHandler;

    public static APPayMananger singleton() {
        if (instance == null) {
            instance = new APPayMananger();
        }
        return instance;
    }

    public Handler getCurHandler() {
        return curHandler;
    }

    public void setCurHandler(Handler handler) {
        curHandler = handler;
    }
}
