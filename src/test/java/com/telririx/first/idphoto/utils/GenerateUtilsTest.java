/*
 * Produces an order's photo files through GenerateUtils and checks them on disk. setUp points
 * PathConfig's order folders into the app's files directory. It also stores a one-spec catalogue
 * (一寸 at 295 by 413, backgrounds 1, 2 and 3, a print spec of 8) and writes the cut-out person as
 * idp1.png. Each test builds an order with one info row and runs a generate method through await,
 * which blocks on its listener. It then decodes the written bitmaps for size and background
 * colour. Native graphics mode gives bitmaps real pixels, which the colour checks and
 * countRedPatches rely on.
 */
package com.telririx.first.idphoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.listener.OnGenerateListener;
import com.telririx.lib.bean.IdphotoBean;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.bean.IdphotoPrintBean;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.bean.OrderInfoParmesBean;
import com.telririx.photolib.fliter.PhotoProcessingTest;
import com.telririx.photolib.utils.ImageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** An order's photo files, made as the order screens ask for them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GenerateUtilsTest {

    private Context context;
    private DaoManager dao;

    @Before
    public void setUp() throws Exception {
        // The singleton outlives a test; each test opens the database of its own application.
        Field f = DaoManager.class.getDeclaredField("daoManager");
        f.setAccessible(true);
        // Nulling it makes getInstance below build a manager on this test's application.
        f.set(null, null);
        context = RuntimeEnvironment.getApplication();
        dao = DaoManager.getInstance(context);
        String app = context.getFilesDir().getPath();
        // The static folders point under getFilesDir, so generated files land in this test's app
        // storage; results are read from orderPhotoPath or orderOriginalPath plus the order
        // number.
        PathConfig.orderOriginalPath = app + "/order/origi/";
        PathConfig.orderCutPath = app + "/order/cut/";
        PathConfig.orderCCutPath = app + "/order/crop/";
        PathConfig.orderPhotoPath = app + "/order/photo/";

        // The catalogue as the home screen stores it: 一寸 with three backgrounds, 8 to a sheet.
        IdphotoBean spec = new IdphotoBean();
        spec.setId(1);
        spec.setName("一寸");
        // The photo size; the double-size files in orderOriginalPath come out 590 wide.
        spec.setPw(295);
        spec.setPh(413);
        // The background choices as colour cloud ids, matching the three colours stored below.
        spec.setBgcolor("1,2,3");
        // Links the spec to the print spec with cloud id 1, whose num of 8 sets how many photos go
        // on a sheet.
        spec.setPId(1);
        spec.setUpdateTime("2024-01-01 00:00:00");
        dao.setIdphotoData(Arrays.asList(spec));
        dao.setIdphotoColorData(Arrays.asList(colour(1, "#FFFFFF"), colour(2, "#438EDB"), colour(3, "#FF0000")));
        IdphotoPrintBean print = new IdphotoPrintBean();
        print.setId(1);
        print.setNum(8);
        dao.setIdphotoPrintData(Arrays.asList(print));

        // The person cut out on a transparent background, where the save screens put it.
        Bitmap cut = PhotoProcessingTest.drawPeople(600, 300);
        for (int y = 0; y < cut.getHeight(); y++) {
            for (int x = 0; x < cut.getWidth(); x++) {
                // Only exact matches of this colour turn transparent, so the drawn person stays
                // opaque.
                if (cut.getPixel(x, y) == Color.rgb(67, 142, 219)) {
                    cut.setPixel(x, y, Color.TRANSPARENT);
                }
            }
        }
        // Named after the info row's photo name, idp1.
        ImageUtils.writeFile(PathConfig.orderCutPath + "idp1.png", cut);
    }

    private static IdphotoColorBean colour(long id, String val) {
        IdphotoColorBean c = new IdphotoColorBean();
        c.setId(id);
        c.setVal(val);
        return c;
    }

    /** An order for spec 1 with the multi-background package, blue chosen. */
    private IdphotoOrder order(String no, int type) {
        // keyId 1 is the spec, and colourId 2 the chosen background.
        return order(no, type, 1, 2);
    }

    /** An order with the multi-background package for spec keyId (0: none) and colour colourId (0: none). */
    private IdphotoOrder order(String no, int type, long keyId, long colourId) {
        OrderInfoBean bean = new OrderInfoBean();
        bean.setId(7);
        bean.setNo(no);
        bean.setType(type);
        // The bean's keyId is fixed at 1 here; the spec the info row uses comes from the keyId
        // passed to addIdphotoOrderInfo.
        bean.setKeyId("1");
        bean.setUpdateTime("2024-01-01 00:00:00");
        OrderInfoParmesBean info = new OrderInfoParmesBean();
        info.setExType(1);
        bean.setInfo(info);
        IdphotoOrder order = dao.createOrder(bean, 0);
        // keyId and colourId go into the info row; 0 in either means none.
        dao.addIdphotoOrderInfo(order.getId(), 1, 1, "idp1", type, keyId, colourId, null);
        // Re-read so the returned order includes the info row just added.
        return dao.getIdphotoOrder(order.getId());
    }

    private static void await(java.util.function.Consumer<OnGenerateListener> generate) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A one-slot array because the anonymous listener can only capture effectively final
        // locals; the latch's countDown and await make the write visible to this thread.
        boolean[] ok = new boolean[1];
        generate.accept(new OnGenerateListener() {
            @Override
            public void onGenerateSuccess() {
                ok[0] = true;
                done.countDown();
            }

            @Override
            public void onGenerateFail() {
                done.countDown();
            }
        });
        // The first assertion fails on a 60-second timeout, and the second on onGenerateFail,
        // which also counts down so the wait ends at once.
        assertTrue(done.await(60, TimeUnit.SECONDS));
        assertTrue("generation failed", ok[0]);
    }

    private static TreeSet<String> files(String folder) {
        // File.list returns null for a missing folder, and Arrays.asList then throws, so an absent
        // folder fails the test.
        return new TreeSet<>(Arrays.asList(new File(folder).list()));
    }

    @Test
    public void photoOrderGetsItsPhotoOnEachBackgroundInTheOrderFolder() throws Exception {
        IdphotoOrder order = order("IDP8", 8);
        await(listener -> GenerateUtils.generateIdPhoto(order, context, listener));

        // OrderPhotoDetailsActivity saves from orderPhotoPath + no + "/".
        String folder = PathConfig.orderPhotoPath + "IDP8/";
        // The chosen background, 2, is saved as idp1.png, and each other background as
        // idp1-<colour id>.jpeg.
        assertEquals(new TreeSet<>(Arrays.asList("idp1.png", "idp1-1.jpeg", "idp1-3.jpeg")), files(folder));
        Bitmap chosen = BitmapFactory.decodeFile(folder + "idp1.png");
        assertEquals(295, chosen.getWidth());
        assertEquals(413, chosen.getHeight());
        // Pixel (3, 3), near the corner, is expected to show the background.
        assertEquals(Color.parseColor("#438EDB"), chosen.getPixel(3, 3));
        Bitmap red = BitmapFactory.decodeFile(folder + "idp1-3.jpeg");
        assertEquals(295, red.getWidth());
        // JPEG is lossy, so red is checked with thresholds rather than as an exact colour.
        assertTrue(Color.red(red.getPixel(3, 3)) > 240 && Color.blue(red.getPixel(3, 3)) < 20);
    }

    @Test
    public void printOrderGetsLayoutSheetsWithThePrintSpecsCount() throws Exception {
        IdphotoOrder order = order("IDP9", 9);
        await(listener -> GenerateUtils.generatePhoto(order, context, listener));

        // MyOrderActivity saves from orderPhotoPath + no + "/".
        String folder = PathConfig.orderPhotoPath + "IDP9/";
        // The print order is expected to write only the sheets for backgrounds 1 and 3.
        assertEquals(new TreeSet<>(Arrays.asList("idp1-1.jpeg", "idp1-3.jpeg")), files(folder));
        // Eight photos on the sheet, the print spec's num.
        assertEquals(8, countRedPatches(BitmapFactory.decodeFile(folder + "idp1-3.jpeg")));
    }

    @Test
    public void specOrderWithoutColourTakesItsCropAsTheMainPhoto() throws Exception {
        // IdphotoPrintActivity copies the spec's crop into orderCCutPath.
        ImageUtils.writeFile(PathConfig.orderCCutPath + "idp1.png", BitmapFactory.decodeFile(PathConfig.orderCutPath + "idp1.png"));
        IdphotoOrder order = order("CROP", 8, 1, 0);
        await(listener -> GenerateUtils.generateIdPhoto(order, context, listener));
        // The plain and print variants write to orderPhotoPath at 295 wide; the Ori variants write
        // to orderOriginalPath at double that, 590.
        assertEquals(295, BitmapFactory.decodeFile(PathConfig.orderPhotoPath + "CROP/idp1.png").getWidth());
        await(listener -> GenerateUtils.generateOriIdPhoto(order, context, listener));
        assertEquals(590, BitmapFactory.decodeFile(PathConfig.orderOriginalPath + "CROP/idp1.png").getWidth());
        await(listener -> GenerateUtils.generatePrintIdPhoto(order, context, listener));
        assertEquals(295, BitmapFactory.decodeFile(PathConfig.orderPhotoPath + "CROP/idp1.png").getWidth());
        await(listener -> GenerateUtils.generatePrintOriIdPhoto(order, context, listener));
        assertEquals(590, BitmapFactory.decodeFile(PathConfig.orderOriginalPath + "CROP/idp1.png").getWidth());
    }

    @Test
    public void orderWithoutSpecGetsItsChosenBackgroundAtSpecAndDoubleSize() throws Exception {
        // keyId 0 gives the info row no spec, with background 2 chosen.
        IdphotoOrder order = order("FREE", 8, 0, 2);
        await(listener -> GenerateUtils.generateIdPhoto(order, context, listener));
        Bitmap photo = BitmapFactory.decodeFile(PathConfig.orderPhotoPath + "FREE/idp1.png");
        // The chosen background shows at both sizes, and the orderOriginalPath file is 590 wide.
        assertEquals(Color.parseColor("#438EDB"), photo.getPixel(3, 3));
        await(listener -> GenerateUtils.generateOriIdPhoto(order, context, listener));
        Bitmap original = BitmapFactory.decodeFile(PathConfig.orderOriginalPath + "FREE/idp1.png");
        assertEquals(590, original.getWidth());
        assertEquals(Color.parseColor("#438EDB"), original.getPixel(3, 3));
        await(listener -> GenerateUtils.generatePrintOriIdPhoto(order, context, listener));
        assertEquals(590, BitmapFactory.decodeFile(PathConfig.orderOriginalPath + "FREE/idp1.png").getWidth());
    }

    /** Counts the separate patches of red background on a sheet: one per photo. */
    private static int countRedPatches(Bitmap sheet) {
        // Marks reddish pixels with loose thresholds so JPEG noise still counts, then flood-fills
        // each marked region breadth-first and counts only the regions of more than 1000 pixels.
        int w = sheet.getWidth(), h = sheet.getHeight();
        int[] px = new int[w * h];
        sheet.getPixels(px, 0, w, 0, 0, w, h);
        boolean[] red = new boolean[px.length];
        for (int i = 0; i < px.length; i++) {
            red[i] = Color.red(px[i]) > 180 && Color.green(px[i]) < 90 && Color.blue(px[i]) < 90;
        }
        int count = 0;
        // Each pixel is enqueued at most once, because it is unmarked when queued, so px.length
        // slots suffice and tail never overflows.
        int[] queue = new int[px.length];
        for (int s = 0; s < px.length; s++) {
            if (!red[s]) {
                continue;
            }
            // tail restarts at 0 for each region, so after the loop it equals that region's pixel
            // count.
            int tail = 0;
            red[s] = false;
            queue[tail++] = s;
            for (int head = 0; head < tail; head++) {
                int i = queue[head];
                // Left and right neighbours become -1 at a row edge, so a region can't wrap onto
                // the next row; for w = 10 and i = 20, in column 0, only 21, 10 and 30 are tried,
                // and up and down are range-checked below.
                for (int j : new int[]{i % w > 0 ? i - 1 : -1, i % w < w - 1 ? i + 1 : -1, i - w, i + w}) {
                    if (j >= 0 && j < px.length && red[j]) {
                        red[j] = false;
                        queue[tail++] = j;
                    }
                }
            }
            // Regions of 1000 pixels or fewer are treated as specks, not photos.
            if (tail > 1000) {
                count++;
            }
        }
        return count;
    }
}
