package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for XG push's "notification shown" result. */
public class XGPushShowedResult extends XGPushTextMessage {
    XGPushShowedResult(Intent intent) {
        super(intent);
    }
}
