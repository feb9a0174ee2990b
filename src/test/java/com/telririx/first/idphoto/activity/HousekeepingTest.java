/*
 * Tests of the application's cleanup. One test stores orders last updated 92 days and 1 day ago,
 * runs the application's onCreate again, and expects only the recent one to remain. Another fills
 * the working folders, then leaves the scan screen and, after confirming, the editor, and checks
 * that those folders are emptied. The third creates an order on the backend, stores it locally
 * with a clean copy and three watermarked copies, marks it paid on the backend, and taps pay. It
 * expects the watermarked copies gone, the clean one kept and the local status set to 1. clickText
 * and settle come from CustomerOnlineActivityTest.
 */
package com.telririx.first.idphoto.activity;

import static com.telririx.first.idphoto.activity.CustomerOnlineActivityTest.clickText;
import static com.telririx.first.idphoto.activity.CustomerOnlineActivityTest.settle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.api.ApiAskService;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/** Housekeeping: overdue orders at start, working folders on leaving an editor, watermarks once paid. */
@RunWith(RobolectricTestRunner.class)
public class HousekeepingTest {

    /**
     * Cast to the app's own class so a test can call its onCreate again.
     */
    private final BrainIdphotoApplication app = (BrainIdphotoApplication) RuntimeEnvironment.getApplication();

    /**
     * Creates any missing parent folders and writes a single byte, so the file exists. An existing
     * file is overwritten.
     */
    private static File touch(String path) throws IOException {
        File file = new File(path);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(1);
        }
        return file;
    }

    @Test
    public void ordersUntouchedFor91DaysGoAtTheNextStart() {
        DaoManager dao = DaoManager.getInstance(app);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // 92 days falls past the 91-day limit in the test name, and 1 day falls inside it. Each
        // day count also serves as the order's id and number.
        for (long days : new long[]{92, 1}) {
            OrderInfoBean order = new OrderInfoBean();
            order.setId(days);
            order.setNo("T" + days);
            order.setType(8);
            order.setKeyId("1");
            // DateUtils.getCurrentTime is treated as seconds here, since the result is multiplied
            // by 1000 to make a Date. For 92 days that is 92 × 86400 = 7,948,800 s back.
            order.setUpdateTime(format.format(new Date((DateUtils.getCurrentTime() - days * 24 * 3600) * 1000)));
            dao.createOrder(order, 0);
        }
        app.onCreate(); // the app starts again
        assertEquals(1, dao.getIdphotoOrderLists().size());
        // The survivor is the one-day order: the bean id 1 set above reads back as its cloud id.
        assertEquals(Long.valueOf(1), dao.getIdphotoOrderLists().get(0).getCloudId());
    }

    @Test
    public void leavingTheScanOrTheEditorEmptiesTheWorkingFolders() throws Exception {
        // a photo and what a scan left in the working folders
        String[] folders = {PathConfig.photoPath, PathConfig.mattingOriginalPath, PathConfig.mattingPath,
                PathConfig.mattingWatermarkPath, PathConfig.facePath};
        // The same file name goes in each folder, so one list check per folder covers them all.
        for (String folder : folders) touch(folder + "p1.png");
        Intent scan = new Intent(app, DetectionScanActivity.class).putExtra("id", 1L)
                .putExtra("photoPath", PathConfig.photoPath + "p1.png");
        Activity scanning = Robolectric.buildActivity(DetectionScanActivity.class, scan).setup().get();
        scanning.findViewById(R.id.ibtnClose).performClick();
        assertTrue(scanning.isFinishing());
        // Comparing with an empty array also requires each folder to still exist: a deleted folder
        // lists as null and fails.
        for (String folder : folders) assertArrayEquals(folder, new String[0], new File(folder).list());

        // the editor also drops the beauty folders, once leaving is confirmed
        touch(PathConfig.mattingPath + "p2.png");
        touch(PathConfig.mattingBeautyWatermarkPath + "p2.png");
        Intent edit = new Intent(app, IdphotoEditActivity.class).putExtra("id", 1L).putExtra("idphotoName", "p2");
        Activity editor = Robolectric.buildActivity(IdphotoEditActivity.class, edit).setup().get();
        // In the editor, back asks for confirmation first, so the activity must not be finishing
        // yet.
        editor.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Runs the main looper so the confirmation dialog is shown before its button is searched
        // for.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(editor.isFinishing());
        assertTrue(clickText(editor.getWindow().getDecorView(), "确定"));
        assertTrue(editor.isFinishing());
        assertFalse(new File(PathConfig.mattingPath + "p2.png").exists());
        assertFalse(new File(PathConfig.mattingBeautyWatermarkPath + "p2.png").exists());
    }

    @Test
    public void aPaidOrderLosesItsWatermarkedCopies() throws Exception {
        StandIns servers = new StandIns();
        try {
            ApiAskService api = BaseActivity.createApi(servers.backend.url());
            // Stores the merchant from the backend's project config in preferences before any
            // order is made.
            SharedUtils.setMerchant(app, api.getProjectConfig(app.getPackageName()).execute().body().getData().getWx().getMerchant());
            // a guest order for 一寸, created and stored as the save screen does
            String photoID = SharedUtils.getPhotoID(app), ts = System.currentTimeMillis() / 1000 + "";
            Map<String, String> q = new HashMap<>();
            q.put("type", "8");
            q.put("keyId", "90669375583637504");
            q.put("source", "证件照VO");
            q.put("sys", "android");
            q.put("timestamp", ts);
            q.put("state", NativeUtils.getProjectState(photoID, ts));
            q.put("codeId", photoID);
            OrderInfoBean created = api.createOrder(app.getPackageName(), q).execute().body().getData();
            DaoManager dao = DaoManager.getInstance(app);
            IdphotoOrder order = dao.createOrder(created, 0);
            dao.addIdphotoOrderInfo(created, order.getId(), "p3");
            // The clean copy must survive the payment, and the three watermarked copies must not.
            File clean = touch(PathConfig.orderCutPath + "p3.png");
            File[] watermarked = {touch(PathConfig.orderCutWatermarkPath + "p3.png"),
                    touch(PathConfig.orderWatermarkPhotoPath + "p3.png"), touch(PathConfig.orderCCutWatermarkPath + "p3.png")};

            // paid meanwhile (the cashier told the backend): asking to pay learns it
            servers.backend.markPaid(created.getNo());
            Intent pay = new Intent(app, OrderPayActivity.class).putExtra("orderId", order.getId()).putExtra("type", 4);
            Robolectric.buildActivity(OrderPayActivity.class, pay).setup().get().findViewById(R.id.btnOrder).performClick();
            // This settle takes only a condition. The check after it repeats the test so any file
            // still present is named.
            settle(() -> !watermarked[0].exists() && !watermarked[1].exists() && !watermarked[2].exists());
            for (File file : watermarked) assertFalse(file.getPath(), file.exists());
            assertTrue(clean.exists());
            // The local record is updated from what the pay request learned.
            assertEquals(1, dao.getIdphotoOrder(order.getId()).getStatus());
        } finally {
            // Stopped in finally, since this test starts its own servers instead of using @After.
            servers.stop();
        }
    }
}
