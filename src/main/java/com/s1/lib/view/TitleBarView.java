package com.s1.lib.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.s1.lib.internal.ResourceManager;
import com.s1.lib.plugin.Plugin;
import com.s1.lib.utils.DrawableUtils;

/**
 * The header of the SDK's dialogs: a button at the left (usually back), the title in the middle
 * and a button at the right. The owner is the plugin whose dialog it heads; the bar draws itself
 * and needs nothing from it. The left button is the back button (view id BACK_ID) and shows the
 * SDK's back image until another is set; the settings screens name the setters in several ways.
 */
public class TitleBarView extends RelativeLayout {
    public static final int BACK_ID = 20480;
    private final ImageView leftButton;
    private final ImageView rightButton;
    private final TextView title;

    public TitleBarView(Context context, Plugin owner) {
        super(context);
        int height = Math.round(48 * getResources().getDisplayMetrics().density);
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, height));
        setMinimumHeight(height);
        title = new TextView(context);
        title.setTextColor(Color.parseColor("#333333"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        title.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        addView(title, titleParams);
        leftButton = button(ALIGN_PARENT_LEFT);
        leftButton.setId(BACK_ID);
        ResourceManager images = new ResourceManager(context);
        setLeftButtonDrawable(DrawableUtils.createStateDrawable(images.getDrawable("dgc_image_back_normal.png"),
                images.getDrawable("dgc_image_back_press.png")));
        rightButton = button(ALIGN_PARENT_RIGHT);
    }

    private ImageView button(int side) {
        ImageView button = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(side);
        params.addRule(CENTER_VERTICAL);
        addView(button, params);
        return button;
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setLeftButtonVisibility(int visibility) {
        leftButton.setVisibility(visibility);
    }

    public void setRightButtonVisibility(int visibility) {
        rightButton.setVisibility(visibility);
    }

    public void setLeftButtonDrawable(Drawable drawable) {
        leftButton.setBackgroundDrawable(drawable);
    }

    public void setLeftButtonListener(View.OnClickListener listener) {
        leftButton.setOnClickListener(listener);
    }

    public void setBackDrawable(Drawable drawable) {
        setLeftButtonDrawable(drawable);
    }

    public void setBackButtonDrawable(Drawable drawable) {
        setLeftButtonDrawable(drawable);
    }

    public void setBackListener(View.OnClickListener listener) {
        setLeftButtonListener(listener);
    }

    public void setOnBackClickListener(View.OnClickListener listener) {
        setLeftButtonListener(listener);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        setLeftButtonListener(listener);
    }

    public void setLeftButtonVisible(boolean visible) {
        setLeftButtonVisibility(visible ? VISIBLE : GONE);
    }

    public void setRightVisibility(int visibility) {
        setRightButtonVisibility(visibility);
    }

    public void setRightButtonVisible(boolean visible) {
        setRightButtonVisibility(visible ? VISIBLE : GONE);
    }
}
