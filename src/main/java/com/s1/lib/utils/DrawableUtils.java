package com.s1.lib.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

/** State drawables for buttons and rows built in code. */
public class DrawableUtils {
    /** The pressed image while pressed, else the normal one. */
    public static Drawable createStateDrawable(Drawable normal, Drawable pressed) {
        return createStateDrawable(normal, pressed, null);
    }

    /** As above, with the disabled image while the view is disabled. */
    public static Drawable createStateDrawable(Drawable normal, Drawable pressed, Drawable disabled) {
        StateListDrawable drawable = new StateListDrawable();
        if (disabled != null) {
            drawable.addState(new int[] { -android.R.attr.state_enabled }, disabled);
        }
        drawable.addState(new int[] { android.R.attr.state_pressed }, pressed);
        drawable.addState(new int[0], normal);
        return drawable;
    }

    public static Drawable createSelector(Drawable normal, Drawable pressed) {
        return createStateDrawable(normal, pressed, null);
    }

    public static Drawable newSelector(Drawable normal, Drawable pressed) {
        return createStateDrawable(normal, pressed, null);
    }

    public static Drawable createSelectorWithDisabled(Drawable normal, Drawable pressed, Drawable disabled) {
        return createStateDrawable(normal, pressed, disabled);
    }
}
