/*
 * Checks the details screen of print orders, started from the order list or directly with an order
 * id. Tests make type-9 orders named by a fresh key through OrderApp and mark some paid on the
 * test server. They then check the buttons each status shows, the address and count edits written
 * before paying, the courier copy, the saved photo file and the share intent.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.lib.utils.KeyUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

/** The details of a print order (type 9). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OrderPrintDetailsActivityTest {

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
     * Visibility of a view on the screen in front.
     */
    private int shown(int id) {
        return app.front().findViewById(id).getVisibility();
    }

    @Test
    public void addressAndCountChangeBeforePaying() throws Exception {
        IdphotoOrder order = app.order(9, 0, KeyUtils.getKey());
        app.click(R.id.btnMy);
        app.click(R.id.tvOrder);
        app.click(R.id.rlOrderContainer);
        assertTrue(app.front() instanceof OrderPrintDetailsActivity);
        // An unpaid order offers address change, cancel and pay.
        assertEquals("修改地址", app.text(R.id.tvAlterAddr));
        assertEquals(View.VISIBLE, shown(R.id.tvCancelOrder));
        assertEquals("去支付", app.text(R.id.tvPay));
        // The order was sent with &039 between district and street, and the screen shows a space
        // there.
        assertEquals("北京市 北京市 东城区 长安街1号", app.text(R.id.tvDetailsAddr));

        // AddAddrActivity edits only the detail line; saving finishes it, and settling resumes the
        // details with the new address.
        app.click(R.id.tvAlterAddr);
        assertTrue(app.front() instanceof AddAddrActivity);
        ((EditText) app.front().findViewById(R.id.etAddrDetails)).setText("长安街2号");
        app.click(R.id.btnSave);
        assertTrue(app.front() instanceof OrderPrintDetailsActivity);
        assertEquals("北京市 北京市 东城区 长安街2号", app.text(R.id.tvDetailsAddr));

        // Two copies cost ¥15.84, not twice 9.9, and paying writes both the count and that total
        // to the order.
        app.click(R.id.ibtnPlus);
        assertEquals("2", app.text(R.id.tvTypeNum));
        assertEquals("¥15.84", app.text(R.id.tvTotal));
        app.click(R.id.tvPay);
        IdphotoOrder stored = DaoManager.getInstance(app.front()).getIdphotoOrder(order.getId());
        assertEquals(2, stored.getOrderInfos().get(0).getNum());
        assertEquals(15.84f, stored.getTotal(), 0.001f);
        assertTrue(app.front() instanceof OrderPayActivity);
        assertEquals((long) order.getId(), app.front().getIntent().getLongExtra("orderId", 0));
    }

    @Test
    public void buttonsFollowTheStatus() throws Exception {
        DaoManager dao = DaoManager.getInstance(app.front());
        IdphotoOrder unpaid = app.order(9, 0, KeyUtils.getKey()), cancelled = app.order(9, 0, KeyUtils.getKey());
        dao.updateIdphotoOrderStatus(cancelled.getCloudId(), 2);

        app.start(new Intent(app.front(), OrderPrintDetailsActivity.class).putExtra("id", cancelled.getId()));
        app.settle();
        assertEquals("修改地址", app.text(R.id.tvAlterAddr));
        // A cancelled order still offers the address change, but no cancel.
        assertEquals(View.GONE, shown(R.id.tvCancelOrder));
        assertEquals("重新提交", app.text(R.id.tvPay));

        app.start(new Intent(app.front(), OrderPrintDetailsActivity.class).putExtra("id", unpaid.getId()));
        app.settle();
        // Cancelling asks first, then sets status 2 and switches the buttons in place.
        app.click(R.id.tvCancelOrder);
        assertTrue(app.shows("您确定要取消当前订单吗？"));
        app.click("确定");
        assertEquals(2, (int) dao.getIdphotoOrder(unpaid.getId()).getStatus());
        assertEquals(View.GONE, shown(R.id.tvCancelOrder));
        assertEquals("重新提交", app.text(R.id.tvPay));
    }

    @Test
    public void aPaidOrderShowsItsCourierAndSavesAndSharesItsPhoto() throws Exception {
        String name = KeyUtils.getKey();
        IdphotoOrder order = app.order(9, 0, name);
        app.server.markPaid(order.getNo());
        // the first look takes the payment and courier over from the server, a second look reads them here
        for (int i = 0; i < 2; i++) {
            // The second start stacks a new details screen over the first, so the checks below
            // read the one that used the stored data.
            app.start(new Intent(app.front(), OrderPrintDetailsActivity.class).putExtra("id", order.getId()));
            app.settle();
        }
        assertEquals("分享", app.text(R.id.tvAlterAddr));
        assertEquals("查看物流", app.text(R.id.tvCancelOrder));
        assertEquals("保存", app.text(R.id.tvPay));
        // A paid order's count can no longer be changed.
        assertEquals(View.GONE, shown(R.id.ibtnPlus));

        // The courier dialog copies courier name and number, which the server gives as
        // 880000000000 plus the cloud id.
        app.click(R.id.tvCancelOrder);
        app.click("复制");
        ClipboardManager clipboard = (ClipboardManager) app.front().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("顺丰速运:" + (880000000000L + order.getCloudId()), clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        app.click(R.id.tvPay);
        app.click("继续保存");
        app.click("保存到相册");
        app.until(() -> app.shows("已保存本地Pictures文件下"));
        // The folder holds exactly one file, named 1 followed by the key from its third character,
        // so a key abcd would give 1cd.png.
        String[] saved = new File(PathConfig.picturePath + order.getNo()).list();
        assertEquals("[1" + name.substring(2) + ".png]", Arrays.toString(saved));
        assertTrue(app.shows("已保存本地Pictures文件下"));
        app.click("确定");

        // On a paid order this button is 分享.
        app.click(R.id.tvAlterAddr);
        app.click("继续分享");
        app.click("保存到相册");
        // Waits until the share chooser has been started.
        app.until(() -> !app.outside.isEmpty());
        Intent share = app.outside.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("/" + order.getNo() + "/" + name + ".png"));
    }

    @Test
    public void aCourierMissingHereShowsNoCourierDialog() throws Exception {
        IdphotoOrder order = app.order(9, 0, KeyUtils.getKey());
        app.server.markPaid(order.getNo());
        app.dropCouriers(); // the table lacks the order's courier
        // the first look has the server's courier, a second the stored one
        for (int i = 0; i < 2; i++) {
            app.start(new Intent(app.front(), OrderPrintDetailsActivity.class).putExtra("id", order.getId()));
            app.settle();
            // Both the server's courier on the first look and the stored one on the second miss
            // the emptied table, so neither shows a copy button.
            app.click(R.id.tvCancelOrder);
            assertFalse(app.shows("复制"));
        }
    }
}
