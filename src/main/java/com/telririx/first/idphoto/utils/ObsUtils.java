/*
 * Reads a type's cached OSS STS token JSON from SharedUtils and judges by remaining lifetime
 * whether it may still be used, posting an EventBus notice near expiry.
 */
package com.telririx.first.idphoto.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telririx.first.idphoto.enums.ObsExpiredMsgTypeEnum;
import com.telririx.first.idphoto.event.ObsExpiredEventMsg;
import com.telririx.lib.bean.AliOssStsTokenBean;
import com.telririx.lib.utils.SharedUtils;

import org.greenrobot.eventbus.EventBus;

public class ObsUtils {

    public static AliOssStsTokenBean getAliOssStsToken(Context context, String type, boolean check) {
        String aliOssStsToken = SharedUtils.getAliOssStsToken(context, type);
        if (TextUtils.isEmpty(aliOssStsToken)) {
            return null;
        }
        AliOssStsTokenBean aliOssStsTokenBean = new Gson().fromJson(aliOssStsToken, AliOssStsTokenBean.class);
        if (aliOssStsToken != null) {
            // Expiration is in epoch seconds. With 2000 s left, it posts the notice and returns
            // the token. With 1000 s left, it returns the token only if check is true. With 600 s
            // left, it returns null.
            long currentTime = System.currentTimeMillis() / 1000;
            long leftTime = aliOssStsTokenBean.getExpiration() - currentTime;
            if (leftTime < 3600) { //剩余不足1小时
                if (leftTime >= 1800) { //剩余至少半小时
                    //通过EventBus发出临时授权即将过期的消息
                    ObsExpiredEventMsg obsExpiredEventMsg = new ObsExpiredEventMsg();
                    obsExpiredEventMsg.setType(ObsExpiredMsgTypeEnum.ALIOOS);
                    EventBus.getDefault().post(obsExpiredEventMsg);
                }

                // Below 1800 s no notice is posted; check extends the usable window from 1800 s
                // down to 900 s.
                if (leftTime < 1800) {//剩余不足半小时
                    if (!check) {
                        aliOssStsTokenBean = null;
                    } else {
                        if (leftTime < 900) { //剩余不足15分钟
                            aliOssStsTokenBean = null;
                        }
                    }
                }
            }
        }
        return aliOssStsTokenBean;
    }
}
