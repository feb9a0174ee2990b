/*
 * Checks the app's first start under Robolectric. StartActivity shows the privacy panel; agreeing
 * saves the agreement and the pay page address from the config request and starts Home, while
 * declining finishes with none of these saved. start() gives each test fresh StandIns servers and
 * signed-out static UserContact state, and stop() shuts the servers down. A second launch in the
 * same test checks that the saved agreement hides the panel and that a stored user gets a fresh
 * session.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** First start: the privacy panel, agree or decline, the start and config requests, then Home. */
@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {

    private StandIns servers;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        // Both statics are cleared because the tests wait for them to become non-null.
        UserContact.userBean = null;
        UserContact.projectBean = null;
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void agreeingSavesConfigAndOpensHomeAndLaterLaunchSkipsPanel() throws Exception {
        StartActivity first = Robolectric.buildActivity(StartActivity.class).setup().get();
        assertEquals(View.VISIBLE, first.findViewById(R.id.rlPrivacy).getVisibility());
        first.findViewById(R.id.btnAgreeYes).performClick();
        Intent home = settle(() -> UserContact.projectBean != null);
        assertTrue(SharedUtils.getAgreement(app));
        // The pay page address is built from the backend's URL by the config reply and kept in
        // SharedUtils.
        assertEquals(servers.backend.url() + "pay/h5/wxpay.html", SharedUtils.getWxPayUrl(app));
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(first.isFinishing());

        // a user signed in earlier: the later start sends the signed unionid and gets a fresh session
        UserBean user = servers.login("wx-code-1");
        // Stores the signed-in user as JSON, as the later start reads it.
        SharedUtils.setUserInfo(app, new Gson().toJson(user));

        StartActivity later = Robolectric.buildActivity(StartActivity.class).setup().get();
        // The agreement saved by the first start hides the panel, and the start requests go out
        // without a click.
        assertEquals(View.GONE, later.findViewById(R.id.rlPrivacy).getVisibility());
        home = settle(() -> UserContact.userBean != null);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(user.getUnionid(), UserContact.userBean.getUnionid());
        // Same unionid with a different token: the stored session was replaced, not reused.
        assertNotEquals(user.getToken(), UserContact.userBean.getToken());
    }

    @Test
    public void decliningClosesAndSavesNothing() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.tvAgreeNo).performClick();
        // A condition that never holds runs all 40 rounds; null means declining started no
        // activity.
        assertNull(settle(() -> false));
        assertTrue(start.isFinishing());
        assertFalse(SharedUtils.getAgreement(app));
        assertTrue(TextUtils.isEmpty(SharedUtils.getWxPayUrl(app)));
    }

    /** Lets replies and delayed messages run (up to 4 s of app time) until done; the activity started. */
    private static Intent settle(BooleanSupplier done) throws InterruptedException {
        Intent started = null;
        // Stops only once an activity has started and done holds; 40 rounds of 100 ms give 4 s of
        // app time. Started activities are read from the application's shadow.
        for (int i = 0; i < 40 && (started == null || !done.getAsBoolean()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (started == null) started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        return started;
    }
}
