/*
 * Drives the account flows reached from the My tab as Robolectric activities talking to the
 * servers StandIns starts, and checks toasts, the stored user JSON and the static session fields.
 * Each test starts with UserContact.userBean and UserUtils.token cleared. signIn seeds a session
 * by logging in at the backend and storing the user the way a login would. follow and followed
 * take the intent the app started last and build that activity from it. Replies need real time and
 * looper time, so settle alternates short sleeps with idling the main looper until a condition
 * holds.
 */
package com.telririx.first.idphoto.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.lxj.xpopup.XPopup;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.StandIns;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The account jobs from "My": login, phone binding, settings, feedback, session refresh. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * Created fresh in start and stopped in stop; login(code) returns a UserBean that carries a
     * session token and a unionid.
     */
    private StandIns servers;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only set by tests that build Home, so stop tears it down only when a test created one.
     */
    private ActivityController<HomeActivity> home;

    @Before
    public void start() throws Exception {
        servers = new StandIns();
        // The session lives in static fields that outlive a single test, so both are cleared here;
        // otherwise one test's login would leak into the next.
        UserContact.userBean = null;
        UserUtils.token = null;
    }

    @After
    public void stop() {
        // Home goes through pause, stop and destroy before the servers shut down, so it can't
        // reach them afterwards.
        if (home != null) home.pause().stop().destroy();
        servers.stop();
    }

    @Test
    public void loginFromMy() throws Exception {
        // no stored account: quick login hands over to LoginActivity, which finds no WeChat here
        openMy().findViewById(R.id.rlUserInfo).performClick();
        // With nothing stored, QuickLoginActivity finishes at once and starts LoginActivity, which
        // the next follow picks up.
        QuickLoginActivity quick = follow(QuickLoginActivity.class);
        assertTrue(quick.isFinishing());
        LoginActivity login = follow(LoginActivity.class);
        login.findViewById(R.id.rlLoginWx).performClick();
        // A tap before llAgreeCheck is ticked only raises the agreement toast, so the second tap
        // is the one that reaches the WeChat check.
        assertEquals("请先同意协议后登录", ShadowToast.getTextOfLatestToast());
        login.findViewById(R.id.llAgreeCheck).performClick();
        login.findViewById(R.id.rlLoginWx).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        // This condition never holds, so settle runs all 40 rounds and gives any late reply time
        // to land; the null check then proves that no login happened.
        settle(() -> false);
        assertNull(UserContact.userBean);

        // an account signed in earlier (where WeChat is installed) and signed out since
        UserBean user = servers.login("wx-code-1");
        // With isQuit true, QuickLoginActivity stays open and shows the stored nickname instead of
        // handing on to LoginActivity.
        user.setQuit(true);
        SharedUtils.setUserInfo(app, new Gson().toJson(user));
        home.get().findViewById(R.id.rlUserInfo).performClick();
        quick = follow(QuickLoginActivity.class);
        assertEquals(user.getNickname(), ((TextView) quick.findViewById(R.id.tvNickname)).getText().toString());
        quick.findViewById(R.id.rlLoginQuick).performClick();
        assertEquals("请先同意协议后登录", ShadowToast.getTextOfLatestToast());
        quick.findViewById(R.id.llAgreeCheck).performClick();
        quick.findViewById(R.id.rlLoginQuick).performClick();
        // Quick login sends the stored account to the backend. The asserts then expect the same
        // unionid, meaning the same account, and a different token, meaning a new session.
        settle(quick::isFinishing);
        assertTrue(quick.isFinishing());
        assertEquals(user.getUnionid(), UserContact.userBean.getUnionid());
        assertNotEquals(user.getToken(), UserContact.userBean.getToken());
        // The stored copy is rewritten with isQuit false once the quick login succeeds.
        assertFalse(stored().isQuit());
        // Pause and resume make Home redraw its My tab from the new session; this account has no
        // bound mobile yet.
        home.pause().resume();
        assertEquals(user.getNickname(), text(home.get(), R.id.tvNickName));
        assertEquals("未绑定手机", text(home.get(), R.id.tvMobile));
    }

    @Test
    public void bannedAccountIsClearedAndOffersCustomerService() throws Exception {
        // The backend treats this stored unionid as banned. Quick login must then erase the stored
        // JSON, leave no session, and offer a customer-service button in a popup.
        SharedUtils.setUserInfo(app, "{\"unionid\":\"oBannedUser000000000000001\",\"isQuit\":true}");
        QuickLoginActivity quick = Robolectric.buildActivity(QuickLoginActivity.class).setup().get();
        quick.findViewById(R.id.llAgreeCheck).performClick();
        quick.findViewById(R.id.rlLoginQuick).performClick();
        // find matches only shown views, so this waits until the popup's button is actually on
        // screen.
        settle(() -> find(quick, "联系客服") != null);
        assertTrue(TextUtils.isEmpty(SharedUtils.getUserInfo(app)));
        assertNull(UserContact.userBean);
        find(quick, "联系客服").performClick();
        follow(CustomerOnlineActivity.class);
    }

    @Test
    public void bindingChecksThenBindsAndShowsTheMobile() throws Exception {
        signIn("wx-code-2");
        openMy().findViewById(R.id.rlUserInfo).performClick();
        // followed returns the controller rather than the activity, so the account screen can be
        // paused and resumed later.
        ActivityController<AccoutManagerActivity> accountScreen = followed(AccoutManagerActivity.class);
        AccoutManagerActivity account = accountScreen.get();
        assertEquals("未绑定", text(account, R.id.tvMobile));
        account.findViewById(R.id.rlMobile).performClick();
        BindingActivity binding = follow(BindingActivity.class);
        EditText mobile = binding.findViewById(R.id.etMobile);
        View button = binding.findViewById(R.id.btnBinding);
        button.performClick();
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        // Ten digits fail the format check.
        mobile.setText("1380013800");
        button.performClick();
        assertEquals("手机号格式错误", ShadowToast.getTextOfLatestToast());
        UserBean user = UserContact.userBean;
        // The ten-digit number is still entered, yet the login toast appears, so the session check
        // runs before the format check. The user is put back before the valid attempt.
        UserContact.userBean = null;
        button.performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
        UserContact.userBean = user;

        mobile.setText("13800138000");
        button.performClick();
        // The binding screen finishes only after the backend accepts; the stored user then carries
        // the mobile in its userBinding.
        settle(binding::isFinishing);
        assertTrue(binding.isFinishing());
        assertEquals("13800138000", stored().getUserBinding().getMobile());
        // Pause and resume make the account screen read the stored mobile again.
        accountScreen.pause().resume();
        assertEquals("13800138000", text(account, R.id.tvMobile));
    }

    @Test
    public void settingsPagesSignOutAndWithdraw() throws Exception {
        // Built with no session, so the withdraw and sign-out controls must be hidden.
        SettingActivity loggedOut = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(View.GONE, loggedOut.findViewById(R.id.tvWithdraw).getVisibility());
        assertEquals(View.GONE, loggedOut.findViewById(R.id.rlSignOut).getVisibility());

        UserBean user = signIn("wx-code-3");
        openMy().findViewById(R.id.tvSetting).performClick();
        SettingActivity setting = follow(SettingActivity.class);
        setting.findViewById(R.id.tvProtocol).performClick();
        // Protocol and About both start WebBrowseActivity with a url extra; only the page name
        // inside that url is checked.
        assertTrue(nextUrl().contains("protocol.html"));
        setting.findViewById(R.id.tvAbout).performClick();
        assertTrue(nextUrl().contains("about-app.html"));

        // sign out: the user stays stored, marked quit, for quick login; the session is gone
        setting.findViewById(R.id.rlSignOut).performClick();
        // The confirm popup's buttons are found by their text, searched in the decor view tree.
        find(setting, "退出").performClick();
        settle(setting::isFinishing);
        assertTrue(setting.isFinishing());
        assertNull(UserContact.userBean);
        assertNull(UserUtils.token);
        assertEquals(user.getUnionid(), stored().getUnionid());
        assertTrue(stored().isQuit());

        // withdraw: a red confirm, then the stored user is erased
        signIn("wx-code-3");
        // A new SettingActivity is built because the previous one has already finished.
        SettingActivity withdraw = Robolectric.buildActivity(SettingActivity.class).setup().get();
        withdraw.findViewById(R.id.tvWithdraw).performClick();
        TextView confirm = find(withdraw, "注销");
        // The withdraw confirm is drawn in theme_red. XPopup's primary colour must go back to
        // theme_black afterwards, and the settle condition waits for that reset too.
        int red = ContextCompat.getColor(app, R.color.theme_red);
        assertEquals(red, confirm.getCurrentTextColor());
        confirm.performClick();
        settle(() -> withdraw.isFinishing() && XPopup.getPrimaryColor() != red);
        assertTrue(withdraw.isFinishing());
        assertEquals(ContextCompat.getColor(app, R.color.theme_black), XPopup.getPrimaryColor());
        assertNull(UserContact.userBean);
        assertTrue(TextUtils.isEmpty(SharedUtils.getUserInfo(app)));
    }

    @Test
    public void feedbackChecksThenSendsAndCloses() throws Exception {
        openMy().findViewById(R.id.tvFeedback).performClick();
        // Without a session, feedback opens a popup whose button leads to quick login.
        find(home.get(), "去登录").performClick();
        follow(QuickLoginActivity.class);

        signIn("wx-code-4");
        home.get().findViewById(R.id.tvFeedback).performClick();
        FeedbackActivity feedback = follow(FeedbackActivity.class);
        feedback.findViewById(R.id.btnSubmit).performClick();
        // The contact field is checked before the content field.
        assertEquals("请输入微信|QQ", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etContact)).setText("qq 10001");
        feedback.findViewById(R.id.btnSubmit).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.etContent)).setText("换底色后边缘有白边");
        feedback.findViewById(R.id.btnSubmit).performClick();
        settle(feedback::isFinishing);
        assertTrue(feedback.isFinishing());
        // The thanks toast follows the successful submit that finishes the screen.
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void expiredTokenReplyRenewsTheSessionInHome() throws Exception {
        UserBean stale = signIn("wx-code-5");
        servers.login("wx-code-5"); // a newer session elsewhere: the stored token has expired
        // Home is built after the newer login and before the submit. The renewal the test name
        // describes happens in Home, so it must be alive when the expired reply comes back.
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.etContact)).setText("qq 10001");
        ((EditText) feedback.findViewById(R.id.etContent)).setText("保存失败");
        feedback.findViewById(R.id.btnSubmit).performClick();
        // Waits until the session token is no longer the stale one.
        settle(() -> !stale.getToken().equals(UserContact.userBean.getToken()));
        assertEquals("登录已过期，请重新登录", ShadowToast.getTextOfLatestToast());
        // The expired reply does not finish the feedback screen; only the session is renewed.
        assertFalse(feedback.isFinishing());
        assertEquals(stale.getUnionid(), UserContact.userBean.getUnionid());
        assertNotEquals(stale.getToken(), UserContact.userBean.getToken());
        // The renewed token is also written to the stored JSON, not only to the static session.
        assertEquals(UserContact.userBean.getToken(), stored().getToken());
    }


    /** The user signed in and stored as a login leaves it. */
    private UserBean signIn(String code) throws Exception {
        // Sets the static session and the stored JSON as a finished login leaves them, without
        // driving the login screens.
        UserContact.userBean = servers.login(code);
        SharedUtils.setUserInfo(app, new Gson().toJson(UserContact.userBean));
        return UserContact.userBean;
    }

    private UserBean stored() {
        // Parses the stored JSON on every call, so it always reflects the app's latest write.
        return new Gson().fromJson(SharedUtils.getUserInfo(app), UserBean.class);
    }

    /** Home with the "My" tab shown. */
    private HomeActivity openMy() {
        home = Robolectric.buildActivity(HomeActivity.class).setup();
        // The looper is idled so the work posted by the tab switch is done before callers read
        // views on My.
        home.get().findViewById(R.id.btnMy).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return home.get();
    }

    /** Builds the activity the app started last, which must be of that class. */
    private <T extends Activity> T follow(Class<T> cls) {
        return followed(cls).get();
    }

    private <T extends Activity> ActivityController<T> followed(Class<T> cls) {
        // Idle first so that any start posted to the looper is recorded.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity consumes the intent, so each call sees the next started activity.
        // If nothing was started it returns null, and the next line then throws.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(cls.getName(), next.getComponent().getClassName());
        // setup runs create, start and resume with that intent, so the activity's extras are
        // present.
        return Robolectric.buildActivity(cls, next).setup();
    }

    private String nextUrl() {
        // No idle first, so only intents already started by the click are seen.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(WebBrowseActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The shown text view (a popup's button, say) with that text, or null. */
    private static TextView find(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text);
    }

    private static TextView find(View view, String text) {
        // contentEquals compares the text content. isShown rejects hidden views and views inside
        // hidden parents, so stale popups don't match.
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            // Depth-first in child order; the first match wins.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets replies and delayed messages run (up to 4 s of app time) until done. */
    private static void settle(BooleanSupplier done) throws InterruptedException {
        // Up to 40 rounds of 50 ms real sleep and 100 ms app time, about 2 s real and 4 s app. It
        // returns quietly if never done, so callers assert afterwards.
        for (int i = 0; i < 40 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }
}
