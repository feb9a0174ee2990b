package com.telririx.photolib.fliter;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 美颜处理类：美白、磨皮
 * Both work on the skin-toned pixels of a mutable bitmap, in place; other pixels keep their
 * colour.
 */
public class BeautyProcessing {

    private static BeautyProcessing instance;

    /**
     * Created on first use. synchronized so two threads can't make two instances.
     */
    public static synchronized BeautyProcessing getInstance() {
        if (instance == null) {
            instance = new BeautyProcessing();
        }
        return instance;
    }

    /**
     * 美白: lifts each channel of the skin with a log curve. level runs from 0 (no change) to 10.
     */
    public void handleWhiteSkin(Bitmap bitmap, float level) {
        // An immutable bitmap can't take setPixels, so it is left unchanged instead of throwing.
        if (bitmap == null || !bitmap.isMutable() || level <= 0) {
            return;
        }
        // Levels above 10 act as 10.
        float beta = 1 + Math.min(level, 10f);
        int[] curve = new int[256];
        for (int v = 0; v < 256; v++) {
            // 0 stays 0 and 255 stays 255, while middle tones rise. At level 10 (beta 11), 128
            // becomes 191.
            curve[v] = (int) (255 * Math.log(v / 255f * (beta - 1) + 1) / Math.log(beta) + 0.5);
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        for (int i = 0; i < pixels.length; i++) {
            int c = pixels[i];
            if (isSkin(c)) {
                pixels[i] = Color.argb(Color.alpha(c), curve[Color.red(c)], curve[Color.green(c)], curve[Color.blue(c)]);
            }
        }
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
    }

    /**
     * 磨皮: blends each skin pixel toward the mean of the skin around it. level runs from 0 (no
     * change) to 1000 (full blend, widest area).
     */
    public void handleSmooth(Bitmap bitmap, float level) {
        if (bitmap == null || !bitmap.isMutable() || level <= 0) {
            return;
        }
        // Levels above 1000 act as 1000. strength is the blend weight from 0 to 1 and also scales
        // the radius.
        float strength = Math.min(level, 1000f) / 1000f;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        // Radius grows with the shorter side. For 800 px, level 1000 gives 10 (a 21 x 21 window),
        // and level 100 gives 1.
        int radius = Math.max(1, (int) (Math.min(w, h) / 80f * strength + 0.5f));
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // Summed-area tables of the skin pixels' channels and of their count.
        int[] sr = new int[(w + 1) * (h + 1)], sg = new int[sr.length], sb = new int[sr.length], sn = new int[sr.length];
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                int skin = isSkin(c) ? 1 : 0;
                // The tables are one row and one column larger and start zeroed. So i-1, i-w-1 and
                // i-w-2 (left, up, up-left) never leave the array.
                int i = (y + 1) * (w + 1) + x + 1;
                sr[i] = sr[i - 1] + sr[i - w - 1] - sr[i - w - 2] + skin * Color.red(c);
                sg[i] = sg[i - 1] + sg[i - w - 1] - sg[i - w - 2] + skin * Color.green(c);
                sb[i] = sb[i - 1] + sb[i - w - 1] - sb[i - w - 2] + skin * Color.blue(c);
                sn[i] = sn[i - 1] + sn[i - w - 1] - sn[i - w - 2] + skin;
            }
        }
        // out starts as a copy, so non-skin pixels keep their values.
        int[] out = pixels.clone();
        for (int y = 0; y < h; y++) {
            int y0 = Math.max(0, y - radius), y1 = Math.min(h, y + radius + 1);
            for (int x = 0; x < w; x++) {
                int c = pixels[y * w + x];
                if (!isSkin(c)) {
                    continue;
                }
                int x0 = Math.max(0, x - radius), x1 = Math.min(w, x + radius + 1);
                // Table corners of the window [x0, x1) x [y0, y1). The window sum is e - b - d +
                // a.
                int a = y0 * (w + 1) + x0, b = y0 * (w + 1) + x1, d = y1 * (w + 1) + x0, e = y1 * (w + 1) + x1;
                // n is at least 1 because the centre pixel is skin and lies in its own window, so
                // the divisions never divide by zero.
                int n = sn[e] - sn[b] - sn[d] + sn[a];
                int r = blend(Color.red(c), (sr[e] - sr[b] - sr[d] + sr[a]) / n, strength);
                int g = blend(Color.green(c), (sg[e] - sg[b] - sg[d] + sg[a]) / n, strength);
                int bl = blend(Color.blue(c), (sb[e] - sb[b] - sb[d] + sb[a]) / n, strength);
                out[y * w + x] = Color.argb(Color.alpha(c), r, g, bl);
            }
        }
        bitmap.setPixels(out, 0, w, 0, 0, w, h);
    }

    private static int blend(int value, int mean, float strength) {
        // Rounds half up, and the result stays between value and mean, so it stays within 0 to
        // 255. For example, 100 toward 140 at strength 0.5 gives 120.
        return (int) (value + (mean - value) * strength + 0.5f);
    }

    // Skin tone by the usual RGB rule for lit skin.
    private static boolean isSkin(int c) {
        int r = Color.red(c), g = Color.green(c), b = Color.blue(c);
        // Pixels under half opacity never count as skin.
        return Color.alpha(c) >= 128 && r > 95 && g > 40 && b > 20 && r > g && r > b
                && r - Math.min(g, b) > 15 && r - g > 15;
    }
}
