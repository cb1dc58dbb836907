package com.tencent.android.tpush;

import android.content.Intent;

/** Stand-in for XG push's message as its broadcast carries it: title, content and the custom content. */
public class XGPushTextMessage {
    private final String title;
    private final String content;
    private final String customContent;

    XGPushTextMessage(Intent intent) {
        title = intent.getStringExtra(XGPushBaseReceiver.TITLE);
        content = intent.getStringExtra(XGPushBaseReceiver.CONTENT);
        customContent = intent.getStringExtra(XGPushBaseReceiver.CUSTOM_CONTENT);
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{title=" + title + ", content=" + content + ", customContent=" + customContent + "}";
    }
}
