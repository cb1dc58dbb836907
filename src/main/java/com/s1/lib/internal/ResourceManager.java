package com.s1.lib.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

/**
 * The SDK's own strings, colours and images, kept as files in the assets folder skynet/user/. The
 * file "strings" holds one key=value a line (UTF-8; a colour is a #rrggbb value). An image is
 * found by its file name and comes back as a plain bitmap.
 */
public class ResourceManager {
    static final String DIR = "skynet/user/";
    private final Context context;
    private final Properties strings = new Properties();

    public ResourceManager(Context context) {
        this.context = context;
        try {
            InputStream in = context.getAssets().open(DIR + "strings");
            try {
                strings.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getString(String key) {
        return strings.getProperty(key);
    }

    public int getColor(String name) {
        return Color.parseColor(getString(name));
    }

    public Drawable getDrawable(String file) {
        Bitmap bitmap;
        try {
            InputStream in = context.getAssets().open(DIR + file);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException(file, e);
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
