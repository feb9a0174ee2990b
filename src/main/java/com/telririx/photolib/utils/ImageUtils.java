package com.telririx.photolib.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * 图片工具类：读取、保存、水印、证件照单张与排版
 */
public class ImageUtils {

    /** 排版相纸：6寸（152 x 102 mm）at 300 dpi, landscape. */
    private static final int SHEET_WIDTH = 1800;
    private static final int SHEET_HEIGHT = 1200;
    /** Space between the photos on the sheet and around them. */
    private static final int SHEET_GAP = 30;
    /** Height of the caption strip at the bottom of the sheet. */
    private static final int SHEET_CAPTION = 80;

    /**
     * 读取图片, scaled down to fit in maxWidth x maxHeight (a limit of 0 or less is no limit).
     * Returns a mutable ARGB bitmap, or null when the file can't be decoded.
     */
    public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the size, with no pixels allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A non-positive size means the file is missing or can't be decoded.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        float scale = 1f;
        // scale never exceeds 1, so small pictures are not enlarged.
        if (maxWidth > 0) {
            scale = Math.min(scale, maxWidth * 1f / options.outWidth);
        }
        if (maxHeight > 0) {
            scale = Math.min(scale, maxHeight * 1f / options.outHeight);
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Takes the largest power of two that still decodes at or above the target. For 4000 px, a
        // target of 1000 (scale 0.25) and one of 900 (0.225) both give 4; the resize below then
        // finishes 900 exactly.
        while (scale * options.inSampleSize * 2 <= 1f) {
            options.inSampleSize *= 2;
        }
        // Mutable ARGB, so callers such as BeautyProcessing can change pixels in place.
        options.inMutable = true;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int width = Math.max(1, Math.round(options.outWidth * scale));
        int height = Math.max(1, Math.round(options.outHeight * scale));
        if (bitmap.getWidth() > width || bitmap.getHeight() > height) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
            // createScaledBitmap may return an immutable bitmap. The copy keeps the mutable result
            // this method promises.
            bitmap = scaled.isMutable() ? scaled : scaled.copy(Bitmap.Config.ARGB_8888, true);
        }
        return bitmap;
    }

    /**
     * 保存图片: JPEG for a .jpg/.jpeg name, PNG (keeping transparency) otherwise. Creates the
     * folder and replaces a file already there. Returns whether the file was written.
     */
    public static boolean writeFile(String path, Bitmap bitmap) {
        if (path == null || bitmap == null) {
            return false;
        }
        File file = new File(path);
        // A failed mkdirs shows up as the stream failing below, which returns false.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        // The extension check ignores case, so .JPG also gives JPEG.
        String name = path.toLowerCase();
        Bitmap.CompressFormat format = name.endsWith(".jpg") || name.endsWith(".jpeg")
                ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.PNG;
        try (OutputStream out = new FileOutputStream(file)) {
            // Quality 100. PNG ignores the quality value.
            return bitmap.compress(format, 100, out);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 证件照水印: a copy with the text across the face's lower part, centred on the line
     * bottomOffset above the bottom (the chin), so no crop of the photo leaves it out. An empty
     * text gives a plain copy.
     */
    public static Bitmap toWatermark(Bitmap src, String text, int bottomOffset) {
        if (src == null) {
            return null;
        }
        // Always a new bitmap, so src is never drawn on.
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        if (text == null || text.length() == 0) {
            return bitmap;
        }
        Canvas canvas = new Canvas(bitmap);
        Paint paint = watermarkPaint(bitmap.getWidth() / 6f);
        float textWidth = paint.measureText(text);
        if (textWidth > bitmap.getWidth() * 0.9f) {
            // Text wider than 90% of the picture shrinks in proportion. For example, 600 px of
            // text on a 500 px picture is scaled by 450/600.
            paint.setTextSize(paint.getTextSize() * bitmap.getWidth() * 0.9f / textWidth);
            textWidth = paint.measureText(text);
        }
        // The baseline sits a third of the text size below the offset line, which roughly centres
        // the glyphs on it.
        float y = bitmap.getHeight() - bottomOffset + paint.getTextSize() / 3;
        // Clamped so the text stays on the picture even when the offset is 0 or larger than the
        // height.
        y = Math.max(paint.getTextSize(), Math.min(bitmap.getHeight() - paint.getTextSize() / 3, y));
        canvas.drawText(text, (bitmap.getWidth() - textWidth) / 2, y, paint);
        return bitmap;
    }

    /**
     * 全图水印: a copy with the text repeated in slanted rows over the whole picture.
     */
    public static Bitmap addWatermark(Bitmap src, String text) {
        if (src == null) {
            return null;
        }
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        if (text == null || text.length() == 0) {
            return bitmap;
        }
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        Canvas canvas = new Canvas(bitmap);
        // A tenth of the shorter side, and at least 12 px.
        Paint paint = watermarkPaint(Math.max(12f, Math.min(w, h) / 10f));
        float step = paint.measureText(text) + paint.getTextSize() * 2;
        // Rotation leaves the corners bare unless the rows span the diagonal, so the loops cover a
        // diagonal-sized square around the centre.
        canvas.rotate(-30, w / 2f, h / 2f);
        int diagonal = (int) Math.sqrt(w * w + h * h);
        for (float y = (h - diagonal) / 2f; y < (h + diagonal) / 2f; y += paint.getTextSize() * 3) {
            for (float x = (w - diagonal) / 2f; x < (w + diagonal) / 2f; x += step) {
                canvas.drawText(text, x, y, paint);
            }
        }
        return bitmap;
    }

    /**
     * 证件照单张: width x height on the background colour (-1 is white, #00000000 leaves it
     * transparent), with src scaled to fit inside, centred and standing on the bottom edge.
     */
    public static Bitmap generateInchOneBitmap(Bitmap src, int width, int height, int bgColor) {
        if (src == null || width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // A new bitmap starts transparent, and drawColor blends over it, so a fully transparent
        // colour leaves it transparent.
        canvas.drawColor(bgColor);
        // The smaller ratio wins, so one side fills and the other gets margins. src may be
        // enlarged. For example, 300 x 400 into 295 x 413 scales by 0.983.
        float scale = Math.min(width * 1f / src.getWidth(), height * 1f / src.getHeight());
        float w = src.getWidth() * scale, h = src.getHeight() * scale;
        // Centred horizontally and flush with the bottom, so any spare height is above the
        // picture.
        RectF dst = new RectF((width - w) / 2, height - h, (width + w) / 2, height);
        canvas.drawBitmap(src, null, dst, new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }

    /**
     * 排版冲印图: pNum copies of the single photo (pWidth x pHeight) on a white 6-inch sheet,
     * in the grid that keeps them largest (shrunk only when they don't fit), each framed by a grey
     * cutting line lineWidth wide, with the caption under them.
     */
    public static Bitmap generateInchsBitmap(Bitmap single, int pWidth, int pHeight, int pNum, float lineWidth, String caption) {
        if (single == null || pWidth <= 0 || pHeight <= 0 || pNum <= 0) {
            return null;
        }
        int areaHeight = SHEET_HEIGHT - SHEET_CAPTION;
        int cols = 1;
        float scale = 0;
        // Tries every column count, with rows derived from it. Keeps the first count giving the
        // largest scale, capped at 1 so photos never grow. For 8 photos of 413 x 531, 4 columns by
        // 2 rows at 0.97 wins.
        for (int c = 1; c <= pNum; c++) {
            int r = (pNum + c - 1) / c;
            float s = Math.min(1f, Math.min((SHEET_WIDTH - (c + 1) * SHEET_GAP) * 1f / (c * pWidth),
                    (areaHeight - (r + 1) * SHEET_GAP) * 1f / (r * pHeight)));
            if (s > scale) {
                scale = s;
                cols = c;
            }
        }
        // scale stays 0 when the gaps alone overflow the sheet for every grid, and no sheet is
        // made then.
        if (scale <= 0) {
            return null;
        }
        int rows = (pNum + cols - 1) / cols;
        // Truncated to whole pixels, so a tile can be a pixel smaller than the scale implies.
        int tileW = (int) (pWidth * scale), tileH = (int) (pHeight * scale);
        // Centres the grid in the area above the caption. The chosen scale leaves at least
        // SHEET_GAP on every side.
        int left = (SHEET_WIDTH - cols * tileW - (cols - 1) * SHEET_GAP) / 2;
        int top = (areaHeight - rows * tileH - (rows - 1) * SHEET_GAP) / 2;

        Bitmap sheet = Bitmap.createBitmap(SHEET_WIDTH, SHEET_HEIGHT, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(sheet);
        canvas.drawColor(Color.WHITE);
        Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(lineWidth);
        for (int i = 0; i < pNum; i++) {
            int x = left + (i % cols) * (tileW + SHEET_GAP);
            int y = top + (i / cols) * (tileH + SHEET_GAP);
            Rect dst = new Rect(x, y, x + tileW, y + tileH);
            canvas.drawBitmap(single, null, dst, photoPaint);
            // Pushed out by half the line width, so the stroke centred on this rectangle lies just
            // outside the tile and covers no photo pixels.
            canvas.drawRect(x - lineWidth / 2, y - lineWidth / 2, x + tileW + lineWidth / 2, y + tileH + lineWidth / 2, linePaint);
        }
        if (caption != null && caption.length() > 0) {
            Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(Color.GRAY);
            textPaint.setTextSize(SHEET_CAPTION * 0.5f);
            // Centred horizontally, with text size 40 and the baseline 28 px above the bottom
            // (0.35 x 80).
            canvas.drawText(caption, (SHEET_WIDTH - textPaint.measureText(caption)) / 2,
                    SHEET_HEIGHT - SHEET_CAPTION * 0.35f, textPaint);
        }
        return sheet;
    }

    private static Paint watermarkPaint(float textSize) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // Semi-transparent white with a dark shadow, so the mark shows on both light and dark
        // areas.
        paint.setColor(Color.argb(140, 255, 255, 255));
        paint.setTextSize(textSize);
        paint.setShadowLayer(2f, 1f, 1f, Color.argb(100, 0, 0, 0));
        return paint;
    }
}
