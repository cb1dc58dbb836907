/*
 * Builder ignores its context and version. create can run again and again, each time capturing the
 * current fields, and reportEvent adds to EVENTS while holding that list's lock.
 */
package com.tencent.imsdk.android.tools;

import android.content.Context;

import com.tencent.imsdk.android.tools.log.IMLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Tencent IMSDK's inner statistics: it sends nothing, and keeps each reported event
 * in EVENTS as "module method[ stage][ result]".
 */
public class InnerStat {
    public static final List<String> EVENTS = new ArrayList<String>();
    private final String event;

    private InnerStat(String event) {
        this.event = event;
    }

    public void reportEvent() {
        synchronized (EVENTS) {
            EVENTS.add(event);
        }
        IMLogger.d("stat " + event);
    }

    public static class Builder {
        private final String module;
        private String method;
        private String stage;
        private String result;

        public Builder(Context context, String version, String module, String method) {
            this.module = module;
            this.method = method;
        }

        public Builder setMethod(String method) {
            this.method = method;
            return this;
        }

        public Builder setStage(String stage) {
            this.stage = stage;
            return this;
        }

        public Builder setResult(String result) {
            this.result = result;
            return this;
        }

        public InnerStat create() {
            return new InnerStat(module + " " + method + (stage == null ? "" : " " + stage) + (result == null ? "" : " " + result));
        }
    }
}
