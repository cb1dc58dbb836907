package com.tencent.midas.oversea;

/** Stand-in for Midas' test switches: a non-zero retCodeInfo replaces a server answer's result code. */
public class TestConfig {
    public static int retCodeInfo;
}
