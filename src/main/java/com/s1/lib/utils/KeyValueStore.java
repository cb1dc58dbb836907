package com.s1.lib.utils;

/** StoreUtils under its other name. */
public class KeyValueStore extends StoreUtils {
}
