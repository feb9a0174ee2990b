package com.telririx.first.idphoto.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.config.PathConfig;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.dao.Express;
import com.telririx.first.idphoto.dao.IdphotoOrder;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.OrderInfoBean;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.photolib.utils.ImageUtils;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.backend.BackendServer;

/**
 * Test helper for the order screens: runs the app from its launcher against the stand-ins, keeps
 * the started activities as a back stack (a finished one returns to the one below, which resumes),
 * and makes orders as IdphotoSaveActivity (type 8) and IdphotoPrintActivity (type 9) make them.
 */
final class OrderApp {

    /** Cloud id of the catalogue's 一寸 spec (colours 1,2,3, print spec 1), and its blue. */
    static final long SPEC = 90669375583637504L, BLUE = 2;

    StandIns standIns;
    BackendServer server;
    /**
     * The top of the deque is the screen in front.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /** Intents for other apps (share chooser, settings), newest last. */
    final List<Intent> outside = new ArrayList<>();

    /** Starts the stand-ins and the app, accepts the agreement and waits for Home's sync. */
    OrderApp open() throws Exception {
        // Static user and project state is cleared so an earlier test's values do not carry over.
        UserContact.userBean = null;
        UserContact.projectBean = null;
        standIns = new StandIns();
        server = standIns.backend;
        start(new Intent(RuntimeEnvironment.getApplication(), StartActivity.class));
        front().findViewById(R.id.btnAgreeYes).performClick();
        // Home has synced once the 一寸 spec, the print specs and the couriers are all in the
        // database.
        until(() -> {
            DaoManager db = DaoManager.getInstance(front());
            return front() instanceof HomeActivity && db.getIdphotoByCloudID(SPEC) != null
                    && db.getIdphotoPrintLists().size() > 0 && db.getExpresses().size() > 0;
        });
        return this;
    }

    void close() {
        while (!stack.isEmpty()) stack.pop().pause().stop().destroy();
        standIns.stop();
    }

    Activity front() {
        return stack.peek().get();
    }

    void start(Intent intent) throws Exception {
        // The screen below is paused before the new one is set up, as on a device.
        if (!stack.isEmpty()) stack.peek().pause();
        // Needs an explicit intent. until sends intents without a component to outside instead of
        // here.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        stack.push(Robolectric.buildActivity(cls, intent).setup());
    }

    /** Lets replies arrive and timers run, following started and finished activities. */
    void settle() throws Exception {
        until(() -> true);
    }

    /** Settles, then goes on until done holds (for work on the app's own threads), at most ~15 s. */
    void until(BooleanSupplier done) throws Exception {
        // At least 30 rounds always run, then up to 360 while done is false. 360 rounds of 40 ms
        // real sleep is about 14.4 s. Each round moves the main looper 100 ms.
        for (int i = 0; i < 30 || (i < 360 && !done.getAsBoolean()); i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // One transition per round: an outside intent, a new screen, or popping a finished
            // one.
            Intent next = shadowOf(front()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                outside.add(next);
            } else if (next != null) {
                start(next);
            } else if (front().isFinishing() && stack.size() > 1) {
                stack.pop().pause().stop().destroy();
                // The revealed screen resumes so its onResume work runs.
                stack.peek().resume();
            }
        }
    }

    /** The text of a view of the screen in front. */
    String text(int id) {
        return ((TextView) front().findViewById(id)).getText().toString();
    }

    void click(int id) throws Exception {
        front().findViewById(id).performClick();
        settle();
    }

    /** Clicks the shown view (a popup's button, a row's button) whose text is the given one. */
    void click(String text) throws Exception {
        View v = find(front().getWindow().getDecorView(), text);
        if (v == null) throw new AssertionError("no \"" + text + "\" on " + front().getClass().getSimpleName());
        for (View p = v; p.getParent() instanceof View; p = (View) p.getParent()) {
            // A row view with no click listener of its own is clicked through its AdapterView, so
            // the item click listener fires.
            if (p.getParent() instanceof AdapterView && !v.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) p.getParent();
                list.performItemClick(p, list.getPositionForView(p), 0);
                settle();
                return;
            }
        }
        v.performClick();
        settle();
    }

    boolean shows(String text) {
        return find(front().getWindow().getDecorView(), text) != null;
    }

    private static View find(View v, String text) {
        // Hidden views and everything under them never match.
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) return v;
        if (v instanceof ViewGroup) {
            // Children are searched last to first, so the one drawn on top wins when texts repeat.
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The courier list request failed: the local courier table is empty. */
    void dropCouriers() {
        DaoManager dao = DaoManager.getInstance(front());
        List<Long> couriers = new ArrayList<>();
        for (Express express : dao.getExpresses()) couriers.add(express.getId());
        // Removes every courier row by id.
        dao.delExpresses(couriers);
    }

    /**
     * A guest order of the 一寸 spec on blue (exType 1: with the multi-background package): the
     * signed create request, the local order and info row, and its cut-out and photo files.
     */
    IdphotoOrder order(int type, int exType, String name) throws Exception {
        Map<String, String> params = new HashMap<>();
        params.put("type", "" + type);
        params.put("keyId", "" + SPEC);
        params.put("source", "证件照VO");
        params.put("exId", "" + BLUE);
        if (exType == 1) params.put("exType", "1");
        if (type == 9) {
            params.put("buyNum", "1");
            params.put("name", "张三");
            params.put("mobile", "13800138000");
            params.put("addr", "北京市 北京市 东城区&039长安街1号");
        }
        // state is derived from this code and timestamp, which are sent with it.
        String code = SharedUtils.getPhotoID(front()), ts = System.currentTimeMillis() / 1000 + "";
        params.put("sys", "android");
        params.put("timestamp", ts);
        params.put("state", NativeUtils.getProjectState(code, ts));
        params.put("codeId", code);
        OrderInfoBean data = BaseActivity.createApi(server.url()).createOrder(front().getPackageName(), params).execute().body().getData();
        DaoManager dao = DaoManager.getInstance(front());
        IdphotoOrder order;
        if (type == 8) {
            // The photo order totals 9.9, or 14.9 with the multi-background package.
            order = dao.updateOrderTotal(dao.createOrder(data, 0), 9.9f + (exType == 1 ? 5 : 0));
            dao.addIdphotoOrderInfo(order.getId(), exType, 1, name, 8, SPEC, BLUE, null);
        } else {
            order = dao.createPrintOrder(data, 0);
            dao.addIdphotoOrderInfo(data, order.getId(), name);
            order = dao.updateOrderTotal(order, 9.9f);
        }
        // Opaque oval on a transparent 300 x 420 cut-out. The photo is that cut-out at 295 x 413
        // on #438edb.
        Bitmap cut = Bitmap.createBitmap(300, 420, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(230, 190, 160));
        new Canvas(cut).drawOval(60, 40, 240, 420, paint);
        ImageUtils.writeFile(PathConfig.orderCutPath + name + ".png", cut);
        ImageUtils.writeFile(PathConfig.orderPhotoPath + name + ".png",
                ImageUtils.generateInchOneBitmap(cut, 295, 413, Color.parseColor("#438edb")));
        return order;
    }
}
