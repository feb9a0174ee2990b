/*
 * EventBus payload whose single field names the provider whose temporary storage credentials are
 * expiring; it is null until setType is called.
 */
package com.telririx.first.idphoto.event;

import com.telririx.first.idphoto.enums.ObsExpiredMsgTypeEnum;

/**
 * 云存储临时授权即将过期的消息（EventBus）
 */
public class ObsExpiredEventMsg {
    private ObsExpiredMsgTypeEnum type;

    public ObsExpiredMsgTypeEnum getType() {
        return type;
    }

    public void setType(ObsExpiredMsgTypeEnum type) {
        this.type = type;
    }
}
