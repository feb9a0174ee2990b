/*
 * Checks the details screen of electronic-photo orders, opened from the order list or started
 * directly with an order id and a type extra. Tests make type-8 orders through OrderApp and mark
 * some paid on the test server. They then check the buttons, the database after cancelling or
 * paying, and where back leads for each type. They also check the files saved under the public
 * Pictures folder and the share intents collected in OrderApp.outside.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.View;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.IdphotoColor;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.lib.bean.IdphotoColorBean;
import com.telririx.lib.utils.DateUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The details of an electronic-photo order (type 8). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderPhotoDetailsActivityTest {

    /**
     * A new OrderApp for each test, since JUnit builds a fresh instance for every test method.
     */
    private final OrderApp app = new OrderApp();

    @Before
    public void open() throws Exception {
        app.open();
    }

    @After
    public void close() {
        app.close();
    }

    /**
     * The type extra decides where back leads: 0 starts IdphotoDetailsActivity, 2 starts Home with
     * CLEAR_TOP, 4 only finishes, as the status test checks.
     */
    private OrderPhotoDetailsActivity details(IdphotoOrder order, int type) throws Exception {
        app.start(new Intent(app.front(), OrderPhotoDetailsActivity.class).putExtra("id", order.getId()).putExtra("type", type));
        app.settle();
        return (OrderPhotoDetailsActivity) app.front();
    }

    @Test
    public void packageChangeUpdatesTheOrderBeforePaying() throws Exception {
        IdphotoOrder order = app.order(8, 0, "a");
        app.click(R.id.btnMy);
        app.click(R.id.tvOrder);
        // The only row is the new order, so the first rlOrderContainer found opens it.
        app.click(R.id.rlOrderContainer);
        assertTrue(app.front() instanceof OrderPhotoDetailsActivity);
        assertEquals(View.VISIBLE, app.front().findViewById(R.id.tvCancelOrder).getVisibility());
        assertEquals("去支付", app.text(R.id.tvPayAndSave));

        // The multi-background package adds 5 to the 9.9 that OrderApp stores, giving ¥14.90.
        app.click(R.id.ivSelectMultiBg);
        assertEquals("¥14.90", app.text(R.id.tvSubtotal));
        // Paying first writes the package choice (comType 1) and the new total to the order, then
        // starts the pay screen.
        app.click(R.id.tvPayAndSave);
        IdphotoOrder stored = DaoManager.getInstance(app.front()).getIdphotoOrder(order.getId());
        assertEquals(1, (int) stored.getComType());
        assertEquals(14.9f, stored.getTotal(), 0.001f);
        assertTrue(app.front() instanceof OrderPayActivity);
        assertEquals((long) order.getId(), app.front().getIntent().getLongExtra("orderId", 0));
    }

    @Test
    public void buttonsFollowTheStatusAndBackFollowsTheType() throws Exception {
        DaoManager dao = DaoManager.getInstance(app.front());
        IdphotoOrder unpaid = app.order(8, 0, "a"), cancelled = app.order(8, 0, "b"), paid = app.order(8, 0, "c");
        // cancelled is changed only locally and paid only on the server, so paid stays unpaid here
        // until its screen queries the server.
        dao.updateIdphotoOrderStatus(cancelled.getCloudId(), 2);
        app.server.markPaid(paid.getNo());

        OrderPhotoDetailsActivity screen = details(unpaid, 0);
        // Cancelling asks first, then sets status 2 and turns the screen into its resubmit state
        // in place.
        app.click(R.id.tvCancelOrder);
        assertTrue(app.shows("您确定要取消当前订单吗？"));
        app.click("确定");
        assertEquals(2, (int) dao.getIdphotoOrder(unpaid.getId()).getStatus());
        assertEquals(View.GONE, screen.findViewById(R.id.tvCancelOrder).getVisibility());
        assertEquals("重新提交", app.text(R.id.tvPayAndSave));
        // The started intent is taken here, so settle does not start it and only pops the
        // finishing screen.
        screen.onBack();
        assertEquals(IdphotoDetailsActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
        app.settle();

        screen = details(cancelled, 2);
        assertEquals(View.GONE, screen.findViewById(R.id.tvCancelOrder).getVisibility());
        assertEquals("重新提交", app.text(R.id.tvPayAndSave));
        screen.onBack();
        Intent home = shadowOf(screen).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        app.settle();

        // paid on the server: the screen takes the status over and offers share and save
        screen = details(paid, 4);
        // Opening the screen took the server's paid status into the database as 1.
        assertEquals(1, (int) dao.getIdphotoOrder(paid.getId()).getStatus());
        assertEquals("分享", app.text(R.id.tvCancelOrder));
        assertEquals("保存", app.text(R.id.tvPayAndSave));
        screen.onBack();
        assertEquals(null, shadowOf(screen).getNextStartedActivity());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aPaidPackageIsSavedToPicturesAndShared() throws Exception {
        // exType 1 orders the multi-background package.
        IdphotoOrder order = app.order(8, 1, "a");
        app.server.markPaid(order.getNo());
        OrderPhotoDetailsActivity screen = details(order, 4);

        app.click("保存");
        app.click("继续保存");
        app.click("保存到相册");
        app.until(() -> app.shows("已保存本地Pictures文件下"));
        // The package goes under the order number's inch folder: a.png plus a-1.jpeg and a-3.jpeg.
        File saved = new File(PathConfig.picturePath + order.getNo() + "/inch/");
        String[] names = saved.list();
        // File.list gives no order, so the names are sorted before comparing.
        Arrays.sort(names);
        assertEquals("[a-1.jpeg, a-3.jpeg, a.png]", Arrays.toString(names));
        assertTrue(PathConfig.picturePath.startsWith(android.os.Environment.getExternalStoragePublicDirectory("Pictures").getPath()));
        assertTrue(app.shows("已保存本地Pictures文件下"));
        app.click("确定");

        // share: one background chosen from the package
        app.click("分享");
        app.click("继续分享");
        app.click("保存到相册");
        app.until(() -> app.shows("红色"));
        assertTrue(app.shows("白色") && app.shows("红色"));
        // Blue, the order's own background, shares a.png rather than a jpeg.
        app.click("蓝色");
        // OrderApp.outside holds the chooser intent, and the send intent is its EXTRA_INTENT.
        Intent share = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + order.getNo() + "/a.png"));
    }

    /** The colour table synced afresh, so its ids no longer start at 1: each share picker still names its files. */
    @Test
    public void sharePickersNameTheFilesWhateverTheColourIds() throws Exception {
        DaoManager dao = DaoManager.getInstance(app.front());
        List<IdphotoColorBean> colours = new ArrayList<>();
        List<Long> ids = new ArrayList<>();
        for (IdphotoColor colour : dao.getIdphotoColorLists(null)) {
            IdphotoColorBean bean = new IdphotoColorBean();
            // The beans keep the cloud ids, so the re-added rows get new local ids but the same
            // cloud ids.
            bean.setId(colour.getCloudId());
            bean.setVal(colour.getVal());
            bean.setName(colour.getName());
            colours.add(bean);
            ids.add(colour.getId());
        }
        dao.delIdphotoColor(ids);
        dao.setIdphotoColorData(colours);
        IdphotoOrder order = app.order(8, 1, "a");
        app.server.markPaid(order.getNo());
        details(order, 4);
        // the photo with background, then the original
        for (String kind : new String[]{"保存到相册", "分享"}) {
            app.click("分享");
            app.click("继续分享");
            app.click(kind);
            app.until(() -> app.shows("红色"));
            app.click("红色");
            // The newest entry, since each pass adds one chooser.
            Intent share = app.outside.get(app.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
            // With either kind, red still names a-3.jpeg after the resync.
            assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/a-3.jpeg"));
        }
    }

    @Test
    public void miniProgramGetsTheUploadedCoverFirst() throws Exception {
        IdphotoOrder order = app.order(8, 0, "a");
        app.server.markPaid(order.getNo());
        details(order, 4);
        app.click("保存");
        app.click("前往小程序");
        // exImgUrl is set only after the upload and the server's reply, so the test waits on it.
        app.until(() -> DaoManager.getInstance(app.front()).getIdphotoOrder(order.getId()).getExImgUrl() != null);
        // the cover is in the object store and the server keeps its address for the mini program;
        // the request that opens it then goes to WeChat, which isn't installed here
        String url = DaoManager.getInstance(app.front()).getIdphotoOrder(order.getId()).getExImgUrl();
        assertTrue(url, url.endsWith("/orig/" + DateUtils.today() + "/a.png"));
        // the cover it sent is a scaled copy: the order's cut-out keeps its size
        assertEquals(300, BitmapFactory.decodeFile(PathConfig.orderCutPath + "a.png").getWidth());
    }
}
