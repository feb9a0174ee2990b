package com.zenmelin.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zenmelin.base.notice.HttpRequestListener;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.backend.BackendServer;

/** The old request runner: a request to the app's own address reaches the server the setting names. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(null);
        System.setProperty("idphoto.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("idphoto.server");
        server.stop();
    }

    @Test
    public void requestReportsStartSuccessAndFinishToItsListener() throws Exception {
        List<String> events = new ArrayList<>();
        HttpRequestListener listener = new HttpRequestListener() {
            public void OnStart() { events.add("start"); }
            public void OnSuccess(String content, String requestname) { events.add(requestname + ":" + content); }
            public void OnError(String error) { events.add("error:" + error); }
            public void OnFinish() { events.add("finish"); }
        };
        HttpRequest request = new HttpRequest(new DefaultHttpClient(),
                new HttpGet("https://api.app-service.example/comm/v1/idphoto/lists"), new BasicHttpContext(),
                "idphotoLists", null, listener, "UTF-8", false);

        Thread worker = new Thread(request);
        worker.start();
        worker.join(10000);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, events.size());
        assertEquals("start", events.get(0));
        assertTrue(events.get(1), events.get(1).startsWith("idphotoLists:{\"stateCode\":0"));
        assertTrue(events.get(1), events.get(1).contains("\"name\":\"一寸\""));
        assertEquals("finish", events.get(2));
    }
}
