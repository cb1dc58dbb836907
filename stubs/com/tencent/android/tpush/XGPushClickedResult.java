package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for XG push's "notification clicked" result. */
public class XGPushClickedResult extends XGPushTextMessage {
    XGPushClickedResult(Intent intent) {
        super(intent);
    }
}
