/*
 * Lets a logged-in user bind a mobile number. The number is prefilled from the launching intent,
 * checked when the button is clicked, and sent with the user's token through sendParams. The
 * network reply arrives in onSuccess, is wrapped in a Message and handed to handler. The handler
 * shows the server message and, on state code 0, copies the returned mobile into the shared
 * UserContact.userBean, saves that bean as JSON through SharedUtils and closes the screen. The
 * skip button appears unless the intent passes skip=false, and it only finishes the activity.
 */
package com.telririx.first.idphoto.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.telririx.first.idphoto.R;
import com.telririx.lib.bean.UserBindingInfoBean;
import com.telririx.lib.config.LoadingConfig;
import com.telririx.lib.utils.SharedUtils;
import com.telririx.lib.utils.UserContact;
import com.telririx.lib.utils.ValidateUtils;
import com.telririx.lib.view.ClearEditText;

import retrofit2.Response;

public class BindingActivity extends IdphotoBaseActivity {

    private ClearEditText etMobile;
    private TextView btnBinding;

    private boolean skip;
    private String mobile;
    private Message msg;
    private UserBindingInfoBean userBindingInfoBean;

    /**
     * Bound to the looper of the thread that constructs the activity. Only messages with what == 1
     * are handled; any other message is dropped without feedback.
     */
    private Handler handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                userBindingInfoBean = (UserBindingInfoBean) msg.obj;
                if (userBindingInfoBean != null) {
                    ToastUtils.show(BindingActivity.this, userBindingInfoBean.getMsg());
                    // State code 0 means the binding succeeded. Any other code only shows the
                    // toast and keeps the screen open for another try.
                    if (userBindingInfoBean.getStateCode() == 0) {
                        if (userBindingInfoBean.getData() != null && UserContact.userBean != null) {
                            UserContact.userBean.getUserBinding().setMobile(userBindingInfoBean.getData().getMobile());
                            SharedUtils.setUserInfo(BindingActivity.this, new Gson().toJson(UserContact.userBean));
                        }
                        finish();
                    }
                }
            }
        }
    };

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_binding);
    }

    @Override
    public void initViews() {
        super.initViews();
        etMobile = findViewById(R.id.etMobile);
        btnBinding = findViewById(R.id.btnBinding);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.user_binding_mobile));
        // Defaults to true when the intent has no "skip" extra, so callers must pass false to hide
        // the skip button.
        skip = getIntent().getBooleanExtra("skip", true);
        mobile = getIntent().getStringExtra("mobile");
        if (skip) {
            setRightBtn(getString(R.string.user_binding_skip));
        }

        // Relies on initViews having already found etMobile. The cursor goes after the prefilled
        // text, e.g. position 11 for an 11-digit number.
        if (!StringUtils.isEmpty(mobile)) {
            etMobile.setText(mobile);
            etMobile.setSelection(mobile.length());
        }
    }

    @Override
    public void setDatas() {
        etMobile.requestFocus();
    }

    @Override
    public void setListener() {
        btnBinding.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnBinding) {
            // Checks run in order: login, then non-empty input, then format. Each failure shows
            // one toast and sends nothing.
            if (UserContact.userBean == null) {
                ToastUtils.show(this, "请先登录");
                return;
            }

            String mobile = etMobile.getText().toString();
            if (StringUtils.isEmpty(mobile)) {
                ToastUtils.show(this, "请输入手机号");
                return;
            }

            if (!ValidateUtils.isMobile(mobile)) {
                ToastUtils.show(this, "手机号格式错误");
                return;
            }
            sendParams(apiAskService.userBinding(mobile, UserContact.userBean.getToken()), LoadingConfig.SUBMITLOAD);
        }
    }

    @Override
    public void onRightClick() {
        finish();
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // Any other body type leaves what at 0, so the handler ignores the reply.
        if (response.body() instanceof UserBindingInfoBean) {
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
