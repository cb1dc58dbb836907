package com.tencent.imsdk.android.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for Tencent IMSDK's tool box: the game's current activity, checks, and meta-data reads. */
public class T {
    /** The game's activity, set by the extend module's initialize. */
    public static Activity mGlobalActivityUpToDate;

    public static boolean ckIsEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** Checks that every value is there: true when one (or the list) is missing or empty. */
    public static boolean ckNonEmpty(String... values) {
        if (values == null) {
            return true;
        }
        for (String value : values) {
            if (ckIsEmpty(value)) {
                return true;
            }
        }
        return false;
    }

    /** A map that keeps its keys in order. */
    public static Map<String, String> getSortableMap() {
        return new TreeMap<String, String>();
    }

    /** True when the game's app is a debug build. */
    public static boolean isDebug() {
        Activity activity = mGlobalActivityUpToDate;
        return activity != null && (activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The application's manifest meta-data. */
    public static class Meta {
        private static Bundle metaData(Context context) {
            try {
                Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
                return data == null ? new Bundle() : data;
            } catch (PackageManager.NameNotFoundException e) {
                return new Bundle();
            }
        }

        public static String readFromApplication(Context context, String key, String defaultValue) {
            Object value = metaData(context).get(key);
            return value == null ? defaultValue : String.valueOf(value);
        }

        public static Boolean readFromApplication(Context context, String key, boolean defaultValue) {
            Object value = metaData(context).get(key);
            return value instanceof Boolean ? (Boolean) value : value == null ? defaultValue : Boolean.valueOf(String.valueOf(value));
        }
    }
}
