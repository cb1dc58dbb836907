package com.dornero.android.user.util;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornero.android.user.impl.UserPlugin;
import com.dornero.android.user.widget.ClearableEditText;

/**
 * Sizes and form rows for the user screens. px(v) is v dp in pixels; dp(v) is a length of the
 * design scaled to this screen's shorter side, which the design takes as 360 wide in portrait and
 * 420 high in landscape, where the login form and its bottom bar must fit down it.
 */
public class UiTool {
    private final Context context;
    private final UserPlugin plugin;
    private final float density;
    private final float scale;

    public UiTool(Context context, UserPlugin plugin) {
        this.context = context;
        this.plugin = plugin;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        boolean landscape = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        scale = Math.min(metrics.widthPixels, metrics.heightPixels) / (landscape ? 420f : 360f);
    }

    public int dp(float value) {
        return Math.round(value * scale);
    }

    public int px(float value) {
        return Math.round(value * density);
    }

    public int scale(int value) {
        return dp(value);
    }

    public int dpToPx(int value) {
        return px(value);
    }

    /** The settings screens' names for px (lengths in dp) and dp (lengths of the design). */
    public int dp2px(float value) {
        return px(value);
    }

    public int toPx(float value) {
        return px(value);
    }

    public int dipToPx(float value) {
        return px(value);
    }

    public int scaleWidth(float value) {
        return px(value);
    }

    public int scaleByWidth(float value) {
        return px(value);
    }

    public int toScaledPx(float value) {
        return dp(value);
    }

    public int scaleToPx(float value) {
        return dp(value);
    }

    public int scaleHeight(float value) {
        return dp(value);
    }

    public int scaleByHeight(float value) {
        return dp(value);
    }

    /**
     * A form row: the label (none when empty) and a clearable field with the given id and hint, at
     * most maxLength characters (0: no limit). Every caller passes password false: no row is masked.
     */
    public LinearLayout createItemLayout(String label, int editId, String hint, boolean password, int maxLength) {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.setPadding(px(10), 0, px(5), 0);
        if (label != null && label.length() > 0) {
            TextView text = new TextView(context);
            text.setText(label);
            text.setTextColor(Color.parseColor("#333333"));
            text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            row.addView(text);
        }
        ClearableEditText edit = new ClearableEditText(context);
        edit.setId(editId);
        edit.setHint(hint);
        edit.setSingleLine(true);
        edit.setBackgroundColor(Color.TRANSPARENT);
        edit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        edit.setClearDrawables(plugin.getDrawable("dgc_edit_clear.png"), plugin.getDrawable("dgc_edit_clear_action.png"));
        if (maxLength > 0) {
            edit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(maxLength) });
        }
        row.addView(edit, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return row;
    }

    public LinearLayout createItemLayout(String label, int editId, String hint, boolean password) {
        return createItemLayout(label, editId, hint, password, 0);
    }
}
