package com.dornero.android.floatlayer.widget;

import android.app.Activity;
import android.view.ViewGroup;

/**
 * The float button of one activity: show() (once) lays the float layer over the activity's
 * content, dismiss() takes it away. Both may be called from any thread; the views change on the UI thread.
 */
public class FloatLayerController {
    private final Activity activity;
    private FloatLayerView floatLayer;

    public FloatLayerController(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                floatLayer = new FloatLayerView(activity, new LoginCallback(FloatLayerController.this, activity));
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(floatLayer,
                        new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (floatLayer != null) {
                    floatLayer.handler.removeMessages(205);
                    ((ViewGroup) floatLayer.getParent()).removeView(floatLayer);
                    floatLayer = null;
                }
            }
        });
    }
}
