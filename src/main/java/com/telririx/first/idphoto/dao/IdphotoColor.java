/*
 * Plain data holder for one color record: an id, a string value, a name, a creation time, a cloud
 * update time and a cloud id. Fields are filled either all at once through the six-argument
 * constructor or one by one through setters, and are read back through getters; no field is
 * validated, so any of them may be null.
 */
package com.telririx.first.idphoto.dao;

public class IdphotoColor {
    private Long id;
    private String val;
    private String name;
    private Long createTime;
    private Long cloudUpdateTime;
    private Long cloudId;

    /**
     * Assigns the arguments in order without checks, so passing null for any argument leaves that
     * field null.
     */
    public IdphotoColor(Long id, String val, String name, Long createTime, Long cloudUpdateTime, Long cloudId) {
        this.id = id;
        this.val = val;
        this.name = name;
        this.createTime = createTime;
        this.cloudUpdateTime = cloudUpdateTime;
        this.cloudId = cloudId;
    }

    /**
     * No-argument constructor leaves every field null until a setter is called.
     */
    public IdphotoColor() { }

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

    public String getVal() {
        return val;
    }

    public void setVal(String val) {
        this.val = val;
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

    public Long getCloudUpdateTime() {
        return cloudUpdateTime;
    }

    public void setCloudUpdateTime(Long cloudUpdateTime) {
        this.cloudUpdateTime = cloudUpdateTime;
    }

}
