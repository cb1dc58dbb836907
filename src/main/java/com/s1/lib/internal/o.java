package com.s1.lib.internal;

/** The obfuscated name some callers use for ResponseCallback. */
public interface o extends ResponseCallback {
}
