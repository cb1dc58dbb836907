package com.tencent.midas.oversea.comm;

/** Stand-in for Midas' tools: a number from text, 0 when it is none. */
public class APTools {
    public static int StringToInt(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
