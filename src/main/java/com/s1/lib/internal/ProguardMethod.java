package com.s1.lib.internal;

/** Marks a class whose method names the SDK's obfuscation keeps. */
public interface ProguardMethod {
}
