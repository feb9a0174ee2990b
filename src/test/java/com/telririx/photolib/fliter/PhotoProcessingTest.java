/*
 * Runs PhotoProcessing's face detection, matting and crop chain on synthetic bitmaps drawn by
 * drawPeople. The same result then goes through whitening, smoothing, slim face and eye
 * magnification. Scan is the OnFaceListener: start calls analyzerFace, and onFaceAnalyzer ends the
 * scan on failure, no face or several faces. Otherwise it starts matting on a new thread,
 * onPeopleMatting starts the crop on another thread, and onPeopleCrop records the result and sets
 * done. await spins the main looper until done is set, and the face callback is asserted to arrive
 * on the main thread. Native graphics mode makes Robolectric draw real pixels for the pixel
 * checks.
 */
package com.telririx.photolib.fliter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.Looper;

import com.google.gson.Gson;
import com.huawei.hms.mlsdk.common.MLPosition;
import com.huawei.hms.mlsdk.face.MLFace;
import com.huawei.hms.mlsdk.face.MLFaceShape;
import com.huawei.hms.mlsdk.imgseg.MLImageSegmentation;
import com.telririx.photolib.fliter.data.PersonData;
import com.telririx.photolib.listener.OnFaceListener;
import com.telririx.photolib.utils.ImageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;
import java.util.Map;

