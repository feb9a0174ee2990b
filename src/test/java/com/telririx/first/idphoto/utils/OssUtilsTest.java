/*
 * Exercises the OssUtils calls for uploading, downloading, appending, checking existence, reading
 * metadata, deleting, archiving and restoring. They run against an ObjectStoreServer started once
 * for the class, with a token whose endpoint and base URL point at that server. Calls that return
 * an OSSAsyncTask go through run, which waits on the task before the Result fields are asserted.
 * isFileExist, isBase64FileExist and restoreImgArchive are called without waiting, and their
 * Result is read right after they return. Failures are checked by the error code and description
 * OssUtils hands to onFailure.
 */
package com.telririx.first.idphoto.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.AppendObjectResult;
import com.alibaba.sdk.android.oss.model.GetObjectResult;
import com.alibaba.sdk.android.oss.model.HeadObjectResult;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.callback.OSSResultHandleCallback;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import stubs.oss.ObjectStoreServer;

/** The object-store calls of OssUtils, against the object-store stand-in. */
@RunWith(RobolectricTestRunner.class)
public class OssUtilsTest {
    /**
     * Started once in startStore and shared by every test in the class, so objects written by one
     * test remain for the others; each test uses its own keys.
     */
    private static ObjectStoreServer store;
    private Context context;
    private AliOssStsTokenBean token;

    /** Records what OssUtils reports for one call. */
    static class Result extends OSSResultHandleCallback {
        String key;
        Object info;
        int errorCode;
        String desc;
        String restored;

        @Override
        public void onSuccess(String path, Object info) {
            // For deleteImg this path is the comma-joined list of keys, as existsInfoAndDelete
            // asserts.
            this.key = path;
            this.info = info;
        }

        @Override
        public void onFailure(String path, int errorCode, String desc) {
            this.key = path;
            this.errorCode = errorCode;
            this.desc = desc;
        }

