/*
 * Carries one int type, 0 until setType runs; subscribers tell the events apart by it.
 */
package com.telririx.first.idphoto.event;

/**
 * 证件照和订单变化的消息（EventBus）：40001 订单已取消，40002 订单状态或信息已更新
 */
public class IdphotoEvent {
    private int type;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
