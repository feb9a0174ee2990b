/*
 * Exercises the customer-service web screen opened from the My tab. It checks which page the
 * screen loads for a guest, a signed-in user and when no staff are on duty. It checks how its
 * WebViewClient routes app-scheme and outside links, and how its WebChromeClient answers file
 * requests through PictureSelector, permission prompts and the system picker. It also checks the
 * download of a document link. start stores both customer addresses in SharedUtils before any
 * screen is built. openFromMy drives Home to the screen and waits for its WebView's first load.
 * The clients are reached through shadows and fed hand-built requests.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.liulishuo.filedownloader.services.FileDownloadService;
import com.luck.picture.lib.config.SelectorProviders;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.utils.DoubleUtils;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.lib.activity.BaseApplication;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.EncodingUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Customer service: online check, link routing, file chooser answers, document download. */
@RunWith(RobolectricTestRunner.class)
public class CustomerOnlineActivityTest {

    private StandIns servers;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Both are built on the backend's own url, so the pages loaded and the links opened can be
     * predicted exactly.
     */
    private String customerUrl, wxCustomerUrl;

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        UserContact.userBean = null;
        // the customer addresses the config reply stores at start (StartActivity.setShared)
        customerUrl = servers.backend.url() + "m/customer.html";
        wxCustomerUrl = servers.backend.url() + "m/kfid/kf0001";
        SharedUtils.setCustomerUrl(app, customerUrl);
        SharedUtils.setWxCustomerUrl(app, wxCustomerUrl);
    }

    @After
    public void stop() {
        servers.stop();
    }

    /** My tab → 客服 → the screen, once the online check has answered. */
    private CustomerOnlineActivity openFromMy() throws InterruptedException {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();
        home.findViewById(R.id.btnMy).performClick();
        idle();
        home.findViewById(R.id.tvCustomer).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        controller.destroy(); // off the event bus
        assertEquals(CustomerOnlineActivity.class.getName(), started.getComponent().getClassName());
        CustomerOnlineActivity screen = Robolectric.buildActivity(CustomerOnlineActivity.class, started).setup().get();
        // Returns once any URL has loaded. If the online check is late, that first URL may be the
        // fallback customer page.
        settle(() -> loaded(screen) != null);
        return screen;
    }

    private static String loaded(Activity screen) {
        // Read through the WebView shadow; null until the screen has called loadUrl.
        return shadowOf((WebView) screen.findViewById(R.id.webCustomer)).getLastLoadedUrl();
    }

    @Test
    public void onlineStaffGetTheCustomerPageOtherwiseTheWeComPage() throws Exception {
        String guest = loaded(openFromMy());
        // A guest sends an empty name and the photo ID from SharedUtils as uid. Only the query up
        // to that point is checked.
        assertTrue(guest, guest.startsWith(customerUrl + "?name=&uid=" + SharedUtils.getPhotoID(app) + "&"));

        // signed in (a login at the backend stand-in): the user's name and unionid go to the page
        UserBean user = servers.login("wx-code-1");
        UserContact.userBean = user;
        String signedIn = loaded(openFromMy());
        // The nickname goes through encodeURIComponent, while the unionid goes in as it is.
        assertTrue(signedIn, signedIn.startsWith(customerUrl + "?name=" + EncodingUtils.encodeURIComponent(user.getNickname())
                + "&uid=" + user.getUnionid() + "&"));

        // no staff on duty: the WeCom page (after the 1.5 s fallback's customer page, if the reply is late)
        servers.backend.setStaffStatus(0);
        String weCom = "http://m.comm.vendor-site.example/m/customer-wx.html?curl=" + EncodingUtils.encodeURIComponent(wxCustomerUrl);
        CustomerOnlineActivity offline = openFromMy();
        // Waits for the WeCom page itself, because openFromMy may have returned on the fallback
        // customer page.
        settle(() -> weCom.equals(loaded(offline)));
        assertEquals(weCom, loaded(offline));
    }

    @Test
    public void pageLinksAreBlockedOpenedOrToldTheAppIsMissing() throws Exception {
        CustomerOnlineActivity screen = openFromMy();
        WebView web = screen.findViewById(R.id.webCustomer);
        WebViewClient client = shadowOf(web).getWebViewClient();

        // True means the WebView does not load the link itself. weixin and mqqwpa links toast that
        // the app is missing.
        assertTrue(client.shouldOverrideUrlLoading(web, request("weixin://dl/chat")));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, request("mqqwpa://im/chat?chat_type=wpa&uin=1")));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(client.shouldOverrideUrlLoading(web, request("market://details?id=package")));
        // A market link is rewritten to this app's own package, whatever id the page asked for.
        assertEquals("market://details?id=" + app.getPackageName(), shadowOf(app).getNextStartedActivity().getDataString());
        assertTrue(client.shouldOverrideUrlLoading(web, request("wxcustomer://open")));
        // The wxcustomer scheme opens the WeCom kefu deep link built from the stored WeCom
        // address.
        assertEquals("weixin://biz/ww/kefu/" + wxCustomerUrl, shadowOf(app).getNextStartedActivity().getDataString());
        // Links on the chat host and the stored WeCom address return false, so they load inside
        // the page.
        assertFalse(client.shouldOverrideUrlLoading(web, request("https://vip.qiyukf.com/client?k=1")));
        assertFalse(client.shouldOverrideUrlLoading(web, request(wxCustomerUrl)));
        // Any other host is blocked and nothing is started. The null check holds because the
        // earlier intents were already consumed.
        assertTrue(client.shouldOverrideUrlLoading(web, request("https://elsewhere.example/")));
        assertNull(shadowOf(app).getNextStartedActivity());
        // no app takes the WeCom link (WeChat isn't installed): told so, as for weixin:// links
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, request("wxcustomer://open")));
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fileChooserGetsAPictureADocumentOrNull() throws Exception {
        CustomerOnlineActivity screen = openFromMy();
        ShadowActivity shadow = shadowOf(screen);
        WebView web = screen.findViewById(R.id.webCustomer);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // Each answer the page would receive is appended, null included, so the index follows the
        // order of the requests.
        List<Uri[]> answers = new ArrayList<>();
        ValueCallback<Uri[]> callback = answers::add;

        // PictureSelector ignores a request within 600 ms of its last one by the clock since boot,
        // which here starts near 0 in each test
        Field lastClick = DoubleUtils.class.getDeclaredField("lastClickTime");
        lastClick.setAccessible(true);
        // With the last request set 600 ms before time 0, even a request right at boot passes the
        // guard.
        lastClick.setLong(null, -600);
        // an image: 从相册选择, agree to the storage notice, the system grants, PictureSelector picks
        assertTrue(chrome.onShowFileChooser(web, callback, chooser("image/*")));
        idle();
        screen.findViewById(R.id.rlSelectPhoto).performClick();
        idle();
        screen.findViewById(R.id.tvYes).performClick();
        // Grants the storage request raised by the notice's confirm; PictureSelector's screen then
        // starts.
        answerPermissions(screen, true);
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        LocalMedia picked = new LocalMedia();
        picked.setPath("/sdcard/DCIM/a.jpg");
        // The result listener is called directly, as PictureSelector would call it; the picked
        // path reaches the page as a file Uri.
        SelectorProviders.getInstance().getSelectorConfig().onResultCallListener.onResult(new ArrayList<>(Arrays.asList(picked)));
        assertEquals(Uri.fromFile(new File("/sdcard/DCIM/a.jpg")), answers.get(0)[0]);

        // a document: storage is granted now, so the system picker opens at once
        Uri doc = Uri.parse("content://downloads/public/7");
        assertTrue(chrome.onShowFileChooser(web, callback, chooser("*/*")));
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        assertEquals("application/*", picker.intent.getType());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(doc));
        assertEquals(doc, answers.get(1)[0]);

        // cancelled in the picker, refused by the system: null each time
        chrome.onShowFileChooser(web, callback, chooser("*/*"));
        // A cancelled pick answers null, the third entry.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        // Revoking every storage and media permission makes the next document request ask again.
        shadowOf(app).denyPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chrome.onShowFileChooser(web, callback, chooser("*/*"));
        // A refusal answers null too, the fourth entry.
        answerPermissions(screen, false);
        // Four answers for four requests, so no request was answered twice or left open.
        assertEquals(4, answers.size());
        assertNull(answers.get(2));
        assertNull(answers.get(3));
    }

    @Test
    public void documentLinkAsksThenDownloadsIntoTheDocumentFolder() throws Exception {
        // the host binds the download service the manifest declares (Robolectric answers no bind by itself)
        IBinder downloads = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        // Registers that binder, so the downloader's bind from the screen connects to the service
        // built above.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, FileDownloadService.SeparateProcessService.class), downloads);
        CustomerOnlineActivity screen = openFromMy();
        WebView web = screen.findViewById(R.id.webCustomer);
        // The download parameter names the file, URI-encoded as it would arrive from the page.
        String link = servers.backend.url() + "m/files/guide.pdf?download=" + EncodingUtils.encodeURIComponent("指南.pdf");
        // a document link is never loaded in the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request(link)));
        idle();
        // A confirm popup asks before the download starts; the assert fails if no shown view has
        // that text.
        assertTrue(clickText(screen.getWindow().getDecorView(), "确定"));
        settle(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
        // saved under the link's name, which ends with the format
        File saved = new File(BaseApplication.AppPath + "/doc/指南.pdf");
        // The saved content must contain the request path, which ties the file to this link.
        assertTrue(new String(Files.readAllBytes(saved.toPath()), "UTF-8").contains("m/files/guide.pdf"));
    }

    /** Clicks the shown view whose text is the given one (the XPopup stand-in's buttons have no ids). */
    public static boolean clickText(View view, String text) {
        // Returns performClick's result, which is true when a click listener ran.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                // Stops at the first child that handled a click.
                if (clickText(((ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    /** Answers the screen's pending permission request as the system's permission screen would. */
    private static void answerPermissions(Activity screen, boolean grant) {
        // Consumes the pending permission intent, so each call answers one request. The names are
        // read from its extras, so the reply covers exactly what was asked.
        Intent asked = shadowOf(screen).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        // Granting in the application as well lets later permission checks pass; a denial leaves
        // the granted state as it is.
        if (grant) shadowOf(screen.getApplication()).grantPermissions(names);
        // Replies RESULT_OK with the names and one result per name, as the system's permission
        // screen does.
        shadowOf(screen).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        idle();
    }

    private static WebChromeClient.FileChooserParams chooser(String type) {
        // A single-type open request. createIntent uses the same type, so a screen that calls it
        // sees the type it was asked for.
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return new Intent(Intent.ACTION_GET_CONTENT).setType(type); }
        };
    }

    public static WebResourceRequest request(String url) {
        // A main-frame GET with a gesture and no headers; only the URL differs from call to call.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets replies and delayed messages run, app time keeping pace with real time, until done (10 s at most). */
    public static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 400 rounds of 25 ms real and 25 ms app time, 10 s at most. It returns without
        // failing, so callers assert afterwards.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        }
    }
}
