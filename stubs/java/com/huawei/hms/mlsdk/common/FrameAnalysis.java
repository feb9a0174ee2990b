// Part of the stand-in for HMS ML Kit (not the real library; no such class there): the pixel
// analysis that the stand-in face and body-segmentation analyzers share. The background is the
// colour that surrounds the picture, grown inward from its border; what it doesn't reach is the
// person. Transparent pixels count as background.
package com.huawei.hms.mlsdk.common;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.Arrays;

public class FrameAnalysis {

    /** Largest colour distance from the border's colour that still counts as background. */
    private static final int BACKGROUND_TOLERANCE = 60;

    public final int width;
    public final int height;
    public final int[] pixels;
    public final boolean[] background;

    public FrameAnalysis(MLFrame frame) {
        Bitmap bitmap = frame == null ? null : frame.readBitmap();
        if (bitmap == null || bitmap.isRecycled()) {
            throw new IllegalArgumentException("The frame holds no bitmap");
        }
        width = bitmap.getWidth();
        height = bitmap.getHeight();
        pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        background = findBackground();
    }

    /** Skin tone by the usual RGB rule for lit skin. */
    public static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        return Color.alpha(c) >= 128 && r > 95 && g > 40 && b > 20 && r > g && r > b
                && r - Math.min(g, b) > 15 && r - g > 15;
    }

    public static int luminance(int c) {
        return (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
    }

    // Flood fill from the border through the pixels near the border's median colour.
    private boolean[] findBackground() {
        int bg = borderColour();
        boolean[] mask = new boolean[pixels.length];
        int[] queue = new int[pixels.length];
        int tail = 0;
        for (int x = 0; x < width; x++) {
            tail = seed(mask, queue, tail, x, bg);
            tail = seed(mask, queue, tail, (height - 1) * width + x, bg);
        }
        for (int y = 0; y < height; y++) {
            tail = seed(mask, queue, tail, y * width, bg);
            tail = seed(mask, queue, tail, y * width + width - 1, bg);
        }
        for (int head = 0; head < tail; head++) {
            int i = queue[head];
            int x = i % width;
            if (x > 0) tail = seed(mask, queue, tail, i - 1, bg);
            if (x < width - 1) tail = seed(mask, queue, tail, i + 1, bg);
            if (i >= width) tail = seed(mask, queue, tail, i - width, bg);
            if (i + width < pixels.length) tail = seed(mask, queue, tail, i + width, bg);
        }
        return mask;
    }

    private int seed(boolean[] mask, int[] queue, int tail, int i, int bg) {
        if (!mask[i] && isBackground(pixels[i], bg)) {
            mask[i] = true;
            queue[tail++] = i;
        }
        return tail;
    }

    private static boolean isBackground(int c, int bg) {
        if (Color.alpha(c) < 128) {
            return true;
        }
        int dr = Color.red(c) - Color.red(bg), dg = Color.green(c) - Color.green(bg), db = Color.blue(c) - Color.blue(bg);
        return Color.alpha(bg) >= 128 && dr * dr + dg * dg + db * db < BACKGROUND_TOLERANCE * BACKGROUND_TOLERANCE;
    }

    // Median colour of the opaque border pixels (transparent when there are none).
    private int borderColour() {
        int[] r = new int[2 * (width + height)], g = new int[r.length], b = new int[r.length];
        int n = 0;
        for (int k = 0; k < 2 * (width + height); k++) {
            int i = k < width ? k : k < 2 * width ? (height - 1) * width + k - width
                    : k < 2 * width + height ? (k - 2 * width) * width : (k - 2 * width - height) * width + width - 1;
            int c = pixels[i];
            if (Color.alpha(c) >= 128) {
                r[n] = Color.red(c);
                g[n] = Color.green(c);
                b[n] = Color.blue(c);
                n++;
            }
        }
        if (n == 0) {
            return Color.TRANSPARENT;
        }
        Arrays.sort(r, 0, n);
        Arrays.sort(g, 0, n);
        Arrays.sort(b, 0, n);
        return Color.rgb(r[n / 2], g[n / 2], b[n / 2]);
    }
}
