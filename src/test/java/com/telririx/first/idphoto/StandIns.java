package com.telririx.first.idphoto;

import com.telririx.first.idphoto.dao.DaoManager;
import java.lang.reflect.Field;
import org.greenrobot.eventbus.EventBus;
import stubs.backend.BackendServer;
import stubs.oss.ObjectStoreServer;

/**
 * Starts the object-store and backend stand-ins and points the app at the backend (idphoto.server).
 * The app's singletons outlive a test in Robolectric's JVM, so each test starts them afresh: the
 * DaoManager opens the database of the test's own application, and no screen of an earlier test
 * stays subscribed on the EventBus.
 */
public final class StandIns {

    public final ObjectStoreServer store;
    public final BackendServer backend;

    public StandIns() throws Exception {
        reset(DaoManager.class, "daoManager");
        reset(EventBus.class, "defaultInstance");
        store = ObjectStoreServer.start();
        backend = BackendServer.start(store.endpoint());
        System.setProperty("idphoto.server", backend.url());
    }

    private static void reset(Class<?> cls, String singleton) throws Exception {
        Field f = cls.getDeclaredField(singleton);
        f.setAccessible(true);
        f.set(null, null);
    }

    public void stop() {
        System.clearProperty("idphoto.server");
        backend.stop();
        store.stop();
    }
}
