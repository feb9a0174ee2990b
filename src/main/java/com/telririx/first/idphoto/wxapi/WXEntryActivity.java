/*
 * Lives only long enough to pass on one WeChat SDK callback, and every path through it ends in
 * finish(). handleIntent reads the intent and calls onReq or onResp on this activity; the outcome
 * lands in static UserConfig fields, which outlive this activity.
 */
package com.telririx.first.idphoto.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.telririx.lib.config.UserConfig;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信登录授权结果：微信带着 LoginActivity 发起的授权结果打开这里，错误码放进
 * UserConfig.wxErrCode，授权成功时 code 放进 UserConfig.wxCode，LoginActivity 回到前台时用它登录
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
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
        // setIntent keeps getIntent in step with the newest intent when a running instance is
        // reused.
        setIntent(intent);
        if (!iwxapi.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Requests that come from WeChat are not handled; the activity just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // Only authorization replies are recorded; other reply types just close the activity.
        if (baseResp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            UserConfig.wxErrCode = baseResp.errCode;
            // The code is read only on ERR_OK; any other result clears wxCode to null, so a code
            // from an earlier attempt is not left behind.
            UserConfig.wxCode = baseResp.errCode == BaseResp.ErrCode.ERR_OK ? ((SendAuth.Resp) baseResp).code : null;
        }
        finish();
    }
}
