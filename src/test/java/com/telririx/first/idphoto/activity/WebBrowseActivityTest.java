/*
 * Checks WebBrowseActivity under Robolectric by reaching it the way a user does, through the
 * clickable spans in StartActivity's privacy text. openPrivacyLink clicks one span, builds the
 * page from the Intent it starts, and checks that the url extra was loaded. One test covers the
 * title: a title passed by the opener stays when the page reports its own, and without one the
 * page's title is shown. The other covers link handling: the chat link becomes the chat app's own
 * address when that package is installed, gives a toast otherwise, and other links load in the
 * page.
 */
package com.telririx.first.idphoto.activity;

import static com.telririx.first.idphoto.activity.CustomerOnlineActivityTest.request;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.telririx.first.idphoto.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Web pages: title and address from the opener, the page's title when none is given, the QQ link. */
@RunWith(RobolectricTestRunner.class)
public class WebBrowseActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Clicks the n-th link of the first start's privacy text and opens the page it starts. */
    private WebBrowseActivity openPrivacyLink(int n) {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        TextView desc = start.findViewById(R.id.tvPrivacyDesc);
        Spanned text = (Spanned) desc.getText();
        // Spans come in text order; the tests use index 0 for the service protocol and 2 for the
        // minors' privacy policy.
        text.getSpans(0, text.length(), ClickableSpan.class)[n].onClick(desc);
        // The span starts the page from the application, so the application's shadow holds the
        // Intent.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowseActivity.class.getName(), started.getComponent().getClassName());
        WebBrowseActivity page = Robolectric.buildActivity(WebBrowseActivity.class, started).setup().get();
        assertEquals(started.getStringExtra("url"), shadowOf(web(page)).getLastLoadedUrl());
        return page;
    }

    private static WebView web(WebBrowseActivity page) {
        return page.findViewById(R.id.webBrowse);
    }

    private static String title(WebBrowseActivity page) {
        return ((TextView) page.findViewById(R.id.tvAppTitle)).getText().toString();
    }

    @Test
    public void givenTitleStaysElseThePageTitleIsShown() {
        WebBrowseActivity child = openPrivacyLink(2);
        assertEquals("未成年人隐私保护政策", title(child));
        shadowOf(web(child)).getWebChromeClient().onReceivedTitle(web(child), "children-privacy");
        // The opener gave a title, so the page's own title does not replace it.
        assertEquals("未成年人隐私保护政策", title(child));

        WebBrowseActivity protocol = openPrivacyLink(0);
        assertTrue(shadowOf(web(protocol)).getLastLoadedUrl().startsWith("http://m.legal.example/m/idphoto/protocol.html"));
        shadowOf(web(protocol)).getWebChromeClient().onReceivedTitle(web(protocol), "服务协议");
        // No title came with this link, so the page's own title is shown.
        assertEquals("服务协议", title(protocol));
    }

    @Test
    public void qqLinkOpensQqChatOrSaysQqIsMissing() {
        WebBrowseActivity page = openPrivacyLink(1);
        WebViewClient client = shadowOf(web(page)).getWebViewClient();
        String wpa = "http://wpa.qq.com/msgrd?v=3&uin=10001";

        // The chat link is always taken over; with the app missing only a toast follows.
        assertTrue(client.shouldOverrideUrlLoading(web(page), request(wpa)));
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        // No activity is started while the package is missing.
        assertNull(shadowOf(app).getNextStartedActivity());

        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // Installing the package in the shadow package manager makes the same link start the app.
        shadowOf(app.getPackageManager()).installPackage(qq);
        assertTrue(client.shouldOverrideUrlLoading(web(page), request(wpa)));
        // The uin from the link is carried into the app's chat address.
        assertEquals("mqqwpa://im/chat?chat_type=wpa&uin=10001", shadowOf(app).getNextStartedActivity().getDataString());

        // other links load in the page
        assertFalse(client.shouldOverrideUrlLoading(web(page), request("http://m.legal.example/m/other.html")));
    }
}
