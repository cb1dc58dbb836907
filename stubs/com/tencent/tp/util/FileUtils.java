package com.tencent.tp.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/** Stand-in for the TP SDK's file helper: local paths under the app's files directory. */
public class FileUtils {
    /** The local path for the file name under the app's files; IOException when there is no name. */
    public static String readFile(Context context, String name) throws IOException {
        if (name == null || name.isEmpty()) {
            throw new IOException("no local path for the file name \"" + name + "\"");
        }
        return new File(context.getFilesDir(), name).getPath();
    }

    public static void delete(String path) {
        new File(path).delete();
    }

    /** The part of the URL after its last "/". */
    public static String getFileName(String url) {
        return url.substring(url.lastIndexOf('/') + 1);
    }
}
