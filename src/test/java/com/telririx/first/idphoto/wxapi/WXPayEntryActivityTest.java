package com.telririx.first.idphoto.wxapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.telririx.lib.config.UserConfig;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The WeChat pay result (WeChat opens this screen with it) is handed to OrderPayActivity through
 * UserConfig.wxPay. WeChat isn't installed here, so the test hands the result in as the SDK would.
 */
@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {

    @Test
    public void payResultSetsWxPayAndAnOpeningNotFromWeChatCloses() {
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        // An opening without a WeChat intent finishes at once.
        assertTrue(entry.isFinishing());

        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        entry.onResp(resp);
        assertTrue(UserConfig.wxPay);
        // The flag follows the latest result, so a cancel after a success clears it.
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        entry.onResp(resp);
        assertFalse(UserConfig.wxPay);
    }
}
