package com.s1.lib.plugin;

/**
 * A plugin's answer: a status and a payload, which may be a String, a number or any object.
 */
public class PluginResult {
    public enum Status {
        OK, CANCEL, ERROR, SHIFT, WAIT
    }

    private final Status status;
    private final Object message;

    public PluginResult(Status status) {
        this(status, (Object) null);
    }

    public PluginResult(Status status, String message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, int message) {
        this(status, (Object) message);
    }

    public PluginResult(Status status, Object message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    /** The payload as text, null when there is none. */
    public String getMessage() {
        return message == null ? null : message.toString();
    }

    public Object getRawMessage() {
        return message;
    }
}
