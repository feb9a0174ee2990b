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

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.backend.BackendServer;

/** The old request runner: a request to the app's own address reaches the server the setting names. */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

    private BackendServer server;

    @Before
    public void setUp() {
        server = BackendServer.start(null);
        // Requests are redirected to the stub backend's URL through this property.
        System.setProperty("idphoto.server", server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty("idphoto.server");
        server.stop();
    }

    /** Runs one request as the old screens did and returns what its listener heard, in order. */
    private static List<String> request(String name, boolean record) throws Exception {
        List<String> events = new ArrayList<>();
        HttpRequestListener listener = new HttpRequestListener() {
            public void OnStart() { events.add("start"); }
            public void OnSuccess(String content, String requestname) { events.add(requestname + ":" + content); }
            public void OnError(String error) { events.add("error:" + error); }
            public void OnFinish() { events.add("finish"); }
        };
        Thread worker = new Thread(new HttpRequest(new DefaultHttpClient(),
                new HttpGet("https://api.app-service.example/comm/v1/idphoto/lists"), new BasicHttpContext(),
                name, null, listener, "UTF-8", record));
        worker.start();
        // This waits up to 10 s for the worker thread.
        worker.join(10000);
        // A local-data fallback reads on a thread of its own and reports after the finish.
        for (int i = 0; i < 50 && events.size() < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return events;
    }

    @Test
    public void requestReportsStartSuccessAndFinishToItsListener() throws Exception {
        List<String> events = request("idphotoLists", false);

        assertEquals(3, events.size());
        assertEquals("start", events.get(0));
        // A success reports the request name, then a colon, then the body.
        assertTrue(events.get(1), events.get(1).startsWith("idphotoLists:{\"stateCode\":0"));
        assertTrue(events.get(1), events.get(1).contains("\"name\":\"一寸\""));
        assertEquals("finish", events.get(2));
    }

    @Test
    public void requestTheServerNeverAnswersReportsAnErrorAndFinishes() throws Exception {
        // A server that reads each request and closes the connection without an answer.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Closing the socket makes accept throw, which ends this thread.
            new Thread(() -> {
                while (true) {
                    try (Socket s = silent.accept()) {
                        BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
                        // The loop reads the headers up to the blank line, then closes without
                        // replying.
                        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) { }
                    } catch (IOException e) {
                        return;
                    }
                }
            }).start();
            System.setProperty("idphoto.server", "http://127.0.0.1:" + silent.getLocalPort() + "/");
            String error = "error:请查看您的网络是否畅通或请求网址不存在！";
            // Without local data the error comes between start and finish.
            assertEquals(Arrays.asList("start", error, "finish"), request("noAnswer", false));
            // With local data asked for and none kept, only the error follows: no empty success.
            assertEquals(Arrays.asList("start", "finish", error), request("noAnswer", true));
        }
    }
}
