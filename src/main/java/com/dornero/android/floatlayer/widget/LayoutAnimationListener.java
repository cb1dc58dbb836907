/*
 * Finishes a move animation of the owner's floating view by fixing its real layout at the given
 * corner, then queues message 205 to the owner's handler after 3000 ms.
 */
package com.dornero.android.floatlayer.widget;

import android.view.animation.Animation;

final class LayoutAnimationListener implements Animation.AnimationListener {
    final FloatLayerView owner;
    final int left;
    final int top;

    LayoutAnimationListener(FloatLayerView owner, int left, int top) {
        this.owner = owner;
        this.left = left;
        this.top = top;
    }

    @Override
    public final void onAnimationStart(Animation animation) {
    }

    @Override
    public final void onAnimationRepeat(Animation animation) {
    }

    @Override
    public final void onAnimationEnd(Animation animation) {
        // A view animation only changes how the view is drawn, so it is cleared and the view is
        // laid out at its end spot. For example, left 10, top 20 and iconSize 48 give bounds from
        // 10,20 to 58,68.
        owner.floatView.clearAnimation();
        owner.floatView.layout(left, top, left
                + owner.iconSize, top
                + owner.iconSize);
        owner.handler.sendEmptyMessageDelayed(
                205, 3000);
    }
}
