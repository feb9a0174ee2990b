/*
 * Follows the same pattern as the login entry activity: handleIntent hands WeChat's reply to
 * onResp, which records the outcome in a static flag and finishes. Requests from WeChat and
 * intents it cannot read close the activity without touching the flag.
 */
package com.telririx.first.idphoto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telririx.lib.config.UserConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信带着 OrderPayActivity 发起的支付结果打开这里，支付成功时设置
 * UserConfig.wxPay，OrderPayActivity 回到前台时读取
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI iwxapi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        iwxapi = WXAPIFactory.createWXAPI(this, "WX_APP_ID_PLACEHOLDER");
        // An intent that does not come from WeChat carries no result: close at once.
        if (!iwxapi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent pointing at the newest intent when this instance is reused.
        setIntent(intent);
        if (!iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only payment replies touch wxPay; other reply types leave it as it was.
        if (baseResp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            // Any code but ERR_OK, a cancel included, stores false, so a later failed payment
            // overwrites an earlier success.
            UserConfig.wxPay = baseResp.errCode == BaseResp.ErrCode.ERR_OK;
        }
        finish();
    }
}
