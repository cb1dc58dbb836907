package com.dornero.android.joint.login;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * A modal spinner over the activity. It may be shown or dismissed from any thread: the dialog
 * itself lives on the activity's UI thread.
 */
public class LoadingDialog {
    private final Activity activity;
    private Dialog dialog;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void show() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null && !activity.isFinishing()) {
                    dialog = new Dialog(activity);
                    dialog.setCancelable(false);
                    dialog.setContentView(new ProgressBar(activity));
                    dialog.show();
                }
            }
        });
    }

    public void dismiss() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    public void showLoading() {
        show();
    }

    public void dismissLoading() {
        dismiss();
    }
}
