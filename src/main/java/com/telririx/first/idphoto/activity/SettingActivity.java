/*
 * Settings screen that opens the protocol, privacy and about pages in WebBrowseActivity, and lets
 * a logged-in user sign out or delete the account after a confirmation popup. A confirmed action
 * sends its request through the inherited sendParams. onSuccess passes the response body to the
 * handler under a message code. The handler shows the server message and, on state code 0, clears
 * the in-memory user and token and closes the screen. The same handler restores the popup colour
 * after the account-deletion dialog has set it to red.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.zenmelin.base.util.ToastUtils;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.telririx.first.idphoto.R;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.bean.WithdrawBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.EncodingUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.UserUtils;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class SettingActivity extends IdphotoBaseActivity {

    /**
     * Message code for restoring the popup colour. It is kept apart from codes 1 and 2, which
     * carry responses, so the handler's switch can tell all three apart.
     */
    private static final int XPOPUP_COLOR = 20001;
    private TextView tvProtocol, tvPrivacy, tvWithdraw, tvSignOut, tvAbout;
    private RelativeLayout rlSignOut;
    private CommonBean commonBean;
    private WithdrawBean withdrawBean;
    /**
     * Replaced with a new Message on every onSuccess, because a Message object that is still
     * queued cannot be sent again.
     */
    private Message msg;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvProtocol:
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.portal.example/m/idphoto/protocol.html?name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvPrivacy:
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.portal.example/m/idphoto/v1/privacy.html?name=" + getString(R.string.app_name) + "&a=a2");
                Jump(intent);
                break;
            case R.id.tvWithdraw:
                // initDatas already hides this row when there is no user, so this check only
                // matters if the user is cleared while the screen is open.
                if (UserContact.userBean == null) {
                    return;
                }
                goWithdraw();
                break;
            case R.id.rlSignOut:
                if (UserContact.userBean == null) {
                    return;
                }
                goSignOut();
                break;
            case R.id.tvAbout:
                // Builds the about-page data: logo URL, app name, a fixed description and the
                // version prefixed with "v ".
                Map<String, String> appInfoMap = new HashMap<>();
                appInfoMap.put("iconUrl", SharedUtils.getAppLogoUrl(this));
                appInfoMap.put("name", getString(R.string.app_name));
                appInfoMap.put("desc", "证件照专业制作助手");
                appInfoMap.put("version", "v " + UserContact.appVer);

                Map<String, String> icpInfoMap = new HashMap<>();
                icpInfoMap.put("icp", SharedUtils.getIcp(this));
                intent = new Intent(this, WebBrowseActivity.class);
                // The app info and the ICP info are passed to the page as URL-encoded JSON strings
                // in the query parameters appInfo and icpInfo.
                intent.putExtra("url", "http://m.portal.example/m/about-app.html?appInfo=" + EncodingUtils.encodeURIComponent(new Gson().toJson(appInfoMap)) + "&icpInfo=" + EncodingUtils.encodeURIComponent(new Gson().toJson(icpInfoMap)));
                Jump(intent);
                break;
        }
    }

    private void goSignOut() {
        // On confirm, the sign-out request is sent with submit-style loading. The cancel listener
        // does nothing, so cancelling sends no request.
        new XPopup.Builder(this).asConfirm("退出提醒", "您确定要退出当前登录账号？", "取消", "退出", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                Call<CommonBean> signOut = apiAskService.signOut();
                sendParams(signOut, LoadingConfig.SUBMITLOAD);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
    }

    private void goWithdraw() {
        // The primary colour is set on XPopup itself rather than on this builder, so it applies to
        // every popup shown afterwards until the handler sets it back to theme_black.
        XPopup.setPrimaryColor(ContextCompat.getColor(SettingActivity.this, R.color.theme_red));
        new XPopup.Builder(this).asConfirm("注销提醒", "注销账号将清空账户下所有数据", "取消", "注销", new OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Uses the same loading mode as sign-out. onSuccess tells the two apart by the
                // body type.
                Call<WithdrawBean> withdrawBean = apiAskService.withdraw();
                sendParams(withdrawBean, LoadingConfig.SUBMITLOAD);
            }
        }, new OnCancelListener() {
            @Override
            public void onCancel() {

            }
        }, false).show();
        // switch the popup color back once the red dialog is shown
        handler.sendEmptyMessageDelayed(XPOPUP_COLOR, 1000);
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_setting);
    }

    @Override
    public void initViews() {
        super.initViews();
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        tvAbout = findViewById(R.id.tvAbout);
        tvWithdraw = findViewById(R.id.tvWithdraw);
        rlSignOut = findViewById(R.id.rlSignOut);
        tvSignOut = findViewById(R.id.tvSignOut);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_setting));
        // If no user is logged in, the account-deletion and sign-out rows are removed from the
        // layout with GONE, which also takes them out of click handling.
        setLoginUser();
        if (UserContact.userBean == null) {
            tvWithdraw.setVisibility(View.GONE);
            rlSignOut.setVisibility(View.GONE);
        }
    }

    @Override
    public void setDatas() {
        setFakeBoldText(tvProtocol);
        setFakeBoldText(tvPrivacy);
        setFakeBoldText(tvWithdraw);
        setFakeBoldText(tvSignOut);
        setFakeBoldText(tvAbout);
    }

    @Override
    public void setListener() {
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        tvWithdraw.setOnClickListener(this);
        rlSignOut.setOnClickListener(this);
        tvAbout.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        // The base class handles the response first; the branch below only chooses which result
        // handling to run.
        super.onSuccess(response, loading);
        msg = new Message();
        // The branch is chosen by body type, not by the loading mode, since both pass SUBMITLOAD.
        // WithdrawBean is tested first, so a body matching both types is handled as a withdrawal.
        // A null body matches neither, leaving what at 0, which the handler ignores.
        if (response.body() instanceof WithdrawBean) {
            msg.what = 1;
        } else if (response.body() instanceof CommonBean) {
            msg.what = 2;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Handles all results for this screen in one place. It is bound to the looper of the thread
     * that creates the activity, so the toast and finish calls run on that thread.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Account deletion: a null body is ignored. A non-zero state code only shows
                    // the message. State code 0 erases the saved user info, then clears the
                    // in-memory user and token and closes the screen.
                    withdrawBean = (WithdrawBean) msg.obj;
                    if (withdrawBean == null) {
                        return;
                    }
                    ToastUtils.show(SettingActivity.this, withdrawBean.getMsg());
                    if (withdrawBean.getStateCode() == 0) {
                        SharedUtils.setUserInfo(SettingActivity.this, null);
                        UserContact.userBean = null;
                        UserUtils.token = null;
                        finish();
                    }
                    break;
                case 2:
                    // Sign-out works the same way as account deletion, except that the saved user
                    // record is kept.
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean == null) {
                        return;
                    }
                    ToastUtils.show(SettingActivity.this, commonBean.getMsg());
                    if (commonBean.getStateCode() == 0) {
                        // The user is marked as quit and saved as JSON before userBean is set to
                        // null. With the order reversed, the save would fail or store nothing.
                        // This step assumes userBean is still non-null, which the click check in
                        // onClick provides.
                        UserContact.userBean.setQuit(true);
                        SharedUtils.setUserInfo(SettingActivity.this, (new Gson().toJson(UserContact.userBean)));
                        UserContact.userBean = null;
                        UserUtils.token = null;
                        finish();
                    }
                    break;
                case XPOPUP_COLOR:
                    // Runs about one second after the deletion popup is shown, so that dialog
                    // keeps its red colour while later popups use the default black.
                    XPopup.setPrimaryColor(ContextCompat.getColor(SettingActivity.this, R.color.theme_black));
                    break;
            }
        }
    };
}
