/*
 * Tests of the home screen, run under Robolectric. The first test starts at StartActivity, taps
 * agree, and follows the intent it sends into HomeActivity. It then switches tabs, waits until the
 * background syncs have filled the database and preferences to match the catalogue file, and
 * presses back to check the exit. The second test puts a repair project in place before Home is
 * built and checks the overlay. Each test gets fresh StandIns servers and cleared UserContact
 * statics, and settle polls a condition while moving the main looper forward.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.first.idphoto.fragment.HomeFragment;
import com.telririx.first.idphoto.fragment.MyFragment;
import com.telririx.first.idphoto.utils.ObsUtils;
import com.telririx.lib.bean.ProjectBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.FileReader;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Home shell: tabs, the background syncs, the maintenance overlay, double-back exit. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    /**
     * Made new in start and stopped in stop, so no test reuses another's servers.
     */
    private StandIns servers;

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        // UserContact fields are static and outlive a test in the same JVM. Clearing them means
        // the first test's project can only come from the start flow, and the second test's only
        // from its own setup.
        UserContact.userBean = null;
        UserContact.projectBean = null;
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void homeFromStartSyncsCataloguesSwitchesTabsAndLeavesOnSecondBack() throws Exception {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        start.findViewById(R.id.btnAgreeYes).performClick();
        // A one-element array lets the lambda store the intent, since a lambda can only capture
        // effectively final locals.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the loop keeps the first
        // non-null one it sees.
        settle(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, 100);
        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        // projectBean was null after start, so a value here shows the start flow fetched the
        // project config.
        assertEquals(0, UserContact.projectBean.getRepair());

        // Built with StartActivity's own intent, so Home gets whatever extras that screen sent.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next[0]).setup().get();
        // the stand-in's config asks for no notice: no overlay, the tabs work
        assertEquals(View.GONE, home.findViewById(R.id.updateView).getVisibility());
        assertTrue(shown(home, HomeFragment.class));
        home.findViewById(R.id.btnMy).performClick();
        // Runs the fragment transactions posted to the main looper, so the show and hide state is
        // current before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home, MyFragment.class));
        assertFalse(shown(home, HomeFragment.class));
        assertTrue(home.findViewById(R.id.btnMy).isSelected());
        home.findViewById(R.id.btnHome).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(home, HomeFragment.class));

        // storage token, colours, strategy, print specs and couriers land in the preferences and database
        JsonObject cat = new Gson().fromJson(new FileReader("stubs/server/catalogue.json"), JsonObject.class);
        DaoManager dao = DaoManager.getInstance(home);
        // The syncs reply on other threads, so the test waits until all four results match
        // together, for up to 100 rounds.
        settle(() -> dao.getExpresses().size() == cat.getAsJsonArray("couriers").size()
                && dao.getIdphotoPrintLists().size() == cat.getAsJsonArray("prints").size()
                && dao.getIdphotoColorLists(null).size() == cat.getAsJsonArray("colors").size()
                && ObsUtils.getAliOssStsToken(home, "img", false) != null, 100);
        // Repeated after settle because settle never fails on its own; a timeout shows up here
        // with the actual counts.
        assertEquals(cat.getAsJsonArray("couriers").size(), dao.getExpresses().size());
        assertEquals(cat.getAsJsonArray("prints").size(), dao.getIdphotoPrintLists().size());
        assertEquals(cat.getAsJsonArray("colors").size(), dao.getIdphotoColorLists(null).size());
        assertTrue(ObsUtils.getAliOssStsToken(home, "img", false).getAccessKeyId().startsWith("STS."));
        assertEquals(cat.getAsJsonObject("strategy").getAsJsonArray("man").size(), UserContact.listStrategys.size());
        // The strategy list held in the static must match, byte for byte, the Gson JSON stored in
        // preferences.
        assertEquals(new Gson().toJson(UserContact.listStrategys), SharedUtils.getStrategy(home));

        // back once: a toast and the app stays; after the interval once is again only a toast; twice leaves
        assertTrue(back(home));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Five seconds of app time pass the double-press interval, so the next press counts as a
        // first press again. Resetting ShadowToast ensures the next toast read is a new one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        ShadowToast.reset();
        assertTrue(back(home));
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(shadowOf(home).isTaskMovedToBack());
        // The second press within the interval moves the task to the back rather than finishing
        // it.
        back(home);
        assertTrue(shadowOf(home).isTaskMovedToBack());
    }

    @Test
    public void maintenanceNoticeShowsOverlayAndDisablesTabs() {
        ProjectBean project = new ProjectBean();
        project.setRepair(1);
        project.setRepairDesc("系统维护中");
        project.setRepairTime("22:00-23:00");
        // Set before the build, so the project is already in place when Home is created.
        UserContact.projectBean = project;
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        assertEquals(View.VISIBLE, home.findViewById(R.id.updateView).getVisibility());
        // The overlay text is the description and the time, joined by a newline.
        assertEquals("系统维护中\n22:00-23:00",
                ((android.widget.TextView) home.findViewById(R.id.updateDec)).getText().toString());
        assertFalse(home.findViewById(R.id.btnHome).isEnabled());
        assertFalse(home.findViewById(R.id.btnMy).isEnabled());
    }

    private static boolean back(HomeActivity home) {
        // Sends a back key-down straight to onKeyDown and returns whatever Home answers.
        return home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private static boolean shown(HomeActivity home, Class<? extends Fragment> type) {
        // Checks only the first fragment of the type. If none is found the result is false.
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.isAdded() && !f.isHidden();
        }
        return false;
    }

    /** Lets replies, delayed messages and the database threads run, at most rounds times 100 ms of app time. */
    public static void settle(BooleanSupplier done, int rounds) throws InterruptedException {
        for (int i = 0; i < rounds && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
