/*
 * Keeps the icon's position in left and top, which onTouch, place, moveIcon, the handler and
 * onLayout all read or write, so every relayout puts the icon where the last move left it.
 * onLayout lays the icon at that spot and the menu bar on the side facing the layer's middle,
 * centred on the icon. A drag past touch slop closes the menu and moves the icon, and a release
 * without a drag becomes a click that toggles the menu. Menu item clicks go to a
 * FloatClickListener built over this view.
 */
package com.dornero.android.floatlayer.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dornero.android.payment.ResourceIds;
import com.s1.lib.utils.DrawableUtils;

/**
 * The float button, a layer over the whole activity that lets other touches through: an icon that
 * a tap opens or closes a menu beside (the action, i.e. the online service, and collapse) and that
 * a drag moves; let go, it snaps to the nearer side. Closed and idle for 3 s (message 205), it
 * hides half behind its side; a touch brings it back.
 */
public class FloatLayerView extends FrameLayout implements View.OnClickListener, View.OnTouchListener {
    /**
     * Generated once per process and shared by every layer, so the items of any two layers carry
     * the same ids.
     */
    static int actionViewId = View.generateViewId();
    static int collapseViewId = View.generateViewId();

    /** What the action runs. */
    public interface Callback {
        void onLoginRequired();
    }

    /**
     * 48 dp in pixels, so with density 2.0 it is 96 px; it also sets the first top offset and the
     * half that hides at a side.
     */
    final int iconSize;
    final View floatView;
    final View menu;
    /**
     * Bound to the main looper, so message 205 runs on the UI thread whichever thread sent it. It
     * acts only while collapsed and moves the icon half past the nearer edge: with iconSize 96 and
     * width 1080, x becomes -48 on the left or 1032 on the right.
     */
    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 205 && !expanded) {
                moveIcon(onLeft() ? -iconSize / 2 : getWidth() - iconSize / 2, top);
            }
        }
    };
    private final Callback callback;
    private boolean expanded;
    /** The icon's place in the layer. */
    private int left;
    private int top;
    /**
     * Offset of the finger from the icon's corner at ACTION_DOWN, so the icon keeps the same grip
     * point while dragged.
     */
    private float downX;
    private float downY;
    private boolean dragging;

    public FloatLayerView(Context context, Callback callback) {
        super(context);
        this.callback = callback;
        iconSize = (int) (48 * context.getResources().getDisplayMetrics().density);
        top = iconSize;
        String pkg = context.getPackageName();
        TextView icon = new TextView(context);
        icon.setText(ResourceIds.getString(pkg, "dgc_float_icon"));
        icon.setGravity(Gravity.CENTER);
        icon.setBackground(DrawableUtils.createStateDrawable(
                getResources().getDrawable(ResourceIds.getDrawable(pkg, "dgc_float_icon")),
                getResources().getDrawable(ResourceIds.getDrawable(pkg, "dgc_float_icon_pressed"))));
        icon.setOnClickListener(this);
        icon.setOnTouchListener(this);
        floatView = icon;
        addView(icon, new LayoutParams(iconSize, iconSize));
        LinearLayout bar = new LinearLayout(context);
        FloatClickListener listener = new FloatClickListener(this);
        String[] names = { "dgc_float_service", "dgc_float_collapse" };
        int[] ids = { actionViewId, collapseViewId };
        for (int i = 0; i < 2; i++) {
            TextView item = new TextView(context);
            item.setId(ids[i]);
            item.setText(ResourceIds.getString(pkg, names[i]));
            item.setTextColor(0xffffffff);
            item.setPadding(iconSize / 4, iconSize / 4, iconSize / 4, iconSize / 4);
            item.setBackground(DrawableUtils.createStateDrawable(new ColorDrawable(0xcc333333),
                    new ColorDrawable(0xcc777777)));
            item.setOnClickListener(listener);
            bar.addView(item);
        }
        bar.setVisibility(GONE);
        menu = bar;
        addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Cancels any pending hide first, so the icon cannot slide half away while the menu is open.
     * Opening also re-clamps the icon through place, pulling a half-hidden icon back inside before
     * the menu shows.
     */
    static void setExpanded(FloatLayerView owner, boolean expanded) {
        owner.expanded = expanded;
        owner.handler.removeMessages(205);
        if (expanded) {
            owner.place(owner.left, owner.top);
        }
        owner.menu.setVisibility(expanded ? VISIBLE : GONE);
    }

    void performAction() {
        callback.onLoginRequired();
    }

    /** A tap on the icon: opens the menu, or closes it as collapse does. */
    @Override
    public void onClick(View v) {
        // The timer is armed only when the menu is now closed; opening relies on setExpanded
        // having cancelled it.
        setExpanded(this, !expanded);
        if (!expanded) {
            handler.sendEmptyMessageDelayed(205, 3000);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getRawX() - left;
                downY = event.getRawY() - top;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                int x = (int) (event.getRawX() - downX);
                int y = (int) (event.getRawY() - downY);
                // Sum of horizontal and vertical distance from the current spot. With a slop of 24
                // px, a move of 10 right and 20 down gives 30 and starts the drag, which then
                // stays on so small moves are still followed.
                if (dragging || Math.abs(x - left) + Math.abs(y - top) > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    if (!dragging) {
                        // Closes the menu only at the start of a drag, not on each move.
                        setExpanded(this, false);
                    }
                    dragging = true;
                    place(x, y);
                }
                break;
            case MotionEvent.ACTION_UP:
                // Because onTouch returns true, the view's own tap detection never runs, so this
                // call is the only way a tap reaches onClick.
                if (!dragging) {
                    v.performClick();
                } else {
                    // The icon moves to the nearer side; LayoutAnimationListener lays it out there.
                    int side = onLeft() ? 0 : getWidth() - iconSize;
                    // left is set to the side at once, so any layout during the slide already uses
                    // the final spot.
                    TranslateAnimation snap = new TranslateAnimation(0, side - left, 0, 0);
                    snap.setDuration(300);
                    snap.setAnimationListener(new LayoutAnimationListener(this, side, top));
                    left = side;
                    floatView.startAnimation(snap);
                }
                break;
        }
        return true;
    }

    private boolean onLeft() {
        // Compares the icon's centre with the layer's centre: width 1080, iconSize 96 and left 400
        // give 448 < 540, so left.
        return left + iconSize / 2 < getWidth() / 2;
    }

    /** Puts the icon there, kept inside the layer. */
    private void place(int x, int y) {
        // Clamps both axes: with width 1080 and iconSize 96, x -30 becomes 0 and x 2000 becomes
        // 984.
        moveIcon(Math.max(0, Math.min(x, getWidth() - iconSize)), Math.max(0, Math.min(y, getHeight() - iconSize)));
    }

    /**
     * Does not clamp, which lets the handler push the icon half out of the layer.
     */
    private void moveIcon(int x, int y) {
        left = x;
        top = y;
        floatView.layout(left, top, left + iconSize, top + iconSize);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        floatView.layout(left, top, left + iconSize, top + iconSize);
        int width = menu.getMeasuredWidth();
        // The menu opens toward the middle: right of the icon on the left side, left of it
        // otherwise.
        int x = onLeft() ? left + iconSize : left - width;
        // Centres the menu on the icon: iconSize 96 and menu height 60 put it 18 px below top.
        int y = top + (iconSize - menu.getMeasuredHeight()) / 2;
        menu.layout(x, y, x + width, y + menu.getMeasuredHeight());
    }
}
