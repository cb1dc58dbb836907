package com.s1.lib.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;

/** A row of a settings list whose background takes the pressed colour while it is pressed. */
public class PressableItemLayout extends RelativeLayout {
    public PressableItemLayout(Context context) {
        super(context);
    }

    public void setStateColors(int normal, int pressed) {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(pressed));
        background.addState(new int[0], new ColorDrawable(normal));
        setBackgroundDrawable(background);
    }
}
