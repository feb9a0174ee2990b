/*
 * Runs the ID-photo flow end to end with native graphics on a fixed 360x640dp screen. It covers
 * the details screen's camera choice, the scan screen's face check and matting, the edit screen's
 * background colours and beauty controls, and the save that opens IdphotoSavePrintActivity. start
 * fills DaoManager with the backend's spec list, and the details and scan screens are then opened
 * with spec id 1. Pictures come from PhotoProcessingTest.drawPeople written to a cache file, and
 * results are checked through the PNGs under AppPath/matting. settle alternates sleeps with looper
 * time and fails the test if its condition never holds.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.photolib.fliter.PhotoProcessingTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/** Spec details, photo, scan (face, matting, crop), edit (background, beauty), save to the chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DetectionScanActivityTest {

    private StandIns servers;

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        // the specs Home keeps in the database (the edit screen fetches the colours itself)
        DaoManager dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        // execute makes the call synchronously, so the database is filled before any screen is
        // built; a reply with no body throws here.
        dao.setIdphotoData(BaseActivity.createApi(servers.backend.url()).idphotoLists().execute().body().getData());
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void photoOfOnePersonIsScannedEditedAndSaved() throws Exception {
        // Camera permission is granted up front, so taking a photo needs no permission answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        IdphotoDetailsActivity details = Robolectric.buildActivity(IdphotoDetailsActivity.class,
                new Intent().putExtra("id", 1L)).setup().get();
        details.findViewById(R.id.rlChoose).performClick();
        idle();
        details.findViewById(R.id.rlTakePhoto).performClick();
        idle();
        // Clears PictureSelector's repeat-call guard before the notice's confirm starts the
        // camera.
        pictureSelectorReady();
        details.findViewById(R.id.tvYes).performClick();
        idle();
        // the camera hands back the photo it took
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(media(picture(300)));
        Intent scanIntent = shadowOf(details).getNextStartedActivity();
        assertEquals(DetectionScanActivity.class.getName(), scanIntent.getComponent().getClassName());

        DetectionScanActivity scan = Robolectric.buildActivity(DetectionScanActivity.class, scanIntent).setup().get();
        TextView result = scan.findViewById(R.id.tvHandleResult);
        // tvHandleResult becomes enabled when the scan ends; for a good photo it offers editing.
        settle(result::isEnabled);
        assertEquals("去编辑", result.getText().toString());
        result.performClick();
        Intent editIntent = shadowOf(scan).getNextStartedActivity();
        assertEquals(IdphotoEditActivity.class.getName(), editIntent.getComponent().getClassName());
        String idphotoName = editIntent.getStringExtra("idphotoName");
        // The scan writes a face JSON and three PNGs, all under the name the edit intent carries.
        for (String dir : new String[]{"face", "original", "idphoto", "widphoto"}) {
            assertTrue(dir, new File(BaseApplication.AppPath + "/matting/" + dir + "/" + idphotoName
                    + (dir.equals("face") ? ".json" : ".png")).isFile());
        }

        IdphotoEditActivity edit = Robolectric.buildActivity(IdphotoEditActivity.class, editIntent).setup().get();
        idle();
        // the screen waits for the frame view's first drawing to size the photo
        View decor = edit.getWindow().getDecorView();
        // Drawing the whole decor into an offscreen bitmap gives the frame view that first
        // drawing.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        // tvWatter becomes visible once the photo has been placed.
        settle(() -> edit.findViewById(R.id.tvWatter).getVisibility() == View.VISIBLE);
        // the spec's colours (blue first), white chosen; blue picked
        ViewGroup colors = edit.findViewById(R.id.llColors);
        // The spec has three colours; the photo starts on white, and blue is the first child.
        assertEquals(3, colors.getChildCount());
        View photoBg = edit.findViewById(R.id.rlIdphoto);
        assertEquals(Color.WHITE, ((ColorDrawable) photoBg.getBackground()).getColor());
        colors.getChildAt(0).performClick();
        assertEquals(Color.parseColor("#438edb"), ((ColorDrawable) photoBg.getBackground()).getColor());

        // whitening at 50
        edit.findViewById(R.id.rlBeauty).performClick();
        edit.findViewById(R.id.llBeautySkin).performClick();
        SeekBar seekBar = edit.findViewById(R.id.seekBarBeauty);
        seekBar.setProgress(50);
        // setProgress from code doesn't call onStopTrackingTouch, and the screen applies the value
        // there, so the test calls it.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // Waits for both beauty PNGs, since the centre pixels are compared right after.
        settle(() -> matting("beauty", idphotoName) != null && matting("wbeauty", idphotoName) != null);
        Bitmap plain = matting("idphoto", idphotoName), white = matting("beauty", idphotoName);
        // the face centre (the edit screen works on the photo as it shows it, at its own scale)
        assertTrue(Color.blue(white.getPixel(white.getWidth() / 2, white.getHeight() / 2))
                > Color.blue(plain.getPixel(plain.getWidth() / 2, plain.getHeight() / 2)) + 10);

        edit.findViewById(R.id.tvAppRight).performClick();
        // peek leaves the intent in place, so getNextStartedActivity still returns it below.
        settle(() -> shadowOf(edit).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(edit).getNextStartedActivity();
        assertEquals(IdphotoSavePrintActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(idphotoName, chooser.getStringExtra("idphotoName"));
        assertEquals(0, chooser.getIntExtra("type", -1));
        // The colour id passed on resolves to blue's value, so the picked colour, not the default
        // white, is what gets saved.
        assertEquals("#438edb", DaoManager.getInstance(edit).getIdphotoColor(chooser.getLongExtra("colorId", 0)).getVal());
    }

    @Test
    public void noFaceOrTwoFacesEndTheScanAndABrokenPhotoIsToasted() throws Exception {
        // Each case pairs a label with the message the scan must show: an empty label means no
        // heads, any other means two heads at 300 and 900.
        String[][] cases = {{"", getString(R.string.no_face)}, {"300,900", getString(R.string.over_face)}};
        for (String[] c : cases) {
            int[] heads = c[0].isEmpty() ? new int[0] : new int[]{300, 900};
            DetectionScanActivity scan = scan(picture(heads).getPath());
            // Waits for both the message popup and the failed state of the result control.
            settle(() -> shown(scan, c[1]) != null && "处理失败".contentEquals(
                    ((TextView) scan.findViewById(R.id.tvHandleResult)).getText()));
            shown(scan, "确定").performClick();
            assertTrue(scan.isFinishing());
        }
        File broken = new File(RuntimeEnvironment.getApplication().getCacheDir(), "broken.jpeg");
        Files.write(broken.toPath(), "not a picture".getBytes());
        for (String path : new String[]{broken.getPath(), broken.getPath() + ".gone"}) {
            // Clears the previous toast, so the condition can't match the first case's toast.
            ShadowToast.reset();
            DetectionScanActivity scan = scan(path);
            settle(() -> "照片已损坏!".equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(scan.findViewById(R.id.tvHandleResult).isEnabled());
        }
    }

    @Test
    public void beautyValuesKeepTheirControlsAndAFailedSaveIsToldAndRetried() throws Exception {
        DetectionScanActivity scan = scan(picture(300).getPath());
        TextView result = scan.findViewById(R.id.tvHandleResult);
        settle(result::isEnabled);
        result.performClick();
        Intent editIntent = shadowOf(scan).getNextStartedActivity();
        // the storage takes no beauty photo: a file stands where their folder goes
        File beauty = new File(BaseApplication.AppPath + "/matting/beauty");
        // Both steps must succeed, so the beauty folder must be absent or empty at this point. The
        // file left at its path makes writes into that folder fail.
        assertTrue(beauty.delete() && beauty.createNewFile());
        IdphotoEditActivity edit = Robolectric.buildActivity(IdphotoEditActivity.class, editIntent).setup().get();
        idle();
        View decor = edit.getWindow().getDecorView();
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        settle(() -> edit.findViewById(R.id.tvWatter).getVisibility() == View.VISIBLE);

        // whitening at 50 stays 50 after the face-slim control (up to 8) was open
        edit.findViewById(R.id.rlBeauty).performClick();
        View skin = edit.findViewById(R.id.llBeautySkin);
        skin.performClick();
        SeekBar seekBar = edit.findViewById(R.id.seekBarBeauty);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        // The skin control's tag holds its applied value, 50 here.
        settle(() -> Integer.valueOf(50).equals(skin.getTag()) && matting("wbeauty", editIntent.getStringExtra("idphotoName")) != null);
        edit.findViewById(R.id.llBeautySlim).performClick();
        // Switching controls shows each control's own value: slim opens at 0, and skin comes back
        // at 50.
        assertEquals(0, seekBar.getProgress());
        skin.performClick();
        assertEquals(50, seekBar.getProgress());

        // the save fails with a message, and once the storage takes it again a second tap saves
        edit.findViewById(R.id.tvAppRight).performClick();
        settle(() -> "保存失败".equals(ShadowToast.getTextOfLatestToast()));
        // The failed save starts nothing.
        assertEquals(null, shadowOf(edit).getNextStartedActivity());
        // Removing the blocking file lets the second save write its photo.
        assertTrue(beauty.delete());
        edit.findViewById(R.id.tvAppRight).performClick();
        settle(() -> shadowOf(edit).peekNextStartedActivity() != null);
        assertEquals(IdphotoSavePrintActivity.class.getName(), shadowOf(edit).getNextStartedActivity().getComponent().getClassName());
    }

    private static DetectionScanActivity scan(String path) {
        // Opens the scan on spec id 1 and the given path, which may be missing or unreadable.
        return Robolectric.buildActivity(DetectionScanActivity.class,
                new Intent().putExtra("id", 1L).putExtra("photoPath", path)).setup().get();
    }

    private static String getString(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    static Bitmap matting(String folder, String name) {
        // decodeFile returns null when the file is absent or can't be decoded, which settle
        // conditions treat as not written yet.
        return BitmapFactory.decodeFile(BaseApplication.AppPath + "/matting/" + folder + "/" + name + ".png");
    }

    /** One person (or none, or several) on a plain background, as a file the camera or gallery hands in. */
    static File picture(int... heads) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The width is 600 per head with a minimum of 600: no heads or one head give 600, two
            // heads give 1200. The same file is overwritten on every call.
            PhotoProcessingTest.drawPeople(600 * Math.max(1, heads.length), heads).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    static ArrayList<LocalMedia> media(File file) {
        ArrayList<LocalMedia> list = new ArrayList<>();
        list.add(LocalMedia.generateLocalMedia(RuntimeEnvironment.getApplication(), file.getAbsolutePath()));
        return list;
    }

    /** PictureSelector ignores a call within 600 ms (app clock) of its last one, a time kept from earlier tests. */
    static void pictureSelectorReady() throws Exception {
        Field last = DoubleUtils.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // Setting 0 and then running one second of looper time puts the app clock well past the
        // 600 ms guard.
        last.setLong(null, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** The shown text view (a popup's too) with this text, or null. */
    static TextView shown(Activity activity, String text) {
        return shown(activity.getWindow().getDecorView(), text);
    }

    private static TextView shown(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        // The loop condition checks for ViewGroup, so a plain view skips the loop.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = shown(((ViewGroup) view).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets workers and delayed messages run (up to 40 s of app time) until done. */
    static void settle(BooleanSupplier done) throws InterruptedException {
        boolean settled;
        // done is checked before every round and once after the last, so settled holds the final
        // state. 400 rounds of 100 ms app time give up to 40 s of app time and 20 s of real time.
        for (int i = 0; !(settled = done.getAsBoolean()) && i < 400; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        assertTrue("never settled", settled);
    }
}
