package com.telririx.photolib.utils;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.telririx.photolib.fliter.PhotoProcessingTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The print layout sheet, as IdphotoSavePrintActivity makes it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageUtilsTest {

    @Test
    public void layoutSheetHoldsAsManyPhotosAsThePrintSpecSays() {
        Bitmap single = ImageUtils.generateInchOneBitmap(PhotoProcessingTest.drawPeople(600, 300), 295, 413, Color.RED);
        Bitmap sheet = ImageUtils.generateInchsBitmap(single, 295, 413, 8, 3.5f, "请自行使用相纸进行冲印");
        assertEquals(8, countPhotos(sheet));
    }

    /** Counts the separate patches of the photos' blue background on the sheet. */
    public static int countPhotos(Bitmap sheet) {
        int w = sheet.getWidth(), h = sheet.getHeight();
        int[] px = new int[w * h];
        sheet.getPixels(px, 0, w, 0, 0, w, h);
        boolean[] blue = new boolean[px.length];
        for (int i = 0; i < px.length; i++) {
            blue[i] = Color.blue(px[i]) > 180 && Color.red(px[i]) < 110;
        }
        int count = 0;
        int[] queue = new int[px.length];
        for (int s = 0; s < px.length; s++) {
            if (!blue[s]) {
                continue;
            }
            int tail = 0;
            blue[s] = false;
            queue[tail++] = s;
            for (int head = 0; head < tail; head++) {
                int i = queue[head];
                for (int j : new int[]{i % w > 0 ? i - 1 : -1, i % w < w - 1 ? i + 1 : -1, i - w, i + w}) {
                    if (j >= 0 && j < px.length && blue[j]) {
                        blue[j] = false;
                        queue[tail++] = j;
                    }
                }
            }
            if (tail > 1000) {
                count++;
            }
        }
        return count;
    }
}
