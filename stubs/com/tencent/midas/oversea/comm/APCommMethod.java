package com.tencent.midas.oversea.comm;

import android.content.Context;

/** Stand-in for Midas' resource helpers: a styleable and an attribute's index in it, by name in the app's R. */
public class APCommMethod {
    public static int[] getStyleableIntArray(Context context, String name) {
        return (int[]) styleable(context, name);
    }

    public static int getStyleableIntArrayIndex(Context context, String name) {
        return (Integer) styleable(context, name);
    }

    private static Object styleable(Context context, String name) {
        try {
            return Class.forName(context.getPackageName() + ".R$styleable").getField(name).get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no styleable " + name, e);
        }
    }
}
