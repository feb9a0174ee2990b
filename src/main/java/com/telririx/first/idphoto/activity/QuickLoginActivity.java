/*
 * Offers one-tap sign-in for a user whose profile was saved earlier as JSON in shared preferences.
 * setDatas parses that profile and shows its avatar and nickname, or sends the user to
 * LoginActivity when no unionid is present. Tapping the login row, once the agreement box is
 * ticked, sends the unionid, platform, timestamp and a derived state value through the base
 * class's request helper. onSuccess passes the response body to a Handler, which either stores the
 * returned user and closes the screen or warns that the account is banned.
 */
package com.telririx.first.idphoto.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.Gson;
import com.telririx.first.idphoto.R;
import com.telririx.first.idphoto.dao.DaoManager;
import com.telririx.lib.bean.UserBean;
import com.telririx.lib.bean.UserLoginBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.DisplayUtils;
import com.telririx.lib.utils.NativeUtils;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.ToastUtils;
import com.telririx.lib.utils.UserContact;

import java.util.HashMap;

import retrofit2.Response;

public class QuickLoginActivity extends IdphotoBaseActivity {
    private TextView tvSwitchAccount,tvProtocol,tvPrivacy,tvNickname;
    private ImageView ivAvatar,ivAgreeCheck;
    private RelativeLayout rlLoginQuick;
    private LinearLayout llAgreeCheck;

