/*
 * Tests of the free-size crop screen. The first test grants storage permissions, goes from Home's
 * crop tab through the photo picker, and feeds back a picked picture so that Home starts the crop
 * screen. It then waits for the cut-out, checks that saving without a size only shows a toast, and
 * picks a size. It saves with no background, transparent, and a colour, checking the type and ids
 * that each save sends to the save-or-print screen. The second test opens the crop screen directly
 * on a tall screen and checks that the preview frame takes the spec's proportions. Before each
 * test the specs are loaded from the backend into the database.
 */
package com.telririx.first.idphoto.activity;

import static com.telririx.first.idphoto.activity.DetectionScanActivityTest.idle;
import static com.telririx.first.idphoto.activity.DetectionScanActivityTest.matting;
import static com.telririx.first.idphoto.activity.DetectionScanActivityTest.media;
import static com.telririx.first.idphoto.activity.DetectionScanActivityTest.picture;
import static com.telririx.first.idphoto.activity.DetectionScanActivityTest.pictureSelectorReady;
import static com.telririx.first.idphoto.activity.DetectionScanActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.ViewGroup;

import com.luck.picture.lib.basic.PictureSelector;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;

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

/** Free size: Home's 选照片裁剪, a gallery photo, any size and background, save to the chooser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IdphotoCropEditActivityTest {

    private StandIns servers;

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        // Fills the spec table, so the size list on the crop screen has entries to click.
        DaoManager.getInstance(RuntimeEnvironment.getApplication()).setIdphotoData(
                BaseActivity.createApi(servers.backend.url()).idphotoLists().execute().body().getData());
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void galleryPhotoIsCutToASizeWithNoneTransparentOrColouredBackground() throws Exception {
        // Granted up front so the picker opens without a permission prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        home.findViewById(R.id.tvCrop).performClick();
        home.findViewById(R.id.rlSelectPhoto).performClick();
        pictureSelectorReady();
        home.findViewById(R.id.tvYes).performClick();
        idle();
        // the gallery hands back the picked photo
        Intent gallery = shadowOf(home).getNextStartedActivity();
        // Replays the picker's result with a 300-sized picture. Home answers by starting the crop
        // screen, which is the next intent.
        shadowOf(home).receiveResult(gallery, Activity.RESULT_OK, PictureSelector.putIntentResult(media(picture(300))));
        Intent cropIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(IdphotoCropEditActivity.class.getName(), cropIntent.getComponent().getClassName());

        IdphotoCropEditActivity crop = Robolectric.buildActivity(IdphotoCropEditActivity.class, cropIntent).setup().get();
        // the face is found and the person cut out at once
        File cutOut = new File(BaseApplication.AppPath + "/matting/original");
        // Waits until exactly one cut-out file appears; its name without .png keys every later
        // file.
        settle(() -> cutOut.list().length == 1);
        String name = cutOut.list()[0].replace(".png", "");

        // original size and no background: nothing to save
        crop.findViewById(R.id.tvAppRight).performClick();
        // Neither a size nor a background has been chosen yet, so saving only shows this toast.
        settle(() -> "请选择抠图尺寸".equals(ShadowToast.getTextOfLatestToast()));

        // the first spec, no background
        Idphoto spec = DaoManager.getInstance(crop).getIdphotoLists(false, null).get(0);
        ((ViewGroup) crop.findViewById(R.id.llInchs)).getChildAt(1).performClick();
        // matting returns null until the file is readable, so this waits for the sized cut-out to
        // be written.
        settle(() -> matting("idphoto", name) != null);
        Intent chooser = save(crop);
        assertEquals(spec.getId().longValue(), chooser.getLongExtra("id", 0));
        assertEquals(name, chooser.getStringExtra("idphotoName"));
        // Type 1 goes with a size and no background choice.
        assertEquals(1, chooser.getIntExtra("type", 0));
        // cut to the size around the face, background kept
        Bitmap cut = matting("idphoto", name);
        assertTrue(cut.getWidth() < 600);
        // An alpha of 255 near the corner means the background there is still opaque.
        assertEquals(255, Color.alpha(cut.getPixel(2, 2)));

        // transparent, then a colour
        crop.findViewById(R.id.tvFill).performClick();
        ViewGroup colors = crop.findViewById(R.id.llColors);
        colors.getChildAt(1).performClick();
        // Waits for a new write in which the same corner pixel is fully transparent.
        settle(() -> {
            Bitmap written = matting("idphoto", name);
            return written != null && Color.alpha(written.getPixel(2, 2)) == 0;
        });
        chooser = save(crop);
        assertEquals(2, chooser.getIntExtra("type", 0));
        // A transparent save sends type 2 and marks the image as matted.
        assertEquals(1, chooser.getIntExtra("isMatting", 0));
        colors.getChildAt(2).performClick();
        chooser = save(crop);
        // A colour sends type 3. The colour's cloud id must appear in the spec's allowed
        // background list.
        assertEquals(3, chooser.getIntExtra("type", 0));
        assertTrue(spec.getBgColor().contains(String.valueOf(DaoManager.getInstance(crop)
                .getIdphotoColor(chooser.getLongExtra("colorId", 0)).getCloudId())));
    }

    @Test
    @Config(qualifiers = "w360dp-h900dp-xhdpi")
    public void onATallScreenASizeFrameFitsToTheWidth() throws Exception {
        IdphotoCropEditActivity crop = Robolectric.buildActivity(IdphotoCropEditActivity.class,
                new Intent().putExtra("photoPath", picture(300).getPath())).setup().get();
        File cutOut = new File(BaseApplication.AppPath + "/matting/original");
        settle(() -> cutOut.list().length == 1);
        String name = cutOut.list()[0].replace(".png", "");
        ((ViewGroup) crop.findViewById(R.id.llInchs)).getChildAt(1).performClick();
        settle(() -> matting("idphoto", name) != null);
        // Runs pending work so the frame's layout params are final before they are read.
        idle();
        // the preview frame takes the first spec's shape, not the original photo's
        Idphoto spec = DaoManager.getInstance(crop).getIdphotoLists(false, null).get(0);
        ViewGroup.LayoutParams frame = crop.findViewById(R.id.rlIdphoto).getLayoutParams();
        // The height must equal width × pHeight / pWidth in integer maths. For example, a 600
        // width with a 295 by 413 spec gives 600 × 413 / 295 = 840.
        assertEquals(frame.width * spec.getPHeight() / spec.getPWidth(), frame.height);
    }

    private static Intent save(IdphotoCropEditActivity crop) throws InterruptedException {
        // peekNextStartedActivity leaves the intent in place, so the wait can poll it before
        // getNextStartedActivity takes it.
        crop.findViewById(R.id.tvAppRight).performClick();
        settle(() -> shadowOf(crop).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(crop).getNextStartedActivity();
        assertEquals(IdphotoSavePrintActivity.class.getName(), chooser.getComponent().getClassName());
        return chooser;
    }
}
