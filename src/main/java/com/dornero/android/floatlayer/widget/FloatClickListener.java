/*
 * Routes clicks on the floating layer. The action view triggers the owner's action, and the
 * collapse view collapses the layer and queues message 205 to the owner's handler after 3000 ms.
 * Clicks on other views are ignored.
 */
package com.dornero.android.floatlayer.widget;

import android.view.View;

final class FloatClickListener implements View.OnClickListener {
    final FloatLayerView owner;

    FloatClickListener(FloatLayerView owner) {
        this.owner = owner;
    }

    @Override
    public final void onClick(View v) {
        if (v.getId() == FloatLayerView.actionViewId) {
            owner.performAction();
        } else if (v.getId() == FloatLayerView.collapseViewId) {
            FloatLayerView.setExpanded(owner, false);
            owner.handler.sendEmptyMessageDelayed(205, 3000);
        }
    }
}
