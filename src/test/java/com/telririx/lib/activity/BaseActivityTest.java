/*
 * Drives BaseActivity through the minimal Screen subclass. The first test points requests at a
 * local HttpServer through the idphoto.server system property and sends a sign-out call with the
 * submit loading mode. It then polls the main looper until the reply reaches onSuccess and checks
 * the token header, the loading popup and the posted ExpiredEventMsg. The second test checks
 * showDialog's confirm path and an XPopup confirm with autoDismiss off. popup and click find shown
 * popups and their buttons by walking the view tree.
 */
package com.telririx.lib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.sun.net.httpserver.HttpServer;
import com.telririx.first.idphoto.view.TipsLoadingView;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.event.ExpiredEventMsg;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

/** The base screen's request path (server setting, token header, loading, reply routing) and its dialogs. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    private HttpServer server;
    /**
     * Each entry is the request path and its "token" header joined by a space; the server's
     * handler thread fills it.
     */
    private final List<String> requests = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // Answers every request as the backend does for an expired login token.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath() + " " + exchange.getRequestHeaders().getFirst("token"));
            // The reply is HTTP 200 with stateCode 4444 in the body, so it comes back as a normal
            // success and expiry is only visible in the body.
            byte[] body = "{\"stateCode\":4444,\"msg\":\"登录已过期\"}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        // Port 0 lets the system choose a free port; the actual port is read back from getAddress
        // for the server setting.
        System.setProperty("idphoto.server", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        server.stop(0);
        System.clearProperty("idphoto.server");
        // Cleared so the login token set in one test does not carry into the next.
        UserUtils.token = null;
    }

    @Test
    public void expiredTokenReplyGoesToOnSuccessAndPostsExpiredEvent() throws Exception {
        // With no user bean and token-1 set, the request is expected to carry token-1 in its
        // header.
        UserContact.userBean = null;
        UserUtils.token = "token-1";
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        ExpiredListener listener = new ExpiredListener();
        EventBus.getDefault().register(listener);
        try {
            screen.sendParams(screen.apiAskService.signOut(), LoadingConfig.SUBMITLOAD);
            // The loading popup is already on screen right after sendParams, before any reply has
            // come in.
            assertNotNull(popup(screen, TipsLoadingView.class));
            // Up to 500 rounds of a 10 ms sleep and a main-looper idle, about five seconds, so the
            // reply can be delivered to onSuccess on the main thread.
            for (int i = 0; i < 500 && screen.reply == null; i++) {
                Thread.sleep(10);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // signOut maps to this path, and the header carries the value of UserUtils.token.
            assertEquals("/comm/v1/user/auth/exit/login token-1", requests.get(0));
            assertEquals(LoadingConfig.SUBMITLOAD, screen.replyLoading);
            assertEquals(4444, ((CommonBean) screen.reply.body()).getStateCode());
            // The reply's stateCode of 4444 comes back as the type of exactly one ExpiredEventMsg.
            assertEquals(1, listener.events.size());
            assertEquals(4444, listener.events.get(0).getType());
            // Once the reply is handled, the loading popup is no longer attached to the decor
            // view.
            assertEquals(null, popup(screen, TipsLoadingView.class));
        } finally {
            EventBus.getDefault().unregister(listener);
        }
    }

    @Test
    public void confirmPopupCallsItsListenerAndClosesUnlessAutoDismissIsOff() {
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
        // Clicking the confirm text both calls onDialogConfirm and removes the popup.
        screen.showDialog("账户禁止提醒", "账户已被禁止使用", "取消", "联系客服", Color.RED);
        BasePopupView dialog = popup(screen, BasePopupView.class);
        click(dialog, "联系客服");
        assertTrue(screen.confirmed);
        assertEquals(null, popup(screen, BasePopupView.class));

        final int[] confirms = {0};
        // With autoDismiss off, a confirm click runs the listener but the popup stays shown; the
        // cancel click closes it.
        BasePopupView kept = new XPopup.Builder(screen).autoDismiss(false).asConfirm("操作提醒", "您确定要放弃当前操作吗？",
                new OnConfirmListener() {
                    @Override
                    public void onConfirm() {
                        confirms[0]++;
                    }
                }).show();
        click(kept, "确定");
        assertEquals(1, confirms[0]);
        assertTrue(kept.isShow());
        click(kept, "取消");
        assertFalse(kept.isShow());
    }

    /** The popup of that type shown over the screen, or null. */
    static <T extends View> T popup(android.app.Activity activity, Class<T> type) {
        // Only the decor view's direct children are searched, and the first one of the requested
        // type is returned.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (type.isInstance(decor.getChildAt(i))) return type.cast(decor.getChildAt(i));
        }
        return null;
    }

    /** Clicks the text view showing that text inside the view. */
    static void click(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text also matches. The walk
        // visits every child, so every view with that text is clicked, not only the first.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) click(((ViewGroup) view).getChildAt(i), text);
        }
    }

    public static class Screen extends BaseActivity {
        /**
         * Stays null until onSuccess runs; the first test's polling loop stops when it is set.
         */
        Response reply;
        /**
         * Is -1 before any reply arrives.
         */
        int replyLoading = -1;
        boolean confirmed;

        @Override
        public void setContentView() {
            setContentView(new FrameLayout(this));
        }

        @Override
        public void initViews() {
        }

        @Override
        public void initDatas() {
        }

        @Override
        public void setDatas() {
        }

        @Override
        public void setListener() {
        }

        @Override
        public void onClick(View v) {
        }

        @Override
        public void onSuccess(Response response, int loading) {
            // super.onSuccess runs before the reply is recorded, so BaseActivity's own handling of
            // the reply stays in the path.
            super.onSuccess(response, loading);
            reply = response;
            replyLoading = loading;
        }

        @Override
        protected void onDialogConfirm() {
            confirmed = true;
        }
    }

    public static class ExpiredListener {
        final List<ExpiredEventMsg> events = new ArrayList<>();

        @Subscribe
        public void onExpired(ExpiredEventMsg event) {
            events.add(event);
        }
    }
}
