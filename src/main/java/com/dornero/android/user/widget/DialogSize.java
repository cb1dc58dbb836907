package com.dornero.android.user.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/** The size of a dialog's card on this screen in the activity's orientation. */
public class DialogSize {
    public final int width;
    public final int height;

    public DialogSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            width = longSide * 7 / 10;
            height = shortSide * 9 / 10;
        } else {
            width = shortSide * 9 / 10;
            height = longSide * 3 / 4;
        }
    }
}
