package com.s1.lib.internal;

/** The name some callers use for ResponseCallback. */
public interface RequestListener extends ResponseCallback {
}
