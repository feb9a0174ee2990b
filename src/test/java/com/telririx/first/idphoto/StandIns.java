package com.telririx.first.idphoto;

import stubs.backend.BackendServer;
import stubs.oss.ObjectStoreServer;

/** Starts the object-store and backend stand-ins and points the app at the backend (idphoto.server). */
public final class StandIns {

    public final ObjectStoreServer store;
    public final BackendServer backend;

    public StandIns() throws java.io.IOException {
        store = ObjectStoreServer.start();
        backend = BackendServer.start(store.endpoint());
        System.setProperty("idphoto.server", backend.url());
    }

    public void stop() {
        System.clearProperty("idphoto.server");
        backend.stop();
        store.stop();
    }
}
