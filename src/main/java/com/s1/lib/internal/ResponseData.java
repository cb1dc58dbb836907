package com.s1.lib.internal;

/** Base of the beans that ResponseParser fills from a server answer; field names are its JSON keys. */
public class ResponseData {
}