/** The scan chain of DetectionScanActivity (face, matting, crop) and the edit screen's beauty. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoProcessingTest {

    /**
     * Three distinct fill colours, so single-pixel checks can tell background, skin and clothes
     * apart.
     */
    static final int BACKGROUND = Color.rgb(67, 142, 219);
    static final int SKIN = Color.rgb(225, 180, 150);
    static final int CLOTHES = Color.rgb(60, 60, 70);

    /** People on a plain background, each with its head centred at one of the x values. */
    public static Bitmap drawPeople(int width, int... headCentres) {
        // The height is fixed at 800, while the clothes rectangle runs down to 840, so each body
        // reaches the bottom edge.
        Bitmap bitmap = Bitmap.createBitmap(width, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(BACKGROUND);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (int cx : headCentres) {
            paint.setColor(CLOTHES);
            canvas.drawRoundRect(new RectF(cx - 180, 480, cx + 180, 840), 60, 60, paint);
            paint.setColor(Color.rgb(50, 35, 25));
            // For a head at cx = 300, the face oval spans x 220 to 380 and y 235 to 445. The scan
            // test expects these values back from detection: left 220, top 235, width 160.
            canvas.drawOval(new RectF(cx - 88, 220, cx + 88, 410), paint);
            paint.setColor(SKIN);
            canvas.drawRect(cx - 35, 420, cx + 35, 500, paint);
            canvas.drawOval(new RectF(cx - 80, 235, cx + 80, 445), paint);
            paint.setColor(Color.rgb(40, 30, 30));
            // The eyes span y 313 to 327 around cx - 32 and cx + 32; for cx = 300 the left eye's
            // centre is (268, 320).
            canvas.drawOval(new RectF(cx - 44, 313, cx - 20, 327), paint);
            canvas.drawOval(new RectF(cx + 20, 313, cx + 44, 327), paint);
            paint.setColor(Color.rgb(170, 60, 60));
            canvas.drawOval(new RectF(cx - 22, 389, cx + 22, 401), paint);
        }
        return bitmap;
    }

    /** Runs the main looper until the listener has its end result. */
    static void await(Scan scan) throws InterruptedException {
        // Up to 1000 rounds of an idle and a 10 ms sleep, about ten seconds, before the assertion
        // fails.
        for (int i = 0; i < 1000 && !scan.done; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("the scan never finished", scan.done);
    }

    /** Does what DetectionScanActivity does with each result, and keeps them. */
    static class Scan implements OnFaceListener {
        final PhotoProcessing processing = PhotoProcessing.getInstance(this);
        final int specWidth = 295, specHeight = 413;
        /**
         * Read by await on the test thread while the crop callback may set it from another thread.
         */
        volatile boolean done;
        List<MLFace> faces;
        Bitmap source, foreground, crop, watermark;
        int cropWidth, cropHeight, offsetH;
        boolean cropOk;
        String message;

        Scan start(Bitmap bitmap) {
            source = bitmap;
            processing.analyzerFace(bitmap);
            return this;
        }

        @Override
        public void onFaceAnalyzer(List<MLFace> faces, boolean isSuccess, String message) {
            assertTrue(Looper.getMainLooper().isCurrentThread());
            this.faces = faces;
            // When more than one face is found, the scan ends with faces kept and foreground never
            // set, as twoPeopleGiveTwoFaces checks.
            if (!isSuccess || faces == null || faces.size() > 1) {
                done = true;
                return;
            }
            // The Gson string is discarded, so this line only shows the first MLFace can be
            // serialised without throwing.
            new Gson().toJson(faces.get(0));
            new Thread(() -> processing.mattingPeople(source)).start();
        }

        @Override
        public void onPeopleMatting(MLImageSegmentation segmentation, boolean isSuccess, String message) {
            foreground = segmentation.getForeground();
            // Crops to the 295 by 413 spec with the given watermark text and false flag, on a
            // thread off the main looper.
            new Thread(() -> processing.cropBitmap(foreground, faces.get(0), specWidth, specHeight, "仅供预览", false)).start();
        }

        @Override
        public void onPeopleCrop(Bitmap bitmap, Bitmap watermarkBitmap, int width, int height, int offsetH, int offsetS, boolean isSuccess, String message) {
            crop = bitmap;
            watermark = watermarkBitmap;
            cropWidth = width;
            cropHeight = height;
            this.offsetH = offsetH;
            cropOk = isSuccess;
            this.message = message;
            done = true;
        }

        @Override
        public void onAppropriate(boolean appropriate) {
        }
    }

    @Test
    public void scanFindsTheFaceCutsThePersonOutAndCropsToTheSpec() throws Exception {
        Scan scan = new Scan().start(drawPeople(600, 300));
        await(scan);

        assertEquals(1, scan.faces.size());
        MLFace face = scan.faces.get(0);
        // The detected box must match the face oval's left edge of 220, top of 235 and width of
        // 160 within a few pixels.
        assertEquals(220, face.getCoordinatePoint().x, 4);
        assertEquals(235, face.getCoordinatePoint().y, 4);
        assertEquals(160, face.getWidth(), 6);
        float chin = face.getCoordinatePoint().y + face.getHeight();
        // Top plus height gives the chin line, which must fall just around the oval's bottom at
        // 445.
        assertTrue("chin at " + chin, chin > 415 && chin < 450);

        // Matting: same size, background transparent, the person kept.
        assertEquals(600, scan.foreground.getWidth());
        assertEquals(800, scan.foreground.getHeight());
        assertEquals(0, Color.alpha(scan.foreground.getPixel(5, 5)));
        // (40, 700) lies left of the clothes, which start at x 120, so matting must leave it
        // transparent.
        assertEquals(0, Color.alpha(scan.foreground.getPixel(40, 700)));
        assertEquals(SKIN, scan.foreground.getPixel(300, 360));
        assertEquals(CLOTHES, scan.foreground.getPixel(300, 700));

        // Crop: the box getCropData gives, face where it puts it.
        assertTrue(scan.message, scan.cropOk);
        PersonData whole = new PersonData();
        whole.setWidth(600);
        whole.setHeight(800);
        // The ratio is the spec's height over width, 413 / 295. The crop bitmap's size must equal
        // the truncated w and h of the box getCropData returns.
        Map data = (Map) scan.processing.getCropData(face, whole, 413f / 295f, 600, 800, false).get("data");
        float x = (float) data.get("x"), y = (float) data.get("y"), w = (float) data.get("w"), h = (float) data.get("h");
        assertEquals((int) w, scan.crop.getWidth());
        assertEquals((int) h, scan.crop.getHeight());
        // offsetH is the distance from the face's bottom to the crop's bottom, that is y + h minus
        // the chin line.
        assertEquals((int) (y + h - face.getCoordinatePoint().y - face.getHeight()), scan.offsetH);
        float faceCx = face.getCoordinatePoint().x + face.getWidth() / 2 - (int) x;
        // The face centre, shifted into crop coordinates by the truncated x, must lie within 2 px
        // of the crop's horizontal middle.
        assertEquals(scan.crop.getWidth() / 2f, faceCx, 2);
        // Source row 360 lies inside the face oval; subtracting the truncated y moves it into crop
        // rows.
        assertEquals(SKIN, scan.crop.getPixel((int) faceCx, (int) (360 - (int) y)));
        assertEquals(0, Color.alpha(scan.crop.getPixel(2, 2)));
        // The watermark bitmap must differ from the crop in a 60-row band centred on the chin
        // line, which is crop height minus offsetH.
        assertTrue(differs(scan.crop, scan.watermark, 0, scan.crop.getHeight() - scan.offsetH - 30,
                scan.crop.getWidth(), scan.crop.getHeight() - scan.offsetH + 30));

        // The single ID photo at the spec's pixel size, person standing on the bottom edge.
        Bitmap photo = ImageUtils.generateInchOneBitmap(scan.crop, 295, 413, Color.WHITE);
        assertEquals(295, photo.getWidth());
        assertEquals(413, photo.getHeight());
        assertEquals(Color.WHITE, photo.getPixel(3, 3));
        assertEquals(CLOTHES, photo.getPixel(147, 410));
    }

    @Test
    public void blankPictureHasNoFace() throws Exception {
        Bitmap blank = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        Scan scan = new Scan().start(blank);
        await(scan);
        // A plain white picture ends the scan in onFaceAnalyzer with faces still null.
        assertNull(scan.faces);
    }

    @Test
    public void twoPeopleGiveTwoFaces() throws Exception {
        Scan scan = new Scan().start(drawPeople(1200, 300, 900));
        await(scan);
        assertEquals(2, scan.faces.size());
        // Two heads give two faces, and matting never starts, so foreground stays null.
        assertNull(scan.foreground);
    }

    @Test
    public void faceNearTheEdgeFailsTheCrop() throws Exception {
        // A head at x 90 puts the face oval at x 10 to 170 and the clothes partly past the left
        // edge. Detection still finds one face, but the crop fails with a null bitmap and the
        // message checked below.
        Scan scan = new Scan().start(drawPeople(600, 90));
        await(scan);
        assertEquals(1, scan.faces.size());
        assertTrue(!scan.cropOk && scan.crop == null);
        assertEquals("人脸太过边缘，请确保人物在照片中心", scan.message);
    }

    @Test
    public void beautyChangesTheFaceAndLeavesTheRest() throws Exception {
        Scan scan = new Scan().start(drawPeople(600, 300));
        await(scan);
        Bitmap original = scan.source;
        MLFace face = scan.faces.get(0);

        // Whitening: the skin is lighter, the background and eyes keep their colour.
        Bitmap white = original.copy(original.getConfig(), true);
        // The edit screen's slider value of 50 becomes a strength of 5 here and of 500 for
        // smoothing. Whitened skin must gain more than 10 in blue over SKIN's 150.
        BeautyProcessing.getInstance().handleWhiteSkin(white, 50 / 10f);
        assertTrue(Color.blue(white.getPixel(300, 360)) > Color.blue(SKIN) + 10);
        assertEquals(BACKGROUND, white.getPixel(5, 5));
        // (268, 320) is inside the left eye oval (x 256 to 280, y 313 to 327), so whitening must
        // leave it unchanged.
        assertEquals(original.getPixel(268, 320), white.getPixel(268, 320));

        // Smoothing: speckles in the skin fade, the eyes stay.
        Bitmap smooth = original.copy(original.getConfig(), true);
        // Every other pixel from x 280 to 318 on row 360 is darkened to red 200. After smoothing,
        // red at 284 must exceed 205, moving back toward SKIN's 225.
        for (int i = 0; i < 40; i += 2) {
            smooth.setPixel(280 + i, 360, Color.rgb(200, 150, 120));
        }
        BeautyProcessing.getInstance().handleSmooth(smooth, 50 * 10f);
        assertTrue(Color.red(smooth.getPixel(284, 360)) > 205);
        assertEquals(original.getPixel(268, 320), smooth.getPixel(268, 320));

        // Slim face: the contour halves the edit screen makes move the cheeks, not the corners.
        List<MLPosition> contour = face.getFaceShape(1).getPoints();
        // Face shape 1's points are split in half into a left and a right contour, and each half
        // must hold more than 16 points.
        List<MLPosition> left = contour.subList(0, contour.size() / 2);
        List<MLPosition> right = contour.subList(contour.size() / 2, contour.size());
        assertTrue(left.size() > 16 && right.size() > 16);
        Bitmap slim = scan.processing.slimFace(original, left, right, 4);
        // The box x 200 to 260, y 360 to 440 covers the lower left cheek and must change, while
        // the background corner must not.
        assertTrue(differs(original, slim, 200, 360, 260, 440));
        assertEquals(original.getPixel(5, 5), slim.getPixel(5, 5));

        // Bigger eyes around the eye outlines' centres.
        Point centre = centre(face.getFaceShape(2));
        // Shape 2's bounding-box centre must land on the left eye's drawn centre, (268, 320).
        assertEquals(268, centre.x, 3);
        assertEquals(320, centre.y, 3);
        // Only one eye is passed, with the second as null, a 30 by 30 radius and strength 2. The
        // area around it changes, while (300, 450), on the neck below the face, does not.
        Bitmap eyes = scan.processing.magnifyEyes(original, centre, null, 30, 30, 2f);
        assertTrue(differs(original, eyes, 230, 290, 290, 350));
        assertEquals(original.getPixel(300, 450), eyes.getPixel(300, 450));
    }

    // The centre of an outline's bounding box, as the edit screen takes it.
    static Point centre(MLFaceShape shape) {
        // r and b start at -1, so the first non-negative coordinate replaces them.
        float l = Float.MAX_VALUE, t = Float.MAX_VALUE, r = -1, b = -1;
        for (MLPosition p : shape.getPoints()) {
            l = Math.min(l, p.getX());
            r = Math.max(r, p.getX());
            t = Math.min(t, p.getY());
            b = Math.max(b, p.getY());
        }
        // The int casts truncate toward zero, so a centre of 268.9 becomes 268.
        return new Point((int) ((l + r) / 2), (int) ((t + b) / 2));
    }

    /**
     * Compares the half-open box from x0 to x1 and y0 to y1 pixel by pixel and returns on the
     * first difference. Both bitmaps must cover the box, or getPixel throws.
     */
    static boolean differs(Bitmap a, Bitmap b, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++) {
            for (int x = x0; x < x1; x++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }
}
