/*
 * Two String fields, both null until their setters run; a subscriber reads the order id and the
 * file path to upload.
 */
package com.telririx.first.idphoto.event;

/**
 * 冲印订单照片需要上传的消息（EventBus）：本地订单id和照片路径
 */
public class PrintEvent {
    private String id;
    private String path;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
