package com.tencent.midas.oversea.comm;

import android.app.Dialog;

/** Stand-in for Midas' dialog helpers: the error callback, and the message dialog shown (set by its builder) and its dismissal. */
public class APUICommonMethod {
    public interface OnError {
        void onError();
    }

    static Dialog messageDialog;

    public static void dissMessageDialog(APBaseActivity activity) {
        if (messageDialog != null) {
            messageDialog.dismiss();
            messageDialog = null;
        }
    }
}
