/*
 * Collects a contact handle and feedback text, both required, and submits them through the shared
 * apiAskService. The response comes back in onSuccess, which forwards the body to a handler. The
 * handler shows the server's message and closes the screen on a zero state code.
 */
package com.telririx.first.idphoto.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmelin.base.util.StringUtils;
import com.zenmelin.base.util.ToastUtils;
import com.telririx.first.idphoto.R;
import com.telririx.lib.bean.CommonBean;
import com.telririx.lib.config.LoadingConfig;

import java.util.HashMap;

import retrofit2.Response;

public class FeedbackActivity extends IdphotoBaseActivity {

    private EditText etContact, etContent;
    private TextView btnSubmit;
    private CommonBean commonBean;
    private Message    msg;
    /**
     * The handler is created during field initialization, so it uses the looper of the thread that
     * builds the activity.
     */
    private Handler    handler = new Handler(Looper.myLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    commonBean = (CommonBean) msg.obj;
                    if (commonBean != null) {
                        ToastUtils.show(FeedbackActivity.this, commonBean.getMsg());
                        // The screen closes only on state code 0. Any other code just shows the
                        // message so the user can retry.
                        if (commonBean.getStateCode() == 0) {
                            finish();
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSubmit:
                // Each field is only checked for emptiness. The first empty field shows its toast
                // and stops the submit.
                if (StringUtils.isEmpty(etContact.getText().toString())) {
                    ToastUtils.show(this, "请输入微信|QQ");
                    return;
                }
                if (StringUtils.isEmpty(etContent.getText().toString())) {
                    ToastUtils.show(this, "请输入反馈内容");
                    return;
                }
                params = new HashMap<>();
                params.put("contactUs", etContact.getText().toString());
                params.put("description", etContent.getText().toString());
                // The loading mode comes back in onSuccess; the handler's message code comes from
                // the body type.
                sendParams(apiAskService.userFeedback(params), LoadingConfig.SUBMITLOAD);
                break;
        }
    }

    @Override
    public void setContentView() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    public void initViews() {
        super.initViews();
        etContact = findViewById(R.id.etContact);
        etContent = findViewById(R.id.etContent);
        btnSubmit = findViewById(R.id.btnSubmit);
    }

    @Override
    public void initDatas() {
        setTitle(getString(R.string.my_feedback));
    }

    @Override
    public void setDatas() {

    }

    @Override
    public void setListener() {
        btnSubmit.setOnClickListener(this);
    }

    @Override
    public void onSuccess(Response response, int loading) {
        super.onSuccess(response, loading);
        msg = new Message();
        // Only a CommonBean body gets code 1. Any other body leaves what at 0, which the handler
        // ignores.
        if (response.body() instanceof CommonBean) {
            msg.what = 1;
        }

        msg.obj = response.body();
        handler.sendMessage(msg);
    }
}