        @Override
        public void onRestoreSuccess(String path) {
            restored = path;
        }
    }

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
        token = new AliOssStsTokenBean();
        token.setAccessKeyId("STS.test");
        token.setAccessKeySecret("secret");
        token.setSecurityToken("security-token");
        token.setEndpoint(store.endpoint());
        token.setBucket("idphoto-img");
        token.setBaseUrl(store.endpoint() + "/idphoto-img/");
        // Expiry is in epoch seconds, two hours from now.
        token.setExpiration(System.currentTimeMillis() / 1000 + 7200);
        token.setTempExpireIn(600);
        // the clients are cached with the first token's endpoint
        OssUtils.clearOss("img");
        OssUtils.clearOss("data");
        OssUtils.clearOss("base64");
    }

    private String file(String name, byte[] data) throws Exception {
        // Writes into the app's cache directory and returns the path that OssUtils reads the
        // upload from.
        File f = new File(context.getCacheDir(), name);
        Files.write(f.toPath(), data);
        return f.getPath();
    }

    private static Result run(OSSAsyncTask<?> task, Result result) {
        // The asserts that follow rely on the callback having filled the Result by the time
        // waitUntilFinished returns.
        task.waitUntilFinished();
        return result;
    }

    private static byte[] content(Result result) throws Exception {
        // If the call went to onFailure, info is null and this throws. Otherwise the whole object
        // stream is read, and try-with-resources closes it.
        try (InputStream in = ((GetObjectResult) result.info).getObjectContent()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void uploadedPhotoReadsBackWholeByRangeAndByTempUrl() throws Exception {
        // The escaped characters encode to several UTF-8 bytes each, so the range read below is
        // counted in bytes, not characters.
        byte[] photo = "photo bytes \u8bc1\u4ef6\u7167".getBytes(StandardCharsets.UTF_8);
        Result up = new Result();
        run(OssUtils.uploadImg(context, token, "orig/1.png", file("1.png", photo), up), up);
        assertEquals("orig/1.png", up.key);

        Result down = new Result();
        run(OssUtils.downFile(context, token, "orig/1.png", down), down);
        assertArrayEquals(photo, content(down));

        Result range = new Result();
        // The range 2 to 4 includes both ends and yields three bytes, matching copyOfRange(photo,
        // 2, 5), whose end index is exclusive.
        run(OssUtils.downRangeFile(context, token, "orig/1.png", 2, 4, range), range);
        assertArrayEquals(Arrays.copyOfRange(photo, 2, 5), content(range));

        // The processing parameter rides on the signed URL, but the bytes fetched back equal the
        // stored photo.
        String url = OssUtils.getTempImgUrl(context, token, "orig/1.png", "image/resize,w_100");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
    }

    @Test
    public void appendGrowsAtTheGivenPositionAndRefusesAWrongOne() throws Exception {
        Result first = new Result();
        // Appending "abc" at position 0 on a new key reports 3 as the next position.
        run(OssUtils.appendUploadByte(context, token, "log/a.txt", "abc", 0, first), first);
        assertEquals(3L, (long) ((AppendObjectResult) first.info).getNextPosition());

        Result second = new Result();
        // Appending the two-byte file at position 3 moves the next position to 5.
        run(OssUtils.appendUploadFile(context, token, "log/a.txt", file("part.json", "{}".getBytes()), 3, second), second);
        assertEquals(5L, (long) ((AppendObjectResult) second.info).getNextPosition());

        Result wrong = new Result();
        // Position 2 is not the object's current length of 5, so the append fails. COMMON_ERR
        // comes back with the service's error code text as desc, and the download below shows the
        // object is still "abc{}".
        run(OssUtils.appendUploadByte(context, token, "log/a.txt", "x", 2, wrong), wrong);
        assertEquals(OssUtils.COMMON_ERR, wrong.errorCode);
        assertEquals("PositionNotEqualToLength", wrong.desc);

        Result down = new Result();
        run(OssUtils.downFile(context, token, "log/a.txt", down), down);
        assertEquals("abc{}", new String(content(down), StandardCharsets.UTF_8));
    }

    @Test
    public void existsInfoAndDelete() throws Exception {
        Result up = new Result();
        run(OssUtils.uploadImg(context, token, "orig/2.png", file("2.png", new byte[1234]), up), up);

        Result exists = new Result();
        // No task is waited on here; the test reads exists.info as soon as the call returns.
        OssUtils.isFileExist(context, token, "orig/2.png", exists);
        assertEquals(true, exists.info);

        Result info = new Result();
        run(OssUtils.getFileInfo(context, token, "orig/2.png", info), info);
        // The reported length equals the 1234 zero bytes that were uploaded.
        assertEquals(1234L, ((HeadObjectResult) info.info).getMetadata().getContentLength());

        Result delete = new Result();
        // Deleting an existing key together with an absent one still ends in onSuccess, with both
        // keys joined by a comma in list order.
        run(OssUtils.deleteImg(context, token, Arrays.asList("orig/2.png", "orig/none.png"), delete), delete);
        assertEquals("orig/2.png,orig/none.png", delete.key);

        Result gone = new Result();
        OssUtils.isFileExist(context, token, "orig/2.png", gone);
        assertEquals(false, gone.info);
    }

    @Test
    public void base64FileRoundTrip() throws Exception {
        // Four bytes, one of them 0xff, are uploaded as their Base64 text; the download returns
        // that text, which is decoded back here.
        byte[] encoded = Base64.getEncoder().encode(new byte[]{1, 2, 3, (byte) 0xff});
        Result up = new Result();
        run(OssUtils.uploadBase64File(context, token, "b64/1.txt", file("1.txt", encoded), up), up);

        Result exists = new Result();
        OssUtils.isBase64FileExist(context, token, "b64/1.txt", exists);
        assertEquals(true, exists.info);

        Result down = new Result();
        run(OssUtils.downBase64File(context, token, "b64/1.txt", down), down);
        assertArrayEquals(new byte[]{1, 2, 3, (byte) 0xff}, Base64.getDecoder().decode(content(down)));

        Result delete = new Result();
        run(OssUtils.deleteBase64File(context, token, Collections.singletonList("b64/1.txt"), delete), delete);
        Result gone = new Result();
        OssUtils.isBase64FileExist(context, token, "b64/1.txt", gone);
        assertEquals(false, gone.info);
    }

    @Test
    public void archivedPhotoIsUnreadableUntilRestored() throws Exception {
        byte[] photo = "archived".getBytes(StandardCharsets.UTF_8);
        Result up = new Result();
        run(OssUtils.uploadImg(context, token, "orig/3.png", file("3.png", photo), up), up);

        Result archive = new Result();
        // Once archived, the object can't be downloaded until restored: downFile fails with
        // InvalidObjectState.
        run(OssUtils.transformImgArchive(context, token, "orig/3.png", archive), archive);
        assertEquals("orig/3.png", archive.key);
        Result frozen = new Result();
        run(OssUtils.downFile(context, token, "orig/3.png", frozen), frozen);
        assertEquals(OssUtils.COMMON_ERR, frozen.errorCode);
        assertEquals("InvalidObjectState", frozen.desc);

        Result restore = new Result();
        // onSuccess reports the key straight away, but restored stays null until the main looper's
        // clock is advanced by 60 seconds. The restore notice therefore comes from work scheduled
        // on that looper.
        OssUtils.restoreImgArchive(context, token, "orig/3.png", restore);
        assertEquals("orig/3.png", restore.key);
        assertNull(restore.restored);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertEquals("orig/3.png", restore.restored);

        Result down = new Result();
        run(OssUtils.downFile(context, token, "orig/3.png", down), down);
        assertArrayEquals(photo, content(down));
    }

    @Test
    public void failuresReportTheCodesOssUtilsDefines() throws Exception {
        // A null token makes uploadImg return null rather than a task, so nothing is awaited.
        assertNull(OssUtils.uploadImg(context, null, "orig/4.png", "/any.png", new Result()));

        Result noFile = new Result();
        // The local file path does not exist, which gives NOT_EXIT_FILE_ERR instead of a server
        // error.
        run(OssUtils.uploadImg(context, token, "orig/4.png", new File(context.getCacheDir(), "missing.png").getPath(), noFile), noFile);
        assertEquals(OssUtils.NOT_EXIT_FILE_ERR, noFile.errorCode);

        Result noKey = new Result();
        run(OssUtils.downFile(context, token, "orig/4.png", noKey), noKey);
        assertEquals(OssUtils.COMMON_ERR, noKey.errorCode);
        assertEquals("NoSuchKey", noKey.desc);

        // The upload's Result is not needed, so run is given null and only the wait matters.
        run(OssUtils.uploadImg(context, token, "orig/5.png", file("5.png", new byte[3]), new Result()), null);
        Result notArchived = new Result();
        OssUtils.restoreImgArchive(context, token, "orig/5.png", notArchived);
        // Restoring an object that was never archived fails with OperationNotSupported, and
        // advancing the looper afterwards never sets restored.
        assertEquals("OperationNotSupported", notArchived.desc);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertNull("a failed restore is never reported restored", notArchived.restored);

        Result offline = new Result();
        // Nothing listens on port 1 of the loopback address. Clearing the "data" client lets the
        // new endpoint reach isFileExist, which then reports NOT_NETWORK_ERR.
        token.setEndpoint("http://127.0.0.1:1");
        OssUtils.clearOss("data");
        OssUtils.isFileExist(context, token, "orig/5.png", offline);
        assertEquals(OssUtils.NOT_NETWORK_ERR, offline.errorCode);
    }
}
