package com.dornero.android.user.widget;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

/**
 * The size of a dialog's card on this screen in the activity's orientation, and in each orientation.
 * A landscape card is as high as the screen, so the login form and its bottom bar fit.
 */
public class DialogSize {
    public final int width;
    public final int height;
    public final int landscapeWidth;
    public final int landscapeHeight;
    public final int portraitWidth;
    public final int portraitHeight;

    public DialogSize(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int shortSide = Math.min(metrics.widthPixels, metrics.heightPixels);
        int longSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        landscapeWidth = longSide * 7 / 10;
        landscapeHeight = shortSide;
        portraitWidth = shortSide * 9 / 10;
        portraitHeight = longSide * 3 / 4;
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        width = landscape ? landscapeWidth : portraitWidth;
        height = landscape ? landscapeHeight : portraitHeight;
    }
}
