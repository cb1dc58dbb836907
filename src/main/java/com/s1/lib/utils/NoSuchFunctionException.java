package com.s1.lib.utils;

/** The channel does not implement the called function. */
public class NoSuchFunctionException extends Exception {
    public NoSuchFunctionException(String message) {
        super(message);
    }
}
