/*
 * Logs in through WeChat. The login button sends an auth request through the WeChat SDK, but only
 * after the user ticks the agreement. When the screen resumes after such a request, a successful
 * code left in UserConfig is exchanged with the server by userLogin; the reply comes back through
 * onSuccess and a Handler. A disabled account clears the saved user info and shows a dialog that
 * leads to online support. An active account is kept in UserContact, saved in SharedUtils and the
 * database, and the screen closes after 200 ms.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.config.UserConfig;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.utils.UserContact;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;

import retrofit2.Response;

/**
 * 微信登录：微信授权后 WXEntryActivity 把 code 放进 UserConfig.wxCode，回到这里用 code 登录
 */
public class LoginActivity extends IdphotoBaseActivity {
    private RelativeLayout rlLoginWx;
    private LinearLayout llAgreeCheck;
    private ImageView ivAgreeCheck;
    private TextView tvProtocol, tvPrivacy;

    private IWXAPI iwxapi;
    /**
     * isAgreement follows the agreement checkbox; isWxLogin marks an auth request in progress, so
     * that only the resume after that request can trigger a login.
     */
    private Boolean isAgreement = false, isWxLogin = false;
    private Message msg;
    private UserLoginBean userLoginBean;
    /**
     * The message code that the Handler uses to recognise a login reply.
     */
    private static final int USERLOGIN = 10001;

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_login);
    }

    @Override
    public void initViews() {
        super.initViews();
        rlLoginWx = findViewById(R.id.rlLoginWx);
        llAgreeCheck = findViewById(R.id.llAgreeCheck);
        ivAgreeCheck = findViewById(R.id.ivAgreeCheck);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.user_login));
        // The API object is created and registered with the app id before any auth request is
        // sent.
        iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        iwxapi.registerApp("WX_APP_ID_PLACEHOLDER");
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        rlLoginWx.setOnClickListener(this);
        llAgreeCheck.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlLoginWx://微信登录
                // Without agreement, only a toast is shown and no request is sent.
                if (!isAgreement) {
                    ToastUtils.show(this, "请先同意协议后登录");
                    return;
                }
                goWxLogin();
                break;
            case R.id.llAgreeCheck://同意协议
                // Each tap flips the flag and swaps the checkbox icon to match.
                isAgreement = !isAgreement;
                ivAgreeCheck.setImageResource(isAgreement ? R.mipmap.icon_pay_selected : R.mipmap.icon_pay_unselect);
                break;
            case R.id.tvProtocol://查看协议
                intent = new Intent(this, WebBrowseActivity.class);
                // The app name is added as a query parameter to the page address.
                intent.putExtra("url", "http://m.site.example/m/idphoto/protocol.html?name=" + getString(R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvPrivacy://隐私协议
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.site.example/m/idphoto/v1/privacy.html?name=" + getString(R.string.app_name) + "&a=a2");
                Jump(intent);
                break;
        }
    }

    /**
     * 请求微信授权。微信是另一个程序（宿主程序），这里没有安装它，于是只提示未安装微信。
     */
    private void goWxLogin() {
        if (iwxapi.isWXAppInstalled()) {
            // An old code is cleared first, so a stale value cannot be used for this attempt.
            UserConfig.wxCode = null;
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            // The package name is sent as the request state.
            req.state = getPackageName();
            iwxapi.sendReq(req);
            // isWxLogin is set only when a request was actually sent.
            isWxLogin = true;
        } else {
            ToastUtils.show(this, "未安装微信");
        }
    }

    @Override
    public void ResumeDatas() {
        // Back from WeChat: a granted authorisation has left its code in UserConfig.wxCode.
        if (isWxLogin && UserConfig.wxErrCode == BaseResp.ErrCode.ERR_OK && !TextUtils.isEmpty(UserConfig.wxCode)) {
            // The code is cleared after use, so a later resume does not send it again.
            userLogin(UserConfig.wxCode);
            UserConfig.wxCode = null;
        }
        // The flag is reset on every resume, so returning without a code, for example after
        // cancelling, ends the attempt.
        isWxLogin = false;
    }

    /**
     * 用微信 code 登录，签名方式同 QuickLoginActivity 的 userSession
     */
    private void userLogin(String code) {
        // The timestamp is in seconds, as a string: 1700000000123 ms becomes "1700000000".
        String timstamp = (System.currentTimeMillis() / 1000) + "";
        params = new HashMap<>();
        params.put("code", code);
        params.put("sys", "android");
        params.put("timestamp", timstamp);
        // The state value is computed by native code from the code and the same timestamp that is
        // sent with it.
        params.put("state", NativeUtils.getProjectState(code, timstamp));
        sendParams(apiAskService.userLogin(getPackageName(), params), LoadingConfig.SUBMITLOAD);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // The what field stays 0 unless the body is a UserLoginBean, so other replies are ignored.
        msg = new Message();
        if (response.body() instanceof UserLoginBean) {
            msg.what = USERLOGIN;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERLOGIN:
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean == null) {
                        return;
                    }
                    if (userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                        // 账号状态为0表示已被禁止使用
                        if (userLoginBean.getData().getStatus() == 0) {
                            // Saved user info is cleared, and dialogType 1 makes the dialog's
                            // confirm button open online support.
                            SharedUtils.setUserInfo(LoginActivity.this, null);
                            dialogType = 1;
                            showDialog("账户禁止提醒", "账户已被禁止使用，如有疑问请联系在线客服", "取消", "联系客服", Color.parseColor("#fd3456"));
                        } else {//登录成功
                            // The user is kept in memory and also saved as JSON, so both places
                            // hold the same data.
                            UserContact.userBean = userLoginBean.getData();
                            SharedUtils.setUserInfo(LoginActivity.this, new Gson().toJson(userLoginBean.getData()));
                            // The screen closes 200 ms after the user is saved.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 200);
                        }
                        // The user record is added to the database whether the account is disabled
                        // or active.
                        DaoManager.getInstance(LoginActivity.this).addUser(userLoginBean.getData());
                    } else {
                        // A non-zero state code, or a reply without data, shows the server's
                        // message.
                        ToastUtils.show(LoginActivity.this, userLoginBean.getMsg());
                    }
                    break;
            }
        }
    };

    @Override
    protected void onDialogConfirm() {
        // Only dialogType 1 does anything when the dialog is confirmed.
        if (dialogType == 1) {//联系客服
            Jump(CustomerOnlineActivity.class);
        }
    }
}
