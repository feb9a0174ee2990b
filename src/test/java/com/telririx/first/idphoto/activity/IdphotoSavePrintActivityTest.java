/*
 * Tests of the save-or-print chooser. Before each test, specs, print specs and colours from the
 * backend are loaded into the database. A 340 × 435 cut-out, clear except for a block of clothes
 * colour, is written to both the plain and the watermarked matting folders. The first test checks
 * the single photo and the two sheets the chooser writes, the save and print screens it opens, and
 * that going back removes the generated files. The second test checks that the print option is
 * hidden for a spec that does not print, and that a free-size transparent save writes the cut-out
 * unchanged. chooser and inch are the shared helpers that build the screen and read a result.
 */
package com.telririx.first.idphoto.activity;

import static com.telririx.first.idphoto.activity.DetectionScanActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Idphoto;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.api.ApiAskService;
import com.telririx.photolib.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/** The save-or-print chooser writes the single photo and the two sheets, then saves, prints or goes back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class IdphotoSavePrintActivityTest {

    /**
     * Drawn into the cut-out and looked for again near the bottom of the single photo.
     */
    private static final int CLOTHES = Color.rgb(60, 60, 70);
    /**
     * The one file name that every written and checked file uses.
     */
    private static final String NAME = "202401010000000000001";
    private StandIns servers;
    private DaoManager dao;

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        // what Home keeps in the database: specs, print specs, colours
        ApiAskService api = BaseActivity.createApi(servers.backend.url());
        dao = DaoManager.getInstance(RuntimeEnvironment.getApplication());
        dao.setIdphotoData(api.idphotoLists().execute().body().getData());
        dao.setIdphotoPrintData(api.idphotoPrintLists().execute().body().getData());
        dao.setIdphotoColorData(api.idphotoColorLists().execute().body().getData());
        // the cut-out the scan wrote (transparent around the person), plain and watermarked
        Bitmap cut = Bitmap.createBitmap(340, 435, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint();
        paint.setColor(CLOTHES);
        new Canvas(cut).drawRect(40, 300, 300, 435, paint);
        ImageUtils.writeFile(BaseApplication.AppPath + "/matting/idphoto/" + NAME + ".png", cut);
        ImageUtils.writeFile(BaseApplication.AppPath + "/matting/widphoto/" + NAME + ".png", cut);
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void chooserWritesPhotoAndSheetsOpensSaveAndPrintAndBackRemovesThem() throws Exception {
        // the single photo's folder is set at start with the others: an order paid after a restart reads it
        assertEquals(BaseApplication.AppPath + "/matting/oinch/", PathConfig.mattingInchOnePath);
        assertTrue(new File(PathConfig.mattingInchOnePath).isDirectory());

        // Looks up the colour with cloud id 2 and passes its local id.
        long blue = dao.getIdphotoColorByCloudID(2).getId();
        IdphotoSavePrintActivity chooser = chooser(1L, blue, 0);
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.llPrint).getVisibility());
        // each read once: the chooser writes its sheets again a second after each display
        Bitmap[] sheets = new Bitmap[3];
        // Each sheet is kept the moment it can be decoded, since the chooser rewrites the files
        // and a later read could catch one mid-write.
        settle(() -> (sheets[0] = inch("oinch")) != null && (sheets[1] = inch("winch")) != null && (sheets[2] = inch("inch")) != null);
        Bitmap one = sheets[0];
        assertEquals(295, one.getWidth());
        assertEquals(413, one.getHeight());
        // The corner must take the chosen colour's hex value, showing the background was filled.
        assertEquals(Color.parseColor("#438edb"), one.getPixel(3, 3));
        assertEquals(CLOTHES, one.getPixel(147, 410));
        // The plain sheet and the watermarked sheet must have the same width.
        assertEquals(sheets[1].getWidth(), sheets[2].getWidth());

        chooser.findViewById(R.id.llSave).performClick();
        settle(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        Intent save = shadowOf(chooser).getNextStartedActivity();
        assertEquals(IdphotoSaveActivity.class.getName(), save.getComponent().getClassName());
        assertEquals(NAME, save.getStringExtra("idphotoName"));
        // The colour chosen for the chooser is passed on to the save screen.
        assertEquals(blue, save.getLongExtra("colorId", 0));
        chooser.findViewById(R.id.llPrint).performClick();
        settle(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        assertEquals(IdphotoPrintActivity.class.getName(),
                shadowOf(chooser).getNextStartedActivity().getComponent().getClassName());

        // 返回编辑: the generated files go, the edit screen's cut-out stays
        chooser.findViewById(R.id.tvBackEdit).performClick();
        assertTrue(chooser.isFinishing());
        // A sheet that is still being rewritten could reappear, so the test waits until all three
        // decode as null.
        settle(() -> inch("oinch") == null && inch("winch") == null && inch("inch") == null);
        assertNotNull(BitmapFactory.decodeFile(BaseApplication.AppPath + "/matting/idphoto/" + NAME + ".png"));
    }

    @Test
    public void onlyASpecThatPrintsOffersPrintAndAFreeSizePhotoIsSavedAsItIs() throws Exception {
        Idphoto idCard = null;
        // Keeps the last spec the name search returns.
        for (Idphoto spec : dao.getIdphotoLists(false, "身份证")) idCard = spec;
        assertEquals(0, idCard.getIsPrint().intValue());
        // A zero colorId puts no colour extra at all.
        assertEquals(View.GONE, chooser(idCard.getId(), 0, 0).findViewById(R.id.llPrint).getVisibility());

        // free size, transparent: no spec, so no sheets; saving writes the cut-out as the single photo
        IdphotoSavePrintActivity chooser = chooser(0L, 0, 2);
        assertEquals(View.GONE, chooser.findViewById(R.id.llPrint).getVisibility());
        chooser.findViewById(R.id.llSave).performClick();
        // Read right after the click without waiting, so the single photo must be written before
        // the click returns.
        Bitmap one = inch("oinch");
        // The width matches the cut-out's 340, so no resizing took place.
        assertEquals(340, one.getWidth());
        assertEquals(Color.TRANSPARENT, one.getPixel(3, 3));
        settle(() -> shadowOf(chooser).peekNextStartedActivity() != null);
        assertEquals(2, shadowOf(chooser).getNextStartedActivity().getIntExtra("type", 0));
    }

    private static IdphotoSavePrintActivity chooser(Long id, long colorId, int type) {
        Intent intent = new Intent().putExtra("id", id).putExtra("photoPath", "").putExtra("idphotoName", NAME)
                .putExtra("type", type);
        // The colour extra is added only for positive ids, so the screen can also be tested
        // without one.
        if (colorId > 0) intent.putExtra("colorId", colorId);
        return Robolectric.buildActivity(IdphotoSavePrintActivity.class, intent).setup().get();
    }

    private static Bitmap inch(String folder) {
        // decodeFile yields null for a missing file, so a null result also checks that the file is
        // gone.
        return BitmapFactory.decodeFile(BaseApplication.AppPath + "/matting/" + folder + "/" + NAME + ".png");
    }
}
