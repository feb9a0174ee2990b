package com.telririx.first.idphoto.data;

import java.io.Serializable;

/**
 * The goods card sent into the customer-service chat (goodsData of its URL, as JSON: the field
 * names are the keys).
 */
public class CustomerGoodsData implements Serializable {

    /**
     * An int, so the JSON carries a number; it stays 0 when never set.
     */
    private int sendByUser; //1 用户发送卡片
    private String actionText; //卡片按钮文字
    private String actionTextColor;
    private String title;
    private String desc;
    private String picture; //图片地址
    private String note;
    private String url; //点击卡片打开的链接

    /**
     * Setters only. The fields are read back just by serialization, so renaming one changes the
     * card it produces.
     */
    public void setSendByUser(int sendByUser) {
        this.sendByUser = sendByUser;
    }

    public void setActionText(String actionText) {
        this.actionText = actionText;
    }

    public void setActionTextColor(String actionTextColor) {
        this.actionTextColor = actionTextColor;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