    /**
     * Starts false each time the screen opens, so the agreement box must be ticked before
     * userSession can be reached.
     */
    private Boolean isAgreement = false;
    private Message msg;
    private UserLoginBean userLoginBean;
    private UserBean userBean;
    /**
     * Code the Handler matches on; a response body that is not a UserLoginBean leaves what at 0
     * and is ignored.
     */
    private static final int USERSESSION = 10001;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvSwitchAccount://切换账号
                Jump(LoginActivity.class);
                break;
            case R.id.llAgreeCheck://同意协议
                // Each tap flips the flag and swaps the icon to match, so two taps return to
                // unchecked.
                isAgreement = !isAgreement;
                ivAgreeCheck.setImageResource(isAgreement?R.mipmap.icon_pay_selected:R.mipmap.icon_pay_unselect);
                break;
            case R.id.tvProtocol:	//查看协议
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.site.example/m/idphoto/protocol.html?name="+getString(R.string.app_name));
                Jump(intent);
                break;
            case R.id.tvPrivacy:	//隐私协议
                intent = new Intent(this, WebBrowseActivity.class);
                intent.putExtra("url", "http://m.site.example/m/idphoto/v1/privacy.html?name="+getString(R.string.app_name)+"&a=a2");
                Jump(intent);
                break;
            case R.id.rlLoginQuick://快速登录
                if (!isAgreement) {
                    ToastUtils.show(this, "请先同意协议后登录");
                    return;
                }
                userSession();
                break;
        }
    }

    private void userSession() {
        // Without a saved unionid nothing is sent; setDatas normally closes the screen in that
        // case already.
        if (userBean != null&&!TextUtils.isEmpty(userBean.getUnionid())) {
            // Whole seconds as text, e.g. 1234567890123 ms becomes "1234567890"; the same string
            // feeds the state value and the timestamp field.
            String timstamp = (System.currentTimeMillis()/1000)+"";
            String states = NativeUtils.getProjectState(userBean.getUnionid(),timstamp);
            params = new HashMap<>();
            params.put("unionid", userBean.getUnionid());
            params.put("sys", "android");
            params.put("timestamp", timstamp);
            params.put("state", states);
            // The reply arrives later through onSuccess, not as a return value here.
            sendParams(apiAskService.userSession(getPackageName(), params),LoadingConfig.SUBMITLOAD);
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_quick_login);
    }

    @Override
    public void initViews() {
        super.initViews();
        ivAvatar = findViewById(R.id.ivAvatar);
        tvNickname = findViewById(R.id.tvNickname);
        llAgreeCheck = findViewById(R.id.llAgreeCheck);
        ivAgreeCheck = findViewById(R.id.ivAgreeCheck);
        tvProtocol = findViewById(R.id.tvProtocol);
        tvPrivacy = findViewById(R.id.tvPrivacy);
        rlLoginQuick = findViewById(R.id.rlLoginQuick);
        tvSwitchAccount = findViewById(R.id.tvSwitchAccount);
        // Underlines the switch-account text so it reads as a link.
        tvSwitchAccount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvSwitchAccount.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.user_login_quick));
    }

    @Override
    public void setDatas() {
        String userBeanJson = SharedUtils.getUserInfo(this);
        if (!TextUtils.isEmpty(userBeanJson)) {
            // Fields absent from the stored JSON stay unset on the parsed bean.
            userBean = new Gson().fromJson(userBeanJson,UserBean.class);
        }
        // Covers both no stored profile and a profile without unionid; finishing after the jump
        // keeps this screen off the back stack.
        if (userBean == null||TextUtils.isEmpty(userBean.getUnionid())) {
            Jump(LoginActivity.class);
            finish();
        }else {
            setUserInfo();
        }
    }

    @Override
    public void ResumeDatas() {
        // Once the shared UserContact.userBean is set, by this screen's handler or other code,
        // resuming simply closes the screen.
        if (UserContact.userBean!= null) {
            finish();
        }
    }

    private void setUserInfo() {

        if (userBean.getUserInfo() != null && !TextUtils.isEmpty(userBean.getUserInfo().getImgUrl())) {
            // 33 dp radius, converted to pixels for the current screen density.
            RoundedCorners roundedCorners= new RoundedCorners((int)DisplayUtils.dp2px(this,33));
            RequestOptions requestOptions = new RequestOptions();
            requestOptions=RequestOptions.bitmapTransform(roundedCorners).error(R.mipmap.icon_sign_in).placeholder(R.mipmap.icon_sign_in);
            Glide.with(this).load(userBean.getUserInfo().getImgUrl()).apply(requestOptions).into(ivAvatar);
        } else {
            // No image URL, so the default sign-in icon is shown instead of loading anything.
            ivAvatar.setImageResource(R.mipmap.icon_sign_in);
        }
        // An empty nickname leaves whatever text the layout already holds.
        if (!TextUtils.isEmpty(userBean.getNickname())) {
            tvNickname.setText(userBean.getNickname());
        }


    }

    @Override
    public void setListener() {
        tvSwitchAccount.setOnClickListener(this);
        llAgreeCheck.setOnClickListener(this);
        tvProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);
        rlLoginQuick.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        // A new Message per response, since a Message already sent to the Handler must not be
        // reused.
        msg = new Message();
        if (response.body() instanceof UserLoginBean) {
            msg.what = USERSESSION;
        }
        msg.obj = response.body();
        handler.sendMessage(msg);
    }

    /**
     * Bound to the looper of the thread creating the activity, the main thread, so handleMessage
     * can touch views.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case USERSESSION:
                    userLoginBean = (UserLoginBean) msg.obj;
                    if (userLoginBean == null) {
                        return;
                    }
                    // Only state code 0 with data counts as accepted; any other reply shows the
                    // server's message.
                    if (userLoginBean.getStateCode() == 0 && userLoginBean.getData() != null) {
                        // 账号状态为0表示已被禁止使用
                        if (userLoginBean.getData().getStatus() == 0) {
                            // Clearing the saved profile means the next launch of this screen goes
                            // straight to LoginActivity.
                            SharedUtils.setUserInfo(QuickLoginActivity.this,null);
                            // Marks the dialog so onDialogConfirm knows confirming should open
                            // customer service.
                            dialogType =1;
                            showDialog("账户禁止提醒", "账户已被禁止使用，如有疑问请联系在线客服", "取消", "联系客服", Color.parseColor("#fd3456"));
                        } else {//登录成功
                            // Stored both in memory and in preferences so later screens and later
                            // launches see the logged-in user.
                            UserContact.userBean = userLoginBean.getData();
                            SharedUtils.setUserInfo(QuickLoginActivity.this, new Gson().toJson(userLoginBean.getData()));
                            // Waits 200 ms before closing.
                            postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            },200);
                        }

                        // Runs for banned and active accounts alike, passing the returned user
                        // data to DaoManager.
                        DaoManager.getInstance(QuickLoginActivity.this).addUser(userLoginBean.getData());
                    } else {
                        ToastUtils.show(QuickLoginActivity.this, userLoginBean.getMsg());
                    }
                    break;

            }
        }
    };

    @Override
    protected void onDialogConfirm() {
        // Only the banned-account dialog sets type 1; other dialog types do nothing on confirm.
        if(dialogType==1){//联系客服
            Jump(CustomerOnlineActivity.class);
        }
    }
}
