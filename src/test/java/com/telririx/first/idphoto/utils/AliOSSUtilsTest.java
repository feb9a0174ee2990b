/*
 * Runs AliOSSUtils uploads against an ObjectStoreServer started once for the class, and against a
 * local server that refuses them. Before each test a listener turns every callback into a string
 * on a blocking queue, and next() waits for the following string, because uploads report from
 * outside the test thread. storeToken caches a storage token for the chosen endpoint under the img
 * key. It returns the URL prefix that a successful report is expected to start with.
 */
package com.telririx.first.idphoto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;
import com.telririx.first.idphoto.listener.OnAliOssUploadListener;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.utils.SharedUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import stubs.oss.ObjectStoreServer;

/** The uploads of print and cover photos: AliOSSUtils reports to its listener. */
@RunWith(RobolectricTestRunner.class)
public class AliOSSUtilsTest {
    private static ObjectStoreServer store;
    private Context context;
    /**
     * Filled by listener callbacks and drained by next(); LinkedBlockingQueue lets the two sides
     * run on different threads.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startStore() throws Exception {
        store = ObjectStoreServer.start();
    }

    @AfterClass
    public static void stopStore() {
        store.stop();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // Called with img, the same key that storeToken caches its token under.
        OssUtils.clearOss("img");
        AliOSSUtils.setOnAliOssUploadListener(new OnAliOssUploadListener() {
            @Override
            public void onAliPrintUploadSuccess(String url, String type) {
                events.add("print " + url + " " + type);
            }

            @Override
            public void onAliPhotoUploadSuccess(String url) {
                events.add("photo " + url);
            }

            @Override
            public void onAliUploadSuccess(String url) {
                events.add("upload " + url);
            }

            @Override
            public void onAliUploadFail() {
                events.add("fail");
            }
        });
    }

    @After
    public void tearDown() {
        // The listener is static, so it is removed after each test.
        AliOSSUtils.setOnAliOssUploadListener(null);
    }

    /** Caches the "img" storage token as HomeActivity does with the backend's answer. */
    private String storeToken() {
        return storeToken(store.endpoint());
    }

    private String storeToken(String endpoint) {
        AliOssStsTokenBean token = new AliOssStsTokenBean();
        token.setAccessKeyId("STS.test");
        token.setAccessKeySecret("secret");
        token.setSecurityToken("security-token");
        token.setEndpoint(endpoint);
        token.setBucket("idphoto-img");
        // Reports are expected to read baseUrl, then the package name, then the object key; with
        // the key orig/inch.png the URL ends in /idphoto-img/, the package name, /orig/inch.png.
        token.setBaseUrl(endpoint + "/idphoto-img/");
        // Seconds since the epoch, two hours ahead.
        token.setExpiration(System.currentTimeMillis() / 1000 + 7200);
        token.setTempExpireIn(3600);
        SharedUtils.setAliOssStsToken(context, new Gson().toJson(token), "img");
        return token.getBaseUrl() + context.getPackageName() + "/";
    }

    private String file(String name, byte[] data) throws Exception {
        File f = new File(context.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private String next() throws InterruptedException {
        // Waits up to 20 seconds and returns null on timeout, so the assertion fails instead of
        // hanging.
        return events.poll(20, TimeUnit.SECONDS);
    }

    @Test
    public void eachUploadReportsItsPublicUrl() throws Exception {
        String base = storeToken();
        byte[] photo = {1, 2, 3, 4, 5};
        String path = file("inch.png", photo);

        AliOSSUtils.upload(context, path, "orig/inch.png");
        assertEquals("upload " + base + "orig/inch.png", next());
        // Fetching the reported URL back from the store checks that the bytes were stored, not
        // only reported.
        try (InputStream in = new URL(base + "orig/inch.png").openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }

        AliOSSUtils.uploadPrint(context, path, "orig/print.png", "2324");
        // The print report carries the type argument, 2324, back unchanged.
        assertEquals("print " + base + "orig/print.png 2324", next());

        AliOSSUtils.uploadphoto(context, path, "cover/1.png");
        assertEquals("photo " + base + "cover/1.png", next());
    }

    @Test
    public void uploadReportsFailureWithoutTokenOrFile() throws Exception {
        // No token is cached yet in this test, so the upload reports failure.
        AliOSSUtils.upload(context, file("a.png", new byte[1]), "orig/a.png");
        assertEquals("fail", next());

        storeToken();
        // A token is present, but the file does not exist.
        AliOSSUtils.upload(context, new File(context.getCacheDir(), "missing.png").getPath(), "orig/b.png");
        assertEquals("fail", next());
    }

    @Test
    public void printUploadTheStoreRefusesAfterTakingItsBytesReportsOnlyFailure() throws Exception {
        HttpServer refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            // The whole body is read first, so the client finishes sending before the 403; -1
            // means no response body.
            ex.getRequestBody().readAllBytes();
            ex.sendResponseHeaders(403, -1);
            ex.close();
        });
        refusing.start();
        try {
            storeToken("http://127.0.0.1:" + refusing.getAddress().getPort());
            AliOSSUtils.uploadPrint(context, file("print.png", new byte[]{1, 2, 3}), "orig/print.png", "2324");
            // The first event must be fail, with no print report ahead of it.
            assertEquals("fail", next());
        } finally {
            refusing.stop(0);
        }
    }
}
