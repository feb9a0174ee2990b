/*
 * Checks the image storage token under Robolectric. Opening Home makes it fetch a token from the
 * StandIns backend and store it as JSON under "img" in SharedUtils, where ObsUtils reads it back.
 * The test then rewrites the stored expiration to 45 minutes from now: ObsUtils still returns the
 * token, and Home replaces it with one that has a new access key and an expiration more than an
 * hour away.
 */
package com.telririx.first.idphoto.activity;

import static com.telririx.first.idphoto.activity.CustomerOnlineActivityTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.gson.Gson;
import com.telririx.first.idphoto.StandIns;
import com.telririx.first.idphoto.utils.ObsUtils;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.utils.SharedUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Storage token: Home fetches and stores it, and renews it when ObsUtils finds its hour nearly up. */
@RunWith(RobolectricTestRunner.class)
public class StorageTokenTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AliOssStsTokenBean stored() {
        // Gson returns null for a null string, so this is null until Home has stored a token,
        // which the first settle relies on.
        return new Gson().fromJson(SharedUtils.getAliOssStsToken(app, "img"), AliOssStsTokenBean.class);
    }

    @Test
    public void homeStoresTheTokenAndRenewsItInItsLastHour() throws Exception {
        StandIns servers = new StandIns();
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        try {
            settle(() -> stored() != null);
            AliOssStsTokenBean first = stored();
            assertEquals(servers.store.endpoint(), first.getEndpoint());
            assertNotNull(ObsUtils.getAliOssStsToken(app, "img", false));

            // later, 45 minutes left: the next use still gets it, and Home fetches a new one
            long now = System.currentTimeMillis() / 1000;
            first.setExpiration(now + 45 * 60);
            SharedUtils.setAliOssStsToken(app, new Gson().toJson(first), "img");
            assertNotNull(ObsUtils.getAliOssStsToken(app, "img", false));
            settle(() -> !first.getAccessKeyId().equals(stored().getAccessKeyId()));
            assertNotEquals(first.getAccessKeyId(), stored().getAccessKeyId());
            assertTrue(stored().getExpiration() > now + 3600);
        } finally {
            home.destroy();
            servers.stop();
        }
    }
}
