package com.telririx.first.idphoto;

import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.NativeUtils;
import org.robolectric.RuntimeEnvironment;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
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
        // Nulling the static field makes the next getInstance build a new one for this test's
        // application.
        reset(DaoManager.class, "daoManager");
        reset(EventBus.class, "defaultInstance");
        // The store starts first because the backend is given the store's endpoint.
        store = ObjectStoreServer.start();
        backend = BackendServer.start(store.endpoint());
        // Set last, once the backend's url is known.
        System.setProperty("idphoto.server", backend.url());
    }

    /** A WeChat sign-in as LoginActivity sends it, made by the test: WeChat isn't installed here. */
    public UserBean login(String code) throws Exception {
        // Seconds since the epoch, signed together with the code into "state".
        String ts = System.currentTimeMillis() / 1000 + "";
        Map<String, String> q = new HashMap<>();
        q.put("code", code);
        q.put("sys", "android");
        q.put("timestamp", ts);
        q.put("state", NativeUtils.getProjectState(code, ts));
        return BaseActivity.createApi(backend.url())
                .userLogin(RuntimeEnvironment.getApplication().getPackageName(), q).execute().body().getData();
    }

    private static void reset(Class<?> cls, String singleton) throws Exception {
        Field f = cls.getDeclaredField(singleton);
        f.setAccessible(true);
        f.set(null, null);
    }

    public void stop() {
        // Cleared first so later code is not pointed at a server that is stopping.
        System.clearProperty("idphoto.server");
        backend.stop();
        store.stop();
    }
}
