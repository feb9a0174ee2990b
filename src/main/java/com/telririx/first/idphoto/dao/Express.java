/*
 * Holds one row of the express table in four object fields, each null when its column is NULL;
 * ExpressDao maps them by position.
 */
package com.telririx.first.idphoto.dao;

/**
 * One courier company; its cloud id is the express type of an order.
 */
public class Express {
    private Long id;
    private String name;
    private Long createTime;
    private Long cloudId;

    public Express(Long id, String name, Long createTime, Long cloudId) {
        this.id = id;
        this.name = name;
        this.createTime = createTime;
        this.cloudId = cloudId;
    }

    /**
     * Leaves every field null, which ExpressDao treats as a row not yet inserted because its
     * hasKey checks for a null id.
     */
    public Express() { }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Long createTime) {
        this.createTime = createTime;
    }

    public Long getCloudId() {
        return cloudId;
    }

    public void setCloudId(Long cloudId) {
        this.cloudId = cloudId;
    }

}
