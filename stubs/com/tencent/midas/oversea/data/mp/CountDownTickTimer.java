package com.tencent.midas.oversea.data.mp;

import android.os.CountDownTimer;

/** Stand-in for Midas' countdown timer: each tick sets the seconds left and calls update; at the end 0 and finished. */
public class CountDownTickTimer extends CountDownTimer {
    private final APCountDown countDown;

    public CountDownTickTimer(APCountDown countDown, long total, long interval) {
        super(total, interval);
        this.countDown = countDown;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        countDown.currCount = millisUntilFinished / 1000;
        if (countDown.callback != null) {
            countDown.callback.update();
        }
    }

    @Override
    public void onFinish() {
        countDown.currCount = 0;
        if (countDown.callback != null) {
            countDown.callback.finished();
        }
    }
}
