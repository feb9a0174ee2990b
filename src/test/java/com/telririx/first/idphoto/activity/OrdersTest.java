/*
 * Drives the order screens end to end under Robolectric against the StandIns servers. Each test
 * builds a screen, clicks its views, follows the Intent it starts into the next screen, and ends
 * on the order rows that DaoManager stored. startAtHome must run first: it agrees on
 * StartActivity, opens Home with the Intent it starts, and waits until the catalogue, print list
 * and image storage token are present, which made() and the pay flow rely on. Waits go through
 * next and settle, which sleep in real time so server threads progress and advance the main looper
 * so queued messages run.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.first.idphoto.dao.IdphotoOrderInfo;
import com.telririx.lib.utils.DateUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.photolib.utils.ImageUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * Buy the electronic photo, order prints, pay, addresses: each from the screen that
 * opens it, after a first start (privacy agreed, Home synced with the backend stand-in).
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {

    /** 一寸 in the stand-in's catalogue (print spec 1: 9.9 a sheet), and its colour 蓝色. */
    private static final long SPEC = 90669375583637504L, BLUE = 2;

    /**
     * Created fresh in each startAtHome and stopped in stop(); its backend, store and login answer
     * the screens' requests and let the tests mark orders paid.
     */
    private StandIns servers;
    private final Application app = RuntimeEnvironment.getApplication();
    private DaoManager dao;
    /**
     * Kept for the whole test, because Home does the uploads that the print test checks.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void startAtHome() throws Exception {
        servers = new StandIns();
        // UserContact is static, so it is cleared here; otherwise a user signed in by an earlier
        // test would change order numbers and the login gate.
        UserContact.userBean = null;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnAgreeYes).performClick();
        // Home is built from the Intent that StartActivity starts, once its start request has
        // filled projectBean.
        home = Robolectric.buildActivity(HomeActivity.class, next(start, () -> UserContact.projectBean != null)).setup();
        dao = DaoManager.getInstance(app);
        // Waits up to 10 s of app time for Home's sync: the spec looked up by cloud id, a
        // non-empty print list and the "img" storage token. settle returns silently on timeout, so
        // a slow sync shows up as a later failure.
        settle(() -> dao.getIdphotoByCloudID(SPEC) != null && !dao.getIdphotoPrintLists().isEmpty()
                && SharedUtils.getAliOssStsToken(app, "img") != null);
    }

    @After
    public void stop() {
        if (home != null) home.pause().stop().destroy(); // Home takes the app's events (PrintEvent) until it is gone
        // Servers stop only after Home is destroyed, so Home sends no more requests to them.
        servers.stop();
    }

    @Test
    public void savePrintChooserBuysTheElectronicPhotoWithItsPackage() throws Exception {
        // The chooser is built straight from made()'s extras, as the make flow would start it.
        Activity chooser = Robolectric.buildActivity(IdphotoSavePrintActivity.class, made(IdphotoSavePrintActivity.class)).setup().get();
        chooser.findViewById(R.id.llSave).performClick();
        // A condition that is always true makes next return as soon as the chooser has started any
        // activity.
        Activity save = Robolectric.buildActivity(IdphotoSaveActivity.class, next(chooser, () -> true)).setup().get();
        assertEquals("¥9.9", text(save, R.id.tvTotal));
        save.findViewById(R.id.tvMultiSee).performClick(); // the package's preview: the photo on its 3 colours
        assertEquals(3, ((ViewGroup) save.getWindow().getDecorView().findViewById(R.id.llIdphotos)).getChildCount());
        save.getWindow().getDecorView().findViewById(R.id.ibtnClose).performClick();
        save.findViewById(R.id.ivSelectMultiBg).performClick();
        // 9.9 for the photo plus 5 for the package gives 14.90, shown with two decimals, while the
        // single price above shows as 9.9.
        assertEquals("¥14.90", text(save, R.id.tvTotal)); // one photo and the multi-background package (5)
        save.findViewById(R.id.tvSave).performClick();
        Intent pay = next(save, () -> true);

        assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
        // The pay screen receives only the local order id, which is then read back from the DAO.
        IdphotoOrder order = dao.getIdphotoOrder(pay.getLongExtra("orderId", 0));
        // The save flow stores type 8; the print flow stores 9.
        assertEquals(8, (int) order.getType());
        // With no user signed in the order number starts with T; the login test checks that a
        // user's order starts with U.
        assertTrue(order.getNo().startsWith("T"));
        assertEquals(14.9f, order.getTotal(), 0.001f);
        assertEquals(1, (int) order.getComType());
        IdphotoOrderInfo info = order.getOrderInfos().get(0);
        assertEquals("p1", info.getIdphotoName());
        assertEquals(BLUE, (long) info.getCloudColorId());
        // The cut photo and its watermarked copy are both written under the order folders, named
        // after idphotoName.
        assertTrue(new File(PathConfig.orderCutPath + "p1.png").exists());
        assertTrue(new File(PathConfig.orderWatermarkPhotoPath + "p1.png").exists());
        assertTrue(save.isFinishing());
    }

    @Test
    public void saveAsksForLoginBelowTheVersionGateAndAUserOrdersAsUser() throws Exception {
        // Version 109 is set before the screen opens; the method name calls this below the version
        // gate, and the toast below confirms that saving then needs a signed-in user.
        SharedUtils.setVersion(app, 109);
        Activity save = Robolectric.buildActivity(IdphotoSaveActivity.class, made(IdphotoSaveActivity.class)).setup().get();
        save.findViewById(R.id.tvSave).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity takes the login Intent off the queue, so the later next sees only
        // the pay screen.
        assertEquals(QuickLoginActivity.class.getName(), shadowOf(save).getNextStartedActivity().getComponent().getClassName());

        // No login screen is driven; the user is placed in UserContact directly before saving
        // again.
        login();
        save.findViewById(R.id.tvSave).performClick();
        Intent pay = next(save, () -> true);
        assertTrue(dao.getIdphotoOrder(pay.getLongExtra("orderId", 0)).getNo().startsWith("U"));
    }

    @Test
    public void savePrintChooserOrdersPrintsToTheDefaultAddressAndUploadsBothPhotos() throws Exception {
        Activity chooser = Robolectric.buildActivity(IdphotoSavePrintActivity.class, made(IdphotoSavePrintActivity.class)).setup().get();
        chooser.findViewById(R.id.llPrint).performClick();
        // The controller is kept so the print screen can be stopped and resumed around the address
        // screen, as a real return from it would.
        ActivityController<IdphotoPrintActivity> printing = Robolectric.buildActivity(IdphotoPrintActivity.class, next(chooser, () -> true)).setup();
        Activity print = printing.get();
        // 1 sheet full price, 2 at 80 %, 3 or more at 70 %
        assertEquals("¥9.9", text(print, R.id.tvTotal));
        print.findViewById(R.id.ibtnPlus).performClick();
        // Two sheets at 80 %: 9.9 × 2 × 0.8 = 15.84.
        assertEquals("¥15.84", text(print, R.id.tvTotal));
        print.findViewById(R.id.ibtnPlus).performClick();
        // Three sheets at 70 %: 9.9 × 3 × 0.7 = 20.79.
        assertEquals("¥20.79", text(print, R.id.tvTotal));
        print.findViewById(R.id.tvSubmitPrint).performClick();
        // With no saved address, submitting stops at this toast.
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());

        print.findViewById(R.id.rlAddAddr).performClick();
        Intent addAddr = next(print, () -> true);
        // The print screen is paused and stopped while the address screen is in front, so the
        // restart below shows the saved address on resume.
        printing.pause().stop();
        Activity addr = Robolectric.buildActivity(AddAddrActivity.class, addAddr).setup().get();
        fill(addr, "张三", "13800138000", "幸福路1号");
        pickCity(addr);
        addr.findViewById(R.id.btnSave).performClick();
        // The address screen finishes itself after a successful save; settle waits for that.
        settle(addr::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        printing.restart().start().resume();
        // pickCity took the first province, city and area; the screen shows area and detail joined
        // by a space.
        assertEquals("北京市北京市东城区 幸福路1号", text(print, R.id.tvDetailsAddr));

        print.findViewById(R.id.tvSubmitPrint).performClick();
        Intent payIntent = next(print, () -> true);
        IdphotoOrder order = dao.getIdphotoOrder(payIntent.getLongExtra("orderId", 0));
        // Type 9 marks a print order, and its total is the three-sheet price.
        assertEquals(9, (int) order.getType());
        assertEquals(20.79f, order.getTotal(), 0.001f);
        IdphotoOrderInfo info = order.getOrderInfos().get(0);
        assertEquals(3, (int) info.getNum());
        // The stored row joins the same two parts with the marker &039 instead of a space.
        assertEquals("北京市北京市东城区&039幸福路1号", info.getAddr());

        // Opening payment hands the cut photo to Home, which uploads it; after payment the print photo goes up.
        ActivityController<OrderPayActivity> paying = Robolectric.buildActivity(OrderPayActivity.class, payIntent).setup();
        // %s becomes orig for the cut photo and inch for the print photo, under a folder named by
        // today's date.
        String folder = servers.store.endpoint() + "/idphoto-img/" + app.getPackageName() + "/%s/" + DateUtils.today() + "/p1.png";
        // Polls the store over plain HTTP; status gives -1 on any connection error, so an
        // unreachable store only keeps the loop waiting.
        settle(() -> status(String.format(folder, "orig")) == 200);
        assertEquals(200, status(String.format(folder, "orig")));
        Intent details = payAtCashier(paying, order, "支付已完成");
        assertEquals(OrderPrintDetailsActivity.class.getName(), details.getComponent().getClassName());
        // The print photo is checked only after payment, once the details screen has been started.
        assertEquals(200, status(String.format(folder, "inch")));
    }

    @Test
    public void payScreenOpensTheCashierAndConfirmsUnpaidThenPaid() throws Exception {
        Activity save = Robolectric.buildActivity(IdphotoSaveActivity.class, made(IdphotoSaveActivity.class)).setup().get();
        save.findViewById(R.id.tvSave).performClick();
        Intent payIntent = next(save, () -> true);
        ActivityController<OrderPayActivity> paying = Robolectric.buildActivity(OrderPayActivity.class, payIntent).setup();
        OrderPayActivity pay = paying.get();
        IdphotoOrder order = dao.getIdphotoOrder(payIntent.getLongExtra("orderId", 0));
        // The watermarked cut exists while the order is unpaid; it is deleted after payment, as
        // checked at the end.
        assertTrue(new File(PathConfig.orderCutWatermarkPath + "p1.png").exists());

        pay.findViewById(R.id.rlWxpay).performClick();
        // That app is not installed, so choosing it only toasts; the cashier URL below still
        // carries way=ali.
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.btnOrder).performClick();
        Intent cashier = next(pay, () -> true);
        WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, cashier).setup().get();
        WebView webView = web.findViewById(R.id.webPay);
        assertEquals(servers.backend.url() + "pay/h5/cashier?way=ali&no=" + order.getNo(), shadowOf(webView).getLastLoadedUrl());
        // The cashier's app link is taken over (true) instead of loaded, and the missing app is
        // reported by a toast.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "alipays://platformapi/startapp"));
        assertEquals("未安装支付宝", ShadowToast.getTextOfLatestToast());

        // Back from the cashier without paying: "支付已完成" asks twice, then says it is unpaid.
        paying.pause().stop().restart().start().resume();
        click(pay, "支付已完成");
        settle(() -> "未支付，请重新支付！".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("未支付，请重新支付！", ShadowToast.getTextOfLatestToast());
        // Status 0 is the unpaid order; after payment it becomes 1.
        assertEquals(0, (int) dao.getIdphotoOrder(order.getId()).getStatus());
        assertFalse(pay.isFinishing());

        Intent details = payAtCashier(paying, order, "支付已完成");
        assertEquals(OrderPhotoDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals(1, (int) dao.getIdphotoOrder(order.getId()).getStatus());
        settle(() -> !new File(PathConfig.orderCutWatermarkPath + "p1.png").exists()); // deleted on a thread
        assertFalse(new File(PathConfig.orderCutWatermarkPath + "p1.png").exists());
        // Only the watermarked copy goes; the plain cut photo stays with the paid order.
        assertTrue(new File(PathConfig.orderCutPath + "p1.png").exists());
    }

    @Test
    public void printDetailsChangesTheOrderAddressIntoItsInfoRow() throws Exception {
        // The default address is JSON with name, mobile, area and addr; the print screen submits
        // with it, so no address screen is needed here.
        SharedUtils.setTakeAddr(app, "{\"name\":\"张三\",\"mobile\":\"13800138000\",\"area\":\"北京市北京市东城区\",\"addr\":\"幸福路1号\"}");
        Activity print = Robolectric.buildActivity(IdphotoPrintActivity.class, made(IdphotoPrintActivity.class)).setup().get();
        print.findViewById(R.id.tvSubmitPrint).performClick();
        Intent payIntent = next(print, () -> true);
        OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, payIntent).setup().get();
        // Leaving the pay screen by its back button starts the print order's details.
        pay.findViewById(R.id.rlAppBack).performClick();
        Activity details = Robolectric.buildActivity(OrderPrintDetailsActivity.class, next(pay, () -> true)).setup().get();
        details.findViewById(R.id.tvAlterAddr).performClick();
        Activity addr = Robolectric.buildActivity(AddAddrActivity.class, next(details, () -> true)).setup().get();
        // The area of the order row is filled into the city field, so no city is picked before
        // saving.
        assertEquals("北京市北京市东城区", text(addr, R.id.tvCity));
        fill(addr, "李四", "13900139000", "幸福路2号");
        addr.findViewById(R.id.btnSave).performClick();
        settle(addr::isFinishing);

        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        IdphotoOrderInfo info = dao.getIdphotoOrder(payIntent.getLongExtra("orderId", 0)).getOrderInfos().get(0);
        assertEquals("李四", info.getName());
        assertEquals("13900139000", info.getMobile());
        assertEquals("北京市北京市东城区&039幸福路2号", info.getAddr());

        // an info row that keeps no receiver (the server's reply had none) takes the one entered
        info.setName(null);
        info.setMobile(null);
        info.setAddr(null);
        details.findViewById(R.id.tvAlterAddr).performClick();
        addr = Robolectric.buildActivity(AddAddrActivity.class, next(details, () -> true)).setup().get();
        // The city is picked again here, unlike the first change, where the row's area was filled
        // in.
        pickCity(addr);
        fill(addr, "王五", "13700137000", "幸福路3号");
        addr.findViewById(R.id.btnSave).performClick();
        settle(addr::isFinishing);
        assertEquals("王五", dao.getIdphotoOrder(payIntent.getLongExtra("orderId", 0)).getOrderInfos().get(0).getName());
    }

    @Test
    public void defaultAddressIsCheckedInOrderThenSavedForTheUser() throws Exception {
        login();
        Activity addr = Robolectric.buildActivity(AddAddrActivity.class).setup().get();
        // Each message pairs with the form at the same index; the fields are checked in this
        // order, so each form is valid up to the field it targets.
        String[] says = {"请输入收件人姓名", "请输入收件人手机", "请选择城市地址", "请输入详细地址", "手机号格式错误", "详细地址限制137字以内"};
        // The third form's mobile has 10 digits: it passes the empty check but fails the format
        // check once a city is picked; 138 characters is one over the 137 limit.
        String[][] forms = {{"", "", ""}, {"张三", "", ""}, {"张三", "1380013800", ""}, null,
                {"张三", "1380013800", "幸福路1号"}, {"张三", "13800138000", "路".repeat(138)}};
        for (int i = 0; i < says.length; i++) {
            // A null form keeps the fields as they were and only picks the city, so the next save
            // gets past the city check.
            if (forms[i] == null) {
                pickCity(addr);
            } else {
                fill(addr, forms[i][0], forms[i][1], forms[i][2]);
            }
            // Each failed save shows only its toast and keeps the screen open for the next form.
            addr.findViewById(R.id.btnSave).performClick();
            assertEquals(says[i], ShadowToast.getTextOfLatestToast());
        }
        fill(addr, "张三", "13800138000", "幸福路1号");
        addr.findViewById(R.id.btnSave).performClick();
        settle(addr::isFinishing);
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        // The saved default stores the picked area as its own JSON field.
        assertTrue(SharedUtils.getTakeAddr(app).contains("\"area\":\"北京市北京市东城区\""));
    }

    /**
     * The working files of a made photo "p1" (as the make flow leaves them) and the extras that
     * IdphotoSavePrintActivity gets and passes on.
     */
    private Intent made(Class<? extends Activity> screen) {
        // A 295 × 413 grey bitmap is written as both the matting and its watermarked copy under
        // the name p1.
        Bitmap photo = Bitmap.createBitmap(295, 413, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.GRAY);
        ImageUtils.writeFile(PathConfig.mattingPath + "p1.png", photo);
        ImageUtils.writeFile(PathConfig.mattingWatermarkPath + "p1.png", photo);
        // id and colorId are local row ids looked up by cloud id, so made() works only after
        // startAtHome's sync.
        return new Intent(app, screen).putExtra("id", dao.getIdphotoByCloudID(SPEC).getId())
                .putExtra("colorId", dao.getIdphotoColorByCloudID(BLUE).getId()).putExtra("type", 0)
                .putExtra("idphotoName", "p1").putExtra("isMatting", 1)
                .putExtra("photoPath", PathConfig.photoPath + "p1.jpeg");
    }

    /** Ali pay: to the cashier, where the test's own call pays, back, and the given answer to "paid?". */
    private Intent payAtCashier(ActivityController<OrderPayActivity> paying, IdphotoOrder order, String answer) throws Exception {
        OrderPayActivity pay = paying.get();
        pay.findViewById(R.id.btnOrder).performClick();
        // The cashier page itself is not built; only the start of WebPayActivity is checked.
        assertEquals(WebPayActivity.class.getName(), next(pay, () -> true).getComponent().getClassName());
        paying.pause().stop();
        // The order is marked paid on the backend while the pay screen is stopped, so the answer
        // given after resume finds it paid.
        servers.backend.markPaid(order.getNo());
        paying.restart().start().resume();
        click(pay, answer);
        // Returns whatever the pay screen starts after the answer, such as the order's details
        // screen.
        return next(pay, () -> true);
    }

    private void login() throws Exception {
        // Signs in through the servers' login with a fixed code and puts the returned user in the
        // static UserContact.
        UserContact.userBean = servers.login("wx-code-1");
    }

    private static void fill(Activity addr, String name, String mobile, String details) {
        ((TextView) addr.findViewById(R.id.etName)).setText(name);
        ((TextView) addr.findViewById(R.id.etMobile)).setText(mobile);
        ((TextView) addr.findViewById(R.id.etAddrDetails)).setText(details);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing this text, once it shows (a popup's button). */
    private static void click(Activity a, String text) throws InterruptedException {
        // Views whose text contains the text are collected, including those in a popup on the
        // activity's window.
        ArrayList<View> found = new ArrayList<>();
        settle(() -> {
            a.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            return !found.isEmpty();
        });
        // Only the first match is clicked; if settle timed out with nothing found, get(0) throws
        // IndexOutOfBoundsException.
        found.get(0).performClick();
    }

    /** The city picker (city data fetched if missing), taking the first province, city and area. */
    private static void pickCity(Activity addr) throws InterruptedException {
        // The picker needs the area list in static UserContact, which is filled asynchronously.
        settle(() -> UserContact.listAreas != null);
        addr.findViewById(R.id.rlSelectCity).performClick();
        // The picker's OK button appears only once the picker is open; pressing it accepts the
        // first entries.
        settle(() -> addr.getWindow().getDecorView().findViewById(R.id.tvOk) != null);
        addr.getWindow().getDecorView().findViewById(R.id.tvOk).performClick();
    }

    private static int status(String url) {
        try {
            // Opens a new connection on each call; any exception, including a refused connection,
            // yields -1.
            return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
        } catch (Exception e) {
            return -1;
        }
    }

    /** Lets replies, threads and delayed messages run until the activity starts another and done holds. */
    private static Intent next(Activity from, BooleanSupplier done) throws InterruptedException {
        Intent started = null;
        // Stops only once an activity has started and done holds; 300 rounds of 100 ms is up to 30
        // s of app time.
        for (int i = 0; i < 300 && (started == null || !done.getAsBoolean()); i++) {
            // The real sleep lets server and worker threads run; idleFor then runs main-looper
            // messages due within 100 ms of app time.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Only the first started activity is kept; later ones stay queued in the shadow.
            // Returns null if nothing starts within 300 rounds.
            if (started == null) started = shadowOf(from).getNextStartedActivity();
        }
        return started;
    }

    /** The same until done holds (up to 10 s of app time). */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // 100 rounds of 100 ms give 10 s of app time; if done never holds it returns without
        // failing.
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
