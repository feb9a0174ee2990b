/*
 * Runs the launch screen. On first run it shows a consent panel with tappable links to the service
 * terms, privacy policy and minors' privacy policy, and it sends the startup requests and starts
 * crash reporting only after the user agrees; on later runs it sends them at once. Two requests go
 * out, a user start request carrying app, device and optional login data and a project config
 * request, and onSuccess passes each reply body to a main-thread Handler that sorts it by type.
 * The handler stores user info and config values through SharedUtils and UserContact, while
 * several delayed INTO_HOME messages race to open HomeActivity and the start flag lets only the
 * first through.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.telririx.first.idphoto.R;
import com.telririx.lib.activity.BaseActivity;
import com.telririx.lib.bean.ProjectInfoBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;

public class StartActivity extends BaseActivity {

    /**
     * Message code for the jump to HomeActivity, kept apart from 1 and 2, the codes onSuccess uses
     * for the user and config replies.
     */
    private static final int INTO_HOME = 20001;
    /**
     * Set by the first INTO_HOME that is handled; later INTO_HOME messages from the other delayed
     * sends return early, so HomeActivity opens once.
     */
    private boolean start = false;
    private UserLoginBean userLoginBean;
    private ProjectInfoBean projectInfoBean;

    private Message msg;
    /**
     * Stays true when consent was stored on an earlier run; initDatas sets it false when the
     * consent panel is shown, which shortens the post-login delay from 1000 ms to 300 ms.
     */
    private boolean isAgree = true;

    private LinearLayout llCommon;
    private LinearLayout llPrivacy;
    private RelativeLayout rlPrivacy;
    private TextView tvPrivacyName;
    private TextView tvPrivacyDesc;
    private TextView tvGatherInfo;
    private AppCompatButton btnAgreeYes;
    private TextView tvAgreeNo;
    private TextView tvAppName;

    /**
     * Bound to the looper of the thread creating the activity, the main thread, so handleMessage
     * can touch views and finish the activity; messages come from onSuccess and from the delayed
     * INTO_HOME sends.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    userLoginBean = (UserLoginBean) msg.obj;
                    // Only a reply with stateCode 0, non-null data and non-zero status keeps user
                    // info, both as Gson JSON in SharedUtils and in UserContact.userBean; every
                    // other case stores null, so a login saved on an earlier launch is dropped.
                    if (userLoginBean != null && userLoginBean.getStateCode() == 0) {
                        if (userLoginBean.getData() != null) {
                            if (userLoginBean.getData().getStatus() != 0) {
                                SharedUtils.setUserInfo(StartActivity.this, new Gson().toJson(userLoginBean.getData()));
                                UserContact.userBean = userLoginBean.getData();
                            } else {
                                SharedUtils.setUserInfo(StartActivity.this, null);
                            }
                        } else {
                            SharedUtils.setUserInfo(StartActivity.this, null);
                        }
                    } else {
                        SharedUtils.setUserInfo(StartActivity.this, null);
                    }
                    // Queued whatever the login outcome, so a reply of either kind leads to Home;
                    // with isAgree true it waits 1000 ms, and after agreeing just now it waits 300
                    // ms.
                    sendEmptyMessageDelayed(INTO_HOME, isAgree ? 1000 : 300);
                    break;
                case 2:
                    projectInfoBean = (ProjectInfoBean) msg.obj;
                    // A config reply with a non-zero stateCode or no data is ignored, leaving
                    // config values from earlier runs in SharedUtils as they were.
                    if (projectInfoBean != null && projectInfoBean.getStateCode() == 0 && projectInfoBean.getData() != null) {
                        UserContact.projectBean = projectInfoBean.getData();
                        setShared();
                    }
                    break;
                case INTO_HOME:
                    // Up to three INTO_HOME messages can be queued, from setDatas or onAgreeYes
                    // and from the login reply; this check lets only the first one open Home.
                    if (start) {
                        return;
                    }
                    start = true;
                    Jump(HomeActivity.class);
                    finish();
                    break;
            }
        }
    };

    /**
     * Requires projectInfoBean and its data to be non-null, which case 2 checks before calling.
     * Each value is written only when its section exists and the string is non-empty, so a blank
     * field keeps whatever was stored before; isMp and payWap are written whenever the wx section
     * exists, with no emptiness check.
     */
    private void setShared() {
        if (projectInfoBean.getData().getBaseUrls() != null
                && !TextUtils.isEmpty(projectInfoBean.getData().getBaseUrls().getTelririx())) {
            SharedUtils.setBaseUrl(this, projectInfoBean.getData().getBaseUrls().getTelririx());
        }
        if (projectInfoBean.getData().getIcps() != null
                && !TextUtils.isEmpty(projectInfoBean.getData().getIcps().getTelririx())) {
            SharedUtils.setIcp(this, projectInfoBean.getData().getIcps().getTelririx());
        }
        if (projectInfoBean.getData().getLink() != null
                && !TextUtils.isEmpty(projectInfoBean.getData().getLink().getBaseWxPayUrl())) {
            SharedUtils.setWxPayUrl(this, projectInfoBean.getData().getLink().getBaseWxPayUrl());
        }
        if (projectInfoBean.getData().getWx() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMpId())) {
                SharedUtils.setMpID(this, projectInfoBean.getData().getWx().getMpId());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMerchant())) {
                SharedUtils.setMerchant(this, projectInfoBean.getData().getWx().getMerchant());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMpAppId())) {
                SharedUtils.setMpAppId(this, projectInfoBean.getData().getWx().getMpAppId());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMpName())) {
                SharedUtils.setMpName(this, projectInfoBean.getData().getWx().getMpName());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMpProject())) {
                SharedUtils.setMpProject(this, projectInfoBean.getData().getWx().getMpProject());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getMpDesc())) {
                SharedUtils.setMpDesc(this, projectInfoBean.getData().getWx().getMpDesc());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getHomePath())) {
                SharedUtils.setHomePath(this, projectInfoBean.getData().getWx().getHomePath());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getWx().getOpenlink())) {
                SharedUtils.setOpenlink(this, projectInfoBean.getData().getWx().getOpenlink());
            }
            SharedUtils.setIsMp(this, projectInfoBean.getData().getWx().getIsMp());
            SharedUtils.setPayWap(this, projectInfoBean.getData().getWx().getPayWap());
        }
        if (projectInfoBean.getData().getAli() != null
                && !TextUtils.isEmpty(projectInfoBean.getData().getAli().getMerchant())) {
            SharedUtils.setAliMerchant(this, projectInfoBean.getData().getAli().getMerchant());
        }

        if (projectInfoBean.getData().getCustomer() != null) {
            if (!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getCustomerUrl())) {
                SharedUtils.setCustomerUrl(this, projectInfoBean.getData().getCustomer().getCustomerUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getCmsgUrl())) {
                SharedUtils.setCmsgUrl(this, projectInfoBean.getData().getCustomer().getCmsgUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getCustomerlogoUrl())) {
                SharedUtils.setCustomerLogoUrl(this, projectInfoBean.getData().getCustomer().getCustomerlogoUrl());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getWxCorpId())) {
                SharedUtils.setWxCorpId(this, projectInfoBean.getData().getCustomer().getWxCorpId());
            }
            if (!TextUtils.isEmpty(projectInfoBean.getData().getCustomer().getWxCustomerUrl())) {
                SharedUtils.setWxCustomerUrl(this, projectInfoBean.getData().getCustomer().getWxCustomerUrl());
            }

        }
        // The multi price and version values are written whenever their section exists; the logo
        // URL only when it is non-empty.
        try {
            if (projectInfoBean.getData().getIdphoto() != null) {
                SharedUtils.setBaseMultiPrice(this, projectInfoBean.getData().getIdphoto().getMultiPrice());
            }
            if (projectInfoBean.getData().getVersion() != null) {
                if (!TextUtils.isEmpty(projectInfoBean.getData().getVersion().getLogoUrl())) {
                    SharedUtils.setAppLogoUrl(this, projectInfoBean.getData().getVersion().getLogoUrl());
                }
                SharedUtils.setVersion(this, projectInfoBean.getData().getVersion().getVo());
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Only the two consent-panel controls are registered in setListener; declining closes the
        // activity without storing consent, so the panel shows again on the next launch.
        switch (v.getId()) {
            case R.id.btnAgreeYes:
                onAgreeYes();
                break;
            case R.id.tvAgreeNo:
                finish();
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_start);
    }

    @Override
    public void initViews() {
        llCommon = findViewById(R.id.llCommon);
        llPrivacy = findViewById(R.id.llPrivacy);
        rlPrivacy = findViewById(R.id.rlPrivacy);
        tvPrivacyName = findViewById(R.id.tvPrivacyName);
        tvPrivacyDesc = findViewById(R.id.tvPrivacyDesc);
        tvGatherInfo = findViewById(R.id.tvGatherInfo);
        btnAgreeYes = findViewById(R.id.btnAgreeYes);
        tvAgreeNo = findViewById(R.id.tvAgreeNo);
    }

    @Override
    public void initDatas() {
        // On first run llCommon is hidden and the consent panel shown, and no request is sent
        // until onAgreeYes; with consent stored, startApp sends the requests right away.
        if (!SharedUtils.getAgreement(StartActivity.this)){
            //显示隐私协议弹框
            llCommon.setVisibility(View.GONE);
            llPrivacy.setVisibility(View.VISIBLE);
            rlPrivacy.setVisibility(View.VISIBLE);
            initViewData();
            isAgree = false;
        }else {
            llCommon.setVisibility(View.VISIBLE);
            llPrivacy.setVisibility(View.GONE);
            rlPrivacy.setVisibility(View.GONE);
            startApp();
        }
    }

    private void initViewData() {
        String appName = getString(R.string.app_name);
        // Fallback name, used in both the title and the minors' policy link text when the app_name
        // resource is empty.
        if (TextUtils.isEmpty(appName)) appName = "本软件";

        tvPrivacyName.setText("感谢您信任并使用" + appName);
        String strPrivacyDesc = "我们非常重视您的个人信息和隐私保护。为了更好的保障您的个人权益，在您使用我们的产品前，请您仔细阅读《服务协议》与《隐私政策》的各项内容，并确认完全了解我们对您的个人信息收集处理规则，以及第三方SDK使用目的、方式、范围。如您是未满18周岁的未成年人，请您在监护人陪同下共同阅读《" + appName + "未成年人隐私保护政策》。在使用我们的产品，个人信息保护前，特向您说明如下：";
        // The span offsets are character positions in strPrivacyDesc. The first two ranges lie
        // before the inserted app name and are fixed, while the third contains the name, so its
        // end is 150 plus the name's length. Any edit to the text before a link shifts these
        // ranges.
        SpannableString strSPA = new SpannableString(strPrivacyDesc);
        // Each link gets a ClickableSpan for the tap and a ForegroundColorSpan in theme_blue over
        // the same range.
        strSPA.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onSeeAgreement();
            }
        }, 49, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        strSPA.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_blue)), 49, 55, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        strSPA.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onSeePolicies();
            }
        }, 56, 62, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        strSPA.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_blue)), 56, 62, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        strSPA.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onSeeChildPrivacy();
            }
        }, 138, 150 + appName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        strSPA.setSpan(new ForegroundColorSpan(ContextCompat.getColor(this, R.color.theme_blue)), 138, 150 + appName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        tvPrivacyDesc.setText(strSPA);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // links would not open.
        tvPrivacyDesc.setMovementMethod(LinkMovementMethod.getInstance());
        tvGatherInfo.setText("1.为了向您提供更好的证件照执照体验，我们使用腾讯Bugly SDK，" +
                "收集您的手机设备信息（包含IMEI、MAC地址、系统版本、型号、Android ID）" +
                "，获取运行中进程信息，Crash环境（Crash信息及线程堆栈、ROM/RAM/SD卡容量、网络/语言等状态）" +
                " 用于统计分析产品使用过程中的问题与安全风险，优化产品。\n" +
                "2.在您制作证件照时，我们会申请您的系统相册、相机、以及存储权限，用于选择照片进行证件照制作，存储证件照制作电子照。\n" +
                "3.在您分享证件照时，我们会获取您的软件安装列表，以实现分享证件照到其他应用的服务。\n" +
                "4.在您注册或登录账号时，我们会获取到您的头像、昵称、unionid、及绑定手机信息" +
                "（第三方快捷登录同此），用于完善用户信息。");

    }

    @Override
    public void setDatas() {
        // With consent stored, a jump to Home is queued for 1600 ms so Home opens even when no
        // login reply arrives; on first run onAgreeYes queues its own jump instead.
        if (SharedUtils.getAgreement(StartActivity.this)){
            handler.sendEmptyMessageDelayed(INTO_HOME, 1600);
        }
    }

    private void startApp() {
        // params is rebuilt on each call, so the call from onAgreeYes starts from an empty map.
        params = new HashMap<>();
        PackageManager manager = getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            // The version name is sent with a "v" prefix, e.g. 2.1.0 becomes v2.1.0; if the
            // package lookup fails, appVer is left out and the UserContact version fields keep
            // their old values.
            params.put("appVer", "v" + info.versionName);
            UserContact.appVer = info.versionName;
            UserContact.verCode = info.versionCode;
            SharedUtils.setVersion(StartActivity.this, UserContact.verCode);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        params.put("appName", "证件照VO");
        params.put("mobileVer", Build.VERSION.RELEASE);
        String model = Build.BRAND + " " + Build.MODEL;
        // The brand and model together are capped at 15 characters, e.g. "Samsung SM-G9910" (16
        // characters) is sent as "Samsung SM-G991".
        params.put("mobileModel", model.length() > 15 ? model.substring(0, 15) : model);
        params.put("type", "1");
        String value = SharedUtils.getUserInfo(StartActivity.this);
        if (!TextUtils.isEmpty(value)) {
            try {
                JSONObject jsonUser = new JSONObject(value);
                // The extra fields are added only when the stored user JSON has isQuit set to
                // false; a missing isQuit key leaves out sys, timestamp, state and unionid. A
                // non-boolean isQuit or malformed JSON throws JSONException, caught below, and the
                // request goes out with the fields gathered so far.
                if (jsonUser.has("isQuit") && !jsonUser.getBoolean("isQuit")) {
                    // Seconds since the epoch as a string; the same value goes into the request
                    // and into getProjectState, so both use one timestamp.
                    String timestamp = (System.currentTimeMillis() / 1000) + "";
                    params.put("sys", "android");
                    params.put("timestamp", timestamp);
                    // An absent unionid is passed as an empty string both to getProjectState and
                    // in the request.
                    String unionid = "";
                    if (jsonUser.has("unionid")) {
                        unionid = jsonUser.getString("unionid");
                    }
                    String state = NativeUtils.getProjectState(unionid, timestamp);
                    params.put("state", state);
                    params.put("unionid", jsonUser.has("unionid") ? jsonUser.getString("unionid") : "");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Both requests use loading mode NOLOAD. onSuccess tells their results apart by the type of
        // the response body, not by the loading mode.
        sendParams(apiAskService.userStart(getPackageName(), params), LoadingConfig.NOLOAD);
        appInfo();
    }

    private void appInfo() {
        // Points otherApiService at a separate config host before the config request uses it.
        initOtherApi("https://api.config.example/");
        sendParams(otherApiService.getProjectConfig(getPackageName()), LoadingConfig.NOLOAD);
    }

    @Override
    public void setListener() {
        btnAgreeYes.setOnClickListener(this);
        tvAgreeNo.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A fresh Message for each reply, because a Message already queued on the handler is in
        // use and can't be queued again.
        msg = new Message();
        if (response.body() instanceof UserLoginBean) {
            msg.what = 1;
        } else if (response.body() instanceof ProjectInfoBean) {
            msg.what = 2;
        }
        // A body of neither type keeps what at 0, for which handleMessage has no case, so that
        // reply is ignored.
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    public void onSeeAgreement() {
        intent = new Intent(this, WebBrowseActivity.class);
        // The app name from resources goes into the name query parameter of the page
        // WebBrowseActivity opens; the policy and minors' pages below do the same.
        intent.putExtra("url", "http://m.legal.example/m/idphoto/protocol.html?name=" + getString(R.string.app_name));
        Jump(intent);
    }

    public void onSeePolicies() {
        intent = new Intent(this, WebBrowseActivity.class);
        intent.putExtra("url", "http://m.legal.example/m/idphoto/v1/privacy.html?name=" + getString(R.string.app_name) + "&a=a2");
        Jump(intent);
    }

    private void onSeeChildPrivacy() {
        intent = new Intent(this, WebBrowseActivity.class);
        // Only this page passes a title extra to WebBrowseActivity.
        intent.putExtra("title", "未成年人隐私保护政策");
        intent.putExtra("url", "http://m.legal.example/m/children-privacy.html?name=" + getString(R.string.app_name) + "&&a=a2");
        Jump(intent);
    }

    public void onAgreeYes() {
        // Consent is stored before the requests go out, so the next launch skips the panel and
        // initDatas calls startApp directly.
        SharedUtils.setAgreement(StartActivity.this, true);
        startApp();
        // Crash reporting is started only after consent: here on acceptance, and by
        // BrainIdphotoApplication on later launches.
        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", true);
        // Queues the jump at 1200 ms; the login reply, handled with isAgree false, queues another
        // at 300 ms, and whichever runs first opens Home.
        handler.sendEmptyMessageDelayed(INTO_HOME, 1200);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A user who leaves the splash screen first gets no pending jump to Home.
        handler.removeCallbacksAndMessages(null);
    }
}
