/*
 * Runs the order list reached from Home's my tab through OrderApp, which drives the whole app on
 * Robolectric against local test servers. Each test makes orders with app.order, opens the list,
 * and checks rows, dialogs, started intents, database status and files in the object store. Rows
 * are read by laying the ListView out by hand. Every action is followed by app.settle or
 * app.until, so replies, timers and started or finished activities are handled before any
 * assertion. The upload tests compare the middle pixel of the stored copy with that of the local
 * cut-out.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.event.IdphotoEvent;
import com.telririx.first.idphoto.event.PrintEvent;
import com.telririx.lib.utils.DateUtils;
import com.telririx.photolib.utils.ImageUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** My orders, from Home's "my" tab. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyOrderActivityTest {

    /**
     * A new OrderApp for each test, since JUnit builds a fresh instance of the class for every
     * test method.
     */
    private final OrderApp app = new OrderApp();

    /**
     * Every test starts at Home with the agreement accepted and the spec, print list and couriers
     * already synced.
     */
    @Before
    public void open() throws Exception {
        app.open();
    }

    /**
     * Destroys each activity left on OrderApp's stack and stops the servers, so nothing carries
     * into the next test.
     */
    @After
    public void close() {
        app.close();
    }

    /**
     * Each click settles, so the list activity is already in front when it is cast.
     */
    private MyOrderActivity openList() throws Exception {
        app.click(R.id.btnMy);
        app.click(R.id.tvOrder);
        return (MyOrderActivity) app.front();
    }

    /**
     * Robolectric creates no ListView children until layout runs, so the list is measured
     * unspecified and laid out 1080 by 4000 pixels, tall enough for the four rows used here; index
     * is then both the child and the adapter position.
     */
    private View row(MyOrderActivity list, int index, int id) {
        ListView lv = list.findViewById(R.id.lvOrder);
        lv.measure(0, 0);
        lv.layout(0, 0, 1080, 4000);
        return lv.getChildAt(index).findViewById(id);
    }

    @Test
    public void listsOrdersNewestFirstAndActsOnARow() throws Exception {
        MyOrderActivity list = openList();
        assertEquals(View.VISIBLE, list.findViewById(R.id.emptyView).getVisibility());
        assertTrue(app.shows("您还没有订单"));

        IdphotoOrder photo = app.order(8, 0, "a");
        // Keeps the orders more than a second apart, so the print order b, made last, sorts first.
        Thread.sleep(1100);
        IdphotoOrder print = app.order(9, 0, "b");
        // The list shows new orders only after a refresh.
        list.onRefresh();
        app.settle();
        assertEquals(View.GONE, list.findViewById(R.id.emptyView).getVisibility());
        // Row 0 is the newer print order (type 9), row 1 the electronic-photo order (type 8).
        assertEquals("一寸冲印", ((TextView) row(list, 0, R.id.tvOrderName)).getText().toString());
        assertEquals("一寸电子照", ((TextView) row(list, 1, R.id.tvOrderName)).getText().toString());

        // each IdphotoEvent type reloads the list
        for (int type : new int[]{40001, 40002}) {
            Thread.sleep(1100);
            app.order(8, 0, "e" + type);
            IdphotoEvent event = new IdphotoEvent();
            event.setType(type);
            EventBus.getDefault().post(event);
            // Each pass adds a type-8 order that is newest, so afterwards the rows run e40002,
            // e40001, print, photo; this is why the clicks below use rows 2 and 3.
            app.settle();
        }
        // Two orders from before the loop plus one per event gives 4.
        assertEquals(4, ((ListView) list.findViewById(R.id.lvOrder)).getAdapter().getCount());

        // The right header button opens the validity notice, and 确定 closes it before the rows are
        // clicked.
        app.click(R.id.tvAppRight);
        assertTrue(app.shows("订单有效期限为3个月，付费电子照订单请尽快保存！"));
        app.click("确定");

        // a row opens its details by type; pay opens the payment of that order
        row(list, 2, R.id.rlOrderContainer).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next settle does not start
        // the details screen and the list stays in front.
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderPrintDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) print.getId(), next.getLongExtra("id", 0));
        // Row 3 is the photo order, and its see-order button opens the photo details with the same
        // id extra.
        row(list, 3, R.id.tvSeeOrder).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderPhotoDetailsActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) photo.getId(), next.getLongExtra("id", 0));
        // The pay button passes the id under orderId rather than id.
        row(list, 3, R.id.tvPay).performClick();
        next = shadowOf(list).getNextStartedActivity();
        assertEquals(OrderPayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals((long) photo.getId(), next.getLongExtra("orderId", 0));

        // cancel asks first, then marks the order cancelled
        row(list, 3, R.id.tvCancel).performClick();
        // Settling lets the confirmation dialog appear.
        app.settle();
        assertTrue(app.shows("您确定要取消此订单吗？"));
        app.click("确定");
        // Status 2 is the cancelled state, and row 3 shows 已取消 without onRefresh being called.
        assertEquals(2, (int) DaoManager.getInstance(list).getIdphotoOrder(photo.getId()).getStatus());
        assertEquals("已取消", ((TextView) row(list, 3, R.id.tvOrderStatus)).getText().toString());
    }

    @Test
    public void courierInfoComesFromTheServerThenTheDatabase() throws Exception {
        IdphotoOrder print = app.order(9, 0, "b");
        // paid here (as the pay screen records it) but not yet on the server: nothing shipped
        DaoManager.getInstance(app.front()).updateIdphotoOrderStatus(print.getCloudId(), 1);
        MyOrderActivity list = openList();
        app.click("查看物流");
        // While the server does not count the order paid, the dialog says it is being packed and
        // offers no copy button.
        assertTrue(app.shows("订单正在努力打包中,请耐心等待!"));
        assertFalse(app.shows("复制"));
        app.click("确定");

        // Once the server counts the order paid, its reply carries the courier, whose number is
        // 880000000000 plus the order's cloud id; a cloud id of 5 would give 880000000005.
        app.server.markPaid(print.getNo());
        String courier = "顺丰速运:" + (880000000000L + print.getCloudId());
        // The first look reads the server and stores the number; the second runs after the server
        // has been stopped.
        for (int i = 0; i < 2; i++) {
            app.click("查看物流");
            assertTrue(app.shows("物流快递：顺丰速运\n快递单号：" + (880000000000L + print.getCloudId()) + "\n请自行查看物流状态"));
            app.click("复制");
            ClipboardManager clipboard = (ClipboardManager) list.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(courier, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            // Clearing the clipboard makes the second look prove that it copied again.
            clipboard.clearPrimaryClip();
            // the number is kept in the database now: the second look needs no server
            app.server.stop();
        }
    }

    @Test
    public void aCourierMissingHereShowsNoCourierDialog() throws Exception {
        IdphotoOrder print = app.order(9, 0, "b");
        DaoManager dao = DaoManager.getInstance(app.front());
        dao.updateIdphotoOrderStatus(print.getCloudId(), 1);
        app.server.markPaid(print.getNo());
        MyOrderActivity list = openList();
        // Dropped after the list has loaded, so only the courier lookup at click time sees the
        // empty table.
        app.dropCouriers(); // the table lacks the courier of the server's reply
        app.click("查看物流");
        assertFalse(app.shows("复制"));
        // Besides the missing copy button, nothing was started over the list.
        assertTrue(app.front() == list);
    }

    /**
     * Paying from the list with Home alive: an order the server already counts as paid (pay-URL
     * reply 80024) and one paid at the cashier ("支付已完成", the status query says paid). Each becomes
     * paid, loses its watermark copies, and Home uploads a scaled copy of its clean cut-out to the
     * object store, leaving the cut-out as it is.
     */
    @Test
    public void paidPrintOrdersHandHomeTheirCleanCopy() throws Exception {
        IdphotoOrder atCashier = app.order(9, 0, "c");
        Thread.sleep(1100);
        // Made later, so paidBefore is row 0 and atCashier row 1 in the loop below.
        IdphotoOrder paidBefore = app.order(9, 0, "d");
        app.server.markPaid(paidBefore.getNo());
        // Grey images at both watermark paths of c and d; the paid flow must delete them, and
        // their grey differs from the cut-out's centre colour.
        Bitmap watermarked = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888);
        watermarked.eraseColor(Color.GRAY);
        for (String name : new String[]{"c", "d"}) {
            ImageUtils.writeFile(PathConfig.orderCutWatermarkPath + name + ".png", watermarked);
            ImageUtils.writeFile(PathConfig.orderWatermarkPhotoPath + name + ".png", watermarked);
        }
        MyOrderActivity list = openList();
        for (IdphotoOrder order : new IdphotoOrder[]{paidBefore, atCashier}) {
            row(list, order == paidBefore ? 0 : 1, R.id.tvPay).performClick();
            app.settle();
            // btnOrder on the pay screen asks for payment; for paidBefore the server already
            // counts it paid, so no cashier step follows.
            app.click(R.id.btnOrder);
            if (order == atCashier) {
                // The server is told only now, then the cashier page in front is finished so the
                // pay screen resumes and its 支付已完成 prompt can query the status.
                app.server.markPaid(order.getNo());
                app.front().finish(); // back from the cashier page
                app.settle();
                app.click("支付已完成");
            }
            String name = order.getOrderInfos().get(0).getIdphotoName();
            // The cut-out is read as a file URL, so centre treats it the same way as the stored
            // copy.
            URL clean = new File(PathConfig.orderCutPath + name + ".png").toURI().toURL();
            URL stored = new URL(app.standIns.store.endpoint() + "/idphoto-img/" + list.getPackageName()
                    + "/orig/" + DateUtils.today() + "/" + name + ".png");
            // the copy shows the cut-out in its middle, not the watermark copies' grey
            app.until(() -> centre(stored) == centre(clean));
            assertTrue(app.front() instanceof OrderPrintDetailsActivity);
            assertEquals(1, (int) DaoManager.getInstance(list).getIdphotoOrder(order.getId()).getStatus());
            assertFalse(new File(PathConfig.orderCutWatermarkPath + name + ".png").exists());
            assertFalse(new File(PathConfig.orderWatermarkPhotoPath + name + ".png").exists());
            assertEquals(centre(clean), centre(stored));
            // The cut-out keeps its 300-pixel width, so the scaled copy was made apart from it.
            assertEquals(300, BitmapFactory.decodeFile(PathConfig.orderCutPath + name + ".png").getWidth());
            // Finishing the print details and settling pops OrderApp's stack back to the list for
            // the next order.
            app.front().finish();
            app.settle();
        }
    }

    /** Two print events at once (as two pay screens post them): Home uploads each order's own photo. */
    @Test
    public void homeUploadsThePhotoOfEachPrintEvent() throws Exception {
        IdphotoOrder first = app.order(9, 0, "c");
        Thread.sleep(1100);
        IdphotoOrder second = app.order(9, 0, "d");
        // Both events are posted before any upload runs, each with its own id and cut-out path, so
        // c.png and d.png must both appear in the store.
        for (IdphotoOrder order : new IdphotoOrder[]{first, second}) {
            PrintEvent event = new PrintEvent();
            event.setId(order.getId() + "");
            event.setPath(PathConfig.orderCutPath + order.getOrderInfos().get(0).getIdphotoName() + ".png");
            EventBus.getDefault().post(event);
        }
        Thread.sleep(500); // both reach Home's event thread before its uploads run on the main thread
        for (String name : new String[]{"c", "d"}) {
            // No screen was opened, so the front activity here is still Home.
            URL stored = new URL(app.standIns.store.endpoint() + "/idphoto-img/" + app.front().getPackageName()
                    + "/orig/" + DateUtils.today() + "/" + name + ".png");
            // read gives null until the object exists, and until returns after about 15 s even if
            // it never does, hence the assertion after it.
            app.until(() -> read(stored) != null);
            assertTrue(read(stored) != null);
        }
    }

    /** The colour at the middle of the image read from there, or 0 without one. */
    private static int centre(URL from) {
        byte[] bytes = read(from);
        Bitmap image = bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        // A missing or undecodable image gives 0, which no real centre colour of the cut-out
        // equals.
        return image == null ? 0 : image.getPixel(image.getWidth() / 2, image.getHeight() / 2);
    }

    private static byte[] read(URL from) {
        // Any IOException, for example an object not yet in the store, yields null, and
        // try-with-resources closes the stream either way.
        try (InputStream in = from.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }
}
