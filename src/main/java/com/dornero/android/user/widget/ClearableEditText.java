/*
 * An EditText that shows the clear image in its right compound-drawable slot only while it holds
 * text. onTextChanged refreshes the slot once setClearDrawables has run. A touch on that image is
 * consumed: down swaps in the pressed image, and up empties the field, which hides the image
 * again.
 */
package com.dornero.android.user.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.widget.EditText;

/** A text field with a clear ("x") image at its right end while it holds text; touching the image clears it. */
public class ClearableEditText extends EditText {
    private Drawable clear;
    private Drawable clearPressed;

    public ClearableEditText(Context context) {
        super(context);
    }

    public void setClearDrawables(Drawable normal, Drawable pressed) {
        clear = normal;
        clearPressed = pressed;
        showClear(clear);
    }

    public void setClearIcons(Drawable normal, Drawable pressed) {
        setClearDrawables(normal, pressed);
    }

    private void showClear(Drawable image) {
        setCompoundDrawablesWithIntrinsicBounds(null, null, length() > 0 ? image : null, null);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        if (clear != null) {
            showClear(clear);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Drawable image = getCompoundDrawables()[2];
        // The hit zone is the image's intrinsic width left of the right padding: with width 300,
        // padding 10 and a 24-wide image, x from 266 on.
        if (image != null && event.getX() >= getWidth() - getPaddingRight() - image.getIntrinsicWidth()) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                showClear(clearPressed);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                setText("");
            }
            return true;
        }
        return super.onTouchEvent(event);
    }
}
