package com.s1.lib.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The SDK's own strings, colours and images, kept as files in the assets folder skynet/user/. The
 * file "strings" holds one key=value a line (UTF-8; a colour is a #rrggbb value). An image is
 * found by its file name; a ".9.png" file carries the nine-patch border (stretch marks on the top
 * and left edge, content marks on the bottom and right edge) and comes back as a nine-patch.
 */
public class ResourceManager {
    static final String DIR = "skynet/user/";
    private final Context context;
    private final Properties strings = new Properties();

    public ResourceManager(Context context) {
        this.context = context;
        try (InputStream in = context.getAssets().open(DIR + "strings")) {
            strings.load(new InputStreamReader(in, "UTF-8"));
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
        try (InputStream in = context.getAssets().open(DIR + file)) {
            bitmap = BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            throw new IllegalArgumentException(file, e);
        }
        if (!file.endsWith(".9.png")) {
            return new BitmapDrawable(context.getResources(), bitmap);
        }
        int w = bitmap.getWidth() - 2, h = bitmap.getHeight() - 2;
        int[] xDivs = marks(bitmap, true, 0), yDivs = marks(bitmap, false, 0);
        int[] xPad = marks(bitmap, true, h + 1), yPad = marks(bitmap, false, w + 1);
        Rect padding = new Rect(xPad[0], yPad[0], w - xPad[xPad.length - 1], h - yPad[yPad.length - 1]);
        int colors = (xDivs.length + 1) * (yDivs.length + 1);
        // The serialized chunk aapt writes for a compiled nine-patch: counts, offsets, padding,
        // then the divs and one "no colour" hint per patch.
        ByteBuffer chunk = ByteBuffer.allocate(32 + 4 * (xDivs.length + yDivs.length + colors)).order(ByteOrder.nativeOrder());
        chunk.put((byte) 0).put((byte) xDivs.length).put((byte) yDivs.length).put((byte) colors);
        chunk.putInt(32).putInt(32 + 4 * xDivs.length);
        chunk.putInt(padding.left).putInt(padding.right).putInt(padding.top).putInt(padding.bottom);
        chunk.putInt(32 + 4 * (xDivs.length + yDivs.length));
        for (int d : xDivs) {
            chunk.putInt(d);
        }
        for (int d : yDivs) {
            chunk.putInt(d);
        }
        for (int i = 0; i < colors; i++) {
            chunk.putInt(1);
        }
        Bitmap content = Bitmap.createBitmap(bitmap, 1, 1, w, h);
        return new NinePatchDrawable(context.getResources(), content, chunk.array(), padding, file);
    }

    /**
     * Start and end (inside the border) of each run of black pixels on one border line; the whole
     * length when the line has no mark.
     */
    private static int[] marks(Bitmap bitmap, boolean horizontal, int line) {
        int length = (horizontal ? bitmap.getWidth() : bitmap.getHeight()) - 2;
        List<Integer> runs = new ArrayList<Integer>();
        boolean inRun = false;
        for (int i = 0; i <= length; i++) {
            boolean black = i < length
                    && (horizontal ? bitmap.getPixel(i + 1, line) : bitmap.getPixel(line, i + 1)) == Color.BLACK;
            if (black != inRun) {
                runs.add(i);
                inRun = black;
            }
        }
        if (runs.isEmpty()) {
            return new int[] { 0, length };
        }
        int[] result = new int[runs.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = runs.get(i);
        }
        return result;
    }
}
