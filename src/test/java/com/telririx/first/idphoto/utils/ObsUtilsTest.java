/*
 * Checks how ObsUtils.getAliOssStsToken treats a cached storage token depending on the seconds
 * left before it expires. Each test writes a token through SharedUtils under "img" and calls the
 * getter with its boolean flag off or on. It then asserts whether a token comes back and whether
 * an ObsExpiredEventMsg is posted on the default EventBus. The test instance is the subscriber: it
 * registers before each test and unregisters after it, so the events list only sees posts made
 * during that test.
 */
package com.telririx.first.idphoto.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.google.gson.Gson;
import com.telririx.first.idphoto.enums.ObsExpiredMsgTypeEnum;
import com.telririx.first.idphoto.event.ObsExpiredEventMsg;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** The storage token's windows: when the cached token is handed out and when a refresh is asked for. */
@RunWith(RobolectricTestRunner.class)
public class ObsUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled by onEvent with every ObsExpiredEventMsg delivered while this instance is registered;
     * the second test counts its entries.
     */
    private final List<ObsExpiredEventMsg> events = new ArrayList<>();

    @Subscribe
    public void onEvent(ObsExpiredEventMsg msg) {
        events.add(msg);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** Stores the token the way HomeActivity does, expiring the given seconds from now. */
    private void storeTokenLeft(long seconds) {
        AliOssStsTokenBean bean = new AliOssStsTokenBean();
        // Expiration is kept in epoch seconds, so the clock's milliseconds are divided by 1000
        // before the offset is added; for example, 20 * 60 gives an expiry 1200 seconds from now.
        bean.setExpiration(System.currentTimeMillis() / 1000 + seconds);
        SharedUtils.setAliOssStsToken(context, new Gson().toJson(bean), "img");
    }

    @Test
    public void tokenIsHandedOutUntilItsWindowCloses() {
        // No storeTokenLeft call has run yet in this test, and Robolectric starts each test with
        // empty shared preferences, so the getter finds nothing to return.
        assertNull("nothing stored", ObsUtils.getAliOssStsToken(context, "img", false));

        storeTokenLeft(2 * 3600);
        assertNotNull(ObsUtils.getAliOssStsToken(context, "img", false));
        storeTokenLeft(45 * 60);
        assertNotNull(ObsUtils.getAliOssStsToken(context, "img", false));

        // under 30 minutes: refused, unless checked, then kept down to 15 minutes
        storeTokenLeft(20 * 60);
        // With the flag off, the call that succeeded at 2700 seconds left fails at 1200. With the
        // flag on, the call passes at 1200 seconds and fails at 600.
        assertNull(ObsUtils.getAliOssStsToken(context, "img", false));
        assertNotNull(ObsUtils.getAliOssStsToken(context, "img", true));
        storeTokenLeft(10 * 60);
        assertNull(ObsUtils.getAliOssStsToken(context, "img", true));
    }

    @Test
    public void refreshIsAskedForOnlyBetweenThirtyAndSixtyMinutesLeft() {
        storeTokenLeft(2 * 3600);
        ObsUtils.getAliOssStsToken(context, "img", false);
        storeTokenLeft(20 * 60);
        ObsUtils.getAliOssStsToken(context, "img", true);
        // Neither 7200 seconds left nor 1200 seconds left with the flag on posts a refresh event.
        assertEquals(0, events.size());

        storeTokenLeft(45 * 60);
        ObsUtils.getAliOssStsToken(context, "img", false);
        // At 2700 seconds left a single event is posted, and its type is ALIOOS.
        assertEquals(1, events.size());
        assertEquals(ObsExpiredMsgTypeEnum.ALIOOS, events.get(0).getType());
    }
}
